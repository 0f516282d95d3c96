/*
 * Runs one quiz from the static question list and setting, showing one question at a time. The
 * other runners extend it by overriding hooks for the layout, the data source, the view setup, the
 * display, the paging and the blank rule. onCreate calls SetupViews before starting the timer and
 * calling ShowQuestion, so a subclass has its views ready first. The position and counters are
 * protected, so subclasses move through the quiz and count answers their own way. FinishQuiz runs
 * once, from the timer, the finish dialog or "next" past the end. It saves the result to UserDb,
 * or posts it, first sending the chosen answers for server marking when the questions are
 * ready-made.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import saman.zamani.persiandate.PersianDate;

/**
 * Four-choice quiz runner, and the frame the typing, matching and puzzle runners share: title,
 * question counter, the timer of a timed quiz, the "next" and "finish" buttons, and the end of the
 * quiz. At the end the true/false counts, time spent and finish clock go into the setting, which
 * is saved to UserDb for an offline quiz or sent to the server for an online one.
 */
public class ActivityQuiz extends AppCompatActivity {
    /**
     * Set by the caller before the start: the questions QuizMaker built and their setting.
     */
    public static ArrayList<QuizQuestion> tempqlist = new ArrayList<>();
    public static QuizSetting tempQSettings = new QuizSetting();

    protected ArrayList<QuizQuestion> qlist = new ArrayList<>();
    protected QuizSetting qset;
    /**
     * Index of the question shown.
     */
    protected int shomareshgar = 0;
    /**
     * Counted as answers are chosen. FinishQuiz may overwrite falseCount, and MarkReadyAnswers
     * replaces both with the server's counts.
     */
    protected int trueCount = 0, falseCount = 0;
    protected TextView txtLocation;
    private TextView txtTime;
    private CountDownTimer timer;
    /**
     * elapsedRealtime keeps counting through deep sleep and ignores changes to the wall clock, so
     * neither affects the time spent.
     */
    private long startMillis;
    /**
     * Stays 0 for an untimed quiz, so the remaining time sent is 00:00.
     */
    private long remainMillis = 0;
    /**
     * Keeps FinishQuiz from running twice, e.g. when the timer fires after the finish dialog has
     * already ended the quiz.
     */
    private boolean finished = false;

    private TextView txtQuestion;
    private final TextView[] answerViews = new TextView[4];
    /**
     * -1 until an answer is chosen for the current question; ShowQuestion resets it.
     */
    private int chosen = -1;
    /**
     * The answer chosen for each question, -1 for none.
     */
    private int[] picked;

    /**
     * A subclass may return its own layout, but it must still contain the title, time, location,
     * next and finish views that onCreate looks up.
     */
    protected int LayoutId() {
        return R.layout.activity_quiz;
    }

    /**
     * Overridden in each runner because static fields are not polymorphic; reading tempqlist here
     * would always give ActivityQuiz's own list.
     */
    protected ArrayList<QuizQuestion> Questions() {
        return tempqlist;
    }

    protected QuizSetting Settings() {
        return tempQSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutId());
        qlist = Questions();
        qset = Settings();
        // One entry per question, each starting at -1 for unanswered.
        picked = new int[qlist.size()];
        Arrays.fill(picked, -1);
        TextView txtOnvan = findViewById(R.id.txt_onvan);
        txtTime = findViewById(R.id.txt_time);
        txtLocation = findViewById(R.id.txt_location);
        Button btnNext = findViewById(R.id.btnnext);
        Button btnFinish = findViewById(R.id.btn_finish);
        txtOnvan.setText(qset.getqOnvan());
        btnNext.setOnClickListener(v -> GoNext());
        btnFinish.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("آزمون به پایان برسد؟")
                .setPositiveButton("بله", (d, w) -> FinishQuiz())
                .setNegativeButton("خیر", (d, w) -> d.dismiss())
                .show());
        SetupViews();
        // Recorded after the view setup, so setup time is not counted in the time spent.
        startMillis = SystemClock.elapsedRealtime();
        if (qset.isHasTiming() && qset.getqTime() > 0) {
            // Minutes are converted to milliseconds with a long literal, so the product is a long,
            // e.g. 20 minutes gives 1,200,000 ms with a tick every second.
            timer = new CountDownTimer(qset.getqTime() * 60000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainMillis = millisUntilFinished;
                    txtTime.setText(Clock(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    remainMillis = 0;
                    FancyToast.makeText(ActivityQuiz.this, "زمان آزمون به پایان رسید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    // Ends the quiz even if the finish dialog is open; the finished flag stops a
                    // second run.
                    FinishQuiz();
                }
            }.start();
        } else {
            txtTime.setVisibility(View.GONE);
        }
        ShowQuestion();
    }

    protected void SetupViews() {
        txtQuestion = findViewById(R.id.txt_question);
        int[] ids = {R.id.txt_answer0, R.id.txt_answer1, R.id.txt_answer2, R.id.txt_answer3};
        for (int i = 0; i < 4; i++) {
            final int answer = i;
            answerViews[i] = findViewById(ids[i]);
            answerViews[i].setOnClickListener(v -> Choose(answer));
        }
    }

    protected void ShowQuestion() {
        QuizQuestion q = qlist.get(shomareshgar);
        txtLocation.setText((shomareshgar + 1) + " از " + qlist.size());
        txtQuestion.setText(q.getOnvan() + "\n\n" + q.getQuestionText());
        chosen = -1;
        // Slots past the end of the answer list are hidden, so a two-answer question shows only
        // two views.
        for (int i = 0; i < 4; i++) {
            if (i < q.getAnswerList().size()) {
                answerViews[i].setVisibility(View.VISIBLE);
                answerViews[i].setText(q.getAnswerList().get(i));
                answerViews[i].setBackgroundColor(Color.parseColor("#ECEFF1"));
            } else {
                answerViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * One answer per question; the right one turns green, a wrong choice red.
     */
    private void Choose(int answer) {
        // A second tap on the same question is ignored, so the counts change at most once per
        // question.
        if (chosen != -1) return;
        chosen = answer;
        picked[shomareshgar] = answer;
        int right = qlist.get(shomareshgar).getTrueAnswer();
        if (answer == right) trueCount++;
        else {
            falseCount++;
            answerViews[answer].setBackgroundColor(Color.parseColor("#EF9A9A"));
        }
        // The right answer is highlighted in either case, so the user sees it after a wrong
        // choice.
        answerViews[right].setBackgroundColor(Color.parseColor("#A5D6A7"));
    }

    /**
     * After the last question, "next" ends the quiz.
     */
    protected void GoNext() {
        if (shomareshgar + 1 < qlist.size()) {
            shomareshgar++;
            ShowQuestion();
        } else {
            FinishQuiz();
        }
    }

    /**
     * Only the four-choice quiz has blank answers; in the others a question left unanswered counts
     * as wrong.
     */
    protected boolean HasBlank() {
        return true;
    }

    protected void FinishQuiz() {
        if (finished) return;
        finished = true;
        if (timer != null) timer.cancel();
        // For runners without blanks, every question not counted right is wrong, e.g. 10 questions
        // with 7 right give 3 wrong.
        if (!HasBlank()) falseCount = qlist.size() - trueCount;
        qset.setTrueCount(trueCount);
        qset.setFalseCount(falseCount);
        qset.setTimeSpent(Clock(SystemClock.elapsedRealtime() - startMillis));
        qset.setRemainingTime(Clock(remainMillis));
        Calendar c = Calendar.getInstance();
        // Calendar's month is zero-based, so it is shifted by one before PersianDate converts
        // today's date to a Jalali year, month and day.
        int[] j = new PersianDate().gregorian_to_jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Locale.US keeps the digits ASCII; the format is a four-digit year, then two-digit month,
        // day, hour and minute.
        qset.setFinishClockShamsi(String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2],
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        // A value of 1 sends the result online; any other value saves the setting locally through
        // UserDb.
        if (qset.getIsOnline() == 1) {
            if (qset.getManualOrAuto() == 0) MarkReadyAnswers();
            else SendResult();
        } else {
            UserDb db = UserDb.getInstance(this);
            db.open();
            db.SaveQuiz(qset);
        }
        int blank = qlist.size() - trueCount - falseCount;
        // The dialog shows the counts held when FinishQuiz runs; MarkReadyAnswers changes them
        // only after its reply. Because it cannot be cancelled, the only way out is the button,
        // which closes the runner.
        new AlertDialog.Builder(this)
                .setTitle("نتیجه آزمون")
                .setMessage("پاسخ صحیح: " + trueCount + "\nپاسخ غلط: " + falseCount
                        + (blank > 0 ? "\nبدون پاسخ: " + blank : "") + "\nزمان: " + qset.getTimeSpent())
                .setCancelable(false)
                .setPositiveButton("تایید", (d, w) -> finish())
                .show();
    }

    /**
     * Ready-made questions are the designer's, kept by the server: it marks the chosen answers
     * against them, and its counts are the ones sent.
     */
    private void MarkReadyAnswers() {
        Map<String, String> params = Ids();
        // picked is sent as Arrays.toString text, e.g. [2, -1, 0] for three questions with the
        // second left unanswered.
        params.put("answers", Arrays.toString(picked));
        ActivityOnlineQuizStart.Post(this, URLS.URL_GetTFFromReadyQ, params, response -> {
            trueCount = response.getInt("Counttrue");
            falseCount = response.getInt("Countfalse");
            // The result is sent only after the marking reply, so it carries the server's counts.
            // If that request fails or returns an error, nothing is sent.
            SendResult();
        }, () -> { });
    }

    /**
     * Posts the result of an online quiz with the user's token.
     */
    private void SendResult() {
        Map<String, String> params = Ids();
        params.put("Counttrue", trueCount + "");
        params.put("Countfalse", falseCount + "");
        // The blank count is derived, e.g. 10 questions with 6 right and 3 wrong give 1 blank.
        params.put("Countblank", (qlist.size() - trueCount - falseCount) + "");
        params.put("timeSpent", qset.getTimeSpent());
        params.put("remainTime", qset.getRemainingTime());
        params.put("finishClock", qset.getFinishClockShamsi());
        ActivityOnlineQuizStart.Post(this, URLS.URL_SENDRESULT, params, response -> FancyToast.makeText(getApplicationContext(),
                response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show(), () -> { });
    }

    private Map<String, String> Ids() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", new SharedStorageUtils(getApplicationContext()).getUser().getId());
        params.put("qid", qset.getId() + "");
        return params;
    }

    /**
     * Minutes and seconds are truncated from milliseconds, e.g. 125,400 ms gives 02:05; past 99
     * minutes the field simply grows wider.
     */
    private static String Clock(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks and onFinish from acting on a destroyed activity.
        if (timer != null) timer.cancel();
    }
}
