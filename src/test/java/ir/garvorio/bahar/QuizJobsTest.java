/*
 * Drives the offline quiz under Robolectric, end to end. Home's quiz tile opens the design form,
 * whose boxes and fields are set; start builds questions and launches one of four quiz screens,
 * which is answered, finished and confirmed. The saved UserDb row is then read back. Questions and
 * their setting reach each screen through static fields (tempqlist, tempQSettings) that the
 * assertions read directly, while the screen itself is built from the captured start intent.
 * Helpers borrowed from HomeJobsTest open screens, bind list rows and poll conditions. The last
 * test calls QuizMaker directly through its listener and checks each question kind's right answer
 * against sura 1.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.tap;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOFFlineQuizDesign;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityQuiz;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityQuizMatching;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityQuizPazel;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityQuizTyping;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfQuiz;
import ir.garvorio.bahar.Quiz.Utils.DataDownloadListener;
import ir.garvorio.bahar.Quiz.Utils.QuizMaker;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

/** The offline quiz: design, the four quiz screens and the history, on the shipped texts. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
    /**
     * Maps a four-choice answer index (0 to 3, as getTrueAnswer returns it) to its view id. So
     * ANSWERS[q.getTrueAnswer()] is the right choice and ANSWERS[(true + 1) % 4] always a wrong
     * one; a true answer of 3 gives index 0.
     */
    private static final int[] ANSWERS = {R.id.txt_answer0, R.id.txt_answer1, R.id.txt_answer2, R.id.txt_answer3};
    private Context ctx;
    /**
     * Holds the finished-quiz rows that lastSaved and the history checks read.
     */
    private UserDb db;
    /**
     * Supplies the ayat that questions are built from, and is passed into every GetAllQuiz and
     * QuizMaker call.
     */
    private ContentsDb cdb;

    @Before
    public void setUp() {
        // The keystore stub and the replacement server are put in place on each test before the
        // singleton databases are fetched and opened.
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
        ctx = RuntimeEnvironment.getApplication();
        db = UserDb.getInstance(ctx);
        db.open();
        cdb = ContentsDb.getInstance(ctx);
        cdb.open();
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** Home's quiz tile: the general quiz, over sura 1 ayat 1 to 7 unless changed. */
    private static ActivityOFFlineQuizDesign design() throws Exception {
        // Launches the app through LaunchTest and taps layQuiz on home, returning the design
        // activity that tap opened.
        return open(LaunchTest.launch(), R.id.layQuiz, ActivityOFFlineQuizDesign.class);
    }

    /** Ticks the controls, presses start and brings up the quiz screen the built questions open. */
    private static <T extends Activity> T start(Activity design, Class<T> screen, int... ticks) throws Exception {
        // Ticks are applied in the order given and each id must be a CompoundButton, so a radio id
        // listed first switches the quiz kind before the code boxes for it are ticked.
        for (int id : ticks) ((CompoundButton) design.findViewById(id)).setChecked(true);
        // Drops intents left by earlier starts, so the peek below can only see the one this start
        // press produces.
        shadowOf(design).clearNextStartedActivities();
        design.findViewById(R.id.btn_start).performClick();
        // Building the questions does not start the screen at once, so the main looper is polled
        // until an intent appears.
        waitFor(() -> shadowOf(design).peekNextStartedActivity() != null);
        Intent started = shadowOf(design).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the form sent, so its extras arrive; setup runs
        // it through create, start and resume.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Sets the text directly, with no key events, as if the whole answer were pasted.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        // Reads the TextView under parent, which may be a whole window's decor view or a single
        // list row.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The finish button, confirmed. */
    private static void finish(Activity quiz) {
        // The finish button only asks for confirmation; pressing the dialog's positive button ends
        // the quiz, and idling lets the result dialog post.
        quiz.findViewById(R.id.btn_finish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result shown at the end of the quiz; its button closes the quiz. */
    private static String result(Activity quiz) {
        // Idling first lets a result dialog posted by finish or by a running timer show before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the result's positive button must close the screen, so every test that calls
        // this also checks the quiz went away.
        assertTrue(quiz.isFinishing());
        return message;
    }

    private QuizSetting lastSaved(int pid) {
        // Asks for at most one row under pid and takes the first; the history test shows rows come
        // newest first, so this is the last saved quiz. It throws if pid has none.
        return db.GetAllQuiz(pid, cdb, 1).get(0);
    }

    /** J52: four-choice with two codes, a count and a timer: the built questions and their setting reach ActivityQuiz. */
    @Test
    public void j52_designStartsFourChoiceQuiz() throws Exception {
        ActivityOFFlineQuizDesign design = design();
        assertEquals(View.VISIBLE, design.findViewById(R.id.layaz).getVisibility());
        type(design, R.id.ed_count, "5");
        ((CompoundButton) design.findViewById(R.id.ch_time)).setChecked(true);
        type(design, R.id.ed_time, "2");
        // Ticking ch_start and ch_ayenumber selects the codes 1 and 4 that the setting must carry,
        // in that order.
        ActivityQuiz quiz = start(design, ActivityQuiz.class, R.id.ch_start, R.id.ch_ayenumber);

        QuizSetting set = ActivityQuiz.tempQSettings;
        assertEquals(Arrays.asList(1, 4), set.getTypeOfQuestion());
        assertEquals(0, set.getPid());
        assertEquals(1, set.getStartId());
        assertEquals(7, set.getEndId());
        // The timer value is read as minutes: the timed test below sets 1 and sees the quiz end
        // after 61 seconds.
        assertTrue(set.isHasTiming() && set.getqTime() == 2);
        assertEquals(5, ActivityQuiz.tempqlist.size());
        for (QuizQuestion q : ActivityQuiz.tempqlist) {
            // With the default range every question must come from ayat 1 to 7, and only of the
            // two kinds ticked.
            assertTrue(q.getAyeId() >= 1 && q.getAyeId() <= 7);
            assertTrue(q.getAnswerType() == 1 || q.getAnswerType() == 4);
        }
        // The position counter shows the first of the five questions asked for in ed_count.
        assertEquals("1 از 5", text(quiz.getWindow().getDecorView(), R.id.txt_location));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.txt_time).getVisibility());
    }

    /** J52: the form refuses a four-choice quiz with no code ticked and a range under three ayat; word order takes it, but not a start after the end. */
    @Test
    public void designRefusesWhatCannotBeBuilt() throws Exception {
        ActivityOFFlineQuizDesign design = design();
        // With no quiz kind ticked, start is refused with a toast and no screen opens.
        design.findViewById(R.id.btn_start).performClick();
        assertEquals("لطفا یک یا چند نوع آزمون را انتخاب کنید", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        ((Spinner) design.findViewById(R.id.spinayeta)).setSelection(1);
        ((CompoundButton) design.findViewById(R.id.ch_end)).setChecked(true);
        design.findViewById(R.id.btn_start).performClick();
        assertEquals("محدوده آیات آزمون باید بین 3 تا 1000 آیه باشد", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Lets the toast time pass, then checks that neither refused press started anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(design).getNextStartedActivity());

        // Word order accepts the same two-aye range and builds one question per aye, hence two.
        start(design, ActivityQuizPazel.class, R.id.radiowords);
        assertEquals(2, ActivityQuizPazel.tempqlist.size());
        ((Spinner) design.findViewById(R.id.spinayeaz)).setSelection(4);
        assertEquals("محدوده آیات آزمون باید بین 3 تا 1000 آیه باشد", AwardJobsTest.toastOf(() -> design.findViewById(R.id.btn_start).performClick()));
    }

    /** J49, J52: a project's quiz is made of its ayat, under its name, and saved under its id. */
    @Test
    public void projectQuizKeepsItsId() throws Exception {
        // Makes a project over four consecutive ayat ids, 6222 to 6225, and keeps the id it
        // returns for the quiz and for the lookups after.
        int pid = db.insertAyeHainNewProject(1, "سوره اخلاص", 6222, 6225, new ArrayList<>(Arrays.asList(6222, 6223, 6224, 6225)), cdb);
        Intent intent = new Intent(ctx, ActivityOFFlineQuizDesign.class).putExtra("projectid", pid);
        ActivityOFFlineQuizDesign design = Robolectric.buildActivity(ActivityOFFlineQuizDesign.class, intent).setup().get();
        assertEquals("آزمون از: سوره اخلاص", text(design.getWindow().getDecorView(), R.id.txt_onvan));
        // A project's range comes from its ayat, so the range limit controls are hidden.
        assertEquals(View.GONE, design.findViewById(R.id.lay_limit).getVisibility());
        type(design, R.id.ed_count, "4");
        ActivityQuiz quiz = start(design, ActivityQuiz.class, R.id.ch_start);
        assertEquals(pid, ActivityQuiz.tempQSettings.getPid());
        for (QuizQuestion q : ActivityQuiz.tempqlist) assertTrue(q.getAyeId() >= 6222 && q.getAyeId() <= 6225);
        // Four next presses on four questions pass every one unanswered and reach the end, where
        // the result dialog appears.
        for (int i = 0; i < 4; i++) quiz.findViewById(R.id.btnnext).performClick();
        result(quiz);
        assertEquals("سوره اخلاص", lastSaved(pid).getqOnvan());
        // Nothing is saved under the general pid 0, so the row is stored only under the project's
        // id.
        assertTrue(db.GetAllQuiz(0, cdb, 50).isEmpty());
    }

    /** J53: four choices: a right, a wrong and a blank answer are counted and the result row saved. */
    @Test
    public void j53_fourChoiceScoredAndSaved() throws Exception {
        ActivityOFFlineQuizDesign design = design();
        type(design, R.id.ed_count, "3");
        ActivityQuiz quiz = start(design, ActivityQuiz.class, R.id.ch_translate);
        List<QuizQuestion> qs = ActivityQuiz.tempqlist;
        // The first question is answered right, the second with the neighbouring wrong choice, and
        // the third skipped with next, giving one of each count.
        quiz.findViewById(ANSWERS[qs.get(0).getTrueAnswer()]).performClick();
        quiz.findViewById(R.id.btnnext).performClick();
        quiz.findViewById(ANSWERS[(qs.get(1).getTrueAnswer() + 1) % 4]).performClick();
        quiz.findViewById(R.id.btnnext).performClick();
        quiz.findViewById(R.id.btnnext).performClick();
        assertTrue(result(quiz).startsWith("پاسخ صحیح: 1\nپاسخ غلط: 1\nبدون پاسخ: 1"));

        QuizSetting row = lastSaved(0);
        // The row records the four-choice screen, the single code 3 ticked through ch_translate,
        // and the counts 3 asked, 1 right, 1 wrong.
        assertEquals(QuizPage.Quiz4gozine, row.getCartOrPage());
        assertEquals(Arrays.asList(3), row.getTypeOfQuestion());
        assertEquals(Arrays.asList(3, 1, 1), Arrays.asList(row.getQestionCount(), row.getTrueCount(), row.getFalseCount()));
    }

    /** J53: typing: a part typed right, in Arabic letters with their marks, counts right, the rest wrong; the next form starts from it. */
    @Test
    public void j53_typingScoredAndSaved() throws Exception {
        // Typing from the start of each aye over the default range asks one question per aye,
        // seven in all.
        ActivityQuizTyping quiz = start(design(), ActivityQuizTyping.class, R.id.radiotyping, R.id.tp_start);
        assertEquals(7, ActivityQuizTyping.tempqlist.size());
        // The typed answer carries full diacritics, and the check still marks it right; the result
        // echoes the reference without marks.
        type(quiz, R.id.ed_answer, "بِسْمِ اللَّهِ");
        quiz.findViewById(R.id.btn_check).performClick();
        assertEquals("درست است\nبسم الله", text(quiz.getWindow().getDecorView(), R.id.txt_result));
        quiz.findViewById(R.id.btnnext).performClick();
        // A partial answer sent with next instead of check is counted wrong, and the full right
        // answer is shown.
        type(quiz, R.id.ed_answer, "الحمد");
        quiz.findViewById(R.id.btnnext).performClick();
        assertEquals("پاسخ صحیح:\nالحمد لله", text(quiz.getWindow().getDecorView(), R.id.txt_result));
        finish(quiz);
        // Only one aye was typed right; the five never reached are counted wrong with the partial
        // one, giving 6.
        assertTrue(result(quiz).startsWith("پاسخ صحیح: 1\nپاسخ غلط: 6\nزمان"));
        assertEquals(Arrays.asList(80), lastSaved(0).getTypeOfQuestion());

        // Reopening the form restores the kind and start choice of the last quiz, along with their
        // typing panel.
        ActivityOFFlineQuizDesign again = design();
        assertTrue(((RadioButton) again.findViewById(R.id.radiotyping)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.tp_start)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.lay_typing).getVisibility());
    }

    /** J53: matching: pairs matched at the first try count right; one tried wrong first, or left unmatched, wrong. */
    @Test
    public void j53_matchingScoredAndSaved() throws Exception {
        // Seven matching questions are split into a page of five pairs and a page of two.
        ActivityQuizMatching quiz = start(design(), ActivityQuizMatching.class, R.id.radiomatch);
        List<QuizQuestion> qs = ActivityQuizMatching.tempqlist;
        LinearLayout right = quiz.findViewById(R.id.lay_right), left = quiz.findViewById(R.id.lay_left);
        assertEquals(5, right.getChildCount());
        for (int i = 0; i < 5; i++) {
            right.getChildAt(i).performClick();
            String answer = qs.get(i).getAnswerList().get(0);
            // Only the first pair is tried with a wrong option, question 1's answer, before its
            // own. So four pairs count right, and with the two left on page two, three count
            // wrong.
            if (i == 0) option(left, qs.get(1).getAnswerList().get(0)).performClick();
            option(left, answer).performClick();
        }
        quiz.findViewById(R.id.btnnext).performClick();
        assertEquals("2 از 2", text(quiz.getWindow().getDecorView(), R.id.txt_location));
        assertEquals(2, right.getChildCount());
        finish(quiz);
        assertTrue(result(quiz).startsWith("پاسخ صحیح: 4\nپاسخ غلط: 3\n"));
        assertEquals(QuizPage.matching, lastSaved(0).getCartOrPage());
    }

    /**
     * Finds the first child whose text equals text exactly, and throws AssertionError when none
     * does.
     */
    private static View option(LinearLayout side, String text) {
        for (int j = 0; j < side.getChildCount(); j++) {
            if (((TextView) side.getChildAt(j)).getText().toString().equals(text)) return side.getChildAt(j);
        }
        throw new AssertionError("no option " + text);
    }

    /** Taps the grid word showing text. */
    private static void tapWord(RecyclerView grid, String text) throws Exception {
        // Each adapter position is bound through holder so its view exists even off screen. Only a
        // cell whose word view is visible is tapped, and the first such match wins.
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            View cell = holder(grid, p).itemView;
            if (text(cell, R.id.tv_word).equals(text) && cell.findViewById(R.id.tv_word).getVisibility() == View.VISIBLE) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no word " + text);
    }

    /** J53: word order: an aye whose words are tapped in order counts right; a wrong tap first makes it wrong. */
    @Test
    public void j53_wordOrderScoredAndSaved() throws Exception {
        ActivityQuizPazel quiz = start(design(), ActivityQuizPazel.class, R.id.radiowords);
        RecyclerView grid = quiz.findViewById(R.id.recyclerview);
        List<QuizQuestion> qs = ActivityQuizPazel.tempqlist;
        // The first question's answer list is aye 1's words in reading order, marks included.
        assertEquals(Arrays.asList("بِسْمِ", "اللَّهِ", "الرَّحْمَٰنِ", "الرَّحِيمِ"), qs.get(0).getAnswerList());
        for (String word : qs.get(0).getAnswerList()) tapWord(grid, word);
        assertEquals("بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", text(quiz.getWindow().getDecorView(), R.id.txt_answer));
        quiz.findViewById(R.id.btnnext).performClick();
        List<String> second = qs.get(1).getAnswerList();
        // Tapping the last word first is rejected and leaves the answer line empty. The aye is
        // then still completed in order, but counts wrong.
        tapWord(grid, second.get(second.size() - 1));
        assertEquals("", text(quiz.getWindow().getDecorView(), R.id.txt_answer));
        for (String word : second) tapWord(grid, word);
        finish(quiz);
        // One aye right, the second wrong, and the five unseen counted wrong make 1 and 6.
        assertTrue(result(quiz).startsWith("پاسخ صحیح: 1\nپاسخ غلط: 6\n"));
        assertEquals(QuizPage.pazel, lastSaved(0).getCartOrPage());
    }

    /** J53: a timed quiz ends by itself when its time is up, and is saved. */
    @Test
    public void timedQuizEndsWhenTimeIsUp() throws Exception {
        ActivityOFFlineQuizDesign design = design();
        ((CompoundButton) design.findViewById(R.id.ch_time)).setChecked(true);
        type(design, R.id.ed_time, "1");
        type(design, R.id.ed_count, "3");
        ActivityQuiz quiz = start(design, ActivityQuiz.class, R.id.ch_end);
        // One minute of timer is passed with a second to spare, so the quiz ends with no press:
        // all three questions blank and 01:00 saved as time spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(result(quiz).startsWith("پاسخ صحیح: 0\nپاسخ غلط: 0\nبدون پاسخ: 3"));
        assertEquals("01:00", lastSaved(0).getTimeSpent());
    }

    /** J54: the design's list button shows each finished quiz with its counts; a retry is rebuilt on its screen, of its own kinds only, and comes back as a new row; delete removes one. */
    @Test
    public void j54_historyRetryAndDelete() throws Exception {
        ActivityOFFlineQuizDesign design = design();
        // Finishing a start-to-end matching quiz at once leaves all seven pairs unmatched: 7
        // asked, 0 right, 7 wrong.
        finish(start(design, ActivityQuizMatching.class, R.id.radiomatch, R.id.ch_match_startend));
        // tap returns the intent btn_list sent, which is built into the history screen.
        ActivityController<ListOfQuiz> history = Robolectric.buildActivity(ListOfQuiz.class, tap(design, R.id.btn_list)).setup();
        ListOfQuiz list = history.get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        View row = holder(rows, 0).itemView;
        assertEquals("از آیه 1 فاتحه تا 7 فاتحه", text(row, R.id.txt_onvan));
        assertEquals(Arrays.asList("7", "0", "7"), Arrays.asList(text(row, R.id.txt_count), text(row, R.id.txt_truecount), text(row, R.id.txt_falsecount)));
        // The blank count is hidden on this matching row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.txt_blank).getVisibility());
        assertEquals("✅  وصل ابتدا و انتهای آیات ", text(row, R.id.txt_typeOfQuestion));

        // Retry rebuilds the quiz from the row's own settings: seven questions, all of code 72 and
        // none of another kind.
        row.findViewById(R.id.img_retry).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ActivityQuizMatching.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, ActivityQuizMatching.tempqlist.size());
        assertEquals(72, ActivityQuizMatching.tempqlist.get(0).getAnswerType());
        // Built with no intent, the retry screen relies only on the static question list the retry
        // filled.
        ActivityQuizMatching retry = Robolectric.buildActivity(ActivityQuizMatching.class).setup().get();
        option(retry.findViewById(R.id.lay_right), ActivityQuizMatching.tempqlist.get(0).getQuestionText()).performClick();
        option(retry.findViewById(R.id.lay_left), ActivityQuizMatching.tempqlist.get(0).getAnswerList().get(0)).performClick();
        finish(retry);
        // Pausing and resuming reloads the list. The retry's new row, with one right, comes first,
        // ahead of the original with none.
        history.pause().resume();
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(text(holder(rows, 0).itemView, R.id.txt_truecount), text(holder(rows, 1).itemView, R.id.txt_truecount)));

        // Deleting the older row leaves only the retry, both in the adapter and in the database.
        holder(rows, 1).itemView.findViewById(R.id.img_delete).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, db.GetAllQuiz(0, cdb, 50).get(0).getTrueCount());

        ActivityOFFlineQuizDesign again = design();
        type(again, R.id.ed_count, "6");
        // A four-choice quiz of codes 3 and 17 is run with all six questions unanswered, so it
        // becomes the newest row.
        ActivityQuiz quiz = start(again, ActivityQuiz.class, R.id.radiofour, R.id.ch_translate, R.id.ch_end);
        for (int i = 0; i < 6; i++) quiz.findViewById(R.id.btnnext).performClick();
        result(quiz);
        history.pause().resume();
        holder(rows, 0).itemView.findViewById(R.id.img_retry).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ActivityQuiz.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Retrying that row keeps exactly its two codes, and every rebuilt question is of one of
        // them.
        assertEquals(Arrays.asList(3, 17), ActivityQuiz.tempQSettings.getTypeOfQuestion());
        for (QuizQuestion q : ActivityQuiz.tempqlist) assertTrue(q.getAnswerType() == 3 || q.getAnswerType() == 17);
    }

    /**
     * Builds a setting with only the kinds, count and title the maker needs, and runs QuizMaker
     * for pid 0. The list serves as a one-slot box that the listener can fill.
     */
    private ArrayList<QuizQuestion> make(List<Ayeclass> ayat, int count, Integer... types) throws Exception {
        QuizSetting set = new QuizSetting();
        set.setTypeOfQuestion(Arrays.asList(types));
        set.setQestionCount(count);
        set.setqOnvan("فاتحه");
        TranslatesDb tdb = TranslatesDb.getInstance(ctx);
        tdb.open();
        List<ArrayList<QuizQuestion>> made = new ArrayList<>();
        new QuizMaker(ayat, set, 0, cdb, tdb, ctx).MakeQuestions(new DataDownloadListener() {
            public void dataDownloadedSuccessfully(ArrayList<QuizQuestion> questions, QuizSetting setting) {
                made.add(questions);
            }

            public void dataDownloadFailed() {
                // A failed build records null, so make then returns null and the caller's loop
                // fails on it.
                made.add(null);
            }
        });
        // Waits until either callback has run before reading the slot.
        waitFor(() -> !made.isEmpty());
        return made.get(0);
    }

    /** QuizMaker: each kind's question and its right answer, made from the aye it names. */
    @Test
    public void quizMakerRightAnswers() throws Exception {
        // Ayat 1 to 7 of the first sura in order, so an aye id minus one is its index in this
        // list.
        List<Ayeclass> ayat = cdb.GetAyeListForQuiz(new String[]{"1", "7"});
        TranslatesDb tdb = TranslatesDb.getInstance(ctx);
        for (int code : new int[]{1, 2, 3, 4, 15, 16, 17}) {
            for (QuizQuestion q : make(ayat, 7, code)) {
                Ayeclass a = ayat.get(q.getAyeId() - 1);
                String answer = q.getAnswerList().get(q.getTrueAnswer()), shown = q.getQuestionText();
                // Every question must offer four different choices.
                assertEquals(4, new HashSet<>(q.getAnswerList()).size());
                // Codes 1 and 15 hide the aye's start behind a four-character prefix; the answer,
                // a space and the rest rebuild the whole aye.
                if (code == 1 || code == 15) assertEquals(a.getAye(), answer + " " + shown.substring(4));
                // Codes 16 and 17 hide the end the same way, with four characters trimmed from the
                // end of the shown text.
                if (code == 16 || code == 17) assertEquals(a.getAye(), shown.substring(0, shown.length() - 4) + " " + answer);
                if (code == 2) {
                    // Code 2 asks for the next aye unless the aye is the last. For aye 3 the
                    // answer is ayat.get(3), aye 4; for aye 7 it is ayat.get(5), aye 6.
                    boolean after = a.getAyeid() < 7;
                    assertEquals(after ? "آیه بعد را انتخاب کنید" : "آیه قبل را انتخاب کنید", q.getOnvan());
                    assertEquals(ayat.get(after ? a.getAyeid() : 5).getAye(), answer);
                }
                // Code 3's answer is the aye's translation as TranslatesDb gives it.
                if (code == 3) assertEquals(tdb.getTarjome(a.getAyeid(), null, ctx, cdb), answer);
                if (code == 4) assertEquals("سوره فاتحه آیه " + a.getAyeNumber(), answer);
            }
        }
        // Code 51 gives one question whose answers are the opening words of each of the seven
        // ayat.
        assertEquals(Arrays.asList("بسم الله", "الحمد لله", "الرحمن", "مالک", "ایاک نعبد", "اهدنا", "صراط الذین انعمت"),
                make(ayat, 1, 51).get(0).getAnswerList());
        // Index 1 is the question made from aye 2, used to check codes 72, 71 and 81 on the same
        // aye.
        QuizQuestion startEnd = make(ayat, 7, 72).get(1), endNumber = make(ayat, 7, 71).get(1), typeEnd = make(ayat, 7, 81).get(1);
        assertEquals(Arrays.asList("الحمد لله", "رب العالمین"), Arrays.asList(startEnd.getQuestionText(), startEnd.getAnswerList().get(0)));
        assertEquals(Arrays.asList("رب العالمین", "سوره فاتحه آیه 2"), Arrays.asList(endNumber.getQuestionText(), endNumber.getAnswerList().get(0)));
        assertEquals(Arrays.asList("الحمد لله ...", "رب العالمین"), Arrays.asList(typeEnd.getQuestionText(), typeEnd.getAnswerList().get(0)));
        // Code 83 on aye 7 alone hides the middle of the aye, leaving its start and end around the
        // gap.
        QuizQuestion middle = make(ayat.subList(6, 7), 1, 83).get(0);
        assertEquals("صراط الذین ... ولا الضالین", middle.getQuestionText());
        assertEquals("انعمت علیهم غیر المغضوب علیهم", middle.getAnswerList().get(0));
    }
}
