/*
 * Drives phone-number sign-in in three network steps: sendcode posts the phone to request a
 * verification code and starts a four-minute StartTimer, checkcode posts the phone with the typed
 * code and, on a plain "true" reply, cancels that timer and calls login, and login fetches the
 * account and picks the next screen. All three requests read the phone from edPhone when Volley
 * builds the body, so the field must still hold the number while they run. SharedStorageUtils
 * holds the shared state: the saved user, the logged-in flag and a phone kept for the "bahar"
 * course flow. onCreate can skip all of this and forward at once when storage already reports a
 * login.
 */
package ir.garvorio.bahar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityClients;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityEditProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizStart;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfRegisterInDore;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.classes.UserLevel;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {
    private EditText ed_code, edPhone;
    private Button btLogin,btGetCode;
    private TextView tvDesc,tvPhone,tvTimer;
    /**
     * Set only by a successful sendcode reply and cancelled by checkcode once the code is
     * accepted; it stays null until the first successful sendcode.
     */
    StartTimer counter;
    private ContentsDb cdb;
    SharedStorageUtils storage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        ed_code=findViewById(R.id.ed_code);
        edPhone=findViewById(R.id.ed_phone);
        btLogin=findViewById(R.id.btn_login);
        btGetCode=findViewById(R.id.btn_getcode);
        tvDesc=findViewById(R.id.txtdesc);
        tvPhone = findViewById(R.id.tx_phone);
        tvTimer = findViewById(R.id.tx_timer);

        //---database
        cdb = ContentsDb.getInstance(this);
        cdb.open();

        storage = new SharedStorageUtils(getApplicationContext());

        // When this flag is set and the link equals "bahar", every route below ends at
        // ListOfRegisterInDore with the phone stored via storebaharPhone, instead of the profile
        // or clients screen.
        boolean needRedirectAfterLogin = getIntent().getBooleanExtra("needRedirectAfterLogin", false);
        String afterLoginLink = getIntent().getStringExtra("afterloginlink");

        // A saved login skips verification: it goes to ActivityClients, or to the course list for
        // the "bahar" link after copying the saved user's phone into the bahar slot.
        if (storage.isLoggedIn()){
            Intent intent = new Intent(ActivityLogin.this, ActivityClients.class);
            if(needRedirectAfterLogin && afterLoginLink!=null && afterLoginLink.equals("bahar")) {
                storage.storebaharPhone(storage.getUser().getPhone());
                intent=new Intent(this, ListOfRegisterInDore.class);
            }
            // finish() removes this screen from the back stack, so Back from the next screen does
            // not return to the login form.
            finish();
            startActivity(intent);
        }
        else if(storage.loadbaharPhone()!=null && needRedirectAfterLogin && afterLoginLink!=null && afterLoginLink.equals("bahar")){
            Intent intent=new Intent(this, ListOfRegisterInDore.class);
            finish();
            startActivity(intent);
        }

        btGetCode.setOnClickListener(view -> {
            if(!edPhone.getText().toString().trim().equals("")) {
                // Only the trimmed length is checked, and it must be exactly 11 characters before
                // a code is requested.
                if (edPhone.getText().toString().trim().length() != 11)
                    FancyToast.makeText(this, "شماره تلفن باید 11 رقمی باشد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                else
                    sendcode();
            }else
                FancyToast.makeText(this, "لطفا شماره همراه را وارد کنید.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        });

        btLogin.setOnClickListener(view -> {
            if(!ed_code.getText().toString().trim().equals("")){
                // The code must be exactly 6 characters after trimming; the redirect extras read
                // in onCreate are passed through so login can route with them.
                if (ed_code.getText().toString().trim().length() != 6)
                    FancyToast.makeText(this, "کد وارد شده باید 6 رقمی باشد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                else
                    checkcode(needRedirectAfterLogin, afterLoginLink);
            }else
                FancyToast.makeText(this, "لطفا کد تایید را وارد کنید.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        });
    }
    //region login
    private void login(final boolean needRedirectAfterLogin, String afterLoginLink) {
        // The dialog is dismissed in both callbacks; if parsing throws JSONException the catch
        // falls through to the dismiss at the end of the success callback.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("درحال ارسال اطلاعات ...");
        pDialog.show();

        try {
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, URLS.URL_LOGIN, null, response -> {
                try {
                    // A true error flag means the server refused the phone, and resp then carries
                    // the message shown in the error toast.
                    final boolean error = response.getBoolean("error");
                    if (!error){

                        Intent intent;
                        // resp is either the literal "no user" for an unknown phone, or a JSON
                        // object encoded as a string that has to be parsed a second time.
                        if(response.getString("resp").equals("no user")){

                            // Unknown phones go to ActivityEditProfile in register mode
                            // (registeroredit false) carrying the phone, unless the bahar flow
                            // only needs the verified number.
                            if(needRedirectAfterLogin && afterLoginLink!=null && afterLoginLink.equals("bahar")) {
                                intent = new Intent(ActivityLogin.this, ListOfRegisterInDore.class);
                                storage.storebaharPhone(edPhone.getText().toString());
                            }else {
                                intent = new Intent(ActivityLogin.this, ActivityEditProfile.class);
                                intent.putExtra("registeroredit", false);
                                intent.putExtra("userphonenumber", edPhone.getText().toString());

                                intent.putExtra("isfromlogin", true);

                                if (needRedirectAfterLogin) {
                                    intent.putExtra("hasafterloginlink", true);
                                    intent.putExtra("afterLoginLink", afterLoginLink);
                                }
                            }
                        }
                        else {

                            JSONObject jsonObject = new JSONObject(response.getString("resp"));

                            // completed 0 means an unfinished profile: the user is saved but
                            // storage.Login() is not called, so onCreate will not treat them as
                            // logged in on a later visit.
                            if (jsonObject.getInt("completed") == 0) {
                                intent = new Intent(ActivityLogin.this, ActivityEditProfile.class);
                                intent.putExtra("registeroredit", true);

                                intent.putExtra("isfromlogin", true);

                                // the courses need only the verified phone, not a complete profile
                                if(needRedirectAfterLogin && afterLoginLink!=null && afterLoginLink.equals("bahar")) {
                                    intent = new Intent(ActivityLogin.this, ListOfRegisterInDore.class);
                                    storage.storebaharPhone(edPhone.getText().toString());
                                }
                                else if(needRedirectAfterLogin){
                                    intent.putExtra("hasafterloginlink", true);
                                    intent.putExtra("afterLoginLink", afterLoginLink);
                                }

                                // The last two UserLevel arguments are fixed at 0 rather than read
                                // from the response.
                                UserLevel userLevel = new UserLevel(jsonObject.getInt("medals"), jsonObject.getInt("sath"), jsonObject.getInt("QuizCount"),
                                        jsonObject.getInt("CorrectCount"), jsonObject.getInt("Count1Rank"), jsonObject.getInt("Count2Rank"),
                                        jsonObject.getInt("Count3Rank"),  0, 0);

                                // Every key is read with getString or getInt, so a missing or
                                // non-numeric field throws JSONException, skips navigation and
                                // leaves the user on this screen.
                                User user = new User(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("phone"), jsonObject.getInt("age"),
                                        jsonObject.getInt("mahfoozat"), jsonObject.getInt("citycode"), jsonObject.getInt("jensiat"), jsonObject.getInt("type"),
                                        jsonObject.getInt("mb_score"), jsonObject.getInt("avatarid"), jsonObject.getInt("completed"), jsonObject.getString("chphone"), userLevel,
                                        jsonObject.getInt("hamihefz"),jsonObject.getInt("khademolqoran"), jsonObject.getString("token")
                                );

                                storage.SaveUserData(user);
                            } else {
                                intent = new Intent(ActivityLogin.this, ActivityClients.class);

                                UserLevel userLevel = new UserLevel(jsonObject.getInt("medals"), jsonObject.getInt("sath"), jsonObject.getInt("QuizCount"),
                                        jsonObject.getInt("CorrectCount"), jsonObject.getInt("Count1Rank"), jsonObject.getInt("Count2Rank"),
                                        jsonObject.getInt("Count3Rank"),  0, 0);

                                User user = new User(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("phone"), jsonObject.getInt("age"),
                                        jsonObject.getInt("mahfoozat"), jsonObject.getInt("citycode"), jsonObject.getInt("jensiat"), jsonObject.getInt("type"),
                                        jsonObject.getInt("mb_score"), jsonObject.getInt("avatarid"), jsonObject.getInt("completed"), jsonObject.getString("chphone"), userLevel,
                                        jsonObject.getInt("hamihefz"),jsonObject.getInt("khademolqoran"), jsonObject.getString("token")
                                );


                                storage.SaveUserData(user);
                                // Only completed profiles are marked logged in; saving and login
                                // both happen before the redirect target is chosen, so the next
                                // screen can read the stored user.
                                storage.Login();

                                if(needRedirectAfterLogin && afterLoginLink!=null && afterLoginLink.equals("bahar")) {
                                    intent = new Intent(ActivityLogin.this, ListOfRegisterInDore.class);
                                    storage.storebaharPhone(edPhone.getText().toString());
                                }
                                else if(needRedirectAfterLogin) {
                                    // Any other redirect link sends a completed user to
                                    // ActivityOnlineQuizStart with the link instead of
                                    // ActivityClients.
                                    intent = new Intent(ActivityLogin.this, ActivityOnlineQuizStart.class);
                                    intent.putExtra("hasafterloginlink", true);
                                    intent.putExtra("afterLoginLink", afterLoginLink);
                                }
                            }
                            // Added to whichever intent the branches above chose, including the
                            // course list.
                            intent.putExtra("userphonenumber", edPhone.getText().toString());
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        FancyToast.makeText(this,response.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }, error -> {
                // Network failures only close the dialog; no message is shown and the form stays
                // where it was.
                pDialog.dismiss();
            }){
                @Override
                public String getBodyContentType() {
                    return  "application/json";
                }
                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    // Built when Volley sends the request, from the current text of edPhone.
                    params.put("hthpj_phone", edPhone.getText().toString());
                    params.put("hthpj_tknl", "<LOGIN_TOKEN>");
                    return new JSONObject(params).toString().getBytes();
                }}
            ;
            // A new queue per request; the finished listener stops it once its single request
            // completes, so its worker threads are not left running.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

            requestQueue.add(jsonObjectRequest);
        }
        catch (JsonIOException jse){
            jse.printStackTrace();
        }
    }
    //endregion

    //region GetCode
    private void sendcode() {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("درحال ارسال اطلاعات ...");
        pDialog.show();

        try {
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, URLS.URL_GetCode, null, response -> {
                try {
                    boolean error = response.getBoolean("error");
                    String all = String.valueOf(response);
                    if (!error && !all.isEmpty()) {
                        FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                        // Switches the form to the code step: the phone field, its label and the
                        // get-code button hide, and the code field and login button appear.
                        ed_code.setVisibility(View.VISIBLE);
                        edPhone.setVisibility(View.GONE);
                        tvPhone.setVisibility(View.GONE);
                        btLogin.setVisibility(View.VISIBLE);
                        btGetCode.setVisibility(View.GONE);
                        tvDesc.setText("کدی که به شماره شما ارسال شده است را وارد نمایید");

                        // four-minute countdown for entering the code
                        counter = new StartTimer(4*1 * 1 * 60 * 1000, 1000);
                        // Each 1000 ms tick relabels the login button; after 4 * 60 * 1000 =
                        // 240000 ms onFinish returns the form to the phone step.
                        counter.start();
                    } else {
                        FancyToast.makeText(this,response.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }, error -> {
                pDialog.dismiss();
            }){
                @Override
                public String getBodyContentType() {
                    return  "application/json";
                }

                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("hthpj_phone", edPhone.getText().toString());
                    params.put("hthpj_tknfs", "<SEND_CODE_TOKEN>");
                    return new JSONObject(params).toString().getBytes();
                }}
                ;

            // Same queue pattern as in login: one queue per request, stopped once that request
            // finishes.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

            requestQueue.add(jsonObjectRequest);
        }
        catch (JsonIOException jse){
            jse.printStackTrace();
        }

    }
    //endregion

    //region CheckCode
    private void checkcode(final boolean needRedirectAfterLogin, String afterLoginLink) {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("درحال ارسال اطلاعات ...");
        pDialog.show();

        try {
            // CheckCode replies with a bare string rather than JSON, hence a StringRequest and the
            // exact string comparisons below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_CheckCode, response -> {

                String all = String.valueOf(response);
                // A reply matching none of these branches only closes the dialog, leaving the code
                // step and the countdown as they were.
                if (all.equals("no") || all.equals("")) {
                    FancyToast.makeText(this, "خطایی به وجود آمده با پشتیبانی نرم افزار مطرح نمایید.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                } else if (all.equals("true")) {
                    // Stops the countdown so onFinish cannot clear the phone field while login
                    // still reads it at send time.
                    counter.cancel();
                    login(needRedirectAfterLogin, afterLoginLink);
                } else if (all.equals("false")) {
                    FancyToast.makeText(this, "کد وارد شده اشتباه است", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
                pDialog.dismiss();
            }, error -> {
                pDialog.dismiss();
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {

                    Map<String, String> params = new HashMap<>();
                    // The phone field is hidden during the code step but still holds the number
                    // sent with sendcode, which is what the server checks the code against.
                    params.put("hthpj_phone", edPhone.getText().toString());
                    params.put("hthpj_acode", ed_code.getText().toString());
                    params.put("hthpj_tknfs", "<CHECK_CODE_TOKEN>");
                    return new JSONObject(params).toString().getBytes();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

            requestQueue.add(stringRequest);
        }
        catch (JsonIOException jse){
            jse.printStackTrace();
        }
    }
    //endregion
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inner class so its callbacks can reach the activity's views; it reverts the form to the
     * phone step when the code window runs out.
     */
    public class StartTimer extends CountDownTimer {

        StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the phone step and clears the number, so a new code must be requested after
            // the window expires.
            btGetCode.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.GONE);
            tvDesc.setText("");

            ed_code.setVisibility(View.GONE);
            edPhone.setVisibility(View.VISIBLE);
            edPhone.setText("");
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds within the current minute: for 125000 ms this is 125 - 2 * 60 = 5.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    -TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

            String timeString = "";

            // Minutes appear only while at least one remains, less whole hours: 125000 ms gives
            // "2:5" with unpadded seconds, while 45000 ms gives just "45".
            if(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)>0)
                timeString+= minutes - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) +":";

            timeString+=seconds;

            // The countdown is shown inside the login button label, which is visible only during
            // the code step.
            btLogin.setText("ثبت کد: (" +timeString +")");
        }


    }
}
