/*
 * Runs a memorisation screen that shows one ayah at a time from a project's list, with an optional
 * translation, and plays each ayah's recitation a chosen number of times through a bound
 * MediaPlayerService. Every move between ayahs goes through the spinner: the buttons, swipes and
 * auto-advance call setSelection, and the selection listener calls getnextaye. getnextaye renders
 * the ayah and leaves shomareshgar one past the displayed index. The first play tap sends the
 * files to MyAudioManager for a check, and onDownloadComplete then starts playback. audioPlayer
 * then starts and binds the service or broadcasts a new index, and the service's updateUi callback
 * counts repeats and advances. Reciter changes, play failures and the first-run file scan in
 * onResume share the qari, wasfirstcheckofdownload and database state with that path.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRHifzAQari;
import ir.garvorio.bahar.adapters.SpinAdapSureDetails;
import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.CallOnComplete;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.MediaPlayerService;
import ir.garvorio.bahar.helpers.MyFileManager;
import ir.garvorio.bahar.helpers.QariChaned;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ActivityHifz extends AppCompatActivity implements   CallOnComplete, FileDownloaderListener , QariChaned{
    /**
     * Fling thresholds used by GestureListener.onFling: horizontal travel in pixels and horizontal
     * speed in pixels per second must both exceed 100.
     */
    private static final int MIN_SWIPPING_DISTANCE = 100;
    private static final int THRESHOLD_VELOCITY = 100;
    /**
     * Static views and animations are reassigned on each onCreate; hideQariList and the back and
     * tap handlers read them.
     */
    private static ImageView btnqari;
    private static LinearLayout lay_qari;
    /**
     * Application context stored by onCreate and returned by getAppContext; it is null until the
     * first onCreate runs.
     */
    private static Context context;
    private static Animation slide_up, slide_down;
    /**
     * Service-side playlist built by loadAudio in ayelist order, so an ayelist index is also a
     * position in this list.
     */
    ArrayList<Audio> audioList;
    RecyclerView recyclerView;
    public static final String Broadcast_PLAY_NEW_AUDIO = "ir.hefz.noor.audioplayer.PlayNewAudio";
    public static final String Broadcast_CHANGE_QARI = "ir.hefz.noor.audioplayer.changeqari";
    public static String Broadcast_CHANGE_AudioList = "ir.hefz.noor.audioplayer.changeaudiolist";

    /**
     * Between renders this holds the displayed ayah's index plus one, because getnextaye reads
     * ayelist at this index and then increments it. While index 4 is shown it is 5, so
     * setSelection(shomareshgar) moves forward one, setSelection(shomareshgar - 2) moves back one,
     * and shomareshgar - 1 is the position that is played.
     */
    private int shomareshgar = 0;
    /**
     * Used as the ayah list when the intent's jabeorlist extra is non-zero; onCreate assigns the
     * reference itself rather than a copy.
     */
    public static List<Ayeclass> listforhefzfromanother = new ArrayList<>();
    int projectid = 0;
    List<Ayeclass> ayelist = new ArrayList<>();
    private TextView txttarjome, txtlocation, txttekrar, txtjoz, txtsafhe;
    private UserDb db;
    private ContentsDb cdb;
    private TranslatesDb tdb;
    public Spinner spsuredetails;
    Ayeclass thisaye = new Ayeclass();
    /**
     * Set to true only by updateUi just before it auto-advances, so the selection listener keeps
     * playback running; the listener clears it after each selection.
     */
    private boolean isautomaticgotonex = false;
    private MediaPlayerService player;
    boolean serviceBound = false;
    private GestureDetector gdt;
    private TextView txtaye;
    /**
     * True once the opening recitation has been started for the current first ayah, so repeats and
     * replays of that ayah skip it.
     */
    boolean BismillahIsPlayed = false;
    /**
     * Repeat count chosen with btnincrease: 1 to 10, or 99, which the counter shows as the
     * infinity symbol.
     */
    int tedadtekrar = 1;
    /**
     * Plays of the current ayah that the service has completed, compared with tedadtekrar in
     * updateUi; reset on each new ayah, when the reciter list opens and after the last repeat.
     */
    public int tedadePakhshFeli = 0;
    boolean isplaying = false;
    /**
     * While false, the next play tap runs the file check instead of playing; only
     * onDownloadComplete sets it, and onQariChaned and OnPlayFailed clear it.
     */
    private boolean wasfirstcheckofdownload = false;
    /**
     * Ayah display mode taken from the settings dialog: 0 hides the text, 1 shows only the opening
     * word or words, 2 shows the full text.
     */
    private int DialogRbState = 0;
    /**
     * 1 shows the translation for every ayah by default, 0 hides it unless showtarjomeOnce is set.
     */
    private int defaulttajomeshow = 0;
    /**
     * Per-ayah overrides toggled by taps; getnextaye clears both so each new ayah starts from the
     * defaults.
     */
    private boolean showayeOnce = false;
    private boolean showtarjomeOnce = false;
    ArrayList<Qari> qarilist = new ArrayList<>();
    MediaPlayer bplayer=new MediaPlayer();
    private ImageView btnnext, btnprev, btnplay;private int qariImageId;
    ProgressBar locationbar;
    SharedStorageUtils storage ;
    /**
     * Current reciter, loaded from settings in onCreate and replaced by onQariChaned; its path
     * names the drawable icon, the opening raw resource and the audio folder.
     */
    public static Qari qari = new Qari();
    String StroreUri = "";
    ColorOfTheme mycolor = new ColorOfTheme();

    private ScrollView scrollView, scrollViewht;
    //media player service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The cast works only for the in-process binder that MediaPlayerService returns; after
        // this runs, player is non-null and audioPlayer switches to broadcasting.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
            // Registers this activity as the service's callback target; onDestroy clears it again
            // before unbinding.
            player.registerCallBack(ActivityHifz.this);}
        public void onServiceDisconnected(ComponentName arg0){serviceBound = false;}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hifz);
        context = getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar;
        toolbar = findViewById(R.id.main_app_bar);
        setSupportActionBar(toolbar);
        // Forces a right-to-left layout when the window reports left-to-right, so the arrows and
        // swipes keep the same sides on every device.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // All three databases are opened here and used throughout the activity, including from the
        // timer and the download callbacks.
        db = UserDb.getInstance(context);
        db.open();
        cdb = ContentsDb.getInstance(context);
        cdb.open();

        tdb = TranslatesDb.getInstance(context);
        tdb.open();
        StroreUri = new GetSpecificUri().MakeUri(this);

        scrollView = findViewById(R.id.scrollViewhifz);
        scrollViewht = findViewById(R.id.scrollViewht);
        txtaye =  findViewById(R.id.txtaye1);
        txttarjome = findViewById(R.id.Tarjome);
        txtsafhe = findViewById(R.id.tx_page);
        txtjoz = findViewById(R.id.tx_joz);
        txttekrar = findViewById(R.id.txttekrar);
        txtlocation = findViewById(R.id.txtlocation);
        spsuredetails = findViewById(R.id.spinsure2);
        ImageView btncollapsearrow = findViewById(R.id.collapse_qarilist);
        TextView btndlaye =  findViewById(R.id.dlpage);
        btnqari = findViewById(R.id.btnqari);
        ImageView btnfontize = findViewById(R.id.btnsize);
        locationbar = findViewById(R.id.progressBar4);
        lay_qari = findViewById(R.id.qari_lay);

        Typeface myfont2 = Typeface.createFromAsset(getAssets(), "me_quran.ttf");
        txtaye.setTypeface(myfont2);

        storage = new SharedStorageUtils(getApplicationContext());
        mycolor = cdb.getcardbackFromSettings(storage.loadCardBackColorId());
        txtaye.setBackgroundColor(mycolor.getColorCode());

        txttarjome.setMovementMethod(new ScrollingMovementMethod());
        btnnext = findViewById(R.id.btnsahih);
        btnprev = findViewById(R.id.btnzaeef);
        ImageView btntarjome = findViewById(R.id.btn_tarjome);
        ImageView show_aye = findViewById(R.id.btnshowaye);
        btnplay = findViewById(R.id.btn_play);
        ImageView btnincrease = findViewById(R.id.btnincrease);
        wasfirstcheckofdownload=false;
        qari = cdb.getQariFromSettings();
        // The reciter icon is the drawable whose name equals the qari path; getIdentifier returns
        // 0 when no such drawable exists.
        qariImageId = this.getResources().getIdentifier(qari.getPath(), "drawable", getPackageName());
        btnqari.setImageResource(qariImageId);
        gdt = new GestureDetector(new GestureListener());
        // Returning true consumes every touch, so the detector receives the whole gesture sequence
        // that onSingleTapUp and onFling need.
        txtaye.setOnTouchListener((v, event) -> {gdt.onTouchEvent(event);return true;});

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        recyclerView = findViewById(R.id.qari_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setGray(btnqari);
        projectid = getIntent().getIntExtra("projectid", 0);
        int jabeid = getIntent().getIntExtra("jabeid", 0);
        int jabeorlist = getIntent().getIntExtra("jabeorlist", 0);
        // Element 0 is the display mode and element 1 is the translation default, both as stored
        // by savedefaultshowsettings.
        int[] show_state = db.getdefaultshowsettings();
        DialogRbState = show_state[0];
        defaulttajomeshow = show_state[1];
        if (DialogRbState == 2){
            showayeOnce = true;
        }
        if (defaulttajomeshow == 1){
            showtarjomeOnce = true;
        }
        ayelist.clear();
        // With jabeorlist 0, a jabeid of 0 loads every ayah of the project and a non-zero jabeid
        // narrows the query to that id; any other jabeorlist takes the static list.
        if (jabeorlist == 0) {
            if (jabeid == 0) {
                ayelist = cdb.GetAyatList("GetAyehaByPid", new String[]{projectid + ""}, false);
            } else {
                ayelist = cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{projectid + "", jabeid + ""}, false);
            }
        } else {
            ayelist = listforhefzfromanother;
        }
        shomareshgar = 0;
        spsuredetails.setSelection(0);
        // The adapter is built over ayelist, so a spinner position is the same number as an
        // ayelist index.
        SpinAdapSureDetails sureAdapter = new SpinAdapSureDetails(
                ActivityHifz.this,
                R.layout.spin_item_large,
                ayelist
        );
        spsuredetails.setAdapter(sureAdapter);
        spsuredetails.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before getnextaye, which renders ayelist at this index
                // and then increments shomareshgar.
                shomareshgar = position;
               // A selection made by the user stops the current recitation and resets the play
               // icon; an auto-advance from updateUi leaves playback running so getnextaye
               // continues it.
               if (!isautomaticgotonex) {
                    isplaying = false;
                    if (player != null) {
                            player.stopMedia();
                    }
                    btnplay.setImageResource(R.drawable.ic_play);
                }
                isautomaticgotonex = false;
                getnextaye();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btntarjome.setOnClickListener(v -> {
            // Flips the per-ayah translation override. If the translation is hidden, or the
            // override was just cleared, maketarjome decides visibility from the default and the
            // override; otherwise the shown translation is hidden. The button therefore toggles
            // the translation whether or not it is on by default.
            showtarjomeOnce = !showtarjomeOnce;
            if (!showtarjomeOnce || txttarjome.getVisibility() != View.VISIBLE) {
                maketarjome();
            }else {
                txttarjome.setVisibility(View.GONE);
            }
        });
        show_aye.setOnClickListener(v -> {
            showayeonetime();
        });
        btnincrease.setOnClickListener(v -> {
            // Cycles the repeat count 1, 2, ... 10, then 99 shown as infinity, then back to 1.
            if (tedadtekrar < 10) {
                tedadtekrar++;
                txttekrar.setText(String.valueOf(tedadtekrar));
            } else if (tedadtekrar == 10) {
                tedadtekrar = 99;
                txttekrar.setText(DecimalFormatSymbols.getInstance().getInfinity());
            } else {
                tedadtekrar = 1;
                txttekrar.setText(String.valueOf(tedadtekrar));
            }
        });
        btnnext.setOnClickListener(v -> {
            // A shomareshgar below the list size means the shown ayah is not the last one; with 10
            // ayahs, showing index 9 leaves shomareshgar at 10 and the toast appears instead.
            if (shomareshgar < ayelist.size()) {
                isplaying = false;
                if (player != null) {
                    player.stopMedia();
                }
                btnplay.setImageResource(R.drawable.ic_play);
                isautomaticgotonex = false;
                spsuredetails.setSelection(shomareshgar);
            } else {
                Toast.makeText(getApplicationContext(), "خارج از محدوده ی مرور", Toast.LENGTH_SHORT).show();
            }
        });
        btnprev.setOnClickListener(v -> {
            // A shomareshgar above 1 means the shown index is at least 1; on the first ayah it is
            // 1 and the toast appears.
            if (shomareshgar > 1) {
                isplaying = false;
                if (player != null) {
                    player.stopMedia();
                }
                btnplay.setImageResource(R.drawable.ic_play);
                isautomaticgotonex = false;
                spsuredetails.setSelection(shomareshgar - 2);
            } else{
                Toast.makeText(getApplicationContext(), "خارج از محدوده ی مرور", Toast.LENGTH_SHORT).show();
            }
        });
        btnplay.setOnClickListener(v -> {
            // Until onDownloadComplete sets the flag, a tap hands the current reciter's files for
            // every ayah to MyAudioManager instead of playing; onDownloadComplete then calls
            // FirstTimePlay itself.
            if (!wasfirstcheckofdownload){
                MyAudioManager audiomanager = new MyAudioManager(this,
                        this,
                        MakeAudioList(ayelist),
                        this,
                        true,
                        0
                );
                audiomanager.checkAudioFiles();
            }else {
                FirstTimePlay();
            }

        });
        btndlaye.setOnClickListener(v -> GoToQariOneDl());
        btncollapsearrow.setOnClickListener(v -> hideQariList());
        // Opening the reciter list stops playback and resets the repeat counter, so a reciter
        // chosen there starts from a clean state.
        btnqari.setOnClickListener(v -> {
            if (player != null){
                player.stopMedia();
            }
            tedadePakhshFeli = 0;
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
            lay_qari.setVisibility(View.VISIBLE);
            lay_qari.startAnimation(slide_up);
        });
        //fontsize manager-----------------------------------------------------------------------------
        btnfontize.setOnClickListener(v -> {
            // Text size steps up by 2 sp per tap and wraps from exactly 35 to 25, so 33 goes to 35
            // and 35 goes to 25; the new size is saved for later launches.
            int fontsize = storage.loadCardfontsize();
            int fontplus2;
            if (fontsize == 35){
                fontplus2 = 25;
            }else{
                fontplus2 = fontsize+2;
            }
            txtaye.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontplus2);
            storage.storeCardfontsize(fontplus2);
        });
        int fontsize = storage.loadCardfontsize();
        txtaye.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        loadAudio();
    }
    /**
     * Builds one AudioFile per ayah in list order, named after the ayah number, so ayah 255
     * becomes "255.mp3" saved at its full path.
     */
    private List<AudioFile> MakeAudioList(List<Ayeclass> ayelist) {
        List<AudioFile> files = new ArrayList<>();
        String StroreUri = new GetSpecificUri().MakeUri(this);
        for (int i = 0; i < ayelist.size(); i++) {
            String fullPath, url;
            // With the flag false, the path and URL are rebuilt from the current qari's path and
            // link, so a reciter change is picked up.
            if (!wasfirstcheckofdownload) {
                fullPath = ayelist.get(i).MakeFilePath(qari.getPath(), this, StroreUri);
                url = ayelist.get(i).MakeUrl(qari.getLink());
            }else{
                fullPath = ayelist.get(i).getFilePath();
                url = ayelist.get(i).getUrl();
            }
            AudioFile file = new AudioFile(url, ayelist.get(i).getAyeNumber() + ".mp3", fullPath);
            files.add(file);
        }
        return files;
    }
    /**
     * Builds the service playlist in ayelist order; each entry's data is a surah/ayah relative
     * path, so surah 2 ayah 255 gives "/2/255.mp3". It is built once in onCreate with the reciter
     * name current at that time.
     */
    public void loadAudio() {
        audioList = new ArrayList<>();
        for (int i = 0; i < ayelist.size(); i++) {
            Ayeclass ayeclass = ayelist.get(i);
            String data = "/" + ayeclass.getSnumber() + "/" + ayeclass.getAyeNumber() + ".mp3";
            String title = "آیه " + ayeclass.getAyeNumber() + " سوره " + ayeclass.getSname();
            String album = ayeclass.getPonvan();
            String artist = qari.getName();
            audioList.add(new Audio(data, title, album, artist));
        }
    }
    private void GoToQariOneDl() {
        Intent intent = new Intent(getApplicationContext(), ListOfQariOneDL.class);
        intent.putExtra("projectid", projectid);
        intent.putExtra("tablename", "hefzproject");
        startActivity(intent);
    }
    /**
     * Used by the collapse arrow, the back key, taps on the ayah and onQariChaned; reloading the
     * icon from qari.path makes a newly chosen reciter visible on the button.
     */
    private void hideQariList() {
        lay_qari.startAnimation(slide_down);
        lay_qari.setVisibility(View.GONE);
        qariImageId = getAppContext().getResources().getIdentifier(qari.getPath(), "drawable",
                getAppContext().getPackageName());
        btnqari.setImageResource(qariImageId);
    }

    /**
     * Static access to the application context saved in onCreate; hideQariList resolves the
     * reciter drawable through it.
     */
    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved with the state, but a recreated activity does not take it over: this one's
        // onDestroy unbinds and stops the service.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The instance that saved the flag unbound and stopped the service in its onDestroy, so
        // this one is not bound: its first play starts and binds the service again.
        serviceBound = false;
    }

    /**
     * Acts as a play/pause toggle. Pausing stops the service's media; playing starts the opening
     * recitation first when needed, otherwise the displayed ayah at shomareshgar - 1.
     */
    private void FirstTimePlay(){
        if (isplaying) {
            if (player != null) {
                player.stopMedia();
            }
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
        } else {
            isplaying = true;
            btnplay.setImageResource(R.drawable.ic_pause);
            // The opening recitation precedes ayah 1 of every surah except surahs 1 and 9, and
            // only once per such ayah while BismillahIsPlayed stays set.
            if (thisaye.getAyeNumber() == 1 && (thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1) && !BismillahIsPlayed) {
                BismillahPlayer();
            } else {
                // shomareshgar is one ahead of the displayed index, so while index 4 is shown this
                // plays position 4.
                audioPlayer(shomareshgar - 1);
            }
        }
    }

    /**
     * Renders ayelist[shomareshgar] with its location, juz, page, text and translation, advances
     * shomareshgar and the progress bar, and continues playback when isplaying is set.
     */
    private void getnextaye() {
        Ayeclass previousaye = thisaye;
        thisaye = new Ayeclass();
        thisaye = ayelist.get(shomareshgar);
        // Keeps the flag only when the new ayah is ayah 1 of the same surah as the previous one.
        // Moving to a different surah's first ayah, or to any other ayah, lets the opening
        // recitation play again.
        if (BismillahIsPlayed) {
            if (thisaye.getAyeNumber() != 1 || (previousaye.getSnumber() != thisaye.getSnumber())) {
                BismillahIsPlayed = false;
            }
        }
        // The location text uses the one-based index (index 2 of 12 reads as 3 of 12), so it is
        // built before the increment.
        txtlocation.setText((shomareshgar + 1) + " از " + ayelist.size());
        tedadePakhshFeli = 0;
        // ArrowColorCheck runs before the increment, so it sees the displayed index rather than
        // shomareshgar's usual one-ahead value.
        ArrowColorCheck();
        // Clearing both overrides before rendering makes the new ayah follow DialogRbState and
        // defaulttajomeshow.
        showayeOnce = false;
        showtarjomeOnce = false;
        txtaye.setText(makeayewithnumber());
        maketarjome();
        txtjoz.setText("" + thisaye.getJoz());
        txtsafhe.setText("" + thisaye.getPage());
        shomareshgar++;
        // Uses the incremented value, so showing the 3rd of 12 ayahs gives 3 * 100 / 12 = 25; the
        // long multiplication keeps the product from overflowing int.
        int progress = (int) ((shomareshgar * 100L) / ayelist.size());
        runOnUiThread(() -> locationbar.setProgress(progress));
        // During a running session (manual selection cleared isplaying, auto-advance did not), the
        // new ayah is played straight away.
        if (isplaying) {
            playonefile();
        }
    }

    /**
     * Plays the ayah getnextaye has just rendered: the opening recitation first when it is due,
     * otherwise the ayah itself, after stopping any opening recitation still sounding.
     */
    private void playonefile() {
        isplaying = true;
        btnplay.setImageResource(R.drawable.ic_pause);
        if (thisaye.getAyeNumber() == 1 && (thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1) && !BismillahIsPlayed) {
            BismillahPlayer();
        } else {
            if (bplayer!=null){
                if (bplayer.isPlaying()){
                    bplayer.stop();
                }
            }
            audioPlayer(shomareshgar - 1);
        }
    }

    /**
     * Releases playback in both players and stops the service, so playback does not outlive this
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bplayer != null) {
            if (bplayer.isPlaying()) {
                bplayer.stop();
            }
        }
        isplaying = false;
        if (serviceBound) {
            // The callback is cleared while still bound, before unbinding and stopping the
            // service, so the service keeps no reference to this destroyed activity.
            player.registerCallBack(null);
            unbindService(serviceConnection);
            player.stopSelf();
        }
    }

    /**
     * Plays the reciter's opening recitation in a local MediaPlayer. Its completion starts the
     * displayed ayah through audioPlayer, so it does not count toward tedadtekrar.
     */
    public void BismillahPlayer() {
        try {
            isplaying = true;
            BismillahIsPlayed = true;
            bplayer = new MediaPlayer();
            // the bismillah recitation of the current qari is a raw resource named "b_" + qari path
            bplayer = MediaPlayer.create(this,
                    context.getResources().getIdentifier("b_" + qari.getPath(), "raw", context.getPackageName()));
            bplayer.setOnPreparedListener(MediaPlayer::start);
            // Chains to the displayed ayah only while isplaying is still set, so pausing during
            // the opening recitation ends playback there.
            bplayer.setOnCompletionListener(mp -> {
                if (isplaying){
                audioPlayer(shomareshgar - 1);
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * position is an ayelist index. The first call starts and binds the service; later calls only
     * update the stored index and broadcast.
     */
    public void audioPlayer(int position) {
        SharedStorageUtils storage = new SharedStorageUtils(getApplicationContext());
        //check service is active
        if (!serviceBound) {
            // For the first start, the whole playlist, the index and the reciter path go into
            // shared storage before the service is started and bound with BIND_AUTO_CREATE.
            storage.storeAudio(audioList);
            storage.storeAudioIndex(position);
            storage.storeQari(qari.getPath());

            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // The index is stored before the broadcast is sent, and the broadcast itself carries
            // no extras.
            storage.storeAudioIndex(position);
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Toggles the ayah text for the current ayah. In modes 0 and 2 each tap flips between empty
     * and full text by checking whether the view is empty. In mode 1 a tap shows the full text and
     * the next tap restores the abbreviated form.
     */
    private void showayeonetime() {
        showayeOnce = !showayeOnce;
        if (showayeOnce == true) {
            if (DialogRbState == 2 && !txtaye.getText().toString().equals("")) {
                txtaye.setText("");
            } else {
                txtaye.setText(makeayewithnumber());
            }
        } else if (DialogRbState == 0 || DialogRbState == 2) {
            if (txtaye.getText().toString().equals("")) {//should show aya
                showayeOnce = true;
                txtaye.setText(makeayewithnumber());
            } else {//should hide aya
                showayeOnce = false;
                txtaye.setText("");
            }
        } else if (DialogRbState == 1) {
            txtaye.setText(makeayewithnumber());
        }
    }

    /**
     * Returns the ayah text to display, or "" when the mode is 0 and no per-ayah override is set;
     * it also scrolls the ayah view to the top as a side effect.
     */
    private String makeayewithnumber() {
        String bismillah = "";
        String ayewithnumber = "";
        String ayenumberarabic;
        if (DialogRbState == 2 || showayeOnce || DialogRbState == 1) {
            // Same surah test as the playback code: ayah 1 of any surah except 1 and 9 gets the
            // opening prefix.
            if (thisaye.getAyeNumber() == 1 && (thisaye.getSnumber() != 1 && thisaye.getSnumber() != 9)) {
                bismillah = "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0652\u0645\u064e\u0646\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0645\u0650\ufd3f\ufd3e";
            }
            // Each decimal digit of the ayah number is replaced with the character the switch
            // assigns to it, so 114 becomes three replacement characters in the same order.
            char[] digits = String.valueOf(thisaye.getAyeNumber()).toCharArray();
            String[] chars = new String[digits.length];
            StringBuilder yourNumber = new StringBuilder();
            for (int i = 0; i < digits.length; i++) {
                switch (digits[i]) {
                    case '1':
                        chars[i] = "\u0661";
                        break;
                    case '2':
                        chars[i] = "\u0662";
                        break;
                    case '3':
                        chars[i] = "\u0663";
                        break;
                    case '4':
                        chars[i] = "\u0664";
                        break;
                    case '5':
                        chars[i] = "\u0665";
                        break;
                    case '6':
                        chars[i] = "\u0666";
                        break;
                    case '7':
                        chars[i] = "\u0667";
                        break;
                    case '8':
                        chars[i] = "\u0668";
                        break;
                    case '9':
                        chars[i] = "\u0669";
                        break;
                    case '0':
                        chars[i] = "\u0660";
                        break;
                }
                yourNumber.append(chars[i]);
            }
            // The converted number is wrapped between two marker characters and placed after the
            // text.
            ayenumberarabic = "" + '\uFD3F' + yourNumber + '\uFD3E' + "";
            // Full form: optional prefix, three spaces, the ayah text, a space and the wrapped
            // number.
            ayewithnumber = bismillah + "   " + thisaye.getAye() + " " + ayenumberarabic;
            // Mode 1 without an override keeps only the opening word, then "...." and the number.
            if (DialogRbState == 1 && !showayeOnce) {
                ayewithnumber = thisaye.getAye();
                String fisrtword = thisaye.getAye().split(" ", 2)[0];
                // When the first word contains the marker character, the second word is kept too,
                // so the abbreviation shows at least one word beyond the marker.
                if (fisrtword.contains("\u06de")) {
                    ayewithnumber = thisaye.getAye().split(" ", 2)[0] + " " +
                            thisaye.getAye().split(" ", 2)[1].split(" ", 2)[0];
                } else {
                    ayewithnumber = fisrtword;
                }
                ayewithnumber = bismillah + "   " + ayewithnumber + "...." + "   " + ayenumberarabic;
            }
        }
        // Every caller puts the returned text into txtaye, so the view always starts at the top of
        // the new text.
        scrollView.scrollTo(0, 0);
        return ayewithnumber;
    }

    /**
     * Shows the translation of thisaye when the default is on or the per-ayah override is set,
     * otherwise empties and hides the view; the translation view is scrolled back to the top each
     * time.
     */
    private void maketarjome() {
        if (defaulttajomeshow == 1 || showtarjomeOnce) {
            txttarjome.setVisibility(View.VISIBLE);
            txttarjome.setText(tdb.getTarjome(thisaye.getAyeid(), null, context, cdb));
            scrollViewht.scrollTo(0, 0);
        } else {
            txttarjome.setText("");
            txttarjome.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hifzmenu, menu);
        return true;
    }

    /**
     * Runs on first start and on each return, for example from ListOfQariOneDL, so the reciter
     * list reflects downloads made elsewhere. An audio state of 0 means the project's files have
     * not yet been scanned.
     */
    @Override
    public void onResume() {
        super.onResume();
        int checkfile = db.getAudioState(projectid);
        qarilist = cdb.GetQarilist(projectid, "hefzproject", db);
        if (checkfile == 0) {
            StartcheckForFillQariList();
        } else {
            AdaptRHifzAQari mAdapter = new AdaptRHifzAQari(qarilist, qari.getId(), this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    //--check files for 1st time----------------------------------------------------
    private void StartcheckForFillQariList() {
        // Polls the asynchronous file scan once a second on the UI thread; count lives on
        // MyFileManager and is advanced by these ticks.
        final Timer timer = new Timer();
        final MyFileManager myFileManager = new MyFileManager(this, this,
                null,ayelist, db, projectid, qarilist, "hefzproject");
        myFileManager.prepairCheck(1, cdb.GetQarilist(projectid, "hefzproject", db));
        final Runnable Update = new Runnable() {
            public void run() {
                myFileManager.count++;
                // After 40 ticks, about 40 seconds, the scan is cancelled together with the timer
                // and the progress dialog, and an error toast is shown.
                if (myFileManager.count == 40) {
                    myFileManager.cancelCHECKFOREXISTINGFILESasync();
                    timer.cancel();
                    myFileManager.dia.cancel();
                    Toast.makeText(ActivityHifz.this, "خطا در دسترسی به فایل ها. لطفا مجددا امتحان کنید.", Toast.LENGTH_LONG).show();
                } else if (myFileManager.CheckIsComplete) {
                    timer.cancel();
                    myFileManager.count = 0;
                    myFileManager.dia.cancel();
                    // The reciter list and audio state 1 are saved only for a non-empty result, so
                    // an empty scan runs again on the next onResume; the adapter is filled either
                    // way.
                    if (!myFileManager.listofqariforproject.equals("")) {
                        db.setHefzProjectQList(projectid, myFileManager.listofqariforproject, "hefzproject");
                        db.setAudioState(projectid, 1, "hefzproject");
                    }
                    AdaptRHifzAQari mAdapter = new AdaptRHifzAQari(myFileManager.qarilist, qari.getId(), ActivityHifz.this);
                    recyclerView.setAdapter(mAdapter);
                }
            }
        };
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(Update);
            }
        };
        // First tick after 1 ms, then every 1000 ms until cancelled.
        timer.scheduleAtFixedRate(updateTask, 1, 1000);
    }
    /**
     * Expects the displayed index, not shomareshgar's one-ahead value: index 0 tints the previous
     * arrow as disabled, the last index tints the next arrow, and any other index enables both.
     */
    private void ArrowColorCheck() {
        if (shomareshgar <= 0) {
            btnprev.setColorFilter(getResources().getColor(R.color.arrowdiabletint));
        } else if (shomareshgar >= ayelist.size() - 1) {
            btnnext.setColorFilter(getResources().getColor(R.color.arrowdiabletint));
        } else {
            btnnext.setColorFilter(getResources().getColor(R.color.arrowenabletint));
            btnprev.setColorFilter(getResources().getColor(R.color.arrowenabletint));
        }
    }

    /**
     * CallOnComplete callback for a finished play of the current ayah. With tedadtekrar 3, the
     * first two completions rebroadcast the same index and the third stops and advances. When no
     * ayah is left or playback was paused, it resets the play icon instead.
     */
    @Override
    public void updateUi() {
        tedadePakhshFeli++;
        if (tedadePakhshFeli < tedadtekrar) {
            // The replay is only broadcast while playing, so a pause between repeats ends the
            // loop.
            if(isplaying) {
                Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                sendBroadcast(broadcastIntent);
            }
        } else {
            if (player != null) {
                player.stopMedia();
            }
            tedadePakhshFeli = 0;
            if (shomareshgar < ayelist.size() && isplaying) {
                // Marks the selection as automatic so the spinner listener keeps isplaying, and
                // getnextaye then plays the next ayah.
                isautomaticgotonex = true;
                spsuredetails.setSelection(shomareshgar);
            } else {
                isplaying = false;
                btnplay.setImageResource(R.drawable.ic_play);
            }
        }
    }

            /**
             * Records the current reciter in the project's list, refreshes the reciter adapter,
             * marks the check done and starts playback, as the play tap expects.
             */
            @Override
            public void onDownloadComplete(int id) {
                db.AddQariToQariListOfproject(projectid, qari.getId(), "hefzproject");
                qarilist = cdb.GetQarilist(projectid, "hefzproject",db);
                AdaptRHifzAQari mAdapter = new AdaptRHifzAQari(qarilist, qari.getId(), this);
                recyclerView.setAdapter(mAdapter);
                wasfirstcheckofdownload = true;
                FirstTimePlay();
            }

            /**
             * The toast is posted to the UI thread, so this works whatever thread reports the
             * failure.
             */
            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FancyToast.makeText(getApplicationContext(),"دانلود با خطا رو به رو شد"
                                , FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    }
                });
            }

    @Override
    public void onFileDownloaded(AudioFile file) {

    }

    @Override
    public void onDeleteComplete(int result) {
    }

    /**
     * Persists the new reciter in the database and in shared storage, then tells the service by
     * broadcast. It clears wasfirstcheckofdownload so the next play tap checks files for this
     * reciter, and closes the list to show the new icon.
     */
    @Override
    public void onQariChaned(Qari newQari, int qariImageId) {
        db.updateQariId(newQari.getId());
        qari = newQari;
        storage.storeQari(newQari.getPath());
        sendBroadcast(new Intent(Broadcast_CHANGE_QARI));
        wasfirstcheckofdownload=false;
        this.qariImageId=qariImageId;
        hideQariList();
    }
    //onOptionsItemSelected------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.default_aye_view) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialogdefaultayaview, null);
            RadioGroup rgshowstate = dialogLayout.findViewById(R.id.rgshowstate);
            RadioButton rbshowall = dialogLayout.findViewById(R.id.rbshowall);
            RadioButton rbshowone = dialogLayout.findViewById(R.id.rbshowone);
            RadioButton rbdontshow = dialogLayout.findViewById(R.id.rbdontshow);
            CheckBox ctarjome = dialogLayout.findViewById(R.id.cbtarjome);
            // Preselects the radio button that matches the current mode: 0 is don't show, 1 is
            // show one, 2 is show all.
            switch (DialogRbState) {
                case 0:
                    rbdontshow.setChecked(true);
                    break;
                case 1:
                    rbshowone.setChecked(true);
                    break;
                case 2:
                    rbshowall.setChecked(true);
                    break;
            }
            ctarjome.setChecked(defaulttajomeshow != 0);
            // On confirm, the chosen mode and translation default are applied to the current ayah
            // straight away and then saved for later sessions.
            builderSingle.setPositiveButton("تایید", (dialog, which) -> {
                int selectedId = rgshowstate.getCheckedRadioButtonId();
                if (selectedId == R.id.rbshowall) {
                    DialogRbState = 2;
                } else if (selectedId == R.id.rbshowone) {
                    DialogRbState = 1;
                } else if (selectedId == R.id.rbdontshow) {
                    DialogRbState = 0;
                }
                if (ctarjome.isChecked()) {
                    defaulttajomeshow = 1;
                } else {
                    defaulttajomeshow = 0;
                }
                txtaye.setText(makeayewithnumber());
                maketarjome();
                db.savedefaultshowsettings(DialogRbState, defaulttajomeshow);
            });
            builderSingle.setView(dialogLayout);
            builderSingle.create().show();
        } else if (id == R.id.copy_aye) {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            // Copy and share both send the ayah text followed by the surah name and the ayah
            // number.
            ClipData clip = ClipData.newPlainText("Copied Text", thisaye.getAye()
                    + "    " + thisaye.getSname() + "  - " + thisaye.getAyeNumber());
            clipboard.setPrimaryClip(clip);

        } else if (id == R.id.share_aye) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, thisaye.getAye()
                    + "    " + thisaye.getSname() + "  - " + thisaye.getAyeNumber());
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "آیه");
            startActivity(Intent.createChooser(shareIntent, "Share..."));
        } else if (id == R.id.tafsir_aye) {
            // The commentary screen receives the ayah id, surah number and ayah number of the
            // displayed ayah.
            Intent intent = new Intent(this, ActivityTafsir.class);
            intent.putExtra("ayeid", thisaye.getAyeid());
            intent.putExtra("sureid", thisaye.getSnumber());
            intent.putExtra("ayenumber", thisaye.getAyeNumber());
            startActivity(intent);
        } else if (id == R.id.back_color) {
            ColorPicker colorPicker = new ColorPicker(this);
            colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                @Override
                public void setOnFastChooseColorListener(int position, int color) {
                    // The picker reports a zero-based position while colour ids are stored
                    // one-based, so the first swatch saves id 1; the colour is then resolved
                    // through the database.
                    storage.storeCardBackColorId(position + 1);
                    mycolor = cdb.getcardbackFromSettings(storage.loadCardBackColorId());
                    txtaye.setBackgroundColor(mycolor.getColorCode());
                }

                @Override
                public void onCancel() {

                }
            })
                    .setColors(cdb.GetBackgroundColors())
                    .setRoundColorButton(true)
                    .setDefaultColorButton(cdb.getcardbackFromSettings(storage.loadCardBackColorId()).getColorCode())
                    .setColumns(5)
                    .setTitle("یک رنگ را انتخاب نمایید.")
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    //close qari_list with backbtn-----------------------------------------
    @Override
    public void onBackPressed() {
        // When the reciter list is open, back only closes it, and the activity stays.
        if (lay_qari.getVisibility() == LinearLayout.VISIBLE) {
            hideQariList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets saturation to 0, which draws the image in grayscale; onCreate applies it to the reciter
     * button.
     */
    public void setGray(ImageView image) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        image.setColorFilter(filter);
    }
    //gesture listener
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap first closes an open reciter list; only when the list is closed does it toggle
            // the ayah text.
            if (lay_qari.getVisibility() == LinearLayout.VISIBLE) {
                hideQariList();
            } else {
                showayeonetime();
            }
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling of more than 100 px at more than 100 px/s moves to the previous
            // ayah, with the same index rule as btnprev; a rightward one moves to the next, as
            // btnnext does.
            if ((e1.getX() - e2.getX()) > MIN_SWIPPING_DISTANCE
                    && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                if (shomareshgar > 1) {
                    isplaying = false;
                    btnplay.setImageResource(R.drawable.ic_play);
                    isautomaticgotonex = false;
                    spsuredetails.setSelection(shomareshgar - 2);
                } else{
                    Toast.makeText(getApplicationContext(), "خارج از محدوده ی مرور", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else if ((e2.getX() - e1.getX()) > MIN_SWIPPING_DISTANCE
                    && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                if (shomareshgar < ayelist.size()) {
                    isplaying = false;
                    if (player != null) {
                        player.stopMedia();
                    }
                    btnplay.setImageResource(R.drawable.ic_play);
                    isautomaticgotonex = false;
                    spsuredetails.setSelection(shomareshgar);
                } else {
                    Toast.makeText(getApplicationContext(), "خارج از محدوده ی مرور", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
    }
    private String getprefix(){
        return "https://";
    }

    /**
     * Resets the download flag so the next play tap runs the file check again, and shows the play
     * icon and an error toast.
     */
    @Override
    public void OnPlayFailed() {
        wasfirstcheckofdownload = false;
        isplaying = false;
        btnplay.setImageResource(R.drawable.ic_play);
        FancyToast.makeText(getApplicationContext(),"پخش فایل با خطا رو به رو شد"
                , FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }
}
