/*
 * Shows a server-side ranking for a chosen period, with the current user's score totals and rank.
 * Admin-type users can mark a range of ranks and post an amount to those users. onCreate wires the
 * views, opens the three databases, copies the static tempqset into qset and loads the "tw" list.
 * The radio group and the switch pick another request code and reload through getranklist, which
 * replaces rList and the adapter. The group dialog sets selection flags on rList rows, the price
 * dialog collects the flagged ids for addUserPrice, and a successful post clears every flag.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineRank;
import ir.garvorio.bahar.Quiz.Utils.PriceType;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.Quiz.Utils.ScoreRanks;
import ir.garvorio.bahar.Quiz.Utils.UserScore;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterPriceType;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

public class ActivityRanks extends AppCompatActivity {

    /**
     * Rebuilt on every successful load, so it stays null until the first list arrives; the dialogs
     * that call notifyDataSetChanged only reach it once rList holds rows.
     */
    AdaptROnlineRank adapter;
    //adapters
    RecyclerView.LayoutManager layoutManager;
    /**
     * Both spinner adapters are recreated each time the group dialog opens, from the rank range of
     * the list loaded at that moment.
     */
    ArrayAdapter<Integer> adapterFromUser;
    ArrayAdapter<Integer> adapterToUser;
    //user db
    UserDb db;
    /**
     * Supplies the current user's id, type and both tokens used in request headers.
     */
    SharedStorageUtils storage;
    RecyclerView recyclerView;
    TextView tvThisWeek, tvPrevWeek, tvAllScore, tvThisMonth, tvPrevMonth;
    SwitchCompat switchPrev;
    TextView tvSwPrev, tvSwNow, tvAllCount;
    private TextView tvMyRank;
    ConstraintLayout cl_footer;
    /**
     * Holds the five score totals from the most recent successful response; they describe the
     * current user whatever list type was requested.
     */
    private UserScore ThisUserScores = new UserScore();
    /**
     * Replaced as a whole on each load, so selection flags set on its rows are lost when another
     * period is fetched.
     */
    List<ScoreRanks> rList = new ArrayList<>();
    QuizSetting qset = new QuizSetting();
    public static List<ScoreRanks> tempqlist = new ArrayList<>();
    /**
     * Read once in onCreate into qset, and qset's id is sent as qid by addUserPrice, so this must
     * be assigned before the activity is created.
     */
    public static QuizSetting tempqset = new QuizSetting();

    /**
     * Adapter row of the current user in the last loaded list, or -1 when the user is not in it;
     * the my-rank label scrolls here.
     */
    int uidposition = -1;

    /**
     * Rebuilt from the flagged rows each time the price button is pressed; each entry carries only
     * an id.
     */
    List<User> ulist = new ArrayList<>();
    //database
    TranslatesDb tdb;
    ContentsDb cdb;
    //date and time
    PersianDate p = new PersianDate();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat mFormat = new DecimalFormat("00", symbols);
    private AppCompatImageView tvSetPrice;
    private SpinAdapterPriceType atAdapter;
    private RadioGroup radioGroup1;
    private AppCompatImageView tvSelectGroupUsers;
    /**
     * Request code of the last list asked for; its initial "tw" matches the default week option
     * with the switch off.
     */
    private String currentReqType = "tw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        recyclerView = findViewById(R.id.recyclerview);
        tvThisWeek = findViewById(R.id.tv_twscore);
        tvPrevWeek = findViewById(R.id.tv_lwscore);
        tvAllScore = findViewById(R.id.tv_tascore);
        tvThisMonth = findViewById(R.id.tv_tmscore);
        tvPrevMonth = findViewById(R.id.tv_lmscore);
        switchPrev = findViewById(R.id.switch1);
        tvSwPrev = findViewById(R.id.txt_swlabelprev);
        tvSwNow = findViewById(R.id.txt_swlabelnow);
        tvAllCount = findViewById(R.id.txt_all_users);
        tvMyRank = findViewById(R.id.txt_my_rank);
        tvSetPrice = findViewById(R.id.btn_set_price);
        tvSelectGroupUsers = findViewById(R.id.btn_check);
        radioGroup1 = findViewById(R.id.radioGroup1);
        cl_footer = findViewById(R.id.results_footer);
        db = UserDb.getInstance(this);
        // Each database is opened here because all three instances are handed to every adapter
        // created in getranklist.
        db.open();
        tdb = TranslatesDb.getInstance(this);
        tdb.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        storage = new SharedStorageUtils(getApplicationContext());

        qset = tempqset;
        // Volley delivers the response on the main thread after onCreate returns, so the layout
        // manager below is in place before the adapter is set.
        getranklist(currentReqType);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Users whose type is below 6 never see the group and price buttons, though their
        // listeners are still attached below.
        if (storage.getUser().getType() < 6) {
            tvSetPrice.setVisibility(View.GONE);
            tvSelectGroupUsers.setVisibility(View.GONE);
        }

        tvMyRank.setOnClickListener(v -> {
            // When the user is absent from the list the label shows rank 0 and tapping does
            // nothing.
            if (uidposition >= 0)
                layoutManager.smoothScrollToPosition(recyclerView, null, uidposition);
        });

        // If the switch was on, setChecked(false) also fires the switch listener while the new
        // option is already checked. For week or month, that listener requests the same list that
        // the explicit call then requests again; for the all option it matches no branch.
        radioGroup1.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.radioall) {
                switchPrev.setVisibility(View.GONE);
                tvSwPrev.setVisibility(View.GONE);
                switchPrev.setChecked(false);
                currentReqType = "allsc";
                getranklist("allsc");
            } else if (id == R.id.radioweek) {
                tvSwPrev.setText("هفته گذشته");
                tvSwNow.setText("این هفته");
                tvSwPrev.setVisibility(View.VISIBLE);
                switchPrev.setVisibility(View.VISIBLE);
                switchPrev.setChecked(false);
                currentReqType = "tw";
                getranklist("tw");
            } else if (id == R.id.radiomonth) {
                tvSwPrev.setText("ماه گذشته");
                tvSwNow.setText("این ماه");
                switchPrev.setVisibility(View.VISIBLE);
                tvSwPrev.setVisibility(View.VISIBLE);
                switchPrev.setChecked(false);
                currentReqType = "tm";
                getranklist("tm");
            }
        });

        tvSelectGroupUsers.setOnClickListener(view -> {
            // nothing to choose from until the rank list has been loaded
            if (rList.isEmpty())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRanks.this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_select_group_users, null);
            Spinner sp_from_user = dialogView.findViewById(R.id.sp_from_user);
            Spinner sp_to_user = dialogView.findViewById(R.id.sp_to_user);
            Button btn_get = dialogView.findViewById(R.id.btn_submit);
            // Choices run from 1 to the rank of the last row, so a list whose last row has rank 25
            // offers 1 to 25 in both spinners.
            Integer[] ranks = new Integer[rList.get(rList.size() - 1).getRank()];
            for (int i = 0; i < rList.get(rList.size() - 1).getRank(); i++) {
                ranks[i] = (i + 1);
            }
            adapterFromUser = new ArrayAdapter<Integer>(this, R.layout.spin_item_large, ranks);
            sp_from_user.setAdapter(adapterFromUser);
            sp_from_user.setSelection(0);
            adapterToUser = new ArrayAdapter<Integer>(this, R.layout.spin_item_large, ranks);
            sp_to_user.setAdapter(adapterToUser);
            sp_to_user.setSelection(0);
            builder.setView(dialogView).setCancelable(true);
            AlertDialog mAlertDialog = builder.create();
            btn_get.setOnClickListener(view1 -> {
                int fromvalue = (int) sp_from_user.getSelectedItem();
                int tovalue = (int) sp_to_user.getSelectedItem();
                // A reversed range only shows a toast and leaves the dialog open so the user can
                // correct it.
                if (fromvalue > tovalue)
                    Toast.makeText(ActivityRanks.this, "لطفا رتبه ها را به درستی انتخاب کنید", Toast.LENGTH_LONG).show();
                else {
                    for (int i = 0; i < rList.size(); i++) {
                        // Selection is by rank value, not position, so with from 3 and to 7 every
                        // row ranked 3 to 7 is flagged, tied rows included. All others are
                        // cleared.
                        if (rList.get(i).getRank() >= fromvalue && rList.get(i).getRank() <= tovalue) {
                            rList.get(i).setSelected(true);
                        } else {
                            rList.get(i).setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    mAlertDialog.dismiss();
                }

            });
            mAlertDialog.show();
        });

        tvSetPrice.setOnClickListener(view -> {
            ulist.clear();
            // Only rows flagged through the group dialog, or any flags the adapter sets, end up
            // here; the ids come straight from rList.
            ulist = new ArrayList<>();
            for (int i = 0; i < rList.size(); i++) {
                if (rList.get(i).isSelected()) {
                    User u = new User();
                    u.setId(rList.get(i).getUId());
                    ulist.add(u);
                }
            }
            // With nothing flagged the dialog is not built at all.
            if (ulist.size() < 1) {
                FancyToast.makeText(this, "یک کاربر را انتخاب کنید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRanks.this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_add_price, null);
                EditText ed_price = dialogView.findViewById(R.id.ed_price);
                EditText ed_desc = dialogView.findViewById(R.id.ed_desc);
                Spinner spinner_typ = dialogView.findViewById(R.id.spintype);
                TextView tv_selected = dialogView.findViewById(R.id.tv_selected_count);
                Button btn_add = dialogView.findViewById(R.id.btn_submit_price);
                Button btn_1000 = dialogView.findViewById(R.id.btn_1000);
                Button btn_2000 = dialogView.findViewById(R.id.btn_2000);
                Button btn_5000 = dialogView.findViewById(R.id.btn_5000);
                Button btn_10000 = dialogView.findViewById(R.id.btn_10000);

                // Preset buttons overwrite the amount field; the value is still parsed on submit
                // like typed input.
                btn_1000.setOnClickListener(view1 -> ed_price.setText("1000"));
                btn_2000.setOnClickListener(view1 -> ed_price.setText("2000"));
                btn_5000.setOnClickListener(view1 -> ed_price.setText("5000"));
                btn_10000.setOnClickListener(view1 -> ed_price.setText("10000"));

                tv_selected.setText(MessageFormat.format("تعداد انتخاب شده: {0}", ulist.size()));
                // The spinner's selected position, not a field of the PriceType, is what is later
                // sent as the type.
                atAdapter = new SpinAdapterPriceType(this, R.layout.spin_item, PriceType.getPriceTypes());
                spinner_typ.setAdapter(atAdapter);
                spinner_typ.setSelection(0);
                builder.setView(dialogView).setCancelable(true);
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();

                btn_add.setOnClickListener(v -> {
                    int price;
                    try {
                        // Empty text, non-digits or values outside int range throw here; the toast
                        // appears and the dialog stays open.
                        price = Integer.parseInt(ed_price.getText().toString());
                    } catch (NumberFormatException e) {
                        FancyToast.makeText(this, "مبلغ را به درستی وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        return;
                    }
                    // The last but one argument is fixed at 0. The dialog closes right away,
                    // before the server answers, and addUserPrice shows its own progress and
                    // result.
                    addUserPrice(price,
                            ed_desc.getText().toString(),
                            spinner_typ.getSelectedItemPosition(),
                            0,
                            ulist);
                    mAlertDialog.dismiss();
                });
            }
        });

        // Only the week and month options react; with the all option checked the switch is hidden
        // and changes here send no request.
        switchPrev.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (radioGroup1.getCheckedRadioButtonId() == R.id.radioweek) {
                if (isChecked) {
                    currentReqType = "lw";
                    getranklist("lw");
                } else {
                    currentReqType = "tw";
                    getranklist("tw");
                }

            } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiomonth) {
                if (isChecked) {
                    currentReqType = "lm";
                    getranklist("lm");
                } else {
                    currentReqType = "tm";
                    getranklist("tm");
                }
            }
        });


    }

    /**
     * Each call shows its own progress dialog and builds a new request queue. The body sends the
     * user id and the request code; the reply carries the user's totals plus the ranking rows. An
     * error flag shows the server's message, and a JSONException leaves the previous list and
     * adapter in place.
     */
    private void getranklist(final String requesttype) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("درحال دریافت اطلاعات ...");
        dialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETRANKLIST, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        // The rows arrive as a string under "resp" that holds JSON array text, so
                        // it is parsed a second time.
                        JSONArray ujarray = new JSONArray(response.getString("resp"));
                        List<ScoreRanks> templist = new ArrayList<>();
                        // These totals are written before any row is parsed, so a malformed row
                        // later can leave new totals shown beside the old list.
                        ThisUserScores.setAllScore(response.getInt("mb_score"));
                        ThisUserScores.setThisWeekScore(response.getInt("weekscore"));
                        ThisUserScores.setThisMonthScore(response.getInt("mscore"));
                        ThisUserScores.setPrevWeekScore(response.getInt("prevweekscore"));
                        ThisUserScores.setPrevMonthScore(response.getInt("prevmscore"));
                        tvAllScore.setText(MessageFormat.format("{0}", ThisUserScores.getAllScore()));
                        tvThisWeek.setText(MessageFormat.format("{0}", ThisUserScores.getThisWeekScore()));
                        tvPrevWeek.setText(MessageFormat.format("{0}", ThisUserScores.getPrevWeekScore()));
                        tvThisMonth.setText(MessageFormat.format("{0}", ThisUserScores.getThisMonthScore()));
                        tvPrevMonth.setText(MessageFormat.format("{0}", ThisUserScores.getPrevMonthScore()));
                        // Stays 0 (and the row to scroll to -1) when the current user is not in
                        // the returned rows.
                        int myrank = 0;
                        uidposition = -1;
                        for (int i = 0; i < ujarray.length(); i++) {
                            JSONObject jsonObject = ujarray.getJSONObject(i);
                            ScoreRanks q = new ScoreRanks(jsonObject.getString("uid"),
                                    jsonObject.getInt("wscore"),
                                    jsonObject.getString("name"),
                                    jsonObject.getInt("avatarid"),
                                    jsonObject.getInt("rank"));
                            // Rows are matched to the current user by comparing id strings; if
                            // several rows match, the last one wins.
                            if (q.getUId().equals(storage.getUser().getId())) {
                                myrank = q.getRank();
                                uidposition = i;
                            }
                            templist.add(q);
                        }
                        // A fresh adapter is built over the new list rather than notifying the old
                        // one, which resets scroll position and selections.
                        rList = templist;
                        adapter = new AdaptROnlineRank(rList, this, db, cdb, tdb, storage.getUser().getId());
                        recyclerView.setAdapter(adapter);
                        // The count is the number of rows returned, not a total reported by the
                        // server.
                        tvAllCount.setText(MessageFormat.format("تعداد کل: {0}", rList.size()));
                        tvMyRank.setText(MessageFormat.format("رتبه من: {0}", myrank));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after both the success and error-flag branches and after a parse
                // failure, so the dialog never stays up on a reply.
                dialog.dismiss();
            }, error -> dialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // This request authenticates with the token from loadmb_qstoken, while
                    // addUserPrice uses the user's getUserTokens value.
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", storage.getUser().getId());
                    params.put("tyofd", requesttype);
                    // Logs the full request body at error level on every call.
                    Log.e("jlog...... ", new JSONObject(params).toString() + "");
                    // getBytes uses the platform default charset, which on Android is UTF-8, so
                    // the server must read the body as UTF-8.
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            queue.add(req);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts an amount, a description, the chosen type position and the fixed flag for the listed
     * users, tagged with qset's id and the admin's id. On success every row's flag is cleared and
     * a success toast shown; on an error flag the server's message is shown and the selections are
     * kept.
     */
    private void addUserPrice(final int _jprice, final String _desc, final int _jtyp, final int _addorreduce, List<User> uids) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("درحال دریافت اطلاعات ...");
        dialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_PriceAdd, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        // Clearing all rows, not only the posted ones, means the next post starts
                        // with no users selected.
                        for (int i = 0; i < rList.size(); i++) {
                            rList.get(i).setSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                        FancyToast.makeText(this, "با موفقیت انجام شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }, error -> dialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.getUser().getUserTokens());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Date currentTime = new Date();
                    Calendar mcal = Calendar.getInstance();
                    mcal.setTime(currentTime);
                    Map<String, String> params = new HashMap<>();
                    params.put("jid", "0");
                    params.put("adminid", storage.getUser().getId());
                    params.put("qid", "" + qset.getId());
                    params.put("jprice", "" + _jprice);
                    // The user list is serialized by Gson to JSON text and stored as a string
                    // value, so the server receives an escaped array inside the outer object
                    // rather than a nested array.
                    params.put("uild", "" + new Gson().toJson(uids));
                    params.put("desc", "" + _desc);
                    params.put("type", "" + _jtyp);
                    params.put("addorreduce", "" + _addorreduce);
                    // Every value, numbers included, is sent as a JSON string, for example jprice
                    // as "5000" and type as "0".
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // A 20000 ms timeout with zero retries means the post is attempted once, so a slow
            // reply is not sent a second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

}
