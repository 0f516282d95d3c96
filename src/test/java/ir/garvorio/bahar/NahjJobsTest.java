/*
 * Robolectric tests that drive the Nahj al-Balagha screens the way a user reaches them: the titles
 * list with its tabs and search, a title's phrase list with its translation toggle and selection,
 * the long-press sheet of translations and commentary, and the audio player. Each test launches
 * the app and taps the home tile. It then builds each later screen from the intent the screen
 * before it started, so every screen gets the extras it would get on a device. The helpers read
 * text through the lists' view holders and the window's views, so the assertions compare exactly
 * what a reader would see.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.garvorio.bahar.nahj.ActivityDescPartNahj;
import ir.garvorio.bahar.nahj.ActivityMainPageNahj;
import ir.garvorio.bahar.nahj.ActivityOneTileNahj;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NahjJobsTest {

    /**
     * Runs before every test, so every screen the test opens finds the keystore stub installed and
     * the shared replacement server in place.
     */
    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
    }

    /**
     * Lets work the test left pending settle before the next test starts.
     */
    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** Home's Nahj al-Balagha tile opens the titles screen. */
    private static ActivityMainPageNahj openNahj() throws Exception {
        // Every call starts from a fresh launch and goes through the home tile, so j93 can get a
        // second, independent titles screen by calling it again.
        return HomeJobsTest.open(LaunchTest.launch(), R.id.fl_nahj, ActivityMainPageNahj.class);
    }

    /** The rows shown, each as its number and title. */
    private static List<String> rows(ActivityMainPageNahj nahj) throws InterruptedException {
        // The rows are read through view holders by adapter position, so the result follows the
        // adapter's count and not only what is laid out.
        RecyclerView list = nahj.findViewById(R.id.rv_acMainNahj_titles);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = HomeJobsTest.holder(list, i).itemView;
            // Each row becomes "number title", for example "1 مقدمه گردآورنده", so a whole tab can
            // be checked with one list equality; an empty adapter gives an empty list, which j92
            // relies on.
            shown.add(text(row, R.id.txt_acMainPageNahj_numItem) + " " + text(row, R.id.txt_acMainPageNahj_titleItem));
        }
        return shown;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks up from the decor view, so ids anywhere in the window resolve, including views inside
     * the bottom sheet.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The position is a TabLayout index: as j91 asserts, index 0 lists the sayings and index 1 the
     * letters, while the sermons are the list shown on opening.
     */
    private static void selectTab(ActivityMainPageNahj nahj, int position) {
        TabLayout tabs = nahj.findViewById(R.id.tablayout_acMainPageNahj_tabBar_typeTitle);
        // getTabAt returns null for a position out of range, so a wrong index fails here with a
        // NullPointerException.
        tabs.getTabAt(position).select();
    }

    /** Taps the row of the current tab and brings up the title it opens. */
    private static ActivityOneTileNahj openTitle(ActivityMainPageNahj nahj, int position) throws Exception {
        return titleScreen(nahj, position).get();
    }

    /**
     * Returns the controller and not the activity, so j95 can drive the title screen through
     * pause, stop and destroy itself.
     */
    private static ActivityController<ActivityOneTileNahj> titleScreen(ActivityMainPageNahj nahj, int position) throws Exception {
        HomeJobsTest.holder(nahj.findViewById(R.id.rv_acMainNahj_titles), position).itemView.performClick();
        // The title screen is built from the exact intent the row click started, so it receives
        // the extras the list put in; reading the intent also takes it off the queue.
        Intent started = shadowOf(nahj).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityOneTileNahj.class, started).setup();
    }

    private static View part(ActivityOneTileNahj title, int position) throws InterruptedException {
        return HomeJobsTest.holder(title.findViewById(R.id.rv_acOneTitleNahj_TitlePart), position).itemView;
    }

    /** J91: sermons show first; the other tabs hold the sayings and the letters. */
    @Test
    public void j91_threeTabsOfTitles() throws Exception {
        // Opened first on a fresh install, before any database has made the databases folder.
        assertEquals(2, rows(Robolectric.buildActivity(ActivityMainPageNahj.class).setup().get()).size());
        // A second titles screen, opened through home this time, so its rows are checked as a user
        // reaches them.
        ActivityMainPageNahj nahj = openNahj();
        assertEquals(Arrays.asList("1 مقدمه گردآورنده", "2 در آفرینش آسمان و زمین"), rows(nahj));
        selectTab(nahj, 0);
        assertEquals(Arrays.asList("1 رفتار در فتنه", "2 آز و خواری", "3 بخل و ترس"), rows(nahj));
        selectTab(nahj, 1);
        assertEquals(Arrays.asList("1 سفارش به فرزند", "2 مهربانی با مردم"), rows(nahj));
    }

    /** J92: a search finds titles of the current tab only; Back brings the tab's list back and keeps the screen. */
    @Test
    public void j92_searchInCurrentTab() throws Exception {
        ActivityMainPageNahj nahj = openNahj();
        selectTab(nahj, 1);
        SearchView search = nahj.findViewById(R.id.searchView_acMainPageNahj_search);
        search.performClick();
        search.setQuery("مهربانی", true);
        assertEquals(Arrays.asList("1 مهربانی با مردم"), rows(nahj));
        search.setQuery("فتنه", true);
        assertEquals(Arrays.asList(), rows(nahj));
        // With a query in the box, Back clears the query and restores the tab's full list instead
        // of finishing the activity, as the next three assertions check.
        nahj.onBackPressed();
        assertEquals(2, rows(nahj).size());
        assertEquals("", search.getQuery().toString());
        assertFalse(nahj.isFinishing());

        // The close button first clears the text, then closes the search and brings the list back.
        search.performClick();
        search.setQuery("فتنه", true);
        // The close button is a framework view inside SearchView with no id in R, so it is looked
        // up by name.
        View close = search.findViewById(nahj.getResources().getIdentifier("android:id/search_close_btn", null, null));
        close.performClick();
        close.performClick();
        assertEquals(2, rows(nahj).size());
        assertTrue(search.isIconified());
    }

    /** J93: a sermon lists its phrases without markup under its number, translations toggle, a tap selects a phrase. */
    @Test
    public void j93_readTitle() throws Exception {
        // Row 1 of the sermon tab opens sermon 1, because row 0 holds the compiler's preface.
        ActivityOneTileNahj title = openTitle(openNahj(), 1);
        assertEquals("خطبه 1", text(title, R.id.txt_acOneTitleNahj_title));
        RecyclerView parts = title.findViewById(R.id.rv_acOneTitleNahj_TitlePart);
        // Four phrases are shown for this sermon; part 0's text and translation are compared in
        // full below.
        assertEquals(4, parts.getAdapter().getItemCount());
        assertEquals("الْحَمْدُ لِلَّهِ الَّذِي لَا يَبْلُغُ مِدْحَتَهُ الْقَائِلُونَ", text(part(title, 0), R.id.txt_acOneTitleNahj_text));
        assertEquals("ستایش خدایی را که سخنوران به ستودن او نمی‌رسند", text(part(title, 0), R.id.txt_acOneTitleNahj_translate));

        // The button toggles: the first tap relabels it and hides every phrase's translation, the
        // second tap shows them again.
        title.findViewById(R.id.btn_acOneTitleNahj_translate).performClick();
        assertEquals("ترجمه: خاموش", text(title, R.id.btn_acOneTitleNahj_translate));
        assertEquals(View.GONE, part(title, 0).findViewById(R.id.txt_acOneTitleNahj_translate).getVisibility());
        title.findViewById(R.id.btn_acOneTitleNahj_translate).performClick();
        assertEquals(View.VISIBLE, part(title, 0).findViewById(R.id.txt_acOneTitleNahj_translate).getVisibility());

        // A tap on the part's container marks that part selected and leaves the others with the
        // unselected background; the backgrounds are compared by the resource they were inflated
        // from.
        part(title, 2).findViewById(R.id.cons_acOneTitleNahj_part).performClick();
        assertEquals(R.drawable.background_part_selected_nahj, background(part(title, 2)));
        assertEquals(R.drawable.background_part_unselected_nahj, background(part(title, 0)));

        // Letters and sayings are numbered from one.
        ActivityMainPageNahj nahj = openNahj();
        // Tab 1 holds the letters, and its first row opens letter 1.
        selectTab(nahj, 1);
        assertEquals("نامه 1", text(openTitle(nahj, 0), R.id.txt_acOneTitleNahj_title));
    }

    private static int background(View row) {
        // Compares drawables by the resource id the shadow recorded when the drawable was created,
        // because drawable instances cannot be compared directly.
        return shadowOf(row.findViewById(R.id.cons_acOneTitleNahj_part).getBackground()).getCreatedFromResId();
    }

    /** Holds a finger on the phrase past the long press. */
    private static void hold(ActivityOneTileNahj title, int position) throws InterruptedException {
        // Only ACTION_DOWN is sent, with no ACTION_UP, and the main looper is then moved on 900
        // ms, past the platform's long-press timeout, so the long-press callback fires as it would
        // under a held finger.
        long now = SystemClock.uptimeMillis();
        part(title, position).findViewById(R.id.cons_acOneTitleNahj_part).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /**
     * J94: holding a phrase opens its translations, then its commentary; a tap on a text opens it in
     * full; holding a second phrase shows its own texts, or says it has none; each tab's label shows
     * once. On a phone's screen, where the sheet is shorter than half of it.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void j94_translationsAndCommentary() throws Exception {
        // The sheet's tab bar is kept so the test can switch between translations and commentary
        // later on.
        ActivityOneTileNahj title = openTitle(openNahj(), 1);
        TabLayout tabs = title.findViewById(R.id.tablayout_acOneTitleNahj_descType);
        hold(title, 0);
        // A long press on phrase 0 shows the sheet on its translations tab, with that phrase's two
        // translations in the two text slots.
        assertEquals(View.VISIBLE, title.findViewById(R.id.bottomSheet_acOneTitleNahj_descPart).getVisibility());
        assertEquals("سپاس خدایی را که گویندگان از ستایش او ناتوان‌اند", text(title, R.id.txt_acOneTitleNahj_bottomsheetText1));
        assertEquals("ستایش خدایی را که سخنوران به ستودن او نمی‌رسند", text(title, R.id.txt_acOneTitleNahj_bottomsheetText2));

        // Tab 0 is the commentary: its caption shows the commentary's title, and the second slot
        // is hidden because this phrase has one commentary.
        tabs.getTabAt(0).select();
        assertEquals("پیام امام علی علیه السلام", text(title, R.id.txt_acOneTitleNahj_bottomsheetCap1));
        assertEquals(View.GONE, title.findViewById(R.id.txt_acOneTitleNahj_bottomsheetText2).getVisibility());
        // A tap on a sheet text starts the description screen, which gets that text's title and
        // full body through the intent.
        title.findViewById(R.id.txt_acOneTitleNahj_bottomsheetText1).performClick();
        Intent started = shadowOf(title).getNextStartedActivity();
        ActivityDescPartNahj desc = Robolectric.buildActivity(ActivityDescPartNahj.class, started).setup().get();
        assertEquals("پیام امام علی علیه السلام", text(desc, R.id.txt_acDescPartNahj_title));
        assertEquals("خطبه با ناتوانی آدمی از ستایش شایسته خدا آغاز می‌شود.", text(desc, R.id.txt_acDescPartNahj_text));

        // Holding another phrase refreshes the sheet for that phrase; it has no translations, so
        // the first slot shows the placeholder text.
        hold(title, 1);
        assertEquals("ترجمه ندارد...", text(title, R.id.txt_acOneTitleNahj_bottomsheetText1));
        tabs.getTabAt(0).select();
        assertEquals("شرح ندارد...", text(title, R.id.txt_acOneTitleNahj_bottomsheetText1));
        title.findViewById(R.id.txt_acOneTitleNahj_bottomsheetText1).performClick();
        desc = Robolectric.buildActivity(ActivityDescPartNahj.class, shadowOf(title).getNextStartedActivity()).setup().get();
        assertEquals("شرح ندارد...", text(desc, R.id.txt_acDescPartNahj_text));
        // Counts the visible children of the tab's own view, so a label shown twice (for example a
        // custom view beside the default text) fails the assertion.
        ViewGroup tab = tabs.getTabAt(0).view;
        int labels = 0;
        for (int i = 0; i < tab.getChildCount(); i++) if (tab.getChildAt(i).getVisibility() == View.VISIBLE) labels++;
        assertEquals(1, labels);
    }

    /** Taps the button and lets the player act on it. */
    private static void press(Activity screen, int id) {
        // Idling the main looper after the click lets work posted by the player's handlers run
        // before the caller checks the player state.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * J95: with a title's audio and timings on the device, next and previous seek through its parts,
     * play stops and resumes, the seek bar follows and seeks the audio, the speed button steps
     * through the reader's speeds; leaving the title stops its audio.
     */
    @Test
    public void j95_stepThroughAudioParts() throws Exception {
        // The audio folder is created fresh under the app's external files dir; mkdirs returns
        // false if it already exists, so a leftover folder from another test fails here.
        File audio = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "files/nahj/audio");
        assertTrue(audio.mkdirs());
        // The timings file lists each part's start in milliseconds: 0, 2000 and 4000, which makes
        // three parts. The forward and back steps below seek to these offsets.
        Files.writeString(new File(audio, "2.txt").toPath(), "[{\"soundElapsedTime\":0},{\"soundElapsedTime\":2000},{\"soundElapsedTime\":4000}]");
        // Placeholder audio: one silent MPEG-1 Layer III frame; the host is told it plays for six seconds.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        File mp3 = new File(audio, "2.mp3");
        Files.write(mp3.toPath(), frame);
        // The shadow player takes this path as 6000 ms long, with a preparation delay of 0, so
        // preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The one-element array lets the lambda record the player; it always holds the most
        // recently created player, so after the last title opens it refers to that title's player.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        ActivityController<ActivityOneTileNahj> screen = titleScreen(openNahj(), 1);
        ActivityOneTileNahj title = screen.get();
        // Back on part 0 only shows the "first part" toast. Forward from part 0 then seeks to 2000
        // and starts playback.
        press(title, R.id.btn_acOneTitleNahj_backAudio);
        assertEquals("پارت اول است!", ShadowToast.getTextOfLatestToast());
        press(title, R.id.btn_acOneTitleNahj_forwardAudio);
        assertTrue(player[0].isPlaying());
        assertEquals(2000, player[0].getCurrentPosition());
        press(title, R.id.btn_acOneTitleNahj_forwardAudio);
        assertEquals(4000, player[0].getCurrentPosition());
        // Forward while on part 2, which starts at 4000, shows the "last part" toast, and back
        // from there returns to 2000.
        press(title, R.id.btn_acOneTitleNahj_forwardAudio);
        assertEquals("پارت آخر است!", ShadowToast.getTextOfLatestToast());
        press(title, R.id.btn_acOneTitleNahj_backAudio);
        assertEquals(2000, player[0].getCurrentPosition());

        // The play button toggles: the first press pauses, the second resumes.
        press(title, R.id.btn_acOneTitleNahj_playAudio);
        assertFalse(player[0].isPlaying());
        press(title, R.id.btn_acOneTitleNahj_playAudio);
        assertTrue(player[0].isPlaying());

        SeekBar seek = title.findViewById(R.id.seek_acOnePodcast_seekAudio);
        // The seek bar's maximum is the player's duration of 6000 ms.
        assertEquals(6000, seek.getMax());
        // Playing from 2000, one second of looper time brings the bar to 3000, which shows that
        // the bar follows the player's position as time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3000, seek.getProgress());
        long now = SystemClock.uptimeMillis();
        // A down and an up at a quarter of the width seek the player; the exact value depends on
        // the bar's padding, so only progress and position are compared.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth() / 4f, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seek.getWidth() / 4f, seek.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seek.getProgress(), player[0].getCurrentPosition());

        // Six presses from "1.0 x" land on "0.5 x", and playback keeps going through every speed
        // change.
        assertEquals("1.0 x", text(title, R.id.btn_acOneTitleNahj_speedAudio));
        press(title, R.id.btn_acOneTitleNahj_speedAudio);
        assertEquals("1.2 x", text(title, R.id.btn_acOneTitleNahj_speedAudio));
        for (int i = 0; i < 5; i++) press(title, R.id.btn_acOneTitleNahj_speedAudio);
        assertEquals("0.5 x", text(title, R.id.btn_acOneTitleNahj_speedAudio));
        assertTrue(player[0].isPlaying());

        // The title's back button finishes the screen; the controller then runs the rest of the
        // lifecycle, after which the player has been released into the END state.
        press(title, R.id.btn_acOneTitleNahj_back);
        assertTrue(title.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        // After destroy the bar's progress no longer changes over two seconds of looper time, so
        // nothing keeps updating it.
        int shown = seek.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(shown, seek.getProgress());

        // A title whose audio isn't on the device lets its unprepared player go and plays nothing.
        press(openTitle(openNahj(), 0), R.id.btn_acOneTitleNahj_playAudio);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }
}
