/*
 * Robolectric tests of the home screen: the server's notice and course flags, picture notices,
 * banners, the share, resources, help and about links, the news list, supporters paging and a
 * single post. The class also holds the helpers other test classes import. within and waitFor poll
 * the main looper, tap and open follow started intents, holder binds a list row, and settle cleans
 * up after each test. Tests change the shared server's state before launching home and undo those
 * changes in finally blocks. Some hold the state's lock to keep answers back while checking what
 * home shows first.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ir.garvorio.bahar.helpers.EncryptedSharedPreferencesManager;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;
import ir.garvorio.bahar.stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * State of the shared replacement server. Tests add notices, supporters and flags to it before
     * launching home.
     */
    private ServerState server;

    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        // The key store stub is installed before the server and any screen are reached.
        server = ReplacementServer.shared().state();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Runs the main looper until the condition holds or the time is up; tells whether it holds. */
    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the answers arrive from other threads.
        long until = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results between looper
            // runs.
            Thread.sleep(10);
        }
        // The condition is checked once more, so a result that lands on the last pass still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * After each test: lets answers still on their way land, then closes the dialogs shown and takes
     * every other window down, so that work the app leaves running (a timer, an answer, an image
     * load) can't lay out this test's views while the next test is being set up, and a late
     * dismissal of a closed dialog does nothing.
     */
    static void settle() throws InterruptedException {
        // A condition that never holds makes this run the looper for the full 100 ms.
        within(100, () -> false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five seconds; on timeout the test fails with "timed out".
        assertTrue("timed out", within(5000, condition));
    }

    /** Taps the view and returns the intent it started. */
    static Intent tap(Activity activity, int id) {
        // Clearing first keeps an intent from an earlier action from being returned, and the
        // assertion fails if the tap started nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Taps the view and brings up the activity it started. */
    static <T extends Activity> T open(Activity activity, int id, Class<T> type) throws Exception {
        Intent started = tap(activity, id);
        // Checks the started class before building it, so a wrong target fails here rather than
        // later.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws InterruptedException {
        // Scrolling gets the row laid out and bound. A row off screen has no holder until then, so
        // the test polls for it.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String title(RecyclerView.ViewHolder row) {
        // The row must contain a TextView with id txt_title.
        return ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString();
    }

    /** J03 and B09: the notice and its button show; the flags hide the tiles, are kept encrypted and apply on the next start before the server answers. */
    @Test
    public void j03_noticeAndCourseFlags() throws Exception {
        // Notice and flags are set before the launch so that home's first request sees them.
        server.addNotice("اطلاعیه آزمون", "متن اطلاعیه آزمون", "https://site.example/notice", "ببینید");
        server.setCourseFlags(0, 0);
        try {
            ActivitySafheasli home = LaunchTest.launch();
            TextView text = home.findViewById(R.id.txtnotice);
            // The notice text arrives from the server after launch, so the test waits for it.
            waitFor(() -> "متن اطلاعیه آزمون".equals(text.getText().toString()));
            assertEquals(View.VISIBLE, home.findViewById(R.id.fl_notice).getVisibility());
            TextView button = home.findViewById(R.id.btnClicNotice);
            assertEquals("ببینید", button.getText().toString());
            // The notice's button opens the notice's link.
            assertEquals("https://site.example/notice", tap(home, R.id.btnClicNotice).getDataString());
            // Flags of 0 hide both tiles and are stored as false.
            assertEquals(View.GONE, home.findViewById(R.id.fl_doreha).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.fl_manba).getVisibility());
            EncryptedSharedPreferencesManager flags = new EncryptedSharedPreferencesManager(RuntimeEnvironment.getApplication());
            assertFalse(flags.isCourseActive());
            assertFalse(flags.isResorcesActive());

            server.setCourseFlags(1, 1);
            ActivitySafheasli again;
            // The server answers holding its state's lock, so while it is held home has only the stored flags.
            synchronized (server) {
                // Launching while holding the lock keeps the server's answer back, so these checks
                // see only the stored false flags.
                again = LaunchTest.launch();
                assertEquals(View.GONE, again.findViewById(R.id.fl_doreha).getVisibility());
                assertEquals(View.GONE, again.findViewById(R.id.fl_manba).getVisibility());
            }
            // Once the lock is released the answer lands and shows the tiles.
            waitFor(() -> again.findViewById(R.id.fl_manba).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, again.findViewById(R.id.fl_doreha).getVisibility());
            assertTrue(flags.isCourseActive() && flags.isResorcesActive());
        } finally {
            // Restored in every case so later tests see the tiles.
            server.setCourseFlags(1, 1);
        }
    }

    /** J03: a picture notice shows the server's picture. */
    @Test
    public void j03_pictureNoticeShowsItsPicture() throws Exception {
        JsonObject notice;
        // The notice is changed under the lock so that no answer is built from it half-edited.
        synchronized (server) {
            notice = server.addNotice("اطلاعیه تصویری", "", "", "");
            notice.addProperty("smsz_type", 2);
            // The picture address is built from the server's prefix and ROOT without its first
            // character.
            notice.addProperty("smsz_image", ReplacementServer.shared().urlPrefix() + ReplacementServer.ROOT.substring(1) + "banners/fehrest.png");
        }
        try {
            ImageView image = LaunchTest.launch().findViewById(R.id.imgNotice);
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(View.VISIBLE, image.getVisibility());
        } finally {
            synchronized (server) {
                // The notice is switched off afterwards so that later tests don't receive it.
                notice.addProperty("smsz_isactive", 0);
            }
        }
    }

    /** B09 below Android 6: a flag stored at one start is read back at the next. */
    @Test
    public void b09_flagsKeptBelowM() {
        // The real SDK level is saved and put back in finally, since the field is static and
        // shared by later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            new EncryptedSharedPreferencesManager(RuntimeEnvironment.getApplication()).setCourseActive(false);
            // A second manager instance reads the value back as the string "false" under
            // "course_active_key".
            assertEquals("false", new EncryptedSharedPreferencesManager(RuntimeEnvironment.getApplication()).getData("course_active_key"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** J04: the banners fill the pager with their pictures; a tap opens the named screen or the link. */
    @Test
    public void j04_bannersShowAndOpen() throws Exception {
        ActivitySafheasli home = LaunchTest.launch();
        ViewPager2 pager = home.findViewById(R.id.viewPager_acmainClass_banners);
        // The pager appears only once the banners are in and its adapter is set.
        waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter() != null);
        // The ViewPager2's first child is its inner RecyclerView, which holder can work on.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);

        RecyclerView.ViewHolder first = holder(pages, 0);
        ImageView image = first.itemView.findViewById(R.id.img_banner);
        // The placeholder and the error picture are the logo shape; a bitmap is the server's picture.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        first.itemView.performClick();
        // The first banner names a screen and opens it.
        assertEquals(QuranFehrest.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        holder(pages, 1).itemView.performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        // The second banner carries a link and opens it as a view intent.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://site.example/donate", link.getDataString());
    }

    /** J06: share sends the app's download links through a chooser. */
    @Test
    public void j06_shareSendsTheLinks() {
        Intent chooser = tap(LaunchTest.launch(), R.id.imgshare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the download links in its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://hifzapp.example/dl"));
    }

    /** J07: the resources tile opens the resources page. */
    @Test
    public void j07_resourcesOpenInBrowser() {
        Intent view = tap(LaunchTest.launch(), R.id.fl_manba);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://hifzapp.example/bahar/bahardarbahar_resources.php", view.getDataString());
    }

    /** J08: the help icon opens the help address. */
    @Test
    public void j08_helpOpensInBrowser() {
        Intent view = tap(LaunchTest.launch(), R.id.imghelp);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://hifzapp.example/help/", view.getDataString());
    }

    /** J09: the about icon brings up About. */
    @Test
    public void j09_aboutOpensFromHome() throws Exception {
        About about = open(LaunchTest.launch(), R.id.imgabout, About.class);
        // A view of About is looked up to show the screen was built.
        assertNotNull(about.findViewById(R.id.txt_rubica));
    }

    /** Opens News from home's support tile, once its posts are in. */
    static News openNews() throws Exception {
        News news = open(LaunchTest.launch(), R.id.fl_support, News.class);
        RecyclerView list = news.findViewById(R.id.recyclerview);
        // The posts arrive from the server, so the test waits for at least one row.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return news;
    }

    /** J10: the support tile opens News, which lists the server's notices as posts and leads to them and to the supporters. */
    @Test
    public void j10_newsLeadsToPostsAndSupporters() throws Exception {
        // Added before News opens, so it is the first row.
        server.addNotice("خبر آزمون", "متن خبر", "", "");
        News news = openNews();
        RecyclerView.ViewHolder row = holder(news.findViewById(R.id.recyclerview), 0);
        assertEquals("خبر آزمون", title(row));
        row.itemView.performClick();
        assertEquals(AvtivitySingleNews.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        // The tapped post is handed over through the static onePost field.
        assertEquals("متن خبر", AvtivitySingleNews.onePost.getContent());
        assertNotNull(open(news, R.id.txt_hemayat, ActivityHemayat.class));
    }

    /** J11: supporters come 50 at a time, newest first; scrolling to the end loads the rest, down to the oldest. */
    @Test
    public void j11_supportersPageOnScroll() throws Exception {
        // 55 supporters with amounts growing with i; the first page shows the newest, number 55.
        for (int i = 1; i <= 55; i++) server.addSupporter("حامی آزمون " + i, 1000 * i, "", "0912000" + i);
        ActivityHemayat hemayat = open(openNews(), R.id.txt_hemayat, ActivityHemayat.class);
        RecyclerView list = hemayat.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        assertEquals("حامی آزمون 55", title(holder(list, 0)));
        // Scrolls on at the end while the next page is on its way ask for it once.
        synchronized (server) {
            // Reaching the end and nudging back and forth while the lock holds the page must ask
            // for it only once; the duplicate check below catches a second request.
            list.scrollBy(0, 1_000_000);
            list.scrollBy(0, -10);
            list.scrollBy(0, 10);
        }
        int shown = 50;
        // Keeps scrolling to the end until 2 seconds pass with no new rows.
        while (true) {
            int before = shown;
            list.scrollBy(0, 1_000_000);
            if (!within(2000, () -> list.getAdapter().getItemCount() > before)) break;
            shown = list.getAdapter().getItemCount();
        }
        // The second page continues where the first stopped: 50 rows from 55 down to 6, then 5.
        assertEquals("حامی آزمون 5", title(holder(list, 50)));
        // The last row is one the server held before the test added any.
        assertEquals("علی رضایی", title(holder(list, shown - 1)));
        Set<String> seen = new HashSet<>();
        // Each title from row 50 on is seen once, so no page was appended twice.
        for (int i = 50; i < shown; i++) assertTrue(seen.add(title(holder(list, i))));
    }

    /** J12: a post shows its title and its content. */
    @Test
    public void j12_postShowsTitleAndContent() throws Exception {
        // Content with markup and a percent sign, to show it is passed through as it is.
        server.addNotice("خبر کامل", "<b style='color:#2E7D32'>متن کامل خبر، ۱۰۰%</b>", "", "");
        News news = openNews();
        holder(news.findViewById(R.id.recyclerview), 0).itemView.performClick();
        AvtivitySingleNews post = Robolectric.buildActivity(AvtivitySingleNews.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("خبر کامل", ((TextView) post.findViewById(R.id.txt_onvan)).getText().toString());
        WebView page = post.findViewById(R.id.webview);
        // The WebView is loaded through loadDataWithBaseURL, and its data contains the markup
        // unchanged.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b style='color:#2E7D32'>متن کامل خبر، ۱۰۰%</b>"));
    }
}
