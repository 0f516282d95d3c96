/*
 * Shows the ranked results of one online quiz fetched from a server, and lets users of type 6 or
 * higher pick a rank range of participants and send them a price entry. The caller must set the
 * static tempqset before starting the activity; onCreate copies it into qset, which supplies the
 * quiz id for both requests and the title text. getquizresultlist posts the quiz id and user id,
 * builds rList from the JSON reply and attaches a fresh adapter. The group-check and set-price
 * handlers then set and read the selected flag on rList entries, and addUserPrice posts the
 * selected user ids and clears every flag on success.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineQuizResult;
import ir.garvorio.bahar.Quiz.Utils.PriceType;
import ir.garvorio.bahar.Quiz.Utils.QuizResult;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterPriceType;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfOnlineQuizResults extends AppCompatActivity {
    RecyclerView recyclerView;
    AdaptROnlineQuizResult adapter;
    UserDb db;
    ContentsDb cdb;
    TranslatesDb tdb;
    SharedStorageUtils storage;
    private String userToken;
    private String uid;

    /**
     * Replaced as a whole after each successful fetch; until the reply arrives it is empty, which
     * the click handlers rely on.
     */
    List<QuizResult> rList = new ArrayList<>();
    public static List<QuizResult> tempqlist = new ArrayList<>();
    QuizSetting qset = new QuizSetting();
    /**
     * Static handoff of the quiz settings from the starting screen, read once in onCreate.
     */
    public static QuizSetting tempqset = new QuizSetting();
    TextView tvOnvan, tvture,tvrotbe,tvremain;
    ConstraintLayout cl_footer;
    /**
     * Stays 0 when the current user is not among the returned rows; the footer then shows "999 +"
     * instead of a rank.
     */
    int rank=0;
    AppCompatImageView setPrice;
    List<User> ulist=new ArrayList<>();
    AppCompatImageView btnGroupCheck;
    ArrayAdapter<Integer> adapterFromUser,adapterToUser;
    private SpinAdapterPriceType atAdapter;
    /**
     * Index of the current user's row in rList, or -1 until a fetched row matches uid; the footer
     * only scrolls when it is non-negative.
     */
    int uidposition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listof_online_results);
        recyclerView=findViewById(R.id.recyclerview);
        tvOnvan= findViewById(R.id.txt_onvan);
        tvture= findViewById(R.id.txt_truecount);
        tvrotbe= findViewById(R.id.txt_myrank);
        tvremain= findViewById(R.id.txt_remaintime);
        setPrice= findViewById(R.id.btn_set_price);
        btnGroupCheck= findViewById(R.id.btn_check);
        cl_footer= findViewById(R.id.results_footer);
        // The three databases are opened here because the result adapter is given all of them when
        // the list is built.
        db=UserDb.getInstance(this);
        db.open();
        tdb=TranslatesDb.getInstance(this);
        tdb.open();
        cdb=ContentsDb.getInstance(this);
        cdb.open();
        storage=new SharedStorageUtils(getApplicationContext());
        // This token is used as the bearer for the results request, while addUserPrice reads the
        // token from storage.getUser() at send time.
        userToken=storage.loadmb_qstoken();
        uid=storage.getUser().getId();
        // Must run before getquizresultlist, since the request body and the title text both read
        // qset.
        qset=tempqset;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Users of type below 6 never see the selection and price buttons, so only type 6 and
        // above can reach the dialogs that follow.
        if (storage.getUser().getType()<6){
            btnGroupCheck.setVisibility(View.GONE);
            setPrice.setVisibility(View.GONE);
        }

        // The request is asynchronous: rList stays empty and adapter stays null until the reply
        // has been handled.
        getquizresultlist();
        // Tapping the footer scrolls to the current user's row, found during the fetch; nothing
        // happens if that user was not in the list.
        cl_footer.setOnClickListener(view -> {
            if (uidposition>=0)
                ((LinearLayoutManager) layoutManager).smoothScrollToPosition(recyclerView, null, uidposition);
        });
        // Opens a dialog with two rank spinners that replaces the current selection with every row
        // whose rank lies in the chosen range.
        btnGroupCheck.setOnClickListener(view -> {
            // nothing to choose from until results have been loaded
            if (rList.isEmpty())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(ListOfOnlineQuizResults.this);
            View v=getLayoutInflater().inflate(R.layout.dialog_select_group_users,null);
            Spinner spinFrom,spinTo;
            Button btnSubmit;
            spinFrom=v.findViewById(R.id.sp_from_user);
            spinTo=v.findViewById(R.id.sp_to_user);
            btnSubmit=v.findViewById(R.id.btn_submit);

            // The spinners offer ranks 1 up to the rank of the last row; for example, if the last
            // row has rank 12 the array is 1 to 12 in both spinners.
            Integer[] ranks=new Integer[rList.get(rList.size()-1).getRank()];
            for (int i=0;i<rList.get(rList.size()-1).getRank();i++)
                ranks[i]=i+1;

            adapterFromUser = new ArrayAdapter<Integer>(ListOfOnlineQuizResults.this, R.layout.spin_item_large, ranks);
            spinFrom.setAdapter(adapterFromUser);
            spinFrom.setSelection(0);
            adapterToUser = new ArrayAdapter<Integer>(ListOfOnlineQuizResults.this, R.layout.spin_item_large, ranks);
            spinTo.setAdapter(adapterToUser);
            spinTo.setSelection(0);
            builder.setView(v);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            btnSubmit.setOnClickListener(btns -> {
                int fromuser=(Integer)spinFrom.getSelectedItem();
                int touser=(Integer) spinTo.getSelectedItem();
                // A start rank above the end rank only shows a toast; the dialog stays open so the
                // user can pick again.
                if (fromuser>touser) {
                    Toast.makeText(this, "لطفا رتبه ها را به درستی انتخاب کنید", Toast.LENGTH_LONG).show();
                } else {
                    // Bounds are inclusive and rows outside them are cleared, so each submit
                    // replaces the previous selection; for example, 3 to 5 selects ranks 3, 4 and
                    // 5, including tied rows with the same rank.
                    for (int i = 0; i < rList.size(); i++) {
                        if (rList.get(i).getRank() >= fromuser && rList.get(i).getRank()<=touser) {
                            rList.get(i).setSelected(true);
                        } else
                            rList.get(i).setSelected(false);
                    }
                    // The adapter exists here because this handler returns early while rList is
                    // empty, and rList is only filled together with the adapter.
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            dialog.show();
                });

        // Gathers the selected rows into new User objects that carry only the row's uid, then
        // opens the price dialog for them.
        setPrice.setOnClickListener(view -> {
            ulist.clear();
            ulist=new ArrayList<>();
            for (int i=0;i<rList.size();i++){
                if (rList.get(i).isSelected()){
                    User user=new User();
                    user.setId(rList.get(i).getUid());
                    ulist.add(user);
                }
            }
            // No row selected, including before the list has loaded, gives a warning and no
            // dialog.
            if (ulist.size()<1){
                FancyToast.makeText(getApplicationContext(),"یک کاربر را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListOfOnlineQuizResults.this);
                View v = getLayoutInflater().inflate(R.layout.dialog_add_price, null);
                EditText edPrice, edDesc;
                Spinner spinType;
                TextView tvSelected;
                Button btnSubmit,d1,d2,d5,d10;
                edPrice = v.findViewById(R.id.ed_price);
                edDesc = v.findViewById(R.id.ed_desc);
                spinType = v.findViewById(R.id.spintype);
                tvSelected = v.findViewById(R.id.tv_selected_count);
                btnSubmit = v.findViewById(R.id.btn_submit_price);
                // The four quick buttons only overwrite the amount field; the value is still
                // parsed on submit.
                d1 = v.findViewById(R.id.btn_1000);
                d1.setOnClickListener(d -> {
                    edPrice.setText("1000");
                });
                d2 = v.findViewById(R.id.btn_2000);
                d2.setOnClickListener(d -> {
                    edPrice.setText("2000");
                });
                d5 = v.findViewById(R.id.btn_5000);
                d5.setOnClickListener(d -> {
                    edPrice.setText("5000");
                });
                d10 = v.findViewById(R.id.btn_10000);
                d10.setOnClickListener(d -> {
                    edPrice.setText("10000");
                });
                tvSelected.setText(MessageFormat.format("تعداد انتخاب شده: {0}", ulist.size()));
                // The spinner lists PriceType.getPriceTypes(), and its selected position, not an
                // item, is sent as the type.
                atAdapter = new SpinAdapterPriceType(ListOfOnlineQuizResults.this, R.layout.spin_item, PriceType.getPriceTypes());
                spinType.setAdapter(atAdapter);
                spinType.setSelection(0);
                builder.setView(v);
                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();
                // The amount must parse as a plain int: empty text, separators such as "2,000" or
                // values beyond int range show a warning and keep the dialog open.
                btnSubmit.setOnClickListener(btns -> {
                    int price;
                    try {
                        price = Integer.parseInt(edPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        FancyToast.makeText(getApplicationContext(), "مبلغ را به درستی وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        return;
                    }
                    // This screen always passes 0 for addorreduce; the dialog closes right away
                    // while the request runs in the background.
                    addUserPrice(price, edDesc.getText().toString(), spinType.getSelectedItemPosition(), 0, ulist);
                    dialog.dismiss();
                });
            }
        });
    }

    /**
     * Posts one price entry for every user in uidList against the current quiz, showing a progress
     * dialog until the server answers or the request fails.
     */
    private void addUserPrice(int jprice,String description,int type,int addorreduce, List<User> uidList) {
        ProgressDialog progressDialog = new ProgressDialog(ListOfOnlineQuizResults.this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            // A new request queue is created on each call rather than shared with
            // getquizresultlist.
            RequestQueue requestQueue = Volley.newRequestQueue(ListOfOnlineQuizResults.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    URLS.URL_PriceAdd,
                    null, response -> {
                try {
                    //check for error
                    Log.e("response", response.toString());
                    // The server signals failure through the boolean "error" field and puts its
                    // message in "resp".
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(getApplicationContext(), response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        // On success every row is deselected, so a second submit needs a fresh
                        // selection.
                        for (int i=0;i<rList.size();i++)
                            rList.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                        FancyToast.makeText(getApplicationContext(), "با موفقیت انجام شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                } catch (JSONException e) {
                    // A reply without the expected fields is only logged; the progress dialog is
                    // still dismissed below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, error -> {
                // Network failures close the progress dialog without any message to the user.
                progressDialog.dismiss();
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + storage.getUser().getUserTokens());
                    return headers;
                }

                // Every value is sent as a string inside one flat JSON object; jid is always "0"
                // and adminid is the current user's id.
                public byte[] getBody() {
                    Date currentTime = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("jid", "0");
                    params2.put("adminid", storage.getUser().getId());
                    params2.put("qid", qset.getId() + "");
                    params2.put("jprice", jprice + "");
                    // Gson turns the User list into a JSON text, so "uild" carries an array
                    // encoded inside a string field, not a nested array.
                    params2.put("uild", new Gson().toJson(uidList));
                    params2.put("desc", description + "");
                    params2.put("type", type + "");
                    params2.put("addorreduce", addorreduce + "");
                    Log.e("jlog", new JSONObject(params2).toString());
                    JSONObject json = new JSONObject(params2);
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            int socketTimeout = 20000;
            // Twenty-second timeout with zero retries, so a timed-out price post is not sent a
            // second time by Volley.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsonObjectRequest.setRetryPolicy(policy);
            //make the request to your server as indicated in your request url
            requestQueue.add(jsonObjectRequest);

        } catch (JsonIOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches the result rows for qset's quiz, rebuilds rList and the adapter, records the current
     * user's rank and position, and fills the footer when the user took part.
     */
    private void getquizresultlist() {
        ProgressDialog progressDialog = new ProgressDialog(ListOfOnlineQuizResults.this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            String url= URLS.URL_GETRESULTSLIST;
            RequestQueue requestQueue = Volley.newRequestQueue(ListOfOnlineQuizResults.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    null, response -> {
                try {
                    // The title is set before the error check, so it appears even when the server
                    // reports an error.
                    tvOnvan.setText("نتایج آزمون: "+qset.getqOnvan());
                    //check for error
                    if (response.getBoolean("error")){
                        FancyToast.makeText(getApplicationContext(), response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }else {
                        List<QuizResult> copyOfRlist = new ArrayList<QuizResult>();
                        // "resp" holds the rows as a JSON text that is parsed a second time here.
                        JSONArray users = new JSONArray(response.getString("resp"));
                        for (int i=0;i<users.length();i++){
                            JSONObject user=users.getJSONObject(i);
                            Log.e("userJson",user.toString());
                            // Any missing or mistyped field throws JSONException and abandons the
                            // whole reply, leaving the previous rList and adapter on screen.
                            QuizResult qr=new QuizResult(user.getInt("id"),user.getInt("qid"),user.getString("remainTime"),user.getInt("Counttrue"),
                                    user.getInt("Countfalse"),user.getInt("Countblank"),user.getString("finishClock"),user.getString("senddatetime"),
                                    user.getString("uid"),user.getInt("grade"),user.getString("name"),user.getInt("rank"),user.getInt("score"),user.getInt("avatarid"),user.getString("timeSpent"));
                            // Matching on uid records both the rank for the footer and the row
                            // index used by the footer scroll.
                            if (qr.getUid().equals(uid)){
                                rank=qr.getRank();
                                uidposition=i;
                            }
                            copyOfRlist.add(qr);
                        }
                        // rList is swapped only after every row parsed, so handlers never see a
                        // half-built list.
                        rList=copyOfRlist;
                        adapter=new AdaptROnlineQuizResult(rList,this,db,cdb,tdb, storage.getUser().getId(),qset,storage.getUser().getType());
                        recyclerView.setAdapter(adapter);

                        TextView txtCountResult = findViewById(R.id.txt_resultcount);
                        txtCountResult.setText(rList.size()+" پاسخ ");
                        // When the settings mark the user as a participant the footer is filled;
                        // otherwise it is hidden.
                        if (qset.isSherkat()) {
                            // "isinexam" is also a JSON text, parsed into its own object.
                            JSONObject isinexam = new JSONObject(response.getString("isinexam"));
                            int tempscore = 0;
                            String timeSpent = "";
                            // An empty string in score or timeSpent means no value, so the
                            // defaults 0 and empty text are kept.
                            if (!isinexam.get("score").equals("")) {
                                tempscore = isinexam.getInt("score");
                            }
                            if (!isinexam.get("timeSpent").equals("")) {
                                timeSpent = isinexam.getString("timeSpent");
                            }
                            if (rank==0){
                                tvrotbe.setText("رتبه من: 999 +");
                            }else
                                tvrotbe.setText("رتبه من: " + rank);
                            cl_footer.setVisibility(View.VISIBLE);
                            // The time spent is shown only for quizzes that have timing.
                            if (qset.isHasTiming()) {
                                tvremain.setVisibility(View.VISIBLE);
                                tvremain.setText("زمان پاسخگویی: " + timeSpent);
                            } else
                                tvremain.setVisibility(View.GONE);
                            tvture.setText("امتیاز: " + tempscore);
                        }else
                            cl_footer.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                progressDialog.dismiss();
            }, error -> {
                progressDialog.dismiss();
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + userToken);
                    return headers;
                }

                // The body carries only the quiz id and the user id whose rank should be matched.
                public byte[] getBody() {
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("qid", qset.getId() + "");
                    params2.put("uid",uid);
                    JSONObject json = new JSONObject(params2);
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            //make the request to your server as indicated in your request url
            requestQueue.add(jsonObjectRequest);

        } catch (JsonIOException e) {
            e.printStackTrace();

        }

    }
}
