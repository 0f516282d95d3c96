/*
 * Shows one user's credit balance and, in a single RecyclerView, either their transaction history
 * or their pay requests, chosen by a radio group; the signed-in user can also file a new
 * withdrawal request. onCreate decides whose records to show: the "userid" extra, or the stored
 * user if there is none. It also wires the radio group and the pay-request dialog, while onResume
 * always starts on the transaction list. Every server call is a JSON POST with a bearer token,
 * sent on its own Volley queue that stops after that single request. A successful withdrawal
 * reloads the pay requests, and a successful pay-request load then refreshes the stored scores and
 * the shown balance through getUserScores.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptRPayRequsetList;
import ir.garvorio.bahar.Quiz.Utils.PriceType;
import ir.garvorio.bahar.Quiz.Utils.UserScore;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.AdaptRTarakoneshList;
import ir.garvorio.bahar.adapters.SpinAdapterPriceType;
import ir.garvorio.bahar.classes.PayRequest;
import ir.garvorio.bahar.classes.Tarakonesh;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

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

/**
 * All loaders share storage, thisuserid and recyclerView. Both list loaders replace the
 * RecyclerView's adapter and layout manager, so whichever answer arrives last decides what is on
 * screen.
 */
public class ActivityTarakonesh extends AppCompatActivity {

    Button btnPayRequest;
    TextView tvCash;
    RecyclerView recyclerView;
    /**
     * Supplies the signed-in user, the bearer tokens and the cached balance. The code reads it
     * again at each use instead of copying the values once.
     */
    SharedStorageUtils storage;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat mFormat = new DecimalFormat("00", symbols);
    PersianDate persianDate = new PersianDate();
    /**
     * Whose records are listed. It can differ from the signed-in user; the list requests then
     * carry this id, and the withdrawal button is hidden at the end of onCreate.
     */
    private String thisuserid;
    private RadioGroup radioGroup1;
    private RadioButton rbTarkonesh;
    /**
     * Rebuilt each time the dialog opens; the spinner listener reads the chosen item back through
     * it.
     */
    private SpinAdapterPriceType atAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarakonesh);

        recyclerView = findViewById(R.id.recyclerview);
        tvCash = findViewById(R.id.tv_cash);
        btnPayRequest = findViewById(R.id.btn_pay_request);

        radioGroup1 = findViewById(R.id.radioGroup1);
        rbTarkonesh = findViewById(R.id.radiotarako);
        storage = new SharedStorageUtils(getApplicationContext());

        // When the activity is opened without a "userid" extra, it shows the signed-in user's own
        // records.
        thisuserid = getIntent().getStringExtra("userid");
        if (thisuserid == null) {
            thisuserid = storage.getUser().getId();
        }

        // Shows the balance cached in storage; getUserScores overwrites this text once fresh
        // values arrive.
        tvCash.setText(MessageFormat.format("{0} اعتبار", storage.load_usermojoudi()));
        // Each click builds a new dialog with new views and listeners, so nothing entered in a
        // previous dialog carries over.
        btnPayRequest.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTarakonesh.this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pay_request, null);
            Button btn5 = dialogView.findViewById(R.id.btn_5000);
            Button btn10 = dialogView.findViewById(R.id.btn_10000);
            Button btn20 = dialogView.findViewById(R.id.btn_20000);
            EditText edPrice = dialogView.findViewById(R.id.ed_price);
            EditText edDesc = dialogView.findViewById(R.id.ed_desc);
            EditText edNumber = dialogView.findViewById(R.id.ed_number);
            TextView tvWarning = dialogView.findViewById(R.id.tv_warning);
            Spinner spinner = dialogView.findViewById(R.id.sp_requset_types);

            // For type 0 the price field is disabled, so these preset buttons are the only way to
            // set its value.
            btn5.setOnClickListener(view1 -> edPrice.setText("5000"));
            btn10.setOnClickListener(view1 -> edPrice.setText("10000"));
            btn20.setOnClickListener(view1 -> edPrice.setText("20000"));

            Button btnRequest = dialogView.findViewById(R.id.btn_request);

            // A one-element array lets the spinner listener and the request lambda share a
            // changeable choice, because captured locals must be effectively final. The spinner's
            // selection callback fills it.
            PriceType[] selectedPriceType = new PriceType[1];

            // The branches below match on getId values 0 to 3, not on the spinner position, so
            // changing the order of getRequstTyps does not change which layout each type gets.
            atAdapter = new SpinAdapterPriceType(ActivityTarakonesh.this, R.layout.spin_item_smaller, PriceType.getRequstTyps());

            spinner.setAdapter(atAdapter);
            spinner.setSelection(0);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedPriceType[0] = atAdapter.getItem(i);
                    // Type 0 shows the number field and the preset buttons, then resets the price
                    // to "0" and disables it. Example: choosing this type and pressing request at
                    // once sends "0" into the check below 5000 and is rejected, until a preset
                    // button is pressed.
                    if (selectedPriceType[0].getId() == 0) {
                        edNumber.setVisibility(View.VISIBLE);
                        btn10.setVisibility(View.VISIBLE);
                        btn5.setVisibility(View.VISIBLE);
                        btn20.setVisibility(View.VISIBLE);
                        edPrice.setText("0");
                        edPrice.setEnabled(false);

                        tvWarning.setText("یکی از مبالغ 5 یا 10 یا 20 هزارتومانی را انتخاب نمایید. \n شماره سیمکارت اعتباری را در فیلد مربوطه وارد نمایید \n حداقل موجودی برای ارسال کارت شارژ باید 5 هزار باشد");
                        edNumber.setHint("شماره سیمکارت اعتباری");
                        edDesc.setHint("");
                    } else if (selectedPriceType[0].getId() == 1) {
                        edNumber.setVisibility(View.VISIBLE);
                        btn5.setVisibility(View.GONE);
                        btn10.setVisibility(View.GONE);
                        btn20.setVisibility(View.GONE);
                        edPrice.setEnabled(true);

                        tvWarning.setText("شماره 16 رقمی کارت بانکی را در فیلد مربوطه وارد نمایید\n حداقل موجودی برای واریز به کارت بانکی باید 40 هزار باشد\n نام صاحب کارت را در فیلد توضیحات وارد نمایید");
                        edNumber.setHint("شماره کارت بانکی");
                        edDesc.setHint("نام صاحب کارت بانکی");
                    } else if (selectedPriceType[0].getId() == 2) {
                        edNumber.setVisibility(View.GONE);
                        btn5.setVisibility(View.GONE);
                        btn10.setVisibility(View.GONE);
                        btn20.setVisibility(View.GONE);
                        edPrice.setEnabled(true);

                        tvWarning.setText("این مبلغ به نیابت از شما به نیازمندان داده خواهد شد.");
                        edDesc.setHint("");
                    } else if (selectedPriceType[0].getId() == 3) {
                        edNumber.setVisibility(View.GONE);
                        btn5.setVisibility(View.GONE);
                        btn10.setVisibility(View.GONE);
                        btn20.setVisibility(View.GONE);
                        edPrice.setEnabled(true);

                        tvWarning.setText("این مبلغ از طرف شما صرف هزینه های نرم افزار حفظ النور خواهد شد.");
                        edDesc.setHint("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();

            // Checks run in a fixed order: empty price, a price under 5000 for any type, a price
            // above the cached balance, then rules for the type. Example: with a balance of 30000,
            // type 1 and a price of 35000, the balance check passes but the 40000 minimum rejects
            // it.
            btnRequest.setOnClickListener(view1 -> {
                // The balance is the value getUserScores last saved, read when the button is
                // pressed; the server is not asked again here.
                int usermojoodi = storage.load_usermojoudi();
                if (edPrice.getText().toString().equals("")) {
                    FancyToast.makeText(ActivityTarakonesh.this, "مبلغ را وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                } else if (Integer.parseInt(edPrice.getText().toString()) < 5000) {
                    FancyToast.makeText(ActivityTarakonesh.this, "مبلغ را به درستی وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                } else {

                    int jprice = Integer.parseInt(edPrice.getText().toString());
                    String shomare = edNumber.getText().toString();
                    String desc = edDesc.getText().toString();
                    int requsetType = selectedPriceType[0].getId();

                    if (jprice > usermojoodi) {
                        FancyToast.makeText(ActivityTarakonesh.this, "مبلغ درخواستی از موجودی بیشتر است", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    } else {

                        // Type 0 requires a balance and a price of at least 5000 and a number of
                        // exactly 11 characters. Only the length is checked, not the characters
                        // themselves.
                        if (requsetType == 0) {
                            if (usermojoodi < 5000 || jprice < 5000) {
                                FancyToast.makeText(ActivityTarakonesh.this, "موجودی یا مبلغ درخواستی نباید کمتر از 5هزار باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                return;
                            } else {
                                if (shomare.length() != 11) {
                                    FancyToast.makeText(ActivityTarakonesh.this, "شماره سیمکارت وارد شده باید 11 رقمی باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                    return;
                                }
                            }
                        } else if (requsetType == 1) {
                            // Type 1 requires a balance and a price of at least 40000, a
                            // 16-character number and a non-empty description. Each failure shows
                            // its own toast and leaves the dialog open.
                            if (usermojoodi < 40000 || jprice < 40000) {
                                FancyToast.makeText(ActivityTarakonesh.this, "موجودی یا مبلغ درخواستی نباید کمتر از 40هزار باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                return;
                            } else {
                                if (shomare.length() != 16) {
                                    FancyToast.makeText(ActivityTarakonesh.this, "شماره کارت وارد شده باید 16 رقم باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                    return;
                                } else if (desc.equals("")) {
                                    FancyToast.makeText(ActivityTarakonesh.this, "نام صاحب حساب را وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                    return;
                                }
                            }
                        } else if (requsetType != 2 && requsetType != 3) {
                            // unknown request type: nothing is sent
                            return;
                        }

                        // Reached only for types 0 to 3 after their checks pass. The dialog closes
                        // before the server answers, so the outcome is reported only by the toast
                        // in SendPayRequsts.
                        SendPayRequsts(jprice, desc, requsetType, shomare);
                        dialog.dismiss();
                    }
                }
            });

        });
        // Switching the radio button reloads from the server every time; no list is kept between
        // switches.
        radioGroup1.setOnCheckedChangeListener((radioGroup, i) -> {

            if (i == R.id.radiotarako) {
                getTarakonesh();
            } else if (i == R.id.radiopayreq) {
                getPayRequsets();
            }
        });
        // Hides the withdrawal button when another user's records are shown, so requests are only
        // filed for the signed-in user.
        if (!thisuserid.equals(storage.getUser().getId())) {
            btnPayRequest.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the signed-in user's id, not thisuserid, so the stored score, balance and unseen
     * counts always belong to the viewer. On success the four values are saved and the balance
     * text is redrawn. A server error shows its "resp" text, and a network error only closes the
     * progress dialog.
     */
    private void getUserScores() {
        final ProgressDialog progressDialog = new ProgressDialog(ActivityTarakonesh.this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Each call builds its own queue, so stopping it once the one request finishes
            // releases that queue's threads.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, URLS.URL_GETUSERSCORES, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(ActivityTarakonesh.this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        // A missing key throws JSONException, which is caught below, so nothing is
                        // stored and the old balance stays on screen.
                        UserScore userScore = new UserScore(response.getInt("mb_score"),
                                response.getInt("usercash"),
                                response.getInt("userunseenpr")
                                ,response.getInt("userunseenprad")

                        );
                        storage.storemb_score( userScore.getAllScore() );
                        storage.store_usermojoudi( userScore.getUserCash() );
                        storage.store_userunseenpr( userScore.getUnSeenPR() );
                        storage.store_userunseenpradmin( userScore.getUnSeenPRForAdmin() );

                        tvCash.setText(MessageFormat.format("{0} اعتبار", storage.load_usermojoudi()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the progress dialog closes even when parsing fails.
                progressDialog.dismiss();
            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Uses the token from loadmb_qstoken, while SendPayRequsts signs with the
                    // user's getUserTokens instead.
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", storage.getUser().getId());

                    JSONObject jsonObject = new JSONObject(params);

                    return jsonObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            });

        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one withdrawal request. On success it shows a toast and calls getPayRequsets, so the
     * list switches to pay requests and the balance is then refreshed through getUserScores.
     */
    private void SendPayRequsts(final int jprice, final String desc, final int type, final String Number) {
        final ProgressDialog progressDialog = new ProgressDialog(ActivityTarakonesh.this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_SendPRequset, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(ActivityTarakonesh.this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        FancyToast.makeText(ActivityTarakonesh.this, "با موفقیت انجام شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        getPayRequsets();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, error -> progressDialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.getUser().getUserTokens());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);

                    Map<String, String> params = new HashMap<>();
                    params.put("uid", storage.getUser().getId());
                    // All values go as strings in the JSON, e.g. a price of 10000 becomes "10000"
                    // and type 1 becomes "1".
                    params.put("jprice", jprice + "");
                    params.put("desc", desc + "");
                    params.put("type", type + "");
                    params.put("number", Number);

                    JSONObject jsonObject = new JSONObject(params);
                    return jsonObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            // A 20-second timeout with zero retries means Volley sends the request only once, even
            // if the answer is slow.
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads thisuserid's pay requests into the list. The "resp" field holds the array as JSON
     * text, which is parsed a second time. After the list is shown, getUserScores runs, so the
     * balance catches up after every load, including the one that follows a sent request.
     */
    private void getPayRequsets() {
        final ProgressDialog progressDialog = new ProgressDialog(ActivityTarakonesh.this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, URLS.URL_GETPayRequest, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(ActivityTarakonesh.this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        String respp = response.getString("resp");
                        JSONArray jsonArray = new JSONArray(respp);
                        ArrayList<PayRequest> payRequests = new ArrayList<>();
                        PayRequest payRequest;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            // This screen has no requester name or phone to show, so both are
                            // passed as empty strings.
                            payRequest = toPayRequest(jo, "", "");

                            payRequests.add(payRequest);
                        }

                        AdaptRPayRequsetList payRequestsAdapter = new AdaptRPayRequsetList(payRequests, ActivityTarakonesh.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ActivityTarakonesh.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(payRequestsAdapter);
                        // Runs only on a successful, fully parsed answer. A JSONException in any
                        // item skips both the new list and the balance refresh.
                        getUserScores();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", thisuserid);
                    int usertype = storage.getUser().getType();
                    // Sends "1" when viewers look at their own records and their stored type
                    // otherwise. Example: a user of type 3 viewing another user's id sends
                    // usertype "3", and the same user viewing their own id sends "1".
                    params.put("usertype", (storage.getUser().getId().equals(thisuserid)) ? "1" : usertype + "");

                    JSONObject jsonObject = new JSONObject(params);

                    return jsonObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            });

        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One pay request of URL_GETPayRequest's answer. The admin's list of everyone's requests
     * (ActivityModiriatMailha) also gives the requester's name and phone.
     */
    static PayRequest toPayRequest(JSONObject jo, String userName, String userPhone) throws JSONException {
        // Every field is read with getInt or getString, so a missing key throws JSONException and
        // the caller drops the whole list. ba_type is passed to get on
        // PayRequest.GetRequsetTypes() to pick the type entry stored in the PayRequest.
        return new PayRequest(jo.getInt("ba_id"),
                jo.getString("ba_uid"),
                jo.getString("ba_adminuid"),
                jo.getInt("ba_price"),
                jo.getString("ba_shomare"),
                jo.getString("ba_desc"),
                jo.getString("ba_mdate"),
                jo.getString("ba_shdate"),
                jo.getInt("ba_state"),
                jo.getString("ba_admindesc"),
                jo.getInt("ba_userseen"),
                PayRequest.GetRequsetTypes().get(jo.getInt("ba_type")),
                jo.getString("ba_answermdate"),
                jo.getString("ba_answershdate"),
                userName,
                userPhone
        );
    }

    /**
     * Loads thisuserid's transactions the same way getPayRequsets loads pay requests, with the
     * same usertype rule, but does not refresh the balance afterwards.
     */
    private void getTarakonesh() {
        final ProgressDialog progressDialog = new ProgressDialog(ActivityTarakonesh.this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, URLS.URL_GETTarakonesh, null, response -> {
                try {
                    if (response.getBoolean("error")) {
                        FancyToast.makeText(ActivityTarakonesh.this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        String respp = response.getString("resp");
                        JSONArray jsonArray = new JSONArray(respp);
                        ArrayList<Tarakonesh> tarakoneshs = new ArrayList<>();
                        Tarakonesh tarakonesh;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // The Tarakonesh constructor takes a list of user ids, so the single
                            // es_uid is wrapped in a one-element list.
                            List<String> list = new ArrayList<>();
                            list.add(jo.getString("es_uid"));

                            tarakonesh = new Tarakonesh(
                                    jo.getInt("es_id"),
                                    jo.getString("es_adminid"),
                                    jo.getInt("es_price"),
                                    jo.getString("es_mdate"),
                                    jo.getString("es_shdate"),
                                    jo.getInt("es_jayezeid"),
                                    jo.getString("es_desc"),
                                    jo.getInt("es_type"),
                                    jo.getInt("es_qid"),
                                    jo.getInt("es_add_reduce"),
                                    list
                            );
                            tarakoneshs.add(tarakonesh);
                        }

                        // A new adapter and layout manager replace whatever list, transactions or
                        // pay requests, was shown before.
                        AdaptRTarakoneshList tarakoneshAdapter = new AdaptRTarakoneshList(tarakoneshs, ActivityTarakonesh.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ActivityTarakonesh.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(tarakoneshAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", thisuserid);
                    int usertype = storage.getUser().getType();
                    params.put("usertype", (storage.getUser().getId().equals(thisuserid)) ? "1" : usertype + "");

                    JSONObject jsonObject = new JSONObject(params);

                    return jsonObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            });

        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start after onCreate, so the
        // screen always reopens on the transaction list with fresh data.
        rbTarkonesh.setChecked(true);
        getTarakonesh();
    }
}
