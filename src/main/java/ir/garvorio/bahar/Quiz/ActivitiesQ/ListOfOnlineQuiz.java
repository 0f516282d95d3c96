/*
 * Lists quizzes from one of three server endpoints. The "url" intent extra chooses the endpoint,
 * and the same extra also sets the title. On every onResume the screen posts the user id and the
 * bearer token to that url. The reply's "resp" is a JSON array whose objects Gson maps onto
 * QuizSetting. The user's own quizzes get AdaptROnlineUserQuizList and every other url gets
 * AdaptROnlineQuizList; both receive the opened user, contents and translation databases. An empty
 * result shows tvEmpty.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineQuizList;
import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineUserQuizList;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the three online quiz lists, chosen by the "url" extra: the active quizzes, the quizzes
 * the user designed (with their approval state) or the quizzes the user took part in. Each row is
 * a quiz as the design screen sent it (the Gson form of QuizSetting) plus what the server adds.
 */
public class ListOfOnlineQuiz extends AppCompatActivity {
    /**
     * Refilled on every reply; the adapter is given this same list object.
     */
    private final List<QuizSetting> qList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private SharedStorageUtils storage;
    /**
     * Selects both the title and the adapter; any url other than the two user ones is treated as
     * the active-quiz list.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listofonlinequiz);
        TextView tvOnvan = findViewById(R.id.txt_onvan);
        tvEmpty = findViewById(R.id.txt_empty);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storage = new SharedStorageUtils(getApplicationContext());
        // With no extra, url is null and the title falls through to the active list.
        url = getIntent().getStringExtra("url");
        if (URLS.URL_GETUSERQUIZES.equals(url)) tvOnvan.setText("آزمون های طراحی شده من");
        else if (URLS.URL_GETUSERRESULTS.equals(url)) tvOnvan.setText("آزمون های شرکت کرده");
        else tvOnvan.setText("آزمون های فعال");
    }

    /** Read again on every return, so a quiz just taken or approved shows its new state. */
    @Override
    protected void onResume() {
        super.onResume();
        GetQuizList();
    }

    private void GetQuizList() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        // Read once per request; the reply lambda and the body and header overrides capture these
        // values.
        String uid = storage.getUser().getId();
        String userToken = storage.loadmb_qstoken();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            // Cleared before parsing, so an error reply gives an empty list and the empty label,
            // not the previous rows.
            qList.clear();
            try {
                if (response.getBoolean("error")) {
                    FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                } else {
                    // resp is a string holding a JSON array, so it is parsed a second time.
                    JSONArray jsonArray = new JSONArray(response.getString("resp"));
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each object goes through its string form so that Gson fills QuizSetting
                        // by field name; Gson ignores keys that QuizSetting lacks.
                        qList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), QuizSetting.class));
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps the rows read so far; the adapter is
                // still set and the dialog dismissed below.
                e.printStackTrace();
            }
            // The databases are opened on every reply and handed open to the new adapter.
            UserDb db = UserDb.getInstance(this);
            db.open();
            ContentsDb cdb = ContentsDb.getInstance(this);
            cdb.open();
            TranslatesDb tdb = TranslatesDb.getInstance(this);
            tdb.open();
            if (URLS.URL_GETUSERQUIZES.equals(url)) {
                // Only the adapter for the user's own quizzes receives the user type.
                recyclerView.setAdapter(new AdaptROnlineUserQuizList(qList, this, db, cdb, tdb, uid, storage.getUser().getType(), userToken));
            } else {
                recyclerView.setAdapter(new AdaptROnlineQuizList(qList, this, db, cdb, tdb, uid, userToken));
            }
            tvEmpty.setVisibility(qList.isEmpty() ? View.VISIBLE : View.GONE);
            progressDialog.dismiss();
        }, error -> {
            // On a network or HTTP error the previous list and adapter stay in place.
            progressDialog.dismiss();
            FancyToast.makeText(this, "خطا در دریافت اطلاعات", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + userToken);
                return headers;
            }

            @Override
            public byte[] getBody() {
                // The body is the single pair "uid" as a JSON object, matching the content type
                // below.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // A new request queue is made for each call.
        Volley.newRequestQueue(this).add(request);
    }
}
