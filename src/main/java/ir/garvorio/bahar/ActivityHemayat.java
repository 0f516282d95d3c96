/*
 * Lists supporter payment records fetched from the server in pages and shows them in a
 * RecyclerView whose adapter shares mDataset with this activity. onCreate requests the first page.
 * A scroll listener requests the next page once the last row is on screen, guarded by the loading
 * flag, which the response or error callback sets again. Each request posts mStartIndex and mCount
 * as a JSON body. The success callback parses the reply, appends the rows to mDataset, advances
 * the start index and tells the adapter which range was inserted.
 */
package ir.garvorio.bahar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.garvorio.bahar.adapters.AdaptRHamiList;
import ir.garvorio.bahar.classes.Hami;
import ir.garvorio.bahar.classes.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHemayat extends AppCompatActivity {
int pastVisiblesItems, visibleItemCount, totalItemCount;
    private TextView details;
    private List<Hami> mDataset;
    private RecyclerView recyclerView;
    private AdaptRHamiList adapter;
    private TextView tvHemayat;

    /**
     * Paging cursor: mStartIndex is the offset of the next page and mCount its size. Both are read
     * by getBody when the request is sent and are changed only in the success callback.
     */
    private int mStartIndex =0;
    private int mCount = 50;
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hemayat);
        details = findViewById(R.id.textView04);
        tvHemayat = findViewById(R.id.txt_eitaa_c);
        recyclerView = findViewById(R.id.recyclerview);
        tvHemayat.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://zarinp.al/example_page"))));
        details.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/donate"))));
        mDataset = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. The last row is on screen when the first
                // visible position plus the visible child count reaches the item count, for
                // example 44 + 6 >= 50 with 50 rows loaded.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set again once the page asked for is answered, so scrolls meanwhile ask nothing.
                            loading = false;
                            loadMoreData();
                        }
                    }
                }
            }

        });

        // The first page is requested before the adapter is attached. Volley delivers the response
        // later on the main thread, and by then adapter has been set.
        loadMoreData();
        adapter = new AdaptRHamiList(this,mDataset);
        recyclerView.setAdapter(adapter);
    }

    private void loadMoreData() {
         final ProgressDialog progressDialog = new ProgressDialog(ActivityHemayat.this);
        progressDialog.show();
        // A new queue is made for each call, and the finished listener stops it once its single
        // request completes, whether it succeeded or failed.
        RequestQueue queue = Volley.newRequestQueue(ActivityHemayat.this);
        queue.addRequestFinishedListener(request -> queue.stop());

      JsonObjectRequest  request = new JsonObjectRequest(Request.Method.POST, URLS.URL_HAMIAN, null, response -> {
            List<Hami> newItems = parseJson(response);
            // An empty page leaves the cursor and the list unchanged, and only the dialog and the
            // flag are reset.
            if (newItems != null && !newItems.isEmpty()) {
                mDataset.addAll(newItems);
                // Worked paging: a full first page of 50 gives start 50 and inserted range (0,
                // 50). A later page of 30 sets mCount to 30, start to 80 and the range to (50,
                // 30), and later requests then ask for 30.
                if (newItems.size() < mCount)        mCount = newItems.size();
                mStartIndex += mCount;
                adapter.notifyItemRangeInserted(mDataset.size() - mCount, mCount);
            }
            progressDialog.dismiss();
            loading = true;
        }, error -> {
            progressDialog.dismiss();
            loading = true;
        }) {
            @Override
            public Map<String, String> getHeaders() {
                 Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " );
                return headers;
            }

            @Override
            public byte[] getBody() {
                HashMap<String, String> params = new HashMap<>();
                params.put("start", mStartIndex+"");
                params.put("count", mCount+"");
                JSONObject jsonObject = new JSONObject(params);
                return jsonObject.toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }




    /**
     * Reads the resp field, which holds a JSON array encoded as a string, and builds one Hami per
     * element from id, payid, amount, name, description, mobile and created_at. On a JSONException
     * the rows read before the failing one are returned, so the result is never null.
     */
    private List<Hami> parseJson(JSONObject jsonObject) {
        List<Hami> sanads = new ArrayList<>();
        try {
            String resp = jsonObject.getString("resp");
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                int idPardakht = object.getInt("id");
                int idpayment = object.getInt("payid");
                int amount = object.getInt("amount");
                String name = object.getString("name");
                String desc = object.getString("description");
                String mobile = object.getString("mobile");
                String sdate = object.getString("created_at");

                Hami sanad = new Hami(idPardakht, idpayment,amount, name,desc,mobile, sdate);
                sanads.add(sanad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sanads;
    }
}
