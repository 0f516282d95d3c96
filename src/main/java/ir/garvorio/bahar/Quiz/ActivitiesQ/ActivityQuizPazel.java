/*
 * Runs a word-order question set on top of ActivityQuiz, which supplies qlist, the index
 * shomareshgar, the location label and trueCount, and calls the hooks here. ShowQuestion resets
 * the per-question state, turns each answer part into a Meaning tile, shuffles the tiles and gives
 * them to the grid adapter, whose item taps come back to Tap. Tap compares the tapped text with
 * answerList[next]: a match hides the tile, appends its text and moves next on, while a miss sets
 * wrong and flashes the answer line. Questions and Settings return the static tempqlist and
 * tempQSettings, which every instance of this screen shares.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptRWordPazelQuiz;
import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Meaning;
import ir.garvorio.bahar.helpers.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Word-order (puzzle) quiz: the parts of the answer are mixed in a grid and tapped in their right
 * order; a tapped right part leaves the grid and joins the answer line. A question finished
 * without a wrong tap counts as right.
 */
public class ActivityQuizPazel extends ActivityQuiz {
    /**
     * Questions() hands this same list to the base class.
     */
    public static ArrayList<QuizQuestion> tempqlist = new ArrayList<>();
    public static QuizSetting tempQSettings = new QuizSetting();

    private TextView txtQuestion, txtAnswer;
    private RecyclerView recyclerView;
    private final List<Meaning> words = new ArrayList<>();
    /**
     * Index in the current answerList of the part that must be tapped next; it equals the list's
     * size once the question is done.
     */
    private int next = 0;
    /**
     * Set by any wrong tap on the current question; a finished question with this flag set adds
     * nothing to trueCount.
     */
    private boolean wrong = false;

    @Override
    protected int LayoutId() {
        return R.layout.activity_quizpazel;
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
        return false;
    }

    @Override
    protected void SetupViews() {
        txtQuestion = findViewById(R.id.txt_question);
        txtAnswer = findViewById(R.id.txt_answer);
        recyclerView = findViewById(R.id.recyclerview);
        // Three columns.
        recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 3));
    }

    @Override
    protected void ShowQuestion() {
        QuizQuestion q = qlist.get(shomareshgar);
        txtLocation.setText((shomareshgar + 1) + " از " + qlist.size());
        txtQuestion.setText(q.getOnvan() + "\n" + q.getQuestionText());
        txtAnswer.setText("");
        txtAnswer.setBackgroundColor(Color.parseColor("#F1F8E9"));
        // Reset before the new tiles are built, so taps on the new grid start again from the first
        // part.
        next = 0;
        wrong = false;
        // The same list object backs each new adapter, so it is emptied and refilled rather than
        // replaced.
        words.clear();
        // Each part becomes its own tile, so a repeated part gives two tiles; a tap matches by
        // text, so either copy is accepted.
        for (String part : q.getAnswerList()) {
            Meaning m = new Meaning();
            m.setArabicword(part);
            words.add(m);
        }
        // The grid order must not give the answer away.
        Collections.shuffle(words);
        AdaptRWordPazelQuiz adapter = new AdaptRWordPazelQuiz(words, this);
        adapter.addItemClickListener((word, pos) -> Tap(word, adapter));
        recyclerView.setAdapter(adapter);
    }

    private void Tap(Meaning word, AdaptRWordPazelQuiz adapter) {
        ArrayList<String> answer = qlist.get(shomareshgar).getAnswerList();
        // Taps after the last part has been placed are ignored.
        if (next >= answer.size()) return;
        if (word.getArabicword().equals(answer.get(next))) {
            // The tile is only marked hidden; notifyDataSetChanged below redraws the grid so the
            // adapter can act on the mark.
            word.setHidden(true);
            // Parts are joined with single spaces, with none before the first part.
            txtAnswer.append((next == 0 ? "" : " ") + word.getArabicword());
            next++;
            adapter.notifyDataSetChanged();
            if (next == answer.size()) {
                // The count is taken once, when the last part is placed, and only if no wrong tap
                // was made on this question.
                if (!wrong) trueCount++;
                txtAnswer.setBackgroundColor(Color.parseColor(wrong ? "#FFCC80" : "#A5D6A7"));
            }
        } else {
            wrong = true;
            txtAnswer.setBackgroundColor(Color.parseColor("#EF9A9A"));
            // After 600 ms the line returns to the neutral colour, unless the question was
            // finished meanwhile, whose result colour must stay.
            txtAnswer.postDelayed(() -> {
                if (next < answer.size()) txtAnswer.setBackgroundColor(Color.parseColor("#F1F8E9"));
            }, 600);
        }
    }
}
