/*
 * Shows saved quiz results with their title, finish date, question, right, wrong and blank counts,
 * question types, and an icon for the quiz kind. The adapter uses the caller's list and the
 * UserDb, ContentsDb and TranslatesDb it is given. Delete removes the stored quiz by id and then
 * the row. Retry loads the verses again from ContentsDb, either by id range or by pid, and passes
 * them with the same QuizSetting to a new QuizMaker. QuizMaker then reports the rebuilt questions
 * to the listener.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.Utils.DataDownloadListener;
import ir.garvorio.bahar.Quiz.Utils.QuizMaker;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved quiz results. Delete removes a result from UserDb and from the list. Retry rebuilds
 * the questions from the same setting and hands them to the listener.
 */
public class AdaptRQuizList extends RecyclerView.Adapter<AdaptRQuizList.MyViewHolder> {
    /**
     * Passed unchanged to QuizMaker.MakeQuestions on every retry.
     */
    DataDownloadListener listener;
    private List<QuizSetting> qList = new ArrayList<>();
    private UserDb db;
    private ContentsDb cdb;
    private TranslatesDb tdb;
    int pid=0;
    Context context;
    /**
     * Keeps the caller's list itself, so deletions here change it too. listener is the download
     * listener given to QuizMaker, and context is the real Android context.
     */
    public AdaptRQuizList(List<QuizSetting> qList, DataDownloadListener listener,UserDb db,int pid,ContentsDb cdb,TranslatesDb tdb,Context context) {
        this.qList.clear();
        this.qList = qList;
        this.listener = listener;
        this.db=db;
        this.cdb=cdb;
        this.tdb=tdb;
        this.pid = pid;
        this.context=context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_quizlist, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        TextView txtOnvan = holder.txtOnvan;
        TextView txtDate = holder.txtDate;
        TextView txtCount = holder.txtCount;
        TextView txtTrueCount = holder.txtTrueCount;
        TextView txtFalseCount = holder.txtFalseCount;

        TextView txtBlankCount = holder.txtBlankCount;
        TextView lbl_blank = holder.lbl_blank;
        TextView txtTypes = holder.txtTypes;
        ImageView imgDelete = holder.imgDelete;
        ImageView imgRetry = holder.imgRetry;
        ImageView img_pazzel = holder.img_pazzel;
        // A FullOrLimit of 0 titles the row with the whole set's name. Any other value shows the
        // start and end verse texts as a range.
        if (qList.get(position).getFullOrLimit() == 0) {
            txtOnvan.setText("تمامی آیات " + qList.get(position).getqOnvan());
        } else {
            txtOnvan.setText("از " + qList.get(position).getStartAyeText() + " تا " + qList.get(position).getEndAyeText());
        }

        // Puzzle, matching and typing quizzes hide the blank count with INVISIBLE, which keeps its
        // space in the layout. Every branch sets both views and the icon, so a recycled row never
        // keeps the previous quiz's look.
        if (qList.get(position).getCartOrPage() == QuizPage.pazel){
            img_pazzel.setImageResource(R.drawable.ic_baseline_grid);
            lbl_blank.setVisibility(View.INVISIBLE);
            txtBlankCount.setVisibility(View.INVISIBLE);
        }
        else  if (qList.get(position).getCartOrPage() == QuizPage.matching) {
            lbl_blank.setVisibility(View.INVISIBLE);
            txtBlankCount.setVisibility(View.INVISIBLE);
            img_pazzel.setImageResource(R.drawable.ic_baseline_multiple_stop_24);
        }
        else  if (qList.get(position).getCartOrPage() == QuizPage.typing) {
            lbl_blank.setVisibility(View.INVISIBLE);
            txtBlankCount.setVisibility(View.INVISIBLE);
            img_pazzel.setImageResource(R.drawable.ic_baseline_keyboard_24);
        }
        else{
            lbl_blank.setVisibility(View.VISIBLE);
            txtBlankCount.setVisibility(View.VISIBLE);
            img_pazzel.setImageResource(R.drawable.ic_format_list_numbered_rtl);

        }
        // Concatenating with "" turns each value into a String, so a number is shown as text and
        // is never passed to setText(int) as a resource id.
        txtDate.setText(qList.get(position).getFinishClockShamsi() + "");
        txtCount.setText(qList.get(position).getQestionCount() + "");
        txtTrueCount.setText(qList.get(position).getTrueCount() + "");
        txtFalseCount.setText(qList.get(position).getFalseCount() + "");
        txtTypes.setText(qList.get(position).getTypeOfQuestionString());

        // Blank answers are not stored but derived. For example, 10 questions with 6 right and 3
        // wrong give 10 - 6 - 3 = 1 blank.
        txtBlankCount.setText((qList.get(position).getQestionCount() - qList.get(position).getTrueCount() - qList.get(position).getFalseCount()) + "");

        // The stored quiz is deleted by its id before the row is removed. The bind-time position
        // stays valid because notifyDataSetChanged rebinds all rows after the removal.
        imgDelete.setOnClickListener(v->{
            db.deleteOneQuiz(qList.get(position).getId());
            qList.remove(position);
            notifyDataSetChanged();
        });

        imgRetry.setOnClickListener(v->{
            ArrayList<Ayeclass> ayalistr = new ArrayList<>();
            // A pid of 0 means the quiz covered a verse range, reloaded from startId to endId. Any
            // other pid reloads every verse under that pid.
            if (qList.get(position).getPid() == 0){
                ayalistr = cdb.GetAyeListForQuiz(new String[]{qList.get(position).getStartId()+"", qList.get(position).getEndId()+""});
            }
            else{
                ayalistr = cdb.GetAyatList("GetAyehaByPidWithSearchArabic",new String[]{qList.get(position).getPid()+""},false);
            }
            // The saved setting is reused, so the retry keeps the same question kind and options.
            // The new questions arrive through the listener and are not added to this list.
            new QuizMaker(ayalistr,qList.get(position), qList.get(position).getPid(),cdb, tdb,context).MakeQuestions(listener);
        });
    }

    @Override
    public int getItemCount() {
        return qList.size();
    }

    /**
     * Caches the row's views. img_pazzel shows the quiz-kind icon, and lbl_blank is hidden along
     * with the blank count.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtOnvan;
        TextView txtDate;
        TextView txtCount;
        TextView txtTrueCount;
        TextView txtFalseCount;
        TextView txtBlankCount;
        TextView lbl_blank;
        ImageView imgDelete;
        TextView txtTypes;
        ImageView imgRetry;
        private ImageView img_pazzel;


        public MyViewHolder(View view) {
            super(view);
            txtOnvan = view.findViewById(R.id.txt_onvan);
            txtDate = view.findViewById(R.id.txt_date);
            txtCount = view.findViewById(R.id.txt_count);
            txtTrueCount = view.findViewById(R.id.txt_truecount);
            txtFalseCount = view.findViewById(R.id.txt_falsecount);
            txtBlankCount = view.findViewById(R.id.txt_blank);
            lbl_blank = view.findViewById(R.id.lbl_blank);
            imgDelete = view.findViewById(R.id.img_delete);
            txtTypes = view.findViewById(R.id.txt_typeOfQuestion);
            imgRetry = view.findViewById(R.id.img_retry);
            img_pazzel = view.findViewById(R.id.img_pazzel);
        }
    }
}
