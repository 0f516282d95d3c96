/*
 * Shows one Quran page image at a time with the current aye highlighted, and plays aye recitations
 * through a bound media service with per-aye repeats, pauses, speed and a looping aye range. Page
 * data arrives through the static fields tempmap, temppagelist and pageToGo, which onCreate copies
 * before loading the first page. Every page change goes through GetNextPageAndAyat or
 * GetPrevPageAndAyat, which load the page image, rescale the aye rectangles and republish the
 * page's audio list. getnextaye makes the next aye current and, while playing, starts its audio;
 * updateUi, the completion callback handed to the service, waits out the pause and then repeats,
 * advances, loops the range or stops. Taps, long presses and flings on the page go through a
 * gesture listener that selects ayes, opens menus and turns pages.
 */
package ir.garvorio.bahar;

import android.annotation.SuppressLint;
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
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRQuranPage;
import ir.garvorio.bahar.adapters.SpinAdapterSubOrSelHefzList;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.AyeInfo;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.classes.DefaultColorsList;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.helpers.CallOnComplete;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.DrawView;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.InputFilterMinMax;
import ir.garvorio.bahar.helpers.MediaPlayerService;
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
import java.util.TreeMap;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Of the listener callbacks, updateUi, OnPlayFailed, onDownloadComplete and onDownloadFailed drive
 * playback; onFileDownloaded, onQariChaned and onDeleteComplete have empty bodies here.
 */
public class QuranPage extends AppCompatActivity implements CallOnComplete, FileDownloaderListener, QariChaned {


    /**
     * Broadcast actions. PLAY_NEW_AUDIO tells a running service to play the audio index just
     * stored, as audioPlayer and updateUi send it; the audio list action follows every stored page
     * audio list.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "ir.hefz.noor.audioplayer.PlayNewAudio";
    public static final String Broadcast_CHANGE_QARI = "ir.hefz.noor.audioplayer.changeqari";
    /**
     * Page number to that page's ayes, filled before this activity starts; onCreate assigns the
     * same map object to AllAyemap.
     */
    public static Map<Integer, ArrayList<Ayeclass>> tempmap = new TreeMap<>();
    /**
     * Page to open first; 0 keeps Pageindex at -1 so the first page step reads list index 0.
     */
    public static int pageToGo;
    /**
     * Page numbers in display order; Pageindex is an index into this list, not a page number.
     */
    public static ArrayList<Integer> temppagelist;
    /**
     * Current reciter, static so the static hideQariList can read its path for the button image.
     */
    public static Qari qari = new Qari();
    /**
     * True once the download check for the current page has completed; every page change and play
     * failure resets it, so the next play checks the files again.
     */
    public static boolean wasfirstcheckofdownload = false;
    public static int qariImageId;
    public static String Broadcast_CHANGE_AudioList = "ir.hefz.noor.audioplayer.changeaudiolist";
    ArrayList<Audio> audioList;
    /**
     * Application context kept statically for getAppContext and for the resource lookups in
     * BismillahPlayer.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    @SuppressLint("StaticFieldLeak")
    private static ImageView btnqari;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout lay_PlaySettings;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout lay_qari;

    private static Animation slide_down;
    private static Animation slide_up;

    /**
     * Horizontal distance in pixels and speed in pixels per second that a fling must both exceed
     * before onFling turns the page.
     */
    private static final int MIN_SWIPPING_DISTANCE = 100;
    private static final int THRESHOLD_VELOCITY = 100;
    /**
     * Color matrix that maps each color channel c to 255 - c and keeps alpha, so white (255)
     * becomes black (0); applied to the page image in night mode.
     */
    private static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255.0f,
            0, -1.0f, 0, 0, 255.0f,
            0, 0, -1.0f, 0, 255.0f,
            0, 0, 0, 1.0f, 0
    };
    UserDb db;
    LinearLayout layjoz;
    LinearLayout laypage;
    View menuview;
    RecyclerView recyclerView;
    ViewGroup root;
    private ContentsDb cdb;
    TranslatesDb tdb;
    SharedStorageUtils storage;

    private ArrayList<Sureclass> Surelist = new ArrayList<>();

    ArrayAdapter<Integer> adapterayeaz;
    ArrayAdapter<Integer> adapterayeta;
    Sureclass selecsureAz = new Sureclass();
    Sureclass selecsureTa = new Sureclass();
    private MediaPlayerService player;
    private ImageView btnplay;
    private ImageView btnPlaySettings;
    private ImageView btnnextpage;
    private ImageView btnprevpage;
    /**
     * Pause after each play: 0 when the pause checkbox is off, 1 to 30 for that many seconds, and
     * 1000 as a marker meaning pause as long as the recitation itself (see updateUi).
     */
    private int pauseSeccond = 0;
    private int darkArrowColor;
    private int lighArrowColor;
    /**
     * Highlight fill in night mode; lightHighlight is the day fill and ChangeColors replaces it
     * with the theme's highlight color.
     */
    private final int darkHighlight = Color.argb(255, 96, 96, 96);

    private int lightHighlight = Color.argb(255, 218, 247, 166);
    private final int Blackcolor = Color.parseColor("#000000");
    private final int darkFooterColor = Color.parseColor("#2e2e2e");

    ArrayList<Qari> qarilist = new ArrayList<>();

    /**
     * Rectangles currently handed to DrawView; HighlightCurrentAye clears and refills this list
     * rather than replacing it.
     */
    private ArrayList<RectF> CurrentAyeRects = new ArrayList<>();
    /**
     * Page number to the ayes on that page, in page order; each aye's real bounds are rescaled
     * whenever its page is loaded.
     */
    private Map<Integer, ArrayList<Ayeclass>> AllAyemap = new TreeMap<>();
    private ArrayList<Integer> pagenumberlist;
    private AppCompatImageView img;
    private ImageView img_even;
    private ImageView img_odd;
    private ImageView img_showfooter;
    /**
     * Drawing view layered with img; it paints the highlight rectangles and, like img, forwards
     * touches to the gesture detector.
     */
    private DrawView dv;
    private TextView txtsafhe;
    private TextView txtjoz;
    private TextView txttekrar;
    private TextView txSure;
    private TextView txtSureNumber;
    private TextView txtAyeAz;
    private TextView txtAyeTa;
    private TextView txtSeccond;
    private TextView txtPauseBetween;
    private Spinner spPause;
    private Spinner spSpeed;
    /** The play speeds offered, as shown; the Nahj title screen steps through the same ones. */
    public static final String[] PLAY_SPEEDS = new String[]{"0.5 x", "0.7 x", "1.0 x", "1.2 x", "1.5 x", "1.7 x", "2.0 x", "3.0 x"};
    private EditText edRepeatAye;
    private EditText edRepeatLimit;
    private CheckBox cb_pause_between;
    private CheckBox cb_limit_play;
    MediaPlayer bplayer = new MediaPlayer();
    /**
     * Index, in the current page's aye list, of the aye getnextaye will show next; getnextaye
     * reads it and then adds one, so after showing index k it holds k + 1.
     */
    private int shomareshgarPage = 0;
    /**
     * Audio index handed to audioPlayer; getnextaye sets it to the current aye's position in the
     * page.
     */
    private int shomareshgar = 0;
    /**
     * Scale factors from source rectangle coordinates to view pixels; loaded from UserDb and
     * recomputed by ShowFrame and MakePageFullScreen.
     */
    float widthratio = 0, heightratio = 0;
    private int thispagenumber = 0;
    int PeymayeshgareAye = 1;
    /**
     * Index into pagenumberlist of the shown page; -1 before any page is loaded, and callers set
     * it one below the target because GetNextPageAndAyat adds one first.
     */
    int Pageindex = -1;
    Ayeclass thisaye = new Ayeclass();
    /**
     * Set when the opening phrase has played for the current first aye, so repeats and range loops
     * back to the same aye skip it.
     */
    boolean BismillahIsPlayed = false;
    /**
     * Repeats per aye, 1 to 10 from the forward button or 1 to 99 from the settings panel; 99 is
     * shown as the infinity sign.
     */
    int tedadtekrar = 1;
    /**
     * Plays of the current aye so far; updateUi compares it with tedadtekrar and getnextaye resets
     * it.
     */
    int tedadePakhshFeli = 0;
    /**
     * Completed passes through the selected range; compared with tedadeTekrarLimit when the range
     * end finishes.
     */
    int tedadePakhshLimitFeli = 0;

    int tedadeTekrarLimit = 2;
    private GestureDetector gdt;
    boolean isplaying = false;

    /**
     * Paused is distinct from stopped: the play button resumes the service when ispaused, while a
     * stopped state starts playback of the current aye from scratch.
     */
    private boolean ispaused = false;
    /**
     * True while dv is in front of img; showayeonetime flips it.
     */
    boolean istransparent = true;
    private boolean isDarkOn = false;
    boolean serviceBound = false;


    /**
     * When true, finishing selectedPlayToAye loops back to selectedPlayFromAye instead of moving
     * on.
     */
    private boolean limitPlay = false;

    private boolean isPageFullScreen = false;
    private boolean isframeON;
    /**
     * Base directory for downloaded recitation files, used by playonefile to test whether an aye's
     * file exists.
     */
    private String StoreUri = "";
    /**
     * Range bounds for limited play; an aye number of 0 means not yet chosen, which the play
     * settings button fills in.
     */
    private Ayeclass selectedPlayFromAye = new Ayeclass();
    private Ayeclass selectedPlayToAye = new Ayeclass();
    private View sliding_layout;
    private ConstraintLayout pagerelative;
    private ConstraintLayout footerback;
    private ConstraintLayout layinfo;
    ColorOfTheme mycolor = new ColorOfTheme();
    /**
     * On connection stores the service instance and marks it bound; audioPlayer uses serviceBound
     * to choose between starting the service and broadcasting to it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
            // Hands this activity to the service as its callback target, which is how updateUi and
            // the other callbacks get called.
            player.registerCallBack(QuranPage.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };


    /**
     * Sets up databases, views, adapters and listeners, then loads the first page. The static page
     * data must be in place before trytoGonextPage runs, and the night-mode and frame settings are
     * applied only after the first page and its current aye exist.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_safhe);


        // All three databases are opened here before anything below reads colors, reciters or aye
        // rectangles from them.
        db = UserDb.getInstance(getApplicationContext());
        db.open();
        context = getApplicationContext();
        cdb = ContentsDb.getInstance(context);
        cdb.open();
        tdb = TranslatesDb.getInstance(context);
        tdb.open();
        StoreUri = new GetSpecificUri().MakeUri(this);

        storage = new SharedStorageUtils(getApplicationContext());
        // Theme colors come from the saved background color id and highlight setting; ChangeColors
        // uses the result below.
        mycolor = cdb.getpagebackFromSettings(storage.loadPageBackColorId(), storage.loadHighlighColor());

        layjoz = findViewById(R.id.layhefzaye);
        laypage = findViewById(R.id.layhefzpage);
        btnqari = findViewById(R.id.btnqari);
        btnplay = findViewById(R.id.btn_play);
        ImageView btnforward = findViewById(R.id.btnincrease);
        lay_PlaySettings = findViewById(R.id.lay_play_settings);

        ImageView btnsettings = findViewById(R.id.btnshowaye);
        TextView dlpage = findViewById(R.id.dlpage);
        txSure = findViewById(R.id.txtsure);
        txtSureNumber = findViewById(R.id.tx_snumber);
        txtAyeAz = findViewById(R.id.txt_ayeaz);
        txtAyeTa = findViewById(R.id.txt_ayeta);
        txtPauseBetween = findViewById(R.id.txt_pause_between);
        txtSeccond = findViewById(R.id.txt_seccond);
        btnPlaySettings = findViewById(R.id.btn_play_settings);

        spPause = findViewById(R.id.sp_pause_between);
        spSpeed = findViewById(R.id.sp_speed);
        edRepeatAye = findViewById(R.id.ed_repeat_aye);
        edRepeatLimit = findViewById(R.id.ed_repeat_limit);
        cb_pause_between = findViewById(R.id.cb_pause_between);
        cb_limit_play = findViewById(R.id.cb_limit);
        FrameLayout flspeed = findViewById(R.id.fl_speed);
        img_even = findViewById(R.id.imgeven);
        img_odd = findViewById(R.id.imgodd);
        img_showfooter = findViewById(R.id.img_showfooter);
        pagerelative = findViewById(R.id.pagerelative);
        btnnextpage = findViewById(R.id.btnnext);
        btnprevpage = findViewById(R.id.btnprev);
        txtsafhe = findViewById(R.id.tx_page);
        txtjoz = findViewById(R.id.tx_joz);
        txttekrar = findViewById(R.id.txttekrar);
        ImageView imgBackList = findViewById(R.id.collapse_qarilist);
        ImageView imgBackPlaySettings = findViewById(R.id.collapse_play_settings);
        footerback = findViewById(R.id.li14);
        layinfo = findViewById(R.id.lay_page_info);
        sliding_layout = findViewById(R.id.footerhifz);
        lay_qari = findViewById(R.id.qari_lay);
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        recyclerView = findViewById(R.id.qari_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A 1x1 transparent view is added to the content root so onLongPress can move it to the
        // touch point and use it as the popup menu's anchor.
        root = getWindow().getDecorView().findViewById(android.R.id.content);
        menuview = new View(context);
        menuview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        menuview.setBackgroundColor(Color.TRANSPARENT);

        root.addView(menuview);


        ImageView btnmenu = findViewById(R.id.listmenu);
        darkArrowColor = (getResources().getColor(R.color.arrowdiabletint));
        lighArrowColor = (getResources().getColor(R.color.arrowenabletint));

        // The reciter button is drawn desaturated through setGray.
        setGray(btnqari);

        // Both repeat fields get an InputFilterMinMax built with "1" and "99"; hidePlaySettings
        // turns an empty field into "1".
        edRepeatAye.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99")});
        edRepeatLimit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99")});

        qarilist = cdb.GetQarilist(0, "hefzproject", db);
        AdaptRQuranPage adapter = new AdaptRQuranPage(qarilist, db, cdb);
        recyclerView.setAdapter(adapter);

        img = findViewById(R.id.imageView);
        dv = findViewById(R.id.myimageView);


        // The static hand-off is taken here; everything that follows reads AllAyemap and
        // pagenumberlist.
        AllAyemap = tempmap;
        pagenumberlist = temppagelist;
        ChangeColors(mycolor.getColorCode());
        wasfirstcheckofdownload = false;
        qari = cdb.getQariFromSettings();
        // The reciter's image is found as a drawable whose name equals the reciter's path.
        qariImageId = getResources().getIdentifier(qari.getPath(), "drawable", getPackageName());
        btnqari.setImageResource(qariImageId);

        shomareshgarPage = 0;
        shomareshgar = 0;
        Float[] list = db.getwidthheighratio();
        widthratio = list[0];
        heightratio = list[1];

        // trytoGonextPage adds one before indexing, so pageToGo 5 gives Pageindex 3 and the step
        // reads index 4, which is page 5 when the list holds pages from 1 in order.
        if (pageToGo != 0) {
            Pageindex = pageToGo - 2;
        }
        // Loads the first page and makes its first aye current; isframeON is still false here, so
        // the frame is applied further down.
        trytoGonextPage(true);
        // The extra names a sure; the loop jumps to its first aye only if that aye lies on the
        // page just opened, otherwise the first aye of the page stays current.
        int sureid = getIntent().getIntExtra("gotofirstaye", 0);


        for (int j = 0; j < AllAyemap.get(thispagenumber).size(); j++) {
            if (AllAyemap.get(thispagenumber).get(j).getSnumber() == sureid && AllAyemap.get(thispagenumber).get(j).getAyeNumber() == 1) {
                GOTOAYE(AllAyemap.get(thispagenumber).get(j));
                break;
            }
        }

        // The speed spinner's container is hidden below API level 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flspeed.setVisibility(View.GONE);
        }


        ArrayAdapter<String> adaptersp = new ArrayAdapter<>(this, R.layout.spin_item_smaller, PLAY_SPEEDS);
        spSpeed.setAdapter(adaptersp);
        spSpeed.setSelection(storage.loadPlaySpeedSpinnerindex());

        spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long id) {
                // The index and the parsed speed are both stored; for "1.5 x" the last two
                // characters are cut, leaving "1.5", which parses to 1.5.
                storage.storePlaySpeedSpinnerindex(position);
                String strst = adaptersp.getItem(position);
                float floatst = Float.parseFloat(strst.substring(0, strst.length() - 2));
                storage.storePlaySpeed(floatst);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Create Pause Between two Aye
        String[] itemping = new String[31];
        // Entry 0 selects the recitation-length pause; entries 1 to 30 are pause lengths in
        // seconds.
        itemping[0] = "به میزان قرائت";
        for (int i = 1; i < 31; i++) {
            itemping[i] = "" + i;
        }
        ArrayAdapter<String> adapterping = new ArrayAdapter<>(this, R.layout.spin_item_smaller, itemping);
        spPause.setAdapter(adapterping);
        spPause.setSelection(0);
        spPause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long id) {
                // Position 0 stores the 1000 marker; any other position stores its own value as
                // seconds, so position 5 gives a 5000 ms wait in updateUi.
                if (position == 0) {
                    pauseSeccond = 1000;
                } else
                    pauseSeccond = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Unchecking sets pauseSeccond to 0, so updateUi moves on with no wait; checking restores
        // the value from the spinner's current position.
        cb_pause_between.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txtSeccond.setVisibility(View.VISIBLE);
                spPause.setVisibility(View.VISIBLE);
                if (spPause.getSelectedItemPosition() == 0) {
                    pauseSeccond = 1000;
                } else pauseSeccond = spPause.getSelectedItemPosition();
            } else {
                txtSeccond.setVisibility(View.GONE);
                spPause.setVisibility(View.GONE);
                pauseSeccond = 0;
            }
        });
        cb_limit_play.setOnCheckedChangeListener((buttonView, isChecked) -> {
            limitPlay = isChecked;
            if (isChecked) {
                if (selectedPlayFromAye == null) {
                    selectedPlayFromAye = thisaye;
                    txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");
                }
            }
        });


        // Opening the settings panel stops playback and fills unset range bounds: the start
        // becomes the current aye, and the end is looked up by the start's sure number and its
        // getAyecount value used as aye number.
        btnPlaySettings.setOnClickListener(v -> {

            if (player != null) {
                player.stopMedia();
            }
            tedadePakhshFeli = 0;
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);

            lay_PlaySettings.setVisibility(View.VISIBLE);

            lay_PlaySettings.startAnimation(slide_up);

            if (selectedPlayFromAye.getAyeNumber() == 0) {
                selectedPlayFromAye = thisaye;
            }
            txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");
            if (selectedPlayToAye.getAyeNumber() == 0) {
                int id = cdb.GetIdOfAyeBySureAndAye(selectedPlayFromAye.getSnumber(), selectedPlayFromAye.getAyecount());
                selectedPlayToAye = (cdb.GetOneAyeByIdForTafsir(new String[]{id + ""}));
            }
            txtAyeTa.setText(selectedPlayToAye.getSname() + " (" + selectedPlayToAye.getAyeNumber() + " )");
        });
        txtAyeAz.setOnClickListener(v -> openSelectAyatDialog());

        txtAyeTa.setOnClickListener(v -> openSelectAyatDialog());


        // Both img and dv feed the same detector because either may be in front, depending on
        // showayeonetime.
        gdt = new GestureDetector(new QuranPage.GestureListener());

        img.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return true;
        });
        dv.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return true;
        });

        imgBackList.setOnClickListener(v -> hideQariList());
        imgBackPlaySettings.setOnClickListener(v -> hidePlaySettings());

        // The general page menu is shown for the current aye, with no word information.
        btnmenu.setOnClickListener(v -> {
            ShowMENU(v, thisaye, false, null);

        });
        dlpage.setOnClickListener(v -> GoToQariOneDl());


        // Page buttons stop playback first so the service does not keep playing the old page's
        // list after the audio list changes.
        btnnextpage.setOnClickListener(view -> {
            isplaying = false;
            if (player != null)
                player.stopMedia();
            btnplay.setImageResource(R.drawable.ic_play);
            trytoGonextPage(false);
        });
        btnprevpage.setOnClickListener(view -> {
            isplaying = false;
            if (player != null)
                player.stopMedia();
            btnplay.setImageResource(R.drawable.ic_play);

            trytoGoPrevPage();
        });
        btnsettings.setOnClickListener(v -> {

            showayeonetime();

        });
        // Cycles the repeat count: 1 up to 10 in steps, then 10 becomes 99 shown as infinity, and
        // 99 wraps back to 1.
        btnforward.setOnClickListener(v -> {

            if (tedadtekrar < 10) {
                tedadtekrar += 1;
                txttekrar.setText(tedadtekrar + "");
            } else {
                if (tedadtekrar == 10) {
                    tedadtekrar = 99;
                    txttekrar.setText(DecimalFormatSymbols.getInstance().getInfinity() + "");
                } else {
                    tedadtekrar = 1;
                    txttekrar.setText(tedadtekrar + "");
                }
            }

        });
        // Three-way toggle: paused resumes the service, playing pauses it, and stopped starts the
        // current aye. The first start on a page runs a download check over the whole page's
        // audio; onDownloadComplete then sets the flag and calls FirstTimePlay.
        btnplay.setOnClickListener(v -> {
            if (ispaused) {
                ispaused = false;
                if (player != null) {

                    player.playMedia();
                }
                btnplay.setImageResource(R.drawable.ic_pause);
                isplaying = true;

            } else {
                if (isplaying) {
                    ispaused = true;
                    isplaying = false;
                    if (player != null)
                        player.pauseMedia();
                    btnplay.setImageResource(R.drawable.ic_play);

                } else {
                    if (!wasfirstcheckofdownload) {
                        new MyAudioManager(this, this, MakeAudioList(AllAyemap.get(thispagenumber)), this, true, 0).checkAudioFiles();
                    } else {
                        FirstTimePlay();
                    }
                }
            }
        });

        // Opening the reciter list stops playback so a new reciter takes effect on the next play.
        btnqari.setOnClickListener(v -> {
            if (player != null)
                player.stopMedia();
            tedadePakhshFeli = 0;
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);

            lay_qari.setVisibility(View.VISIBLE);
            lay_qari.startAnimation(slide_up);

        });
        layinfo.setOnClickListener(v -> showGoToDialog());

        // Keeps the screen on while reading; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadAudio();

        // Assignment inside the condition loads the saved night setting; the highlight is redrawn
        // because its fill color depends on isDarkOn.
        if (isDarkOn = storage.loadNightCheck()) {
            img.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            ChangeColors(Blackcolor);

            HighlightCurrentAye(thisaye.getRealBound());
        }

        // Also an assignment: loads the saved frame setting and, when set, applies margins, the
        // odd or even frame and the delayed ratio recalculation.
        if (isframeON = storage.loadHasFrame()) {

            ShowFrame(thispagenumber);
        }

        img_showfooter.setOnClickListener(v -> MakePageFullScreen());
    }

    /**
     * Stops playback and offers a jump by page (1 to 604) or by joz (1 to 30); out-of-range
     * numbers show a warning toast and keep the dialog open, and an empty field does nothing.
     */
    private void showGoToDialog() {

        if (player != null)
            player.stopMedia();
        tedadePakhshFeli = 0;
        isplaying = false;

        btnplay.setImageResource(R.drawable.ic_play);
        // Building the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(QuranPage.this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.cu_dialog_goto, null);
        EditText edtext = view.findViewById(R.id.ed_number);
        Button btnGO = view.findViewById(R.id.btn_go);
        RadioButton rbPage = view.findViewById(R.id.rb_page);
        RadioButton rbJoz = view.findViewById(R.id.rb_joz);

        builder.setView(view);
        AlertDialog dialog = builder.create();

        btnGO.setOnClickListener(v -> {
            if (!edtext.getText().toString().equals("")) {

                int number = Integer.parseInt(edtext.getText().toString());
                if (rbPage.isChecked()) {
                    if (number >= 1 && number <= 604) {

                        // One below the target because trytoGonextPage adds one before indexing,
                        // as in onCreate.
                        Pageindex = number - 2;
                        trytoGonextPage(false);

                        dialog.cancel();
                    } else
                        FancyToast.makeText(QuranPage.this, "شماره صفحه اشتباه وارد شده است", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                } else {
                    if (rbJoz.isChecked()) {
                        if (number >= 1 && number <= 30) {
                            // A joz is turned into the page it starts on and then opened like a
                            // page number.
                            int page = cdb.GetPageNumberOFjoz(number);
                            Pageindex = page - 2;
                            trytoGonextPage(false);
                            dialog.cancel();
                        } else
                            FancyToast.makeText(QuranPage.this, "شماره جزء اشتباه وارد شده است", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the service's audio entries for the current page, one per aye in page order; sure 2
     * aye 255 gives the relative path "/2/255.mp3".
     */
    public void loadAudio() {
        audioList = new ArrayList<>();

        for (Ayeclass ayeclass : AllAyemap.get(thispagenumber)) {
            String path = "/" + ayeclass.getSnumber() + "/" + ayeclass.getAyeNumber() + ".mp3";
            String title = "آیه " + (ayeclass.getAyeNumber()) + " سوره " + ayeclass.getSname();
            String album = ayeclass.getPonvan();
            String artist = qari.getName();

            audioList.add(new Audio(path, title, album, artist));
        }
    }

    /**
     * Closes the reciter panel and refreshes the button image from the static qari's path; static
     * because it touches only the static views and fields.
     */
    public static void hideQariList() {
        lay_qari.startAnimation(slide_down);
        lay_qari.setVisibility(View.GONE);
        qariImageId = getAppContext().getResources().getIdentifier(qari.getPath(), "drawable", getAppContext().getPackageName());
        btnqari.setImageResource(qariImageId);
    }

    /**
     * Closing the settings panel turns empty repeat fields into "1", then applies both counts;
     * with limited play on it jumps to the range start so the next play begins there.
     */
    public void hidePlaySettings() {
        lay_PlaySettings.startAnimation(slide_down);
        lay_PlaySettings.setVisibility(View.GONE);

        if (edRepeatAye.getText().toString().trim().equals(""))
            edRepeatAye.setText("1");

        if (edRepeatLimit.getText().toString().trim().equals(""))
            edRepeatLimit.setText("1");

        txttekrar.setText(edRepeatAye.getText());
        tedadtekrar = Integer.parseInt(edRepeatAye.getText().toString().trim());
        tedadeTekrarLimit = Integer.parseInt(edRepeatLimit.getText().toString().trim());

        if (limitPlay)
            GOTOAYE(selectedPlayFromAye);
    }

    public static Context getAppContext() {
        return QuranPage.context;
    }

    /**
     * Only the bound flag is saved with the state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved with the state, but a recreated activity does not take it over: this one's
        // onDestroy unbinds and stops the service.
        outState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The instance that saved the flag unbound and stopped the service in its onDestroy, so
        // this one is not bound: its first play starts and binds the service again.
        serviceBound = false;
    }

    /**
     * Starts playback of the current aye. Aye 1 of any sure except 1 and 9 first plays the opening
     * phrase unless BismillahIsPlayed is set; for example sure 2 aye 1 plays it, sure 9 aye 1 goes
     * straight to the aye.
     */
    private void FirstTimePlay() {

        isplaying = true;

        btnplay.setImageResource(R.drawable.ic_pause);
        if (thisaye.getAyeNumber() == 1 && thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1 && !BismillahIsPlayed) {

            BismillahPlayer();

        } else {
            // A still-running opening phrase is stopped so the two players never sound together.
            if (bplayer != null) {
                if (bplayer.isPlaying())
                    bplayer.stop();
            }
            audioPlayer(shomareshgar);

        }

    }

    /**
     * Swaps which of the page image and the drawing view is in front, then redraws the highlight.
     */
    private void showayeonetime() {
        istransparent = !istransparent;
        if (!istransparent) {
            img.bringToFront();
            img.invalidate();
        } else {
            dv.bringToFront();
        }
        HighlightCurrentAye(thisaye.getRealBound());
    }

    /**
     * Moves forward one list entry and makes its first aye current; at the end of the list, or
     * when the page image fails to load, only a toast is shown.
     */
    private void trytoGonextPage(boolean repetative) {
        if (GetNextPageAndAyat(false, repetative)) {
            shomareshgarPage = 0;
            getnextaye();
        } else {
            FancyToast.makeText(this, "خارج از محدوده", FancyToast.LENGTH_SHORT, FancyToast.INFO, false).show();
        }
    }

    /**
     * Same as trytoGonextPage but one entry back.
     */
    private void trytoGoPrevPage() {
        if (GetPrevPageAndAyat()) {
            shomareshgarPage = 0;
            getnextaye();
        } else {
            FancyToast.makeText(this, "خارج از محدوده", FancyToast.LENGTH_SHORT, FancyToast.INFO, false).show();
        }
    }

    /**
     * Same entries as loadAudio but returned instead of stored in audioList; page changes store
     * this list and read it back.
     */
    public ArrayList<Audio> LoadNewAudioList() {
        ArrayList<Audio> list = new ArrayList<>();

        for (Ayeclass ayeclass : AllAyemap.get(thispagenumber)) {
            String path = "/" + ayeclass.getSnumber() + "/" + ayeclass.getAyeNumber() + ".mp3";
            String title = "آیه " + (ayeclass.getAyeNumber()) + " سوره " + ayeclass.getSname();
            String album = ayeclass.getPonvan();
            String artist = qari.getName();

            list.add(new Audio(path, title, album, artist));
        }
        return list;
    }

    /**
     * Advances Pageindex by one and loads that page: rescales each aye's rectangles with the
     * current ratios, decodes the page image from assets, and, unless called for a full-screen
     * refresh, resets the download flag and republishes the audio list. Returns false at the end
     * of the list or when the image cannot be opened.
     */
    private Boolean GetNextPageAndAyat(boolean fullscreen, boolean repetative) {
        boolean seted = false;

        if (Pageindex + 1 < AllAyemap.size()) {
            Pageindex += 1;

            thispagenumber = pagenumberlist.get(Pageindex);


            for (Ayeclass a : AllAyemap.get(thispagenumber)) {
                // Rectangles are rebuilt per page so hit tests and highlights use the current
                // ratios.
                a.setRealBound(cdb.GetAyerect(a.getAyeid(), widthratio, heightratio));
            }

            InputStream ims;
            try {

                // Zero-padded to three digits, so page 7 opens "qimages/width_1280/page007.png".
                String concat = String.format(Locale.US, "%03d", thispagenumber);
                ims = getAssets().open("qimages/width_1280/page" + concat + ".png");

                Drawable d = Drawable.createFromStream(ims, null);
                img.setImageDrawable(d);

                ims.close();

            } catch (IOException ex) {
                return false;
            }
            // The full-screen refresh reloads the same page, so it keeps the audio list and
            // download state.
            if (!fullscreen) {
                wasfirstcheckofdownload = false;
                shomareshgarPage = 0;
                storage.storeAudio(LoadNewAudioList());
                Intent broadcastIntent = new Intent(Broadcast_CHANGE_AudioList);
                sendBroadcast(broadcastIntent);
                audioList = storage.loadAudio();
            }

            // Only a full-screen refresh with repetative set reapplies the whole frame; otherwise
            // an active frame just switches between its odd and even image.
            if (repetative && fullscreen)
                ShowFrame(thispagenumber);
            else if (isframeON)
                changeFrameOE(thispagenumber);

            ArrowColorCheckForPage();
            seted = true;
        }
        return seted;
    }

    /**
     * Shows the even frame for even page numbers and the odd frame otherwise; page 4 gets the even
     * frame, page 5 the odd one.
     */
    private void changeFrameOE(int number) {
        if (number % 2 == 0) {
            img_even.setVisibility(View.VISIBLE);
            img_odd.setVisibility(View.GONE);
        } else {
            img_even.setVisibility(View.GONE);
            img_odd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the page image and drawing view 10-pixel left, top and right margins, then after one
     * second recomputes the ratios from the image's new size. An image 640 pixels wide gives
     * widthratio 0.5; heightratio is the view height divided by 2071. The rectangles and highlight
     * are then rebuilt.
     */
    private void ShowFrame(int number) {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
        margin.leftMargin = 10;
        margin.topMargin = 10;
        margin.rightMargin = 10;

        ViewGroup.MarginLayoutParams marginDV = (ViewGroup.MarginLayoutParams) dv.getLayoutParams();
        marginDV.leftMargin = 10;
        marginDV.topMargin = 10;
        marginDV.rightMargin = 10;

        changeFrameOE(number);

        // wait for the layout to settle, then recompute the ratios from the new image size
        runOnUiThread(() -> new Handler().postDelayed(() -> {

            int viewheight = img.getHeight();

            widthratio = (float) img.getWidth() / 1280;
            heightratio = (float) viewheight / 2071;
            for (Ayeclass a : AllAyemap.get(thispagenumber)) {
                a.setRealBound(cdb.GetAyerect(a.getAyeid(), widthratio, heightratio));
            }
            HighlightCurrentAye(thisaye.getRealBound());
        }, 1000L));

    }

    /**
     * Steps Pageindex back by one and loads that page like GetNextPageAndAyat, but always
     * republishes the audio list and only switches the frame image. Requires Pageindex of at least
     * 1, so the first list entry is the lower bound.
     */
    private Boolean GetPrevPageAndAyat() {

        boolean seted = false;

        if (Pageindex >= 1) {
            wasfirstcheckofdownload = false;

            Pageindex = Pageindex - 1;

            thispagenumber = pagenumberlist.get(Pageindex);

            for (Ayeclass a : AllAyemap.get(thispagenumber)) {
                a.setRealBound(cdb.GetAyerect(a.getAyeid(), widthratio, heightratio));
            }

            InputStream ims;
            try {
                String concat = String.format(Locale.US, "%03d", thispagenumber);
                ims = getAssets().open("qimages/width_1280/page" + concat + ".png");

                Drawable d = Drawable.createFromStream(ims, null);
                img.setImageDrawable(d);

                ims.close();

            } catch (IOException ex) {

                return false;
            }
            shomareshgarPage = 0;
            storage.storeAudio(LoadNewAudioList());
            Intent broadcastIntent = new Intent(Broadcast_CHANGE_AudioList);
            sendBroadcast(broadcastIntent);
            audioList = storage.loadAudio();

            if (isframeON)
                changeFrameOE(thispagenumber);

            ArrowColorCheckForPage();
            seted = true;
        }

        return seted;
    }

    // color ra check mikonad baraye inke dar safhe aval ya akhar dokme marboot be safhe ghabli yad == gray
    private void ArrowColorCheckForPage() {


        // At the first entry previous is dimmed and next lit only when there is more than one
        // page; at the last entry next is dimmed.
        int colorenable = lighArrowColor;
        int colordiable = darkArrowColor;
        if (Pageindex <= 0) {
            btnprevpage.setColorFilter(colordiable);
            if (AllAyemap.size() > 1)
                btnnextpage.setColorFilter(colorenable);
        } else if (Pageindex >= AllAyemap.size() - 1) {
            btnnextpage.setColorFilter(colordiable);
            btnprevpage.setColorFilter(colorenable);
        } else {
            btnnextpage.setColorFilter(colorenable);
            btnprevpage.setColorFilter(colorenable);
        }
    }

    /**
     * Makes the aye at shomareshgarPage current, redraws the highlight and labels, resets the
     * per-aye play count, then advances shomareshgarPage. If playback is on it continues with this
     * aye, through the download check when this page has not passed it yet.
     */
    private void getnextaye() {
        Ayeclass previousAye = thisaye;
        thisaye = new Ayeclass();
        thisaye = AllAyemap.get(thispagenumber).get(shomareshgarPage);
        ispaused = false;
        // The opening-phrase flag is kept only when the new aye is aye 1 of the same sure as
        // before, which is the case when a range loop returns to the same first aye.
        if (BismillahIsPlayed && !(thisaye.getAyeNumber() == 1 && previousAye.getSnumber() == thisaye.getSnumber())) {
            BismillahIsPlayed = false;

        }
        runOnUiThread(() -> {
                    CurrentAyeRects.clear();
                    HighlightCurrentAye(thisaye.getRealBound());
                }
        );

        txtjoz.setText(thisaye.getJoz() + "");
        txtsafhe.setText(thisaye.getPage() + "");
        txSure.setText(thisaye.getSname());
        txtSureNumber.setText(MessageFormat.format("({0})", thisaye.getSnumber()));
        tedadePakhshFeli = 0;
        PeymayeshgareAye = 1;
        shomareshgarPage++;
        // The audio index is the aye's position in the page, matching the order of the page's
        // audio list.
        shomareshgar = thisaye.getPositionInPage();


        if (isplaying) {
            if (!wasfirstcheckofdownload) {
                new MyAudioManager(this, this, MakeAudioList(AllAyemap.get(thispagenumber)), this, false, 0).checkAudioFiles();
            } else {
                playonefile();
            }
        }
    }

    /**
     * Plays the current aye when its file exists under StoreUri + "/HifzQuran/" + reciter path +
     * "/sure/aye.mp3"; a missing file stops playback and clears the download flag so the next play
     * checks again.
     */
    private void playonefile() {
        String filename = "/HifzQuran/" + qari.getPath() + "/" + thisaye.getSnumber() + "/" + thisaye.getAyeNumber() + ".mp3";
        String FilePataName = StoreUri + filename;
        File f = new File(FilePataName);
        if (f.exists()) {
            isplaying = true;
            btnplay.setImageResource(R.drawable.ic_pause);
            if (thisaye.getAyeNumber() == 1 && thisaye.getSnumber() != 9 && thisaye.getSnumber() != 1 && !BismillahIsPlayed) {

                BismillahPlayer();

            } else {
                if (bplayer != null) {
                    if (bplayer.isPlaying())
                        bplayer.stop();
                }
                audioPlayer(shomareshgar);

            }
        } else {
            wasfirstcheckofdownload = false;
            isplaying = false;
            btnplay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Copies the given rectangles into CurrentAyeRects, or clears it for null, and has DrawView
     * paint them with the night or day fill.
     */
    private void HighlightCurrentAye(ArrayList<RectF> rect) {


        if (rect == null) {
            CurrentAyeRects.clear();
        } else {
            if (CurrentAyeRects != null)
                CurrentAyeRects.clear();
            CurrentAyeRects.addAll(rect);
        }

        if (isDarkOn)
            dv.HighlighthisayeRect(CurrentAyeRects, false, darkHighlight);
        else
            dv.HighlighthisayeRect(CurrentAyeRects, false, lightHighlight);
        dv.invalidate();
        dv.requestLayout();
    }

    /**
     * Stops the opening-phrase player and, when bound, unbinds and stops the service so no
     * playback outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bplayer != null) {
            if (bplayer.isPlaying())
                bplayer.stop();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            player.stopSelf();
        }
    }

    /**
     * Returns the aye on the current page whose rectangle contains the point, or null. The break
     * leaves only the inner loop, so when rectangles of two ayes overlap the later aye wins.
     */
    private Ayeclass searchinrectsforXY(float left, float top) {
        Ayeclass ayeclass = null;
        for (Ayeclass aye : AllAyemap.get(thispagenumber)) {
            for (RectF rect : aye.getRealBound()) {
                if (left >= rect.left && left <= rect.right && top >= (rect.top) && top <= (rect.bottom)) {
                    ayeclass = aye;
                    break;
                }
            }
        }
        return ayeclass;
    }

    /**
     * Finds the word glyph under the point inside one aye, searching from the last glyph backwards
     * and skipping pause marks and the final glyph, then attaches the word's meaning from the
     * translations database; returns null when nothing matches.
     */
    private AyeInfo searchinGLYPHrectsforXY(float left, float top, int ayeid) {
        List<AyeInfo> ayeInfos = cdb.getglyphsforaye(ayeid, widthratio, heightratio, true);
        AyeInfo info = null;
        for (int i = ayeInfos.size() - 1; i >= 0; i--) {
            RectF r = ayeInfos.get(i).getGlyphrects();
            if (left >= r.left && left <= r.right && top >= r.top && top <= r.bottom
                    && !ayeInfos.get(i).getIspause() && !ayeInfos.get(i).getIslast()) {
                info = ayeInfos.get(i);
                break;
            }
        }
        //region <<< Adding Meaning to tha Object >>>
        if (info != null && !info.getIspause() && !info.getIslast()) {
            info.setMeaning(tdb.getwordbypoistion(ayeid, info.getRealWordNo()));
        }
        //endregion

        return info;
    }

    /**
     * True when the point falls inside any rectangle of the current aye; single taps use it to
     * tell a tap on the highlight from a tap elsewhere.
     */
    private boolean searchinHighlightforXY(float left, float top) {
        boolean isin = false;
        for (RectF rect : thisaye.getRealBound()) {
            if (left >= rect.left && left <= rect.right && top >= rect.top && top <= rect.bottom) {
                isin = true;
                break;
            }
        }
        return isin;

    }

    /**
     * Shows the aye popup menu at v. Inside a highlight it uses the aye menu and retitles the
     * meaning and search items with the tapped word, hiding them when there is no word; otherwise
     * it uses the page menu with settings.
     */
    @SuppressLint("SetTextI18n")
    private void ShowMENU(View v, Ayeclass ayeclass, boolean isinhighlightrect, @Nullable AyeInfo info) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        if (isinhighlightrect) {
            popupMenu.getMenuInflater().inflate(R.menu.aye_in_safhe_menu, popupMenu.getMenu());
            // Items are picked by position, so the meaning and search items must stay fifth and
            // sixth in the aye menu.
            MenuItem meaning = popupMenu.getMenu().getItem(5);
            MenuItem search = popupMenu.getMenu().getItem(4);
            if (info != null) {
                meaning.setTitle("معنی: " + info.getMeaning().getPersianword());
                search.setTitle("جستجو: " + info.getMeaning().getArabicword());
            } else {
                meaning.setVisible(false);
                search.setVisible(false);
            }

        } else {
            popupMenu.getMenuInflater().inflate(R.menu.quranpagemenu, popupMenu.getMenu());
        }


        // text and sure name of the selected aye
        String[] stringsnumber = cdb.GetAyeAndSnameByAyeID(ayeclass.getAyeid());
        // Element 0 is the aye text and element 1 the sure name, used by copy and share.
        String text = stringsnumber[0];
        String sname = stringsnumber[1];

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.goto_translation) {
                Intent intent = new Intent(QuranPage.this, ActivityTafsir.class);
                intent.putExtra("ayeid", ayeclass.getAyeid());
                intent.putExtra("sureid", ayeclass.getSnumber());
                intent.putExtra("ayenumber", ayeclass.getAyeNumber());
                startActivity(intent);
            } else if (id == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copied and shared text is the aye text, four spaces, the sure name, "  - " and
                // the aye number.
                ClipData clip = ClipData.newPlainText("Copied Text", text + "    " + sname + "  - " + ayeclass.getAyeNumber());
                clipboard.setPrimaryClip(clip);
            } else if (id == R.id.share) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text + "    " + sname + "  - " + ayeclass.getAyeNumber());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "آیه");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share..."));

            } else if (id == R.id.addtohifz) {
                // Only lists of the kinds returned here can take ayes; when none exist a warning
                // toast replaces the dialog.
                List<Hefzhaclass> hefzhalist = db.Gethefz("", true);
                if (hefzhalist.size() > 0) {
                    final Hefzhaclass[] selectedhefzha = {new Hefzhaclass()};
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    @SuppressLint("InflateParams") View convertView = getLayoutInflater().inflate(R.layout.dialog_select_hefz_toadd, null);
                    Spinner spSureaz = convertView.findViewById(R.id.spinsureaz);

                    final SpinAdapterSubOrSelHefzList adapteraz = new SpinAdapterSubOrSelHefzList(QuranPage.this, R.layout.spin_item_smaller, hefzhalist);
                    spSureaz.setAdapter(adapteraz);
                    spSureaz.setSelection(0);
                    spSureaz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                            selectedhefzha[0] = adapteraz.getItem(position);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                    dialog.setPositiveButton("تایید", (dialog1, which) -> {


                        // Adding adds thisaye, which equals ayeclass when the menu comes from a
                        // long press; an aye already in the chosen list is reported instead of
                        // added twice.
                        if (db.IsAyeInHefz(selectedhefzha[0].getID(), thisaye.getAyeid())) {
                            FancyToast.makeText(QuranPage.this, "این آیه قبلا در این لیست موجود بوده است", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

                        } else {
                            List<Ayeclass> listtmp = new ArrayList<>();
                            listtmp.add(thisaye);
                            // The position passed is the list's current count plus one, placing
                            // the aye after the existing ones.
                            db.AddAyeHaInProject(listtmp, selectedhefzha[0].getID(), selectedhefzha[0].getAyecount() + 1);
                        }

                        dialog1.dismiss();
                    });
                    dialog.setNegativeButton("انصراف", (dialog12, which) -> dialog12.dismiss());
                    dialog.setCancelable(false);
                    dialog.setView(convertView);
                    AlertDialog alert = dialog.create();
                    // Displaying Alert Message
                    alert.show();

                } else
                    FancyToast.makeText(QuranPage.this, "باید قبلا یک لیست حفظ از نوع موضوعی یا انتخابی ایجاد کرده باشید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

            } else if (id == R.id.meaning) {
            } else if (id == R.id.searchfor) {

                Intent i = new Intent(QuranPage.this, ActivitySearch.class);
                // The characters in the regular-expression class are removed from the Arabic word
                // and the result trimmed before it is handed to the search screen.
                i.putExtra("textforsearch", info.getMeaning().getArabicword().replaceAll("[\u06db\u06d6\u06d7\u06da\u06d8\u06dc\u06d9\u06e9\u064e\u0650\u064f\u0651\u064b\u0670\u064c\u064d\u0652\u06de]+", "").trim());
                i.putExtra("isfromanotheractivity", true);
                startActivity(i);
            } else if (id == R.id.settings) {
                //Inflate the dialog with custom view
                AlertDialog.Builder builderSettings = new AlertDialog.Builder(QuranPage.this);
                LayoutInflater inflater = getLayoutInflater();
                @SuppressLint("InflateParams") View dialog = inflater.inflate(R.layout.dialog_safhe_setting, null);
                builderSettings.setView(dialog);
                builderSettings.setCancelable(true);
                AlertDialog defPropDialog = builderSettings.create();

                ConstraintLayout laypageback = dialog.findViewById(R.id.layBackColor);
                ConstraintLayout layhighlight = dialog.findViewById(R.id.layHighlighColor);
                ConstraintLayout layfullscreen = dialog.findViewById(R.id.layFullScreen);
                ConstraintLayout layshowspeed = dialog.findViewById(R.id.layShowSpeed);
                Button btnBackColor = dialog.findViewById(R.id.btnBackColor);
                Button btnHighlightColor = dialog.findViewById(R.id.btnHighlightColor);
                CheckBox chnight = dialog.findViewById(R.id.chNight);
                CheckBox chframe = dialog.findViewById(R.id.chBorder);
                TextView txtfullscreen = dialog.findViewById(R.id.txtFullScreen);

                chnight.setChecked(isDarkOn);
                chframe.setChecked(isframeON);
                btnBackColor.setBackgroundColor(mycolor.getColorCode());
                btnHighlightColor.setBackgroundColor(mycolor.getHighlightColor());
                layshowspeed.setVisibility(View.GONE);

                // The handlers flip the stored flags instead of reading isChecked, so the flags
                // track the checkboxes because both start from the same values.
                chframe.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.setChecked(isframeON = !isframeON);
                    if (isframeON)
                        ShowFrame(thispagenumber);
                    else {
                        // Turning the frame off zeroes the margins ShowFrame set and hides both
                        // frame images.
                        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
                        margin.leftMargin = 0;
                        margin.topMargin = 0;
                        margin.rightMargin = 0;

                        ViewGroup.MarginLayoutParams marginDV = (ViewGroup.MarginLayoutParams) dv.getLayoutParams();
                        marginDV.leftMargin = 0;
                        marginDV.topMargin = 0;
                        marginDV.rightMargin = 0;

                        img_even.setVisibility(View.GONE);
                        img_odd.setVisibility(View.GONE);
                    }
                    storage.storeHasFrame(isframeON);
                });


                chnight.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    // Night mode inverts the page image with NEGATIVE and uses black backgrounds;
                    // turning it off restores the theme color, and the highlight is redrawn in the
                    // matching fill.
                    item.setChecked(isDarkOn = !isDarkOn);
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
                txtfullscreen.setOnClickListener(view1 -> {
                    MakePageFullScreen();
                    defPropDialog.dismiss();
                });

                Spinner spSpeed = dialog.findViewById(R.id.spSpeed);
                layhighlight.setOnClickListener(view1 ->
                        new ColorPicker(QuranPage.this).setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                            @Override
                            public void setOnFastChooseColorListener(int position, int color) {


                                // Picking a highlight color stores the swatch position, reloads
                                // the theme and leaves night mode, since night mode uses its own
                                // fill.
                                storage.storeHighlighColor(position);
                                mycolor = cdb.getpagebackFromSettings(storage.loadPageBackColorId(), storage.loadHighlighColor());
                                btnHighlightColor.setBackgroundColor(mycolor.getHighlightColor());
                                ChangeColors(mycolor.getColorCode());

                                if (isDarkOn) {
                                    isDarkOn = false;
                                    img.clearColorFilter();
                                    ChangeColors(mycolor.getColorCode());
                                    storage.storeNightCheck(isDarkOn);
                                }

                                HighlightCurrentAye(thisaye.getRealBound());


                            }

                            @Override
                            public void onCancel() {

                            }
                        }).setColors(DefaultColorsList.GetHighLightColors())
                                .setRoundColorButton(true)
                                .setDefaultColorButton(mycolor.getColorCode())
                                .setColumns(5)
                                .setTitle("یک رنگ را انتخاب نمایید.")
                                .show());

                laypageback.setOnClickListener(view1 -> new ColorPicker(QuranPage.this).setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {

                        // The background id is stored as swatch position plus one, so the first
                        // swatch stores 1; as with highlights, night mode is switched off.
                        storage.storePageBackColorId(position + 1);
                        mycolor = cdb.getpagebackFromSettings(storage.loadPageBackColorId(), storage.loadHighlighColor());
                        btnBackColor.setBackgroundColor(mycolor.getColorCode());
                        ChangeColors(mycolor.getColorCode());
                        if (isDarkOn) {
                            isDarkOn = false;
                            img.clearColorFilter();
                            ChangeColors(mycolor.getColorCode());
                            storage.storeNightCheck(isDarkOn);
                        }
                        HighlightCurrentAye(thisaye.getRealBound());

                    }

                    @Override
                    public void onCancel() {

                    }
                }).setColors(cdb.GetBackgroundColors())
                        .setRoundColorButton(true)
                        .setDefaultColorButton(mycolor.getColorCode())
                        .setColumns(5)
                        .setTitle("یک رنگ را انتخاب نمایید.")
                        .show());

                defPropDialog.show();
            }

            return true;
        });

        popupMenu.show();
        popupMenu.setOnDismissListener(menu -> {


        });
    }

    /**
     * Toggles full-screen reading. Entering hides the footer and derives ratios from the page area
     * minus the info bar, so a 720-pixel-wide area gives widthratio 0.5625; leaving restores the
     * footer and the saved ratios. The page is then reloaded with the new ratios.
     */
    private void MakePageFullScreen() {
        if (!isPageFullScreen) {
            sliding_layout.setVisibility(View.GONE);
            img_showfooter.setVisibility(View.VISIBLE);
            int heightrelative = pagerelative.getHeight() - layinfo.getHeight();

            widthratio = (float) pagerelative.getWidth() / 1280;
            heightratio = (float) heightrelative / 2071;
        } else {
            img_showfooter.setVisibility(View.GONE);
            sliding_layout.setVisibility(View.VISIBLE);
            Float[] list = db.getwidthheighratio();
            widthratio = list[0];
            heightratio = list[1];
        }
        isPageFullScreen = !isPageFullScreen;
        AfterChangeRatio();
    }

    /**
     * Reloads the shown page with the new ratios by setting Pageindex two below the page number
     * before GetNextPageAndAyat adds one, which lands on the same page when the list index equals
     * page number minus one.
     */
    private void AfterChangeRatio() {
        Pageindex = thispagenumber - 2;
        GetNextPageAndAyat(true, false);
        HighlightCurrentAye(thisaye.getRealBound());

        if (isDarkOn) {
            footerback.setBackgroundColor(darkFooterColor);
            layinfo.setBackgroundColor(darkFooterColor);
        } else {
            footerback.setBackgroundColor(Color.parseColor("#bbffffff"));
            layinfo.setBackgroundColor(Color.parseColor("#bbffffff"));

        }
    }

    /**
     * Completion callback for one play of the current aye. After the pause it replays while the
     * count is below tedadtekrar; otherwise it loops or ends the range, moves to the next aye, or
     * to the next page's first aye, and stops when none is left. With tedadtekrar 3 the aye plays
     * three times before moving on.
     */
    @Override
    public void updateUi() {
        tedadePakhshFeli++;
        //      agar mizane darang  1000 bashad yani "به میزان قرائت" mibashad lazem ast ke zaman darang ra az tabe bedast avrim
        long delay = pauseSeccond == 1000 ? player.getDurationOfFile() + 1000L : pauseSeccond * 1000L;

        new Handler().postDelayed(() -> {
            if (tedadePakhshFeli < tedadtekrar) {
                if (isplaying)
                    sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
            } else {
                if (player != null)
                    player.stopMedia();

                tedadePakhshFeli = 0;
                // With tedadeTekrarLimit 2, the first finish of the range end sets the pass count
                // to 1 and jumps back to the start; the second resets it, stops and still jumps
                // back so the range start is current.
                if (limitPlay && thisaye.getAyeid() == selectedPlayToAye.getAyeid()) {
                    ++tedadePakhshLimitFeli;
                    if (tedadePakhshLimitFeli < tedadeTekrarLimit)
                        GOTOAYE(selectedPlayFromAye);
                    else {
                        tedadePakhshLimitFeli = 0;
                        isplaying = false;
                        btnplay.setImageResource(R.drawable.ic_play);
                        GOTOAYE(selectedPlayFromAye);

                    }
                } else {
                    if (shomareshgarPage < AllAyemap.get(thispagenumber).size() && isplaying) {
                        getnextaye();

                    } else if (shomareshgarPage == AllAyemap.get(thispagenumber).size() && GetNextPageAndAyat(false, false)) {
                        shomareshgarPage = 0;
                        getnextaye();
                    } else {
                        isplaying = false;
                        btnplay.setImageResource(R.drawable.ic_play);
                    }
                }
            }
        }, delay);
    }

    /**
     * A failed play clears the download flag so the next attempt checks the files again, and
     * resets the play button.
     */
    @Override
    public void OnPlayFailed() {
        wasfirstcheckofdownload = false;
        isplaying = false;
        btnplay.setImageResource(R.drawable.ic_play);
        FancyToast.makeText(getApplicationContext(), "پخش فایل با خطا رو به رو شد", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }

    /**
     * Marks the current page's files as checked and starts playing the current aye.
     */
    @Override
    public void onDownloadComplete(int position) {
        wasfirstcheckofdownload = true;
        FirstTimePlay();
    }

    @Override
    public void onDownloadFailed() {
        // Posted to the UI thread before showing the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FancyToast.makeText(getApplicationContext(), "دانلود با خطا رو به رو شد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        });
    }

    /**
     * Plays the opening phrase from a raw resource named "b_" plus the reciter's path and sets
     * BismillahIsPlayed; when it completes and playback is still on, the current aye's audio
     * starts.
     */
    public void BismillahPlayer() {
        try {

            isplaying = true;
            BismillahIsPlayed = true;

            bplayer = new MediaPlayer();
            bplayer = MediaPlayer.create(this, context.getResources().getIdentifier("b_" + qari.getPath(), "raw", context.getPackageName()));

            bplayer.setOnPreparedListener(MediaPlayer::start);
            bplayer.setOnCompletionListener(mp -> {
                if (isplaying)
                    audioPlayer(shomareshgar);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*******************       Player Helpers   ************************************************************************************
    public void audioPlayer(int audioIndex) {
        //Check is service is active
        if (!serviceBound) {
            storage.storeAudio(audioList);
            storage.storeAudioIndex(audioIndex);
            storage.storeQari(qari.getPath());

            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //Store the new audioIndex to SharedPreferences
            storage.storeAudioIndex(audioIndex);
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(QuranPage.Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The reciter list is rebuilt on every resume, so changes made on another screen are shown on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();

        qarilist = cdb.GetQarilist(0, "hefzproject", db);
        AdaptRQuranPage adapter = new AdaptRQuranPage(qarilist, db, cdb);
        recyclerView.setAdapter(adapter);
    }

    private void GoToQariOneDl() {
        Intent intent = new Intent(this, ListOfQariForDL.class);

        startActivity(intent);
    }

    /**
     * Saves the shown page number each time the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();

        storage.storeQuranPage(thispagenumber);
    }

    /**
     * Returns the list index of the page minus one, ready for GetNextPageAndAyat to add one; page
     * at index 4 returns 3, and a page not in the list returns 0, so the step opens index 1.
     */
    private int GetPageIndexOfAye(int pagenumber) {
        int index = 0;
        for (int i = 0; i < pagenumberlist.size(); i++) {
            if (pagenumberlist.get(i) == pagenumber) {
                index = i - 1;
                break;
            }
        }
        return index;
    }

    /**
     * Opens the aye's page and makes that aye current by setting shomareshgarPage to its position
     * in the page before getnextaye reads it.
     */
    private void GOTOAYE(Ayeclass ayeclass) {
        Pageindex = GetPageIndexOfAye(ayeclass.getPage());
        if (GetNextPageAndAyat(false, false)) {
            shomareshgarPage = ayeclass.getPositionInPage();
            shomareshgar = ayeclass.getIndexinlist();
            getnextaye();
        }
    }

    /**
     * Returns the map's own instance of the aye with this id on that page, which carries its page
     * position and rescaled bounds, or an empty Ayeclass when none matches; with duplicates the
     * last one wins.
     */
    private Ayeclass GetAyeIndexInMapInPage(int ayeid, int pagenumber) {
        Ayeclass found = new Ayeclass();

        for (Ayeclass ayeclass : AllAyemap.get(pagenumber)) {
            if (ayeclass.getAyeid() == ayeid) {
                found = ayeclass;
            }
        }
        return found;
    }

    /**
     * Dialog for the limited-play range. Sure spinners start at the current bounds, aye spinners
     * are rebuilt for each chosen sure, and selection handlers keep the end sure from falling
     * before the start sure. On confirm the range must span 1 to 700 ayes.
     */
    @SuppressLint("SetTextI18n")
    private void openSelectAyatDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(QuranPage.this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_select_oneaye, null);

        final Spinner spAyeAz = view.findViewById(R.id.spinayeaz);
        final Spinner spAyeTa = view.findViewById(R.id.spinayeta);
        final Spinner spSureaz = view.findViewById(R.id.spinsureaz);
        final Spinner spSureta = view.findViewById(R.id.spinsureta);
        TextView dialogOnvan = view.findViewById(R.id.textOnvan);
        dialogOnvan.setText("انتخاب محدوده ی آیات");

        final int[] selectedaz = {1};
        final int[] selectedta = {1};

        Surelist = cdb.Getsure();


        final SpinAdapterSureName adapteraz = new SpinAdapterSureName(QuranPage.this, R.layout.spin_item_smaller, Surelist);
        spSureaz.setAdapter(adapteraz);
        // The spinner position is the sure number minus one, so sure 1 is the first entry.
        spSureaz.setSelection(selectedPlayFromAye.getSnumber() - 1);

        final SpinAdapterSureName adapterta = new SpinAdapterSureName(QuranPage.this, R.layout.spin_item_smaller, Surelist);
        spSureta.setAdapter(adapterta);
        spSureta.setSelection(selectedPlayToAye.getSnumber() - 1);


        spSureaz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                selecsureAz = adapteraz.getItem(position);

                // Aye choices run from 1 to the sure's aye count, so a sure of 7 ayes offers 1 to
                // 7.
                Integer[] items = new Integer[selecsureAz.getAyecount()];
                for (int i = 0; i < selecsureAz.getAyecount(); i++) {
                    items[i] = i + 1;
                }

                adapterayeaz = new ArrayAdapter<>(QuranPage.this, R.layout.spin_item_smaller, items);
                spAyeAz.setAdapter(adapterayeaz);
                spAyeAz.setSelection(selectedPlayFromAye.getAyeNumber() - 1);

                // Choosing a start sure after the end sure moves the end sure to match; otherwise
                // an already chosen end is reselected.
                if (spSureta.getSelectedItemPosition() < position) {
                    spSureta.setSelection(position);

                } else if (selectedPlayToAye.getAyeNumber() != 0) {
                    spSureta.setSelection(selectedPlayToAye.getSnumber() - 1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spSureta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                selecsureTa = adapterta.getItem(position);

                Integer[] items = new Integer[selecsureTa.getAyecount()];
                for (int i = 0; i < selecsureTa.getAyecount(); i++) {
                    items[i] = i + 1;
                }
                adapterayeta = new ArrayAdapter<>(QuranPage.this, R.layout.spin_item_smaller, items);
                spAyeTa.setAdapter(adapterayeta);

                if (spSureaz.getSelectedItemPosition() > position) {
                    spSureaz.setSelection(position);
                }

                // An unset end defaults to the last aye of the chosen sure.
                if (selectedPlayToAye.getAyeNumber() != 0) {
                    spAyeTa.setSelection(selectedPlayToAye.getAyeNumber() - 1);
                } else
                    spAyeTa.setSelection(selecsureTa.getAyecount() - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spAyeAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                selectedaz[0] = adapterayeaz.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spAyeTa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                selectedta[0] = adapterayeta.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        dialog.setPositiveButton("تایید", (dialog1, which) -> {

            // Range size comes from aye ids, so ids 10 to 15 give 6 ayes, and an end before the
            // start gives 0 or less and is refused.
            int ayeazId = cdb.GetIdOfAyeBySureAndAye(selecsureAz.getID(), selectedaz[0]);
            int ayetaId = cdb.GetIdOfAyeBySureAndAye(selecsureTa.getID(), selectedta[0]);
            int rangeSize = ayetaId - ayeazId + 1;

            if (rangeSize <= 700 && rangeSize >= 1) {

                selectedPlayFromAye = cdb.GetOneAyeByIdForTafsir(new String[]{ayeazId + ""});
                // The database aye is swapped for the map's instance so the range bounds carry
                // page positions that GOTOAYE can use.
                selectedPlayFromAye = GetAyeIndexInMapInPage(selectedPlayFromAye.getAyeid(), selectedPlayFromAye.getPage());
                txtAyeAz.setText(selectedPlayFromAye.getSname() + " (" + selectedPlayFromAye.getAyeNumber() + " )");

                //region <<<<< Select SureTA | AyeTA >>>>>
                selectedPlayToAye = cdb.GetOneAyeByIdForTafsir(new String[]{ayetaId + ""});
                selectedPlayToAye = GetAyeIndexInMapInPage(selectedPlayToAye.getAyeid(), selectedPlayToAye.getPage());
                txtAyeTa.setText(selectedPlayToAye.getSname() + " (" + selectedPlayToAye.getAyeNumber() + " )");
                //endregion

                dialog1.dismiss();
            } else
                FancyToast.makeText(QuranPage.this, "محدوده آیات آزمون باید بین 1 تا 700 آیه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

        });
        dialog.setNegativeButton("انصراف", (dialog12, which) -> dialog12.dismiss());
        dialog.setCancelable(false);
        dialog.setView(view);
        AlertDialog alert = dialog.create();
        // Displaying Alert Message
        alert.show();
    }

    /**
     * Sets the page background; pure black selects the dark footer color, anything else a
     * translucent white footer and the theme's highlight color for day mode.
     */
    private void ChangeColors(int BackgroundColorCode) {
        pagerelative.setBackgroundColor(BackgroundColorCode);
        if (BackgroundColorCode == Blackcolor) {
            footerback.setBackgroundColor(darkFooterColor);
            layinfo.setBackgroundColor(darkFooterColor);
        } else {
            footerback.setBackgroundColor(Color.parseColor("#bbffffff"));
            layinfo.setBackgroundColor(Color.parseColor("#bbffffff"));
            lightHighlight = mycolor.getHighlightColor();
        }

    }

    /**
     * Zero saturation turns the view's colors to grayscale.
     */
    public void setGray(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(filter);
    }

    /**
     * Builds the download check list for the given ayes. Before the first check of a page each
     * aye's file path and URL are built from the reciter's path and link; after it the values
     * already kept on each aye are reused.
     */
    private List<AudioFile> MakeAudioList(List<Ayeclass> ayeclasses) {
        List<AudioFile> audioFiles = new ArrayList<>();
        String StoreUri = new GetSpecificUri().MakeUri(this);

        for (int i = 0; i < ayeclasses.size(); i++) {
            String path;
            String url;

            if (!wasfirstcheckofdownload) {
                path = ayeclasses.get(i).MakeFilePath(qari.getPath(), this, StoreUri);
                url = ayeclasses.get(i).MakeUrl(qari.getLink());
            } else {
                path = ayeclasses.get(i).getFilePath();
                url = ayeclasses.get(i).getUrl();
            }


            audioFiles.add(new AudioFile(
                    url,
                    ayeclasses.get(i).getAyeNumber() + ".mp3",
                    path));

        }
        return audioFiles;
    }

    @Override
    public void onFileDownloaded(AudioFile file) {

    }

    @Override
    public void onQariChaned(Qari qari, int ImageId) {
    }

    @Override
    public void onDeleteComplete(int position) {

    }

    /**
     * Touch handling for the page image and drawing view.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            float leftpos = event.getX();
            float toppos = event.getY();
            if (searchinHighlightforXY(leftpos, toppos)) {
                showayeonetime();
            } else {
                Ayeclass a = searchinrectsforXY(leftpos, toppos);
                if (a != null) {
                    if (player != null)
                        player.stopMedia();

                    tedadePakhshFeli = 0;
                    tedadePakhshLimitFeli = 0;
                    cb_limit_play.setChecked(false);

                    shomareshgarPage = a.getPositionInPage();
                    shomareshgar = a.getIndexinlist();
                    getnextaye();
                }
            }
            return true;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onLongPress(MotionEvent e) {
            float leftpos = e.getX();
            float toppos = e.getY();
            Ayeclass a = searchinrectsforXY(leftpos, toppos);
            if (a != null) {
                menuview.setX(leftpos);
                menuview.setY(toppos);

                isplaying = false;
                if (player != null)
                    player.stopMedia();
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                shomareshgarPage = a.getPositionInPage();
                shomareshgar = a.getIndexinlist();
                getnextaye();

                AyeInfo info = searchinGLYPHrectsforXY(leftpos, toppos, a.getAyeid());

                ShowMENU(menuview, thisaye, true, info);

            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ((e1.getX() - e2.getX()) > MIN_SWIPPING_DISTANCE && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                // swiped from right to left
                isplaying = false;
                if (player != null)
                    player.stopMedia();

                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                btnplay.setImageResource(R.drawable.ic_play);
                trytoGoPrevPage();

            } else if ((e2.getX() - e1.getX()) > MIN_SWIPPING_DISTANCE && Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                isplaying = false;
                if (player != null)
                    player.stopMedia();
                tedadePakhshFeli = 0;
                tedadePakhshLimitFeli = 0;
                cb_limit_play.setChecked(false);
                btnplay.setImageResource(R.drawable.ic_play);
                trytoGonextPage(false);
            }
            return false;
        }
    }

}
