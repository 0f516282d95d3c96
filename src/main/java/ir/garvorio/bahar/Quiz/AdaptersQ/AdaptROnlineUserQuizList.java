/*
 * Lists QuizSetting entries as cards showing title, question count, result count, a public or
 * private label, gift and completion icons, an icon for the quiz page kind, and a review-state
 * label. For approved quizzes, binding compares the current time with the start and expiry strings
 * to show a Jalali start time, an expired label or an active label. Taps pass the chosen
 * QuizSetting to ListOfOnlineQuizResults or ActivityOnlineQuizStart through their static tempqset
 * fields, and a row menu copies or shares a link built from the quiz's unique id. For usertype 4
 * or more, tapping the state label opens a dialog whose save posts the new state and refreshes the
 * list on success.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizStart;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfOnlineQuizResults;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

public class AdaptROnlineUserQuizList extends RecyclerView.Adapter<AdaptROnlineUserQuizList.MyViewHolder> {
    /**
     * Replaced by the caller's list in the constructor, so both sides share it; setIssubmitState
     * writes new states straight into it.
     */
    private List<QuizSetting> qList = new ArrayList<>();
    PersianDate persianDate = new PersianDate();
    /**
     * Used both to parse the start and expiry strings and, through fixed substring offsets, to
     * read their parts, so these strings must follow yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    UserDb db;
    ContentsDb cdb;
    Context ct;
    TranslatesDb tdb;
    /**
     * Only users whose type is 4 or more can open the state-change dialog.
     */
    private int usertype;

    /**
     * Sent as the bearer token for state changes.
     */
    private final String userToken;
    String uid;

    public AdaptROnlineUserQuizList(List<QuizSetting> qList, Context ct, UserDb db, ContentsDb cdb, TranslatesDb tdb, String uid, int usertype,String userToken) {
        this.qList.clear();
        this.qList = qList;
        this.ct = ct;
        this.cdb = cdb;
        this.db = db;
        this.tdb = tdb;
        this.uid = uid;
        this.usertype = usertype;
        this.userToken = userToken;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_online_user_quizlist, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FrameLayout fl_quiz = holder.fl_quiz;
        final TextView txtOnvan = holder.txtOnvan;
        final TextView txtCount = holder.txtCount;
        final Button btresult = holder.btresult;
        final Button btStart = holder.btStart;
        final ImageView img_done = holder.img_done;
        final TextView txt_piblic = holder.txt_piblic;
        final TextView txt_submit = holder.txt_submit;
        final TextView txt_active = holder.txt_active;
        final ImageView img_gift = holder.img_gift;
        final ImageButton img_menu = holder.img_menu;
        final ImageView img_pazzel =holder.img_pazzel;

        btresult.setText(" نتایج ("+qList.get(position).getResultcount()+" پاسخ) ");
        // Only the value 1 counts as public; any other value shows the private label.
        if(qList.get(position).getIspublic()==1){
            txt_piblic.setText("آزمون عمومی");
        }else {
            txt_piblic.setText("آزمون خصوصی");
        }
        if(qList.get(position).isHasGift()){
            img_gift.setVisibility(View.VISIBLE);
        } else {
            img_gift.setVisibility(View.GONE);
        }
        // Compares the page kind against the QuizPage constants; any other kind falls through to
        // the numbered-list icon.
        if(qList.get(position).getCartOrPage()== QuizPage.pazel){
            img_pazzel.setImageResource(R.drawable.ic_baseline_grid);
        } else if(qList.get(position).getCartOrPage()== QuizPage.matching){
            img_pazzel.setImageResource(R.drawable.ic_baseline_multiple_stop_24);
        } else if(qList.get(position).getCartOrPage()== QuizPage.typing){
            img_pazzel.setImageResource(R.drawable.ic_baseline_keyboard_24);
        } else {
            img_pazzel.setImageResource(R.drawable.ic_format_list_numbered_rtl);
        }
        // Review state 2, 0 and 1 each set their own label. The activity line is shown only for
        // state 1, where its text comes from the date checks below.
        if(qList.get(position).getIssubmited()==2){
            txt_submit.setText("تایید نشده");
            txt_active.setVisibility(View.GONE);
        }else if(qList.get(position).getIssubmited()==0){
            txt_submit.setText("درحال بررسی");
            txt_active.setVisibility(View.GONE);
        }else if(qList.get(position).getIssubmited()==1){
            txt_submit.setText("تایید شده");
            txt_active.setVisibility(View.VISIBLE);
            String dateExpire = qList.get(position).getDateExpire();
            String dateStart = qList.get(position).getDateStart();
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            try {
                // The current time is first compared with the start and then with the expiry.
                // Before the start, the Jalali start time is shown; after the expiry, the expired
                // label; otherwise, the active label.
                if(calendar.getTime().before(dateFormat.parse(dateStart))) {
                    int ry = Integer.parseInt(dateStart.substring(0, 4));
                    int rm = Integer.parseInt(dateStart.substring(5, 7));
                    int rd = Integer.parseInt(dateStart.substring(8, 10));
                    int[] shamsiDate = persianDate.gregorian_to_jalali(ry, rm, rd);
                    // Characters 11–16 are the HH:mm part. The Jalali month and day are not
                    // zero-padded here, so month 3 day 5 at 14:30 prints as ".../3/5 14:30".
                    String ss = shamsiDate[0] + "/" + shamsiDate[1] + "/" + shamsiDate[2] + " " + dateStart.substring(11, 16);
                    txt_active.setText("تاریخ شروع: " + ss);

                } else if(calendar.getTime().after(dateFormat.parse(dateExpire))) {
                    txt_active.setText("منقضی شده");
                } else {
                    txt_active.setText("فعال");

                }
            } catch (ParseException e) {
                // On a ParseException only the stack trace is printed, and txt_active keeps
                // whatever text the recycled holder had.
                e.printStackTrace();
            }
        }
        txtOnvan.setText(qList.get(position).getqOnvan());
        if(qList.get(position).isSherkat()) {
            img_done.setVisibility(View.VISIBLE);
        } else {
            img_done.setVisibility(View.GONE);

        }
        txtCount.setText(""+qList.get(position).getQestionCount());


        btresult.setOnClickListener(v -> {
            Intent in = new Intent(ct, ListOfOnlineQuizResults.class);
            // Set before startActivity so the results screen reads this quiz from the static
            // field.
            ListOfOnlineQuizResults.tempqset = qList.get(position);
            ct.startActivity(in);
        });

        // The start button and the card tap do the same thing. Both cast ct to Activity to finish
        // it after starting the quiz, so ct must be an Activity.
        btStart.setOnClickListener(v -> {
            Intent in = new Intent(ct, ActivityOnlineQuizStart.class);
            in.putExtra("islist", true);
            ActivityOnlineQuizStart.tempqset = qList.get(position);
            ct.startActivity(in);
            ((Activity) ct).finish();
        });
        fl_quiz.setOnClickListener(v -> {
            Intent in = new Intent(ct, ActivityOnlineQuizStart.class);
            in.putExtra("islist", true);
            ActivityOnlineQuizStart.tempqset = qList.get(position);
            ct.startActivity(in);
            ((Activity) ct).finish();
        });
        img_menu.setOnClickListener(v -> {
            PopupMenu pm = new PopupMenu(ct, v);
            pm.getMenuInflater().inflate(R.menu.quizlistmenu, pm.getMenu());
            // Returns true for every item, so each menu click is consumed even if it matches
            // neither id.
            pm.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.copylink) {
                    // The copied text is the title with a prefix, followed by a link ending in the
                    // quiz's unique id; sharing builds the same text.
                    String deepLink = "https://quiz.example/startexam/"+qList.get(position).getUniqde_id();
                    String title =  "آزمون "+qList.get(position).getqOnvan() +"  "+deepLink  ;
                    ClipboardManager clipboard = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", title);
                    clipboard.setPrimaryClip(clip);
                    FancyToast.makeText(ct,"لینک آزمون کپی شد",FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                } else if (itemId == R.id.sharelink) {
                    String deepLinks = "https://quiz.example/startexam/"+qList.get(position).getUniqde_id();
                    String titles =   "آزمون "+qList.get(position).getqOnvan() +"  "+deepLinks  ;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, titles);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "آیه");
                    ct.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری "));
                }
                return true;
            });
            pm.show();
        });
        txt_submit.setOnClickListener(v -> {
            // Lower user types get no response to tapping the status label.
            if(usertype>=4) {
                ShowDialogForChangeStatus(qList.get(position).getId(),qList.get(position).getIssubmited(),position);
            }
        });

    }
    /**
     * Pre-checks a radio button only for state 0 or 1. For state 2 neither is checked, and saving
     * without a choice sends 0, because only a checked done button yields 1.
     */
    private void ShowDialogForChangeStatus(int qid,int state,int pos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ct);
        LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi = inflater.inflate(R.layout.dialog_change_quiz_state, null);
        alert.setView(vi);
        alert.setCancelable(true);
        AlertDialog dialog = alert.create();
        RadioButton rbw = vi.findViewById(R.id.rbwait);
        RadioButton rbd = vi.findViewById(R.id.rbdone);
        Button btnsave = vi.findViewById(R.id.btnSave);
        if(state == 0) {
            rbw.setChecked(true);
        }
        else if(state == 1)
            rbd.setChecked(true);
        btnsave.setOnClickListener(v -> {
            int newstate = rbd.isChecked() ? 1:0;
            setIssubmitState(qid,newstate,pos);
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * Posts jid, state and uid with the bearer token. On success it stores the new state in the
     * item at pos, which was captured when the dialog opened.
     */
    private void setIssubmitState(int jid, int st,int pos) {
        final ProgressDialog dialog = new ProgressDialog(ct);
        dialog.setMessage("درحال دریافت اطلاعات ...");
        dialog.show();
        try {
            // A new request queue is built for each status change and stopped once it has answered.
            RequestQueue queue = Volley.newRequestQueue(ct);
            // Runs after the request finishes, whether it succeeded or failed, so each per-call
            // queue is stopped after its single request.
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_CHANGEQUIZSTATE, null, responseobj -> {
                try {
                    if (responseobj.getBoolean("error")) {
                        FancyToast.makeText(ct,responseobj.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                    } else {
                        FancyToast.makeText(ct,"با موفقیت انجام شد",FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                        qList.get(pos).setIssubmited(st);
                        // Redraws every row, so this card's submit label and activity line are
                        // recomputed from the new state.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }, error -> dialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + userToken);
                    return headers;
                }


                @Override
                public byte[] getBody() {
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Map<String, String> params = new HashMap<>();
                    params.put("jid",""+jid);
                    params.put("state",""+st);
                    params.put("uid",uid);
                    params.put("tok","TOK_PLACEHOLDER");
                    JSONObject jsonObject = new JSONObject(params);
                    return jsonObject.toString().getBytes();
                }


                @Override
                public String getBodyContentType() {
                    return "application/json";
                }


            };
            // Uses a 20-second timeout and zero retries, so the POST is sent only once; a timeout
            // reaches the error listener, which dismisses the dialog.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }catch(JsonIOException e){
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        return qList.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout fl_quiz;
        TextView txtOnvan;
        TextView txtCount;
        Button btresult;
        Button btStart;
        ImageView img_done;
        TextView txt_active;
        TextView txt_submit;
        TextView txt_piblic;
        ImageView img_gift;

        public ImageButton img_menu;
        ImageView img_pazzel;

        public MyViewHolder(View v) {
            super(v);
            fl_quiz = v.findViewById(R.id.mycardview);
            txtOnvan = v.findViewById(R.id.txt_onvan);
            txtCount = v.findViewById(R.id.txt_count);
            btresult = v.findViewById(R.id.bt_showresult);
            btStart = v.findViewById(R.id.bt_strat);
            img_done = v.findViewById(R.id.img_done);
            txt_active = v.findViewById(R.id.txt_active);
            txt_submit = v.findViewById(R.id.txt_submit);
            txt_piblic = v.findViewById(R.id.txt_pubpri);
            img_gift = v.findViewById(R.id.img_gift);
            img_menu = v.findViewById(R.id.listmenu);
            img_pazzel = v.findViewById(R.id.img_pazzel);
        }
    }
}
