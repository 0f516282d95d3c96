/*
 * Robolectric tests for the online quiz features: the dashboard, the active and taken lists,
 * taking a quiz, ready-made questions, the leaderboards, an exam link followed through login,
 * admin awards, quiz design and approval. Each test seeds the in-process replacement server
 * directly, through its accounts and online-quiz state (accounts' types and counts, designed
 * quizzes, their state, sent results). It then opens screens as a member of a given type and
 * asserts both on what the screens show and on the server state they change. Server answers arrive
 * asynchronously, so the tests poll with waitFor before reading rows or counts.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.AccountJobsTest.enterCode;
import static ir.garvorio.bahar.AccountJobsTest.member;
import static ir.garvorio.bahar.AccountJobsTest.menu;
import static ir.garvorio.bahar.AccountJobsTest.next;
import static ir.garvorio.bahar.AccountJobsTest.sendProfile;
import static ir.garvorio.bahar.AccountJobsTest.start;
import static ir.garvorio.bahar.AccountJobsTest.toast;
import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.tap;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityClients;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityEditProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizDesign;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizStart;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityQuiz;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRanks;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityReadyDesign;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfOnlineQuiz;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfOnlineQuizResults;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizScores;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.Accounts;
import ir.garvorio.bahar.stubs.server.Quizzes;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineQuizJobsTest {
    /**
     * Every quiz seeded through design belongs to this account, which design makes type 2 each
     * time.
     */
    private static final String DESIGNER = "09361500001";
    /**
     * Indexed by answer position 0 to 3, the same index a question's getTrueAnswer returns.
     */
    private static final int[] ANSWERS = {R.id.txt_answer0, R.id.txt_answer1, R.id.txt_answer2, R.id.txt_answer3};
    private Accounts accounts;
    private Quizzes quizzes;

    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        // Both fields point into the shared server's state, which tests change directly to seed
        // accounts and quizzes.
        accounts = ReplacementServer.shared().state().accounts;
        quizzes = ReplacementServer.shared().state().onlineQuizzes;
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
        // j78 turns on real spinner selection; clearing it here gives later tests the default
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Formats now plus the given hours as local time in the server's "yyyy-MM-dd HH:mm:ss" form;
     * the 3600_000L literal makes the product a long. For example, at(51) falls 2 days and 3 hours
     * ahead, which j64 sees as time left starting "2 روز".
     */
    private static String at(int hoursFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + hoursFromNow * 3600_000L));
    }

    /**
     * A four-choice quiz on the start of Al-Fatiha's ayat (or with ready-made questions), with the
     * body the design screen sends, through the server's design route; open from an hour ago for
     * two days, pending approval. Returns its id.
     */
    private int design(String title, QuizScores scores, int isPublic, boolean ready) {
        // The designer is made type 2, the type whose dashboard shows the design tools in j63.
        accounts.setType(DESIGNER, 2);
        QuizSetting q = new QuizSetting();
        q.setqOnvan(title);
        q.setQestionCount(3);
        // Question type 1 goes both as a list and as the "1-" string; the start screen shows it as
        // "ابتدای آیات" in j64.
        q.setTypeOfQuestion(Arrays.asList(1));
        q.setTypeOfQuestionString("1-");
        // Ayat 1 to 7 are in range, so j65 can check that every built question's aye id is at most
        // 7.
        q.setStartId(1);
        q.setEndId(7);
        q.setIsOnline(1);
        // Ready-made quizzes are marked manual (0) with answers; the others are built
        // automatically (1).
        q.setManualOrAuto(ready ? 0 : 1);
        q.setHasAnswer(ready);
        q.setIspublic(isPublic);
        q.setCartOrPage(QuizPage.Quiz4gozine);
        // Open from an hour ago until 51 hours from now, so the quiz is both active and listed
        // with two days left.
        q.setDateStart(at(-1));
        q.setDateExpire(at(51));
        q.setScores(scores);
        // The QuizSetting goes through Gson, so the server gets the same field names the design
        // screen sends; the new quiz's id comes back as "lastqid".
        return quizzes.design(DESIGNER, JsonParser.parseString(new Gson().toJson(q)).getAsJsonObject()).get("lastqid").getAsInt();
    }

    /** As design, approved. */
    private int quiz(String title, QuizScores scores, int isPublic) {
        int id = design(title, scores, isPublic, false);
        // State 1 approves the quiz, the same issubmited value that j81 reaches through the
        // approval dialog.
        quizzes.setState(id, 1);
        return id;
    }

    /** The result a phone's user sends for the quiz, all in a minute. */
    private void result(String phone, int qid, int right, int wrong) {
        // A phone unknown to the server is first made a type 1 user, so the result has an account
        // to score.
        if (accounts.userByPhone(phone) == null) accounts.setType(phone, 1);
        JsonObject r = new JsonObject();
        // All values are sent as strings, and every result takes one minute with no blanks.
        r.addProperty("qid", qid + "");
        r.addProperty("Counttrue", right + "");
        r.addProperty("Countfalse", wrong + "");
        r.addProperty("Countblank", "0");
        r.addProperty("timeSpent", "01:00");
        // A refused result fails the test here, at the seeding step, rather than later in a
        // screen.
        assertFalse(quizzes.sendResult(phone, r).get("error").getAsBoolean());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the list showing the title. */
    private static View row(RecyclerView list, String title) throws InterruptedException {
        // The list fills after its server request returns, so the adapter is awaited before rows
        // are read.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = holder(list, i).itemView;
            if (title.equals(text(row, R.id.txt_onvan))) return row;
        }
        // A missing title fails with the title in the message.
        throw new AssertionError("no row " + title);
    }

    private static ListOfOnlineQuiz list(ActivityClients clients, int tile) throws Exception {
        return open(clients, tile, ListOfOnlineQuiz.class);
    }

    /** Taps the view and returns the intent its screen starts. */
    private static Intent clicked(View view) throws InterruptedException {
        Activity screen = (Activity) view.getContext();
        // Clearing the earlier started intents makes next return only the one this click starts.
        shadowOf(screen).clearNextStartedActivities();
        view.performClick();
        return next(screen);
    }

    private static <T extends Activity> T tapRow(View view, Class<T> type) throws InterruptedException {
        return start(clicked(view), type);
    }

    /** Answers the questions of the quiz screen, right ones where right[i], and confirms the result. */
    private static void answer(ActivityQuiz quiz, boolean... right) {
        for (int i = 0; i < right.length; i++) {
            int correct = ActivityQuiz.tempqlist.get(i).getTrueAnswer();
            // A right answer taps the true index; a wrong one taps the next index, wrapping round,
            // so a true answer of 3 gives a wrong tap on answer 0.
            quiz.findViewById(ANSWERS[right[i] ? correct : (correct + 1) % 4]).performClick();
            quiz.findViewById(R.id.btnnext).performClick();
        }
        // The confirm dialog is only there once the main looper has run; its positive button sends
        // the result.
        AccountJobsTest.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private int number(String phone, String key) {
        return accounts.userByPhone(phone).get(key).getAsInt();
    }

    /** J63: score, cash and the new-quiz badge from the server, the badge beside the tile's title; the rules dialog; the tools only from type 2. */
    @Test
    public void j63_dashboard() throws Exception {
        // An approved public quiz, so the dashboard's new-quiz badge has one to count.
        quiz("آزمون داشبورد", null, 1);
        String phone = "09361500631";
        accounts.setType(phone, 1);
        accounts.setCount(phone, "mb_score", 120);
        accounts.setCount(phone, "cash", 5000);
        ActivityClients clients = member(phone, 1);
        // Score and cash come from the server, so the test waits for the score text; cash is shown
        // with grouping, as "5,000".
        waitFor(() -> AccountJobsTest.text(clients, R.id.txtscore).equals("امتیاز: 120"));
        assertEquals("موجودی جوایز: 5,000", AccountJobsTest.text(clients, R.id.txtcash));
        assertTrue(AccountJobsTest.text(clients, R.id.tv_unseenquizes).endsWith("آزمون جدید"));
        ViewGroup tile = clients.findViewById(R.id.fl_onlinequizes);
        // The badge's right edge is at or left of the title's left edge, so the badge sits beside
        // the title without overlapping it.
        assertTrue(tile.getChildAt(1).getRight() <= tile.getChildAt(0).getLeft());
        // A type 1 member does not see the tools area.
        assertEquals(View.GONE, clients.findViewById(R.id.toolslay).getVisibility());
        clients.findViewById(R.id.fl_ghavanin).performClick();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        rules.findViewById(R.id.btn_close).performClick();
        assertFalse(rules.isShowing());

        // Logging out first lets a second member, of type 2, sign in on the same device.
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();
        ActivityClients designer = member("09361500632", 2);
        assertEquals(View.VISIBLE, designer.findViewById(R.id.fl_design).getVisibility());
        assertEquals(View.VISIBLE, designer.findViewById(R.id.fl_myquizes).getVisibility());
    }

    /** J64: the active quizzes show a public open quiz with its count and time left; its link is copied; the row opens its start. */
    @Test
    public void j64_activeQuizzes() throws Exception {
        // A private quiz (isPublic 0) is seeded alongside the public one and must never show among
        // the active quizzes.
        int id = quiz("آزمون فعال", null, 1);
        quiz("آزمون خصوصی فعال", null, 0);
        ListOfOnlineQuiz list = list(member("09361500641", 1), R.id.fl_onlinequizes);
        assertEquals(URLS.URL_GETQUIZLIST, list.getIntent().getStringExtra("url"));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        View row = row(rows, "آزمون فعال");
        assertEquals("3 سوال", text(row, R.id.txt_count));
        // The count reads the three questions set by design, and the time left follows from the
        // 51-hour expiry.
        assertTrue(text(row, R.id.txt_time).startsWith("2 روز"));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) assertFalse(text(holder(rows, i).itemView, R.id.txt_onvan).equals("آزمون خصوصی فعال"));

        // The row's menu copies the quiz link, which ends with /startexam/ and the quiz's
        // uniqde_id as the server stores it.
        menu(row.findViewById(R.id.listmenu), R.id.copylink);
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString()
                .endsWith("/startexam/" + quizzes.quizNamed("آزمون فعال").get("uniqde_id").getAsString()));
        ActivityOnlineQuizStart start = tapRow(row.findViewById(R.id.mycardview), ActivityOnlineQuizStart.class);
        // The start screen keeps the chosen quiz in a static field, which is how the test reads
        // its id.
        assertEquals(id, ActivityOnlineQuizStart.tempqset.getId());
        assertEquals("آزمون فعال", AccountJobsTest.text(start, R.id.txt_onvan));
        assertEquals("✅  ابتدای آیات ", AccountJobsTest.text(start, R.id.txt_type));
    }

    /** J65: the quiz's questions are built from its range, answered, and the result scores the user on the server. */
    @Test
    public void j65_takeQuiz() throws Exception {
        String phone = "09361500651";
        // With these scores, two right answers and one wrong give 5 + 2 × 10 − 2 = 23, the value
        // the score and the toast show below.
        quiz("آزمون شرکت", new QuizScores(5, 10, -2, 0, 0), 1);
        ListOfOnlineQuiz list = list(member(phone, 1), R.id.fl_onlinequizes);
        ActivityOnlineQuizStart start = tapRow(row(list.findViewById(R.id.recyclerview), "آزمون شرکت").findViewById(R.id.mycardview), ActivityOnlineQuizStart.class);
        ActivityQuiz quiz = tapRow(start.findViewById(R.id.btn_start), ActivityQuiz.class);
        // Three questions are built, one for each in the quiz's count, all from ayat within 1 to
        // 7.
        assertEquals(3, ActivityQuiz.tempqlist.size());
        for (int i = 0; i < 3; i++) assertTrue(ActivityQuiz.tempqlist.get(i).getAyeId() <= 7);
        answer(quiz, true, true, false);
        // The server's quiz count for the user marks the result as received; only then are the
        // score fields read.
        waitFor(() -> number(phone, "QuizCount") == 1);
        assertEquals(5 + 20 - 2, number(phone, "mb_score"));
        assertEquals(0, number(phone, "CorrectCount"));
        assertEquals("نتیجه شما با 23 امتیاز ثبت شد.", toast());
    }

    /** Ready-made questions come from the server in their order, and the server marks the chosen answers. */
    @Test
    public void readyQuestionsAreMarkedByTheServer() throws Exception {
        String phone = "09361500652";
        // A ready-made design is saved first, and its questions are attached to it by a second
        // design call below.
        int id = design("آزمون سوالات آماده", null, 1, true);
        JsonObject ready = new JsonObject();
        ready.addProperty("id", id);
        ready.addProperty("saveQuestions", 1);
        // Two questions, each with trueAnswer as an index into answerList and a score of 1.
        ready.addProperty("JsonStrinOfObject", "[{\"onvan\":\"\",\"questionText\":\"سوره حمد چند آیه است؟\",\"ayeId\":0,\"uniqueId\":\"x\",\"trueAnswer\":2,"
                + "\"answerList\":[\"5\",\"6\",\"7\",\"8\"],\"answerType\":70,\"uid\":\"1\",\"score\":1},{\"onvan\":\"\",\"questionText\":\"اولین سوره؟\",\"ayeId\":1,"
                + "\"uniqueId\":\"x\",\"trueAnswer\":0,\"answerList\":[\"حمد\",\"بقره\",\"ناس\",\"کوثر\"],\"answerType\":70,\"uid\":\"1\",\"score\":1}]");
        // The second design call, with saveQuestions and the quiz's id, joins the questions to the
        // quiz designed above.
        assertFalse(quizzes.design(DESIGNER, ready).get("error").getAsBoolean());
        quizzes.setState(id, 1);
        ListOfOnlineQuiz list = list(member(phone, 1), R.id.fl_onlinequizes);
        ActivityOnlineQuizStart start = tapRow(row(list.findViewById(R.id.recyclerview), "آزمون سوالات آماده").findViewById(R.id.mycardview), ActivityOnlineQuizStart.class);
        assertEquals("سوالات آماده", AccountJobsTest.text(start, R.id.txt_type));
        ActivityQuiz quiz = tapRow(start.findViewById(R.id.btn_start), ActivityQuiz.class);
        assertEquals("سوره حمد چند آیه است؟", ActivityQuiz.tempqlist.get(0).getQuestionText());
        // One right and one wrong answer, with the server marking them, leave a score of 1.
        answer(quiz, true, false);
        waitFor(() -> number(phone, "QuizCount") == 1);
        assertEquals(1, number(phone, "mb_score"));
    }

    /** J66: the quizzes I took part in show the done mark, and a quiz without retakes is not started again. */
    @Test
    public void j66_quizzesTakenPart() throws Exception {
        String phone = "09361500661";
        int id = quiz("آزمون شرکت کرده", null, 1);
        // A result is seeded for the user, so the quiz appears in the user's results list with the
        // done mark.
        result(phone, id, 2, 1);
        ListOfOnlineQuiz list = list(member(phone, 1), R.id.fl_myresults);
        View row = row(list.findViewById(R.id.recyclerview), "آزمون شرکت کرده");
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_done).getVisibility());
        ActivityOnlineQuizStart start = tapRow(row.findViewById(R.id.mycardview), ActivityOnlineQuizStart.class);
        // A second start is refused with a toast, and no screen is started.
        start.findViewById(R.id.btn_start).performClick();
        assertEquals("شما قبلا در این آزمون شرکت کرده اید", toast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** J67: the leaderboard ranks the results with the top ranks' bonus, my rank in the footer; a row opens its profile. */
    @Test
    public void j67_leaderboard() throws Exception {
        String phone = "09361500671", first = "09361500672";
        // Three results with 3, 2 and 1 right answers: the top row shows 3 with the first rank's
        // bonus of 50, and the user, with 1 right, ranks third with a score of 1.
        int id = quiz("آزمون رتبه بندی", new QuizScores(0, 1, 0, 50, 20), 1);
        result(first, id, 3, 0);
        result("09361500673", id, 2, 1);
        result(phone, id, 1, 2);
        ListOfOnlineQuiz list = list(member(phone, 1), R.id.fl_onlinequizes);
        ListOfOnlineQuizResults results = tapRow(row(list.findViewById(R.id.recyclerview), "آزمون رتبه بندی").findViewById(R.id.bt_showresult), ListOfOnlineQuizResults.class);
        RecyclerView rows = results.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        View top = holder(rows, 0).itemView;
        assertEquals("1", text(top, R.id.txt_rotbe));
        assertEquals("3 امتیاز", text(top, R.id.txt_score));
        assertEquals("+ 50", text(top, R.id.txt_plusscore));
        assertEquals("رتبه من: 3", AccountJobsTest.text(results, R.id.txt_myrank));
        assertEquals("امتیاز: 1", text(results.findViewById(R.id.results_footer), R.id.txt_truecount));
        // The row passes the ranked user's server id as the "puid" extra of the profile screen it
        // starts.
        assertEquals(accounts.userByPhone(first).get("id").getAsString(), clicked(top.findViewById(R.id.mycardview)).getStringExtra("puid"));
    }

    /** J68: the rankings of this week put my quiz score first; last week I have none; a row opens its profile. */
    @Test
    public void j68_ranks() throws Exception {
        String phone = "09361500681";
        // One right answer with the first score set to 100000 gives this week's and the all-time
        // score 100,000, and last week's 0.
        result(phone, quiz("آزمون هفته", new QuizScores(100000, 0, 0, 0, 0), 1), 1, 0);
        ActivityRanks ranks = tapRow(member(phone, 1).findViewById(R.id.fl_ranks), ActivityRanks.class);
        RecyclerView rows = ranks.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("رتبه من: 1", AccountJobsTest.text(ranks, R.id.txt_my_rank));
        assertEquals("100,000", AccountJobsTest.text(ranks, R.id.tv_twscore));
        assertEquals("100,000", AccountJobsTest.text(ranks, R.id.tv_tascore));
        assertEquals("0", AccountJobsTest.text(ranks, R.id.tv_lwscore));
        View top = holder(rows, 0).itemView;
        assertEquals(accounts.userByPhone(phone).get("id").getAsString(), clicked(top.findViewById(R.id.mycardview)).getStringExtra("puid"));
        // The switch changes the board to last week, where the user has no score, so the user's
        // rank reads 0.
        ranks.findViewById(R.id.switch1).performClick();
        waitFor(() -> AccountJobsTest.text(ranks, R.id.txt_my_rank).equals("رتبه من: 0"));
    }

    /** J70: an exam link opened before login leads, after login, to that quiz, which starts. */
    @Test
    public void j70_examLinkThroughLogin() throws Exception {
        // The quiz is private, so only its link leads to it.
        quiz("آزمون لینک", null, 0);
        String link = "https://quiz.example/startexam/" + quizzes.quizNamed("آزمون لینک").get("uniqde_id").getAsString();
        // Opened from a view intent while logged out, the start screen sends the user to login
        // first.
        Activity exam = Robolectric.buildActivity(ActivityOnlineQuizStart.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent register = enterCode(start(shadowOf(exam).getNextStartedActivity(), ActivityLogin.class), "09361500701");
        // After the code and the profile are sent, the flow returns to the linked quiz's start
        // screen.
        ActivityOnlineQuizStart start = start(sendProfile(start(register, ActivityEditProfile.class), "مریم"), ActivityOnlineQuizStart.class);
        waitFor(() -> AccountJobsTest.text(start, R.id.txt_onvan).equals("آزمون لینک"));
        // The start button now leads to the quiz screen.
        assertEquals(ActivityQuiz.class.getName(), clicked(start.findViewById(R.id.btn_start)).getComponent().getClassName());
    }

    /** Picks the ranks from..to with the check button, then gives them the amount's button through the price dialog, which refuses an empty amount. */
    private static void award(Activity screen, int from, int to, int amount) throws Exception {
        // The rank pickers are zero-based, so rank n is selected at n − 1.
        screen.findViewById(R.id.btn_check).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) pick.findViewById(R.id.sp_from_user)).setSelection(from - 1);
        ((Spinner) pick.findViewById(R.id.sp_to_user)).setSelection(to - 1);
        pick.findViewById(R.id.btn_submit).performClick();
        screen.findViewById(R.id.btn_set_price).performClick();
        AlertDialog price = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting before an amount is chosen is refused with a toast, and the dialog stays open
        // for the amount button.
        assertEquals("مبلغ را به درستی وارد نمایید", AwardJobsTest.toastOf(() -> price.findViewById(R.id.btn_submit_price).performClick()));
        price.findViewById(amount).performClick();
        price.findViewById(R.id.btn_submit_price).performClick();
    }

    /** J76 and J77: an admin gives money to the first rank of all time, then to ranks 1-2 of a quiz's results; a quiz with no results has no ranks to pick. */
    @Test
    public void j76_j77_adminAwardsRanks() throws Exception {
        String top = "09361500761", first = "09361500771", second = "09361500772";
        accounts.setType(top, 1);
        // 2_000_000_000 fits in an int (the largest is 2,147,483,647), and the all-time list shows
        // it without grouping.
        accounts.setCount(top, "mb_score", 2_000_000_000);
        int id = quiz("آزمون جایزه رتبه", null, 1);
        result(first, id, 3, 0);
        result(second, id, 2, 1);
        ActivityClients admin = member("09361500760", 6);
        ActivityRanks ranks = tapRow(admin.findViewById(R.id.fl_ranks), ActivityRanks.class);
        RecyclerView rows = ranks.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // Switches the ranks to all time, where the seeded score puts this user first.
        ranks.findViewById(R.id.radioall).performClick();
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.txt_score).equals("2000000000"));
        // Rank 1 of all time is given 5000, and the test waits for it to reach the server's cash
        // field.
        award(ranks, 1, 1, R.id.btn_5000);
        waitFor(() -> number(top, "cash") == 5000);

        ListOfOnlineQuiz list = list(admin, R.id.fl_onlinequizes);
        ListOfOnlineQuizResults results = tapRow(row(list.findViewById(R.id.recyclerview), "آزمون جایزه رتبه").findViewById(R.id.bt_showresult), ListOfOnlineQuizResults.class);
        RecyclerView resultRows = results.findViewById(R.id.recyclerview);
        waitFor(() -> resultRows.getAdapter() != null);
        // Ranks 1 and 2 of the quiz's results each receive 2000.
        award(results, 1, 2, R.id.btn_2000);
        waitFor(() -> number(second, "cash") == 2000);
        assertEquals(2000, number(first, "cash"));

        // A quiz with no results: the list stays empty after the check button is pressed.
        quiz("آزمون بی نتیجه", null, 1);
        ListOfOnlineQuizResults none = tapRow(row(list(admin, R.id.fl_onlinequizes).findViewById(R.id.recyclerview), "آزمون بی نتیجه").findViewById(R.id.bt_showresult), ListOfOnlineQuizResults.class);
        waitFor(() -> ((RecyclerView) none.findViewById(R.id.recyclerview)).getAdapter() != null);
        none.findViewById(R.id.btn_check).performClick();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /** Picks today at 23:59 through the Jalali date picker and the time picker it opens. */
    private static void pickDate(Activity design, int layout) {
        // The date dialog's positive button opens the time picker, which is set to 23:59 and
        // confirmed; the looper is idled between the steps so each dialog is showing before it is
        // read.
        design.findViewById(layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountJobsTest.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountJobsTest.idle();
    }

    /** Sends the form under the title and waits, as a user must before the next tap, till its progress dialog closes: the screen reads an answer against the form it holds when the answer lands. */
    private JsonObject designed(ActivityOnlineQuizDesign design, String title) throws InterruptedException {
        ((EditText) design.findViewById(R.id.ed_onvan)).setText(title);
        // Waits until the server has the quiz and the progress dialog has closed, because the
        // screen handles the answer against the form it holds when the answer arrives.
        design.findViewById(R.id.btn_start).performClick();
        AlertDialog sending = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> quizzes.quizNamed(title) != null && !sending.isShowing());
        return quizzes.quizNamed(title);
    }

    /** J78 and J79: a designer's four-choice and typing quizzes reach the server pending, with the codes ticked (a reversed range, or age or scoring on with its field empty, is refused); ready-made questions written next are joined to their quiz, and going back then on keeps the right answer and the linked aye. */
    @Test
    public void j78_j79_designQuizzes() throws Exception {
        // A device's spinner tells its listener on layout, after the code that set it has run.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A type 2 member opens the design screen from the dashboard's design tile.
        ActivityOnlineQuizDesign design = open(member("09361500781", 2), R.id.fl_design, ActivityOnlineQuizDesign.class);
        ((EditText) design.findViewById(R.id.ed_count)).setText("4");
        ((CompoundButton) design.findViewById(R.id.ch_start)).setChecked(true);
        ((CompoundButton) design.findViewById(R.id.ch_end)).setChecked(true);
        // Start and expiry are both set to today at 23:59, which the server's dateStart shows
        // below.
        pickDate(design, R.id.lay_date);
        pickDate(design, R.id.lay_expiredate);
        JsonObject four = designed(design, "آزمون طراحی چهارگزینه ای");
        // The two ticked boxes give the codes 1 and 17, and the quiz reaches the server pending
        // with issubmited 0.
        assertEquals("[1,17]", four.get("typeOfQuestion").toString());
        assertEquals(4, four.get("qestionCount").getAsInt());
        assertEquals(0, four.get("issubmited").getAsInt());
        assertTrue(four.get("dateStart").getAsString().endsWith(" 23:59:00"));

        // The typing choice sends the code 82 alone.
        design.findViewById(R.id.radiotyping).performClick();
        assertEquals("[82]", designed(design, "آزمون طراحی تایپی").get("typeOfQuestion").toString());
        // Setting the start aye after the end gives a reversed range, which is refused with the
        // range toast.
        CourseJobsTest.select(design, R.id.spinayeaz, 4);
        CourseJobsTest.select(design, R.id.spinayeta, 1);
        assertEquals("محدوده آیات آزمون باید بین 1 تا 1500 آیه باشد", AwardJobsTest.toastOf(() -> design.findViewById(R.id.btn_start).performClick()));
        // A valid range is restored before the next checks.
        CourseJobsTest.select(design, R.id.spinayeaz, 0);
        CourseJobsTest.select(design, R.id.spinayeta, 6);
        // With the age or the scoring box ticked and its field empty, sending is refused with that
        // box's toast; each box is unticked again before the next.
        for (int box : new int[]{R.id.ch_age, R.id.ch_scoring}) {
            ((CompoundButton) design.findViewById(box)).setChecked(true);
            assertEquals(box == R.id.ch_age ? "سن را به صورت صحیح وارد نمایید." : "امتیازها را به صورت صحیح وارد نمایید.",
                    AwardJobsTest.toastOf(() -> design.findViewById(R.id.btn_start).performClick()));
            ((CompoundButton) design.findViewById(box)).setChecked(false);
        }

        // Four-choice with ready-made questions: once sent, the screen starts the ready-question
        // editor for the new quiz.
        design.findViewById(R.id.radiofour).performClick();
        ((CompoundButton) design.findViewById(R.id.ch_ready)).setChecked(true);
        int id = designed(design, "آزمون طراحی آماده").get("id").getAsInt();
        ActivityReadyDesign ready = start(next(design), ActivityReadyDesign.class);
        // The editor gets the new quiz's id as "lastqid", so the questions written in it are
        // joined to that quiz.
        assertEquals(id, ready.getIntent().getIntExtra("lastqid", 0));
        int[] fields = {R.id.editQuestion, R.id.ed0, R.id.ed1, R.id.ed2, R.id.ed3};
        String[] texts = {"سوره حمد چند آیه است؟", "5", "6", "7", "8"};
        for (int i = 0; i < fields.length; i++) ((EditText) ready.findViewById(fields[i])).setText(texts[i]);
        ((CompoundButton) ready.findViewById(R.id.radio2)).setChecked(true);
        ((CompoundButton) ready.findViewById(R.id.radioAye)).setChecked(true);
        // The sura and aye picked here are stored on the server as ayeId 10.
        CourseJobsTest.select(ready, R.id.spinsureaz, 1);
        CourseJobsTest.select(ready, R.id.spinayeaz, 2);
        // Next sends the first question, and the test waits until it is stored on the quiz.
        ready.findViewById(R.id.btnnext).performClick();
        waitFor(() -> quizzes.quizNamed("آزمون طراحی آماده").has("readyQuestions"));
        AccountJobsTest.idle();
        // Going back and then forward again resends question 0 with its edited text, keeping the
        // chosen answer and the linked aye.
        ready.findViewById(R.id.btnprev).performClick();
        AccountJobsTest.idle();
        ((EditText) ready.findViewById(R.id.editQuestion)).setText("سوره حمد هفت آیه است؟");
        ready.findViewById(R.id.btnnext).performClick();
        waitFor(() -> quizzes.quizNamed("آزمون طراحی آماده").getAsJsonArray("readyQuestions").get(0).getAsJsonObject().get("questionText").getAsString().contains("هفت"));
        JsonObject question = quizzes.quizNamed("آزمون طراحی آماده").getAsJsonArray("readyQuestions").get(0).getAsJsonObject();
        assertEquals(2, question.get("trueAnswer").getAsInt());
        assertEquals(10, question.get("ayeId").getAsInt());
        // A second click on the aye choice leaves it checked.
        ready.findViewById(R.id.radioAye).performClick();
        assertTrue(((CompoundButton) ready.findViewById(R.id.radioAye)).isChecked());
    }

    /** J80 and J81: a designer sees a quiz pending and cannot approve it; an approver approves it from the same list. */
    @Test
    public void j80_j81_myQuizzesAndApproval() throws Exception {
        String title = "آزمون در انتظار تایید";
        // Designed but not approved, so it shows as pending.
        int id = design(title, null, 1, false);
        ListOfOnlineQuiz mine = list(member(DESIGNER, 2), R.id.fl_myquizes);
        // My quizzes load from the user-quizzes URL, passed in the "url" extra.
        assertEquals(URLS.URL_GETUSERQUIZES, mine.getIntent().getStringExtra("url"));
        View row = row(mine.findViewById(R.id.recyclerview), title);
        assertEquals("درحال بررسی", text(row, R.id.txt_submit));
        // The designer's status dialog has no approve choice.
        row.findViewById(R.id.txt_submit).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbdone));

        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();
        // A type 4 member opens the same list and gets the approve choice.
        RecyclerView rows = list(member("09361500811", 4), R.id.fl_myquizes).findViewById(R.id.recyclerview);
        row(rows, title).findViewById(R.id.txt_submit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.rbdone)).setChecked(true);
        dialog.findViewById(R.id.btnSave).performClick();
        // Waits for both the server state and the success toast, so the list has been refreshed
        // before its row is read.
        waitFor(() -> quizzes.quizNamed(title).get("issubmited").getAsInt() == 1 && toast().equals("با موفقیت انجام شد"));
        assertEquals("تایید شده", text(row(rows, title), R.id.txt_submit));
        // The approved quiz keeps its id; it is approved in place, not copied.
        assertEquals(id, quizzes.quizNamed(title).get("id").getAsInt());
    }
}
