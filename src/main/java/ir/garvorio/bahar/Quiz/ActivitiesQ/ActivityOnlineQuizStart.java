/*
 * Takes the quiz setting either from the static tempqset for a list entry or from a server fetch
 * keyed by the end of a link, and fills the summary views from it. Start then builds the question
 * list. Ready-made sets come from the server through the shared Post helper; generated ones come
 * from QuizMaker, which reports back through the DataDownloadListener callbacks. Both sources end
 * in dataDownloadedSuccessfully, which places the questions and setting in the chosen runner's
 * static fields, starts that runner and finishes this screen. qset stays null until a setting
 * arrives, and Start does nothing before then.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityLogin;
import ir.garvorio.bahar.Quiz.Utils.DataDownloadListener;
import ir.garvorio.bahar.Quiz.Utils.QuizMaker;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start page of one online quiz. From a list the quiz comes in the static tempqset ("islist");
 * after a login, or from an exam link, it is fetched by the unique id that ends the link. Start
 * builds the questions (ready-made ones from the server, the others with QuizMaker over the quiz's
 * aye range) and opens the runner of the quiz's kind, which sends the result.
 */
public class ActivityOnlineQuizStart extends AppCompatActivity implements DataDownloadListener {
    /**
     * Set by the quiz lists before the start, together with the "islist" extra.
     */
    public static QuizSetting tempqset = new QuizSetting();

    /**
     * Null until the list's setting is taken or the fetch reply is parsed. StartQuiz checks it, so
     * a tap before the reply is ignored.
     */
    private QuizSetting qset;
    private SharedStorageUtils storage;
    private TextView tvOnvan, tvDesc, tvType, tvCount, tvTime, tvExpire;
    /**
     * One dialog is shared by the fetch, the ready-question request and QuizMaker. It is closed
     * either by Post's done callback or by the listener callbacks below.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinequizstart);
        storage = new SharedStorageUtils(getApplicationContext());
        tvOnvan = findViewById(R.id.txt_onvan);
        tvDesc = findViewById(R.id.txt_desc);
        tvType = findViewById(R.id.txt_type);
        tvCount = findViewById(R.id.txt_count);
        tvTime = findViewById(R.id.txt_time);
        tvExpire = findViewById(R.id.txt_expire);
        Button btnStart = findViewById(R.id.btn_start);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");

        // islist takes priority over any link, and a link passed back from the login takes
        // priority over the intent's data URI.
        boolean islist = getIntent().getBooleanExtra("islist", false);
        boolean hasAfterLoginLink = getIntent().getBooleanExtra("hasafterloginlink", false);
        String link = hasAfterLoginLink ? getIntent().getStringExtra("afterLoginLink")
                : getIntent().getData() != null ? getIntent().getData().toString() : null;

        if (islist) {
            // The static object itself is used, not a copy, so later setter calls such as the type
            // label or the page kind change tempqset as well.
            qset = tempqset;
            ShowQuiz();
        } else if (link != null) {
            // An exam link opened before logging in comes back here after the login.
            if (!storage.isLoggedIn()) {
                // The link is passed along in the extras so the login screen can reopen it. This
                // screen finishes because it has no user id to send yet.
                Intent intent = new Intent(this, ActivityLogin.class);
                intent.putExtra("needRedirectAfterLogin", true);
                intent.putExtra("afterloginlink", link);
                startActivity(intent);
                finish();
                return;
            }
            // The id is whatever follows the last slash, e.g. a link ending in /quiz/ab12 gives
            // ab12. A link with no slash is taken whole, since lastIndexOf returns -1 and the
            // substring starts at 0.
            GetOneQuiz(link.substring(link.lastIndexOf('/') + 1));
        } else {
            // With neither a list entry nor a link there is nothing to show.
            finish();
            return;
        }
        // Reached only by the two branches that go on to show a quiz; the login and empty branches
        // return before this line.
        btnStart.setOnClickListener(v -> StartQuiz());
    }

    private void ShowQuiz() {
        tvOnvan.setText(qset.getqOnvan());
        tvDesc.setText(qset.getDescription());
        // A value of 0 marks a ready-made set, which has no type codes to turn into labels.
        if (qset.getManualOrAuto() == 0) tvType.setText("سوالات آماده");
        else {
            // the list's dashed codes ("1-3-") are shown as their labels
            qset.setTypeOfQuestion(qset.getTypeOfQuestion());
            tvType.setText(qset.getTypeOfQuestionString());
        }
        tvCount.setText(qset.getQestionCount() + " سوال");
        // Without timing, the minute count is not shown.
        tvTime.setText(qset.isHasTiming() ? "زمان آزمون: " + qset.getqTime() + " دقیقه" : "بدون محدودیت زمان");
        tvExpire.setText("مهلت شرکت: " + qset.getDateExpire());
    }

    private void GetOneQuiz(String uniqdeId) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("uid", storage.getUser().getId());
        params.put("uniqde_id", uniqdeId);
        Post(this, URLS.URL_GETONEQUIZ, params, response -> {
            // Post has already dismissed the dialog by the time this runs. resp holds the quiz as
            // a JSON object string, which Gson maps onto the QuizSetting fields.
            qset = new Gson().fromJson(new JSONObject(response.getString("resp")).toString(), QuizSetting.class);
            ShowQuiz();
        }, progressDialog::dismiss);
    }

    private void StartQuiz() {
        // A quiz already taken blocks a retry only when multipleresult is 0; any other value
        // allows another attempt.
        if (qset == null) return;
        if (qset.isSherkat() && qset.getMultipleresult() == 0) {
            FancyToast.makeText(this, "شما قبلا در این آزمون شرکت کرده اید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            return;
        }
        progressDialog.show();
        // 0 selects questions supplied by the server; any other value builds them on the device
        // from the quiz's aye range.
        if (qset.getManualOrAuto() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", storage.getUser().getId());
            params.put("qid", qset.getId() + "");
            Post(this, URLS.URL_GETREADYQUESTIONS, params, response -> {
                JSONArray jsonArray = new JSONArray(response.getString("resp"));
                ArrayList<QuizQuestion> questions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    JSONArray answers = o.getJSONArray("answerList");
                    ArrayList<String> answerList = new ArrayList<>();
                    for (int j = 0; j < answers.length(); j++) answerList.add(answers.getString(j));
                    // Each field is read by key. A missing key throws JSONException, which Post
                    // catches; since the dialog is already closed, no runner starts.
                    questions.add(new QuizQuestion(o.getString("onvan"), o.getString("questionText"), o.getInt("ayeId"),
                            o.getString("uniqueId"), o.getInt("trueAnswer"), answerList, o.getInt("answerType"),
                            o.getString("uid"), 1));
                }
                // ready-made questions are always four-choice
                qset.setCartOrPage(QuizPage.Quiz4gozine);
                // This calls the same listener method that QuizMaker reports to, so both sources
                // share one launch path.
                dataDownloadedSuccessfully(questions, qset);
            }, progressDialog::dismiss);
        } else {
            // Both databases are opened before they are handed to QuizMaker, and the ayes are
            // taken between the quiz's start and end ids.
            ContentsDb cdb = ContentsDb.getInstance(this);
            cdb.open();
            TranslatesDb tdb = TranslatesDb.getInstance(this);
            tdb.open();
            // The dialog stays up until QuizMaker calls one of the two callbacks below on this
            // activity.
            new QuizMaker(cdb.GetAyeListForQuiz(new String[]{qset.getStartId() + "", qset.getEndId() + ""}),
                    qset, 0, cdb, tdb, this).MakeQuestions(this);
        }
    }

    @Override
    public void dataDownloadedSuccessfully(ArrayList<QuizQuestion> questions, QuizSetting setting) {
        progressDialog.dismiss();
        Intent intent;
        // The page kind picks the runner. Anything other than typing, matching or puzzle,
        // including four-choice, goes to ActivityQuiz.
        if (setting.getCartOrPage() == QuizPage.typing) {
            intent = new Intent(this, ActivityQuizTyping.class);
            // A runner reads its static pair when it is created, so these fields must be set
            // before startActivity.
            ActivityQuizTyping.tempqlist = questions;
            ActivityQuizTyping.tempQSettings = setting;
        } else if (setting.getCartOrPage() == QuizPage.matching) {
            intent = new Intent(this, ActivityQuizMatching.class);
            ActivityQuizMatching.tempqlist = questions;
            ActivityQuizMatching.tempQSettings = setting;
        } else if (setting.getCartOrPage() == QuizPage.pazel) {
            intent = new Intent(this, ActivityQuizPazel.class);
            ActivityQuizPazel.tempqlist = questions;
            ActivityQuizPazel.tempQSettings = setting;
        } else {
            intent = new Intent(this, ActivityQuiz.class);
            ActivityQuiz.tempqlist = questions;
            ActivityQuiz.tempQSettings = setting;
        }
        startActivity(intent);
        // Finishing here means pressing back in the runner skips this screen.
        finish();
    }

    @Override
    public void dataDownloadFailed() {
        // The screen stays open, so Start can be tapped again.
        progressDialog.dismiss();
        FancyToast.makeText(this, "ساخت سوالات آزمون انجام نشد", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }

    /**
     * Lets a reply handler throw JSONException. Post catches and prints it, so callers need no try
     * block of their own.
     */
    interface OnResp {
        void run(JSONObject response) throws JSONException;
    }

    /**
     * Posts params with the user's token; on "error" the server's message is shown. done runs first
     * whatever comes back.
     */
    static void Post(Context ct, String url, Map<String, String> params, OnResp onResp, Runnable done) {
        // The toasts, the storage and the request queue use the application context, not the
        // caller's activity.
        Context app = ct.getApplicationContext();
        SharedStorageUtils storage = new SharedStorageUtils(app);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            // done runs before the error check, so a dialog is dismissed even when the reply
            // reports an error or fails to parse.
            done.run();
            try {
                // An error reply never reaches onResp; its resp text is shown in a toast instead.
                if (response.getBoolean("error"))
                    FancyToast.makeText(app, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                else onResp.run(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            done.run();
            FancyToast.makeText(app, "خطا در ارتباط با سرور", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when the request builds its headers, so the value stored at
                // send time is used.
                headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                // The params become a flat JSON object whose values are all strings.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        Volley.newRequestQueue(app).add(request);
    }
}
