/*
 * Runs the client dashboard of the quiz app. onCreate wires the tiles and the popup menu to the
 * screens they open, and shows or hides the design tools according to the stored user type.
 * onResume refreshes the score, cash and badge counts from the server each time the screen
 * returns. Both network calls, getUserScores and getJavayez, build a one-shot Volley queue that
 * stops itself once its request finishes. Each sends a JSON POST body with a Bearer token read
 * from SharedStorageUtils and shows a progress dialog that success, a parse failure and a network
 * error all dismiss. Score results are written into storage first, and the labels and badges are
 * then read back from it.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityProfile;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.Quiz.Utils.UserScore;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

public class ActivityClients extends AppCompatActivity {

    private TextView tvname;
    private TextView tvCash;
    private TextView tvUnseenPREQAdmin;
    private TextView tvUnseenPREQ;
    private TextView tvScore;
    private TextView tvNewQuizes;
    /**
     * Assigned in onCreate. Every listener and request reads the user, the token and the counts
     * through it, so nothing here may run before that assignment.
     */
    SharedStorageUtils storage;
    PersianDate persianDate = new PersianDate();
    /**
     * The English locale keeps the digits ASCII, so the fixed substring offsets in getJavayez's
     * body can be parsed with Integer.parseInt.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * Pads a month number to two digits, so 7 becomes "07", again with English digits.
     */
    DecimalFormat mFormat = new DecimalFormat("00", symbols);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        tvname = findViewById(R.id.txt_name);
        tvCash = findViewById(R.id.txtcash);
        tvUnseenPREQAdmin = findViewById(R.id.tv_unseenpradmin);
        tvUnseenPREQ = findViewById(R.id.tv_unseenpreq);
        tvNewQuizes = findViewById(R.id.tv_unseenquizes);

        FrameLayout flonlinequiz = findViewById(R.id.fl_onlinequizes);
        FrameLayout flmyresults = findViewById(R.id.fl_myresults);
        LinearLayout fldesign = findViewById(R.id.fl_design);
        LinearLayout flmyquizes = findViewById(R.id.fl_myquizes);
        LinearLayout flmadali = findViewById(R.id.fl_maali);
        LinearLayout fldesignaward = findViewById(R.id.fl_designaward);
        FrameLayout flcashout = findViewById(R.id.fl_cash);
        FrameLayout flghavanin = findViewById(R.id.fl_ghavanin);
        tvScore = findViewById(R.id.txtscore);
        FrameLayout flRanks = findViewById(R.id.fl_ranks);
        FrameLayout javayez = findViewById(R.id.fl_javayez);
        FrameLayout ldtools = findViewById(R.id.toolslay);

        ImageView menulist = findViewById(R.id.listmenu);

        storage = new SharedStorageUtils(getApplicationContext());
        // Shows only the name for now; onResume, which runs right after onCreate, replaces it with
        // name and phone.
        tvname.setText(storage.getUser().getName());

        tvname.setOnClickListener(v -> {
            Intent intent = new Intent(this, ActivityProfile.class);
            // The profile screen is opened for the user's own id, passed under "puid".
            intent.putExtra("puid", storage.getUser().getId());
            startActivity(intent);

        });

        // The score label and the ranks tile both fetch with showpage true, so a successful reply
        // refreshes the labels and then opens the ranks screen.
        tvScore.setOnClickListener(v -> getUserScores(true));


        menulist.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(ActivityClients.this, v);
            popup.getMenuInflater().inflate(R.menu.clientmenu, popup.getMenu());
            // The listener returns true for every item, including items other than the two
            // checked, so any click is consumed.
            popup.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == R.id.editprofile) {
                    Intent inte = new Intent(ActivityClients.this, ActivityEditProfile.class);
                    inte.putExtra("registeroredit", true);
                    inte.putExtra("userphonenumber", storage.getUser().getPhone());
                    startActivity(inte);
                } else if (id == R.id.exit) {

                    // Storage is logged out before finish closes the dashboard.
                    storage.logout();
                    finish();

                }
                return true;
            });
            popup.show();
        });

        flRanks.setOnClickListener(v -> getUserScores(true));
        javayez.setOnClickListener(v -> getJavayez());

        fldesignaward.setOnClickListener(v -> startActivity(new Intent(this, ActivityDesignAward.class)));
        flmadali.setOnClickListener(v -> startActivity(new Intent(this, ActivityModiriatMailha.class)));
        flcashout.setOnClickListener(v -> startActivity(new Intent(this, ActivityTarakonesh.class)));

        // The rules dialog is inflated anew on each click, and its close button cancels that
        // dialog instance.
        flghavanin.setOnClickListener(v -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActivityClients.this);
            View mView = getLayoutInflater().inflate(R.layout.cu_dialog_ghavanin, null);
            Button mbtn = mView.findViewById(R.id.btn_close);
            mBuilder.setView(mView);
            AlertDialog dialog = mBuilder.create();
            mbtn.setOnClickListener(v1 -> dialog.cancel());
            dialog.show();
        });

        // The same list screen serves three lists (results here, the user's quizzes and all online
        // quizzes below); only the "url" extra differs.
        flmyresults.setOnClickListener(v -> {
            Intent intent = new Intent(this, ListOfOnlineQuiz.class);
            intent.putExtra("url", URLS.URL_GETUSERRESULTS);
            startActivity(intent);
        });

        // Any user type of 2 or more makes both the design and the my-quizzes tiles visible. A
        // type below 2 hides the whole tools container instead.
        if (storage.getUser().getType() >= 6) {
            fldesign.setVisibility(View.VISIBLE);
            flmyquizes.setVisibility(View.VISIBLE);
        } else if (storage.getUser().getType() >= 2) {
            flmyquizes.setVisibility(View.VISIBLE);
            fldesign.setVisibility(View.VISIBLE);
        } else if (storage.getUser().getType() >= 3) {

            flmyquizes.setVisibility(View.VISIBLE);
            fldesign.setVisibility(View.VISIBLE);

        } else
            ldtools.setVisibility(View.GONE);

        fldesign.setOnClickListener(v -> {
            // The type is checked again at click time, so a user below type 2 gets a warning toast
            // instead of the design screen.
            if (storage.getUser().getType() >= 2)
                startActivity(new Intent(this, ActivityOnlineQuizDesign.class));
            else
                FancyToast.makeText(this, "برای استفاده از بخش طراحی آزمون آنلاین نیاز به تایید توسط تیم پشتیبانی دارید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();

        });

        flmyquizes.setOnClickListener(v -> {
            Intent intent = new Intent(this, ListOfOnlineQuiz.class);
            intent.putExtra("url", URLS.URL_GETUSERQUIZES);
            startActivity(intent);
        });

        flonlinequiz.setOnClickListener(v -> {
            Intent intent = new Intent(this, ListOfOnlineQuiz.class);
            intent.putExtra("url", URLS.URL_GETQUIZLIST);
            startActivity(intent);
        });

    }

    /**
     * Posts the first days of the current and the previous Jalali month together with the user id.
     * On success it turns the reply into Award objects and opens the award list; when the error
     * flag is set, it toasts the server's "resp" text.
     */
    private void getJavayez() {

        ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("درحال ارسال اطلاعات ...");
        loading.show();

        try {

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Each call creates its own queue, and stopping it after its only request finishes
            // lets the queue's threads end.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETAWARDS, null,
                    response -> {
                        try {
                            if (!response.getBoolean("error")) {

                                // "resp" holds a JSON array encoded as a string, so it is parsed a
                                // second time. A missing field in any element throws
                                // JSONException, which skips opening the list but still reaches
                                // loading.dismiss.
                                String awardlist = response.getString("resp");
                                JSONArray jsonArray =
                                        new JSONArray(awardlist);
                                ArrayList<Award> awards = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    int id = jsonobject.getInt("hh_id");
                                    String title = jsonobject.getString("hh_title");
                                    String desc = jsonobject.getString("hh_desc");
                                    String regdate = jsonobject.getString("hh_registeddate");
                                    String endDate = jsonobject.getString("hh_datetime");
                                    int qid = jsonobject.getInt("hh_qid");
                                    int state = jsonobject.getInt("hh_state");
                                    Award mAward = new Award(id, title, desc, regdate, endDate, qid, state);
                                    awards.add(mAward);
                                }
                                Intent i = new Intent(this, ActivityAwardList.class);
                                // The list is handed over through a static field on
                                // ActivityAwardList rather than the Intent, so it must be assigned
                                // before startActivity.
                                ActivityAwardList.tempqlist = awards;
                                startActivity(i);

                            } else {
                                FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            }

                        } catch (JSONException err) {
                            err.printStackTrace();
                        }

                        loading.dismiss();
                    }, error -> loading.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    // Volley calls getBody when the request is sent, so the months are taken at
                    // send time.
                    Date curDate = new Date();
                    String curdate = dateFormat.format(curDate);
                    // Offsets 0–4, 5–7 and 8–10 pick the year, month and day out of the
                    // "yyyy-MM-dd HH:mm:ss" text.
                    int year = Integer.parseInt(curdate.substring(0, 4));
                    int month = Integer.parseInt(curdate.substring(5, 7));
                    int day = Integer.parseInt(curdate.substring(8, 10));

                    // Returns the Jalali year, month and day in that order. Only the first two are
                    // used, since both strings fix the day at 01.
                    int[] shamsidate = persianDate.gregorian_to_jalali(year, month, day);

                    // first day of the current and of the previous Jalali month
                    String tempdate = shamsidate[0] + "/" + mFormat.format(shamsidate[1]) + "/01 00:00:00";

                    // In Jalali month 1 of year Y, thism is "Y/01/01 00:00:00" and prevm wraps to
                    // "(Y-1)/12/01 00:00:00". In month 8, prevm is "Y/07/01 00:00:00" in the same
                    // year.
                    if (shamsidate[1] > 1) {
                        shamsidate[1] = shamsidate[1] - 1;
                    } else {
                        shamsidate[1] = 12;
                        shamsidate[0] = shamsidate[0] - 1;
                    }

                    String prevm = shamsidate[0] + "/" + mFormat.format(shamsidate[1]) + "/01 00:00:00";
                    params.put("thism", tempdate);
                    params.put("prevm", prevm);
                    params.put("uid", storage.getUser().getId());


                    JSONObject jsonobject = new JSONObject(params);
                    String jsonstring = jsonobject.toString();
                    // getBytes with no argument uses the platform default charset, which is UTF-8
                    // on Android.
                    return jsonstring.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);

        } catch (JsonIOException err) {
            err.printStackTrace();
        }
    }

    /**
     * showpage is true when the user taps the score or ranks, and false for the silent refresh in
     * onResume.
     */
    private void getUserScores(boolean showpage) {
        ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("درحال ارسال اطلاعات ...");
        loading.show();

        try {

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETUSERSCORES, null,
                    response -> {
                        try {
                            // With showpage false, the error flag is ignored and the reply is
                            // parsed anyway. If the score fields are missing, getInt throws, the
                            // catch logs it, and the labels keep their old values. With showpage
                            // true, an error flag shows the server's "resp" text instead.
                            if (!response.getBoolean("error") || !showpage) {
                                UserScore userScores = new UserScore(response.getInt("mb_score"), response.getInt("usercash"),
                                        response.getInt("userunseenpr"), response.getInt("userunseenprad"));
                                storage.storemb_score(userScores.getAllScore());
                                storage.store_usermojoudi(userScores.getUserCash());
                                storage.store_userunseenpr(userScores.getUnSeenPR());
                                storage.store_userunseenpradmin(userScores.getUnSeenPRForAdmin());
                                // The labels are read back from storage after the store calls, so
                                // they show exactly what was saved.
                                tvScore.setText(MessageFormat.format("امتیاز: {0}", storage.loadmb_score()));
                                tvCash.setText(MessageFormat.format("موجودی جوایز: {0}", storage.load_usermojoudi()));
                                // The unseen-quiz count is not stored; it goes straight to the
                                // badge method.
                                int userunseenQuizCount = response.getInt("userunseenQuiz");
                                ShowUnseenBadget(userunseenQuizCount);
                                // The ranks screen opens only after the labels and badges have
                                // been updated.
                                if (showpage)
                                    startActivity(new Intent(this, ActivityRanks.class));

                            } else {
                                FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            }

                        } catch (JSONException err) {
                            err.printStackTrace();
                        }

                        loading.dismiss();
                    }, error -> loading.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();

                    params.put("uid", storage.getUser().getId());
                    JSONObject jsonobject = new JSONObject(params);
                    String jsonstring = jsonobject.toString();

                    Log.e("jlog", jsonstring);
                    return jsonstring.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);

        } catch (JsonIOException err) {
            err.printStackTrace();
        }
    }

    /**
     * The admin badge needs user type 6 or more and a positive stored count; the other two badges
     * need only a positive count. It reads the stored counts, so it must run after the store calls
     * in getUserScores.
     */
    private void ShowUnseenBadget(int userunseenQuizCount) {
        if (storage.getUser().getType() >= 6 && storage.load_userunseenpradmin() > 0) {
            tvUnseenPREQAdmin.setVisibility(View.VISIBLE);
            tvUnseenPREQAdmin.setText(MessageFormat.format("{0}", storage.load_userunseenpradmin()));
        } else {
            tvUnseenPREQAdmin.setVisibility(View.GONE);

        }
        if (storage.load_userunseenpr() > 0) {
            tvUnseenPREQ.setVisibility(View.VISIBLE);
            tvUnseenPREQ.setText(MessageFormat.format("{0}", storage.load_userunseenpr()));
        } else {
            tvUnseenPREQ.setVisibility(View.GONE);

        }
        if (userunseenQuizCount > 0) {
            tvNewQuizes.setVisibility(View.VISIBLE);
            tvNewQuizes.setText(MessageFormat.format("{0} آزمون جدید", userunseenQuizCount));
        } else {
            // INVISIBLE keeps this badge's space in the layout, while the other two badges use
            // GONE and collapse.
            tvNewQuizes.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the labels fill without
        // a tap. Because showpage is false, the ranks screen does not open.
        getUserScores(false);
        tvname.setText(storage.getUser().getName() + " -- " + storage.getUser().getPhone());

    }
}
