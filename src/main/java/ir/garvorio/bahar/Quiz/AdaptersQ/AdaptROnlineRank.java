/*
 * Binds a list of ScoreRanks into rank rows that show rank, name, score and an avatar loaded from
 * the server, and highlights the row whose user id matches the uid given at construction. Tapping
 * a row opens ActivityProfile for that row's user. Tapping the award icon calls getJavayez, which
 * posts the current and previous Jalali month bounds to the awards endpoint. On success it hands
 * the parsed Award list to ActivityAwardList through that activity's static field and then starts
 * it. SharedStorageUtils supplies both the stored user record, whose type decides how row controls
 * are set up, and the bearer token.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityAwardList;
import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.Quiz.Utils.ScoreRanks;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GlideApp;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

public class AdaptROnlineRank extends RecyclerView.Adapter<AdaptROnlineRank.MyViewHolder> {
    /**
     * Starts empty, but the constructor replaces it with the caller's list, so adapter and caller
     * share one list and selection toggles made here are visible to the caller.
     */
    private List<ScoreRanks> rList = new ArrayList<>();
    /**
     * Locale.ENGLISH keeps ASCII digits in the formatted text, which getBody needs because it cuts
     * the year, month and day out by fixed substring offsets and parses them as ints.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * Pads a month number to two digits for the request body, so Jalali month 3 becomes "03".
     */
    DecimalFormat mFormat = new DecimalFormat("00", symbols);
    PersianDate persianDate = new PersianDate();

    UserDb db;
    ContentsDb cdb;
    Context ct;
    TranslatesDb tdb;
    private String uid;
    SharedStorageUtils storage;

    public AdaptROnlineRank(List<ScoreRanks> rList, Context ct, UserDb db, ContentsDb cdb, TranslatesDb tdb,String uid) {
        // This clear() runs on the fresh empty list before the swap below, so the caller's list is
        // left untouched.
        this.rList.clear();
        this.rList = rList;
        this.ct = ct;
        this.cdb = cdb;
        this.db = db;
        this.tdb = tdb;
        this.uid = uid;
        // Read again on every bind through getUser() and in the request for the token and user id,
        // so these reflect whatever is stored at that moment.
        storage = new SharedStorageUtils(ct);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_ranklist, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FrameLayout fl_result = holder.fl_result;
        final TextView txtRotbe = holder.txtRotbe;
        final TextView txtName = holder.txtName;
        final TextView txtScore = holder.txtScore;
        final ImageView imgAvatar = holder.imgAvatar;
        final ImageView img_award = holder.img_award;

        // Concatenating with an empty string turns the int or object into text; a null name would
        // display as "null".
        txtRotbe.setText(""+rList.get(position).getRank());
        txtName.setText(""+rList.get(position).getName());
        txtScore.setText(""+rList.get(position).getScore());
        // Thresholds are tested from the highest down, so a type of 7 takes only this first branch
        // and never reaches the type-5 check.
        if(storage.getUser().getType()>=6){
            holder.chAye.setVisibility(View.GONE);
            img_award.setVisibility(View.GONE);
            holder.chAye.setChecked(rList.get(position).isSelected());
            // The tag is rewritten on every bind, so when a recycled holder is clicked, the
            // listener reads the position of the item it currently shows.
            holder.chAye.setTag(position);
            holder.chAye.setOnClickListener(v -> {

                int pos = (Integer) holder.chAye.getTag();
                // Only the model flag is flipped; the checkbox picks the new value up through
                // setChecked on the next bind.
                rList.get(pos).setSelected(!rList.get(pos).isSelected());
            });
        } else if(storage.getUser().getType()>=5){
            holder.chAye.setVisibility(View.GONE);
            img_award.setVisibility(View.GONE);
        } else {
            holder.chAye.setVisibility(View.GONE);
            img_award.setVisibility(View.GONE);
        }



        // Appending the current time makes the URL different on each bind, so Glide does not reuse
        // an image cached under an earlier URL for the same avatar.
        String finalurl = URLS.URL_PROFILE_PREFIX+rList.get(position).getUId()+".jpg?time="+System.currentTimeMillis();
        GlideApp.with(ct).load(finalurl).placeholder(R.drawable.defaultavatar).circleCrop().error(R.drawable.defaultavatar).into(imgAvatar);
        // Both click listeners capture the position as it was when this row was bound.
        img_award.setOnClickListener(v -> {
            getJavayez(rList.get(position).getUId());
        });
        fl_result.setOnClickListener(v -> {
            Intent in = new Intent(ct, ActivityProfile.class);
            in.putExtra("puid",rList.get(position).getUId());
            ct.startActivity(in);
        });

        // Both branches set a background because holders are recycled; without the else, a reused
        // row could keep the green highlight of another user.
        if(rList.get(position).getUId().equals(uid)){
            fl_result.setBackgroundResource(R.drawable.layout_bg_green3);
        } else {

            fl_result.setBackgroundResource(R.drawable.layout_bg_dn);
        }


    }
    /**
     * Asks the server for awards and opens the award list for uidForAdd. The list goes through the
     * static ActivityAwardList.tempqlist field rather than the intent. The request body carries
     * the stored user's id, not uidForAdd.
     */
    private void getJavayez(String uidForAdd){
        // Shown before the request is queued. Both the success path, after parsing, and the error
        // listener dismiss it.
        final ProgressDialog dialog = new ProgressDialog(ct);
        dialog.setMessage("درحال ارسال اطلاعات ...");
        dialog.show();
        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETAWARDS, null, responseobj -> {
                try {
                    // The response carries a boolean "error"; "resp" is a message when it is true
                    // and JSON array text otherwise.
                    if (responseobj.getBoolean("error")) {
                        FancyToast.makeText(ct,responseobj.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                    } else {
                        // "resp" holds the array as a string, so it is parsed a second time. A
                        // missing hh_ key throws JSONException, the list is then not opened, and
                        // the dialog is still dismissed below.
                        JSONArray jsonArray = new JSONArray(responseobj.getString("resp"));
                        ArrayList<Award> listAwards = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempobj = jsonArray.getJSONObject(i);
                            listAwards.add(new Award(tempobj.getInt("hh_id"),tempobj.getString("hh_title"),tempobj.getString("hh_desc"),tempobj.getString("hh_registeddate"),tempobj.getString("hh_datetime"),tempobj.getInt("hh_qid"),tempobj.getInt("hh_state")));
                        }
                        Intent in = new Intent(ct, ActivityAwardList.class);
                        // Set before startActivity so the activity finds the list when it reads
                        // the static field.
                        ActivityAwardList.tempqlist = listAwards;
                        in.putExtra("uidForAdd",uidForAdd);
                        in.putExtra("isForAdd",true);
                        ct.startActivity(in);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }, error -> dialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The token is read from storage each time Volley builds the headers.
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }


                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    Date date = new Date();
                    String cd = dateFormat.format(date);
                    // Offsets 0–4, 5–7 and 8–10 match the yyyy-MM-dd prefix that dateFormat
                    // produces.
                    int ry = Integer.parseInt(cd.substring(0, 4));
                    int rm = Integer.parseInt(cd.substring(5, 7));
                    int rd = Integer.parseInt(cd.substring(8, 10));
                    int[] shamsiDate = persianDate.gregorian_to_jalali(ry, rm, rd);
                    // first day of the current Jalali month
                    String thisMonth = shamsiDate[0] + "/" + mFormat.format(shamsiDate[1]) + "/01 00:00:00";
                    // Steps back one month with a year wrap: month 7 gives prevm ".../06/01
                    // 00:00:00", and month 1 becomes month 12 of the previous year.
                    if (shamsiDate[1] > 1) {
                        shamsiDate[1] = shamsiDate[1] - 1;
                    } else {
                        shamsiDate[1] = 12;
                        shamsiDate[0] = shamsiDate[0] - 1;
                    }
                    // first day of the previous Jalali month
                    String prevMonth = shamsiDate[0] + "/" + mFormat.format(shamsiDate[1]) + "/01 00:00:00";
                    params.put("thism", thisMonth);
                    params.put("prevm", prevMonth);
                    params.put("uid", storage.getUser().getId());

                    JSONObject jsonObject = new JSONObject(params);
                    return jsonObject.toString().getBytes();
                }


                @Override
                public String getBodyContentType() {
                    return "application/json";
                }


            };
            // A new request queue is created for every award request.
            Volley.newRequestQueue(ct).add(jsonObjectRequest);
        }catch(JsonIOException e){
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        return rList.size();
    }

    /**
     * Caches the row's views once per inflated layout so binding does not repeat the findViewById
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox chAye;
        FrameLayout fl_result;
        TextView txtRotbe;
        TextView txtName;
        TextView txtScore;
        ImageView imgAvatar;
        ImageView img_award;

        public MyViewHolder(View v) {
            super(v);
            chAye = v.findViewById(R.id.checkBox);
            fl_result = v.findViewById(R.id.mycardview);
            txtRotbe = v.findViewById(R.id.txt_rank);
            txtName = v.findViewById(R.id.txt_name);
            txtScore = v.findViewById(R.id.txt_score);
            imgAvatar = v.findViewById(R.id.imgAvatar);
            img_award = v.findViewById(R.id.img_award);

        }
    }
}
