/*
 * Shows online quizzes as a scrolling list, one row per QuizSetting: title, a participation mark,
 * a gift mark, an icon for the quiz type, the time left until expiry and the question count.
 * Tapping a row opens ActivityOnlineQuizStart. The results icon opens ListOfOnlineQuizResults.
 * Both hand the chosen QuizSetting over by setting a static field on the target activity before
 * starting it. A per-row popup menu copies a quiz link to the clipboard or shares it; the link is
 * built from the quiz's unique id.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizStart;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfOnlineQuizResults;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdaptROnlineQuizList extends RecyclerView.Adapter<AdaptROnlineQuizList.MyViewHolder>{
    private final String userToken;
    Context ct;
    /**
     * The constructor swaps in the caller's list object itself, so this adapter reads whatever
     * that list holds, and getItemCount and every bind index straight into it.
     */
    private List<QuizSetting> qList=new ArrayList<>();
    ContentsDb cdb;
    String uid;

    UserDb db;
    TranslatesDb tdb;

    public AdaptROnlineQuizList(List<QuizSetting> qList, Context ct, UserDb db, ContentsDb cdb, TranslatesDb tdb, String uid, String userToken) {
        this.qList.clear();
        this.qList = qList;
        this.ct = ct;
        this.cdb=cdb;
        this.db=db;
        this.tdb=tdb;
        this.uid=uid;
        this.userToken=userToken;

    }

    /**
     * Looks up each row widget once when a row from cu_online_quizlist is inflated, so
     * onBindViewHolder can reuse the references for every recycled row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        FrameLayout fl_quiz;
        TextView txtTime,txtOnvan,txtCount;
        ImageView img_done,img_gift,img_pazzel,btresult;
        public ImageButton img_menu;
        public MyViewHolder(View view) {
            super(view);
            fl_quiz=view.findViewById(R.id.mycardview);
            txtTime=view.findViewById(R.id.txt_time);
            txtOnvan=view.findViewById(R.id.txt_onvan);
            txtCount=view.findViewById(R.id.txt_count);
            img_done=view.findViewById(R.id.img_done);
            img_gift=view.findViewById(R.id.img_gift);
            img_menu=view.findViewById(R.id.listmenu);
            img_pazzel=view.findViewById(R.id.img_pazzel);
            btresult=view.findViewById(R.id.bt_showresult);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_online_quizlist, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        FrameLayout fl_quiz=holder.fl_quiz;
        TextView txtOnvan=holder.txtOnvan,txtCount=holder.txtCount,txtTime=holder.txtTime;
        ImageView btresult=holder.btresult,img_done=holder.img_done,img_gift=holder.img_gift;
        ImageButton img_menu=holder.img_menu;
        ImageView imgPazzel=holder.img_pazzel;
        txtOnvan.setText(qList.get(position).getqOnvan());
        // INVISIBLE keeps the done mark's space in the row, while the gift icon below uses GONE
        // and gives its space up.
        if(qList.get(position).isSherkat())
            img_done.setVisibility(View.VISIBLE);
        else img_done.setVisibility(View.INVISIBLE);
        if(qList.get(position).isHasGift())
            img_gift.setVisibility(View.VISIBLE);
        else
            img_gift.setVisibility(View.GONE);

        // The icon follows getCartOrPage: pazel, matching and typing each have their own drawable,
        // and any other value falls back to the numbered-list (four-choice) icon. Each branch also
        // sets a content description so accessibility services can announce the quiz type.
        if(qList.get(position).getCartOrPage()==QuizPage.pazel){

            imgPazzel.setImageResource(R.drawable.ic_baseline_grid);
            imgPazzel.setContentDescription("آزمونِ چینشی");
        }
        else if(qList.get(position).getCartOrPage()==QuizPage.matching) {
            imgPazzel.setImageResource(R.drawable.ic_baseline_multiple_stop_24);
            imgPazzel.setContentDescription("آزمونِ وصل کردنی");
        }
        else if(qList.get(position).getCartOrPage()==QuizPage.typing) {
            imgPazzel.setImageResource(R.drawable.ic_baseline_keyboard_24);
            imgPazzel.setContentDescription("آزمونِ تایپی");
        }
        else {
            imgPazzel.setImageResource(R.drawable.ic_format_list_numbered_rtl);
            imgPazzel.setContentDescription("آزمونِ چهار گزینه ای");
        }
        // The expiry string goes through getRemainText. A quiz that has already expired, or fails
        // to parse, shows an empty text.
        txtTime.setText(getRemainText(qList.get(position).getDateExpire()));
        txtCount.setText(qList.get(position).getQestionCount()+" سوال");
        btresult.setOnClickListener(view -> {
            Intent intent=new Intent(ct, ListOfOnlineQuizResults.class);
            // The static field must be set before startActivity, because the results screen takes
            // its quiz from there and not from the intent.
            ListOfOnlineQuizResults.tempqset=qList.get(position);
            ct.startActivity(intent);
        });
        fl_quiz.setOnClickListener(v -> {
            Intent intent=new Intent(ct, ActivityOnlineQuizStart.class);
            // Same static-field handoff as the results button, plus an "islist" extra marking that
            // the start screen was opened from this list.
            intent.putExtra("islist",true);
            ActivityOnlineQuizStart.tempqset=qList.get(position);
            ct.startActivity(intent);
        });
        img_menu.setOnClickListener((view)->{
            //creating a popup menu
            PopupMenu popup = new PopupMenu(ct, view);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.quizlistmenu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener((MenuItem item) -> {
                final int id = item.getItemId();
                // Puts the Persian title followed by the quiz link on the clipboard, then confirms
                // with a toast.
                if(id==R.id.copylink){
                    String link="https://quran-quiz.example/startexam/"+qList.get(position).getUniqde_id();
                    String  txtstr="آزمون "+qList.get(position).getqOnvan()+"  "+link;
                    ClipboardManager cpm = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", txtstr);
                    cpm.setPrimaryClip(clip);
                    FancyToast.makeText(ct, "لینک آزمون کپی شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                }
                else if(id==R.id.sharelink){
                    // Builds the same title-plus-link text as the copy branch, but sends it
                    // through an ACTION_SEND chooser.
                    String link="https://quran-quiz.example/startexam/"+qList.get(position).getUniqde_id();
                    String  txtstr="آزمون "+qList.get(position).getqOnvan()+"  "+link;
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, txtstr);
                    i.putExtra(Intent.EXTRA_SUBJECT, "آیه");
                    ct.startActivity(Intent.createChooser(i, "اشتراک گذاری "));
                }
                // Returns true for any item, so the click always counts as handled.
                return true;
            });
            //displaying the popup
            popup.show();

        });
    }


    @Override
    public int getItemCount() {

        return qList.size();
    }

    /**
     * Turns an expiry time in "yyyy-MM-dd HH:mm" form into the time left, in Persian units. Two or
     * more days left gives days and hours; under a day gives hours and minutes. A zero or negative
     * gap gives an empty string.
     */
    private String getRemainText(String str_date){
        String finishtext="";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formatting now and parsing it back through the same pattern drops the seconds, so the
        // difference is a whole number of minutes.
        String now=dateFormat.format(new Date());
        try {
            Date date1 = dateFormat.parse(str_date);
            Date date2 = dateFormat.parse(now);
            long difference = date1.getTime()- date2.getTime();
            // Example: a gap of 2 days 5 h 30 min gives toDays 2, and toHours 53 minus 48 gives 5.
            // The text is "2 days and 5 hours", and the minutes are dropped.
            if(TimeUnit.MILLISECONDS.toDays(difference)>0){
                finishtext+=TimeUnit.MILLISECONDS.toDays(difference)+" روز ";
                if(TimeUnit.MILLISECONDS.toHours(difference)-TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(difference))>0){
                    finishtext=finishtext+"و "+(TimeUnit.MILLISECONDS.toHours(difference)-TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(difference)))+" ساعت ";
                }

            }else {
                // Example: a gap of 3 h 20 min gives hours 3 - 0 = 3, then minutes 200 - 180 = 20.
                // A 45-minute gap skips the hour part and shows only 45 minutes.
                if(TimeUnit.MILLISECONDS.toHours(difference)>0){
                    finishtext+=(TimeUnit.MILLISECONDS.toHours(difference)-TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(difference)))+" ساعت و ";
                }
                if(TimeUnit.MILLISECONDS.toMinutes(difference)>0)
                    finishtext += (TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference))) + " دقیقه ";
            }
        } catch (ParseException e) {
            // parse runs before anything is appended, so a malformed date returns an empty string.
            e.printStackTrace();
        }
        return finishtext;
    }



}
