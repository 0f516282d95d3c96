/*
 * Shows the stored phone's registrations as a scrolling list, fetched from the server each time
 * the screen comes to the foreground. onCreate wires the views, opens the three local databases
 * and sets the RecyclerView's layout manager. onResume, which Android calls after onCreate, then
 * runs getRegisterList. That method posts the stored phone and the current time with the stored
 * bearer token, parses the returned array into DoreRegister objects and hands them to a new
 * AdaptRRegList. Two controls leave the screen: one opens ActivityRegisterCodeMelli, and the popup
 * menu logs out.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptRRegList;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.DoreRegister;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfRegisterInDore extends AppCompatActivity {

    UserDb db;
    TranslatesDb tdb;
    ContentsDb cdb;
    /**
     * The fixed English locale keeps the timestamp in ASCII digits whatever the device language,
     * so the server receives the pattern yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    SharedStorageUtils storage;
    RecyclerView recyclerView;
    TextView tvOnvan;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list on first show and again whenever
        // the user comes back to this screen.
        getRegisterList();
    }

    ConstraintLayout flNewRegoster, layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listof_online_dore_register);
        recyclerView = findViewById(R.id.recyclerview);

        tvOnvan = findViewById(R.id.txt_onvan);
        flNewRegoster = findViewById(R.id.fl_newregister);
        layEmpty = findViewById(R.id.lay_empty);
        ImageView img = findViewById(R.id.listmenu);

        storage = new SharedStorageUtils(getApplicationContext());
        db = UserDb.getInstance(this);
        db.open();
        tdb = TranslatesDb.getInstance(this);
        tdb.open();

        cdb = ContentsDb.getInstance(this);
        cdb.open();

        flNewRegoster.setOnClickListener(view -> {
            Intent intent = new Intent(ListOfRegisterInDore.this, ActivityRegisterCodeMelli.class);
            // Finishing before starting the next screen removes this list from the back stack, so
            // pressing Back on the registration screen does not return here.
            finish();
            startActivity(intent);
        });



        img.setOnClickListener(view -> {
            PopupMenu popup1 = new PopupMenu(ListOfRegisterInDore.this, view);

            popup1.getMenuInflater().inflate(R.menu.logoutmenu, popup1.getMenu());
            popup1.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.exit) {
                    // Clears the stored session and closes the screen; any other menu item is
                    // consumed with no action because the listener returns true.
                    storage.logout();
                    finish();
                }

                return true;
            });
            popup1.show();
        });

        // The adapter is attached only when the first successful response arrives; until then the
        // RecyclerView has a layout manager but no adapter.
        adapter = null;
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ListOfRegisterInDore.this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Replaced with a new list on every successful response, so entries never accumulate across
     * reloads.
     */
    List<DoreRegister> qlist = new ArrayList<>();
    AdaptRRegList adapter;

    private void getRegisterList() {
        // A new dialog is shown on each call; the success path dismisses it after the catch, so a
        // JSON parse failure also closes it, and the error listener closes it too.
        ProgressDialog progressDialog = new ProgressDialog(ListOfRegisterInDore.this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(ListOfRegisterInDore.this);
            // Each call builds its own queue; stopping it once its single request finishes ends
            // that queue's threads instead of leaving one set running for every resume.
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    URLS.URL_GETRegList, null,
                    response -> {
                        try {
                            if (response.getBoolean("error")) {
                                FancyToast.makeText(ListOfRegisterInDore.this, response.getString("resp"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            } else {
                                DoreRegister doreRegister;
                                // The array arrives under resp as a string, so it is read as text
                                // and parsed a second time here.
                                String jstring = response.getString("resp");
                                JSONArray jsonArray = new JSONArray(jstring);
                                qlist = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject json = jsonArray.getJSONObject(i);

                                    // Every key is required: a missing or wrongly typed field
                                    // throws JSONException, which skips the rest of the loop and
                                    // the adapter update, so the previous list stays on screen.
                                    doreRegister = new DoreRegister(json.getInt("id"),
                                            json.getInt("doreid"),
                                            json.getString("phone"),
                                            json.getString("mellicode"),
                                            json.getString("uid"),
                                            json.getString("name"),
                                            json.getString("family"),
                                            json.getString("father"),
                                            json.getInt("type"),
                                            json.getString("birth"),
                                            json.getString("birthmiladi"),
                                            json.getString("pers"),
                                            json.getString("parentname"),
                                            json.getInt("ostan"),
                                            json.getString("ostanName"),
                                            json.getInt("sherkat"),
                                            json.getString("sherkatName"),
                                            json.getInt("reshte"),
                                            json.getString("reshteName"),
                                            json.getString("pic"),
                                            json.getString("card"),
                                            json.getInt("group"),
                                            json.getInt("editEnabled"),
                                            json.getInt("mainSherkat"));

                                    qlist.add(doreRegister);

                                }
                                tvOnvan.setText("لیست آزمون های آنلاین");
                                // An empty array still reaches this point, setting the title and
                                // attaching an adapter with no rows.
                                adapter = new AdaptRRegList(ListOfRegisterInDore.this, qlist);

                                recyclerView.setAdapter(adapter);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }, error -> {
                // Network or HTTP failures only close the dialog; no message is shown and the old
                // list stays.
                progressDialog.dismiss();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return params;
                }

                @Override
                public byte[] getBody() {
                    //Creating a Date object
                    Date date = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // The timestamp is taken when Volley asks for the body, not when
                    // getRegisterList was called.
                    String thisDate = dateFormat.format(cal.getTime());
                    Map<String, String> params = new HashMap<>();
                    // Concatenating with an empty string turns a null stored phone into the text
                    // null instead of throwing.
                    params.put("phone", "" + storage.loadbaharPhone());
                    params.put("thisdate", thisDate);
                    Log.e("jlog", new JSONObject(params).toString());
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }


            };

            queue.add(jsonObjectRequest);

        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }
}
