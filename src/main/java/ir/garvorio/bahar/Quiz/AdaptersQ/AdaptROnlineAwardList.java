/*
 * Binds award rows and turns taps into server calls through one helper, Send. Send posts a JSON
 * body with the bearer token, shows a progress dialog and calls the given OnDone only when the
 * reply's error flag is false. Winner lookups pass the reply on to ShowWinners, which builds a
 * dialog around a new RecyclerView. State toggles change the Award in aList, but only once the
 * server has agreed, and then redraw that row. All requests share the token and the admin id given
 * at construction.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.Quiz.Utils.Winner;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awards with title, description, end date and state. A tap shows the award's winners in a dialog
 * through AdaptROnlineWinnersList; in "add" mode (isForAdd) it instead asks to add user
 * uidForAdd to the award's winners. userType 6 and above can tap the state to switch the award
 * between active (1, as ActivityDesignAward creates it) and finished (0).
 *
 * Bodies are JSON strings with the bearer token: winners {"jid"}, answered by {"error","resp"}
 * where resp is a JSON array of {jid, uid, name, desc}; add {"jid","uid","adminid"}; state
 * {"jid","state","adminid"}; both answered by {"error","resp"}.
 */
public class AdaptROnlineAwardList extends RecyclerView.Adapter<AdaptROnlineAwardList.MyViewHolder> {
    private final List<Award> aList;
    private final Context ct;
    private final ContentsDb cdb;
    private final int userType;
    private final String userId;
    private final String userToken;
    /**
     * Read only in add mode.
     */
    private final String uidForAdd;
    /**
     * Chooses what a row tap does; fixed for the adapter's life.
     */
    private final boolean isForAdd;

    /**
     * aList is kept as given, so setState on its items shows after notifyItemChanged.
     */
    public AdaptROnlineAwardList(List<Award> aList, Context ct, ContentsDb cdb, int userType, String userId, String userToken, String uidForAdd, boolean isForAdd) {
        this.aList = aList;
        this.ct = ct;
        this.cdb = cdb;
        this.userType = userType;
        this.userId = userId;
        this.userToken = userToken;
        this.uidForAdd = uidForAdd;
        this.isForAdd = isForAdd;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Award award = aList.get(position);
        holder.txtTitle.setText(award.getTitle());
        holder.txtDesc.setText(award.getDesc());
        // datetime is shown as the server sent it, after a deadline prefix.
        holder.txtDate.setText("مهلت: " + award.getDatetime());
        // Any state other than 1 is shown as finished.
        if (award.getState() == 1) {
            holder.txtValue.setText("فعال");
            holder.txtValue.setTextColor(0xFF2E7D32);
        } else {
            holder.txtValue.setText("پایان یافته");
            holder.txtValue.setTextColor(0xFF757575);
        }

        // Set on every bind and capturing this row's Award, so a recycled holder acts on its new
        // item.
        holder.itemView.setOnClickListener(v -> {
            if (isForAdd) {
                new AlertDialog.Builder(ct)
                        .setMessage("کاربر به برندگان «" + award.getTitle() + "» اضافه شود؟")
                        .setPositiveButton("بله", (dialog, which) -> {
                            Map<String, String> params = new HashMap<>();
                            params.put("jid", award.getId() + "");
                            params.put("uid", uidForAdd);
                            params.put("adminid", userId);
                            Send(URLS.URL_ADDUSERTOWINNERS, params, response ->
                                    FancyToast.makeText(ct, "کاربر به برندگان اضافه شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show());
                        })
                        .setNegativeButton("خیر", (dialog, which) -> dialog.cancel())
                        .show();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("jid", award.getId() + "");
                // resp is a string holding the winners array; if it does not parse, the
                // JSONException is caught and printed in Send and no dialog appears.
                Send(URLS.URL_GETWINNERS, params, response -> ShowWinners(award, new JSONArray(response.getString("resp"))));
            }
        });

        // Only admins get a listener; a recycled holder loses the previous row's.
        if (userType >= 6) {
            holder.txtValue.setOnClickListener(v -> {
                // Read at tap time from the Award: 1 becomes 0, and any other value becomes 1.
                int newState = award.getState() == 1 ? 0 : 1;
                Map<String, String> params = new HashMap<>();
                params.put("jid", award.getId() + "");
                params.put("state", newState + "");
                params.put("adminid", userId);
                Send(URLS.URL_CHANGEAWARDSTATE, params, response -> {
                    // The local state changes only after the server confirms, so an error reply
                    // leaves the row as it was.
                    award.setState(newState);
                    // The position is read when the reply arrives, so a row that has moved since
                    // the tap is still the one redrawn.
                    notifyItemChanged(holder.getAdapterPosition());
                });
            });
        } else holder.txtValue.setOnClickListener(null);
    }

    /**
     * A missing key throws JSONException, which the catch in Send handles.
     */
    private void ShowWinners(Award award, JSONArray jsonArray) throws JSONException {
        List<Winner> winners = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            // Every winner object needs all four keys; one missing key ends the whole list with no
            // dialog.
            winners.add(new Winner(jo.getInt("jid"), jo.getString("uid"), jo.getString("name"), jo.getString("desc")));
        }
        // An empty list gives a toast instead of an empty dialog.
        if (winners.isEmpty()) {
            FancyToast.makeText(ct, "هنوز برنده ای برای این جایزه ثبت نشده است", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            return;
        }
        RecyclerView rv = new RecyclerView(ct);
        rv.setLayoutManager(new LinearLayoutManager(ct));
        // The winners adapter gets the same databases, user type and token as this one.
        rv.setAdapter(new AdaptROnlineWinnersList(winners, ct, cdb, userType, userToken));
        new AlertDialog.Builder(ct)
                .setTitle("برندگان " + award.getTitle())
                .setView(rv)
                .setPositiveButton("بستن", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Callback for a reply without the error flag; it may throw JSONException, which Send catches.
     */
    private interface OnDone {
        void onDone(JSONObject response) throws JSONException;
    }

    /**
     * Posts params as a JSON object with the bearer token. An error flag shows the server's
     * "resp" text; otherwise onDone gets the reply.
     */
    private void Send(String url, Map<String, String> params, OnDone onDone) {
        // One dialog per call, dismissed on both the reply path and the error path.
        final ProgressDialog progressDialog = new ProgressDialog(ct);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            try {
                if (response.getBoolean("error"))
                    FancyToast.makeText(ct, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                else
                    onDone.onDone(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed after the callback has run, also when the callback threw a JSONException.
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            FancyToast.makeText(ct, "خطا در ارتباط با سرور", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + userToken);
                return headers;
            }

            @Override
            public byte[] getBody() {
                // params becomes a flat JSON object of strings, so numbers such as jid and state
                // are sent as text.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // A new request queue is made for each call.
        Volley.newRequestQueue(ct).add(request);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    /**
     * Holds the views of the item_info layout; txtValue shows the state and, for users of type 6
     * and above, also takes the toggle tap.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtValue;
        TextView txtDesc;
        TextView txtDate;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtValue = view.findViewById(R.id.txt_value);
            txtDesc = view.findViewById(R.id.txt_desc);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }
}
