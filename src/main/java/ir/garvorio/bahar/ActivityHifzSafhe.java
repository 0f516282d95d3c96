/*
 * Shows a memorization list one page at a time: it draws a page image from assets, highlights the
 * current aye with rectangles drawn by DrawView, and plays that aye's audio through a bound
 * MediaPlayerService. Pages and their ayes come from the static tempmap and temppagelist, which
 * must be filled before onCreate runs, because onCreate loads the first page from them at once.
 * Pageindex and shomareshgar walk that map, and getnextaye makes the entry at shomareshgar current
 * and then advances the counter. audioPlayer writes the queue, index and range bounds to
 * SharedStorageUtils, then either starts and binds the service or broadcasts a play request.
 * updateUi counts each play and may wait on a handler; DoCompleteAfterPlay then repeats the aye,
 * loops a limited range, moves to the next aye or page, or stops.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRHifzAQari;
import ir.garvorio.bahar.adapters.AdaptRHifzSafQari;
import ir.garvorio.bahar.adapters.SpinAdapSureDetails;
import ir.garvorio.bahar.adapters.SpinAdapterSubOrSelHefzList;
import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.AyeInfo;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.classes.DefaultColorsList;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.CallOnComplete;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.DrawView;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.MediaPlayerService;
import ir.garvorio.bahar.helpers.MyFileManager;
import ir.garvorio.bahar.helpers.QariChaned;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Is passed as the listener to MyAudioManager and MyFileManager and, once the service connects, is
 * registered as its callback. onQariChaned, onDeleteComplete and onFileDownloaded have empty
 * bodies here, so only updateUi, OnPlayFailed, onDownloadComplete and onDownloadFailed carry
 * behaviour.
 */
public class ActivityHifzSafhe extends AppCompatActivity implements CallOnComplete, FileDownloaderListener, QariChaned {

    /**
     * Both actions go out as bare intents with no extras. The values to act on, such as the audio
     * index, the qari path and the range start and end, are written to SharedStorageUtils before
     * each send.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "ir.hefz.noor.audioplayer.PlayNewAudio";
    public static final String Broadcast_CHANGE_QARI = "ir.hefz.noor.audioplayer.changeqari";

    /**
     * Static so that the static hideQariList can reach them. They hold the views of the most
     * recently created instance, because onCreate reassigns them.
     */
    private static ImageView btnqari;
    private static LinearLayout lay_qari;
    private static LinearLayout lay_PlaySettings;
    private static Animation slide_up;
    private static Animation slide_down;
    /**
     * Drawable resource id found by name from qari.getPath(). Resources.getIdentifier returns 0
     * when no drawable has that name.
     */
    public static int qariImageId = 0;
    /**
     * Application context set in onCreate and returned by getAppContext. Static members such as
     * hideQariList use it to look up resources.
     */
    private static Context context;
    /**
     * Page numbers in display order, indexed by Pageindex. GetNextPageAndAyat reads positions
     * below the size of tempmap, so this list needs at least that many entries.
     */
    public static ArrayList<Integer> temppagelist;
    /**
     * With ColorMatrix each output channel is the row times (r, g, b, a, 1), so red becomes 255 -
     * r and likewise for green and blue, while alpha is kept. White 255 turns to 0, and a gray of
     * 96 turns to 159. It is applied to the page image in night mode.
     */
    private static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255, // red
            0, -1.0f, 0, 0, 255, // green
            0, 0, -1.0f, 0, 255, // blue
            0, 0, 0, 1.0f, 0 // alpha
    };

    private String StoreUri;
    /**
     * Playback rate parsed from the speed spinner and kept in storage. updateUi scales every wait
     * by 1 / speed, so 2.0 halves each delay.
     */
    float speed = 0;
    private Spinner spPause;
    Ayeclass selectedAyeGOTO = new Ayeclass();
    private int selectedPagenumberGOTO;
    private boolean isPageFullScreen = false;
    private ConstraintLayout footerback, layinfo;
    /**
     * afterUpdateHandler times the pause before the next play, and ABPlayHandler times the end of
     * a word range. The two On flags tell the play button that a delay is pending, so a press
     * cancels the delay and stops instead of pausing the service.
     */
    Handler afterUpdateHandler = new Handler();
    Handler ABPlayHandler = new Handler();
    boolean ABHandlerOn = false;
    boolean afterUpdateHandlerOn = false;
    /**
     * Page number mapped to the ayes on that page, in page order; a TreeMap keeps the keys sorted.
     * AllAyemap points at this same map, so bounds that GetBoundsOfHiddenAyeMap and GetNewRects
     * set on its Ayeclass objects are seen by every holder.
     */
    public static Map<Integer,ArrayList<Ayeclass>> tempmap=new TreeMap<>();
    public static Qari qari=new Qari();
    /**
     * False until onDownloadComplete sets it. While it is false, pressing play or finishing a
     * range selection runs the MyAudioManager file check first. A missing file in playonefile, a
     * play failure, or a forced qari change sets it back to false, so the next play checks again.
     */
    public static boolean wasfirstcheckofdownload = false;
    /**
     * Used as ayelist when the intent extra jabeorlist is non-zero, in place of a database query.
     */
    public static List<Ayeclass> listforhefzfromanother = new ArrayList<>();
    int projectid = 0;
    private boolean isframeON;
    /**
     * 0 means no pause between plays, and 1000 means wait as long as the last play lasted plus one
     * second. Any other value is a number of seconds, as updateUi reads it.
     */
    private long pauseSeccond = 0;
    private AppCompatImageView img;
    private ImageView img_showfooter, img_odd, img_even;
    private final int darkHighlight = Color.argb(255, 96, 96, 96);
    private int lightHighlight = Color.argb(255, 218, 247, 166);
    private final int Blackcolor =  Color.parseColor("#000000");
    private final int darkFooterColor =  Color.parseColor("#2e2e2e");

    private int darkArrowColor;
    private int lighArrowColor;
    ArrayList<Qari> qarilist = new ArrayList<>();
    private boolean limitPlay = false;

    /**
     * Ayes of the page now shown; these are the same objects that AllAyemap holds for
     * thispagenumber.
     */
    private ArrayList<Ayeclass> HiddenAyeMap = new ArrayList<>();
    /**
     * Rectangles handed to DrawView for the current aye. HighlightCurrentAye clears and refills it
     * on every call, and getnextaye clears it before highlighting.
     */
    private ArrayList<RectF> CurrentAyeRects = new ArrayList<>();
    private Map<Integer,ArrayList<Ayeclass>> AllAyemap = new TreeMap<>();
    private ImageView btnplay, btnAB;
    MediaPlayer bplayer = new MediaPlayer();
    private ConstraintLayout pagerelative;
    private ImageView btnnextpage, btnprevpage;
    private TextView txtsafhe, txtjoz, txtSure, txtSureNumber, txtAyeTa, txtAyeAz, txtSeccond,txtPauseBetween;
    /**
     * Index, within the current page's list, of the aye that getnextaye will load next. After
     * getnextaye it points one past thisaye, and DoCompleteAfterPlay compares it with the page
     * size to decide between the next aye and the next page.
     */
    private int shomareshgar = 0;
    private CheckBox cb_limit_play;
    private boolean isABActive = false;
    private TextView txttekrar;
    /**
     * Holds zero, one or two tapped words. Entry 0 is the range start and entry 1 the end; their
     * segments give the milliseconds that audioPlayer stores. disableAB keeps the list, so a later
     * press of btnAB can offer the same range again.
     */
    private List<AyeInfo> ABWordsList = new ArrayList<>();
    /**
     * Aye in which the current word range was chosen; both replay dialogs navigate back to it
     * before playing.
     */
    private Ayeclass ABSelectedAYE = new Ayeclass();
    private ArrayList<Integer> pagenumberlist;
    private Ayeclass selectedPlayFromAye = new Ayeclass();
    private Ayeclass selectedPlayToAye = new Ayeclass();
    /**
     * Factors from page-image coordinates to view pixels, taken from the database or computed in
     * MakePageFullScreen. Every rectangle query to cdb is scaled by them, so changing them means
     * recomputing bounds through AfterChangeRatio.
     */
    float widthratio = 0;
    float heightratio = 0;
    private int thispagenumber = 0;
    int PeymayeshgareAye = 1;
    /**
     * Starts at -1 so that the first GetNextPageAndAyat, which adds one before reading, lands on
     * index 0.
     */
    int Pageindex = -1;
    Ayeclass thisaye = new Ayeclass();
    boolean BismillahIsPlayed = false;
    /**
     * tedadeTekrarLimit is how many passes a limited range runs, and tedadePakhshLimitFeli counts
     * the passes finished so far. DoCompleteAfterPlay raises the count each time the range's last
     * aye finishes.
     */
    int tedadeTekrarLimit = 2, tedadePakhshLimitFeli = 0;
    /**
     * Plays per aye, 1 to 10 or 99; btnincrease shows 99 as the infinity sign. tedadePakhshFeli
     * counts the plays of the current aye: updateUi raises it and getnextaye resets it.
     */
    int tedadtekrar = 1;
    int tedadePakhshFeli = 0;
    /**
     * isplaying means a chain of plays is running; ispaused means the service was paused in the
     * middle of a file, so the next press resumes instead of restarting.
     */
    boolean isplaying = false;
    private boolean ispaused = false;
    /**
     * Toggled by showayeonetime to choose whether the page image or the DrawView is in front.
     */
    boolean istransparent = true;
    private boolean isDarkOn = false;
    private AppCompatEditText edRepeatAye, edRepeatLimit;
    private View sliding_layout;
    /**
     * Spinner positions into ayelist chosen in the range dialogs; they are read only when a dialog
     * is confirmed.
     */
    private int playFrom, playTo;
    private DrawView dv;
    private ImageView btnPlaySettings;
    List<Ayeclass> ayelist = new ArrayList<>();
    private MediaPlayerService player;
    /**
     * Set by serviceConnection. audioPlayer uses it to choose between starting and binding the
     * service or broadcasting to the bound one, and onDestroy unbinds only when it is true.
     */
    boolean serviceBound = false;
    private GestureDetector gdt;
    private static final int MIN_SWIPPING_DISTANCE = 100;
    private static final int THRESHOLD_VELOCITY = 100;

    ContentsDb cdb;
    UserDb db;
    ViewGroup root;
    View menuview;
    SharedStorageUtils storage;
    TranslatesDb tdb;
    RecyclerView recyclerView;
    ColorOfTheme mycolor = new ColorOfTheme();
    ArrayList<Audio> audioList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hifz_safhe);


        // Must be set before hideQariList or getAppContext can be used.
        context = getApplicationContext();
        db = UserDb.getInstance(context);
        db.open();
        cdb = ContentsDb.getInstance(context);
        cdb.open();
        tdb=TranslatesDb.getInstance(context);
        tdb.open();

        // Base storage path; playonefile appends the qari folder and file name to it to check
        // whether the audio exists.
        StoreUri = new GetSpecificUri().MakeUri(this);
        storage = new SharedStorageUtils(getApplicationContext());
        // Loads the page back color and highlight color from the stored color id and highlight
        // index.
        mycolor=cdb.getpagebackFromSettings(storage.loadPageBackColorId(),storage.loadHighlighColor());
        btnqari = findViewById(R.id.btnqari);
        btnPlaySettings = findViewById(R.id.btn_play_settings);
        btnplay = findViewById(R.id.btn_play);
        btnAB = findViewById(R.id.btn_ab);
        ImageView btnincrease = findViewById(R.id.btnincrease);
        ImageView btnshowaye = findViewById(R.id.btnshowaye);
        TextView dlpage =  findViewById(R.id.dlpage);
        img_even = findViewById(R.id.imgeven);
        img_odd = findViewById(R.id.imgodd);
        pagerelative =  findViewById(R.id.pagerelative);
        sliding_layout =  findViewById(R.id.footerhifz);
        img_showfooter =  findViewById(R.id.img_showfooter);
        txtSure =  findViewById(R.id.txtsure);
        txtSureNumber =  findViewById(R.id.tx_snumber);
        txtAyeAz =  findViewById(R.id.txt_ayeaz);
        txtAyeTa =  findViewById(R.id.txt_ayeta);
        txtPauseBetween =  findViewById(R.id.txt_pause_between);
        txtSeccond =  findViewById(R.id.txt_seccond);
        spPause =  findViewById(R.id.sp_pause_between);
        Spinner spSpeed =  findViewById(R.id.sp_speed);
        edRepeatAye =  findViewById(R.id.ed_repeat_aye);
        edRepeatLimit =  findViewById(R.id.ed_repeat_limit);
        CheckBox cb_pause_between =  findViewById(R.id.cb_pause_between);
        cb_limit_play =  findViewById(R.id.cb_limit);
        btnnextpage =  findViewById(R.id.btnnext);
        btnprevpage  = findViewById(R.id.btnprev);
        txtsafhe =  findViewById(R.id.tx_page);
        txtjoz =  findViewById(R.id.tx_joz);
        txttekrar =  findViewById(R.id.txttekrar);
        ImageView collapse_qari = findViewById(R.id.collapse_qarilist);
        ImageView collapse_play_settings = findViewById(R.id.collapse_play_settings);
        footerback =  findViewById(R.id.li14);
        layinfo =  findViewById(R.id.lay_page_info);
        lay_qari =  findViewById(R.id.qari_lay);
        lay_PlaySettings =  findViewById(R.id.lay_play_settings);

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        recyclerView = findViewById(R.id.qari_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A 1x1 transparent view added to the content root. onLongPress moves it to the touch
        // point so that the PopupMenu anchored on it opens where the finger was.
        root = getWindow().getDecorView().findViewById(android.R.id.content);
        menuview = new View(context);
        menuview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        menuview.setBackgroundColor(Color.TRANSPARENT);
        root.addView(menuview);

        ImageView listmenu = findViewById(R.id.listmenu);
        FrameLayout fl_speed = findViewById(R.id.fl_speed);

        darkArrowColor = getResources().getColor(R.color.arrowdiabletint);
        lighArrowColor = getResources().getColor(R.color.arrowenabletint);
        // projectid and jabeid default to 0 when the intent lacks them; they choose which query
        // fills ayelist below.
        projectid = getIntent().getIntExtra("projectid", 0);
        int jabeorList = getIntent().getIntExtra("jabeorlist", 0);
        int jabeid = getIntent().getIntExtra("jabeid", 0);

        // Saturation 0 makes the qari button grayscale; see setGray.
        setGray(btnqari);
        qarilist = cdb.GetQarilist(projectid, "hefzproject", db);
        AdaptRHifzSafQari adapter = new AdaptRHifzSafQari(qarilist, db, cdb);
        recyclerView.setAdapter(adapter);
        ayelist.clear();

        // jabeorlist 0 loads the ayes from the database, by project alone when jabeid is 0 and by
        // project and jabeid otherwise; any other value takes the static listforhefzfromanother.
        if (jabeorList == 0) {
            if (jabeid == 0) {
                ayelist = cdb.GetAyatList("GetAyehaByPid", new String[]{"" + projectid}, false);
            } else {
                ayelist = cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{"" + projectid,""+jabeid}, false);
            }
        } else {
            ayelist = listforhefzfromanother;
        }

        img = findViewById(R.id.imageView);
        dv = findViewById(R.id.myimageView);
        // Takes references to the shared static map and list, not copies, so they must hold the
        // pages before trytoGonextPage below.
        AllAyemap = tempmap;
        pagenumberlist = temppagelist;
        ChangeColors(mycolor.getColorCode());
        wasfirstcheckofdownload=false;
       qari = cdb.getQariFromSettings();
        // Picks the current qari's drawable by name. If no drawable has that name the id is 0 and
        // the button shows no image.
        qariImageId=getResources().getIdentifier(qari.getPath(),"drawable",getPackageName());
        btnqari.setImageResource(qariImageId);
        shomareshgar = 0;

        // Element 0 is the width factor and element 1 the height factor, as the two assignments
        // below use them.
        Float ratios[] = db.getwidthheighratio();
        dv.setRealHeightOfThisDrawView(ratios[0], ratios[1]);
        widthratio = ratios[0];
        heightratio = ratios[1];

        // With Pageindex at -1 this loads the first page that has ayes and makes its first aye
        // current; isplaying is still false, so nothing plays.
        trytoGonextPage();

        // ayelist must not be empty here, since an empty list makes get(-1) throw.
        Ayeclass lastaye = ayelist.get(ayelist.size() - 1);
        txtAyeTa.setText(lastaye.getSname() + " (" + lastaye.getAyeNumber() + " )");

        // The speed spinner is hidden on Android versions below M.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            fl_speed.setVisibility(View.GONE);
                     }

        speed = storage.loadPlaySpeed();
        String[] speeditems = new String[]{"0.5 x", "0.7 x", "1.0 x", "1.2 x", "1.5 x", "1.7 x", "2.0 x","3.0 x"};
        ArrayAdapter spinadapter = new ArrayAdapter<>(this,
                R.layout.spin_item_smaller, speeditems);
        spSpeed.setAdapter(spinadapter);
        spSpeed.setSelection(storage.loadPlaySpeedSpinnerindex());
        spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Any speed change stops playback, both handlers and range mode before the new
                // rate is stored.
                StopPlayAndHandlersAndAB();
                storage.storePlaySpeedSpinnerindex(i);
                String thisvalue = (String) spinadapter.getItem(i);
                // Drops the last two characters, the space and x, before parsing: "1.5 x" becomes
                // "1.5" and speed 1.5.
                speed = Float.parseFloat(thisvalue.substring(0, thisvalue.length() - 2));
                storage.storePlaySpeed(speed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        // 31 entries: position 0 is a text label, and positions 1 to 30 are seconds.
        String[] spinlistpause = new String[30+1];
        spinlistpause[0]="به میزان قرائت";
        for (int i=1;i<30+1;i++) spinlistpause[i]=""+i;
        ArrayAdapter spinadapter2 = new ArrayAdapter<>(this,
                R.layout.spin_item_smaller, spinlistpause);
        spPause.setAdapter(spinadapter2);
        spPause.setSelection(0);
        spPause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
             // Position 0 selects the 1000 value, which updateUi reads as "as long as the play
             // plus one second"; position 3 gives a pause of 3 seconds.
             if (i==0){
                 pauseSeccond=1000;
             }
             else {
                 pauseSeccond=i;
             }
             StopPlayAndHandlersAndAB();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Turning the box off sets pauseSeccond to 0, so updateUi skips the pause branches.
        // Turning it on re-reads the spinner position.
        cb_pause_between.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txtSeccond.setVisibility(View.VISIBLE);
                spPause.setVisibility(View.VISIBLE);
                if (spPause.getSelectedItemPosition()==0){
                    pauseSeccond=1000;
                }
                else {
                    pauseSeccond = spPause.getSelectedItemPosition() + 1;
                }
            } else {
                txtSeccond.setVisibility(View.GONE);
                spPause.setVisibility(View.GONE);
                pauseSeccond = 0;
            }
        });

        // Changing the limit always stops playback and range mode. Turning it on fills a start or
        // end not chosen yet (aye number 0) with the current or last aye.
        cb_limit_play.setOnCheckedChangeListener((buttonView, isChecked) -> {
            limitPlay = isChecked;
            StopPlayAndHandlersAndAB();
            if (isChecked) {
                btnplay.setBackgroundColor(getResources().getColor(R.color.color3));
                if (selectedPlayFromAye.getAyeNumber() == 0) {
                    selectedPlayFromAye = thisaye;
                    txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");
                }
                if (selectedPlayToAye.getAyeNumber() == 0) {
                    selectedPlayToAye = ayelist.get(ayelist.size() - 1);
                    txtAyeTa.setText(selectedPlayToAye.getSname() + " (" + selectedPlayToAye.getAyeNumber() + " )");
                }
            }
            else btnplay.setBackgroundColor(getResources().getColor(R.color.null_dn));
        });

        // Both the image and the DrawView feed the same detector and return true to consume the
        // event. Whichever view showayeonetime put in front receives the touches.
        gdt = new GestureDetector(new GestureListener());
        img.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return true;
        });
        dv.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return true;
        });
        collapse_qari.setOnClickListener(v-> hideQariList());
        collapse_play_settings.setOnClickListener(v-> hidePlaySettings());

        // Opens the plain menu for the current aye, with no word information.
        listmenu.setOnClickListener(view -> ShowMENU(view, thisaye, false, null));
        dlpage.setOnClickListener(v-> GoToQariOneDl());

        txtAyeAz.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_select_range_to_play, null);
            Spinner spinayeaz = view.findViewById(R.id.spin_aye);
            SpinAdapSureDetails azadapt = new SpinAdapSureDetails(this, R.layout.spin_item, ayelist);
            spinayeaz.setAdapter(azadapt);
            spinayeaz.setSelection(0);
            spinayeaz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    playFrom = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            builder.setPositiveButton("تایید", (dialogInterface, i) -> {

                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                // Resets both play counters so a new range starts counting from zero.
                selectedPlayFromAye = azadapt.getItem(playFrom);
                // The spinner item comes from ayelist. GetAyeIndexInMapInPage returns the
                // AllAyemap entry with the same aye id on that page, whose position in the page
                // and bounds GOTOAYE and highlighting read. With no match it returns a fresh
                // Ayeclass.
                selectedPlayFromAye = GetAyeIndexInMapInPage(selectedPlayFromAye.getAyeid(), selectedPlayFromAye.getPage());
                txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");
                GOTOAYE(selectedPlayFromAye);
                dialogInterface.dismiss();
            });

            builder.setNegativeButton("انصراف", (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setCancelable(false);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        // Sets the end of the limited range without moving the view; the spinner starts on the
        // last aye of ayelist.
        txtAyeTa.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_select_range_to_play, null);
            Spinner spinayeta = view.findViewById(R.id.spin_aye);
            TextView titleta = view.findViewById(R.id.textOnvan);
            titleta.setText("اتمام پخش صوت تا: ");
            SpinAdapSureDetails tatadapt = new SpinAdapSureDetails(this, R.layout.spin_item, ayelist);
            spinayeta.setAdapter(tatadapt);
            spinayeta.setSelection(ayelist.size() - 1);
            spinayeta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    playTo = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            builder.setPositiveButton("تایید", (dialogInterface, i) -> {
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                selectedPlayToAye = tatadapt.getItem(playTo);
                selectedPlayToAye = GetAyeIndexInMapInPage(selectedPlayToAye.getAyeid(), selectedPlayToAye.getPage());
                txtAyeTa.setText(selectedPlayToAye.getSname() + " (" + selectedPlayToAye.getAyeNumber() + " )");
                dialogInterface.dismiss();
            });

            builder.setNegativeButton("انصراف", (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setCancelable(false);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        layinfo.setOnClickListener(v -> ShowGotoAyeDialog());

        // Page buttons stop the service before changing page, so the next page shows with nothing
        // playing.
        btnnextpage.setOnClickListener(view -> {
            isplaying = false;
            tryToStopPlayer();
            btnplay.setImageResource(R.drawable.ic_play);
            trytoGonextPage();
        });

        btnprevpage.setOnClickListener(view -> {
            isplaying = false;
            tryToStopPlayer();
            btnplay.setImageResource(R.drawable.ic_play);
            trytoGoPrevPage();
        });

        img_showfooter.setOnClickListener(view -> MakePageFullScreen());
        btnshowaye.setOnClickListener(v -> showayeonetime());

        // Cycles the repeat count: 1 up to 10 one step at a time, then 10 becomes 99 shown as
        // infinity, then 99 wraps to 1. For example, three presses from 9 give 10, 99 and then 1.
        btnincrease.setOnClickListener(v -> {
            if (tedadtekrar < 10) {
                txttekrar.setText("" + (tedadtekrar + 1));
                tedadtekrar = tedadtekrar + 1;
                edRepeatAye.setText(""+tedadtekrar);
            } else if (tedadtekrar == 10) {
                txttekrar.setText("" + DecimalFormatSymbols.getInstance().getInfinity());
                tedadtekrar = 99;
                edRepeatAye.setText("99");
            } else {
                txttekrar.setText("" + 1);
                tedadtekrar = 1;
                edRepeatAye.setText(""+tedadtekrar);
            }

        });

        btnAB.setOnClickListener(view -> {

            if (isABActive) {
                disableAB();
            } else {
                tryToStopPlayer();

                // Range mode plays only with qari id 26. Another qari is replaced in the database
                // and storage, and a CHANGE_QARI broadcast goes out. The download check flag is
                // cleared because the files on disk belong to the old qari.
                if (qari.getId() != 26) {
                    db.updateQariId(26);
                    qari=cdb.getQariFromSettings();
                    storage.storeQari(qari.getPath());
                    sendBroadcast(new Intent(Broadcast_CHANGE_QARI));

                    wasfirstcheckofdownload = false;
                    qariImageId= getResources().getIdentifier(qari.getPath(),"drawable",getPackageName());
                    btnqari.setImageResource(qariImageId);
                    // This disableAB is followed by the enabling steps below, so range mode still
                    // ends up on after the qari switch.
                    disableAB();
                    FancyToast.makeText(this,"برای قرائت محدوده ای باید صوت منشاوی (باکیفیت) را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                }

                tedadePakhshFeli = 0;
                isplaying = false;
                btnplay.setImageResource(R.drawable.ic_play);
                btnAB.setBackgroundColor(getResources().getColor(R.color.color12));
                isABActive = true;
                storage.storeABState(true);
                // A lone start word from an unfinished selection is dropped. An empty list asks
                // for a start word, and a full pair offers to replay the previous range.
                if (ABWordsList.size()==1) ABWordsList.clear();
                if (ABWordsList.size() == 0) {
                    FancyToast.makeText(this, "کلمه ابتدای محدوده  تقطیع را انتخاب کنید", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
               }
                else if (ABWordsList.size() == 2) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage("آیا میخواهید محدوده قبلی پخش شود یا محدوده جدیدی انتخاب کنید");
                    // Replays the stored pair: GOTOAYE returns to the aye where the pair was
                    // chosen, and audioPlayer stores the pair's start and end milliseconds before
                    // playing.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "پخش محدوده قبلی", (dialogInterface, i) -> {
                        GOTOAYE(ABSelectedAYE);
                        isplaying = true;
                        btnplay.setImageResource(R.drawable.ic_pause);
                        audioPlayer(thisaye.getIndexinlist());
                        dialogInterface.dismiss();
                    });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "انتخاب محدوده جدید", (dialogInterface, i) -> {
                        ABWordsList.clear();
                        FancyToast.makeText(this,"کلمه انتهای محدوده تقطیع را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    });
                    dialog.setCancelable(false);
                    dialog.setOnCancelListener(dialogInterface -> {
                        ABWordsList.clear();
                        FancyToast.makeText(this,"کلمه ابتدای محدوده تقطیع را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();

                    });
                    dialog.show();
                }
            }

        });

        // The button has three states. When paused it resumes the service. When playing, a pending
        // range timer or pause delay is cancelled and the player stopped; otherwise the service is
        // paused. When stopped it starts playing, first checking the files if needed.
        btnplay.setOnClickListener(view -> {

            if (ispaused) {
                ispaused = false;
                if (player != null) player.playMedia();
                btnplay.setImageResource(R.drawable.ic_pause);
                isplaying = true;
            } else if (isplaying) {
                if (ABHandlerOn) {
                    ABPlayHandler.removeCallbacksAndMessages(null);
                    ABHandlerOn = false;
                    tryToStopPlayer();
                }
               else if (afterUpdateHandlerOn) {
                    afterUpdateHandler.removeCallbacksAndMessages(null);
                    afterUpdateHandlerOn = false;
                    tryToStopPlayer();
                } else {
                   ispaused = true;
                    if (player != null) player.pauseMedia();
                }
                isplaying = false;
                btnplay.setImageResource(R.drawable.ic_play);
            } else {
                // Before the first successful check, MyAudioManager checks the files for the whole
                // ayelist. It reports through this activity's FileDownloaderListener methods, and
                // onDownloadComplete then calls FirstTimePlay.
                if (!wasfirstcheckofdownload) {
                     MyAudioManager myAudioManager = new MyAudioManager(this, this, MakeAudioList(ayelist), ActivityHifzSafhe.this, true, 0);
                     myAudioManager.checkAudioFiles();
                } else FirstTimePlay();
            }
        });

        // Opening the qari list stops playback and range mode first, so a qari change never lands
        // in the middle of a file.
        btnqari.setOnClickListener(view -> {
            disableAB();
            isplaying = false;
            tryToStopPlayer();
            tedadePakhshFeli = 0;
            btnplay.setImageResource(R.drawable.ic_play);
            lay_qari.setVisibility(View.VISIBLE);
            lay_qari.startAnimation(slide_up);
        });

        btnPlaySettings.setOnClickListener(view -> {
            // An aye number of 0 marks a start not chosen yet, so the first aye of the list fills
            // it.
            if (selectedPlayFromAye.getAyeNumber() == 0) selectedPlayFromAye = ayelist.get(0);
            txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");
            isplaying = false;
            tryToStopPlayer();
            tedadePakhshFeli = 0;
            btnplay.setImageResource(R.drawable.ic_play);
            lay_PlaySettings.setVisibility(View.VISIBLE);
            lay_PlaySettings.startAnimation(slide_up);
        });

        // Builds the Audio list once, in onCreate, with the qari name current at this point.
        loadAudio();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isDarkOn = storage.loadNightCheck();
        // Restores night mode: inverts the page image, switches to the black scheme, and redraws
        // the highlight in the dark color.
        if (isDarkOn) {
            img.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            ChangeColors(Blackcolor);
            HighlightCurrentAye(thisaye.getRealBound());
        }
        // Restores the page frame for the current page's parity.
        isframeON = storage.loadHasFrame();
        if (isframeON) ShowFrame(thispagenumber);
    }

    /**
     * Ends range mode and cancels the range timer without touching ABWordsList, and stores the off
     * state. It also resets the per-aye play count.
     */
    private void disableAB() {
        isABActive = false;
        ABHandlerOn = false;
        ABPlayHandler.removeCallbacksAndMessages(null);
        storage.storeABState(false);
        btnAB.setBackgroundColor(getResources().getColor(R.color.null_dn));
        tedadePakhshFeli = 0;
    }

    /**
     * Even page numbers show the even frame and odd ones the odd frame; page 12 shows img_even and
     * page 13 shows img_odd.
     */
    private void ShowFrame(int pagenumber) {
        if (pagenumber % 2 == 0) {
            img_even.setVisibility(View.VISIBLE);
            img_odd.setVisibility(View.GONE);
        } else {
            img_even.setVisibility(View.GONE);
            img_odd.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Entries keep the order of ayelist, so the index that audioPlayer passes
     * (thisaye.getIndexinlist()) must be a position in ayelist. The path is sure number then aye
     * number: sure 2, aye 5 gives "/2/5.mp3".
     */
    public void loadAudio() {
        audioList = new ArrayList<>();
        for (Ayeclass place : ayelist) {
            audioList.add(new Audio("/" + place.getSnumber() + "/" + place.getAyeNumber() + ".mp3", "آیه " + place.getAyeNumber() + " سوره " + place.getSname(), place.getPonvan(), qari.getName()));
        }
    }

    /**
     * Closes the qari panel and reloads the button image from the static qari, which may have
     * changed while the panel was open.
     */
    public static void hideQariList() {
        lay_qari.startAnimation(slide_down);
        lay_qari.setVisibility(View.GONE);
        qariImageId=getAppContext().getResources().getIdentifier(qari.getPath(),"drawable",getAppContext().getPackageName());
        btnqari.setImageResource(qariImageId);
    }

    /**
     * Empty fields fall back to "1" before parsing, so closing the panel always leaves both counts
     * at 1 or more for valid input.
     */
    public void hidePlaySettings() {
        lay_PlaySettings.startAnimation(slide_down);
        lay_PlaySettings.setVisibility(View.GONE);

        if (edRepeatAye.getText().toString().trim().equals("")) edRepeatAye.setText("1");
        if (edRepeatLimit.getText().toString().trim().equals("")) edRepeatLimit.setText("1");

        txttekrar.setText(edRepeatAye.getText());
        tedadtekrar=Integer.parseInt(edRepeatAye.getText().toString().trim());
        tedadeTekrarLimit = Integer.parseInt(edRepeatLimit.getText().toString().trim());

        // With the limit on, closing the panel jumps to the range start so the next play begins
        // there.
        if (limitPlay) GOTOAYE(selectedPlayFromAye);

    }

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
     * When the current aye is number 1, its sure number is neither 9 nor 1, BismillahPlayer has
     * not run for it, and range mode is off, BismillahPlayer runs first and its completion starts
     * the aye. Otherwise any BismillahPlayer audio is stopped and the aye plays at once.
     */
    private void FirstTimePlay() {
        isplaying = true;
        btnplay.setImageResource(R.drawable.ic_pause);
        if (thisaye.getAyeNumber() == 1 && (thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1) && !BismillahIsPlayed && !isABActive)
            BismillahPlayer();
        else {
            if (bplayer != null && bplayer.isPlaying()) bplayer.stop();
            audioPlayer(thisaye.getIndexinlist());
        }
    }

    /**
     * Flips which of the page image and DrawView is on top, then redraws the highlight.
     */
    private void showayeonetime() {
        istransparent = !istransparent;
        if (istransparent) {
            img.bringToFront();
            img.invalidate();
        } else dv.bringToFront();
        HighlightCurrentAye(thisaye.getRealBound());
    }

    /**
     * Resets shomareshgar so getnextaye starts at the page's first aye; on failure Pageindex is
     * left wherever the search ended.
     */
    private void trytoGonextPage() {
        if (GetNextPageAndAyat(false)) {
            shomareshgar = 0;
            getnextaye();
        } else
            FancyToast.makeText(this, "خارج از محدوده", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
    }

    private void trytoGoPrevPage() {
        if (GetPrevPageAndAyat()) {
            shomareshgar = 0;
            getnextaye();
        } else
            FancyToast.makeText(this, "خارج از محدوده", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
    }

    /**
     * Walks forward from Pageindex and skips page numbers with no map entry. It loads that page's
     * image and its ayes' bounds, and returns false when no page is left or the image cannot be
     * opened. dontloadAyes is false at every call shown.
     */
    private Boolean GetNextPageAndAyat(boolean dontloadAyes) {

        // The bound is the size of AllAyemap but the index goes into pagenumberlist, so the two
        // must have matching lengths.
        while (Pageindex + 1 < AllAyemap.size()) {
            Pageindex = Pageindex + 1;
            thispagenumber = pagenumberlist.get(Pageindex);
            if (AllAyemap.get(thispagenumber) != null) {
                ArrowColorCheckForPage();
                thispagenumber = pagenumberlist.get(Pageindex);
                try {
                    // Three digits with zero padding, with Locale.US keeping ASCII digits: page 7
                    // opens "qimages/width_1280/page007.png".
                    String assetspath="qimages/width_1280/page" + String.format(Locale.US,"%03d",thispagenumber) + ".png";
                    InputStream ims = getAssets().open(assetspath);
                    Drawable d = Drawable.createFromStream(ims, null);
                    img.setImageDrawable(d);
                    ims.close();
                } catch (IOException ignored) {
                    return false;
                }

                if (!dontloadAyes) {
                    HiddenAyeMap = AllAyemap.get(thispagenumber);
                    GetBoundsOfHiddenAyeMap();
                }
                shomareshgar = 0;
                if (AllAyemap.get(thispagenumber).size()==0) shomareshgar--;
                if (isframeON) ShowFrame(thispagenumber);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as GetNextPageAndAyat but moving back; it runs only from Pageindex 1 or more, so index
     * 0 is the lowest it reaches.
     */
    private Boolean GetPrevPageAndAyat() {
        while (Pageindex>=1) {
            Pageindex = Pageindex - 1;
            thispagenumber = pagenumberlist.get(Pageindex);
            if (AllAyemap.get(thispagenumber) != null) {

                ArrowColorCheckForPage();
                 try {
                    String assetspath="qimages/width_1280/page" + String.format(Locale.US,"%03d",thispagenumber) + ".png";
                    InputStream ims = getAssets().open(assetspath);
                    Drawable d = Drawable.createFromStream(ims, null);
                    img.setImageDrawable(d);
                    ims.close();
                } catch (IOException ignored) {
                     return false;
                 }

                HiddenAyeMap = AllAyemap.get(thispagenumber);
                shomareshgar = 0;
                GetBoundsOfHiddenAyeMap();
                if (isframeON) ShowFrame(thispagenumber);
                return true;
            }
        }
        return false;
    }

    /**
     * On the first page the back arrow is dimmed, and the next arrow is lit only when there is
     * more than one page. On the last page the next arrow is dimmed. Anywhere between, both arrows
     * are lit.
     */
    private void ArrowColorCheckForPage() {
        int activecolor = lighArrowColor;
        int deactivecolor = darkArrowColor;
        if (Pageindex <= 0) {
            btnprevpage.setColorFilter(deactivecolor);
          if (AllAyemap.size()>1) btnnextpage.setColorFilter(activecolor);
        } else if (Pageindex >= (AllAyemap.size() - 1)) {
            btnnextpage.setColorFilter(deactivecolor);
            btnprevpage.setColorFilter(activecolor);
        } else {
            btnnextpage.setColorFilter(activecolor);
            btnprevpage.setColorFilter(activecolor);
        }
    }

    /**
     * Makes the entry at shomareshgar current, refreshes the highlight and header texts, resets
     * the per-aye play count, plays it when a chain is running, and finally advances shomareshgar.
     * GOTOAYE and the page loaders set shomareshgar before calling it.
     */
    private void getnextaye() {
        Ayeclass lastaye = thisaye;

        thisaye = new Ayeclass();
        thisaye = AllAyemap.get(thispagenumber).get(shomareshgar);

        ispaused=false;

        // BismillahIsPlayed stays set only while the current aye is still aye 1 of the same sure.
        // A repeat of aye 1 therefore skips BismillahPlayer, and moving to aye 2 clears the flag
        // for the next sure.
        if (BismillahIsPlayed && (thisaye.getAyeNumber()!=1 || thisaye.getSnumber()!=lastaye.getSnumber())) BismillahIsPlayed=false;

        runOnUiThread(() -> {
            CurrentAyeRects.clear();
            HighlightCurrentAye(thisaye.getRealBound());
        });
        txtjoz.setText("" + thisaye.getJoz());
        txtsafhe.setText("" + thisaye.getPage());
        txtSure.setText(thisaye.getSname());
        txtSureNumber.setText(MessageFormat.format("({0})", thisaye.getSnumber()));
        tedadePakhshFeli = 0;
        PeymayeshgareAye = 1;
        Log.e("Isplaying",""+isplaying);
        if (isplaying) playonefile();
        shomareshgar++;
    }

    /**
     * Checks the file on disk before playing: StoreUri, then /HifzQuran/, the qari path, the sure
     * number and the aye number. Sure 2, aye 5 gives StoreUri + "/HifzQuran/<qari>/2/5.mp3".
     */
    private void playonefile() {

        String afterpath = "/HifzQuran/" + qari.getPath() + "/" + thisaye.getSnumber() + "/" + thisaye.getAyeNumber() + ".mp3";
        String pathforcheck = StoreUri + afterpath;
        File file = new File(pathforcheck);
        Log.e("PLACE 101", ""+pathforcheck);

        if (file.exists()) {
            isplaying = true;
            btnplay.setImageResource(R.drawable.ic_pause);
            Log.e("PLACE 102", "PLACE 102");

            if (thisaye.getAyeNumber() == 1 && (thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1) && !BismillahIsPlayed && !isABActive) {
                BismillahPlayer();
                Log.e("PLACE 103", "PLACE 103");
            }
            else {
                if (bplayer != null && bplayer.isPlaying()) {
                    Log.e("PLACE 106", "PLACE 106");
                    bplayer.stop();
                }
                Log.e("PLACE 104", "PLACE 104");
                audioPlayer(thisaye.getIndexinlist());
            }
        } else {
            Log.e("PLACE 105", "PLACE 105");
            // A missing file stops the chain and clears the check flag, so the next press of play
            // runs the download check again.
            wasfirstcheckofdownload=false;
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * A null list clears the highlight. Dark mode draws in darkHighlight instead of the theme
     * highlight, and invalidate makes DrawView redraw with the new rectangles.
     */
    private void HighlightCurrentAye(ArrayList<RectF> aye) {
        if (aye==null) CurrentAyeRects.clear();
       else {
            if (CurrentAyeRects != null) CurrentAyeRects.clear();
            CurrentAyeRects.addAll(aye);
        }

        if (isDarkOn) dv.HighlighthisayeRect(CurrentAyeRects, false,darkHighlight);
        else dv.HighlighthisayeRect(CurrentAyeRects, false,mycolor.getHighlightColor());
        dv.invalidate();
        dv.requestLayout();
    }

    /**
     * Marks each aye of the loaded page as hidden and loads its rectangles from cdb, scaled by the
     * current ratios.
     */
    private void GetBoundsOfHiddenAyeMap() {
        for (int i = 0; i < HiddenAyeMap.size(); i++) {
            HiddenAyeMap.get(i).setHiddenInPage(true);
            HiddenAyeMap.get(i).setRealBound(cdb.GetAyerect(HiddenAyeMap.get(i).getAyeid(), widthratio, heightratio));
        }
    }

    @Override
    protected void onDestroy() {
        // The keep-screen-on flag set in onCreate is cleared here.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bplayer != null && bplayer.isPlaying()) bplayer.stop();
        if (bplayer != null) bplayer.release();
        // A pending pause or range delay would go on with playback in the destroyed screen.
        afterUpdateHandler.removeCallbacksAndMessages(null);
        ABPlayHandler.removeCallbacksAndMessages(null);
        // Clears the callback before unbinding so the stopped service holds no reference to this
        // destroyed activity.
        if (serviceBound) {
            player.registerCallBack(null);
            unbindService(serviceConnection);
            player.stopSelf();
        }
    }

    /**
     * Hit-tests the aye's glyphs, scaled like the page, for the point x, y. It walks them from
     * last to first, so where rectangles overlap the later glyph wins. Pause and last-glyph
     * entries are skipped, and null comes back when no word is hit.
     */
    private AyeInfo searchinGLYPHrectsforXY(float x, float y, int thisayeid, boolean isforAB) {

        List<AyeInfo> ayeInfos = cdb.getglyphsforaye(thisayeid, widthratio, heightratio, true);
        AyeInfo thisAyeInfo = null;

        for (int i = ayeInfos.size() - 1; i >= 0; i--) {
            RectF thisgrect = ayeInfos.get(i).getGlyphrects();

            if (x >= thisgrect.left && x <= thisgrect.right && y >= thisgrect.top && y <= thisgrect.bottom) {
                if (!ayeInfos.get(i).getIspause() && !ayeInfos.get(i).getIslast()) {
                    thisAyeInfo = ayeInfos.get(i);
                    break;
                }
            }
        }
        // The meaning lookup always runs for a hit; the timing segment is loaded only for range
        // selection, which needs its milliseconds.
        if (thisAyeInfo!=null && !thisAyeInfo.getIspause() && !thisAyeInfo.getIslast()) {
            thisAyeInfo.setMeaning(tdb.getwordbypoistion(thisayeid, thisAyeInfo.getRealWordNo()));
            if (isforAB) thisAyeInfo.setSegment(cdb.getWordSegment(thisayeid, thisAyeInfo.getRealWordNo()));
        }
        return thisAyeInfo;
    }

    /**
     * Returns the aye on the current page whose rectangles contain the point. The break leaves
     * only the inner loop, so when rectangles of several ayes match, the last of them in page
     * order is returned.
     */
    private Ayeclass searchinrectsforXY(float x, float y) {
        Ayeclass hitAye = null;
        for (Ayeclass a : AllAyemap.get(thispagenumber)) {
            for (RectF r : a.getRealBound()) {
                if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
                    hitAye = a;
                    break;
                }
            }
        }
        return hitAye;
    }

    /**
     * True when the point lies in any rectangle of the current aye.
     */
    private boolean searchinHighlightforXY(float px, float py) {

        for (RectF r : thisaye.getRealBound()) {
            if (px >= r.left && px <= r.right && py >= r.top && py <= r.bottom) {
               return true;
               }
        }

        return false;

    }

    /**
     * Long presses use the aye menu, where items at positions 4 and 5 are relabeled as search and
     * meaning, so that resource must keep this order. Without word info both items are hidden.
     * Other callers get the general page menu.
     */
    private void ShowMENU(View view, Ayeclass comingaye, boolean isFromLongPress, AyeInfo ayeInfo) {

        PopupMenu mpopupmnu = new PopupMenu(this, view);

        if (isFromLongPress) {

            mpopupmnu.getMenuInflater().inflate(R.menu.aye_in_safhe_menu, mpopupmnu.getMenu());
            MenuItem searchitem = mpopupmnu.getMenu().getItem(4);
            MenuItem meaningitem = mpopupmnu.getMenu().getItem(5);

            if (ayeInfo != null) {
                meaningitem.setTitle("معنی: " + ayeInfo.getMeaning().getPersianword());
                searchitem.setTitle("جستجو: " + ayeInfo.getMeaning().getArabicword());
            } else {
                meaningitem.setVisible(false);
                searchitem.setVisible(false);
            }
        } else mpopupmnu.getMenuInflater().inflate(R.menu.hifzsafhemenu, mpopupmnu.getMenu());

        // Element 0 is the aye text and element 1 the sure name; copy and share both join them
        // with the aye number.
        String[] temp = cdb.GetAyeAndSnameByAyeID(comingaye.getAyeid());
        String ayetext = temp[0];
        String sname = temp[1];

        mpopupmnu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId==R.id.goto_translation) {
                Intent intent=new Intent(this,ActivityTafsir.class);
                intent.putExtra("ayeid",comingaye.getAyeid());
                intent.putExtra("sureid",comingaye.getSnumber());
                intent.putExtra("ayenumber",comingaye.getAyeNumber());
                startActivity(intent);
            }
            else if (itemId==R.id.copy) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", ayetext + "    " + sname + "  - " + comingaye.getAyeNumber());
                clipboard.setPrimaryClip(clip);
            }
            else if (itemId==R.id.addtohifz) {

                // Lists the user's memorization lists to add the current aye to; when none exist
                // only a warning is shown.
                List<Hefzhaclass> hefzUniclass = db.Gethefz("", true);
                if (hefzUniclass.size() > 0) {

                    final Hefzhaclass[] selectedhefzaz = new Hefzhaclass[]{new Hefzhaclass()};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.dialog_select_hefz_toadd, null);

                    Spinner spin_sure_az = dialogView.findViewById(R.id.spinsureaz);
                    SpinAdapterSubOrSelHefzList azadapt = new SpinAdapterSubOrSelHefzList(this, R.layout.spin_item_smaller, hefzUniclass);
                    spin_sure_az.setAdapter(azadapt);
                    spin_sure_az.setSelection(0);
                    spin_sure_az.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            selectedhefzaz[0] = azadapt.getItem(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }

                    });
                    builder.setPositiveButton("تایید", (dialogInterface, which) -> {

                        // Adding twice to the same list is refused with a warning.
                        if (db.IsAyeInHefz(selectedhefzaz[0].getID(), thisaye.getAyeid())) {
                            FancyToast.makeText(this, "این آیه قبلا در این لیست موجود بوده است.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        } else {
                            List<Ayeclass> ayelist = new ArrayList<>();
                            ayelist.add(thisaye);
                            // The aye goes in at position count + 1, after the list's current
                            // entries: a list of 4 ayes places it at 5.
                            db.AddAyeHaInProject(ayelist, selectedhefzaz[0].getID(), selectedhefzaz[0].getAyecount() + 1);
                        }
                        dialogInterface.dismiss();
                    });

                    builder.setNegativeButton("انصراف", (dialogInterface, which) -> dialogInterface.dismiss());
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else
                    FancyToast.makeText(this, "باید قبلا یک لیست حفظ از نوع موضوعی یا انتخابی ایجاد کرده باشید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
            else if (itemId==R.id.meaning) {
            } else if (itemId==R.id.searchfor) {
                // Reached only from the long-press menu with word info, since the item is hidden
                // when ayeInfo is null. The listed marks are stripped from the word before it is
                // passed to search.
                Intent intent = new Intent(this, ActivitySearch.class);
                String words = ayeInfo.getMeaning().getArabicword();
                intent.putExtra("textforsearch", words.replaceAll("[\u06db\u0670\u06d6\u06d7\u06da\u06d8\u06dc\u06d9\u06e9\u064e\u0650\u064f\u0651\u064b\u064c\u064d\u0652\u06de]+", "").trim());
                intent.putExtra("isfromanotheractivity", true);
                startActivity(intent);
            }
            else if (itemId==R.id.share) {
                Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, ayetext + "    " + sname + "  - " + comingaye.getAyeNumber());
                myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "آیه");
                startActivity(Intent.createChooser(myIntent, "Share..."));
            }
            else if (itemId==R.id.gotoaye)  ShowGotoAyeDialog();
            else if (itemId==R.id.settings) {

                // The settings dialog edits night mode, the frame, and the back and highlight
                // colors. Every change is stored at once through SharedStorageUtils.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_safhe_setting, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();

                ConstraintLayout lay_backcolor = dialogView.findViewById(R.id.layBackColor);
                ConstraintLayout lay_highlightcolor = dialogView.findViewById(R.id.layHighlighColor);
                ConstraintLayout lay_showspeed = dialogView.findViewById(R.id.layShowSpeed);
                Button btn_backcolor = dialogView.findViewById(R.id.btnBackColor);
                Button btn_highlightcolor = dialogView.findViewById(R.id.btnHighlightColor);
                CheckBox cb_night = dialogView.findViewById(R.id.chNight);
                CheckBox cb_frame = dialogView.findViewById(R.id.chBorder);
                TextView txtFullScreen = dialogView.findViewById(R.id.txtFullScreen);

                cb_night.setChecked(isDarkOn);
                cb_frame.setChecked(isframeON);
                btn_backcolor.setBackgroundColor(mycolor.getColorCode());
                btn_highlightcolor.setBackgroundColor(mycolor.getHighlightColor());

                lay_showspeed.setVisibility(View.GONE);

                // Flips the field instead of reading the box state; the two stay in step because
                // the box starts from isframeON.
                cb_frame.setOnCheckedChangeListener((buttonView, b) -> {
                    isframeON = !isframeON;
                    item.setChecked(isframeON);
                    if (isframeON) ShowFrame(thispagenumber);
                    else {
                        img_even.setVisibility(View.GONE);
                        img_odd.setVisibility(View.GONE);
                    }
                    storage.storeHasFrame(isframeON);

                });

                cb_night.setOnCheckedChangeListener((buttonView, b) -> {

                    isDarkOn = !isDarkOn;
                    item.setChecked(isDarkOn);
                    if (isDarkOn) {
                        img.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
                        ChangeColors(Blackcolor);
                    } else {
                        img.clearColorFilter();
                        ChangeColors(mycolor.getColorCode());
                    }
                    storage.storeNightCheck(isDarkOn);
                    HighlightCurrentAye(thisaye.getRealBound());
                });

                txtFullScreen.setOnClickListener(v -> {
                    MakePageFullScreen();
                    dialog.dismiss();
                });

                lay_highlightcolor.setOnClickListener(v -> {
                    ColorPicker colorPicker = new ColorPicker(ActivityHifzSafhe.this);
                    colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {

                        @Override
                        public void setOnFastChooseColorListener(int position, int color) {
                            // Stores the picked position as the highlight index and rebuilds
                            // mycolor from storage. Choosing a color also leaves night mode, which
                            // would otherwise keep the black scheme.
                            storage.storeHighlighColor(position);
                             mycolor=cdb.getpagebackFromSettings(storage.loadPageBackColorId(),storage.loadHighlighColor());
                            btn_highlightcolor.setBackgroundColor(mycolor.getHighlightColor());
                            ChangeColors(mycolor.getColorCode());
                            if (isDarkOn){
                                isDarkOn=false;
                                img.clearColorFilter();
                                ChangeColors(mycolor.getColorCode());
                                storage.storeNightCheck(isDarkOn);
                            }
                            HighlightCurrentAye(thisaye.getRealBound());
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                            .setColors(DefaultColorsList.GetHighLightColors())
                            .setRoundColorButton(true)
                            .setDefaultColorButton(mycolor.getColorCode())
                            .setColumns(5)
                            .setTitle("یک رنگ را انتخاب نمایید.")
                            .show();
                });

                lay_backcolor.setOnClickListener(v -> {
                    ColorPicker colorPicker = new ColorPicker(ActivityHifzSafhe.this);
                    colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {

                        @Override
                        public void setOnFastChooseColorListener(int position, int color) {
                            // The back color id is stored as position plus one: the first swatch,
                            // position 0, is saved as 1.
                            storage.storePageBackColorId(position+1);
                             mycolor=cdb.getpagebackFromSettings(storage.loadPageBackColorId(),storage.loadHighlighColor());
                            btn_backcolor.setBackgroundColor(mycolor.getColorCode());
                            ChangeColors(mycolor.getColorCode());
                            if (isDarkOn){
                                isDarkOn=false;
                                img.clearColorFilter();
                                ChangeColors(mycolor.getColorCode());
                                storage.storeNightCheck(isDarkOn);
                            }
                            HighlightCurrentAye(thisaye.getRealBound());
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                            .setColors(cdb.GetBackgroundColors())
                            .setRoundColorButton(true)
                            .setDefaultColorButton(mycolor.getColorCode())
                            .setColumns(5)
                            .setTitle("یک رنگ را انتخاب نمایید.")
                            .show();
                });

                dialog.show();
            }
            return true;
        });
        mpopupmnu.show();
        mpopupmnu.setOnDismissListener(popupMenu -> {
        });
    }

    /**
     * Jumps either to a page from pagenumberlist or to an aye from ayelist, whichever radio button
     * is checked; saving always stops playback first.
     */
    private void ShowGotoAyeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_goto_aye_safhe, null);
        builder.setCancelable(true);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        RadioButton rbPage = view.findViewById(R.id.rdPage);
        RadioButton rbAye = view.findViewById(R.id.rdAye);
        Button btnSave = view.findViewById(R.id.btnSave);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Spinner spinAye = view.findViewById(R.id.spAye);
        Spinner spinpage = view.findViewById(R.id.spPage);
        SpinAdapSureDetails azadapt = new SpinAdapSureDetails(this, R.layout.spin_item, ayelist);

        spinAye.setAdapter(azadapt);
        spinAye.setSelection(thisaye.getIndexinlist());
        ArrayAdapter<Integer> pagetadapt = new ArrayAdapter<>(this, R.layout.spin_item_smaller, pagenumberlist);
        spinpage.setAdapter(pagetadapt);
        // The page spinner starts on the current Pageindex and stays hidden until the page option
        // is picked.
        spinpage.setSelection(Pageindex);
        spinpage.setVisibility(View.GONE);

        spinAye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAyeGOTO = azadapt.getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        spinpage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPagenumberGOTO = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        rbAye.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                spinAye.setVisibility(View.VISIBLE);
                spinpage.setVisibility(View.INVISIBLE);
            }

        });

        rbPage.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                spinAye.setVisibility(View.INVISIBLE);
                spinpage.setVisibility(View.VISIBLE);
            }

        });

        btnSave.setOnClickListener(v -> {
            ispaused=false;
            isplaying = false;
            tryToStopPlayer();
            btnplay.setImageResource(R.drawable.ic_play);

            if (rbPage.isChecked()) {
                // Setting Pageindex one below the chosen position lets trytoGonextPage step onto
                // it: position 3 sets 2, and the page at index 3 loads unless it has no ayes, in
                // which case the next one with ayes loads.
                Pageindex = selectedPagenumberGOTO - 1;
                trytoGonextPage();
            } else if (rbAye.isChecked()) {
                GOTOAYE(GetAyeIndexInMapInPage(selectedAyeGOTO.getAyeid(), selectedAyeGOTO.getPage()));
            }
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> dialog.cancel());

        dialog.show();
    }

    /**
     * Toggles full screen. Entering hides the footer and computes ratios from the view size;
     * leaving restores the footer and the database ratios. Both then rebuild every rectangle.
     */
    private void MakePageFullScreen() {

        if (!isPageFullScreen) {
            img_showfooter.setVisibility(View.VISIBLE);
            sliding_layout.setVisibility(View.GONE);

            // The usable height excludes the info bar. A 1080-wide view gives widthratio 1080 /
            // 1280 = 0.84375.
            int imgheigth = pagerelative.getHeight() - layinfo.getHeight();
            int imgwidth = pagerelative.getWidth();
            // original page image size is 1280 x 2071
            widthratio = (float) imgwidth / 1280.0f;
            heightratio = (float) imgheigth / 2071.0f;

        } else {
            img_showfooter.setVisibility(View.GONE);
            sliding_layout.setVisibility(View.VISIBLE);
            Float ratios[] = db.getwidthheighratio();
            widthratio = ratios[0];
            heightratio = ratios[1];
        }
        isPageFullScreen = !isPageFullScreen;
        AfterChangeRatio();
    }

    /**
     * Recomputes all bounds, tells DrawView the new scale, and redraws the current highlight; all
     * three must follow any ratio change.
     */
    private void AfterChangeRatio() {
        GetNewRects();
        dv.setRealHeightOfThisDrawView(widthratio, heightratio);
        HighlightCurrentAye(thisaye.getRealBound());
    }

    /**
     * Every page number in pagenumberlist needs an entry in AllAyemap here, because each one's aye
     * list is iterated.
     */
    private void GetNewRects() {
        for (int page : pagenumberlist) {
            for (Ayeclass a : AllAyemap.get(page)) {
                a.setRealBound(cdb.GetAyerect(a.getAyeid(), widthratio, heightratio));
            }
        }
    }

    /**
     * Counts one finished play, then decides how long to wait before DoCompleteAfterPlay. The time
     * is the file duration, or the range length in range mode; waits are multiplied by 1 / speed.
     */
    @Override
    public void updateUi() {
        tedadePakhshFeli = tedadePakhshFeli + 1;
        Log.e("place15", "-----");
        float pauseratio=1/speed;

        long time;
        // Range length is the end word's end minus the start word's start: 1200 to 3600 ms gives
        // 2400 ms.
        if (isABActive) time=ABWordsList.get(1).getSegment().getTomill()-ABWordsList.get(0).getSegment().getFrommill();
        else time=player.getDurationOfFile();


        // Without range mode the pause is seconds times 1000, or the play time plus 1000 for the
        // special value, scaled by speed. At speed 0.5 a 2-second pause waits 4000 ms; at speed
        // 2.0 a 4000 ms file with the special value waits 2500 ms.
        if (pauseSeccond>0 && !isABActive) {
            long timeofPause=(long) (((pauseSeccond==1000)?time+1000:pauseSeccond*1000)*pauseratio);
            afterUpdateHandlerOn=true;
            afterUpdateHandler.postDelayed(() -> {
                afterUpdateHandlerOn=false;
                DoCompleteAfterPlay();
            }, timeofPause);
        }
        else if (pauseSeccond>0 ) {
            long thetime=(long) (time*pauseratio);
            ABHandlerOn=true;
            ABPlayHandler.postDelayed(() -> {
                ABHandlerOn=false;
                ABPlayHandler.removeCallbacksAndMessages(null);
                afterUpdateHandlerOn=true;
                tryToStopPlayer();
                long pausetmills=this.pauseSeccond;
                if (pausetmills==1000)pausetmills=thetime+1000;
                else pausetmills=this.pauseSeccond*1000;
                afterUpdateHandler.postDelayed(() -> {
                    afterUpdateHandlerOn=false;
                    DoCompleteAfterPlay();
                }, pausetmills);
            }, thetime);

        }
        else if (isABActive) {
            ABHandlerOn=true;
            long thetime=(long) (time*pauseratio);
            ABPlayHandler.postDelayed(() -> {
                ABHandlerOn=false;
                DoCompleteAfterPlay();
            }, thetime);
        }
        else {
            Log.e("place186", "-----");
            DoCompleteAfterPlay();
        }
    }

    @Override
    public void OnPlayFailed() {
        // A failed play clears the check flag so the next press of play checks the files again.
        wasfirstcheckofdownload=false;
        isplaying = false;
        btnplay.setImageResource(R.drawable.ic_play);
        FancyToast.makeText(getApplicationContext(),"پخش فایل با خطا رو به رو شد",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
    }

    /**
     * While the aye has played fewer than tedadtekrar times, it is replayed by broadcast. After
     * that the order is range-mode prompt, limited-range loop, next aye on the page, next page,
     * stop. With tedadtekrar 3, plays 1 and 2 rebroadcast and the third moves on.
     */
    private void DoCompleteAfterPlay() {
        Log.e("place1", "-----");
        if (tedadePakhshFeli < tedadtekrar) {
            Log.e("place2", "-----");
            if (isplaying) {
                sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
                Log.e("place3", "-----");
            }
        } else {
            tryToStopPlayer();
            Log.e("place4", "-----");
            tedadePakhshFeli = 0;
            if (isABActive) {
                ShowDialogForContinueAB();
                Log.e("place5", "-----");
            } else if (limitPlay && thisaye.getAyeid() == selectedPlayToAye.getAyeid()) {
                Log.e("place5", "-----");
                // Each finish of the range's last aye counts one pass. When passes reach
                // tedadeTekrarLimit the chain stops and the count resets, though the view still
                // returns to the start aye.
                tedadePakhshLimitFeli = tedadePakhshLimitFeli + 1;
                if (tedadePakhshLimitFeli >= tedadeTekrarLimit) {
                    isplaying = false;
                    Log.e("place6", "-----");
                    btnplay.setImageResource(R.drawable.ic_play);
                    tedadePakhshLimitFeli = 0;
                }
                // With isplaying still true, getnextaye inside GOTOAYE starts the next pass; when
                // the limit was reached it only moves the view.
                GOTOAYE(selectedPlayFromAye);
            } else if (shomareshgar < AllAyemap.get(thispagenumber).size() && isplaying) {
                Log.e("place7", "-----");
                getnextaye();
            } else if ((shomareshgar == AllAyemap.get(thispagenumber).size()) && GetNextPageAndAyat(false)) {
                Log.e("place8", "-----");
                shomareshgar = 0;
                getnextaye();
            } else {
                Log.e("place9", "-----");
                isplaying = false;
                btnplay.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Full reset used by the speed, pause and limit controls: cancels both timers, clears the play
     * state, leaves range mode and stops the service.
     */
    private void StopPlayAndHandlersAndAB(){
        afterUpdateHandler.removeCallbacksAndMessages(null);
        afterUpdateHandlerOn=false;
        ABPlayHandler.removeCallbacksAndMessages(null);
        ABHandlerOn = false;
        isplaying = false;
        btnplay.setImageResource(R.drawable.ic_play);
        disableAB();
        tryToStopPlayer();
    }

    /**
     * Asked when a range has finished all its plays. Yes returns to the range's aye and plays it
     * again; no leaves range mode and stops.
     */
    private void ShowDialogForContinueAB() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("آیا میخواهید محدوده انتخابی مجددا پخش شود؟");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "بله", (dialogInterface, i) -> {
            GOTOAYE(ABSelectedAYE);
            audioPlayer(thisaye.getIndexinlist());
            dialogInterface.dismiss();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "خیر", (dialogInterface, i) -> {
            disableAB();
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
            dialogInterface.dismiss();
        });
        dialog.setCancelable(false);
        dialog.setOnCancelListener(dialog1 -> {
            disableAB();
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
            dialog1.dismiss();
        });
        dialog.show();
    }

    /**
     * Records the current qari in the project's qari list, refreshes the list adapter, marks the
     * check as done and starts playing.
     */
    @Override
    public void onDownloadComplete(int qariid) {
        db.AddQariToQariListOfproject(projectid,qari.getId(),"hefzproject");
        qarilist = cdb.GetQarilist(projectid, "hefzproject", db);
        AdaptRHifzSafQari adapter = new AdaptRHifzSafQari(qarilist, db, cdb);
        recyclerView.setAdapter(adapter);
        wasfirstcheckofdownload =true;
        FirstTimePlay();
    }

    /**
     * The toast is posted with runOnUiThread so it is shown on the main thread whichever thread
     * calls this.
     */
    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FancyToast.makeText(getApplicationContext(), "دانلود با خطا رو به رو شد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        });
    }

    /**
     * Turns taps, long presses and flings on the page into aye selection, word-range selection,
     * the aye menu and page changes.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // A tap on the aye already highlighted resets the counters and, in range mode, takes
            // the tapped word as part of the range.
            if (searchinHighlightforXY(x, y)) {
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                // setChecked(false) runs the limit listener only when the box was checked, and
                // that listener ends range mode through StopPlayAndHandlersAndAB, so the
                // isABActive test below then fails.
                cb_limit_play.setChecked(false);

                if (isABActive) checkForSelectedWordPlay(x, y, thisaye.getAyeid());
            } else {
                // A tap on another aye stops playback and moves to it. In range mode only a first
                // word is accepted there, because an end word must be in the same aye as the
                // start.
                Ayeclass tappedAye = searchinrectsforXY(x, y);
                if (tappedAye != null) {
                    tryToStopPlayer();
                    tedadePakhshFeli = 0;
                    tedadePakhshLimitFeli = 0;
                    cb_limit_play.setChecked(false);

                    if (isABActive) {
                        isplaying = false;
                        if (ABWordsList.size() == 0) {
                            checkForSelectedWordPlay(x, y, tappedAye.getAyeid());
                        }
                        else if (ABWordsList.size()==1){
                            FancyToast.makeText(getApplicationContext(),"کلمه انتها باید جزء همان آیه باشد.",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                            btnplay.setImageResource(R.drawable.ic_play);
                            disableAB();
                        }
                        else{
                            btnplay.setImageResource(R.drawable.ic_play);
                            disableAB();
                        }
                    }
                    // Runs after the word handling, so a start word taken from the tapped aye is
                    // kept while the view moves onto that aye.
                    GOTOAYE(tappedAye);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            Ayeclass pressedAye = searchinrectsforXY(x, y);
            if (pressedAye != null) {
                menuview.setX(x);
                menuview.setY(y);
                disableAB();
                isplaying = false;
                tryToStopPlayer();
                btnplay.setImageResource(R.drawable.ic_play);
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                GOTOAYE(pressedAye);
                // The segment is not needed for the menu, so false skips that database read.
                AyeInfo ayeInfo = searchinGLYPHrectsforXY(x, y, pressedAye.getAyeid(), false);
                ShowMENU(menuview, thisaye, true, ayeInfo);
            }
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX,
                               float velocityY) {
            boolean result = false;
            // get the distance covered during fling. this will be easy to
            // decide direction of fling
            float diffX = start.getX() - finish.getX();
            /*
            Check if fling has increased more than 100 pixels and
            x velocity is higher than 100 pixels/second
             */
            if (diffX > MIN_SWIPPING_DISTANCE && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                // diffX is start x minus end x, so a positive value means the finger moved left:
                // 600 to 400 gives 200, past the threshold, and goes to the previous page.
                disableAB();
                isplaying = false;
                tryToStopPlayer();
                btnplay.setImageResource(R.drawable.ic_play);
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                trytoGoPrevPage();
            }
            // A move to the right, such as 400 to 600, goes to the next page.
            if (-diffX > MIN_SWIPPING_DISTANCE && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                disableAB();
                isplaying = false;
                tryToStopPlayer();
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                btnplay.setImageResource(R.drawable.ic_play);
                trytoGonextPage();
            }
            // Always false; both branches act but never change it.
            return result;
        }
    }

    /**
     * A range takes two taps in one aye. The end word must come strictly after the start word, or
     * the selection is dropped. Only after a valid pair is the audio checked and played. A tap
     * on no word, such as a pause mark or the aye number, picks nothing.
     */
    private void checkForSelectedWordPlay(float x, float y, int ayeid) {
        AyeInfo info = searchinGLYPHrectsforXY(x, y, ayeid, isABActive);
        // Each valid tap adds one word: the first asks for an end word, and the second is checked
        // for order.
        if (info == null) return;
        ABWordsList.add(info);
        if (ABWordsList.size() == 1) {
            FancyToast.makeText(this, "کلمه انتهای محدوده تقطیع را انتخاب کنید", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }
       else if (ABWordsList.size()==2) {
            // Word numbers must rise: start 3 and end 7 are accepted, while 7 then 3, or the same
            // word twice, clear the pair and leave range mode.
            if (ABWordsList.get(0).getRealWordNo() < ABWordsList.get(1).getRealWordNo()) {
                ABSelectedAYE = thisaye;
                if (!wasfirstcheckofdownload) {
                    MyAudioManager myAudioManager = new MyAudioManager(this, this, MakeAudioList(ayelist), ActivityHifzSafhe.this, true, 0);
                    myAudioManager.checkAudioFiles();
                } else FirstTimePlay();
            } else {
                ABWordsList.clear();
                disableAB();
                FancyToast.makeText(this, "کلمه انتهایی باید بعد از کلمه ی اول باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        }
    }

    /**
     * Plays a raw resource named "b_" plus the qari path and marks it played for this aye.
     * Exceptions are caught and printed, and playback of the aye does not start then.
     */
    public void BismillahPlayer() {
        try {
            isplaying = true;
            BismillahIsPlayed = true;
            bplayer = new MediaPlayer();

             bplayer = MediaPlayer.create(this,
                     context.getResources().getIdentifier("b_"+qari.getPath(), "raw", context.getPackageName()));
            bplayer.setOnPreparedListener(MediaPlayer::start);
            // When the resource finishes, the aye itself starts, provided the chain was not
            // stopped meanwhile.
            bplayer.setOnCompletionListener(mediaPlayer -> {
                if (isplaying) audioPlayer(thisaye.getIndexinlist());
            });
        }
        catch (Exception e) { e.printStackTrace();}
    }

    public void audioPlayer(int audioindex) {

        // In range mode a full pair is required; the start of the first word and the end of the
        // second are stored in milliseconds for the player to read.
        if (isABActive) {
            if (ABWordsList.size() < 2) {
                FancyToast.makeText(this,"خطا در پخش محدوده", FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                ABWordsList.clear();
                disableAB();
                btnplay.setImageResource(R.drawable.ic_play);
                return;
            }
            storage.storeABStart(ABWordsList.get(0).getSegment().getFrommill());
            storage.storeABEnd(ABWordsList.get(1).getSegment().getTomill());
        }
        else {
            // Zero for both bounds is written outside range mode, so a range from an earlier play
            // is not reused.
            storage.storeABStart(0);
            storage.storeABEnd(0);
        }
        btnplay.setImageResource(R.drawable.ic_pause);
        //Check is service is active
        if (!serviceBound) {
            // On the first play the whole queue, the start index and the qari path are stored
            // before the service starts, then the activity binds to it. Later plays only store the
            // index and broadcast.
            storage.storeAudio(audioList);
            storage.storeAudioIndex(audioindex);
            storage.storeQari(qari.getPath());
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.e("test inja","isABActive"+isABActive);

        } else {
            Log.e("test oonja","isABActive"+isABActive);
            storage.storeAudioIndex(audioindex);
            sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
        }
    }

    /**
     * Fills player and registers this activity for callbacks once binding succeeds; until then
     * tryToStopPlayer does nothing and player is null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
            player.registerCallBack(ActivityHifzSafhe.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Back closes an open panel first, the qari list before the play settings, and leaves the
     * screen only when neither is shown.
     */
    @Override
    public void onBackPressed() {
        if (lay_qari.getVisibility() == View.VISIBLE) hideQariList();
        else if (lay_PlaySettings.getVisibility() == View.VISIBLE) hidePlaySettings();
        else super.onBackPressed();
    }


    /**
     * A ColorMatrix with saturation 0 makes the image grayscale.
     */
    public void setGray(ImageView image) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        image.setColorFilter(filter);
    }


    private List<AudioFile> MakeAudioList(List<Ayeclass> ayelist) {
        List<AudioFile> tempAudiolist = new ArrayList<>();
        GetSpecificUri getSpecificUri = new GetSpecificUri();
        String StoreUri = getSpecificUri.MakeUri(this);

        for (int i = 0; i < ayelist.size(); i++) {
            String filepath, url;
            // Before the first check, each file path and URL is built from the current qari. After
            // it, the values kept on each Ayeclass are reused. The file name is the aye number
            // plus ".mp3".
            if (!wasfirstcheckofdownload) {
                filepath = ayelist.get(i).MakeFilePath(qari.getPath(),this, StoreUri);
                url = ayelist.get(i).MakeUrl(qari.getLink());
            }
             else {
                 filepath = ayelist.get(i).getFilePath();
                 url = ayelist.get(i).getUrl();
            }
            AudioFile audfile = new AudioFile(url, ayelist.get(i).getAyeNumber() + ".mp3", filepath);
            tempAudiolist.add(audfile);
        }
        return tempAudiolist;
    }

    /**
     * Returns the entry of that page with the given aye id; the last match wins, and with none a
     * new Ayeclass comes back. The page must have an entry in AllAyemap.
     */
    private Ayeclass GetAyeIndexInMapInPage(int ayeid, int pagenumber) {
        Ayeclass state = new Ayeclass();
        for (Ayeclass aye : AllAyemap.get(pagenumber)) {
            if (aye.getAyeid() == ayeid) state = aye;
        }
        return state;
    }

    /**
     * Returns the position minus one so that GetNextPageAndAyat, which adds one first, lands on
     * the page. A page at index 4 gives 3, and one at index 0 gives -1. A page not in the list
     * gives 0, which lands on index 1.
     */
    private int GetPageIndexOfAye(int pagenumber) {
        int pageindex=0;
        for (int i=0;i<pagenumberlist.size();i++){
            if (pagenumberlist.get(i)==pagenumber) {pageindex=i-1; break;}
        }
        return pageindex;
    }

    private void GOTOAYE(Ayeclass Ayetogoto) {
        Pageindex = GetPageIndexOfAye(Ayetogoto.getPage());

        if (GetNextPageAndAyat(false)) {
            // getPositionInPage must be the aye's index in its page list, because getnextaye reads
            // that entry and then advances past it.
            shomareshgar = Ayetogoto.getPositionInPage();
            getnextaye();
        }
    }

    /**
     * Does nothing until the service has been bound.
     */
    private void tryToStopPlayer() {
        if (player != null) player.stopMedia();
    }

    /**
     * Black switches the footer and info bar to the dark color; any other color gives them
     * translucent white, with alpha 0xbb, that is 187 of 255.
     */
    private void ChangeColors(int color) {
        pagerelative.setBackgroundColor(color);
        if (color==Blackcolor){
            footerback.setBackgroundColor(darkFooterColor);
            layinfo.setBackgroundColor(darkFooterColor);
        }
        else {

            footerback.setBackgroundColor(Color.parseColor("#bbffffff"));
            layinfo.setBackgroundColor(Color.parseColor("#bbffffff"));
            lightHighlight=mycolor.getHighlightColor();
        }
    }

    /**
     * Opens the qari download list for this project, passing the same table name used in the qari
     * queries.
     */
    private void GoToQariOneDl() {
        Intent GotoListOfQaris = new Intent(getApplicationContext(), ListOfQariOneDL.class);
        GotoListOfQaris.putExtra("projectid", projectid);
        GotoListOfQaris.putExtra("tablename","hefzproject");
        startActivity(GotoListOfQaris);
    }

    @Override
    public void onQariChaned(Qari ThisQari,int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        int audiostate = db.getAudioState(projectid);
        qarilist = cdb.GetQarilist(projectid, "hefzproject", db);
        // Runs on every resume, including the first. While the project's audio state is 0 the file
        // check runs; otherwise the stored qari list is shown directly.
        if (audiostate == 0) StartcheckForFillQariList();
        else {
            AdaptRHifzSafQari adapter = new AdaptRHifzSafQari(qarilist, db, cdb);
            recyclerView.setAdapter(adapter);
        }
    }

    private void StartcheckForFillQariList() {

            Timer tm=new Timer();
            MyFileManager myFileManager = new MyFileManager(this, this, null, ayelist, db,projectid, qarilist,"hefzproject");
            myFileManager.prepairCheck(1,cdb.GetQarilist(projectid,"hefzproject",db));
            // Polls the check on the UI thread once a second, starting after 1 ms. Forty ticks,
            // about 40 seconds, without completion cancel the check and show an error.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        myFileManager.count=myFileManager.count+1;
                        if (myFileManager.count==40){
                            myFileManager.cancelCHECKFOREXISTINGFILESasync();
                            tm.cancel();
                            myFileManager.dia.cancel();
                            FancyToast.makeText(getApplicationContext(),"خطا در دسترسی به فایل ها. لطفا مجددا امتحان کنید.",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                        }
                        else if (myFileManager.CheckIsComplete) {

                            tm.cancel();
                            myFileManager.count=0;
                            myFileManager.dia.cancel();
                            // A non-empty result is saved and the audio state set to 1, so later
                            // resumes skip the check; either way the adapter shows the list found.
                            if (!myFileManager.listofqariforproject.equals("")) {
                                db.setHefzProjectQList(projectid, myFileManager.listofqariforproject, "hefzproject");
                                db.setAudioState(projectid, 1, "hefzproject");
                            }

                            AdaptRHifzSafQari adapter = new AdaptRHifzSafQari(myFileManager.qarilist, db, cdb);
                            recyclerView.setAdapter(adapter);
                        }
                    });
                }
            }, 1, 1000);
    }

    @Override
    public void onDeleteComplete(int id) {

    }

    @Override
    public void onFileDownloaded(AudioFile audio) {

    }
}
