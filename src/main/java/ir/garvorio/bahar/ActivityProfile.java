/*
 * Shows one user's profile, chosen by the "puid" intent extra, and lets the viewer act on it.
 * onCreate binds the fixed views, opens the local contents database, reads the signed-in viewer
 * from storage and starts getData. getData posts to the profile endpoint. From the reply it builds
 * ProfileUser and medalstatelist, then calls fillfileds. fillfileds fills the screen and decides
 * what to show: the owner and viewers of type 5 or more see medal progress and personal fields,
 * and type 6 or more can add a price entry. Medal tiles call getMedalList, which shows a dialog of
 * stages; the price dialog sends through addUserPrice; onResume reloads the avatar each time.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityEditProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityTarakonesh;
import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineMedalList;
import ir.garvorio.bahar.Quiz.Utils.MedalState;
import ir.garvorio.bahar.Quiz.Utils.PriceType;
import ir.garvorio.bahar.adapters.SpinAdapterPriceType;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.classes.UserLevel;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GlideApp;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    /**
     * Views bound in onCreate; the medal tile views below are bound only in ShowEarnMedals.
     */
    private ConstraintLayout mainLay, lay_pblevel;
    private FrameLayout lay_neshan, lay_ch;
    private ImageView imgAvatar, imgLevel, imgEditUser, imgAddPrice, imgTarakoneshHa, imgHami, imgKhadem;
    private AppCompatTextView edName, edAge, edMahfoozat, tvCity, tvJensiat;
    private TextView tvPhoneNumber, tvToNextLevel, tvScore, tvMedal;
    /**
     * Stay null unless ShowEarnMedals has run, which happens only for the profile owner or a
     * viewer of type 5 or more; FillEarnMedals depends on them being bound first.
     */
    private FrameLayout flEarn, flQuiz, flScore, flCorrect, flR1, flR2, flR3;
    private TextView tvUserScore, tvUserR1, tvUserR2, tvUserR3, tvUserQuiz, tvUserCorrect;
    private TextView tvTitleScore, tvTitleQuiz, tvTitleCorrect, tvTitleR1, tvTitleR2, tvTitleR3;
    private TextView tvToNextScore, tvToNextR1, tvToNextR2, tvToNextR3, tvToNextCorrect, tvToNextQuiz;
    private ProgressBar pBarSath, pbScore, pbQuiz, pbR1, pbR2, pbR3, pbCorrect;


    /**
     * ProfileUser is null until getData's reply is parsed and is replaced on each successful
     * reply; thisuser is the stored signed-in viewer, read once in onCreate and compared against
     * ProfileUser by id and type.
     */
    private User ProfileUser, thisuser;
    /**
     * Comes from the "puid" extra and is reused as the request body id, the transactions screen's
     * "userid" extra and the avatar file name.
     */
    private String profileUserId;
    /**
     * Opened in onCreate and used by fillfileds to turn a city code into city and parent-state
     * records.
     */
    private ContentsDb cdb;
    SharedStorageUtils storage;
    /**
     * Rebuilt each time getMedalList gets a successful reply, one per stages dialog.
     */
    private AdaptROnlineMedalList adapter;
    /**
     * Rebuilt every time the add-price dialog opens.
     */
    private SpinAdapterPriceType atAdapter;
    /**
     * Null until the first profile reply, then replaced as a whole on each reply; FillEarnMedals
     * reads it by fixed index.
     */
    private List<MedalState> medalstatelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_profile);

        mainLay = findViewById(R.id.main_lay);
        edAge = findViewById(R.id.ed_age);
        edMahfoozat = findViewById(R.id.ed_mahfoozat);
        edName = findViewById(R.id.ed_name);
        pBarSath = findViewById(R.id.pb_level);
        imgAddPrice = findViewById(R.id.imgAddPrice);
        imgTarakoneshHa = findViewById(R.id.show_tarakonesh);
        tvCity = findViewById(R.id.spcity);
        tvJensiat = findViewById(R.id.spjensiat);

        lay_ch = findViewById(R.id.lay_ch);
        imgAvatar = findViewById(R.id.imgAvatar);
        imgLevel = findViewById(R.id.imgLevel);
        imgEditUser = findViewById(R.id.imgEdituser);
        tvPhoneNumber = findViewById(R.id.txtphonenumber);
        tvScore = findViewById(R.id.txtscore);
        tvMedal = findViewById(R.id.txtmedal);
        tvToNextLevel = findViewById(R.id.txt_leveldesc);
        imgHami = findViewById(R.id.imgHami);
        imgKhadem = findViewById(R.id.imgKhadem);
        lay_neshan = findViewById(R.id.lay_neshan);
        lay_pblevel = findViewById(R.id.lay_pblevel);


        // Built on the application context so it does not hold a reference to this activity.
        storage = new SharedStorageUtils(getApplicationContext());
        cdb = ContentsDb.getInstance(this);
        // Must be open before fillfileds runs city lookups; fillfileds is reached only through
        // getData's async reply.
        cdb.open();
        profileUserId = getIntent().getStringExtra("puid");
        // The viewer's id and type drive every visibility rule in fillfileds.
        thisuser = storage.getUser();

        // Runs asynchronously, so the listeners below are registered before ProfileUser exists;
        // the add-price button is made visible only by fillfileds, after ProfileUser is set.
        getData();
        // Copies whatever phone text is currently shown to the clipboard under a one-space label,
        // then confirms with a success toast.
        tvPhoneNumber.setOnClickListener(view -> {
            ClipboardManager cm =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(" ", tvPhoneNumber.getText().toString());
            cm.setPrimaryClip(clip);
            FancyToast.makeText(ActivityProfile.this, "کپی شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

        });

        // Opens the edit screen in edit mode with the phone of the stored signed-in user, then
        // finishes this activity so it is removed from the back stack.
        imgEditUser.setOnClickListener(view -> {
            Intent i = new Intent(this, ActivityEditProfile.class);
            i.putExtra("registeroredit", true);
            i.putExtra("userphonenumber", storage.getUser().getPhone());
            startActivity(i);
            finish();
        });
        // Opens the transactions screen for the profile being viewed, not the signed-in user.
        imgTarakoneshHa.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityProfile.this, ActivityTarakonesh.class);
            intent.putExtra("userid", profileUserId);
            startActivity(intent);
        });
        // Builds a fresh add-price dialog on each tap; the quick buttons only overwrite the amount
        // field and the submit button does the sending.
        imgAddPrice.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProfile.this);
            View dv = getLayoutInflater().inflate(R.layout.dialog_add_price, null);
            EditText ed_price = dv.findViewById(R.id.ed_price);
            EditText ed_desc = dv.findViewById(R.id.ed_desc);
            Spinner spintype = dv.findViewById(R.id.spintype);
            Button btn_add_price = dv.findViewById(R.id.btn_submit_price);
            // extra price buttons
            Button btn1000 = dv.findViewById(R.id.btn_1000);
            Button btn2000 = dv.findViewById(R.id.btn_2000);
            Button btn5000 = dv.findViewById(R.id.btn_5000);
            Button btn10000 = dv.findViewById(R.id.btn_10000);
            // end extra price buttons
            btn1000.setOnClickListener(view1 -> ed_price.setText("1000"));

            btn2000.setOnClickListener(view1 -> ed_price.setText("2000"));

            btn5000.setOnClickListener(view1 -> ed_price.setText("5000"));

            btn10000.setOnClickListener(view1 -> ed_price.setText("10000"));
            // Spinner positions match the order of PriceType.getPriceTypes(); the selected
            // position, not a value taken from the item, is sent as "type", with 0 as the default.
            atAdapter = new SpinAdapterPriceType(ActivityProfile.this, R.layout.spin_item, PriceType.getPriceTypes());
            spintype.setAdapter(atAdapter);
            spintype.setSelection(0);

            alert.setView(dv);
            alert.setCancelable(true);
            AlertDialog dialog = alert.create();
            dialog.show();
            // A one-entry list holding a User with only its id set; addUserPrice serialises it
            // with Gson into the "uild" field.
            List<User> uidlist = new ArrayList<>();
            User user = new User();
            user.setId(ProfileUser.getId());
            uidlist.add(user);
            btn_add_price.setOnClickListener(view1 -> {
                // The field takes digits only, so an empty amount is the one parseInt can't read.
                if (ed_price.getText().toString().equals("")) {
                    FancyToast.makeText(ActivityProfile.this, "مبلغ را وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    return;
                }
                // parseInt accepts amounts up to 2147483647. The dialog closes right away, before
                // the request finishes; the result comes back only as a toast from addUserPrice.
                addUserPrice(Integer.parseInt(ed_price.getText().toString()), ed_desc.getText().toString(), spintype.getSelectedItemPosition(), uidlist);
                dialog.dismiss();
            });
        });
        // Shows the three supporter tiers from the asset files h1, h2 and h3. A missing asset
        // throws IOException, which is ignored, so that tier's image stays empty while the dialog
        // still shows.
        imgHami.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProfile.this);
            View dv = getLayoutInflater().inflate(R.layout.dialog_hami_desc, null);
            ImageView imgGold = dv.findViewById(R.id.imggold);
            ImageView imgSilver = dv.findViewById(R.id.imgsilver);
            ImageView imgBronze = dv.findViewById(R.id.imgboronz);
            Button btn_details = dv.findViewById(R.id.btn_details);
            alert.setView(dv);
            alert.setCancelable(true);
            AlertDialog dialog = alert.create();
            dialog.show();
            try {
                // The dialog is already shown, so each image appears as soon as its asset is
                // decoded.
                InputStream ims = getAssets().open("neshans/h1" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgGold.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            try {
                InputStream ims = getAssets().open("neshans/h2" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgSilver.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            try {
                InputStream ims = getAssets().open("neshans/h3" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgBronze.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            // Opens the details page in an external viewer with ACTION_VIEW, then closes the
            // dialog.
            btn_details.setOnClickListener(view1 -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://quran-app.example/donate/")));
                dialog.dismiss();

            });
        });
        // Same flow as the supporter dialog, but with the kh1, kh2 and kh3 assets and a different
        // details page.
        imgKhadem.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProfile.this);
            View dv = getLayoutInflater().inflate(R.layout.dialog_khadem_desc, null);
            ImageView imgGold = dv.findViewById(R.id.imggold);
            ImageView imgSilver = dv.findViewById(R.id.imgsilver);
            ImageView imgBronze = dv.findViewById(R.id.imgboronz);
            Button btn_details = dv.findViewById(R.id.btn_details);
            alert.setView(dv);
            alert.setCancelable(true);
            AlertDialog dialog = alert.create();
            dialog.show();
            try {
                InputStream ims = getAssets().open("neshans/kh1" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgGold.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            try {
                InputStream ims = getAssets().open("neshans/kh2" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgSilver.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            try {
                InputStream ims = getAssets().open("neshans/kh3" + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                imgBronze.setImageDrawable(d);
                ims.close();
            } catch (IOException ignored) {

            }
            btn_details.setOnClickListener(view1 -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://quran-app.example/cooperation/")));
                dialog.dismiss();

            });
        });

    }

    /**
     * Renders a parsed user into the views. Called only from getData's success path, after
     * medalstatelist is filled, because FillEarnMedals reads that list.
     */
    private void fillfileds(User user) {
        edName.setText(user.getName());
        edMahfoozat.setText(MessageFormat.format("{0} جزء", user.getMahfoozat()));
        tvScore.setText(MessageFormat.format("امتیاز: {0}", user.getMbscore()));
        tvMedal.setText(MessageFormat.format("مدال: {0}", user.getUserLevel().getMedal()));
        // The bar spans the medals of the current level with both ends inclusive. Example: min 5,
        // to-next 9, medal 7 gives max 9+1-5=5 and progress 7-5+1=3.
        int max = user.getUserLevel().getMedalToNextLevel() + 1 - user.getUserLevel().getMinMedalOfThisSath();
        int progress = user.getUserLevel().getMedal() - user.getUserLevel().getMinMedalOfThisSath() + 1;
        pBarSath.setMax(max);
        pBarSath.setProgress(progress);

        // When MedalToNextLevel is exactly 10 the hint is cleared. Otherwise it shows
        // MedalToNextLevel+1-medal for level sath+1; for example 9+1-7=3 medals to reach level 4
        // when sath is 3.
        if (user.getUserLevel().getMedalToNextLevel() != 10)
            tvToNextLevel.setText(MessageFormat.format("{0} مدال تا رسیدن به سطح {1}", user.getUserLevel().getMedalToNextLevel() + 1 - user.getUserLevel().getMedal(), user.getUserLevel().getSath() + 1));
        else
            tvToNextLevel.setText("");
        // Hides the badge area when both values are 0. Otherwise only one badge shows, and khadem
        // wins over hami; the asset name comes from the value, so khadem 2 loads neshans/kh2.png.
        if (user.getHamiHefz() == 0 && user.getKhadem() == 0)
            lay_neshan.setVisibility(View.GONE);
        else {
            if (user.getKhadem() != 0) {
                imgKhadem.setVisibility(View.VISIBLE);
                try {
                    InputStream ims = getAssets().open("neshans/kh" + user.getKhadem() + ".png");
                    Drawable d = Drawable.createFromStream(ims, null);
                    imgKhadem.setImageDrawable(d);
                    ims.close();
                } catch (IOException ignored) {

                }
            } else if (user.getHamiHefz() != 0) {
                imgHami.setVisibility(View.VISIBLE);
                try {
                    InputStream ims = getAssets().open("neshans/h" + user.getHamiHefz() + ".png");
                    Drawable d = Drawable.createFromStream(ims, null);
                    imgHami.setImageDrawable(d);
                    ims.close();
                } catch (IOException ignored) {

                }

            }
        }


        // Loads levels/l{sath}.png. If the asset is missing, the IOException is swallowed and
        // imgLevel keeps its previous image.
        try {
            // get input stream
            InputStream ims = getAssets().open("levels/l" + user.getUserLevel().getSath() + ".png");
// load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
// set image to ImageView
            imgLevel.setImageDrawable(d);
            ims.close();
        } catch (IOException ex) {

        }
        // Citycode 0 shows the unknown-city text. Otherwise the city record is looked up, then its
        // parent is looked up as the state, and both are shown as "state ، city".
        if (user.getCitycode() != 0) {
            user.setCity(cdb.GetOneCity(user.getCitycode()));
            user.setState(cdb.GetOneCity(user.getCity().getParent()));
            tvCity.setText(MessageFormat.format("{0} ، {1}", user.getState().getName(), user.getCity().getName()));
        } else {
            tvCity.setText("نامشخص");
        }

        // The owner and viewers of type 5 or more keep the layout defaults here; everyone else
        // loses the level bar, the edit button and lay_ch.
        if (thisuser.getId().equals(user.getId())) {
        } else if (thisuser.getType() >= 5) {

        } else {
            lay_pblevel.setVisibility(View.GONE);
            imgEditUser.setVisibility(View.GONE);
            lay_ch.setVisibility(View.GONE);
        }
        // ShowEarnMedals must run before FillEarnMedals because it binds the views that
        // FillEarnMedals writes to. Gender codes 1 and 2 get labels and 0 gets the not-selected
        // text; any other code leaves the field unchanged.
        if (thisuser.getId().equals(user.getId()) || thisuser.getType() >= 5) {
            imgEditUser.setVisibility(View.VISIBLE);
            ShowEarnMedals();
            FillEarnMedals();
            lay_ch.setVisibility(View.VISIBLE);
            tvPhoneNumber.setText(user.getPhone());
            edAge.setText(String.valueOf(user.getAge()));
            if (user.getJensiat() == 0) {
                tvJensiat.setText("انتخاب نشده");

            } else if (user.getJensiat() == 1) {
                tvJensiat.setText("مرد");
            } else if (user.getJensiat() == 2) {
                tvJensiat.setText("زن");

            }
            tvPhoneNumber.setVisibility(View.VISIBLE);
            // Reads ProfileUser rather than the user parameter; getData passes ProfileUser, so
            // both are the same object.
            TextView qcount = findViewById(R.id.ed_qcount);
            qcount.setText(MessageFormat.format("{0}", ProfileUser.getUserLevel().getCountQuiz()));

        }
        // Runs after the block above, so a type-5 viewer or an owner below type 6 has the phone
        // made visible there and hidden again here. The transactions button is not hidden in the
        // else branch and keeps its layout default.
        if (thisuser.getType() >= 6) {
            imgAddPrice.setVisibility(View.VISIBLE);
            imgTarakoneshHa.setVisibility(View.VISIBLE);
        } else {
            imgAddPrice.setVisibility(View.GONE);
            tvPhoneNumber.setVisibility(View.GONE);

        }

    }

    /**
     * Relies on medalstatelist holding at least six entries in a fixed order: 0 score, 1 quiz
     * count, 2 correct count, 3 top-ten, 4 top-three, 5 first rank. Index plus one equals the
     * medal type sent by getMedalList, so R1 reads index 5 and R3 reads index 3.
     */
    private void FillEarnMedals() {
        // Every value is read from ProfileUser and medalstatelist, so both must be set, and
        // ShowEarnMedals must have bound the views.
        tvUserScore.setText(MessageFormat.format("امتیاز: {0}", ProfileUser.getMbscore()));
        tvUserQuiz.setText(MessageFormat.format("تعداد آزمون ها: {0}", ProfileUser.getUserLevel().getCountQuiz()));
        tvUserCorrect.setText(MessageFormat.format("تعداد آزمون صحیح: {0}", ProfileUser.getUserLevel().getCountCorrect()));
        tvUserR1.setText(MessageFormat.format("تعداد: {0}", ProfileUser.getUserLevel().getCount1Rank()));
        tvUserR2.setText(MessageFormat.format("تعداد: {0}", ProfileUser.getUserLevel().getCount2Rank()));
        tvUserR3.setText(MessageFormat.format("تعداد: {0}", ProfileUser.getUserLevel().getCount3Rank()));
        // Each title shows the stage number and the threshold (varCount) of the medal state the
        // user is working toward.
        tvTitleScore.setText(MessageFormat.format("مرحله {0}: کسب {1} امتیاز", medalstatelist.get(0).getLevel(), medalstatelist.get(0).getVarCount()));
        tvTitleQuiz.setText(MessageFormat.format("مرحله {0}: شرکت در {1} آزمون", medalstatelist.get(1).getLevel(), medalstatelist.get(1).getVarCount()));
        tvTitleCorrect.setText(MessageFormat.format("مرحله {0}: پاسخ صحیح به {1} آزمون", medalstatelist.get(2).getLevel(), medalstatelist.get(2).getVarCount()));
        tvTitleR1.setText(MessageFormat.format("مرحله {0}:  نفر اول در {1} آزمون", medalstatelist.get(5).getLevel(), medalstatelist.get(5).getVarCount()));
        tvTitleR2.setText(MessageFormat.format("مرحله {0}: جزء 3 نفر برتر در {1} آزمون", medalstatelist.get(4).getLevel(), medalstatelist.get(4).getVarCount()));
        tvTitleR3.setText(MessageFormat.format("مرحله {0}: جزء 10 نفر برتر در {1} آزمون", medalstatelist.get(3).getLevel(), medalstatelist.get(3).getVarCount()));


        // The remaining amount is threshold minus current value; for example varCount 500 and
        // score 320 gives "180". Nothing clamps it, so a value above the threshold shows a
        // negative number.
        tvToNextScore.setText(MessageFormat.format("{0} امتیاز تا مدال بعدی", medalstatelist.get(0).getVarCount() - ProfileUser.getMbscore()));
        tvToNextQuiz.setText(MessageFormat.format("{0} آزمون تا مدال بعدی", medalstatelist.get(1).getVarCount() - ProfileUser.getUserLevel().getCountQuiz()));
        tvToNextCorrect.setText(MessageFormat.format("{0} آزمون تا مدال بعدی ", medalstatelist.get(2).getVarCount() - ProfileUser.getUserLevel().getCountCorrect()));
        tvToNextR1.setText(MessageFormat.format("{0} آزمون تا مدال بعدی", medalstatelist.get(5).getVarCount() - ProfileUser.getUserLevel().getCount1Rank()));
        tvToNextR2.setText(MessageFormat.format("{0} آزمون تا مدال بعدی", medalstatelist.get(4).getVarCount() - ProfileUser.getUserLevel().getCount2Rank()));
        tvToNextR3.setText(MessageFormat.format("{0} آزمون تا مدال بعدی", medalstatelist.get(3).getVarCount() - ProfileUser.getUserLevel().getCount3Rank()));


        // Each bar covers the range from minScore to varCount. With minScore 200, varCount 500 and
        // score 320, max is 300 and progress is 120.
        pbScore.setMax(medalstatelist.get(0).getVarCount() - medalstatelist.get(0).getMinScore());
        pbScore.setProgress(ProfileUser.getMbscore() - medalstatelist.get(0).getMinScore());

        pbQuiz.setMax(medalstatelist.get(1).getVarCount() - medalstatelist.get(1).getMinScore());
        pbQuiz.setProgress(ProfileUser.getUserLevel().getCountQuiz() - medalstatelist.get(1).getMinScore());

        pbCorrect.setMax(medalstatelist.get(2).getVarCount() - medalstatelist.get(2).getMinScore());
        pbCorrect.setProgress(ProfileUser.getUserLevel().getCountCorrect() - medalstatelist.get(2).getMinScore());

        // R1 pairs first-rank counts with index 5, and R3 pairs top-ten counts (count3Rank) with
        // index 3, following the order described above.
        pbR1.setMax(medalstatelist.get(5).getVarCount() - medalstatelist.get(5).getMinScore());
        pbR1.setProgress(ProfileUser.getUserLevel().getCount1Rank() - medalstatelist.get(5).getMinScore());

        pbR2.setMax(medalstatelist.get(4).getVarCount() - medalstatelist.get(4).getMinScore());
        pbR2.setProgress(ProfileUser.getUserLevel().getCount2Rank() - medalstatelist.get(4).getMinScore());

        pbR3.setMax(medalstatelist.get(3).getVarCount() - medalstatelist.get(3).getMinScore());
        pbR3.setProgress(ProfileUser.getUserLevel().getCount3Rank() - medalstatelist.get(3).getMinScore());


    }

    /**
     * Binds and shows the medal tiles, since the tile views are not looked up in onCreate.
     */
    private void ShowEarnMedals() {
        flEarn = findViewById(R.id.fl_earn);
        flQuiz = findViewById(R.id.lay_mquiz);
        flScore = findViewById(R.id.lay_mscore);
        flCorrect = findViewById(R.id.lay_mcorrect);
        flR1 = findViewById(R.id.lay_mr1);
        flR2 = findViewById(R.id.lay_mr2);
        flR3 = findViewById(R.id.lay_mr3);
        flEarn.setVisibility(View.VISIBLE);
        flQuiz.setVisibility(View.VISIBLE);
        flScore.setVisibility(View.VISIBLE);
        flCorrect.setVisibility(View.VISIBLE);
        flR1.setVisibility(View.VISIBLE);
        flR2.setVisibility(View.VISIBLE);
        flR3.setVisibility(View.VISIBLE);
        tvTitleScore = findViewById(R.id.txtmscoretitle);
        tvTitleQuiz = findViewById(R.id.txtmquiztitle);
        tvTitleCorrect = findViewById(R.id.txtmcorrecttitle);
        tvTitleR1 = findViewById(R.id.txtmr1title);
        tvTitleR2 = findViewById(R.id.txtmr2title);
        tvTitleR3 = findViewById(R.id.txtmr3title);
        tvUserScore = findViewById(R.id.txtuserscore);
        tvUserQuiz = findViewById(R.id.txtmquiz);
        tvUserCorrect = findViewById(R.id.txtcorrect);
        tvUserR1 = findViewById(R.id.txtr1);
        tvUserR2 = findViewById(R.id.txtr2);
        tvUserR3 = findViewById(R.id.txtr3);
        tvToNextScore = findViewById(R.id.txt_mscoredesc);
        tvToNextQuiz = findViewById(R.id.txt_mquizdesc);
        tvToNextCorrect = findViewById(R.id.txt_mcorrectdesc);
        tvToNextR1 = findViewById(R.id.txt_mr1desc);
        tvToNextR2 = findViewById(R.id.txt_mr2desc);
        tvToNextR3 = findViewById(R.id.txt_mr3desc);
        pbScore = findViewById(R.id.pb_mscore);
        pbQuiz = findViewById(R.id.pb_mquiz);
        pbCorrect = findViewById(R.id.pb_mcorrect);
        pbR1 = findViewById(R.id.pb_mr1);
        pbR2 = findViewById(R.id.pb_mr2);
        pbR3 = findViewById(R.id.pb_mr3);
        // Each tile sends the medal type that equals its medalstatelist index plus one: score 1,
        // quiz 2, correct 3, R3 4, R2 5, R1 6. It also sends the user's current count, which
        // getMedalList uses to cut the stage list.
        flScore.setOnClickListener(view -> {
            getMedalList(1, ProfileUser.getMbscore());
        });
        flQuiz.setOnClickListener(view -> {
            getMedalList(2, ProfileUser.getUserLevel().getCountQuiz());
        });
        flCorrect.setOnClickListener(view -> {
            getMedalList(3, ProfileUser.getUserLevel().getCountCorrect());
        });
        flR1.setOnClickListener(view -> {
            getMedalList(6, ProfileUser.getUserLevel().getCount1Rank());
        });
        flR2.setOnClickListener(view -> {
            getMedalList(5, ProfileUser.getUserLevel().getCount2Rank());
        });
        flR3.setOnClickListener(view -> {
            getMedalList(4, ProfileUser.getUserLevel().getCount3Rank());
        });
    }

    /**
     * Posts one price entry for the users in uidlist and reports the server's answer as a toast.
     */
    private void addUserPrice(int jprice, String desc, int type, List<User> uidlist) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            // A new queue is made per call, and the finished listener stops it once its single
            // request completes, so queues do not pile up across taps.
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.addRequestFinishedListener(request -> queue.stop());
            // An error flag shows the server's "resp" text; otherwise a success toast shows. The
            // progress dialog closes in both cases, and also when the reply cannot be parsed.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_PriceAdd, null, jsonObject -> {
                try {
                    if (jsonObject.getBoolean("error")) {
                        String msg = jsonObject.getString("resp");
                        FancyToast.makeText(this, msg, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        FancyToast.makeText(this, "با موفقیت انجام شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, volleyError -> {
                progressDialog.dismiss();
            }) {
                // Authenticates with the stored user's own token, unlike the two read requests,
                // which use loadmb_qstoken.
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + storage.getUser().getUserTokens());

                    return params;
                }

                @Override
                public byte[] getBody() {
                    Date date = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Every value is a string, so JSONObject sends them quoted; "uild" carries the
                    // Gson array as a string nested inside the JSON, not as a real array. jid, qid
                    // and addorreduce are always sent as 0.
                    Map<String, String> params = new HashMap();
                    params.put("jid", "0");
                    params.put("adminid", storage.getUser().getId());
                    params.put("qid", "" + 0);
                    params.put("jprice", "" + jprice);
                    params.put("uild", "" + new Gson().toJson(uidlist));
                    params.put("desc", "" + desc);
                    params.put("type", "" + type);
                    params.put("addorreduce", "" + 0);
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }


            };
            // A 20-second timeout with zero retries, so a POST that times out is not resent by
            // Volley and one tap adds at most one entry from this client.
            int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);


            queue.add(jsonObjectRequest);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every stage for one medal type and shows a dialog listing them up to the user's next
     * target.
     */
    private void getMedalList(int medtype, int count) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            // Like addUserPrice, one queue per call that stops itself after its request; no custom
            // retry policy is set here, so Volley's defaults apply.
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETMEDALLIST, null, jsonObject -> {
                try {
                    if (jsonObject.getBoolean("error")) {
                        String msg = jsonObject.getString("resp");
                        FancyToast.makeText(this, msg, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        String resp = jsonObject.getString("resp");
                        JSONArray _resp = new JSONArray(resp);
                        ArrayList<MedalState> templist = new ArrayList<>();
                        // Keeps stages in server order up to and including the first one whose
                        // threshold is above count. Example: thresholds 10, 50, 100, 200 with
                        // count 60 keep 10, 50 and 100 and drop 200. A threshold equal to count
                        // does not stop the loop, and if none exceed count every stage is kept.
                        for (int i = 0; i < _resp.length(); i++) {
                            JSONObject jo_resp = _resp.getJSONObject(i);
                            // maxlevel and minscore are not in this reply, so both are set to 0;
                            // this list feeds only the dialog adapter and never replaces
                            // medalstatelist.
                            MedalState tempmedal = new MedalState(jo_resp.getInt("mb_type"),
                                    jo_resp.getInt("mb_level"),
                                    jo_resp.getInt("mb_var_count"),
                                    0,
                                    0,
                                    jo_resp.getString("mb_text"));
                            if (tempmedal.getVarCount() > count) {
                                templist.add(tempmedal);
                                break;
                            }
                            templist.add(tempmedal);

                        }


                        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProfile.this);
                        View dv = getLayoutInflater().inflate(R.layout.dialog_listof_marahel, null);
                        alert.setView(dv);
                        alert.setCancelable(true);
                        AlertDialog dialog = alert.create();
                        TextView txtDesc = dv.findViewById(R.id.txtDesc);
                        RecyclerView my_rc = dv.findViewById(R.id.my_recycler_view);
                        ImageView imgMedal = dv.findViewById(R.id.imgMedal);
                        Button btnCancel = dv.findViewById(R.id.btnCancell);
                        // The adapter also receives count, so it can compare each stage against
                        // the user's current value.
                        adapter = new AdaptROnlineMedalList(templist, this, count);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

                        my_rc.setLayoutManager(layoutManager);
                        my_rc.setAdapter(adapter);
                        // The medal type picks the explanation and icon; a type outside 1 to 6
                        // leaves the layout's defaults.
                        switch (medtype) {
                            case 1:
                                txtDesc.setText("با شرکت در آزمون های آنلاین می توانید امتیاز خود را افزایش دهید.\n " +
                                        "با رسیدن امتیاز شما به مرحله تعیین شده، هر بار یک مدال دریافت می نمایید. " +
                                        "با افزایش مدال ها ، سطح کاربر نیز افزایش پیدا می کند.");
                                imgMedal.setImageResource(R.drawable.scoremedals);
                                break;
                            case 2:
                                txtDesc.setText("با هر بار شرکت در آزمون های آنلاین شما این امکان را دارید که تعداد مدال های خود را افزایش دهید.\n " +
                                        "با رسیدن تعداد آزمون هایی که در آن شرکت کرده اید به حد مشخص شده، یک مدال دریافت می کنید.");
                                imgMedal.setImageResource(R.drawable.quiz);
                                break;
                            case 3:
                                txtDesc.setText("اگر به تمام سوالات آزمون ها پاسخ صحیح بدهید فرصت کسب مدال را خواهید داشت. \n " +
                                        "هر بار که تعداد آزمون های با پاسخ صحیح برای شما به حد مشخص شده برسد یک مدال دریافت خواهید کرد.");
                                imgMedal.setImageResource(R.drawable.correct);
                                break;
                            case 4:
                                txtDesc.setText("اگر تعداد آزمون هایی که در آن ها جزء 10 نفر برتر بوده اید، به حد نصاب مشخص شده برسد ، یک مدال دریافت خواهید کرد. \n " +
                                        "بعد از اتمام فرصت پاسخ به یک آزمون رتبه های برتر مشخص می شوند.");
                                imgMedal.setImageResource(R.drawable.r3);
                                break;
                            case 5:
                                txtDesc.setText("اگر تعداد آزمون هایی که در آن ها جزء 3 نفر برتر بوده اید، به حد نصاب مشخص شده برسد ، یک مدال دریافت خواهید کرد. \n " +
                                        "بعد از اتمام فرصت پاسخ به یک آزمون رتبه های برتر مشخص می شوند.");
                                imgMedal.setImageResource(R.drawable.r2);
                                break;
                            case 6:
                                txtDesc.setText("اگر تعداد آزمون هایی که در آن ها رتبه ی 1 را کسب نموده اید، به حد نصاب هر مرحله برسد ، یک مدال دریافت خواهید کرد. \n " +
                                        "بعد از اتمام فرصت پاسخ به یک آزمون رتبه های برتر مشخص می شوند.");
                                imgMedal.setImageResource(R.drawable.r1);
                                break;
                        }
                        btnCancel.setOnClickListener(view -> dialog.dismiss());
                        // The dialog is shown only after its list, text and icon are set; the
                        // progress dialog is closed after this, whatever the outcome.
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, volleyError -> {
                progressDialog.dismiss();
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // Uses the token from loadmb_qstoken, as getData does.
                    params.put("Authorization", "Bearer " + storage.loadmb_qstoken());

                    return params;
                }

                @Override
                public byte[] getBody() {
                    Date date = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    Map<String, String> params = new HashMap();
                    // The body carries only the medal type; the trimming by count happens on the
                    // client.
                    params.put("medaltype", "" + medtype);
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

    /**
     * Loads the profile and medal state for profileUserId. It is the only place ProfileUser and
     * medalstatelist are set.
     */
    private void getData() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETUSERPROFILE, null, jsonObject -> {
                try {
                    if (jsonObject.getBoolean("error")) {
                        FancyToast.makeText(ActivityProfile.this, jsonObject.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    } else {
                        // "resp" and "usermedalstate" arrive as JSON-encoded strings, so each is
                        // parsed a second time. A missing key throws JSONException, which is
                        // logged; in that case nothing is rendered and earlier state is kept.
                        JSONObject jo = new JSONObject(jsonObject.getString("resp"));
                        String _medalstate = jsonObject.getString("usermedalstate");
                        JSONArray arrayJsonUserMedal = new JSONArray(_medalstate);
                        // Built fully before fillfileds runs, because fillfileds goes on to
                        // FillEarnMedals, which reads this list by index.
                        medalstatelist = new ArrayList<>();
                        for (int i = 0; i < arrayJsonUserMedal.length(); i++) {
                            JSONObject eachobject = arrayJsonUserMedal.getJSONObject(i);
                            MedalState medalState = new MedalState(eachobject.getInt("mb_type"),
                                    eachobject.getInt("mb_level"),
                                    eachobject.getInt("mb_var_count"),
                                    eachobject.getInt("maxlevel"),
                                    eachobject.getInt("minscore"),
                                    "");
                            medalstatelist.add(medalState);
                        }
                        // Argument order must match the UserLevel constructor; the server key
                        // "MedalToNexLevel" is spelled that way in the reply.
                        UserLevel userLevel = new UserLevel(
                                jo.getInt("medals"),
                                jo.getInt("sath"),
                                jo.getInt("QuizCount"),
                                jo.getInt("CorrectCount"),
                                jo.getInt("Count1Rank"),
                                jo.getInt("Count2Rank"),
                                jo.getInt("Count3Rank"),
                                jo.getInt("MedalToNexLevel"),
                                jo.getInt("MinMedalOfThisSath"));
                        // Fields not in the reply are filled with 0 or an empty string in their
                        // positions, and the argument order must match the User constructor.
                        ProfileUser = new User(jo.getString("id"),
                                jo.getString("name"),
                                jo.getString("phone"),
                                jo.getInt("age"),
                                jo.getInt("mahfoozat"),
                                jo.getInt("citycode"),
                                jo.getInt("jensiat"),
                                0,
                                jo.getInt("mb_score"),
                                jo.getInt("avatarid"),
                                0,
                                jo.getString("chphone"),
                                userLevel,
                                jo.getInt("hamihefz"),
                                jo.getInt("khademolqoran"),
                                "");
                        fillfileds(ProfileUser);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }, volleyError -> {
                // Transport or HTTP failures show a generic error toast; server-reported errors
                // show the server's own text instead.
                FancyToast.makeText(ActivityProfile.this, "خطایی در ثبت اطلاعات اتفاق افتاده است", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                progressDialog.dismiss();
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + storage.loadmb_qstoken());

                    return params;
                }

                @Override
                public byte[] getBody() {

                    Map<String, String> params = new HashMap();
                    // Sends the viewed user's id along with a fixed second field that the endpoint
                    // expects.
                    params.put("hthpj_uid", profileUserId);
                    params.put("hthpj_tknl", "521");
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

    @Override
    protected void onResume() {
        super.onResume();
        // The changing "time" query makes the URL unique on every resume, so Glide's URL-keyed
        // cache misses and a changed avatar is fetched again. The default avatar is shown both
        // while loading and on failure.
        String avatarUrl = URLS.URL_PROFILE_PREFIX + profileUserId + ".jpg?time=" + System.currentTimeMillis();
        GlideApp.with(ActivityProfile.this)
                .load(avatarUrl)
                .placeholder(R.drawable.defaultavatar)
                .circleCrop()
                .error(R.drawable.defaultavatar)
                .into(imgAvatar);
    }
}
