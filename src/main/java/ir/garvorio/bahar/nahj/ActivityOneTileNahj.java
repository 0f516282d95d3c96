/*
 * Shows one title of the collection: it reads the title's phrases and their translations from the
 * bundled database, lists them in a RecyclerView, and offers audio controls for that title. init
 * reads the id, position and type from the intent, wires the views and listeners, and loads the
 * parts before the heading is set. The audio player is built on the first tap of any audio button,
 * from the title's mp3 and text file. After that, a main-thread handler keeps the seek bar in step
 * with playback. onDestroy cancels that loop and stops the audio.
 */
package ir.garvorio.bahar.nahj;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;

import ir.garvorio.bahar.QuranPage;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.adapter.AdapterTitleParts;
import ir.garvorio.bahar.nahj.classes.AudioServiceNahj;
import ir.garvorio.bahar.nahj.classes.FileUtilsNahj;
import ir.garvorio.bahar.nahj.classes.PartsOfTitle;

import java.io.File;
import java.util.ArrayList;

public class ActivityOneTileNahj extends AppCompatActivity implements View.OnClickListener {
    AppCompatImageButton btn_acOneTitleNahj_back;
    RecyclerView rv_acOneTitleNahj_TitlePart;
    TextView txt_acOneTitleNahj_title;

    /**
     * Title id, its zero-based position within its group, and its kind. The type picks the heading
     * in get_parts, and any type above 2 adds one to the position before it is shown.
     */
    int t_id, position_title, type_title;
    TabLayout tablayout_acOneTitleNahj_descType;
    /**
     * True while translations are shown. Each tap on the translate button flips it and passes the
     * new state to the adapter.
     */
    boolean translate_mode = true;
    MaterialButton btn_acOneTitleNahj_translate;
    AdapterTitleParts adapter;

    Button btn_acOneTitleNahj_playAudio, btn_acOneTitleNahj_backAudio;
    Button btn_acOneTitleNahj_forwardAudio, btn_acOneTitleNahj_speedAudio;
    SeekBar seek_acOnePodcast_seekAudio;
    /**
     * Stays null until the first tap on an audio button, which builds it through build_audio. The
     * click handlers and the seek listener check for null first.
     */
    AudioServiceNahj audioService;
    // The index in QuranPage.PLAY_SPEEDS of the speed in force; 2 is "1.0 x".
    int speedIndex = 2;
    /**
     * Bound to the main looper, so every seek bar update runs on the UI thread.
     */
    private final Handler seekHandler = new Handler(Looper.getMainLooper());
    // Moves the seek bar to the audio's position once a second while the screen lives.
    private final Runnable followAudio = new Runnable() {
        @Override
        public void run() {
            // Runs only after build_audio has assigned audioService, because nothing here checks
            // it for null.
            seek_acOnePodcast_seekAudio.setProgress(audioService.getCurrentPosition());
            // Reposting itself keeps the loop going until onDestroy removes the callback.
            seekHandler.postDelayed(this, 1000);
        }
    };
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_one_tile_nahj);
        // With edge-to-edge drawing, the content would sit under the status and navigation bars.
        // The root is therefore padded by their insets each time the insets are applied.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
    }

    private void init() {
        // Missing extras fall back to id 0, position 0 and type 2. A bare launch therefore takes
        // the sermon branch and shows the fixed heading for position 0.
        t_id = getIntent().getIntExtra("id", 0);
        position_title = getIntent().getIntExtra("position_title", 0);
        type_title = getIntent().getIntExtra("type_title", 2);
        btn_acOneTitleNahj_back = findViewById(R.id.btn_acOneTitleNahj_back);
        btn_acOneTitleNahj_playAudio = findViewById(R.id.btn_acOneTitleNahj_playAudio);
        btn_acOneTitleNahj_backAudio = findViewById(R.id.btn_acOneTitleNahj_backAudio);
        btn_acOneTitleNahj_forwardAudio = findViewById(R.id.btn_acOneTitleNahj_forwardAudio);
        btn_acOneTitleNahj_speedAudio = findViewById(R.id.btn_acOneTitleNahj_speedAudio);
        seek_acOnePodcast_seekAudio = findViewById(R.id.seek_acOnePodcast_seekAudio);
        txt_acOneTitleNahj_title = findViewById(R.id.txt_acOneTitleNahj_title);
        rv_acOneTitleNahj_TitlePart = findViewById(R.id.rv_acOneTitleNahj_TitlePart);
        btn_acOneTitleNahj_translate = findViewById(R.id.btn_acOneTitleNahj_translate);
        tablayout_acOneTitleNahj_descType = findViewById(R.id.tablayout_acOneTitleNahj_descType);
        btn_acOneTitleNahj_back.setOnClickListener(this);
        btn_acOneTitleNahj_translate.setOnClickListener(this);
        btn_acOneTitleNahj_playAudio.setOnClickListener(this);
        btn_acOneTitleNahj_backAudio.setOnClickListener(this);
        btn_acOneTitleNahj_forwardAudio.setOnClickListener(this);
        btn_acOneTitleNahj_speedAudio.setOnClickListener(this);
        // The label starts from speedIndex, so it matches the speed in force before any tap.
        btn_acOneTitleNahj_speedAudio.setText(QuranPage.PLAY_SPEEDS[speedIndex]);
        // As in the reader, the speed control is hidden below API 23, which has no playback speed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            btn_acOneTitleNahj_speedAudio.setVisibility(View.GONE);
        }
        seek_acOnePodcast_seekAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // followAudio's setProgress also arrives here, with fromUser false. Checking it
                // stops the player from seeking to its own position every second, and the null
                // check covers drags made before any audio is built.
                if (fromUser && audioService != null) {
                    audioService.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // get_parts also sets the heading. The list is complete before it returns, because the
        // query callback runs synchronously inside queryDatabase.
        get_parts(String.valueOf(t_id));
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
            }


        });
        setUpTabLayout();
        // Gives the bottom sheet a white background with square corners, since the corner radius
        // is 0.
        FrameLayout bottomSheetLayout = findViewById(R.id.bottomSheet_acOneTitleNahj_descPart);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel.builder()
                        .setAllCorners(CornerFamily.ROUNDED, 0)
                        .build()
        );
        shapeDrawable.setFillColor(ContextCompat.getColorStateList(this, android.R.color.white));
        bottomSheetLayout.setBackground(shapeDrawable);
    }

    private void get_parts(String title_id) {
        Log.i("nhjei", "t_id:" + title_id);
        ArrayList<PartsOfTitle> allParts = new ArrayList<>();
        // The LEFT JOIN keeps phrases that have no translation for the given resource; their
        // translate column comes back null and is stored as is. The title id is concatenated into
        // the query text.
        String selectAllParts = "" +
                "SELECT ph.Text, ph.Id, t.Text AS translate " +
                "FROM Phrase ph " +
                "LEFT JOIN Translation t ON ph.Id = t.PhraseId AND t.ResourceId = 2665 " +
                "WHERE ph.TitleId = " + title_id;
        Log.i("nhjei", "query:" + selectAllParts);

        // Called once per row, in cursor order, before queryDatabase returns. The column names
        // match the query above, including its translate alias.
        DatabaseHelperNahj.queryDatabase(this, selectAllParts, cursor -> {
            String Text = cursor.getString(cursor.getColumnIndex("Text"));
            int Id = cursor.getInt(cursor.getColumnIndex("Id"));
            String Translate = cursor.getString(cursor.getColumnIndex("translate"));
            Log.i("nhjei", "Text:" + Text);
            PartsOfTitle singlePart = new PartsOfTitle();
            singlePart.setText(Text);
            singlePart.setId(Id);
            singlePart.setTranslate(Translate);
            allParts.add(singlePart);
        });

        // sermons keep their position as is; letters and sayings are shown one-based
        if (type_title <= 2) {
            if (position_title == 0) {
                txt_acOneTitleNahj_title.setText("مقدمه");
            } else {
                txt_acOneTitleNahj_title.setText("خطبه " + position_title);
            }
        } else if (type_title == 3) {
            position_title++;
            txt_acOneTitleNahj_title.setText("نامه " + position_title);
        } else {
            position_title++;
            txt_acOneTitleNahj_title.setText("حکمت " + position_title);
        }
        show_parts(allParts);
    }

    private void show_parts(ArrayList<PartsOfTitle> allParts) {
        // A new adapter is created on each load. The translate button later calls hide_translate
        // on this instance, so it must exist before that button is tapped; init guarantees this by
        // loading the parts first.
        adapter = new AdapterTitleParts(allParts, this);
        rv_acOneTitleNahj_TitlePart.setAdapter(adapter);
        rv_acOneTitleNahj_TitlePart.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setUpTabLayout() {
        // Each tab is replaced by an inflated custom view that carries the tab's own text in this
        // bold font. The cast assumes the root of the custom_tab_nahj layout is a TextView.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.vazir_bold_fd);
        for (int i = 0; i < tablayout_acOneTitleNahj_descType.getTabCount(); i++) {
            TabLayout.Tab tab = tablayout_acOneTitleNahj_descType.getTabAt(i);
            if (tab != null) {
                View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab_nahj, null);
                TextView tabTextView = (TextView) customTab;
                tabTextView.setText(tab.getText());
                tabTextView.setTypeface(typeface);
                tab.setCustomView(customTab);
            }
        }
        // The second tab is selected before the listener is added, so this initial selection is
        // not reported to the listener.
        TabLayout.Tab tab = tablayout_acOneTitleNahj_descType.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
        tablayout_acOneTitleNahj_descType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btn_acOneTitleNahj_back.getId()) {
            this.finish();
        }
        // Each audio branch builds the player on first use. The first tap on any of them therefore
        // also starts the seek bar loop before the requested action runs.
        if (view.getId() == btn_acOneTitleNahj_forwardAudio.getId()) {
            if (audioService == null) {
                build_audio();
            }
            audioService.nextPart();
        }
        if (view.getId() == btn_acOneTitleNahj_backAudio.getId()) {
            if (audioService == null) {
                build_audio();
            }
            audioService.previousPart();
        }
        if (view.getId() == btn_acOneTitleNahj_playAudio.getId()) {
            if (audioService == null) {
                build_audio();
            }
            audioService.pauseOrResumeAudio();
        }
        if (view.getId() == btn_acOneTitleNahj_speedAudio.getId()) {
            if (audioService == null) {
                build_audio();
            }
            // Steps to the next speed, from the last back to the first; "1.5 x" gives 1.5.
            speedIndex = (speedIndex + 1) % QuranPage.PLAY_SPEEDS.length;
            String speed = QuranPage.PLAY_SPEEDS[speedIndex];
            audioService.setSpeed(Float.parseFloat(speed.substring(0, speed.length() - 2)));
            btn_acOneTitleNahj_speedAudio.setText(speed);
        }
        if (view.getId() == btn_acOneTitleNahj_translate.getId()) {
            // Translations start shown, so the first tap hides them, tints the button with the off
            // colour and relabels it. The next tap restores both.
            if (translate_mode) {
                translate_mode = false;
                adapter.hide_translate(true);
                btn_acOneTitleNahj_translate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(petrov.kristiyan.colorpicker.R.color.color4)));
                btn_acOneTitleNahj_translate.setText("ترجمه: خاموش");
            } else {
                translate_mode = true;
                adapter.hide_translate(false);
                btn_acOneTitleNahj_translate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(petrov.kristiyan.colorpicker.R.color.color2)));
                btn_acOneTitleNahj_translate.setText("ترجمه: روشن");
            }
        }
    }

    private void build_audio() {
        // The title id names both files in the audio directory. The text of <id>.txt is passed as
        // timings and <id>.mp3 is the audio, so id 12 uses 12.txt and 12.mp3.
        File audioDirectory = FileUtilsNahj.getOrCreateAudioDirectory(this);
        String timings = FileUtilsNahj.readFileFromDirectory(audioDirectory, t_id + ".txt");
        String audioFilePath = new File(audioDirectory, t_id + ".mp3").getAbsolutePath();
        audioService = new AudioServiceNahj(this, timings, audioFilePath);
        // The seek bar's range is the audio's duration, so progress values share the units that
        // getCurrentPosition returns.
        seek_acOnePodcast_seekAudio.setMax(audioService.getDuration());
        // Runs the first update now; the runnable then reposts itself every second.
        followAudio.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the title stops its audio and the seek bar's updates.
        seekHandler.removeCallbacks(followAudio);
        if (audioService != null) {
            audioService.stopAudio();
        }
    }
}
