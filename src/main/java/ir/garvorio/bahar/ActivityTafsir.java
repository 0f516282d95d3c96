/*
 * Shows the text of one aye from ContentsDb next to content chosen by a radio group: text from a
 * TranslatesDb table (radiotarjome or radiotafsir), a getWordByWord grid (radiomaani), or an mp3
 * streamed with MediaPlayer (radiotafsiraudio). Selection flows one way: setting the sure spinner
 * refills the aye-number spinner, and that spinner's selection calls GetMatn, which loads the aye,
 * stores its id in ayeId and shows the views of the checked mode. Buttons and horizontal flings
 * never call GetMatn themselves; they step ayeId and move these spinners. All modes share the
 * spChoose spinner, which is rebuilt on each mode change, and isFirstTimeChoose swallows the
 * selection event that each rebuild fires. Playback is split between SrartPlaying, which chooses
 * between resuming and loading, and audioPlayer, which builds the player; a Timer task and a
 * Handler runnable keep the seek bar and the time label current.
 */
package ir.garvorio.bahar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRWordbyWord;
import ir.garvorio.bahar.adapters.SpinAdapterAudioTafsir;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.adapters.SpinAdapterTranslate;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.classes.Meaning;
import ir.garvorio.bahar.classes.ShowMeaningState;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.classes.TafsirAudio;
import ir.garvorio.bahar.classes.Translator;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.RtlGridLayoutManager;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ActivityTafsir extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    /**
     * The three databases are opened once in onCreate and read from then on; UserDb also receives
     * the translator id chosen in spChoose.
     */
    private UserDb db;
    private ContentsDb cdb;
    private TranslatesDb tdb;
    ImageView copy,share, next, prev, btnColor,btnSize, btnFullScreen,btnVisibleMeaning,imgTafsirAUdio;
    private SeekBar seekBar;
    private ImageView btnplay;
    private TextView tvDuration,tvControl_onvan,tvTimer,tvTafsirAudioOnvan;
    RecyclerView.LayoutManager mLayoutManager;
    private GestureDetector gdt;
    /**
     * Fling thresholds for GestureListener: horizontal travel in pixels and horizontal speed in
     * pixels per second must both exceed 100.
     */
    private static final int MIN_SWIPPING_DISTANCE=100;
    private static final int THRESHOLD_VELOCITY=100;
    /**
     * ayeId is the global id that GetMatn last loaded, and next, prev and swipes step it between 1
     * and 6236. sureId (a 1-based spinner position) and ayenumber are the intent's starting point.
     */
    int ayeId = 0;
    int sureId = 0;
    int ayenumber = 0;
    boolean isFullScreen;
    private  SpinAdapterSureName adapter;
    private  SpinAdapterTranslate tradapter;
    private SpinAdapterAudioTafsir atAdapter;
    TextView tvTarjome,tvonvan;
    private TextView tvAyeMatn;
    Spinner spAyeNumber,spChoose, spSure;
    private  RecyclerView recyclerView;
    private  ScrollView scrollView,scrollviewMatn;
     SharedStorageUtils storage;
    RadioButton rbTarjome;
    RadioGroup radioGroup;
    private  FrameLayout fl_control;
    private FrameLayout flwordbyword,flmatn,flonvan;
    /**
     * isFirstTimeChoose makes the spChoose listener skip one event after each adapter rebuild;
     * isFirstTime lets the first sure selection open the intent's aye; isLastAye tells the sure
     * listener to open the new sure at its last aye after a backward step.
     */
    private  boolean isFirstTimeChoose = true,isFirstTime, isLastAye;
    ArrayList<Sureclass> surelist = new ArrayList<>();
    /**
     * The sure selected in spSure; its id and aye count size the aye-number spinner and bound
     * every navigation step.
     */
    Sureclass selecsure = new Sureclass();
    ArrayList<Translator> trlist = new ArrayList<>();
    Translator selectranslate = new Translator();
    AdaptRWordbyWord adapterMeaning;
    /**
     * The aye last loaded by GetMatn. Copy, share, navigation and the tafsir titles all read it,
     * so they rely on GetMatn having run at least once.
     */
    private Ayeclass thisaye;
    /**
     * mplayer is replaced by every audioPlayer call. isplaying stays true while paused so
     * SrartPlaying can resume the same track; completion and a change of audio source clear it.
     */
    MediaPlayer mplayer;
    boolean isplaying = false;
    /**
     * audiourl is the mp3 address for the aye on screen and is rebuilt by GetMatn; playingUrl is
     * the address loaded in mplayer. Comparing the two tells a resume from a new track.
     */
    private String audiourl,playingUrl;
    /**
     * One Timer for the life of the screen: audioPlayer schedules a ProgressUpdate on it for each
     * track, and onDestroy cancels it.
     */
    private Timer timer;
    ArrayList<Meaning> MeaningList ;
    /**
     * prepared gates seekTo on user drags; audioPlayer clears it for a new track, and the player's
     * prepared callbacks set it again.
     */
    private boolean changing,prepared;
    /**
     * mHandler and mRunnable drive the elapsed-time label. StartTimer is the only place that
     * assigns them, so they stay null until playback first starts.
     */
    Runnable mRunnable;
    Handler mHandler;
    /**
     * The seek bar's update task of the track loaded; a new track cancels the one before.
     */
    private TimerTask progressUpdate;
    /**
     * Display state pushed to every Meaning in the grid; btnVisibleMeaning cycles it.
     */
    private ShowMeaningState currentSate =    ShowMeaningState.Show ;
    /**
     * The audio source picked in spChoose in audio mode. Its table name, base URL and drawable
     * name produce the title, the mp3 address and the image.
     */
    TafsirAudio selectedTafsirAudio;
    /**
     * Holds the two audio sources; it is refilled only when GetMatn rebuilds the spinner in audio
     * mode.
     */
    List<TafsirAudio> tafsirAudioList;
    /**
     * Binds the views, opens the databases, fills the sure and translator spinners and wires every
     * listener. The first aye is shown only once the spinner chain below runs. The method ends by
     * applying the saved colors and text size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsir);
        isplaying=false;
        selectedTafsirAudio=new TafsirAudio();
        tafsirAudioList=new ArrayList<>();
        mplayer= new MediaPlayer();
        MeaningList =new ArrayList<>();
        copy =findViewById(R.id.btn_copy);
        share=findViewById(R.id.btn_share);
        next =findViewById(R.id.btnnext);
        prev =findViewById(R.id.btnprev);
        btnColor =findViewById(R.id.btncolor);
        btnFullScreen =findViewById(R.id.btnfull);
        btnVisibleMeaning =findViewById(R.id.btnVisible);
        btnSize =findViewById(R.id.btnsize);
        tvTimer =findViewById(R.id.txt_audio_timer);
        tvDuration =findViewById(R.id.txt_audio_duration);
        imgTafsirAUdio =findViewById(R.id.img_tafsiraudio);
        tvTafsirAudioOnvan =findViewById(R.id.txt_tafsiraudio_onvan);
        fl_control =findViewById(R.id.fl_audio_control);
        flwordbyword =findViewById(R.id.flwordbyword);
        flonvan =findViewById(R.id.flonvan);
        spAyeNumber =findViewById(R.id.spinneraye);
        spSure =findViewById(R.id.spinnersure);
        spChoose =findViewById(R.id.spinnerchoose);
        tvTarjome =findViewById(R.id.txtMatn);
        tvonvan =findViewById(R.id.tvonvan);
        tvAyeMatn =findViewById(R.id.txt_ayematn);
        recyclerView =findViewById(R.id.recyclerview);
        scrollView =findViewById(R.id.scrollView);
        scrollviewMatn =findViewById(R.id.scrollViewmatn);
        radioGroup =findViewById(R.id.radioGroup1);
        rbTarjome =findViewById(R.id.radiotarjome);
        // Each extra reads as 0 when it is absent.
        ayeId =getIntent().getIntExtra("ayeid", 0);
        sureId =getIntent().getIntExtra("sureid", 0);
        ayenumber = getIntent().getIntExtra("ayenumber", 0);
        btnplay =findViewById(R.id.btn_play2);
        seekBar =findViewById(R.id.seekBar);
        tvControl_onvan =findViewById(R.id.txt_audio_onvan);
        flmatn =findViewById(R.id.flmatn);

        // Opened before the spinners are filled, because their lists come from cdb.
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        tdb = TranslatesDb.getInstance(this);
        tdb.open();
        isFirstTime =true;
        isLastAye =false;
        isFullScreen =false;
        Typeface font = Typeface.createFromAsset(getAssets(),
                "me_quran.ttf");
        tvAyeMatn.setTypeface(font);

        // Four columns by default; btnSize switches the grid to three once the meaning font size
        // is above 18.
        mLayoutManager = new RtlGridLayoutManager(this,4);
        recyclerView.setLayoutManager(mLayoutManager);
        storage = new SharedStorageUtils(getApplicationContext());
        gdt=new GestureDetector(new GestureListener());
        // Returning true keeps every event of a touch sequence coming to this view, so the
        // detector sees the whole down-move-up pattern it needs to report a fling. Taps and
        // presses on the text are consumed as well.
        tvTarjome.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);

            return true;
        });
        // Starts with GetTranslatorlist; GetMatn swaps the adapter whenever the mode changes.
        trlist = cdb.GetTranslatorlist();
        tradapter = new SpinAdapterTranslate(this, R.layout.spin_item_smaller,trlist);
        spChoose.setAdapter(tradapter);
        surelist= cdb.Getsure();
        adapter = new SpinAdapterSureName(this, R.layout.spin_item_smaller,surelist);
        spSure.setAdapter(adapter);

        // Positions are 0-based and aye numbers 1-based, so position 4 asks cdb for the id of aye
        // 5 of the selected sure. firsitime is true here, which lets a tafsir screen whose title
        // would not change stay as it is.
        spAyeNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                GetMatn(false ,cdb.GetIdOfAyeBySureAndAye(selecsure.getID(),pos + 1),true);

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spSure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Chooses the aye to select in the refilled number spinner: the intent's aye on
                // the first call, the last aye after a backward step, and 0 otherwise.
                selecsure = adapter.getItem(pos);
                //Fill ayenumber Spinner
                if (isFirstTime) {
                    FillAyeNumberSpinner(selecsure.getAyecount(),ayenumber);
                    isFirstTime =false;
                } else {
                    if (isLastAye)  {
                        FillAyeNumberSpinner(selecsure.getAyecount(),selecsure.getAyecount());
                        isLastAye = false;
                    } else {
                        FillAyeNumberSpinner(selecsure.getAyecount(),0);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                Log.e("isFirstTimeChoose", isFirstTimeChoose +"");

                // The first event after a rebuild, or after the startup selection, only clears the
                // flag, so restoring a saved choice neither writes it back nor reloads the text.
                if (isFirstTimeChoose) {
                    isFirstTimeChoose =false;
                } else {
                    // Each mode saves its choice in its own place: the translator id in UserDb,
                    // and the tafsir and audio indexes in SharedStorageUtils.
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radiotarjome) {
                        selectranslate = tradapter.getItem(position);
                        db.updateTranslateId(selectranslate.getId());
                    }
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radiotafsir) {
                        selectranslate = tradapter.getItem(position);
                        storage.storeTafsirSpinnerindex(position);
                    }
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radiotafsiraudio) {
                        selectedTafsirAudio=atAdapter.getItem(position);
                        storage.storeAudioTafsirSpinnerindex(position);
                        tvTafsirAudioOnvan.setText("تفسیر صوتی آنلاین "+selectedTafsirAudio.getName());
                        // Looks up the drawable by the name getPic holds; getIdentifier gives 0
                        // when no drawable has that name.
                        int imageResource = getApplicationContext().getResources().getIdentifier(selectedTafsirAudio.getPic(), "drawable", getApplicationContext().getPackageName());
                        imgTafsirAUdio.setImageResource(imageResource);
                        // Changing the source drops the play state: the old track stops if it is
                        // playing, and the next press of play loads the new source through
                        // audioPlayer.
                        isplaying=false;
                        btnplay.setImageResource(R.drawable.ic_play);
                        if (mplayer != null && mplayer.isPlaying()) {
                            mplayer.stop();
                            mHandler.removeCallbacks(mRunnable);
                          }
                        Log.e("CHANGED",position+" -- "+selectedTafsirAudio.getName());
                    }
                    // Reloads the aye on screen with the new choice; firsitime is false, so tafsir
                    // text is refreshed even when its title is unchanged.
                    GetMatn(false ,cdb.GetIdOfAyeBySureAndAye(selecsure.getID(),spAyeNumber.getSelectedItemPosition() + 1),false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // This selection starts the chain: the sure listener fills the number spinner at the
        // intent's aye, and that spinner's listener makes the first GetMatn call.
        spSure.setSelection(sureId-1);
        // Restores the saved translator; the event this fires is the one that isFirstTimeChoose
        // skips.
        spChoose.setSelection(tradapter.getPosition(cdb.getTranslatorFromSettings()));
        prepared = false;

        timer =new Timer();
        // Only user drags seek. Progress set from ProgressUpdate arrives with fromUser false, so
        // it never loops back into seekTo, and no seek happens before the track is prepared.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (prepared && fromUser) {
                    mplayer.seekTo(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Pauses only when the loaded track is this aye's and is audibly playing; any other press
        // checks the server and then plays. Because isplaying is tested first, playingUrl is read
        // only after a play request has been made.
        btnplay.setOnClickListener(view -> {

            if (isplaying && mplayer!=null && playingUrl.equals(audiourl) && mplayer.isPlaying()) {
                mplayer.pause();
                tvControl_onvan.setText("");
                btnplay.setImageResource(R.drawable.ic_play);

            }
            else
            {

                    // The check runs asynchronously: SrartPlaying runs later, in Volley's
                    // response. A failure only shows the toast from isInternetAvailable and writes
                    // a log line.
                    isInternetAvailable(this, hasinternet -> {
                        if (hasinternet) {
                            SrartPlaying();
                        } else
                        {
                            Log.e("Nooo","no");
                        }
                    });

            }
        });

        // A mode change rebuilds spChoose for that mode (fillspinnerchoices true), so the flag is
        // set first to swallow the selection the rebuild fires. Before the first aye has loaded
        // there is nothing to reload.
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {

            isFirstTimeChoose = true;
            if(thisaye!=null)
             GetMatn(true, thisaye.getAyeid(),false);
        });

        // Copies the shown text, then four spaces, the sure name, "  - " and the aye number.
        // Nothing is copied while the text view is empty.
        copy.setOnClickListener(view -> {
            if(!tvTarjome.getText().equals(""))
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", tvTarjome.getText() + "    " + thisaye.getSname() + "  - " + thisaye.getAyeNumber());
                clipboard.setPrimaryClip(clip);
                FancyToast.makeText(getApplicationContext(), "محتوا کپی شد",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        });

        // Sends the same composed text as copy, as text/plain, through the system chooser.
        share.setOnClickListener(view -> {
            if(!tvTarjome.getText().equals(""))
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, tvTarjome.getText() + "    " + thisaye.getSname() + "  - " + thisaye.getAyeNumber());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "آیه");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share...");
                startActivity(shareIntent);
            }
        });

        // Inside a sure it refills the number spinner at the next aye. At the sure's last aye it
        // moves spSure one item on instead, and the sure listener refills the number spinner for
        // that sure. The spinner listeners load the text; ayeId is bumped here and then set again
        // by GetMatn.
        next.setOnClickListener(view -> {

            if (ayeId < 6236)  {
                ayeId= ayeId + 1;
                if (thisaye.getAyeNumber() < selecsure.getAyecount()) {
                    FillAyeNumberSpinner(selecsure.getAyecount(),thisaye.getAyeNumber() + 1);
                } else if (selecsure.getID() < 114) {
                    spSure.setSelection(spSure.getSelectedItemPosition() + 1);
                }
            }
        });

        // Mirror of next. At aye 1 of a sure it sets isLastAye first: from sure 3, spSure moves to
        // position 1, and the number spinner is filled to that sure's aye count with its last item
        // selected.
        prev.setOnClickListener(view -> {
            if (ayeId > 1)  {
                ayeId= ayeId - 1;
                if (thisaye.getAyeNumber() > 1) {
                    FillAyeNumberSpinner(selecsure.getAyecount(),thisaye.getAyeNumber() - 1);
                } else if (selecsure.getID() > 1) {
                    isLastAye = true;
                    spSure.setSelection(spSure.getSelectedItemPosition() - 1);
                }
            }
        });

        // Toggles the radio group and the lay_matn frame together, and flips the button icon to
        // match.
        btnFullScreen.setOnClickListener(view -> {
            isFullScreen=!isFullScreen;
            FrameLayout lay_matn = findViewById(R.id.lay_matn);
            if(isFullScreen)
            {
                radioGroup.setVisibility(View.GONE);
                lay_matn.setVisibility(View.GONE);
                btnFullScreen.setImageResource(R.drawable.ic_baseline_fullscreen_exit_24);

            }
            else
            {
                radioGroup.setVisibility(View.VISIBLE);
                lay_matn.setVisibility(View.VISIBLE);


                btnFullScreen.setImageResource(R.drawable.ic_baseline_fullscreen_24);

            }

        });

        // The picker offers cdb's background colors, with the default button taken from
        // getpagebackFromSettings for the saved id and highlight color.
        btnColor.setOnClickListener(view -> new ColorPicker(ActivityTafsir.this)
                .setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {

                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {

                        // Saves the 1-based id, position + 1, even in night mode; there it is only
                        // stored, and the fixed dark colors stay.
                        storage.storeTafsirBackColorId(position+1);
                        int nightModeFlags =
                                getResources().getConfiguration().uiMode &
                                        Configuration.UI_MODE_NIGHT_MASK;

                        switch (nightModeFlags) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                FancyToast.makeText(getApplicationContext(), " حالت شب فعال است",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                                break;
                            default:

                                ColorOfTheme cardbackcolor=new ColorOfTheme();

                                cardbackcolor=cdb.getcardbackFromSettings( storage.loadTafsirBackColorId());
                                flmatn.setBackgroundColor(cardbackcolor.getColorCode());
                                // Ids of 17 or less get black text and higher ids get the dark
                                // card color; for example, id 12 gives black text on its
                                // background.
                                if(cardbackcolor.getId()<=17) // yellow wite states
                                    tvTarjome.setTextColor(Color.BLACK);
                                else  // dark states
                                    tvTarjome.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                                break;
                        }

                    }

                    @Override
                    public void onCancel(){
                    }
                })
                // set all cust theme colors to ColorPicker
                .setColors(cdb.GetBackgroundColors())
                // set true for set round colors instead squares
                .setRoundColorButton(true)
                // add default color button to ColorPicker
                .setDefaultColorButton(cdb.getpagebackFromSettings( storage.loadTafsirBackColorId(),storage.loadHighlighColor()).getColorCode())
                // set number of columns if you use SQUARES_LARGE || SQUARES_SMALL
                .setColumns(5)

                .setTitle("یک رنگ را انتخاب نمایید.")
                .show());

        // In the two text modes the size cycles through 16, 18, 20, 22, 24 and back to 16 and is
        // saved each time. In the meaning mode the adapter changes its own size instead.
        btnSize.setOnClickListener(view -> {

            if(radioGroup.getCheckedRadioButtonId() == R.id.radiotarjome || radioGroup.getCheckedRadioButtonId() == R.id.radiotafsir ){
                int size2 = storage.loadTafsirfontsize();

                // The wrap happens only at exactly 24: a stored 22 becomes 24, and 24 becomes 16.
                if(size2==24)
                    size2=16;
                else
                    size2=size2+2;
                tvTarjome.setTextSize(TypedValue.COMPLEX_UNIT_SP, size2);
                storage.storeTafsirfontsize(size2);
            }
            else if(radioGroup.getCheckedRadioButtonId() == R.id.radiomaani){
                // adapterMeaning exists here because GetMatn builds it when the radiomaani branch
                // runs.
                adapterMeaning.ChangeTextSize();
                if(storage.loadMeaningfontsize()>18)
                  mLayoutManager     = new RtlGridLayoutManager(this,3);
                else
                    mLayoutManager    = new RtlGridLayoutManager(this,4);

                recyclerView.setLayoutManager(mLayoutManager);
            }

        });

        // Walks the state ordinal through 0, 1, 2, 3 and back to 0, sets it on every Meaning in
        // the list the grid shows, picks the matching icon and redraws the grid. GetMatn makes
        // this button visible only in the meaning mode, where adapterMeaning is built.
        btnVisibleMeaning.setOnClickListener(view -> {

            int a= currentSate.ordinal();
            a=a+1;
            if(a>3)
                a=0;
            currentSate=ShowMeaningState.values()[a];
            for (Meaning m:MeaningList) {
                m.setShowMeaningState(currentSate);
            }
            if(currentSate==ShowMeaningState.Show)
            {
                btnVisibleMeaning.setImageResource(R.drawable.ic_action_65000);
                btnVisibleMeaning.setImageResource(R.drawable.ic_action_65000);
            }
            else if(currentSate==ShowMeaningState.Hide)
            {
                btnVisibleMeaning.setImageResource(R.drawable.ic_action_hide);
            }
            else if(currentSate==ShowMeaningState.ShowAye)
            {
                btnVisibleMeaning.setImageResource(R.drawable.ayah);
            }
            else if(currentSate==ShowMeaningState.ShowTranslate)
            {
                btnVisibleMeaning.setImageResource(R.drawable.ic_translation);
            }
            adapterMeaning.notifyDataSetChanged();
        });

        // Startup colors: night mode uses fixed dark colors and ignores the saved choice. Any
        // other mode, undefined included, takes the saved color id and applies the same 17 cut-off
        // that the picker uses.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                flmatn.setBackgroundColor(Color.parseColor("#2B2B2B"));
                tvTarjome.setTextColor(Color.parseColor("#F2F2F2"));
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                ColorOfTheme cardbackcolor=new ColorOfTheme();
                cardbackcolor=cdb.getcardbackFromSettings( storage.loadTafsirBackColorId());

                flmatn.setBackgroundColor(cardbackcolor.getColorCode());
                if(cardbackcolor.getId()<=17) // yellow wite states
                    tvTarjome.setTextColor(Color.BLACK);
                else  // dark states
                    tvTarjome.setTextColor(getResources().getColor(R.color.cardview_dark_background));


                break;
        }

        // Applies the saved text size in sp.
        float size2 = storage.loadTafsirfontsize();
        tvTarjome.setTextSize(TypedValue.COMPLEX_UNIT_SP, size2);

    }

    @Override
    protected void onNightModeChanged(int mode) {
        super.onNightModeChanged( mode);
    }

    /**
     * Asks tdb for a title built from thisaye's aye number, sure number and name and the given
     * table; thisaye must already be set by GetMatn.
     */
    private String MadeTafsirOnvan(String tempTable)
    {
        return tdb.GetTafsirIdText(thisaye.getAyeNumber(),thisaye.getSnumber(),tempTable,thisaye.getSname());
    }

    /**
     * Looks the aye up by its global id, passed as a one-element argument array of strings.
     */
    private Ayeclass GetThisAye(int ayeid) {
        return cdb.GetOneAyeByIdForTafsir(new String[] {"" + ayeid});
    }

    /**
     * Loads the aye with the given global id into thisaye and ayeId, then shows the views of the
     * checked mode. fillspinnerchoices rebuilds spChoose for that mode. firsitime lets a tafsir
     * load stop early when its title would not change.
     */
    private void GetMatn(boolean fillspinnerchoices, int ayeid ,boolean firsitime) {
        thisaye = GetThisAye(ayeid);
        ayeId = ayeid;
        tvAyeMatn.setText(thisaye.getAye());

        if (radioGroup.getCheckedRadioButtonId() == R.id.radiotarjome) {
            tvTarjome.setVisibility(View.VISIBLE);
            if(fillspinnerchoices)
            {
                trlist = cdb.GetTranslatorlist();
                tradapter = new SpinAdapterTranslate(this, R.layout.spin_item,trlist);
                spChoose.setAdapter(tradapter);
                spChoose.setSelection(tradapter.getPosition(cdb.getTranslatorFromSettings()));
            }
            // The text comes from the table of the item selected in spChoose, so the adapter must
            // hold translator entries whenever this branch runs.
            tvTarjome.setText(tdb.getTarjome(thisaye.getAyeid(),tradapter.getItem(spChoose.getSelectedItemPosition()).getTableName(),this,cdb));
            tvonvan.setText(MessageFormat.format("ترجمه آیه {0} سوره {1}", thisaye.getAyeNumber(), thisaye.getSname()));

            spChoose.setVisibility(View.VISIBLE);
            fl_control.setVisibility(View.GONE);
            flmatn.setVisibility(View.VISIBLE);
            flwordbyword.setVisibility(View.GONE);
            btnSize.setVisibility(View.VISIBLE);
            btnVisibleMeaning.setVisibility(View.GONE);
            btnColor.setVisibility(View.VISIBLE);
            copy.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            flonvan.setVisibility(View.VISIBLE);
            tvTarjome.setVisibility(View.VISIBLE);

        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radiotafsir ) {
            btnVisibleMeaning.setVisibility(View.GONE);

            spChoose.setVisibility(View.VISIBLE);
            fl_control.setVisibility(View.GONE);
            flmatn.setVisibility(View.VISIBLE);
            flwordbyword.setVisibility(View.GONE);
            btnSize.setVisibility(View.VISIBLE);
            btnColor.setVisibility(View.VISIBLE);
            copy.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            flonvan.setVisibility(View.VISIBLE);
            tvTarjome.setVisibility(View.VISIBLE);
            tvTarjome.setVisibility(View.VISIBLE);

            if(fillspinnerchoices)
            {
                trlist = cdb.GetTafsitlist();
                tradapter = new SpinAdapterTranslate(this, R.layout.spin_item,trlist);
                spChoose.setAdapter(tradapter);
                spChoose.setSelection(storage.loadTafsirSpinnerindex());
            }

            // When called from the aye spinner (firsitime true) and the new title matches the one
            // shown, the method returns before the text reload and before the scroll reset at the
            // end, so the reading position is kept.
            String onvannow=tvonvan.getText().toString();
            String newTafsirOnvan= MadeTafsirOnvan(tradapter.getItem(spChoose.getSelectedItemPosition()).getTableName());
            if(firsitime && newTafsirOnvan.equals(onvannow))
                return;

            tvonvan.setText(newTafsirOnvan);
            tvTarjome.setText(tdb.getTafsir(thisaye.getAyeNumber(),thisaye.getSnumber(),tradapter.getItem(spChoose.getSelectedItemPosition()).getTableName()));

        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radiomaani ) {
            btnVisibleMeaning.setVisibility(View.VISIBLE);
            tvTarjome.setVisibility(View.VISIBLE);
            copy.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            btnSize.setVisibility(View.VISIBLE);
            flonvan.setVisibility(View.GONE);
            spChoose.setVisibility(View.INVISIBLE);
            fl_control.setVisibility(View.GONE);
            btnColor.setVisibility(View.GONE);
            flmatn.setVisibility(View.GONE);
            // A fresh list and adapter are built on every load; btnVisibleMeaning and btnSize then
            // act on these.
            MeaningList =tdb.getWordByWord(thisaye.getSnumber(),thisaye.getAyeNumber());
            adapterMeaning = new AdaptRWordbyWord(   MeaningList,  this,storage);
            recyclerView.setAdapter(adapterMeaning);
            flwordbyword.setVisibility(View.VISIBLE);
        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radiotafsiraudio) {
            flonvan.setVisibility(View.VISIBLE);
            tvTarjome.setVisibility(View.INVISIBLE);
            btnVisibleMeaning.setVisibility(View.GONE);
            spChoose.setVisibility(View.VISIBLE);
            fl_control.setVisibility(View.VISIBLE);
            flmatn.setVisibility(View.GONE);
            flwordbyword.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            btnSize.setVisibility(View.GONE);
            btnColor.setVisibility(View.GONE);
            // Only a rebuild resets the two-entry source list and restores the saved index, which
            // must be 0 or 1 for this list. Plain reloads keep selectedTafsirAudio as it is.
            if(fillspinnerchoices) {

            tafsirAudioList.clear();
            tafsirAudioList.add(new TafsirAudio(1,"استاد قرائتی",URLS.URL_Gharaati_Tafsit,"fa_noor_audio","qaraati"));
            tafsirAudioList.add(new TafsirAudio(2,"نسیم رحمت",URLS.URL_NasimRahmat_Tafsit,"fa_rahmat_audio","rahmat"));
             atAdapter = new SpinAdapterAudioTafsir(this, R.layout.spin_item,tafsirAudioList);

                spChoose.setAdapter(atAdapter );
            spChoose.setSelection(storage.loadAudioTafsirSpinnerindex());
            selectedTafsirAudio=tafsirAudioList.get(storage.loadAudioTafsirSpinnerindex());
            tvTafsirAudioOnvan.setText(MessageFormat.format("تفسیر صوتی آنلاین {0}", selectedTafsirAudio.getName()));
            int imageResource = getApplicationContext().getResources().getIdentifier(selectedTafsirAudio.getPic(), "drawable", getApplicationContext().getPackageName());
            imgTafsirAUdio.setImageResource(imageResource);
                }
                tvonvan.setText(MadeTafsirOnvan( selectedTafsirAudio.getTableName() ));
                // The address is the source's base URL, then the file name tdb gives for this aye
                // and sure, then .mp3. If it equals playingUrl, the loaded track belongs to this
                // aye and the button shows pause while it plays.
                audiourl = tdb.getTafsirFileName(thisaye.getAyeNumber(), thisaye.getSnumber(), selectedTafsirAudio.getTableName() );
                audiourl =selectedTafsirAudio.getUrl() +audiourl+".mp3";
                if (audiourl.equals(playingUrl)) {
                    if (mplayer != null && mplayer.isPlaying()) {
                        btnplay.setImageResource(R.drawable.ic_pause);
                        Log.e("equal", "Notisplaying");
                    } else
                    {
                        btnplay.setImageResource(R.drawable.ic_play);
                        Log.e("equal", "isplaying");
                    }
                } else
                {
                    btnplay.setImageResource(R.drawable.ic_play);
                    Log.e("Notequal", ""+audiourl);
                    Log.e("playingUrl", ""+playingUrl);
                }
        }
        // Both scroll views return to the top for the new content.
        scrollView.scrollTo(0, 0);
        scrollviewMatn.scrollTo(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs after the server check. If isplaying is false it loads a new track. If isplaying is
     * true it resumes the loaded track when that track is this aye's and paused; otherwise it
     * stops the track and loads this aye's. A null mplayer only resets the controls.
     */
    private void SrartPlaying() {
        if (isplaying)
        {

            if (mplayer != null) {
                if (playingUrl.equals(audiourl) && !mplayer.isPlaying()) {
                    mplayer.start();
                    // StartTimer builds a fresh handler and ticker every time it is called.
                    StartTimer();
                    tvControl_onvan.setText("در حال پخش: " + MadeTafsirOnvan( selectedTafsirAudio.getTableName() ));
                    isplaying =true;
                    btnplay.setImageResource(R.drawable.ic_pause);
                } else  {
                    // The ticker is removed before audioPlayer runs, so the old track's clock
                    // stops with it.
                    mplayer.stop();
                    mHandler.removeCallbacks(mRunnable);

                    isplaying =true;
                    btnplay.setImageResource(R.drawable.ic_pause);
                    audioPlayer();
                }
            }
            else  {
                tvControl_onvan.setText("");
                isplaying =false;
                btnplay.setImageResource(R.drawable.ic_play);
            }
        }
        else // play here
        {
                isplaying =true;
                btnplay.setImageResource(R.drawable.ic_pause);
                audioPlayer();

        }



    }

    /**
     * Builds playingUrl from thisaye and the selected source and replaces mplayer with a player
     * created for it. It then sizes the seek bar to the track length and schedules the progress
     * task every 1000 ms, starting now. Any exception in this block is caught and printed, which
     * leaves isplaying and the icon as SrartPlaying set them.
     */
    public void audioPlayer(){
        String audiotafsir = tdb.getTafsirFileName(thisaye.getAyeNumber(), thisaye.getSnumber(), selectedTafsirAudio.getTableName() );

        playingUrl = selectedTafsirAudio.getUrl() +audiotafsir+".mp3";
        // set the media player to play the tafsir audio address
        try {
            if (progressUpdate != null) progressUpdate.cancel();
            // A new track can't be sought until it reports ready.
            prepared = false;
            mplayer = new MediaPlayer();
            mplayer = MediaPlayer.create(this,Uri.parse(playingUrl));
            // Max and progress share one unit, milliseconds, so positions map straight onto the
            // bar.
            seekBar.setMax(mplayer.getDuration());
            // Scheduled once the player exists: create gives null for a file it can't open, and
            // the task reads the player on the timer's thread.
            progressUpdate = new ProgressUpdate();
            timer.schedule(progressUpdate, 0, 1000);

            mplayer.setOnPreparedListener(mp -> {
                prepared = true;
                // Worked example: 3725000 ms is 3725 s, shown as 62:05; minutes are not folded
                // into hours.
                int durationInSeconds = mplayer.getDuration() / 1000;
                int sec = durationInSeconds % 60;
                int min = (durationInSeconds / 60);

                final String sDuration = String.format(Locale.US,"%02d:%02d", min, sec);
                tvDuration.setText( sDuration);
                tvControl_onvan.setText("در حال پخش: " + MadeTafsirOnvan( selectedTafsirAudio.getTableName() ));
                mp.start();
                StartTimer();

            });

            // Completion clears isplaying, so the next press of play loads the track again from
            // the start through audioPlayer.
            mplayer.setOnCompletionListener(mp -> {
                isplaying =false;
                tvControl_onvan.setText("");
                btnplay.setImageResource(R.drawable.ic_play);
                mHandler.removeCallbacks(mRunnable);
            });

            // Returning false marks the error as unhandled, which makes MediaPlayer also call the
            // completion listener; that listener resets isplaying, the label and the button.
            mplayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                mHandler.removeCallbacks(mRunnable);
                FancyToast.makeText(getApplicationContext(), "اتصال اینترنت خود را چک کنید.",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                return false;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the player ready so user drags on the seek bar reach seekTo.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    /**
     * Turns horizontal flings on the text into aye steps: a leftward fling goes back one aye and a
     * rightward fling goes forward. Single taps are consumed and long presses ignored.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Worked example: a fling from x = 400 to x = 250 at 800 px/s travels 150 px left,
            // past both thresholds, so it steps back one aye.
            if(e1.getX()-e2.getX()>MIN_SWIPPING_DISTANCE && Math.abs(velocityX)>THRESHOLD_VELOCITY) {
                if (ayeId > 1) {
                    ayeId= ayeId - 1;

                    if (thisaye.getAyeNumber() > 1) {
                        FillAyeNumberSpinner(selecsure.getAyecount(),thisaye.getAyeNumber() - 1);
                    } else if (selecsure.getID() > 1) {
                        isLastAye = true;

                        // At a sure's first aye the current number spinner is first set to its own
                        // last item. isLastAye then makes the sure listener refill the spinner for
                        // the previous sure, at that sure's last aye.
                        FillAyeNumberSpinner(selecsure.getAyecount(),selecsure.getAyecount());

                        spSure.setSelection(spSure.getSelectedItemPosition() - 1);

                    }
                }
            }
            else if(e2.getX()-e1.getX()>MIN_SWIPPING_DISTANCE && Math.abs(velocityX)>THRESHOLD_VELOCITY) {
                if (ayeId < 6236) {
                    ayeId= ayeId + 1;

                    if (thisaye.getAyeNumber() < selecsure.getAyecount()) {

                        FillAyeNumberSpinner(selecsure.getAyecount(),thisaye.getAyeNumber() + 1);
                    } else if (selecsure.getID() < 114) {
                        spSure.setSelection(spSure.getSelectedItemPosition() + 1);
                    }
                }

            }
            // Returns false, leaving the fling unconsumed; the touch listener on the text returns
            // true either way.
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) { }
    }

    /**
     * Replaces the number spinner's adapter with the values 1 to number and selects selectedIndex,
     * which is 1-based. Example: number 7 with selectedIndex 7 lists 1 to 7 and selects position
     * 6. A change of selection reaches spAyeNumber's listener, which loads that aye through
     * GetMatn.
     */
    private void FillAyeNumberSpinner(int number,int selectedIndex)
    {
        ArrayList < Integer > mylist2 = new ArrayList < Integer > ();
        for (int i = 0; i < number; i++) {
            mylist2.add( (i + 1));
        }

        ArrayAdapter<Integer> aadapter = new ArrayAdapter < Integer > (this, R.layout.spin_item_smaller, mylist2);
        spAyeNumber.setAdapter(aadapter);
        spAyeNumber.setSelection(selectedIndex - 1);

    }

    /**
     * Timer task that sends the player's current position, in milliseconds, to the seek bar in a
     * message's arg1. Its handler is made when the task is built, which happens in audioPlayer.
     */
    private class ProgressUpdate extends TimerTask {

        public Handler mHandler = new Handler() { @Override public void handleMessage(Message msg) { seekBar.setProgress(msg.arg1); } };
        @Override
        public void run() {
            int mCurrentPosition = mplayer.getCurrentPosition() ;
            Message msg = new Message();
            msg.arg1 = mCurrentPosition;
            mHandler.dispatchMessage(msg);

        }
    }
    // Creating an  interface for listening to internet access response
    public interface InternetAccessListener {
        /**
         * Receives true on any successful response and false on any Volley error.
         */
        void hasInternet(Boolean response);
    }
    // Creating a utility static method that helps to determine whether the device has internet access or not
    public static void isInternetAvailable(final Context context, final InternetAccessListener listener) {
        // Any successful response from this URL counts as being online. Any Volley error shows a
        // toast and reports false. Like the roots in URLS, it follows the "bahar.urlprefix" setting.
        String url = System.getProperty("bahar.urlprefix", "http://") + "dl.tafsir-app.example";
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.hasInternet(true);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FancyToast.makeText(context, "ارتباط با سرور برقرار نشد",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                listener.hasInternet(false);

            }
        });

        // Each check builds its own request queue. Volley delivers both callbacks on the main
        // thread, so a listener such as btnplay's can update views directly.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(stringRequest);
    }

    /**
     * Updates tvTimer once a second from the player position: the runnable reposts itself every
     * 1000 ms until it is removed. Example: 125000 ms is 125 s, shown as "02:05 " with a trailing
     * space. Each call stores a new handler and runnable in mHandler and mRunnable, which the stop
     * paths remove.
     */
    private void StartTimer()
    {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                int durationInSeconds =mplayer.getCurrentPosition() / 1000;
                int sec = durationInSeconds % 60;
                int min = (durationInSeconds / 60);
                String textTime = String.format(Locale.US,"%02d:%02d ", min, sec);
                tvTimer.setText(textTime);
                mHandler.postDelayed(this, 1000L);
            }
        };
        mHandler.postDelayed(mRunnable, 1000L);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy() ;
        // The progress timer reads the player from its own thread: it stops with the screen, so it
        // never reads a released player.
        timer.cancel();
        // The player is stopped and released, and the ticker removed, only if it is playing at
        // this point.
        if (mplayer != null && mplayer.isPlaying()) {
            mplayer.stop();
            mplayer.release();
            mHandler.removeCallbacks(mRunnable);
        }
    }


}
