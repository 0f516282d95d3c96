/*
 * Drives ActivityTafsir under Robolectric through the extras its callers send, then through its
 * buttons, radio modes, spinners and touch events, and checks the texts, saved settings and player
 * state that follow. The helpers build the activity and drain the main looper after every action,
 * so each assertion sees what the handlers posted and not a half-run update. Audio runs against
 * the one ReplacementServer, reached through its URL prefix, and the tests reuse HomeJobsTest's
 * holder, waitFor and settle. Every test starts with an empty key store and the real
 * spinner-selection shadow. The expected strings come from the app's content database, where ayah
 * id 6223 is sura 112, ayah 2.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TafsirJobsTest {
    /**
     * The same server instance serves every test; the tests use its URL prefix to name files and
     * lock its state to hold back its answers.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Runs before each test, so each one starts with no keys in the in-memory store.
        AndroidKeyStoreStub.install();
        server = ReplacementServer.shared();
        // Robolectric's default spinner shadow calls the listener inside every setSelection, even
        // setSelection(-1); a device's spinner tells it once, on layout, of the position it shows.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The intent the reader's ayah menu (QuranPage) builds; the index's translation button (QuranFehrest) passes 1, 1, 1. */
    static ActivityTafsir open(int ayeid, int sureid, int ayenumber) {
        // These extra names must match the ones ActivityTafsir reads; an extra it doesn't find
        // leaves it on its defaults.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTafsir.class);
        intent.putExtra("ayeid", ayeid);
        intent.putExtra("sureid", sureid);
        intent.putExtra("ayenumber", ayenumber);
        // setup() runs the activity through create, start, resume and visible, and the idle()
        // after it runs the posted work, such as the spinner's first selection callback on layout.
        ActivityTafsir tafsir = Robolectric.buildActivity(ActivityTafsir.class, intent).setup().get();
        idle();
        return tafsir;
    }

    static void idle() {
        // Runs only the tasks already due and leaves the looper's clock where it is;
        // j31_audioTafsirStreams advances the clock with idleFor when the timer must tick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ActivityTafsir t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    static void click(ActivityTafsir t, int id) {
        // performClick runs the listener at once; the idle() after it runs anything the listener
        // posted.
        t.findViewById(id).performClick();
        idle();
    }

    static void mode(ActivityTafsir t, int radio) {
        ((RadioButton) t.findViewById(radio)).setChecked(true);
        idle();
    }

    /** J30: the menu's ayah in translation; another translator is saved and shown; copy and share carry the ayah's name. */
    @Test
    public void j30_translationChosenAndSaved() {
        ActivityTafsir t = open(6223, 112, 2);
        assertEquals("اللَّهُ الصَّمَدُ", text(t, R.id.txt_ayematn));
        assertEquals("ترجمه آیه 2 سوره اخلاص", text(t, R.id.tvonvan));
        assertEquals("خدای بی‌نیاز", text(t, R.id.txtMatn));

        ((Spinner) t.findViewById(R.id.spinnerchoose)).setSelection(1);
        idle();
        assertEquals(2, ContentsDb.getInstance(t).getTranslatorFromSettings().getId());
        assertEquals("خدایی که همه به او نیازمندند", text(t, R.id.txtMatn));

        click(t, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the translation, four spaces, the sura's name, two spaces, then "- "
        // and the ayah number.
        assertEquals("خدایی که همه به او نیازمندند    اخلاص  - 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        t.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, so the send intent itself sits inside its EXTRA_INTENT.
        Intent send = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("خدایی که همه به او نیازمندند    اخلاص  - 2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J30: tafsir text of the range holding the ayah, then its words, whose button steps through show, ayah, translation, hide. */
    @Test
    public void j30_tafsirAndWordByWord() throws Exception {
        ActivityTafsir t = open(6223, 112, 2);
        mode(t, R.id.radiotafsir);
        // Tafsir is stored for ranges of ayat; ayah 2 falls in the range 1 to 4, so the title
        // names that whole range.
        assertEquals("تفسیر آیات 1 تا 4 سوره اخلاص", text(t, R.id.tvonvan));
        assertTrue(text(t, R.id.txtMatn).startsWith("این سوره شناسنامه خداست"));

        mode(t, R.id.radiomaani);
        assertEquals(View.VISIBLE, t.findViewById(R.id.flwordbyword).getVisibility());
        RecyclerView words = t.findViewById(R.id.recyclerview);
        // Ayah 2 of sura 112 has two words, and index 1 is the second one.
        assertEquals(2, words.getAdapter().getItemCount());
        View cell = holder(words, 1).itemView;
        TextView arabic = cell.findViewById(R.id.txt_arabic), persian = cell.findViewById(R.id.txt_persian);
        assertEquals("الصَّمَدُ", arabic.getText().toString());
        assertEquals("بی‌نیاز", persian.getText().toString());
        // Starting from both visible, each press moves to the next state: Arabic only, Persian
        // only, neither, then both again.
        int[][] shown = {{View.VISIBLE, View.INVISIBLE}, {View.INVISIBLE, View.VISIBLE}, {View.INVISIBLE, View.INVISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int[] state : shown) {
            click(t, R.id.btnVisible);
            // The cell is looked up again after each press because rebinding may hand back a
            // different view for position 1.
            cell = holder(words, 1).itemView;
            assertEquals(state[0], cell.findViewById(R.id.txt_arabic).getVisibility());
            assertEquals(state[1], cell.findViewById(R.id.txt_persian).getVisibility());
        }

        click(t, R.id.btnsize);
        click(t, R.id.btnsize);
        // Two presses leave the saved word size at 20, and at that size the grid shows three words
        // per row.
        assertEquals(20, new SharedStorageUtils(t).loadMeaningfontsize());
        assertEquals(3, ((GridLayoutManager) words.getLayoutManager()).getSpanCount());
        TextView bigger = holder(words, 1).itemView.findViewById(R.id.txt_persian);
        // getTextSize() gives pixels, so the expected value is 20 sp turned into pixels with the
        // screen's display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, t.getResources().getDisplayMetrics()), bigger.getTextSize(), 0.01);
    }

    /** J30: from the index's 1:1, next, previous (also after a jump by the spinners), the ayah spinner and swipes move within and across suras; size, colour and full screen. */
    @Test
    public void j30_navigationAndDisplay() {
        ActivityTafsir t = open(1, 1, 1);
        assertEquals("به نام خداوند بخشنده مهربان", text(t, R.id.txtMatn));
        // "Previous" on the first ayah of the first sura stays on 1:1.
        click(t, R.id.btnprev);
        assertEquals("به نام خداوند بخشنده مهربان", text(t, R.id.txtMatn));
        Spinner sure = t.findViewById(R.id.spinnersure);
        // Spinner positions start at 0: position 113 is sura 114 and ayah position 3 is ayah 4, so
        // "previous" shows ayah 3.
        sure.setSelection(113);
        idle();
        ((Spinner) t.findViewById(R.id.spinneraye)).setSelection(3);
        idle();
        click(t, R.id.btnprev);
        assertEquals("ترجمه آیه 3 سوره ناس", text(t, R.id.tvonvan));
        sure.setSelection(0);
        idle();
        // From sura 1, ayah 1, "next" shows ayah 2.
        click(t, R.id.btnnext);
        assertEquals("ستایش از آنِ خدا، پروردگار جهانیان است", text(t, R.id.txtMatn));
        ((Spinner) t.findViewById(R.id.spinneraye)).setSelection(6);
        idle();
        assertEquals("ترجمه آیه 7 سوره فاتحه", text(t, R.id.tvonvan));
        // Ayah 7 is the last of sura 1, so "next" crosses to ayah 1 of sura 2 and "previous" goes
        // back to 1:7.
        click(t, R.id.btnnext);
        assertEquals("ترجمه آیه 1 سوره بقره", text(t, R.id.tvonvan));
        assertEquals("الف، لام، میم", text(t, R.id.txtMatn));
        click(t, R.id.btnprev);
        assertEquals("ترجمه آیه 7 سوره فاتحه", text(t, R.id.tvonvan));
        sure.setSelection(112);
        idle();
        assertEquals("ترجمه آیه 1 سوره فلق", text(t, R.id.tvonvan));
        // A right-to-left fling (500 to 100) goes back, here across the sura boundary to ayah 4 of
        // sura 112; the left-to-right fling goes forward again.
        swipe(t, 500, 100);
        assertEquals("ترجمه آیه 4 سوره اخلاص", text(t, R.id.tvonvan));
        swipe(t, 100, 500);
        assertEquals("ترجمه آیه 1 سوره فلق", text(t, R.id.tvonvan));

        TextView matn = t.findViewById(R.id.txtMatn);
        click(t, R.id.btnsize);
        // One press of the size button saves 18 for the tafsir text.
        assertEquals(18, new SharedStorageUtils(t).loadTafsirfontsize());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, t.getResources().getDisplayMetrics()), matn.getTextSize(), 0.01);

        click(t, R.id.btncolor);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(19).performClick();
        assertEquals(20, new SharedStorageUtils(t).loadTafsirBackColorId());
        assertEquals(Color.parseColor("#3E2723"), ((ColorDrawable) t.findViewById(R.id.flmatn).getBackground()).getColor());
        assertEquals(t.getColor(R.color.cardview_dark_background), matn.getCurrentTextColor());

        // Full screen hides the mode radio group and the ayah text; a second press shows the text
        // again.
        click(t, R.id.btnfull);
        assertEquals(View.GONE, t.findViewById(R.id.radioGroup1).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.lay_matn).getVisibility());
        click(t, R.id.btnfull);
        assertEquals(View.VISIBLE, t.findViewById(R.id.lay_matn).getVisibility());
    }

    /** A fling on the text from x1 to x2 within 100 ms. */
    private static void swipe(ActivityTafsir t, float x1, float x2) {
        View text = t.findViewById(R.id.txtMatn);
        long start = SystemClock.uptimeMillis();
        // The down, move and up events share one down time and cover 100 ms at y = 50; from 500 to
        // 100 px that is 400 px in 0.1 s, 4000 px per second.
        text.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1, 50, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 50, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x2, 50, 0));
        idle();
    }

    /** J31: play probes the server first, then streams the chosen source's file for the ayah's range, with its length and a running timer. */
    @Test
    public void j31_audioTafsirStreams() throws Exception {
        // The file's URL starts with the server's prefix, so the request goes to the replacement
        // server and not out to the network.
        String file = server.urlPrefix() + "dl.quranapp.example/hifz/audio/gharaati_tafsir/noor_112_001.mp3";
        // The shadow player learns that this source lasts 125000 ms; the later checks on length
        // and seek bar rest on that number.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ActivityTafsir t = open(6223, 112, 2);
        mode(t, R.id.radiotafsiraudio);
        assertEquals("تفسیر آیات 1 تا 4 سوره اخلاص", text(t, R.id.tvonvan));
        assertEquals("تفسیر صوتی آنلاین نسیم رحمت", text(t, R.id.txt_tafsiraudio_onvan));
        ((Spinner) t.findViewById(R.id.spinnerchoose)).setSelection(0);
        idle();
        assertEquals("تفسیر صوتی آنلاین استاد قرائتی", text(t, R.id.txt_tafsiraudio_onvan));
        assertEquals(0, new SharedStorageUtils(t).loadAudioTafsirSpinnerindex());

        // The probe waits on the server, which answers holding its state's lock.
        synchronized (server.state()) {
            click(t, R.id.btn_play2);
            assertNull(shadowOf(t.mplayer).getDataSource());
        }
        waitFor(() -> shadowOf(t.mplayer).getDataSource() != null);
        assertEquals(DataSource.toDataSource(file), shadowOf(t.mplayer).getDataSource());
        // Runs the player's posted callbacks, after which it counts as playing.
        idle();
        assertTrue(t.mplayer.isPlaying());
        // 125000 ms is 2 minutes and 5 seconds, shown as "02:05".
        assertEquals("02:05", text(t, R.id.txt_audio_duration));
        assertEquals(125000, ((SeekBar) t.findViewById(R.id.seekBar)).getMax());
        assertEquals("در حال پخش: تفسیر آیات 1 تا 4 سوره اخلاص", text(t, R.id.txt_audio_onvan));
        // Moving the clock one second lets the timer tick once; its text ends with a space.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01 ", text(t, R.id.txt_audio_timer));

        // Fetches the same URL directly to show that the server sends it as audio/mpeg with a
        // body.
        HttpURLConnection served = (HttpURLConnection) new URL(file).openConnection();
        assertEquals("audio/mpeg", served.getContentType());
        try (InputStream in = served.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** J31: after a file the player can't open, a press on the previous ayah resets the play button and the next plays its file. */
    @Test
    public void j31_unplayableFileThenAnother() throws Exception {
        String file = server.urlPrefix() + "dl.quranapp.example/hifz/audio/gharaati_tafsir/noor_112_001.mp3";
        // Only the sura 112 file is registered; the test opens sura 113, ayah 1, whose file the
        // player cannot open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(125000, 0));
        List<MediaPlayer> made = new ArrayList<>();
        // Records every player made, and the list is cleared after the source is chosen, so only
        // players from the play presses count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        ActivityTafsir t = open(6226, 113, 1);
        mode(t, R.id.radiotafsiraudio);
        ((Spinner) t.findViewById(R.id.spinnerchoose)).setSelection(0);
        idle();
        made.clear();
        click(t, R.id.btn_play2);
        waitFor(() -> !made.isEmpty());
        // After "previous" moves back to sura 112, the next play press is expected to leave
        // isplaying false, and only the press after it plays the registered file.
        click(t, R.id.btnprev);
        click(t, R.id.btn_play2);
        waitFor(() -> !t.isplaying);
        click(t, R.id.btn_play2);
        waitFor(() -> t.mplayer != null && t.mplayer.isPlaying());
        assertEquals(DataSource.toDataSource(file), shadowOf(t.mplayer).getDataSource());
    }

    /** J31: when the probe gets no answer, a toast says so and nothing plays. */
    @Test
    public void j31_probeFailureStopsPlay() throws Exception {
        ActivityTafsir t = open(6223, 112, 2);
        mode(t, R.id.radiotafsiraudio);
        // Keeping the player from before the press shows that a failed probe leaves it untouched.
        Object before = t.mplayer;
        String prefix = System.getProperty("bahar.urlprefix");
        // Port 1 on the loopback address has nothing listening, so the probe's connection fails at
        // once.
        System.setProperty("bahar.urlprefix", "http://127.0.0.1:1/");
        try {
            click(t, R.id.btn_play2);
        } finally {
            System.setProperty("bahar.urlprefix", prefix);
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ارتباط با سرور برقرار نشد", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertSame(before, t.mplayer);
    }
}
