/*
 * Lists the quizzes stored locally for one project, or the earlier quizzes when no project is
 * given, and sends a downloaded quiz to the screen that matches its page type. The adapter is
 * given this activity as its DataDownloadListener, so a finished download comes back to
 * dataDownloadedSuccessfully. That method hands the questions and settings over through static
 * fields of the chosen activity before starting it.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptRQuizList;
import ir.garvorio.bahar.Quiz.Utils.DataDownloadListener;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

public class ListOfQuiz extends AppCompatActivity implements DataDownloadListener {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    AdaptRQuizList adapter;
    List<QuizSetting> qsetlist=new ArrayList<>();
    UserDb db;
    int projectid = 0;
    TextView tvOnvan;
    ContentsDb cdb;
    TranslatesDb tdb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listof_quiz);
        recyclerView=findViewById(R.id.recyclerview);
        tvOnvan= findViewById(R.id.txt_onvan);
        db=UserDb.getInstance(this);
        db.open();
        cdb=ContentsDb.getInstance(this);
        cdb.open();
        tdb=TranslatesDb.getInstance(this);
        tdb.open();
        // A missing extra gives 0, which selects the heading for previous quizzes instead of a
        // project name.
        projectid = getIntent().getIntExtra("projectid", 0);
        qsetlist=db.GetAllQuiz(projectid,cdb,50);
        if (projectid!=0){
            Hefzhaclass hefzhaclass=db.getOneHefz(projectid);
            tvOnvan.setText("لیست آزمون های "+hefzhaclass.getName());
        }else {
            tvOnvan.setText("لیست آزمون های قبلی ");
        }
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this activity, which implements DataDownloadListener, so its
        // download callbacks land in the methods below.
        adapter=new AdaptRQuizList(qsetlist,this,db,projectid,cdb,tdb,this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is read again, so a quiz retried from here shows as a new row.
        qsetlist=db.GetAllQuiz(projectid,cdb,50);
        adapter=new AdaptRQuizList(qsetlist,this,db,projectid,cdb,tdb,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dataDownloadedSuccessfully(ArrayList<QuizQuestion> tempqlist, QuizSetting tempQSettings) {
        // Only the four page types below start a screen; any other value does nothing.
        if (tempQSettings.getCartOrPage() == QuizPage.Quiz4gozine){
            Intent intent = new Intent(ListOfQuiz.this, ActivityQuiz.class);
            // The static fields are set before startActivity so they are already in place when the
            // new activity is created.
            ActivityQuiz.tempqlist=tempqlist;
            ActivityQuiz.tempQSettings = tempQSettings;
            startActivity(intent);
        }else if (tempQSettings.getCartOrPage() == QuizPage.typing){
            // The typing screen is always handed a typing count of 1.
            tempQSettings.setToTypingCount(1);
            Intent intent = new Intent(ListOfQuiz.this, ActivityQuizTyping.class);
            Log.e("qlistSIZE",""+tempqlist.size());
            Log.e("qsTYPE",""+tempQSettings.getTypeOfQuestion().get(0));
            ActivityQuizTyping.tempqlist=tempqlist;
            ActivityQuizTyping.tempQSettings = tempQSettings;
            startActivity(intent);
        }else if (tempQSettings.getCartOrPage() == QuizPage.matching){
            Intent intent = new Intent(ListOfQuiz.this, ActivityQuizMatching.class);
            ActivityQuizMatching.tempqlist=tempqlist;
            ActivityQuizMatching.tempQSettings = tempQSettings;
            startActivity(intent);
        }else if (tempQSettings.getCartOrPage() == QuizPage.pazel){
            Intent intent = new Intent(ListOfQuiz.this, ActivityQuizPazel.class);
            ActivityQuizPazel.tempqlist=tempqlist;
            ActivityQuizPazel.tempQSettings = tempQSettings;
            startActivity(intent);
        }
    }

    /**
     * A failed download is ignored here: no message is shown and the list stays as it is.
     */
    @Override
    public void dataDownloadFailed() {

    }
}
