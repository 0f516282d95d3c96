/*
 * Robolectric tests that drive the Quran reader screens the way a user would: they start from the
 * home screen's tile, filter the sura index, go to pages, tap and long-press ayat, and use the
 * reader's menus and the search screen. Each reader is built from the intent the index started, so
 * the index item must be clicked before buildActivity reads getNextStartedActivity. The helpers
 * find an aye through QuranPage's static tempmap for the page number shown and touch the middle of
 * its first rectangle. They read the drawing view's highlight list and the latest popup window
 * through reflection. Results are checked against toasts, dialogs, started intents, shared storage
 * and both databases.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.DefaultColorsList;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

/** The Quran reader from home's Quran tile: index, go-to, last page, pages, reciter, ayah menu, settings, search. */
@RunWith(RobolectricTestRunner.class)
public class QuranReaderJobsTest {

    /**
     * Runs before every test, so the keystore stub and the shared replacement server are in place
     * before any activity is launched.
     */
    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
    }

    @After
    public void tearDown() throws Exception {
        // Lets work a test left running finish before the next test starts, using the home tests'
        // shared helper.
        HomeJobsTest.settle();
    }

    static QuranFehrest openIndex() throws Exception {
        // Launches the app's home screen and clicks its fl_edit tile, returning the QuranFehrest
        // that opens.
        return open(LaunchTest.launch(), R.id.fl_edit, QuranFehrest.class);
    }

    /** Filters the index by the name and taps the first sura listed. */
    static ActivityController<QuranPage> openSura(QuranFehrest index, String name) throws Exception {
        ((EditText) index.findViewById(R.id.ed_search)).setText(name);
        // The name typed first narrows the list, so holder 0 is the first sura left after
        // filtering; the click starts the reader, and the next line builds it from that intent.
        holder(index.findViewById(R.id.recyclerview), 0).itemView.performClick();
        // setup() runs create, start and resume, so the page number, sura name and first highlight
        // are already set when the controller is returned; callers that must pause or destroy the
        // reader keep the controller.
        return Robolectric.buildActivity(QuranPage.class, shadowOf(index).getNextStartedActivity()).setup();
    }

    static QuranPage openSura(String name) throws Exception {
        return openSura(openIndex(), name).get();
    }

    static String text(QuranPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Only the newest toast is read, so a test must check a message before another toast
        // replaces it.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The aye of the shown page with that sura and number. */
    static Ayeclass aye(QuranPage page, int sura, int number) {
        // tempmap is keyed by page number, so the text of tx_page, for example "604", is parsed to
        // pick that page's ayat; an aye on any other page is not found and the error below names
        // its sura:number.
        for (Ayeclass a : QuranPage.tempmap.get(Integer.parseInt(text(page, R.id.tx_page))))
            if (a.getSnumber() == sura && a.getAyeNumber() == number) return a;
        throw new AssertionError("no aye " + sura + ":" + number);
    }

    static List<RectF> highlighted(QuranPage page) {
        // thisayeREc is the drawing view's list of rectangles for the selected aye; comparing it
        // with an aye's getRealBound shows which aye is highlighted.
        return ReflectionHelpers.getField(page.findViewById(R.id.myimageView), "thisayeREc");
    }

    static void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture gets the same downTime, so the view treats down, move and up
        // as a single touch; eventTime is the current clock.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Taps, or long-presses, the middle of the aye's first rectangle on the page. */
    static void press(QuranPage page, Ayeclass aye, boolean longPress) {
        View dv = page.findViewById(R.id.myimageView);
        RectF r = aye.getRealBound().get(0);
        long down = SystemClock.uptimeMillis();
        touch(dv, down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // Holding on the main looper for a second before the up event goes past the platform's
        // long-press timeout, so the long-press callback fires instead of a tap.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(dv, down, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        // Runs whatever the touch posted, such as the redraw or the popup menu, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of the popup menu shown last. */
    static ListView popupMenu() {
        // mViews is WindowManagerGlobal's list of attached window root views, with the newest
        // last, so the popup opened by the last press is at the end.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Walks down first children from the popup's root to the ListView that holds the menu
        // items.
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        return (ListView) v;
    }

    static int position(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().startsWith(title)) return i;
        return -1;
    }

    static void pick(ListView menu, String title) {
        int i = position(menu, title);
        if (i < 0) fail("no menu item " + title);
        // With a null view and id 0, performItemClick calls the list's item-click listener for
        // that position, and the popup takes this as choosing the item.
        menu.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J21: the index lists the suras and filters them by name; a sura opens at its page with its first aye selected. */
    @Test
    public void j21_openSuraFromIndex() throws Exception {
        QuranFehrest index = openIndex();
        RecyclerView list = index.findViewById(R.id.recyclerview);
        // The unfiltered index holds all 114 suras.
        assertEquals(114, list.getAdapter().getItemCount());
        ((EditText) index.findViewById(R.id.ed_search)).setText("فلق");
        // Filtering by one name leaves a single sura, and the clear button brings back the whole
        // list.
        assertEquals(1, list.getAdapter().getItemCount());
        index.findViewById(R.id.btncleartext).performClick();
        assertEquals(114, list.getAdapter().getItemCount());

        // Falaq starts on page 604 after the whole of Ikhlas.
        QuranPage page = openSura(index, "فلق").get();
        assertEquals("604", text(page, R.id.tx_page));
        assertEquals("فلق", text(page, R.id.txtsure));
        // Opening a sura highlights its first aye, here 113:1, on the page it opens at.
        assertEquals(aye(page, 113, 1).getRealBound(), highlighted(page));
    }

    /** J22: the index and the reader's info bar go to a page or a juz; numbers out of range are refused. */
    @Test
    public void j22_goToPageOrJuz() throws Exception {
        QuranFehrest index = openIndex();
        index.findViewById(R.id.lin_goto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("605");
        dialog.findViewById(R.id.btn_go).performClick();
        // 605 is one past the last page, so the dialog refuses it with a toast and stays open for
        // another number.
        assertEquals("شماره صفحه اشتباه وارد شده است", toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("604");
        dialog.findViewById(R.id.btn_go).performClick();
        QuranPage page = Robolectric.buildActivity(QuranPage.class, shadowOf(index).getNextStartedActivity()).setup().get();
        assertEquals("604", text(page, R.id.tx_page));
        // The header names Ikhlas, the sura that page 604 starts with.
        assertEquals("اخلاص", text(page, R.id.txtsure));

        // The reader's info bar opens the same go-to dialog; rb_joz switches it from page numbers
        // to juz numbers.
        page.findViewById(R.id.lay_page_info).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_joz).performClick();
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("31");
        dialog.findViewById(R.id.btn_go).performClick();
        // Juz 31 is past the last juz, so it is refused with the juz message rather than the page
        // one.
        assertEquals("شماره جزء اشتباه وارد شده است", toast());
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("1");
        dialog.findViewById(R.id.btn_go).performClick();
        // A valid number closes the dialog and moves the open reader itself: juz 1 lands on page
        // 1, Fatiha.
        assertFalse(dialog.isShowing());
        assertEquals("1", text(page, R.id.tx_page));
        assertEquals("فاتحه", text(page, R.id.txtsure));
    }

    /** J23: leaving the reader keeps its page; the index's last-page button opens it again. */
    @Test
    public void j23_resumeLastPage() throws Exception {
        // Nas opens at page 604, and taking the controller through pause, stop and destroy is what
        // stores that page as the last one read.
        openSura(openIndex(), "ناس").pause().stop().destroy();
        QuranPage page = open(openIndex(), R.id.lin_last, QuranPage.class);
        assertEquals("604", text(page, R.id.tx_page));
    }

    /** J24: a tap selects an aye; a tap on the selected one, or the eye button, swaps the overlay; buttons and swipes turn pages. */
    @Test
    public void j24_readPages() throws Exception {
        QuranPage page = openSura("فاتحه");
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
        Ayeclass third = aye(page, 1, 3);
        // A first tap on an unselected aye moves the highlight to it.
        press(page, third, false);
        assertEquals(third.getRealBound(), highlighted(page));
        ViewGroup frame = (ViewGroup) page.findViewById(R.id.myimageView).getParent();
        press(page, third, false);
        // The frame's last child is drawn on top, so a second tap on the selected aye puts the
        // plain page image above the aye overlay, and btnshowaye brings the overlay back on top.
        assertEquals(R.id.imageView, frame.getChildAt(frame.getChildCount() - 1).getId());
        page.findViewById(R.id.btnshowaye).performClick();
        assertEquals(R.id.myimageView, frame.getChildAt(frame.getChildCount() - 1).getId());

        page.findViewById(R.id.btnprev).performClick();
        // Page 1 has no previous page, so btnprev shows the out-of-range toast and the page stays
        // 1.
        assertEquals("خارج از محدوده", toast());
        assertEquals("1", text(page, R.id.tx_page));
        page.findViewById(R.id.btnnext).performClick();
        assertEquals("2", text(page, R.id.tx_page));
        // Turning to page 2 selects the first aye of sura 2, as opening a sura does.
        assertEquals(aye(page, 2, 1).getRealBound(), highlighted(page));
        page.findViewById(R.id.btnprev).performClick();
        assertEquals("1", text(page, R.id.tx_page));
        // A left-to-right swipe turns to the next page.
        View dv = page.findViewById(R.id.myimageView);
        long down = SystemClock.uptimeMillis();
        touch(dv, down, MotionEvent.ACTION_DOWN, 10, 300);
        // The 20 ms pauses give the gesture a duration, so its speed can be measured; x runs from
        // 10 through 150 to 300 at a fixed y of 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        touch(dv, down, MotionEvent.ACTION_MOVE, 150, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        touch(dv, down, MotionEvent.ACTION_UP, 300, 300);
        assertEquals("2", text(page, R.id.tx_page));
    }

    /** J26: the reciter list picks a reciter, stores it and closes. */
    @Test
    public void j26_pickReciter() throws Exception {
        QuranPage page = openSura("فاتحه");
        page.findViewById(R.id.btnqari).performClick();
        // btnqari shows the reciter panel, and choosing an entry hides it again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.qari_lay).getVisibility());
        holder(page.findViewById(R.id.qari_recycler_view), 2).itemView.performClick();
        assertEquals(View.GONE, page.findViewById(R.id.qari_lay).getVisibility());
        // Position 2 is afasi, and the choice is kept in three places: QuranPage's static qari,
        // shared storage and the settings of ContentsDb.
        assertEquals("afasi", QuranPage.qari.getPath());
        assertEquals("afasi", new SharedStorageUtils(page).loadQari());
        assertEquals("afasi", ContentsDb.getInstance(page).getQariFromSettings().getPath());
    }

    /** J27: a long press selects the aye and opens its menu: tafsir, copy, share, add to a list, the word's meaning, search the word. */
    @Test
    public void j27_ayahMenu() throws Exception {
        UserDb db = UserDb.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // A list of type 4 that holds aye 1 only, so adding aye 2 later brings its count to 2; pid
        // is its id for the final checks.
        int pid = db.insertAyeHainNewProject(4, "منتخب", 1, 1, new ArrayList<>(Arrays.asList(1)), null);
        QuranPage page = openSura("فاتحه");
        Ayeclass second = aye(page, 1, 2);
        press(page, second, true);
        assertEquals(second.getRealBound(), highlighted(page));
        ListView menu = popupMenu();
        // The middle of the aye's first rectangle is its second word.
        assertTrue(position(menu, "معنی: از آن خداست") >= 0);
        // The tafsir item starts ActivityTafsir with the aye's id, 2 for Fatiha's second aye.
        pick(menu, "ترجمه");
        Intent tafsir = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityTafsir.class.getName(), tafsir.getComponent().getClassName());
        assertEquals(2, tafsir.getIntExtra("ayeid", 0));

        // Each item closes the menu, so the aye is long-pressed again before every pick.
        press(page, second, true);
        pick(popupMenu(), "کپی");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text begins with the aye's first word and ends with the sura name and aye
        // number.
        assertTrue(copied, copied.startsWith("الْحَمْدُ") && copied.endsWith("فاتحه  - 2"));

        press(page, second, true);
        pick(popupMenu(), "اشتراک");
        Intent share = shadowOf(page).getNextStartedActivity();
        // The share item starts a chooser whose EXTRA_INTENT carries the same text that was
        // copied.
        assertEquals(copied, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));

        press(page, second, true);
        pick(popupMenu(), "افزودن");
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs the main-thread work the dialog queued before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The aye is now in the list, and its count has gone from 1 to 2.
        assertTrue(db.IsAyeInHefz(pid, 2));
        assertEquals(2, db.getOneHefz(pid).getAyecount());

        press(page, second, true);
        pick(popupMenu(), "جستجو");
        Intent search = shadowOf(page).getNextStartedActivity();
        // The search item passes the pressed word, the same one the meaning item named, as
        // textforsearch.
        assertEquals("لله", search.getStringExtra("textforsearch"));
        ActivitySearch results = Robolectric.buildActivity(ActivitySearch.class, search).setup().get();
        assertEquals("لله", ((EditText) results.findViewById(R.id.ed_search)).getText().toString());
        // ActivitySearch fills its box from that extra and searches at once, finding four ayat.
        assertEquals("4 نتیجه", ((TextView) results.findViewById(R.id.resultCount)).getText().toString());
    }

    /** J27's list rules: an aye already in the list is refused, and without a subject or selective list the menu says to make one. */
    @Test
    public void addToListRefusesDuplicatesAndNeedsAList() throws Exception {
        QuranPage page = openSura("فاتحه");
        press(page, aye(page, 1, 1), true);
        pick(popupMenu(), "افزودن");
        // While no list of type 3 or 4 exists, the add item only shows this toast.
        assertEquals("باید قبلا یک لیست حفظ از نوع موضوعی یا انتخابی ایجاد کرده باشید", toast());

        UserDb db = UserDb.getInstance(page);
        // The list is made after the first attempt and holds aye 1, so adding aye 1 again is a
        // duplicate.
        int pid = db.insertAyeHainNewProject(3, "موضوعی", 1, 1, new ArrayList<>(Arrays.asList(1)), null);
        press(page, aye(page, 1, 1), true);
        pick(popupMenu(), "افزودن");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The duplicate is refused with a toast, and the list still holds one aye.
        assertEquals("این آیه قبلا در این لیست موجود بوده است", toast());
        assertEquals(1, db.getOneHefz(pid).getAyecount());
    }

    /** J28: the page menu's settings set night mode, the frame, the background and highlight colours, and full screen. */
    @Test
    public void j28_pageSettings() throws Exception {
        QuranPage page = openSura("فاتحه");
        SharedStorageUtils storage = new SharedStorageUtils(page);
        page.findViewById(R.id.listmenu).performClick();
        pick(popupMenu(), "تنظیمات");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.chNight).performClick();
        assertTrue(storage.loadNightCheck());
        // Night mode tints the page image with a colour filter and paints pagerelative black; the
        // frame checkbox then shows the imgodd frame.
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getColorFilter());
        assertEquals(Color.BLACK, ((ColorDrawable) page.findViewById(R.id.pagerelative).getBackground()).getColor());
        dialog.findViewById(R.id.chBorder).performClick();
        assertTrue(storage.loadHasFrame());
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgodd).getVisibility());

        // A background colour ends night mode.
        dialog.findViewById(R.id.layBackColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(4, storage.loadPageBackColorId());
        assertFalse(storage.loadNightCheck());
        // Picking a background turns night mode off in storage and removes the colour filter.
        assertNull(((ImageView) page.findViewById(R.id.imageView)).getColorFilter());
        assertEquals(Color.parseColor("#F1F8E9"), ((ColorDrawable) page.findViewById(R.id.pagerelative).getBackground()).getColor());

        dialog.findViewById(R.id.layHighlighColor).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, storage.loadHighlighColor());
        assertEquals(Color.parseColor(DefaultColorsList.GetHighLightColors().get(0)),
                (int) ReflectionHelpers.getField(page.findViewById(R.id.myimageView), "highlightcolor"));

        dialog.findViewById(R.id.txtFullScreen).performClick();
        // Full screen hides the footer bar, and img_showfooter shows it again.
        assertEquals(View.GONE, page.findViewById(R.id.footerhifz).getVisibility());
        page.findViewById(R.id.img_showfooter).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.footerhifz).getVisibility());
    }

    /** J29: the search lists the matching ayat live with their count; a result opens its aye. */
    @Test
    public void j29_searchText() throws Exception {
        ActivitySearch search = open(openIndex(), R.id.lin_search, ActivitySearch.class);
        EditText query = search.findViewById(R.id.ed_search);
        TextView count = search.findViewById(R.id.resultCount);
        query.setText("رحیم");
        // The count changes as the text changes, with no search button pressed.
        assertEquals("2 نتیجه", count.getText().toString());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // The second result carries ayeid 3 and opens ActivityTafsir on it.
        holder(list, 1).itemView.performClick();
        Intent aye = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityTafsir.class.getName(), aye.getComponent().getClassName());
        assertEquals(3, aye.getIntExtra("ayeid", 0));
        query.setText(" ");
        // A query of just a space counts as empty and hides the count.
        assertEquals(View.GONE, count.getVisibility());
        // leaving the screen closes its database
        ActivitySearch left = Robolectric.buildActivity(ActivitySearch.class).setup().destroy().get();
        // The screen's cdb field is its ContentsDb, and that object's own cdb field is the
        // database that destroy closed.
        assertFalse(((ContentsDb) ReflectionHelpers.getField(left, "cdb")).cdb.isOpen());
    }
}
