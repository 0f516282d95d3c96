/*
 * Robolectric tests of memorising and reviewing one project through its screens. project() inserts
 * a project of the eleven AYAT and backdates every aye so all are due. dashboard() opens the
 * project screen, and each test walks from there, using HomeJobsTest's open, tap, holder, title
 * and waitFor together with the local click, press, menu and pick helpers. Results are read back
 * from screen text, from the ayestate table through box(), from values SharedStorageUtils keeps
 * (last review, reciter, playlist, A-B range) and from intents popped off the shadows. setUp opens
 * both databases and saves the first storage location before any screen is built, because later
 * steps such as downloaded() build file paths from that location.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.tap;
import static ir.garvorio.bahar.HomeJobsTest.title;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.JabehaClass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.MediaPlayerService;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.StorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MemoriseReviewJobsTest {
    /**
     * Seven ayat from 1 and four from 6222: the eleven every "of 11" label counts, and the
     * playlist whose length assertPlayed checks.
     */
    private static final Integer[] AYAT = {1, 2, 3, 4, 5, 6, 7, 6222, 6223, 6224, 6225};
    /**
     * Reassigned by setUp before every test, so the databases and storage helper always belong to
     * the current application.
     */
    private Context app;
    private UserDb db;
    private ContentsDb cdb;
    private SharedStorageUtils storage;

    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
        app = RuntimeEnvironment.getApplication();
        db = UserDb.getInstance(app);
        db.open();
        cdb = ContentsDb.getInstance(app);
        cdb.open();
        storage = new SharedStorageUtils(app);
        // where home's first start keeps the recitations
        storage.SaveStoragePath(StorageUtils.getAllStorageLocations(app).get(0));
        // The player service is issue 9's: here it is started but not bound.
        shadowOf((Application) app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** Al-Fatiha (page 1) and al-Ikhlas (page 604) as ActivitySelectforhefz makes a project, added 40 days ago so every aye is due. */
    private int project() {
        // Passes the contents db, unlike LaunchTest's seed, and gets back the new project's id for
        // the dashboard intent.
        int pid = db.insertAyeHainNewProject(4, "حمد و اخلاص", 1, 6225, new ArrayList<>(Arrays.asList(AYAT)), cdb);
        // The long literal keeps the product from overflowing: 40 * 86400000 = 3,456,000,000 ms,
        // which is past int's 2,147,483,647. The format matches the text form SQLite's datetime
        // uses.
        String added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 40 * 86400000L));
        // The update has no WHERE clause, so every ayestate row gets the backdated add date.
        db.udb.execSQL("UPDATE ayestate SET adddate = ?", new Object[]{added});
        return pid;
    }

    private ActivityOneHefzProject dashboard(int pid) {
        // The dashboard finds its project through the "projectid" extra.
        Intent i = new Intent(app, ActivityOneHefzProject.class).putExtra("projectid", pid);
        return Robolectric.buildActivity(ActivityOneHefzProject.class, i).setup().get();
    }

    private int box(int ayeid) {
        // ayestate.jid holds the aye's box. The helper reads the first matching row, so it relies
        // on the aye having exactly one row.
        try (Cursor c = db.udb.rawQuery("SELECT jid FROM ayestate WHERE ayeid = ?", new String[]{"" + ayeid})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Checks the intent's target before building it, so a hand-over to the wrong screen fails
        // here instead of building that screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id, int times) {
        // performClick runs the click listener synchronously, so every repetition counts as one
        // full press before the next begins.
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0; the event goes through
        // the view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps, or long-presses, the point on the page. */
    private static void press(View page, float x, float y, boolean longPress) {
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        // Holding for one second of looper time passes the platform's long-press timeout, so the
        // view's posted long-press check fires before the up arrives.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(page, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the androidx popup menu of the view, picks the item whose title starts so and returns the intent it started. */
    private static Intent menu(Activity a, int id, String title) {
        // Clears earlier starts so the intent returned is the one this menu pick caused.
        shadowOf(a).clearNextStartedActivities();
        click(a, id, 1);
        pick(title);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void pick(String title) {
        // The popup's list is in its own window; reflection reads WindowManagerGlobal's private
        // list of root views, and the last root is the newest window.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View v = roots.get(roots.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ListView menu = (ListView) v;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches on the title prefix, and the first matching item wins. Picking an item idles
            // the looper so its click handling runs before the caller reads the started intent.
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().startsWith(title)) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The recitation files of the project's ayat for the qari, as a finished download leaves them. */
    private void downloaded(String qari) throws Exception {
        // Each file goes to root/HifzQuran/<qari>/<field 3>/<field 2>.mp3, built from the array
        // GetAyeAndSnameByAyeID returns for the aye.
        String root = new GetSpecificUri().MakeUri(app);
        for (int id : AYAT) {
            String[] aye = cdb.GetAyeAndSnameByAyeID(id);
            File f = new File(root + "/HifzQuran/" + qari + "/" + aye[3] + "/" + aye[2] + ".mp3");
            // mkdirs returns false when the folder already exists, so isDirectory accepts ayat
            // that share a folder.
            assertTrue(f.getParentFile().mkdirs() || f.getParentFile().isDirectory());
            // createNewFile returns false for a file that already exists, so this helper fails if
            // called twice for the same reciter.
            assertTrue(f.createNewFile());
        }
    }

    /** The player service was started with the project's playlist at the given aye. */
    private void assertPlayed(int index) throws Exception {
        // The service start can arrive after the click returns, so the test waits until an intent
        // is recorded.
        waitFor(() -> shadowOf((Application) app).peekNextStartedService() != null);
        Intent service = shadowOf((Application) app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());
        // The saved playlist always holds all eleven ayat; the index is a position in AYAT, e.g. 2
        // is aye 3.
        assertEquals(AYAT.length, storage.loadAudio().size());
        assertEquals(index, storage.loadAudioIndex());
    }

    /** J40: the card screen steps through the project, shows the aye on demand, sizes the font, counts repeats, switches reciter, plays and keeps the default view. */
    @Test
    public void j40_memoriseByCard() throws Exception {
        ActivityHifz hifz = open(dashboard(project()), R.id.layhefzaye, ActivityHifz.class);
        // The label shows the position and the total, starting at the first of eleven.
        assertEquals("1 از 11", text(hifz, R.id.txtlocation));
        // The aye text stays empty until the show button is pressed.
        assertEquals("", text(hifz, R.id.txtaye1));
        click(hifz, R.id.btnshowaye, 1);
        assertTrue(text(hifz, R.id.txtaye1).contains("بِسْمِ"));
        // Together these three grading presses advance exactly one aye, as the next assert pins.
        click(hifz, R.id.btnsahih, 2);
        click(hifz, R.id.btnzaeef, 1);
        assertEquals("2 از 11", text(hifz, R.id.txtlocation));
        View card = hifz.findViewById(R.id.txtaye1);
        long now = SystemClock.uptimeMillis();
        // A horizontal drag at y=50 from x=10 to x=300 over 100 ms moves the card on by one aye,
        // from the second to the third.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0);
        card.dispatchTouchEvent(down);
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 50, 0));
        assertEquals("3 از 11", text(hifz, R.id.txtlocation));
        int size = storage.loadCardfontsize();
        click(hifz, R.id.btnsize, 1);
        // Each size press raises the stored card font size by 2.
        assertEquals(size + 2, storage.loadCardfontsize());
        click(hifz, R.id.btnincrease, 1);
        // One increase press brings the repeat counter to 2.
        assertEquals("2", text(hifz, R.id.txttekrar));

        RecyclerView qaris = hifz.findViewById(R.id.qari_recycler_view);
        // The reciter list's adapter is set after the screen is built, so the test waits for it
        // before pressing.
        waitFor(() -> qaris.getAdapter() != null);
        click(hifz, R.id.btnqari, 1);
        // The row at position 2 selects the reciter with id 3, stored as "afasi".
        holder(qaris, 2).itemView.performClick();
        assertEquals(3, cdb.getQariFromSettings().getId());
        assertEquals(View.GONE, hifz.findViewById(R.id.qari_lay).getVisibility());
        downloaded("afasi");
        // Play needs that reciter's files to exist, which downloaded() provides. It starts the
        // player at index 2, the third aye the card is on.
        click(hifz, R.id.btn_play, 1);
        assertPlayed(2);
        assertEquals("afasi", storage.loadQari());

        shadowOf(hifz).clickMenuItem(R.id.default_aye_view);
        AlertDialog view = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) view.findViewById(R.id.rbshowall)).setChecked(true);
        view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking rbshowall stores 2 in the first default-view setting, and the card then shows
        // the whole aye without pressing show.
        assertEquals(2, db.getdefaultshowsettings()[0]);
        assertTrue(text(hifz, R.id.txtaye1).contains("الرَّحْمَٰنِ الرَّحِيمِ"));
    }

    /** J41: the page screen shows the project's pages with the aye highlighted, goes to an aye, opens the long-press menu, takes play settings, switches reciter and plays. */
    @Test
    public void j41_memoriseByPage() throws Exception {
        ActivityHifzSafhe safhe = open(dashboard(project()), R.id.layhefzpage, ActivityHifzSafhe.class);
        assertEquals("1", text(safhe, R.id.tx_page));
        // tempmap is a static map from page number to that page's ayat, filled when the page
        // screen loads.
        Ayeclass first = ActivityHifzSafhe.tempmap.get(1).get(0);
        assertFalse(first.getRealBound().isEmpty());
        // The page view's private thisayeREc list is the highlight. The same list instance is
        // asserted again after the go-to, so the view keeps that list and changes its contents.
        List<RectF> highlighted = ReflectionHelpers.getField(safhe.findViewById(R.id.myimageView), "thisayeREc");
        assertEquals(first.getRealBound(), highlighted);
        // The project covers only pages 1 and 604, so next jumps from 1 to 604, and at the last
        // page it stays on 604.
        click(safhe, R.id.btnnext, 1);
        assertEquals("604", text(safhe, R.id.tx_page));
        click(safhe, R.id.btnnext, 1);
        assertEquals("604", text(safhe, R.id.tx_page));

        click(safhe, R.id.lay_page_info, 1);
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) go.findViewById(R.id.rdAye)).setChecked(true);
        ((Spinner) go.findViewById(R.id.spAye)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        go.findViewById(R.id.btnSave).performClick();
        assertEquals("1", text(safhe, R.id.tx_page));
        // After the go-to, the highlight holds the fourth aye's rectangles.
        assertEquals(ActivityHifzSafhe.tempmap.get(1).get(3).getRealBound(), highlighted);

        // The centre of the second aye's first line rectangle; long-pressing it opens the aye
        // menu, whose item starts the tafsir screen for aye 2.
        RectF r = ActivityHifzSafhe.tempmap.get(1).get(1).getRealBound().get(0);
        shadowOf(safhe).clearNextStartedActivities();
        press(safhe.findViewById(R.id.myimageView), r.centerX(), r.centerY(), true);
        pick("ترجمه");
        Intent tafsir = shadowOf(safhe).getNextStartedActivity();
        assertEquals(ActivityTafsir.class.getName(), tafsir.getComponent().getClassName());
        assertEquals(2, tafsir.getIntExtra("ayeid", 0));

        click(safhe, R.id.btn_play_settings, 1);
        // the limit without a chosen end ends at the project's last aye, as its label says
        click(safhe, R.id.cb_limit, 1);
        assertEquals(6225, ((Ayeclass) ReflectionHelpers.getField(safhe, "selectedPlayToAye")).getAyeid());
        click(safhe, R.id.cb_limit, 1);
        ((TextView) safhe.findViewById(R.id.ed_repeat_aye)).setText("3");
        // Leaving the settings panel with back applies the typed repeat count to the counter
        // label.
        safhe.onBackPressed();
        assertEquals("3", text(safhe, R.id.txttekrar));

        RecyclerView qaris = safhe.findViewById(R.id.qari_recycler_view);
        waitFor(() -> qaris.getAdapter() != null);
        click(safhe, R.id.btnqari, 1);
        // Position 1 selects reciter id 2, stored as "hosari", whose files downloaded() then
        // creates.
        holder(qaris, 1).itemView.performClick();
        assertEquals(2, cdb.getQariFromSettings().getId());
        downloaded("hosari");
        click(safhe, R.id.btn_play, 1);
        // Index 1 is aye 2's place in AYAT.
        assertPlayed(1);
        // A plain play leaves the stored A-B end at 0.
        assertEquals(0, storage.loadABEnd());
        click(safhe, R.id.btnqari, 1);
        // Position 0 selects reciter id 1.
        holder(qaris, 0).itemView.performClick();
        assertEquals(1, cdb.getQariFromSettings().getId());
    }

    /** J42: the A-B range switches to reciter 26 and hands the chosen words' times to the player. */
    @Test
    public void j42_wordRange() throws Exception {
        ActivityHifzSafhe safhe = open(dashboard(project()), R.id.layhefzpage, ActivityHifzSafhe.class);
        // The A-B button switches to reciter 26, "menshavi", before any word is chosen.
        click(safhe, R.id.btn_ab, 1);
        assertEquals(26, cdb.getQariFromSettings().getId());
        assertEquals("menshavi", storage.loadQari());
        downloaded("menshavi");
        // words 2 and 4 of the first aye (glyph rectangles of contents.db at the stored ratio 1)
        View page = safhe.findViewById(R.id.myimageView);
        // the aye's number is no word: the tap picks nothing
        press(page, 527, 730, false);
        // Two word taps at y=730 set the range. After the second tap the player starts at index 0
        // with the start and end times read from the chosen words.
        press(page, 950, 730, false);
        press(page, 648, 730, false);
        assertPlayed(0);
        assertEquals(520, storage.loadABStart());
        assertEquals(2710, storage.loadABEnd());
    }

    /** J43: the dashboard's card review grades each due aye into its box and ends in the result with the counts. */
    @Test
    public void j43_reviewByCard() throws Exception {
        int pid = project();
        // Opening the review stores this project and aye 1 as the last review, which home's
        // continue tile reads later.
        ActivityMoroor moroor = open(dashboard(pid), R.id.layayem, ActivityMoroor.class);
        assertEquals("1 از 11", text(moroor, R.id.txtlocation));
        assertEquals(pid, storage.loadPIDLastmoroor());
        assertEquals(1, storage.loadAYEIDLastmoroor());
        click(moroor, R.id.btnshowaye, 1);
        assertTrue(text(moroor, R.id.txtaye1).contains("بِسْمِ"));
        // A weak grade keeps aye 1 in box 1 and a correct grade moves aye 2 to box 2; the stored
        // last aye is now 3.
        click(moroor, R.id.btnzaeef, 1);
        click(moroor, R.id.btnsahih, 1);
        assertEquals(3, storage.loadAYEIDLastmoroor());
        assertEquals(1, box(1));
        assertEquals(2, box(2));
        // Nine more correct grades finish the remaining ayat 3 to 11, and the last one starts the
        // result screen.
        click(moroor, R.id.btnsahih, 9);

        Intent end = shadowOf(moroor).getNextStartedActivity();
        assertEquals(EndMoroorDetails.class.getName(), end.getComponent().getClassName());
        // Totals of the session: 11 ayat in all, 11 reviewed, 10 correct and 1 weak.
        assertEquals(11, end.getIntExtra("kol", 0));
        assertEquals(11, end.getIntExtra("moroor", 0));
        assertEquals(10, end.getIntExtra("hefz", 0));
        assertEquals(1, end.getIntExtra("zaeef", 0));
        assertEquals(pid, end.getIntExtra("projectid", 0));
        assertEquals(2, box(6225));
        // Right after the session no aye is due, and the last-review aye is reset to 0.
        assertEquals(0, db.GetCountOfCanMoroor(pid));
        assertEquals(0, storage.loadAYEIDLastmoroor());
        // Opening the review with nothing due finishes the screen at once.
        assertTrue(open(dashboard(pid), R.id.layayem, ActivityMoroor.class).isFinishing());
    }

    /** An aye is due when its box's days have passed since its last review; "memorised" stops at the last box; a session without weak ayat offers nothing more. */
    @Test
    public void reviewRules_dueDatesLastBoxNoWeak() throws Exception {
        int pid = project();
        // Aye 1 is in box 5, last reviewed 20 days ago; aye 2 is in box 3, last reviewed 2 days
        // ago. Only ten ayat are due, so exactly one of them is excluded. With the doubling days
        // j46 shows (1, 2, 4, 8, 16), box 3 needs 4 days, so aye 2 is the one left out, while box
        // 5's 16 days have passed for aye 1.
        db.udb.execSQL("UPDATE ayestate SET jid = 5, lastmoroor = datetime('now', '-20 days') WHERE ayeid = 1");
        db.udb.execSQL("UPDATE ayestate SET jid = 3, lastmoroor = datetime('now', '-2 days') WHERE ayeid = 2");
        ActivityMoroor moroor = open(dashboard(pid), R.id.layayem, ActivityMoroor.class);
        assertEquals("1 از 10", text(moroor, R.id.txtlocation));
        click(moroor, R.id.btnsahih, 10);
        // A correct grade in the last box leaves aye 1 at 5, and the unreviewed aye 2 stays in box
        // 3.
        assertEquals(5, box(1));
        assertEquals(3, box(2));
        EndMoroorDetails end = start(shadowOf(moroor).getNextStartedActivity(), EndMoroorDetails.class);
        // With no weak ayat, the result screen hides both the card-review and show sections.
        assertEquals(View.GONE, end.findViewById(R.id.layCardMoroor).getVisibility());
        assertEquals(View.GONE, end.findViewById(R.id.layShow).getVisibility());
    }

    /** J44: the dashboard's page review covers the due ayat page by page and grades them. */
    @Test
    public void j44_reviewByPage() throws Exception {
        int pid = project();
        ActivityMoroorSafhe safhe = open(dashboard(pid), R.id.laypagem, ActivityMoroorSafhe.class);
        // The page review fills its label asynchronously, so the test waits for "1 of 11".
        waitFor(() -> text(safhe, R.id.txtlocation).equals("1 از 11"));
        assertEquals("صفحه 1", text(safhe, R.id.tx_page));
        // A stored value of 1 marks the last review as a page review.
        assertEquals(1, storage.loadCardOrPageLastmoroor());
        View dv = safhe.findViewById(R.id.myimageView);
        // At the start every line of every aye on page 1 is covered: the count of covering
        // rectangles equals the sum of the ayat's line rectangles.
        int lines = 0;
        for (Ayeclass a : ActivityMoroorSafhe.tempmap.get(1)) lines += a.getRealBound().size();
        assertEquals(lines, ReflectionHelpers.<List<RectF>>getField(dv, "linerects").size());
        click(safhe, R.id.btnshowaye, 1);
        // Showing the current aye removes one covering rectangle.
        assertEquals(lines - 1, ReflectionHelpers.<List<RectF>>getField(dv, "linerects").size());
        // Six correct grades and one weak grade cover page 1's seven ayat and move the review to
        // page 604. Aye 7, graded weak, stays in box 1, and the last review now points at 6222.
        click(safhe, R.id.btnsahih, 6);
        click(safhe, R.id.btnzaeef, 1);
        assertEquals("صفحه 604", text(safhe, R.id.tx_page));
        assertEquals(6222, storage.loadAYEIDLastmoroor());
        assertEquals(1, box(7));
        // Four correct grades finish page 604's ayat and end in the result with 10 memorised.
        click(safhe, R.id.btnsahih, 4);
        Intent end = shadowOf(safhe).getNextStartedActivity();
        assertEquals(EndMoroorDetails.class.getName(), end.getComponent().getClassName());
        assertEquals(10, end.getIntExtra("hefz", 0));
        assertEquals(2, box(6222));
        assertEquals(0, db.GetCountOfCanMoroor(pid));
    }

    /** J45: the forgotten and not-reviewed lists' menus review them by page or card, memorise or show them, without a last review to continue; a reviewed aye leaves the not-reviewed list. */
    @Test
    public void j45_listActions() throws Exception {
        int pid = project();
        // After two reviews with grade 1, ayat 2 and 3 show as the 2 forgotten ones, and the
        // remaining 9 ayat as not reviewed.
        db.ChangeGradeOfAyeByMoroor(2, 1);
        db.ChangeGradeOfAyeByMoroor(3, 1);
        ActivityOneHefzProject dashboard = dashboard(pid);
        waitFor(() -> text(dashboard, R.id.txtcountF).equals("2"));
        assertEquals("9", text(dashboard, R.id.txtcountN));

        ActivityMoroor moroor = null;
        // Each row pairs a list's menu button with that list's size, so the same menu actions are
        // checked on the forgotten and the not-reviewed lists.
        for (int[] row : new int[][]{{R.id.listmenuF, 2}, {R.id.listmenu, 9}}) {
            String first = "1 از " + row[1];
            Intent page = menu(dashboard, row[0], "مرور در صفحه");
            // A review started from a list carries jabeorlist 1, and it does not save a
            // last-review aye.
            assertEquals(1, page.getIntExtra("jabeorlist", 0));
            ActivityMoroorSafhe safhe = start(page, ActivityMoroorSafhe.class);
            waitFor(() -> text(safhe, R.id.txtlocation).equals(first));
            assertEquals(0, storage.loadAYEIDLastmoroor());

            ActivityHifz hifz = start(menu(dashboard, row[0], "حفظ"), ActivityHifz.class);
            assertEquals(first, text(hifz, R.id.txtlocation));
            ListOfAyeOfJabe list = start(menu(dashboard, row[0], "نمایش"), ListOfAyeOfJabe.class);
            assertEquals(row[1], ((RecyclerView) list.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());

            // After the loop, moroor is the card review started from the not-reviewed list, the
            // one graded below.
            moroor = start(menu(dashboard, row[0], "مرور آیه"), ActivityMoroor.class);
            assertEquals(first, text(moroor, R.id.txtlocation));
        }
        // the not-reviewed page map holds al-Fatiha's ayat but the two forgotten ones
        assertEquals(5, ActivityMoroorSafhe.tempmap.get(1).size());
        // Two correct grades move aye 1 to box 2; a list review leaves the stored last project at
        // 0.
        click(moroor, R.id.btnsahih, 2);
        assertEquals(2, box(1));
        assertEquals(0, storage.loadPIDLastmoroor());
        ActivityOneHefzProject again = dashboard(pid);
        // The two reviewed ayat leave the not-reviewed count, which drops from 9 to 7.
        waitFor(() -> text(again, R.id.txtcountN).equals("7"));
    }

    /** J46: the boxes show their ayat and due counts; shrinking moves the ayat down and leaves them due, growing doubles the days. */
    @Test
    public void j46_boxesAndTheirCount() throws Exception {
        int pid = project();
        // subList(10, 11) keeps only the eleventh aye of the project's list, which is then moved
        // to box 5.
        ArrayList<Ayeclass> last = new ArrayList<>(cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false).subList(10, 11));
        db.ChangeGradeOfAyeList(last, 5);
        ListOfJabe boxes = open(dashboard(pid), R.id.detailshefz, ListOfJabe.class);
        RecyclerView list = boxes.findViewById(R.id.my_recycler_view);
        // The screen lists five boxes. Box 1 holds the other ten ayat, and all ten are due.
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = holder(list, 0);
        assertEquals("جعبه 1", title(first));
        assertEquals("10 آیه", ((TextView) first.itemView.findViewById(R.id.txt_value)).getText().toString());
        assertEquals("قابل مرور: 10", ((TextView) first.itemView.findViewById(R.id.txt_desc)).getText().toString());

        // Shrinking to three boxes moves the aye in box 5 down into box 3, where it still counts
        // as due.
        changeCount(boxes, 3);
        assertEquals(3, db.maxofjabeha());
        assertEquals(3, box(6225));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("قابل مرور: 1", ((TextView) holder(list, 2).itemView.findViewById(R.id.txt_desc)).getText().toString());
        changeCount(boxes, 6);
        // Growing to six boxes gives each box double the days of the one before, starting at 1.
        int[] days = db.GetJabeha().stream().mapToInt(JabehaClass::getJdays).toArray();
        assertEquals("[1, 2, 4, 8, 16, 32]", Arrays.toString(days));
    }

    private static void changeCount(ListOfJabe boxes, int count) {
        click(boxes, R.id.txt_change_jabe_count, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spin_count)).setSelection(count - 2);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first box and picks the item of its menu; returns the intent it started. */
    private static Intent firstBoxMenu(ListOfJabe boxes, int item) throws InterruptedException {
        // Clicking the first box row opens a PopupMenu; calling its listener directly stands in
        // for tapping the item.
        holder(boxes.findViewById(R.id.my_recycler_view), 0).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return shadowOf(boxes).getNextStartedActivity();
    }

    /** J47: a box's ayat are listed from its menu, and "review all" reviews every aye of the box. */
    @Test
    public void j47_ayatOfABox() throws Exception {
        int pid = project();
        ListOfJabe boxes = open(dashboard(pid), R.id.detailshefz, ListOfJabe.class);
        ListOfAyeOfJabe ayat = start(firstBoxMenu(boxes, 5), ListOfAyeOfJabe.class);
        RecyclerView list = ayat.findViewById(R.id.my_recycler_view);
        // All eleven ayat sit in box 1, and the first row is titled with the sura, aye and page of
        // aye 1.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("1) سوره فاتحه - آیه 1 - صفحه 1", title(holder(list, 0)));

        Intent hifz = tap(ayat, R.id.btnhefzall);
        assertEquals(ActivityHifz.class.getName(), hifz.getComponent().getClassName());
        // Memorising the whole box hands box 1's id to the card screen.
        assertEquals(1, hifz.getIntExtra("jabeid", 0));
        ActivityMoroor moroor = start(tap(ayat, R.id.btnmoroorall), ActivityMoroor.class);
        assertEquals("1 از 11", text(moroor, R.id.txtlocation));
        // Reviewing the whole box stores 1 for box-or-all and 0 for the other last-review flag.
        assertEquals(1, storage.loadJabeOrKol());
        assertEquals(0, storage.loadSabzJabeOrSefidLastMoroor());
    }

    /** J51: leaving a review midway shows the pie of memorised, weak and not reviewed, and reviews the weak ayat again by page. */
    @Test
    public void j51_reviewResult() throws Exception {
        int pid = project();
        ActivityMoroor moroor = open(dashboard(pid), R.id.layayem, ActivityMoroor.class);
        // One weak and one correct grade, then back, leave the review after two of eleven ayat.
        click(moroor, R.id.btnzaeef, 1);
        click(moroor, R.id.btnsahih, 1);
        moroor.onBackPressed();
        // shown, then turned: the weak aye keeps its box
        EndMoroorDetails end = Robolectric.buildActivity(EndMoroorDetails.class, shadowOf(moroor).getNextStartedActivity()).setup().recreate().get();
        assertEquals("11", text(end, R.id.txtkol));
        assertEquals("2", text(end, R.id.txtmoroor));
        List<PieEntry> slices = ((PieChart) end.findViewById(R.id.piechart)).getData().getDataSet().getEntries();
        assertEquals(3, slices.size());
        // The chart has three slices, and the first holds the 9 ayat not reviewed.
        assertEquals(9f, slices.get(0).getValue(), 0);

        ActivityMoroorSafhe again = start(tap(end, R.id.layPageMoroor), ActivityMoroorSafhe.class);
        // The page review of the weak ayat covers the single weak aye and stores no last-review
        // aye.
        waitFor(() -> text(again, R.id.txtlocation).equals("1 از 1"));
        assertEquals(0, storage.loadAYEIDLastmoroor());
        click(again, R.id.btnsahih, 1);
        // Grading it correct now moves aye 1 to box 2.
        assertEquals(2, box(1));
    }

    /** J05: home's continue tile shows after a box review left midway and resumes it, through the boxes, at the aye left. */
    @Test
    public void j05_continueLastReview() throws Exception {
        ListOfJabe boxes = open(dashboard(project()), R.id.detailshefz, ListOfJabe.class);
        // Menu item 3 of the first box starts its card review; two grades followed by back leave
        // it with aye 3 as the last one.
        ActivityMoroor moroor = start(firstBoxMenu(boxes, 3), ActivityMoroor.class);
        click(moroor, R.id.btnzaeef, 1);
        click(moroor, R.id.btnsahih, 1);
        moroor.onBackPressed();

        ActivitySafheasli home = LaunchTest.launch();
        // A review left midway makes home show the continue tile.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layedame).getVisibility());
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.layedame, 1);
        // The tile starts its screen asynchronously, so the test waits for an intent before
        // popping it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ListOfJabe again = start(shadowOf(home).getNextStartedActivity(), ListOfJabe.class);
        // The boxes screen starts the review itself, passing box 1 and aye 3 to resume at.
        Intent resume = shadowOf(again).getNextStartedActivity();
        assertEquals(1, resume.getIntExtra("jabeid", 0));
        assertEquals(3, resume.getIntExtra("autoAyeIdLast", 0));
        ActivityMoroor resumed = start(resume, ActivityMoroor.class);
        // The resumed review opens at position 2 of 10.
        assertEquals("2 از 10", text(resumed, R.id.txtlocation));
    }
}
