/*
 * Keeps the ActivityQuiz frame but replaces its view setup, display and paging with pages of up to
 * PAGE pairs. Each page shows the question texts in the right column and their first answers,
 * shuffled, in the left. A tapped question is held in selected until an answer is tapped. The
 * wrong and matched arrays keep per-question state for the whole quiz, and they decide the counts
 * and colours.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matching quiz: up to five pairs at a time, the questions on one side and their answers mixed on
 * the other. A question, then an answer, is tapped; a pair matched at the first try counts as
 * right, a question with a wrong try as wrong.
 */
public class ActivityQuizMatching extends ActivityQuiz {
    /**
     * These are separate from ActivityQuiz's static fields; the start screen fills them for this
     * runner.
     */
    public static ArrayList<QuizQuestion> tempqlist = new ArrayList<>();
    public static QuizSetting tempQSettings = new QuizSetting();
    private static final int PAGE = 5;
    private static final int NORMAL = Color.parseColor("#ECEFF1");
    private static final int SELECTED = Color.parseColor("#FFF59D");
    private static final int MATCHED = Color.parseColor("#A5D6A7");
    private static final int WRONG = Color.parseColor("#EF9A9A");

    private LinearLayout layRight, layLeft;
    private boolean[] wrong, matched;
    private int selected = -1;
    private TextView selectedView;

    @Override
    protected int LayoutId() {
        return R.layout.activity_quizmatching;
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
    protected boolean HasBlank() {
        // Questions never matched count as wrong when FinishQuiz runs.
        return false;
    }

    @Override
    protected void SetupViews() {
        layRight = findViewById(R.id.lay_right);
        layLeft = findViewById(R.id.lay_left);
        // Sized once for the whole quiz and indexed by question number, not by position on the
        // page.
        wrong = new boolean[qlist.size()];
        matched = new boolean[qlist.size()];
    }

    @Override
    protected void ShowQuestion() {
        // A page runs from shomareshgar up to five questions ahead. For example, 12 questions give
        // pages starting at 0, 5 and 10; the last page has two pairs, and its label reads 3 of 3.
        int end = Math.min(shomareshgar + PAGE, qlist.size());
        txtLocation.setText(((shomareshgar / PAGE) + 1) + " از " + ((qlist.size() + PAGE - 1) / PAGE));
        layRight.removeAllViews();
        layLeft.removeAllViews();
        // Clearing the selection keeps an answer on the new page from matching a question left
        // selected on the previous one.
        selected = -1;
        List<Integer> order = new ArrayList<>();
        for (int i = shomareshgar; i < end; i++) {
            final int question = i;
            TextView tv = Word(layRight, qlist.get(i).getQuestionText());
            tv.setOnClickListener(v -> {
                if (matched[question]) return;
                // The previous pick loses its highlight unless it is already matched, in which
                // case it stays green.
                if (selectedView != null && !matched[selected]) selectedView.setBackgroundColor(NORMAL);
                selected = question;
                selectedView = tv;
                tv.setBackgroundColor(SELECTED);
            });
            order.add(i);
        }
        // Only the answers are shuffled; the questions keep their order, so the rows do not line
        // up with their answers.
        Collections.shuffle(order);
        for (int i : order) {
            String answer = qlist.get(i).getAnswerList().get(0);
            TextView tv = Word(layLeft, answer);
            tv.setOnClickListener(v -> Match(tv, answer));
        }
    }

    private TextView Word(LinearLayout parent, String text) {
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_quizmatching_word, parent, false);
        tv.setText(text);
        parent.addView(tv);
        return tv;
    }

    private void Match(TextView answerView, String answer) {
        // A matched answer carries its question index as a tag, so later taps on it are ignored.
        if (selected == -1 || matched[selected] || answerView.getTag() != null) return;
        // The match compares answer text, not position, so any answer view with the same text
        // counts as a match.
        if (qlist.get(selected).getAnswerList().get(0).equals(answer)) {
            matched[selected] = true;
            // A question counts as right only if no wrong try came before its match.
            if (!wrong[selected]) trueCount++;
            answerView.setTag(selected);
            answerView.setBackgroundColor(MATCHED);
            selectedView.setBackgroundColor(MATCHED);
        } else {
            wrong[selected] = true;
            answerView.setBackgroundColor(WRONG);
            // After 600 ms the red goes back to normal, unless the view was matched in the
            // meantime.
            answerView.postDelayed(() -> {
                if (answerView.getTag() == null) answerView.setBackgroundColor(NORMAL);
            }, 600);
        }
    }

    @Override
    protected void GoNext() {
        // Moves forward a whole page; on the last page the quiz ends.
        if (shomareshgar + PAGE < qlist.size()) {
            shomareshgar += PAGE;
            ShowQuestion();
        } else {
            FinishQuiz();
        }
    }
}
