/*
 * Lists the ranked results of one online quiz. Each row shows rank, name, right and wrong counts,
 * score and avatar, plus the time spent when the quiz is timed. Rows ranked 10 or better also show
 * the bonus points for their tier. Tapping a row opens that participant's profile. The award icon
 * calls getJavayez: it POSTs the current and previous Shamsi month starts with the bearer token
 * from SharedStorageUtils. If the call succeeds, it opens ActivityAwardList with the returned
 * awards in a static field, marked for adding to that row's user.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityAwardList;
import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.Quiz.Utils.QuizResult;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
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

public class AdaptROnlineQuizResult extends RecyclerView.Adapter<AdaptROnlineQuizResult.MyViewHolder> {
    Context ct;
    SharedStorageUtils storage;
    /**
     * Replaced by the caller's list object in the constructor; the checkbox listener toggles
     * selection on these same QuizResult objects.
     */
    private List<QuizResult> rList=new ArrayList<>();
    ContentsDb cdb;
    private int userType;
    UserDb db;
    PersianDate persianDate=new PersianDate();
    TranslatesDb tdb;
    private String uid;
    private QuizSetting qSet;
    /**
     * The fixed English locale keeps the "yyyy-MM-dd" layout and digits that getBody slices at
     * offsets 0-4, 5-7 and 8-10.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * Pads the Jalali month to two digits, e.g. 7 becomes "07", so both request dates keep a fixed
     * "yyyy/MM/01 00:00:00" shape.
     */
    DecimalFormat mFormat= new DecimalFormat("00", symbols);

    public AdaptROnlineQuizResult(List<QuizResult> rList, Context ct, UserDb db, ContentsDb cdb, TranslatesDb tdb, String uid, QuizSetting qSet, int userType) {
        this.rList.clear();
        this.rList = rList;
        this.ct = ct;
        this.cdb=cdb;
        this.db=db;
        this.tdb=tdb;
        this.uid=uid;
        this.qSet=qSet;
        this.userType=userType;
        storage=new SharedStorageUtils(ct);
    }

    /**
     * Caches the cu_resultlist row widgets, found once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CheckBox chAye;
        FrameLayout fl_result;
        TextView txtRotbe,txtPhone,txtTrueCount,txtFalseCount,txtremaintime,txtScore,txtPlusScore;
        private ImageView img_avatar,img_award;
        public MyViewHolder(View view) {
            super(view);
            chAye=view.findViewById(R.id.checkBox);
            fl_result=view.findViewById(R.id.mycardview);
            txtRotbe=view.findViewById(R.id.txt_rotbe);
            txtPhone=view.findViewById(R.id.txt_phone);
            txtTrueCount=view.findViewById(R.id.txt_truecount);
            txtFalseCount=view.findViewById(R.id.txt_falsecount);
            txtremaintime=view.findViewById(R.id.txt_remaintime);
            txtScore=view.findViewById(R.id.txt_score);
            txtPlusScore=view.findViewById(R.id.txt_plusscore);
            img_avatar=view.findViewById(R.id.img_avatar);
            img_award=view.findViewById(R.id.img_award);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_resultlist, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        FrameLayout fl_result=holder.fl_result;
        TextView txtRotbe=holder.txtRotbe,txtPhone=holder.txtPhone,txtTrueCount=holder.txtTrueCount,txtFalseCount=holder.txtFalseCount,txtremaintime=holder.txtremaintime,txtScore=holder.txtScore,txtPlusScore=holder.txtPlusScore;
        ImageView avatar=holder.img_avatar,award=holder.img_award;
        // Numbers are prefixed with "" so setText gets a string and not an int, which it would
        // treat as a resource id.
        txtRotbe.setText(""+rList.get(position).getRank());
        txtPhone.setText(""+rList.get(position).getName());
        txtFalseCount.setText(""+rList.get(position).getFalseCount());
        txtTrueCount.setText(""+rList.get(position).getTrueCount());
        txtScore.setText(rList.get(position).getScore()+" امتیاز");
        // The checkbox and award icon end up GONE in every branch. Only userType 6 and up keeps
        // the checkbox in step with each result's selected flag and wires a toggle.
        if(userType>=6){
            holder.chAye.setVisibility(View.GONE);
            award.setVisibility(View.GONE);
            holder.chAye.setChecked(rList.get(position).isSelected());
            // The tag carries the bound position, so the click listener toggles the model the view
            // was last bound to. setChecked above restores that state when a row is recycled.
            holder.chAye.setTag(position);
            holder.chAye.setOnClickListener((view)->{
                Integer pos = (Integer)  holder.chAye.getTag();
                rList.get(pos).setSelected(!rList.get(pos).isSelected());
            });
        }else if(userType>=5){
            award.setVisibility(View.GONE);
            holder.chAye.setVisibility(View.GONE);
        }
        else{
            holder.chAye.setVisibility(View.GONE);
            award.setVisibility(View.GONE);
        }

        // The current time is appended as a query parameter, so each bind requests a new URL and
        // Glide does not serve an older cached avatar. The default avatar covers both loading and
        // failure.
        String prof_url=URLS.URL_PROFILE_PREFIX+rList.get(position).getUid()+".jpg?time="+System.currentTimeMillis();
        GlideApp.with(ct)
                .load(prof_url)
                .placeholder(R.drawable.defaultavatar)
                .circleCrop()
                .error(R.drawable.defaultavatar)
                .into(avatar);
        fl_result.setOnClickListener((view) -> {
            Intent intent=new Intent(ct, ActivityProfile.class);
            intent.putExtra("puid",rList.get(position).getUid());
            ct.startActivity(intent);
        });
        // Passes the row's uid along, so the award list can later add an award for this
        // participant.
        award.setOnClickListener((view)->{
            getJavayez(rList.get(position).getUid());
        });

        if(qSet.isHasTiming()) {
            txtremaintime.setVisibility(View.VISIBLE);
            txtremaintime.setText(rList.get(position).getTimeSpent());
        }
        else txtremaintime.setVisibility(View.GONE);
        // Highlights the rank cell of the signed-in user's own result.
        if(rList.get(position).getUid().equals(uid))
            txtRotbe.setBackgroundResource(R.drawable.layout_bg_green3);
        else
            txtRotbe.setBackgroundResource(R.color.null_dn);
        // Ranks 1–3 show "+ rotbeA" on gold, and ranks 4–10 show "+ rotbeB" on silver. For
        // example, rank 2 is gold, rank 7 is silver and rank 11 hides the label.
        if(rList.get(position).getRank()<=10) {
            txtPlusScore.setVisibility(View.VISIBLE);
            if(rList.get(position).getRank()<=3) {
                txtPlusScore.setText("+ "+qSet.getScores().getRotbeA());
                txtPlusScore.setBackgroundResource(R.drawable.layout_bg_gold);
            }
            else {
                txtPlusScore.setText("+ "+qSet.getScores().getRotbeB());
                txtPlusScore.setBackgroundResource(R.drawable.layout_bg_silver);
            }
        }else
            txtPlusScore.setVisibility(View.GONE);

    }

    /**
     * Shows a progress dialog, then POSTs to URL_GETAWARDS. On a non-error reply it parses the
     * awards and opens ActivityAwardList in add mode for uidForAdd. On an error reply it toasts
     * the server message.
     */
    private void getJavayez(String uidForAdd) {
        final ProgressDialog pd=new ProgressDialog(ct);
        pd.setMessage("درحال ارسال اطلاعات ...");
        pd.show();
        try{
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETAWARDS, null, response -> {
                // Process the json
                try{
                    boolean error = response.getBoolean("error");
                    if(!error){
                        // "resp" is read as a string that holds a JSON array, and each element
                        // must carry every hh_ field. A missing field throws a JSONException,
                        // which is logged, and no screen opens.
                        JSONArray awardsArray = new JSONArray(response.getString("resp"));
                        ArrayList<Award> tempList=new ArrayList<>();
                        for (int i = 0; i < awardsArray.length(); i++) {
                            JSONObject jsonObject = awardsArray.getJSONObject(i);
                            tempList.add(new Award(jsonObject.getInt("hh_id"),jsonObject.getString("hh_title"),jsonObject.getString("hh_desc"),jsonObject.getString("hh_registeddate"),jsonObject.getString("hh_datetime"),jsonObject.getInt("hh_qid"),jsonObject.getInt("hh_state")));
                        }
                        Intent intent  =new Intent(ct, ActivityAwardList.class);
                        // The award list is handed over through a static field on
                        // ActivityAwardList, so it must be set before startActivity.
                        ActivityAwardList.tempqlist=tempList;
                        intent.putExtra("uidForAdd",uidForAdd);
                        intent.putExtra("isForAdd",true);
                        ct.startActivity(intent);
                    }else {
                        FancyToast.makeText(ct, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog also closes when parsing fails.
                pd.dismiss();
            }, error -> {
                // A network or HTTP failure only closes the dialog; nothing is shown to the user.
                pd.dismiss();
            }){
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    // Sends the token that SharedStorageUtils stores as a bearer credential.
                    params.put("Authorization", "Bearer "+storage.loadmb_qstoken());
                    return params;
                }
                @Override
                public byte[] getBody() {
                    // Builds a JSON body from today's Gregorian date, converted to the Jalali
                    // calendar.
                    HashMap<String, String> params = new HashMap<>();
                    Date date = new Date();
                    String now=dateFormat.format(date);
                    int y=Integer.parseInt(now.substring(0,4));
                    int m=Integer.parseInt(now.substring(5,7));
                    int d=Integer.parseInt(now.substring(8,10));

                    // gregorian_to_jalali returns [year, month, day]. thism is the first of the
                    // current Jalali month at midnight.
                    int[] shamsiDate=persianDate.gregorian_to_jalali(y,m,d);
                    String thism=shamsiDate[0]+"/"+mFormat.format(shamsiDate[1])+"/01 00:00:00";
                    // Steps back one month. Month 1 of year Y wraps to month 12 of Y-1, so prevm
                    // is always the first of the month before.
                    if(shamsiDate[1]>1){
                        shamsiDate[1]=shamsiDate[1]-1;
                    }else{
                        shamsiDate[1]=12;
                        shamsiDate[0]=shamsiDate[0]-1;
                    }
                    String prevm=shamsiDate[0]+"/"+mFormat.format(shamsiDate[1])+"/01 00:00:00";
                    params.put("thism", thism);
                    params.put("prevm", prevm);
                    // uid is the signed-in user's id from storage, not uidForAdd; uidForAdd goes
                    // only to the next activity.
                    params.put("uid", storage.getUser().getId());
                    return new JSONObject(params).toString().getBytes();
                }
                @Override
                public String getBodyContentType() {
                    // Matches the JSON string produced by getBody.
                    return "application/json";
                }
            };
            // A new request queue is built from the context on every call.
            Volley.newRequestQueue(ct).add(jsonObjectRequest);
        }
        catch (JsonIOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {

        return rList.size();
    }
}
