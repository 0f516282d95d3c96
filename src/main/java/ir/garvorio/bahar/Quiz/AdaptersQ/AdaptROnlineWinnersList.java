/*
 * Shows a list of winners, each with a name, an optional description and an avatar fetched from a
 * per-user profile image URL. Tapping a row opens the profile activity for that winner's uid.
 * Users whose userType is 5 or more also see a delete icon, which posts the award and user ids to
 * the server with the bearer token. Only after the server reports success is the winner removed
 * from the shared list and the list redrawn. The adapter holds the caller's list itself, so these
 * removals show in the caller's list as well.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityProfile;
import ir.garvorio.bahar.Quiz.Utils.Winner;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GlideApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptROnlineWinnersList extends RecyclerView.Adapter<AdaptROnlineWinnersList.MyViewHolder> {
    Context ct;
    int userType;
    /**
     * Replaced in the constructor by the caller's list, so the empty list created here is only a
     * placeholder until then.
     */
    private List<Winner> qList = new ArrayList<>();
    /**
     * Sent as "Bearer <token>" in the Authorization header of every delete request.
     */
    private final String userToken ;
    ContentsDb cdb;

    public AdaptROnlineWinnersList(List<Winner> qList, Context ct, ContentsDb cdb, int userType, String userToken) {
        this.qList.clear();
        this.qList = qList;
        this.ct = ct;
        this.cdb = cdb;
        this.userType = userType;
        this.userToken = userToken;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_winnerlist, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        FrameLayout fl_award = holder.fl_award;
        TextView txtName = holder.txtName;
        TextView txtDesc = holder.txtDesc;
        ImageView img_delete = holder.img_delete;
        ImageView imgAvatar = holder.imgAvatar;
        txtName.setText( qList.get(position).getName());
        // A description of zero or one character hides the text view. Every other length shows it,
        // so both branches reset a recycled row.
        if (qList.get(position).getDesc().length()>1) {
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(qList.get(position).getDesc());
        }
        else txtDesc.setVisibility(View.GONE);
        // The current time in milliseconds is appended as a query, so each bind asks for a new URL
        // and no cached copy of an older avatar is shown.
        String avatarImagePath = URLS.URL_PROFILE_PREFIX+ qList.get(position).getUid()+".jpg"+"?time="+System.currentTimeMillis();
        GlideApp.with(ct).load(avatarImagePath).placeholder(R.drawable.defaultavatar).circleCrop().error(R.drawable.defaultavatar).into(imgAvatar);

        // The lambda captures the bind-time position. It stays correct because a removal calls
        // notifyDataSetChanged, which rebinds every row with new positions.
        fl_award.setOnClickListener(v->{
            Intent p = new Intent(ct, ActivityProfile.class);
            p.putExtra("puid",qList.get(position).getUid());
            ct.startActivity(p);
        });

        // Only the visibility depends on userType. The click listener below is set on every row,
        // but a GONE icon cannot be tapped.
        if (userType>=5){
            img_delete.setVisibility(View.VISIBLE);
        }
        else img_delete.setVisibility(View.GONE);

        img_delete.setOnClickListener(v -> removeWinner(qList.get(position).getAwardid(),qList.get(position).getUid(),position));
    }


    @Override
    public int getItemCount() {
        return qList.size();
    }

    /**
     * Sends the award id and user id with the bearer token. If the response's error flag is set,
     * the server's "resp" text is shown and the list stays as it is. On success, the winner that
     * was at row pos when tapped is removed locally. A network error only closes the dialog.
     */
    private void removeWinner(int awardid, String user, int pos) {
        // Read while pos still points at the tapped row, so the reply removes this object even if
        // the list shifts before the server answers.
        Winner winner = qList.get(pos);
        //Starting the progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(ct);
        // The dialog blocks further taps until the request either succeeds or fails.
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            // The null body argument is intentional. The JSON body comes from the getBody override
            // below, and the response is parsed as a JSONObject.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_DELETEUSERFROMWINNERS, null
                    , response -> {
                try {
                    if (response.getBoolean("error"))
                    {
                        FancyToast.makeText(ct,response.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                    }
                    else
                    {
                        FancyToast.makeText(ct,"با موفقیت انجام شد",FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                        // The row tapped, wherever it now is; a second reply for it removes nothing.
                        qList.remove(winner);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog closes even when the reply lacks
                // "error" or "resp".
                progressDialog.dismiss();
            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + userToken);
                    return params;
                }

                @Override
                public byte[] getBody() {
                    final Date currentTime = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentTime);
                    Map<String, String> params = new HashMap<String, String>();
                    // The award id is sent as a string. All three values go in one JSON object,
                    // encoded with the platform's default charset.
                    params.put("jid",awardid+"");
                    params.put("uid",user);
                    params.put("tok","YOUR_TOKEN");
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Matches the JSON text produced by getBody.
                    return "application/json";
                }
            };

            // A new queue is made for each delete. The finished listener stops it once this single
            // request ends, so its threads do not outlive the call.
            RequestQueue queue = Volley.newRequestQueue(ct);
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.add(request);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Looks up each row's views once, when the row is inflated, so that binding only sets their
     * content.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtDesc;
        ImageView img_delete;
        ImageView imgAvatar;
        FrameLayout fl_award;

        public MyViewHolder(View view) {
            super(view);
            fl_award = view.findViewById(R.id.mycardview);
            txtName = view.findViewById(R.id.txt_name);
            txtDesc = view.findViewById(R.id.txt_desc);
            imgAvatar = view.findViewById(R.id.imgAvatar);
            img_delete = view.findViewById(R.id.img_delete);
        }
    }
}
