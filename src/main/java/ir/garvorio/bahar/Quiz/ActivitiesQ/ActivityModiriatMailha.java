/*
 * Fetches every user's pay requests each time the screen comes to the front and shows them through
 * AdaptRAdminPayRequsetList, with an empty label when none come back. Each successful reply
 * replaces the list's contents. It then builds a new adapter, giving it the stored token and the
 * admin's id along with the rows. Each row is turned into a PayRequest by
 * ActivityTarakonesh.toPayRequest, using the name and phone that this reply carries for every row.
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
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptRAdminPayRequsetList;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.PayRequest;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Financial management (admin): everyone's pay requests, with the requester's name and phone. The
 * rows' state dialog (AdaptRAdminPayRequsetList) answers a request.
 */
public class ActivityModiriatMailha extends AppCompatActivity {
    /**
     * The same list is reused across loads. It is cleared at the start of each reply, so repeated
     * onResume calls never duplicate rows.
     */
    private final List<PayRequest> payRequests = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private SharedStorageUtils storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modiriatmailha);
        recyclerView = findViewById(R.id.recyclerview);
        tvEmpty = findViewById(R.id.txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storage = new SharedStorageUtils(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the first display and every later return to
        // the screen both fetch fresh data.
        getPayRequsets();
    }

    /**
     * Asks for the requests of all users ("uid" "all") with the admin's type, as ActivityTarakonesh
     * asks for one user's.
     */
    private void getPayRequsets() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        // The dialog is dismissed on both the success and the error path; on success, only after
        // the new adapter is in place.
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETPayRequest, null, response -> {
            payRequests.clear();
            try {
                // An error reply shows the server's resp text as the message. It then falls
                // through and sets an adapter over the empty list, so the empty label appears.
                if (response.getBoolean("error")) {
                    FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                } else {
                    JSONArray jsonArray = new JSONArray(response.getString("resp"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        payRequests.add(ActivityTarakonesh.toPayRequest(jo, jo.getString("name"), jo.getString("phone")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is built for each load instead of notifying the old one. The token and
            // admin id are read from storage at this moment.
            recyclerView.setAdapter(new AdaptRAdminPayRequsetList(payRequests, this, storage.loadmb_qstoken(), storage.getUser().getId()));
            tvEmpty.setVisibility(payRequests.isEmpty() ? View.VISIBLE : View.GONE);
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            FancyToast.makeText(this, "خطا در دریافت اطلاعات", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read each time headers are built, so the value stored at send time
                // is the one used.
                headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                // The literal all goes where the other screen sends one user's id. The stored
                // user's type is sent as a string, e.g. type 2 becomes "2".
                params.put("uid", "all");
                params.put("usertype", storage.getUser().getType() + "");
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        Volley.newRequestQueue(this).add(request);
    }
}
