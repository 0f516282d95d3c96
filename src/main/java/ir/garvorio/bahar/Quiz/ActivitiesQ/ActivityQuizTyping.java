/*
 * Typing quiz screen built on ActivityQuiz. ShowQuestion shows the question and clears the field,
 * the result line and the checked flag. Check compares the typed text with the first answerList
 * entry, after both pass through Sade, and adds to trueCount or falseCount. GoNext is overridden
 * so that a first press on an unchecked question checks it and only a second press moves on.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;

import java.util.ArrayList;

/**
 * Typing quiz: each question shows an aye with a part left out ("..."), and the user types that
 * part. The answer is checked without diacritics and with the Arabic letters read as the Persian
 * ones, as the search does.
 */
public class ActivityQuizTyping extends ActivityQuiz {
    public static ArrayList<QuizQuestion> tempqlist = new ArrayList<>();
    public static QuizSetting tempQSettings = new QuizSetting();

    private TextView txtQuestion, txtResult;
    private EditText edAnswer;
    /**
     * True once the current question has been scored; ShowQuestion resets it, and Check uses it so
     * a question is never scored twice.
     */
    private boolean checked = false;

    @Override
    protected int LayoutId() {
        return R.layout.activity_quiztyping;
    }

    @Override
    protected ArrayList<QuizQuestion> Questions() {
        return tempqlist;
    }

    @Override
    protected QuizSetting Settings() {
        return tempQSettings;
    }

    @Override
    protected void SetupViews() {
        txtQuestion = findViewById(R.id.txt_question);
        txtResult = findViewById(R.id.txt_result);
        edAnswer = findViewById(R.id.ed_answer);
        Button btnCheck = findViewById(R.id.btn_check);
        // The button and the first press of next both go through Check, which scores at most once
        // per question.
        btnCheck.setOnClickListener(v -> Check());
    }

    @Override
    protected void ShowQuestion() {
        QuizQuestion q = qlist.get(shomareshgar);
        txtLocation.setText((shomareshgar + 1) + " از " + qlist.size());
        txtQuestion.setText(q.getOnvan() + "\n\n" + q.getQuestionText());
        edAnswer.setText("");
        txtResult.setText("");
        checked = false;
    }

    @Override
    protected boolean HasBlank() {
        return false;
    }

    /**
     * The first "next" on an unchecked question checks it, so its right text is seen.
     */
    @Override
    protected void GoNext() {
        if (!checked) Check();
        else super.GoNext();
    }

    /**
     * Each question is checked once; the right text is shown after the check.
     */
    private void Check() {
        if (checked) return;
        checked = true;
        // Only the first answerList entry is compared; QuizMaker gives typing questions a single
        // entry.
        String answer = qlist.get(shomareshgar).getAnswerList().get(0);
        // Both sides are normalised, so an answer that differs only in marks, letter forms or
        // spacing still matches; the raw answer is what gets shown.
        if (Sade(edAnswer.getText().toString()).equals(Sade(answer))) {
            trueCount++;
            txtResult.setTextColor(Color.parseColor("#2E7D32"));
            txtResult.setText("درست است\n" + answer);
        } else {
            falseCount++;
            txtResult.setTextColor(Color.parseColor("#C62828"));
            txtResult.setText("پاسخ صحیح:\n" + answer);
        }
    }

    /**
     * Strips a set of marks, maps several letter variants onto one form each, then collapses runs
     * of whitespace to one space and trims; for example "  a   b " becomes "a b". Marks are
     * stripped before spaces are collapsed, so a mark standing alone between spaces leaves a
     * single space.
     */
    static String Sade(String text) {
        return text.replaceAll("[\u064B-\u0655\u0670\u0640\u06D6-\u06ED]", "")
                .replaceAll("[\u0671\u0623\u0625\u0622]", "\u0627").replaceAll("[\u064A\u0649]", "\u06CC")
                .replace('\u0643', '\u06A9').replaceAll("\\s+", " ").trim();
    }
}
