/*
 * Robolectric tests that drive the memorisation-project screens end to end: creating projects from
 * the select screen and the subject tree, listing and searching them, the project dashboard's
 * counts and menus, editing a selective project's ayat, and the quiz and download shortcuts. setUp
 * opens the UserDb and ContentsDb singletons. Most tests then write a project straight through
 * project() and reach screens by tapping views and building the activity from the intent that was
 * started. The navigation and polling helpers come from HomeJobsTest, and idle() drains work
 * posted to the main looper. tearDown's settle closes dialogs and windows left open so they cannot
 * reach into the next test.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.tap;
import static ir.garvorio.bahar.HomeJobsTest.title;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOFFlineQuizDesign;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HifzProjectJobsTest {
    /**
     * User database. project() writes projects through it, and the assertions read projects and
     * grades back from it.
     */
    private UserDb db;
    /**
     * Content database holding the ayat. It is passed to insertAyeHainNewProject and queried to
     * read back which ayat a project holds.
     */
    private ContentsDb cdb;

    @Before
    public void setUp() {
        // Runs first, before any database or screen is reached in this test.
        AndroidKeyStoreStub.install();
        // The return value is discarded; only the call's effect of bringing up the shared server
        // is wanted.
        ReplacementServer.shared();
        db = UserDb.getInstance(RuntimeEnvironment.getApplication());
        // getInstance alone does not open the handle, so each test opens it before any query.
        db.open();
        cdb = ContentsDb.getInstance(RuntimeEnvironment.getApplication());
        cdb.open();
    }

    @After
    public void tearDown() throws Exception {
        // Lets late answers land, then dismisses dialogs and removes windows this test left
        // behind.
        HomeJobsTest.settle();
    }

    /**
     * Runs the tasks already queued and due on the main looper. Work that finishes on other
     * threads needs waitFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.my_recycler_view);
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes Object so that lookups from both activities and dialogs can be passed as they are, but
     * it must be a Spinner. The idle lets the selection callback, which is posted to the looper,
     * run before the caller goes on.
     */
    private static void select(Object spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        idle();
    }

    /** The text of the latest toast, FancyToast's included. */
    private static String toast() {
        // There is no null check, so this throws if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Presses the dialog's positive button; its listener runs from the looper. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // The caller must know the last dialog shown was an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The varargs become the project's ayat. The first and last ids are taken as its range ends,
     * so at least one id is needed. For example, ids 1 to 7 give first 1, last 7 and a list of
     * seven.
     */
    private int project(int type, String name, Integer... ayeIds) {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(ayeIds));
        // Returns the new project's id, which the tests later compare with the "projectid" extra.
        return db.insertAyeHainNewProject(type, name, ids.get(0), ids.get(ids.size() - 1), ids, cdb);
    }

    /** The list from home's tile, with its rows loaded. */
    private static ActivityHifzList hifzList() throws Exception {
        // open taps home's tile and builds the list activity; the idle then lets its rows load.
        ActivityHifzList list = open(LaunchTest.launch(), R.id.layListOfHifz, ActivityHifzList.class);
        idle();
        return list;
    }

    /** Home, the list, and a tap on the project's row: its dashboard, with its counts loaded. */
    private static ActivityController<ActivityOneHefzProject> dashboard(int row) throws Exception {
        // row is an adapter position in the list, so 0 is the first project shown.
        ActivityHifzList list = hifzList();
        holder(list(list), row).itemView.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        ActivityController<ActivityOneHefzProject> c = Robolectric.buildActivity(ActivityOneHefzProject.class, started).setup();
        // The dashboard shows a dialog while its counts load; waiting for it to close means the
        // counters hold their final values.
        waitFor(() -> !dialog().isShowing());
        return c;
    }

    /** Picks the item of the popup menu last shown. */
    private static void menuItem(int position) {
        // The popup's content view is taken to be a ListView. The click passes no row view and an
        // id of 0, which leaves only the position to choose the item.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
    }

    /** J36: home's add tile; a sura range is written as a type-1 project whose dashboard opens. */
    @Test
    public void j36_createFromHomeAddTile() throws Exception {
        // open also asserts that the add tile started the select screen before building it.
        ActivitySelectforhefz select = open(LaunchTest.launch(), R.id.layAdd, ActivitySelectforhefz.class);
        ((EditText) select.findViewById(R.id.ed_name)).setText("فاتحه");
        // from 1:1 to the last aye of sura 1, the spinners' start
        Intent dash = tap(select, R.id.btn_save);
        // Save starts the dashboard, and the new project's id travels in the "projectid" extra.
        assertEquals(ActivityOneHefzProject.class.getName(), dash.getComponent().getClassName());
        Hefzhaclass made = db.getOneHefz(dash.getIntExtra("projectid", 0));
        assertEquals("فاتحه", made.getName());
        assertEquals(1, made.getType());
        // Seven ayat agree with the range ends 1 and 7, since a sura range is contiguous.
        assertEquals(7, made.getAyecount());
        assertEquals(1, made.getFirstayeid());
        assertEquals(7, made.getLastayeid());
        // Saving also closes the select screen.
        assertTrue(select.isFinishing());
    }

    /** The other kinds: a juz and a page range (type 2), an empty selective list (type 4); a name and ayat are needed. */
    @Test
    public void createKindsAndRefusals() {
        // Built directly rather than from home, with the name still empty.
        ActivitySelectforhefz select = Robolectric.buildActivity(ActivitySelectforhefz.class).setup().get();
        EditText name = select.findViewById(R.id.ed_name);
        // With no name, save is refused with a toast and nothing else is checked.
        select.findViewById(R.id.btn_save).performClick();
        assertEquals("لطفا یک نام وارد نمایید", toast());

        name.setText("جزء اول");
        // The juz option swaps the juz spinners in and the sura spinners out.
        select.findViewById(R.id.rb_joz).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.lay_joz).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.lay_sure).getVisibility());
        // The juz at the spinners' start holds 12 ayat in the content data the tests use.
        assertEquals(12, db.getOneHefz(tap(select, R.id.btn_save).getIntExtra("projectid", 0)).getAyecount());

        select.findViewById(R.id.rb_page).performClick();
        select(select.findViewById(R.id.spin_pageaz), 2);
        select(select.findViewById(R.id.spin_pageta), 602);
        // Clearing first means the null check below can only see what this tap started.
        shadowOf(select).clearNextStartedActivities();
        select.findViewById(R.id.btn_save).performClick();
        // pages 3 to 603 hold no aye of the shipped data
        assertEquals("محدوده انتخاب شده آیه ای ندارد", toast());
        assertNull(shadowOf(select).getNextStartedActivity());
        // Moving the end one position further takes in ayat: 15 of them, the first with id 6222.
        select(select.findViewById(R.id.spin_pageta), 603);
        Hefzhaclass pages = db.getOneHefz(tap(select, R.id.btn_save).getIntExtra("projectid", 0));
        assertEquals(2, pages.getType());
        assertEquals(15, pages.getAyecount());
        assertEquals(6222, pages.getFirstayeid());

        // The selective kind saves even with no ayat, unlike the range kinds, so its count is 0.
        select.findViewById(R.id.rb_select).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.txt_select).getVisibility());
        Hefzhaclass chosen = db.getOneHefz(tap(select, R.id.btn_save).getIntExtra("projectid", 0));
        assertEquals(4, chosen.getType());
        assertEquals(0, chosen.getAyecount());

        // an end before the start
        select.findViewById(R.id.rb_sure).performClick();
        // Only the start spinner moves, which leaves the end spinner before it.
        select(select.findViewById(R.id.spinsureaz), 1);
        shadowOf(select).clearNextStartedActivities();
        select.findViewById(R.id.btn_save).performClick();
        // The refused save starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        // Gethefz with an empty filter lists every project: the juz, page and selective ones saved
        // above. The refusals added none.
        assertEquals(3, db.Gethefz("", false).size());
    }

    /** J37: the subject tree with breadcrumbs and search, a subject's ayat ticked, read and memorised as a type-3 project. */
    @Test
    public void j37_subjectProject() throws Exception {
        ActivitySelectforhefz select = open(LaunchTest.launch(), R.id.layAdd, ActivitySelectforhefz.class);
        // The subject button on the select screen leads to the subject tree.
        ListOfSubjects subjects = open(select, R.id.btn_subject, ListOfSubjects.class);
        RecyclerView tree = list(subjects);
        // Three subjects at the root, with the second breadcrumb hidden there.
        assertEquals(3, tree.getAdapter().getItemCount());
        assertEquals(View.GONE, subjects.findViewById(R.id.txt_br2).getVisibility());
        // Tapping a subject goes one level down, names it in the breadcrumb and shows its two
        // children.
        holder(tree, 0).itemView.performClick();
        assertEquals("خداشناسی", text(subjects, R.id.txt_br2));
        assertEquals(2, list(subjects).getAdapter().getItemCount());
        // Back inside the tree goes up one level instead of finishing the screen.
        subjects.onBackPressed();
        assertEquals(View.GONE, subjects.findViewById(R.id.txt_br2).getVisibility());
        assertFalse(subjects.isFinishing());

        ((EditText) subjects.findViewById(R.id.ed_search)).setText("خدا");
        RecyclerView found = list(subjects);
        assertEquals(3, found.getAdapter().getItemCount());
        assertEquals("صفات خدا", title(holder(found, 1)));
        holder(found, 1).itemView.performClick();
        Intent started = shadowOf(subjects).getNextStartedActivity();
        // The subject's id travels as a string extra, not an int.
        assertEquals("4", started.getStringExtra("subjectid"));

        ListOfAyeOfSubject ayat = Robolectric.buildActivity(ListOfAyeOfSubject.class, started).setup().get();
        RecyclerView rows = list(ayat);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is aye 3. Tapping it shows the aye's text as ContentsDb gives it for that id.
        holder(rows, 1).itemView.performClick();
        assertEquals("متن آیه", shadowOf(dialog()).getTitle().toString());
        assertEquals(cdb.GetOneAyeByIdForTafsir(new String[]{"3"}).getAye(), shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        // The idle lets the rows rebind with their boxes ticked.
        ayat.findViewById(R.id.btn_selectall).performClick();
        idle();
        assertTrue(((CheckBox) holder(list(ayat), 0).itemView.findViewById(R.id.cb_aye)).isChecked());

        // The memorise button asks for a name, prefilled from the subject's title.
        ayat.findViewById(R.id.btn_hefz).performClick();
        EditText name = dialog().findViewById(R.id.edhefzonvan);
        assertEquals("حفظ موضوعی: صفات خدا", name.getText().toString());
        // Confirming saves the project and starts its dashboard.
        ok(dialog());
        Intent dash = shadowOf(ayat).getNextStartedActivity();
        assertEquals(ActivityOneHefzProject.class.getName(), dash.getComponent().getClassName());
        int pid = dash.getIntExtra("projectid", 0);
        assertEquals(3, db.getOneHefz(pid).getType());
        // Both ticked rows were saved, in the order 1 then 3.
        List<Ayeclass> memorised = cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false);
        assertEquals(Arrays.asList(1, 3), Arrays.asList(memorised.get(0).getAyeid(), memorised.get(1).getAyeid()));
    }

    /** J38: home's list tile shows the projects, searches them, opens one with the last review, and offers the add screen; none found shows the empty state. */
    @Test
    public void j38_listSearchAndOpen() throws Exception {
        // Two projects of different kinds, so the search below can tell them apart.
        int fatehe = project(1, "فاتحه", 1, 2, 3, 4, 5, 6, 7);
        project(4, "سوره ناس", 6231, 6232);
        // Stores the last review position, which a tap on this project picks up: the project and
        // aye 4.
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).storePIDLastmoroor(fatehe);
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).storeAYEIDLastmoroor(4);
        ActivityHifzList list = hifzList();
        // Both projects are listed, and the empty state is hidden.
        assertEquals(2, list(list).getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.lay_empty).getVisibility());

        ((EditText) list.findViewById(R.id.ed_search)).setText("فات");
        assertEquals(1, list(list).getAdapter().getItemCount());
        RecyclerView.ViewHolder row = holder(list(list), 0);
        assertEquals("فاتحه", title(row));
        // The row's value gives the project's ayat count.
        assertEquals("7 آیه", ((TextView) row.itemView.findViewById(R.id.txt_value)).getText().toString());
        // The stored last review belongs to this project, so the intent carries its aye id and
        // asks to go there automatically.
        row.itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityOneHefzProject.class.getName(), open.getComponent().getClassName());
        assertEquals(fatehe, open.getIntExtra("projectid", 0));
        assertEquals(4, open.getIntExtra("ayeidlast", 0));
        assertTrue(open.getBooleanExtra("goAutomaticLast", false));

        ((EditText) list.findViewById(R.id.ed_search)).setText("بقره");
        assertEquals(0, list(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_empty).getVisibility());
        // The floating button always offers the add screen.
        assertEquals(ActivitySelectforhefz.class.getName(), tap(list, R.id.floating_add).getComponent().getClassName());
    }

    /** J39: the dashboard's pie, due, not-reviewed, forgotten and practice counts, refreshed on resume; its tiles and list menus start the memorise and review screens. */
    @Test
    public void j39_dashboard() throws Exception {
        int pid = project(1, "فاتحه", 1, 2, 3, 4, 5, 6, 7);
        // One aye's review is graded before the dashboard opens. That gives the counters 1, 1 and
        // 6 of the project's 7 ayat.
        db.ChangeGradeOfAyeByMoroor(1, 1);
        ActivityController<ActivityOneHefzProject> c = dashboard(0);
        ActivityOneHefzProject dash = c.get();
        assertEquals("فاتحه (7 آیه )", text(dash, R.id.txthefzonvan));
        assertEquals("0 % ", ((PieChart) dash.findViewById(R.id.piechart)).getCenterText().toString());
        assertEquals("1", text(dash, R.id.txtcountF));
        assertEquals("1", text(dash, R.id.txtcountT));
        assertEquals("6", text(dash, R.id.txtcountN));
        // The manage row is hidden for a type-1 project.
        assertEquals(View.GONE, dash.findViewById(R.id.lay_manage).getVisibility());

        // two ayat move up, one to the last box; the aye in box 1 becomes due, its review older than the project
        ArrayList<Ayeclass> up = cdb.GetAyeListForQuiz(new String[]{"2", "3"});
        db.ChangeGradeOfAyeList(up, 5);
        // Backdates aye 1's last review in the ayestate table directly so that it counts as due.
        db.udb.execSQL("UPDATE ayestate SET lastmoroor = ? WHERE ayeid = ?", new Object[]{"2000-01-01 00:00:00", 1});
        // Pausing and resuming reloads the counts; the wait ends once the due counter reads 1.
        c.pause().resume();
        waitFor(() -> "1".equals(text(dash, R.id.canmoroorcount)));
        // (1*5 + 5*2) / 7 boxes on average: (15/7 - 1) / 4 * 10 = 2.857
        assertEquals("28 % ", ((PieChart) dash.findViewById(R.id.piechart)).getCenterText().toString());
        // After the grade changes, all 7 ayat count under this counter.
        assertEquals("7", text(dash, R.id.txtcountN));

        // The first item of this list's menu opens the page review for the list. It hands over
        // page 1 and aye 1 through the target's static fields, which the test reads back.
        dash.findViewById(R.id.listmenuF).performClick();
        menuItem(0);
        Intent page = shadowOf(dash).getNextStartedActivity();
        assertEquals(ActivityMoroorSafhe.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("jabeorlist", 0));
        assertEquals(pid, page.getIntExtra("projectid", 0));
        assertEquals(Arrays.asList(1), ActivityMoroorSafhe.temppagelist);
        assertEquals(1, ActivityMoroorSafhe.listforhefzfromanother.get(0).getAyeid());

        // The third item of the other list's menu starts memorising, again handing over its one
        // aye through a static list.
        dash.findViewById(R.id.listmenuT).performClick();
        menuItem(2);
        Intent hifz = shadowOf(dash).getNextStartedActivity();
        assertEquals(ActivityHifz.class.getName(), hifz.getComponent().getClassName());
        assertEquals(1, hifz.getIntExtra("jabeorlist", 0));
        assertEquals(1, ActivityHifz.listforhefzfromanother.size());

        assertEquals(ActivityMoroor.class.getName(), tap(dash, R.id.layayem).getComponent().getClassName());
        assertEquals(ActivityHifz.class.getName(), tap(dash, R.id.layhefzaye).getComponent().getClassName());
        Intent hifzPage = tap(dash, R.id.layhefzpage);
        assertEquals(pid, hifzPage.getIntExtra("projectid", 0));
        // The page memorise tile fills the static map; its entry under key 1 holds all 7 ayat.
        assertEquals(7, ActivityHifzSafhe.tempmap.get(1).size());
        assertEquals(ListOfJabe.class.getName(), tap(dash, R.id.detailshefz).getComponent().getClassName());
    }

    /** Forgotten and practice menus with nothing in them only warn. */
    @Test
    public void emptyListMenusWarn() throws Exception {
        // A fresh project with no grades, so its lists are empty.
        project(1, "فاتحه", 1, 2);
        ActivityOneHefzProject dash = dashboard(0).get();
        dash.findViewById(R.id.listmenuT).performClick();
        shadowOf(dash).clearNextStartedActivities();
        // Choosing an item of an empty list starts nothing and only shows the warning toast.
        menuItem(1);
        assertNull(shadowOf(dash).getNextStartedActivity());
        assertEquals("آیه ای در این لیست وجود ندارد.", toast());
    }

    /** J48: a selective project's ayat edited: one aye, a range, a search, a removal; the diff is saved. */
    @Test
    public void j48_editAyat() throws Exception {
        // A selective project (type 4) with ayat 1 and 2.
        int pid = project(4, "انتخابی", 1, 2);
        ActivityOneHefzProject dash = dashboard(0).get();
        // The manage row shows only for this kind here; the type-1 dashboard above hides it.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.lay_manage).getVisibility());
        Intent started = tap(dash, R.id.img_manage);
        assertEquals(pid, started.getIntExtra("projectid", 0));
        ActivityManageAyat manage = Robolectric.buildActivity(ActivityManageAyat.class, started).setup().get();
        // The list's adapter is only set once loading ends, so the test polls for it.
        waitFor(() -> list(manage).getAdapter() != null);
        assertEquals("تعداد آیات لیست: 2", text(manage, R.id.txt_selectcount));

        manage.findViewById(R.id.fl_oneaye).performClick();
        AlertDialog one = dialog();
        // Sura position 1 and aye position 4 pick one aye, which is id 12 in the saved list.
        select(one.findViewById(R.id.spinsureaz), 1);
        select(one.findViewById(R.id.spinayeaz), 4);
        ok(one);
        assertEquals("تعداد آیات لیست: 3", text(manage, R.id.txt_selectcount));

        manage.findViewById(R.id.fl_range).performClick();
        AlertDialog range = dialog();
        select(range.findViewById(R.id.spinsureaz), 111);
        select(range.findViewById(R.id.spinsureta), 112);
        ok(range);
        // sura 112 and 113: 9 ayat
        assertEquals("تعداد آیات لیست: 12", text(manage, R.id.txt_selectcount));

        // The search dialog lists 5 matches; ticking the first and adding it gives id 6231 in the
        // saved list.
        manage.findViewById(R.id.fl_search).performClick();
        AlertDialog search = dialog();
        ((EditText) search.findViewById(R.id.ed_search)).setText("الناس");
        RecyclerView results = search.findViewById(R.id.dialog_recycler);
        assertEquals(5, results.getAdapter().getItemCount());
        holder(results, 0).itemView.findViewById(R.id.cb_aye).performClick();
        search.findViewById(R.id.btn_add).performClick();
        assertEquals("تعداد آیات لیست: 13", text(manage, R.id.txt_selectcount));

        // Removing row 0 drops aye 1, leaving 2 + 1 + 9 + 1 - 1 = 12.
        holder(list(manage), 0).itemView.findViewById(R.id.btn_remove).performClick();
        assertEquals("تعداد آیات لیست: 12", text(manage, R.id.txt_selectcount));

        // Saving asks for confirmation first; the screen finishes after the list is written.
        manage.findViewById(R.id.btn_savelist).performClick();
        ok(dialog());
        waitFor(manage::isFinishing);
        List<Integer> saved = new ArrayList<>();
        // The saved ayat are read back in the order GetAyehaByPid returns them.
        for (Ayeclass a : cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false)) saved.add(a.getAyeid());
        assertEquals(Arrays.asList(2, 12, 6222, 6223, 6224, 6225, 6226, 6227, 6228, 6229, 6230, 6231), saved);
        assertEquals(12, db.getOneHefz(pid).getAyecount());
        // Both the project row and the dashboard's static count are updated to the new total.
        assertEquals(12, ActivityOneHefzProject.ayecount);
    }

    /** Limits of the edit: a range past 700 ayat, a duplicate aye, an empty list not saved. */
    @Test
    public void editLimits() throws Exception {
        // A subject project (type 3) holding only aye 1.
        int pid = project(3, "موضوعی", 1);
        // The edit screen is started directly with the project id instead of through a dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityManageAyat.class).putExtra("projectid", pid);
        ActivityManageAyat manage = Robolectric.buildActivity(ActivityManageAyat.class, intent).setup().get();
        waitFor(() -> list(manage).getAdapter() != null);

        manage.findViewById(R.id.fl_range).performClick();
        AlertDialog range = dialog();
        // Only the end sura moves, which makes a range larger than the limit; it is refused with a
        // toast and nothing is added.
        select(range.findViewById(R.id.spinsureta), 4);
        ok(range);
        assertEquals("محدوده آیات آزمون باید بین 1 تا 700 آیه باشد", toast());

        manage.findViewById(R.id.fl_oneaye).performClick();
        // The one-aye dialog's defaults pick aye 1, which is already listed, so it is refused as a
        // duplicate.
        ok(dialog());
        assertEquals("این آیه را قبلا اضافه کرده بودید", toast());

        // Removing the only aye and saving is refused, and the stored count stays 1.
        holder(list(manage), 0).itemView.findViewById(R.id.btn_remove).performClick();
        manage.findViewById(R.id.btn_savelist).performClick();
        assertEquals("لیست آیات نمی تواند خالی باشد", toast());
        assertEquals(1, db.getOneHefz(pid).getAyecount());
    }

    /** J49: the dashboard's quiz opens the offline quiz design for the project. */
    @Test
    public void j49_projectQuiz() throws Exception {
        int pid = project(1, "فاتحه", 1, 2);
        // The quiz link passes the project id on to the offline quiz design.
        Intent quiz = tap(dashboard(0).get(), R.id.txtquiz);
        assertEquals(ActivityOFFlineQuizDesign.class.getName(), quiz.getComponent().getClassName());
        assertEquals(pid, quiz.getIntExtra("projectid", 0));
    }

    /** J50: the dashboard's download opens the reciters' downloads for the project. */
    @Test
    public void j50_projectDownloads() throws Exception {
        int pid = project(1, "فاتحه", 1, 2);
        Intent dl = tap(dashboard(0).get(), R.id.imgdl);
        assertEquals(ListOfQariOneDL.class.getName(), dl.getComponent().getClassName());
        assertEquals(pid, dl.getIntExtra("projectid", 0));
        // Besides the id, the download screen is told which table the id belongs to.
        assertEquals("hefzproject", dl.getStringExtra("tablename"));
    }
}
