/*
 * Robolectric tests of the data layer: ContentsDb and TranslatesDb read the shipped assets, and
 * UserDb holds projects, box states, quizzes and settings. Before each test the user and contents
 * databases are opened, and both are closed after it. A project is made through UserDb with the
 * ContentsDb passed in, then read back through both. Some tests age ayat by rewriting the ayestate
 * dates with raw SQL on db.udb before checking what is due.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.classes.AyeInfo;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.JabehaClass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.Subject;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

/**
 * The data layer on the shipped contents and translates assets and a fresh user database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context ctx;
    private ContentsDb cdb;
    private UserDb db;

    @Before
    public void openDatabases() {
        ctx = RuntimeEnvironment.getApplication();
        db = new UserDb(ctx);
        db.open();
        cdb = new ContentsDb(ctx);
        cdb.open();
    }

    @After
    public void closeDatabases() {
        cdb.close();
        db.close();
    }

    /**
     * Formats the moment a number of days before now in the stored date pattern. For example, 1.1
     * days is 95,040,000 ms back. Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static String daysAgo(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - (long) (days * 86400000L)));
    }

    private static List<Integer> ids(List<Ayeclass> ayat) {
        List<Integer> ids = new ArrayList<>();
        for (Ayeclass a : ayat) ids.add(a.getAyeid());
        return ids;
    }

    /**
     * Copies the ids into a mutable list and makes a type-4 project from them, returning its id.
     */
    private int project(Integer... ayeIds) {
        return db.insertAyeHainNewProject(4, "لیست", 0, 0, new ArrayList<>(Arrays.asList(ayeIds)), cdb);
    }

    /** J37: a subject's ayat become a type-3 project; its pages and page map follow. */
    @Test
    public void j37_subjectAyatBecomeAProject() {
        // Breadcrumbs run from the root to the subject itself.
        ArrayList<Subject> crumbs = cdb.GetBreadCrumbSubjects("5");
        assertEquals(Arrays.asList("0", "1", "5"), Arrays.asList(crumbs.get(0).getId(), crumbs.get(1).getId(), crumbs.get(2).getId()));
        ArrayList<Ayeclass> ofSubject = cdb.GetAyeListBySubId("5");
        assertEquals("توحید", ofSubject.get(0).getSubjectName());
        ArrayList<Integer> selected = new ArrayList<>(ids(ofSubject));

        // Type 3 marks a project made from a subject.
        int pid = db.insertAyeHainNewProject(3, "حفظ موضوعی: توحید", 0, 0, selected, cdb);

        assertEquals(3, db.getOneHefz(pid).getType());
        assertEquals(4, db.getOneHefz(pid).getAyecount());
        assertEquals(1, db.Gethefz("توحید", true).size());
        // All four of the subject's ayat are kept in id order, and all lie on page 604.
        assertEquals(Arrays.asList(6222, 6223, 6224, 6225), ids(cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false)));
        assertEquals(Arrays.asList(604), cdb.getPageNumberListForHifz(pid));
        Map<Integer, ArrayList<Ayeclass>> map = cdb.GetMapAyehGylphPid("normal", pid, cdb, 0, false, db, false);
        // Within page 604's map the fourth aye has position 3, so positions count from 0.
        assertEquals(3, map.get(604).get(3).getPositionInPage());
        assertEquals("قل هو الله احد", cdb.GetAyatList("GetAyehaByPidWithSearchArabic", new String[]{"" + pid}, false).get(0).getAye());
    }

    /** J48: saving an edited list adds and removes only the changed ayat. */
    @Test
    public void j48_editedListIsSaved() {
        int pid = project(1, 2, 3);
        List<Ayeclass> added = cdb.GetAyeListForQuiz(new String[]{"4", "5"});
        List<Ayeclass> removed = Arrays.asList(cdb.GetOneAyeByIdForTafsir(new String[]{"2"}));

        // Adds 4 and 5 and removes 2 from 1, 2, 3, leaving 1, 3, 4, 5; the stored count follows.
        db.AddAyeHaInProject(added, pid, 4);
        db.DeleteAyeListFromHifz(removed, pid, 4);

        assertEquals(Arrays.asList(1, 3, 4, 5), ids(cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false)));
        assertFalse(db.IsAyeInHefz(pid, 2));
        assertEquals(4, db.getOneHefz(pid).getAyecount());
        project(3, 6236);
        // The main page counts distinct ayat across projects: {1,3,4,5} and {3,6236} make 5.
        assertEquals(5, db.CountAyeInHifzMainPage());
    }

    /** J46: boxes grow by doubling days; shrinking moves every aye left beyond the last box into it. */
    @Test
    public void j46_changingTheBoxCount() {
        int pid = project(1, 2, 3);
        int other = project(6236);
        ArrayList<Ayeclass> all = cdb.GetAyatList("GetAyehaByPid", new String[]{"" + pid}, false);
        // Aye 1 goes to box 4, aye 2 to box 5, and the other project's aye to box 5.
        db.ChangeGradeOfAyeList(new ArrayList<>(all.subList(0, 1)), 4);
        db.ChangeGradeOfAyeList(new ArrayList<>(all.subList(1, 2)), 5);
        db.ChangeGradeOfAyeList(cdb.GetAyatList("GetAyehaByPid", new String[]{"" + other}, false), 5);
        // A sixth box of 32 days continues the doubling; box 3 below has 4.
        db.InsertNewJabe(6, 32);
        assertEquals(6, db.maxofjabeha());

        // the shrink from 6 boxes to 3, as ListOfJabe does it
        ArrayList<JabehaClass> jabelis = cdb.GetAyehaHaInJabe(pid, db.GetJabeha());
        assertEquals(1, jabelis.get(4).getJcount());
        // For j = 3 to 6 this moves box j's ayat into box 3 and deletes box j+1, so boxes 4 to 7
        // go.
        for (int j = 3; j <= 6; j++) {
            db.ChangeGradeOfAyeList(jabelis.get(j - 1).getAyeInJabe(), 3);
            db.deleteOneJabe(j + 1);
        }

        assertEquals(3, db.maxofjabeha());
        // Ayat 1 and 2, from boxes 4 and 5, both end in box 3 of the project.
        assertEquals(2, cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{"" + pid, "3"}, false).size());
        // The other project's aye was never passed in the loop, yet it also ends in box 3.
        assertEquals(3, cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{"" + other, "3"}, false).get(0).getJid());
        assertEquals(4, db.GetJabeha().get(2).getJdays());
    }

    /** J39: an aye is due when its box's days have passed since its last review or since it was added. */
    @Test
    public void j39_whatIsDueForReview() {
        int pid = project(1, 2, 3);
        String start = db.getOneHefz(pid).getStartDate();
        // Nothing is due right after adding.
        assertEquals(0, db.GetCountOfCanMoroor(pid));
        assertEquals(3, cdb.GetAyatList("UnseenAyat", new String[]{"" + pid, start}, false).size());

        // Moving every add date back 1.1 days makes all three ayat due.
        db.udb.execSQL("UPDATE ayestate SET adddate = ?", new Object[]{daysAgo(1.1)});
        assertEquals(3, db.GetCountOfCanMoroor(pid));
        assertEquals(3, db.GetALLCountOfCanMoroor());

        // Reviews send ayat 1 and 2 to box 3 and aye 3 to box 1, which counts it as forgotten.
        db.ChangeGradeOfAyeByMoroor(1, 3);
        db.ChangeGradeOfAyeByMoroor(2, 3);
        db.ChangeGradeOfAyeByMoroor(3, 1);
        assertEquals(0, db.GetCountOfCanMoroor(pid));
        assertEquals(Arrays.asList(3), ids(cdb.GetAyatList("FaramooshAyat", new String[]{"" + pid}, false)));
        assertEquals(1, db.GethefzForZaeefList().size());
        // The practice list takes half the box count as its limit, using integer division.
        assertEquals(1, cdb.GetAyatList("TamrinAyat", new String[]{"" + pid, "" + db.maxofjabeha() / 2}, false).size());

        // Box 3 waits 4 days: a review 3.9 days ago is not due, and one 4.1 days ago is, so
        // exactly one aye counts.
        db.udb.execSQL("UPDATE ayestate SET lastmoroor = ? WHERE ayeid = 1", new Object[]{daysAgo(3.9)});
        db.udb.execSQL("UPDATE ayestate SET lastmoroor = ? WHERE ayeid = 2", new Object[]{daysAgo(4.1)});
        assertEquals(1, db.GetCountOfCanMoroor(pid));
        JabehaClass box3 = cdb.GetAyehaHaInJabe(pid, db.GetJabeha()).get(2);
        assertEquals(2, box3.getJcount());
        assertEquals(Arrays.asList(2), ids(box3.getCanmoroorList()));
        assertEquals(1, db.Gethefz("", false).get(0).getCanMoroorCount());
    }

    /** J39: the average runs from 0 (all in the first box) to 10 (all in the last) and is stored. */
    @Test
    public void j39_averageBox() {
        int pid = project(1, 2);
        // Both ayat in box 1 give 0.
        assertEquals(0, db.CalcAverage(pid), 1e-9);
        db.ChangeGradeOfAyeList(new ArrayList<>(Arrays.asList(cdb.GetOneAyeByIdForTafsir(new String[]{"1"}))), 5);
        // With five boxes, one aye in box 1 (0) and one in box 5 (10) average to 5, and the value
        // is stored on the project.
        assertEquals(5, db.CalcAverage(pid), 1e-9);
        assertEquals(1, db.getOneHefz(pid).getIsAvgCalced());
        assertEquals(5, db.getOneHefz(pid).getJabeavg(), 1e-9);
    }

    /** J29, J21: search the text whatever its marks and letter forms; suras by name. */
    @Test
    public void j29_searchAyatAndSuras() {
        // The voweled form and the form written with the Persian keh find the same aye.
        assertEquals(Arrays.asList(9), ids(cdb.SearchForAyat("الْكِتَابُ")));
        assertEquals(Arrays.asList(9), ids(cdb.SearchForAyat("الکتاب")));
        assertEquals(Arrays.asList(6231, 6232, 6233, 6235, 6236), ids(cdb.SearchForAyat("الناس")));
        // Persian text with no match in the Arabic gives an empty list.
        assertTrue(cdb.SearchForAyat("به صورت پیش فرض").isEmpty());
        assertEquals(2, cdb.SearchForSureByName("بقره").get(0).getID());
        assertEquals(114, cdb.Getsure().size());
        assertEquals(Arrays.asList("5"), Arrays.asList(cdb.SearchForSubject("توحید").get(0).getId()));
    }

    /** J22, J23, J42: juz and page maps, ids across the Quran, rectangles, glyphs and word timings. */
    @Test
    public void j22_pagesJuzAndGlyphs() {
        // Juz 30 starts on page 582.
        assertEquals(582, cdb.GetPageNumberOFjoz(30));
        assertEquals(6236, cdb.GetIdOfAyeBySureAndAye(114, 6));
        // The first element is empty, then the sura name, its aye count and the sura number.
        assertArrayEquals(new String[]{"", "بقره", "286", "2"}, cdb.GetAyeAndSnameByAyeID(293));
        assertEquals(3, cdb.GetsureListByStartAndEndId(5, 300).size());

        Map<Integer, ArrayList<Ayeclass>> quran = cdb.GetMapAyehGylphForQuranPage(db);
        assertEquals(604, quran.size());
        assertEquals(7, quran.get(1).size());
        assertEquals(26, quran.get(604).get(14).getIndexinlist());
        assertEquals(0, quran.get(2).get(0).getPositionInPage());

        ArrayList<RectF> full = cdb.GetAyerect(9, 1, 1);
        // Halving both scales halves the rectangle's left edge.
        ArrayList<RectF> half = cdb.GetAyerect(9, 0.5f, 0.5f);
        assertEquals(full.get(0).left / 2, half.get(0).left, 1e-3);
        List<AyeInfo> glyphs = cdb.getglyphsforaye(9, 1, 1, true);
        int pauses = 0;
        for (AyeInfo g : glyphs) if (g.getIspause()) pauses++;
        // Aye 9 has two pause marks, and its last glyph is flagged last.
        assertEquals(2, pauses);
        assertTrue(glyphs.get(glyphs.size() - 1).getIslast());
        TranslatesDb tdb = new TranslatesDb(ctx);
        tdb.open();
        // A glyph's real word number finds the word in the translations database.
        assertEquals("الْكِتَابُ", tdb.getwordbypoistion(9, glyphs.get(1).getRealWordNo()).getArabicword());
        assertTrue(cdb.getWordSegment(9, 2).getFrommill() < cdb.getWordSegment(9, 2).getTomill());
        // Word 8 of aye 9 has no timing, so the result is null.
        assertNull(cdb.getWordSegment(9, 8));
    }

    /** J52, J53: a finished quiz is saved and read back, newest first, and can be deleted. */
    @Test
    public void j53_quizHistory() {
        int pid = project(1, 2, 3, 4, 5, 6, 7);
        QuizSetting q = new QuizSetting();
        q.setPid(pid);
        q.setQestionCount(20);
        q.setTypeOfQuestion(Arrays.asList(1, 3));
        q.setStartId(1);
        q.setEndId(7);
        q.setFullOrLimit(1);
        q.setCartOrPage(QuizPage.matching);
        q.setTrueCount(12);
        q.setFalseCount(5);
        // Only the first quiz's id is kept; the second save differs only in its page type.
        int first = db.SaveQuiz(q);
        q.setCartOrPage(QuizPage.Quiz4gozine);
        db.SaveQuiz(q);

        List<QuizSetting> saved = db.GetAllQuiz(pid, cdb, 50);
        assertEquals(2, saved.size());
        // Newest first, so the second save comes first.
        assertEquals(QuizPage.Quiz4gozine, saved.get(0).getCartOrPage());
        QuizSetting back = saved.get(1);
        assertEquals(Arrays.asList(1, 3), back.getTypeOfQuestion());
        assertEquals("آیه 1 فاتحه", back.getStartAyeText());
        assertEquals("7 فاتحه", back.getEndAyeText());
        assertEquals(12, back.getTrueCount());
        // Project 0 has no quizzes.
        assertTrue(db.GetAllQuiz(0, cdb, 50).isEmpty());

        // The one left is the first save, so DelteQuizPrev removed the newer one.
        db.DelteQuizPrev();
        assertEquals(first, db.GetAllQuiz(pid, cdb, 1).get(0).getId());
        db.deleteOneQuiz(first);
        assertTrue(db.GetAllQuiz(pid, cdb, 50).isEmpty());
    }

    /** J17, J25: the stored reciter and translation and a project's downloaded reciters. */
    @Test
    public void j17_settingsAndReciters() {
        db.updateQariId(26);
        // Reciter 26 reads back with the path menshavi.
        assertEquals("menshavi", cdb.getQariFromSettings().getPath());
        db.updateTranslateId(2);
        TranslatesDb tdb = new TranslatesDb(ctx);
        tdb.open();
        assertEquals("بگو: اوست خدای یگانه", tdb.getTarjome(6222, null, ctx, cdb));

        int pid = project(1);
        db.AddQariToQariListOfproject(pid, 3, "hefzproject");
        // Adding the same reciter twice keeps one entry.
        db.AddQariToQariListOfproject(pid, 3, "hefzproject");
        assertEquals("[3]", db.getOneHefz(pid).getQariDownloadedList());
        for (Qari q : cdb.GetQarilist(pid, "hefzproject", db)) {
            // Only reciter 3 is marked downloaded for this project.
            assertEquals(q.getId() == 3, q.isDownloaded());
        }
        // The width and height ratios read back as stored.
        db.updatewidthheighratio(0.5f, 0.25f);
        assertArrayEquals(new Float[]{0.5f, 0.25f}, db.getwidthheighratio());
    }
}
