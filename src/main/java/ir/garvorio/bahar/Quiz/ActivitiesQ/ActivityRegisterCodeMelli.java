/*
 * Takes a 10-character code from edMcode and posts it, with the stored phone, to the
 * registration-code address, authenticating with the stored bearer token. On "ok", the response's
 * company list is parsed and handed, together with a DoreRegister, to ActivityRegisterFardi
 * through that class's static fields before that screen starts and this one finishes. In edit mode
 * the request is sent straight from onCreate, using the registration in tempDoreRegister, which a
 * caller must set before starting this screen. The responses "repeat", "no" and empty show an
 * error toast and leave the screen open.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Company;
import ir.garvorio.bahar.classes.DoreRegister;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterCodeMelli extends AppCompatActivity {

    private TextView tvDesc;
    private EditText edMcode;
    private Button btSubmit;
    private ContentsDb cdb;

    SharedStorageUtils storage;
    /**
     * tempDoreRegister is a static hand-off slot filled by the caller. doreRegister receives it in
     * edit mode and is passed on unchanged.
     */
    public static DoreRegister doreRegister,tempDoreRegister;
    private boolean isEdit;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.ENGLISH);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code_melli);

        edMcode=findViewById(R.id.ed_mcode);
        btSubmit=findViewById(R.id.btn_submit);
        tvDesc=findViewById(R.id.txtdesc);




        cdb = ContentsDb.getInstance(this);
        cdb.open();

        storage=new SharedStorageUtils(getApplicationContext());

        // isEdit comes from the "isEdit" intent extra and defaults to false.
        isEdit=getIntent().getBooleanExtra("isEdit",false);
        if(isEdit){
            doreRegister=tempDoreRegister;
            sendcode();
        }



        btSubmit.setOnClickListener(v -> {
            // Only the trimmed length is tested: exactly 10 characters passes.
            if(edMcode.getText().toString().trim().length()!=10){
                FancyToast.makeText(ActivityRegisterCodeMelli.this,"کد ملی باید 10 رقمی باشد.",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                return;
            }
            sendcode();
        });

    }

    private void sendcode() {
        // The dialog is dismissed in both the response and error handlers. On a JSONException it
        // is still dismissed, because dismiss follows the catch block.
        final ProgressDialog prgrs = new ProgressDialog(this);
        prgrs.setMessage("درحال ارسال اطلاعات ...");
        prgrs.show();


        Log.e("URL",URLS.URL_RegMCode);
        try {
            // Each call builds its own queue, and the queue is stopped as soon as its request
            // finishes.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // The JSON body argument is null because getBody below supplies the bytes.
            JsonObjectRequest jobrequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_RegMCode, null,
                    response -> {
                        try {
                            Log.e("response",response.toString());
                            // Both olddata and resp are read before any branch. If either key is
                            // missing, a JSONException is thrown and every branch is skipped.
                            boolean oldData= response.getBoolean("olddata");
                            String resp = response.getString("resp");
                            // Any resp other than repeat, empty, no or ok dismisses the dialog
                            // without a message.
                            if(resp.equals("repeat")){


                                FancyToast.makeText(ActivityRegisterCodeMelli.this,"قبلا با این کد ملی ثبت نام کرده اید",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();


                            }else if(resp.equals("")||resp.equals("no")){
                                FancyToast.makeText(ActivityRegisterCodeMelli.this,"خطایی اتفاق افتاده است",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();



                            }else if(resp.equals("ok")){
                                // complist arrives as a string containing a JSON array, so it is
                                // parsed a second time.
                                String complist= response.getString("complist");
                                JSONArray json = new JSONArray(complist);
                                ArrayList<Company> companyList=new ArrayList<>();
                                for (int i = 0 ; i < json.length(); i++) {
                                    JSONObject compaObj = json.getJSONObject(i);
                                    Company company = new Company(compaObj.getInt("id"),
                                            compaObj.getInt("parent"),
                                            compaObj.getString("title"),
                                            compaObj.getInt("sort"),
                                            compaObj.getInt("editEnabled"),
                                            compaObj.getInt("registerEnabled"));

                                    companyList.add(company);
                                }



                                Intent i=new Intent(ActivityRegisterCodeMelli.this,ActivityRegisterFardi.class);

                                i.putExtra("isEdit",isEdit);
                                i.putExtra("hasOld",oldData);

                                // Data is passed through static fields, which must be set before
                                // startActivity.
                                ActivityRegisterFardi.tempCompanyList=companyList;

                                DoreRegister temp_doreRegister=new DoreRegister();

                                // There are three cases. Edit mode passes doreRegister. Existing
                                // data passes the code in the "mcode" extra along with an empty
                                // DoreRegister. A new registration gets the code, the stored phone
                                // and id 0.
                                if(isEdit){
                                    temp_doreRegister=doreRegister;
                                }else{
                                    if(oldData){
                                        i.putExtra("mcode",edMcode.getText().toString().trim());
                                    }else {
                                        temp_doreRegister.setMelliCode(edMcode.getText().toString().trim());
                                        temp_doreRegister.setPhone(storage.loadbaharPhone());
                                        temp_doreRegister.setId(0);
                                    }
                                }

                                ActivityRegisterFardi.tempdoreRegister=temp_doreRegister;



                                startActivity(i);
                                // Finishing this screen means going back from the next screen does
                                // not return here.
                                finish();



                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        prgrs.dismiss();
                    },
                    error -> {
                        Log.e("Volley", error.toString());
                        prgrs.dismiss();
                    }
            )
                {


                    // The body is a JSON object with mcode and phone. In edit mode, mcode is the
                    // fixed value 444 instead of the typed field.
                    @Override
                    public byte[] getBody() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (isEdit){
                            params.put("mcode","444");
                        }else {
                            params.put("mcode", edMcode.getText().toString().trim());
                        }
                        params.put("phone", storage.loadbaharPhone());
                        JSONObject json = new JSONObject(params);
                        Log.e("jlog",json.toString());
                        // String.getBytes() encodes with the platform's default charset.
                        return new JSONObject(params).toString().getBytes();


                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The token is read from storage on each request, so it reflects the
                        // current stored value.
                        headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        // This content type matches the JSON text produced by getBody.
                        return "application/json";
                    }
                };
            requestQueue.add(jobrequest);

        } catch (JsonIOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
