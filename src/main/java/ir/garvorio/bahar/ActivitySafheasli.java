/*
 * Builds the app's main screen. onCreate links tiles to other screens and web pages, settles the
 * saved storage location, creates a .nomedia marker under it, sets up the repeating notification
 * once, recalculates averages on a worker thread, and sends two Volley POST requests. The notice
 * response refreshes the encrypted course and resources flags and shows a text or image notice.
 * The banner response fills Bannerlist and starts a timed auto-scroll. ChangeShowDoreSettings
 * turns those two flags into tile visibility, first from cached values and again once the notice
 * arrives.
 */
package ir.garvorio.bahar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOFFlineQuizDesign;
import ir.garvorio.bahar.adapters.BannerPagerAdapter;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Banners;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.Notice;
import ir.garvorio.bahar.classes.Storage;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.EncryptedSharedPreferencesManager;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.GlideApp;
import ir.garvorio.bahar.helpers.NotificationHelper;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.StorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.nahj.ActivityMainPageNahj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySafheasli extends AppCompatActivity {

    UserDb db ;
    private ImageView imgNotice;
    private TextView tvNotice;
    private AppCompatButton btnNotice;
    private ConstraintLayout fl_notice ;
    FrameLayout flDoreha,flList ;
EncryptedSharedPreferencesManager enk_storage ;
    /**
     * Asked for together, with request code 1, when the user confirms the storage dialog in
     * isStoragePermissionGranted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    AlertDialog.Builder mbuilder2;
    AlertDialog dia;
    ProgressBar mProgressBar;
    private ConstraintLayout layEdame;
    private TranslatesDb tdb;
    private FrameLayout fl_quran;
    private ContentsDb cdb;
    BannerPagerAdapter adapter_banner;
    SharedStorageUtils storage ;
    /**
     * Reset to false at the start of each isStoragePermissionGranted call, and the dialog buttons
     * only ever set it to false, so the dialog path of that method returns false.
     */
    boolean isgranted = false ;
    ViewPager2 viewPager_acmainClass_banners ;
    /**
     * Filled by the banner response and shared by the pager adapter and the auto-scroll runnable,
     * which reads its size on every tick.
     */
    List<Banners> Bannerlist = new ArrayList<>() ;
    ConstraintLayout flResources;
    /**
     * Base storage path from GetSpecificUri; makeNomedia builds its paths from it, so it must be
     * assigned before makeNomedia runs.
     */
    private String StoreUri = "";
    /**
     * Holds the course end date from the notice response; it keeps its empty default when the
     * server sends "no".
     */
    private String DoreEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        tdb = TranslatesDb.getInstance(this);
        tdb.open();

        // Left open for GoToLastMoroor, which reads page lists and aye maps from it on a worker
        // thread.
        cdb = ContentsDb.getInstance(this);
        cdb.open();



        GetSpecificUri getSpecificUri=new GetSpecificUri();

        fl_notice = findViewById(R.id.fl_notice);
        btnNotice = findViewById(R.id.btnClicNotice);
        tvNotice = findViewById(R.id.txtnotice);
        imgNotice = findViewById(R.id.imgNotice);
        flResources = findViewById(R.id.fl_manba);
        LinearLayout imgsetting = findViewById(R.id.imgsetting);
        LinearLayout imghelp = findViewById(R.id.imghelp);
        LinearLayout imgabout= findViewById(R.id.imgabout);
        LinearLayout imgshare = findViewById(R.id.imgshare);
        FrameLayout fl_support = findViewById(R.id.fl_support);
        LinearLayout imgdl = findViewById(R.id.imgdl);
        ConstraintLayout layAddHefz = findViewById(R.id.layAdd);
        layEdame =findViewById(R.id.layedame);
        ConstraintLayout layQuiz = findViewById(R.id.layQuiz);
        FrameLayout fl_client = findViewById(R.id.fl_client);
        FrameLayout fl_nahj = findViewById(R.id.fl_nahj);
        ConstraintLayout fl_list = findViewById(R.id.layListOfHifz);
        viewPager_acmainClass_banners = findViewById(R.id.viewPager_acmainClass_banners);
        flDoreha = findViewById(R.id.fl_doreha);
        flList = findViewById(R.id.fl_list);
        fl_quran = findViewById(R.id.fl_edit);


        // Opens the resources page in a browser; ChangeShowDoreSettings hides this tile when the
        // resources flag is off.
        flResources.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://hifzapp.example/bahar/bahardarbahar_resources.php"))));

        // Must exist before the storage-location block, the notification check and both request
        // bodies, since each of them reads it.
        storage = new SharedStorageUtils(getApplicationContext());
        enk_storage = new EncryptedSharedPreferencesManager(this);

        // Lets notice text longer than the view scroll inside the TextView.
        tvNotice.setMovementMethod(new ScrollingMovementMethod());

        fl_quran.setOnClickListener(v -> startActivity(new Intent(this,QuranFehrest.class)));

        layAddHefz.setOnClickListener(v -> startActivity(new Intent(getApplication(), ActivitySelectforhefz.class)));
        fl_support.setOnClickListener(v -> startActivity(new Intent(getApplication(), News.class)));
        fl_nahj.setOnClickListener(v -> startActivity(new Intent(getApplication(), ActivityMainPageNahj.class)));
        // Sends a plain-text ACTION_SEND with the download message through a chooser, so the user
        // picks which app receives it.
        imgshare.setOnClickListener(v -> {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "حفظ النور نرم افزار هوشمند حفظ قرآن کریم را دانلود کنید\n\n📱لینک دانلود حفظ النور از بازار:" +
                    "\n" +
                    "http://cafebazaar.ir/app/?id=com.example.app\n" +
                    "\n" +
                    "لینک دانلود از سایت حفظ النور \uD83D\uDC47" +
                    "\n" +
                    "https://hifzapp.example/dl";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "معرفی برنامه");
            startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری "));
        });
        fl_client.setOnClickListener(v -> startActivity(new Intent(this,ActivityLogin.class)));
        // Goes through login with extras that ask for a redirect to the "bahar" target afterwards,
        // rather than opening the course screen directly.
        flDoreha.setOnClickListener(v -> {
            Intent loginIntent = new Intent(this,ActivityLogin.class);
            loginIntent.putExtra("needRedirectAfterLogin",true);
            loginIntent.putExtra("afterloginlink","bahar");
            startActivity(loginIntent);
        });

        // Two separate tiles, flList and fl_list, both open the same list screen.
        flList.setOnClickListener(v -> startActivity(new Intent(this,ActivityHifzList.class)));
        fl_list.setOnClickListener(v -> startActivity(new Intent(this,ActivityHifzList.class)));

        layQuiz.setOnClickListener(v -> {

            Intent intent = new Intent(this,ActivityOFFlineQuizDesign.class);
            intent.putExtra("projectid",0);
            startActivity(intent);


        });

        // Shows a non-cancelable dialog that blocks input until GoToLastMoroor finishes. Its
        // onPostExecute cancels dia, so dia has to be assigned before execute() is called.
        layEdame.setOnClickListener(v -> {

            mbuilder2 = new AlertDialog.Builder(this);
            View mView2 = getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
            mProgressBar = mView2.findViewById(R.id.progressBar);
            mbuilder2.setView(mView2);
            dia = mbuilder2.create();
            dia.setCancelable(false);
            dia.show();
            new GoToLastMoroor().execute();

        });


        // Any exception here is swallowed, for example get(0) on an empty volume list, so startup
        // continues with whatever location is already saved.
        try {



            // On API N and up, the first launch with no saved mount point takes the first storage
            // location.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                if (storage.getStorage().getMountPoint() == null) {

                    List<Storage> volumes = StorageUtils.getAllStorageLocations(this);

                    storage.SaveStoragePath(volumes.get(0));


                }else {
                    // On P and later, a saved internal location is checked again: if its mount
                    // point no longer matches the first reported volume, that first volume
                    // replaces it. Saved external locations are left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        List<Storage> volumes = StorageUtils.getAllStorageLocations(this);
                        if (storage.getStorage().isInternal()) {
                            if (!storage.getStorage().getMountPoint().equals(volumes.get(0).getMountPoint())) {
                                storage.SaveStoragePath(volumes.get(0));

                            }
                        }
                    }
                }

                Log.v("testpasth1", storage.getStorage().getMountPoint());


            }

        }
        catch (Exception ignored){

        }
        // Built on every launch from the location saved above, or the Downloads folder below N.
        StoreUri = getSpecificUri.MakeUri(this);

        // A stored flag makes the repeating notification and the boot receiver get set up only
        // once rather than on every launch; the flag is written only after both calls return.
        if(!storage.HasFirstNotifSet()){
            NotificationHelper.scheduleRepeatingRTCNotification(this,storage.loadNotifHour(), storage.loadNotifMin());
            NotificationHelper.enableBootReceiver(this);
            storage.storeFirstTimeNotifSet();

        }

        imgsetting.setOnClickListener(v -> startActivity(new Intent(this, ActivitySettings.class)));
        imghelp.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://hifzapp.example/help/"))));

        imgabout.setOnClickListener(v -> startActivity(new Intent(this, About.class)));

        imgdl.setOnClickListener(v -> startActivity(new Intent(this, ListOfQariForDL.class)));

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (isStoragePermissionGranted()) {


                makeNomedia();
            } else {
                FancyToast.makeText(getApplicationContext(), "عدم اجازه برای دسترسی به حافظه ممکن است برخی فعالیت های برنامه را محدود سازد و ذخیره اطلاعات لازم بر روی گوشی را با مشکل روبه رو کند", FancyToast.LENGTH_LONG, FancyToast.WARNING, false);

            }
        } else {
            makeNomedia();
        }
        db = UserDb.getInstance(this);
        db.open();
        // Recomputes the average for every entry Gethefz returns on a separate thread, so this
        // loop does not hold up onCreate.
        Thread thread = new Thread(() -> {
            ArrayList<Hefzhaclass> hefzha = db.Gethefz("", false);
            for (Hefzhaclass h : hefzha) {
                db.CalcAverage(h.getID());
            }
        });

        thread.start();

        // Ratios come from the launching intent; when the extras are missing, 0 is stored for
        // both.
        float widthratio = getIntent().getFloatExtra("widthratio", 0);
        float heightratio = getIntent().getFloatExtra("heightratio", 0);
        db.updatewidthheighratio(widthratio, heightratio);
        // Both requests are asynchronous. Volley delivers their callbacks on the main thread after
        // onCreate has returned, and those callbacks may then change views.
        getNotice();
        try {
            fetchBannerData();
        } catch (JSONException e) {
        }

        // Applies the cached flags at once; getNotice calls this again after storing the server's
        // values.
        ChangeShowDoreSettings();
    }

    /**
     * Each flag controls one tile: false sets it to GONE and true sets it to VISIBLE.
     */
    private void ChangeShowDoreSettings() {
        if (!enk_storage.isCourseActive()){
            Log.e("HideDore","HideDore");
            flDoreha.setVisibility(View.GONE);
        }else {
            flDoreha.setVisibility(View.VISIBLE);
        }

        if (!enk_storage.isResorcesActive()){
            Log.e("HideRes","HideRes");
            flResources.setVisibility(View.GONE);
        }else {
            flResources.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts {"uid": id} as JSON to URL_GetNotices using a new RequestQueue. A network error is
     * ignored, so the cached flags stay unchanged and this code shows no notice.
     */
    private void getNotice() {
        try {
            RequestQueue volley = Volley.newRequestQueue(this);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_GetNotices, null, response -> {

                try {
                    Log.e("responw",response.toString());
                    // Every field is read with a get method, so a missing key throws
                    // JSONException. That skips the rest of the handler, including the final
                    // ChangeShowDoreSettings call.
                    boolean error = response.getBoolean("error");
                    String enddore = response.getString("enddate");
                    int dorestate = response.getInt("dorestate");
                    int doreenabled = response.getInt("doreenabled");
                    // Only the value 1 counts as on; 0, 2 or any other number counts as off.
                    boolean doreenabledbool = doreenabled == 1;
                    int isresorcesenable = response.getInt("resEnabled");
                    boolean isresorcesenablebool = isresorcesenable == 1;
                    if (!enddore.equals("no")) {
                        DoreEndDate = enddore ;
                    }
                    // The encrypted store is written only when the server value differs from the
                    // cached one.
                    if (doreenabledbool!=enk_storage.isCourseActive()){
                        enk_storage.setCourseActive(doreenabledbool);
                    }
                    if (isresorcesenablebool != enk_storage.isResorcesActive()){
                        enk_storage.setResorcesActive(isresorcesenablebool);
                    }
                    if (!error) {
                        // "resp" holds a JSON array as a string, so it is parsed a second time.
                        // Only its first element is shown, and an empty array throws here.
                        String resp = response.getString("resp");
                        JSONArray jsonArray = new JSONArray(resp);
                        JSONObject object = jsonArray.getJSONObject(0);
                        Notice notice = new Notice(object.getInt("smsz_id"), object.getInt("smsz_type"), object.getString("smsz_onvan"),
                                object.getString("smsz_text"), object.getString("smsz_link"), object.getString("smsz_button"),
                                object.getString("smsz_image"), object.getString("smsz_fromdate"), object.getString("smsz_todate"),
                                object.getString("smsz_createdate"), object.getInt("smsz_isauto"), object.getInt("smsz_isactive"));
                        // Type 1 shows a text notice and type 2 shows an image notice; any other
                        // type leaves the notice area as it was.
                        if (notice.getType() == 1) {

                            fl_notice.setVisibility(View.VISIBLE);
                            tvNotice.setVisibility(View.VISIBLE);
                            // The button appears only when the link is non-empty. It keeps its
                            // layout text unless a non-empty button label also arrives.
                            if (!notice.getLink().equals("")) {
                                btnNotice.setVisibility(View.VISIBLE);
                                btnNotice.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getLink()))));

                                if (!notice.getButton().equals("")) {
                                    btnNotice.setText(notice.getButton());
                                }
                            }
                            tvNotice.setText(notice.getText());
                        }
                        else if(notice.getType() == 2){
                            fl_notice.setVisibility(View.VISIBLE);
                            tvNotice.setVisibility(View.GONE);
                            btnNotice.setVisibility(View.GONE);
                            imgNotice.setVisibility(View.VISIBLE);
                            GlideApp.with(getApplicationContext()).load(notice.getImage()).into(imgNotice);
                        }
                    }
                    // Reapplies tile visibility using the flags that may have just changed above.
                    ChangeShowDoreSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, error -> {

            }) {
                @Override
                public byte[] getBody() {

                    // Built only when Volley asks for the body, so the user id is read at send
                    // time rather than when the request is created.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("uid", storage.getUser().getId());

                    JSONObject jsonObject = new JSONObject(hashMap);
                    return jsonObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            volley.add(request);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a one-element array so the anonymous Runnable can update the index. The runnable
     * reposts itself every 5000 ms with no stop and steps backwards with wraparound: with 3
     * banners it goes from 0 to 2, then 1, 0, 2 and so on. It tracks only its own steps, so after
     * a manual swipe the next tick moves relative to its last index, not the page on screen.
     */
    private void setupAutoScroll() {

        final int[] currentPage = {0};

        viewPager_acmainClass_banners.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPage[0] == 0){
                    currentPage[0] = Bannerlist.size() - 1;
                }else {
                    currentPage[0] = currentPage[0] - 1;
                }



                viewPager_acmainClass_banners.setCurrentItem(currentPage[0], true);
                viewPager_acmainClass_banners.postDelayed(this, 5000);

            }
        }, 5000);
    }

    /**
     * Posts {"type":"class"} with a Bearer token from storage. The pager is shown only when the
     * response has both "resp" and "data" and resp equals "ok"; any other outcome, parse error or
     * network error hides it.
     */
    private void fetchBannerData() throws JSONException {
        RequestQueue volley = Volley.newRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_GET_BANNER, null, response -> {
            try {
                if (response.has("resp")&&response.has("data")) {
                    String resp = response.getString("resp");
                    JSONArray data = response.getJSONArray("data");
                    if ("ok".equals(resp)) {

                        // Items are added to the existing field list rather than replacing it.
                        // Each item needs all five keys; one bad item throws and hides the pager,
                        // but items added before it stay in Bannerlist.
                        for (int i= 0 ; i<data.length();i++){
                            JSONObject object = data.getJSONObject(i);
                            Banners banners = new Banners();
                            banners.setId(object.getString("b_id"));
                            banners.setLabel(object.getString("b_label"));
                            banners.setImage(object.getString("b_image"));
                            banners.setLink(object.getString("b_link"));
                            banners.setActivityOrLink(object.getInt("b_activtylink"));
                            Bannerlist.add(banners);
                        }


                        viewPager_acmainClass_banners.setVisibility(View.VISIBLE);
                        // The adapter gets the same list the runnable reads, and auto-scroll
                        // starts only after the adapter is attached.
                        adapter_banner = new BannerPagerAdapter(this, Bannerlist);
                        viewPager_acmainClass_banners.setAdapter(adapter_banner);
                        setupAutoScroll();

                    }  else {
                        viewPager_acmainClass_banners.setVisibility(View.GONE);
                    }

                } else {
                    viewPager_acmainClass_banners.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                viewPager_acmainClass_banners.setVisibility(View.GONE);
            }
        }, error -> {
            viewPager_acmainClass_banners.setVisibility(View.GONE);
            error.printStackTrace();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = storage.loadmb_qstoken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public byte[] getBody() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "class");
                JSONObject jsonObject = new JSONObject(hashMap);
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        volley.add(request);
    }

    /**
     * mkdir creates only the last folder and returns true only when it made that folder just now.
     * So .nomedia is written only on the launch that creates HifzQuran, and not when the folder
     * already exists or its parent is missing. For example, with StoreUri "/s" the file is
     * "/s/HifzQuran/.nomedia".
     */
    private void makeNomedia() {
        File myDirectory = new File(StoreUri + "/HifzQuran");

        if (myDirectory.mkdir()) {
            File file = new File(StoreUri + "/HifzQuran/.nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns true at once when permissonsubmit reports write access. Otherwise it shows a
     * non-cancelable rationale dialog and returns isgranted, which is false at that moment. The
     * buttons run later: confirm requests both storage permissions, cancel just closes the dialog.
     */
    public boolean isStoragePermissionGranted() {
        isgranted = false;
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        mbuilder.setCancelable(false);
        mbuilder.setMessage(R.string.storage_permission);
        mbuilder.setNegativeButton("انصراف", (dialog, which) -> {
            isgranted = false;
            dialog.dismiss();
        });
        mbuilder.setPositiveButton("تایید", (dialog, which) -> {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
            dialog.dismiss();

        });

        if (permissonsubmit()) {
            return true;

        } else {
            mbuilder.create().show();
            return isgranted;
        }

    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, and only from M up to but not including TIRAMISU. For
     * example, API 21 gives true, API 30 gives the runtime result, and API 33 gives true.
     */
    private boolean permissonsubmit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <Build.VERSION_CODES.TIRAMISU) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true ;
    }

    /**
     * Runs on every return to this screen, so the resume tile reflects a review saved elsewhere; a
     * saved id of 0 means nothing to resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        int lastMoroorAyeId = storage.loadAYEIDLastmoroor();
        if (lastMoroorAyeId == 0) {
            layEdame.setVisibility(View.GONE);
        } else {
            layEdame.setVisibility(View.VISIBLE);
        }

    }

    public static void scheduleRepeatingElapsedNotification(Context context) {
    }

    /**
     * Reopens the last review from five stored values off the main thread. doInBackground swallows
     * every exception and always returns "Executed", so onPostExecute always cancels the dialog.
     */
    private final class GoToLastMoroor extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                int save_moroor_id = storage.loadAYEIDLastmoroor();
                int projectid = storage.loadPIDLastmoroor();
                int cardOrPageLastmoroor = storage.loadCardOrPageLastmoroor();
                int jabeorkol = storage.loadJabeOrKol();
                int sabzjabeorsefidlastmoroor = storage.loadSabzJabeOrSefidLastMoroor();


                // A projectid of 0 means nothing was saved, so no screen opens and only the dialog
                // closes.
                if (projectid != 0) {
                    // jabeorkol chooses the target. A positive value opens ListOfJabe with that
                    // number; 0 opens ActivityMoroor or ActivityMoroorSafhe depending on
                    // cardOrPageLastmoroor; a negative value opens nothing.
                    if (jabeorkol > 0) {
                        Intent intent = new Intent(getApplicationContext(), ListOfJabe.class);
                        intent.putExtra("projectid", projectid);
                        intent.putExtra("automaticLast", true);
                        intent.putExtra("sabzOrSefidLast", sabzjabeorsefidlastmoroor);
                        intent.putExtra("cardOrPageLast", cardOrPageLastmoroor);
                        intent.putExtra("jabeNumberLast", jabeorkol);
                        startActivity(intent);
                    } else {
                        if (jabeorkol == 0) {
                            // A value of 0 opens ActivityMoroor directly; any other value builds
                            // page data first and opens ActivityMoroorSafhe.
                            if (cardOrPageLastmoroor == 0) {
                                Intent intent = new Intent(getApplicationContext(), ActivityMoroor.class);
                                intent.putExtra("projectid", projectid);
                                intent.putExtra("automaticLast", true);
                                intent.putExtra("autoAyeIdLast", save_moroor_id);
                                startActivity(intent);
                            } else {
                                // The page list and aye map are loaded here on the worker thread
                                // and handed over through ActivityMoroorSafhe's static fields.
                                // Those fields are set before startActivity so the data is in
                                // place when that screen starts.
                                ArrayList<Integer> templistofpages = new ArrayList<>(cdb.getPageNumberListForHifz(projectid));
                                Map<Integer, ArrayList<Ayeclass>> quranmaplist = cdb.GetMapAyehGylphPid("normal", projectid, cdb, 0, false, db, false);
                                Intent intent = new Intent(ActivitySafheasli.this, ActivityMoroorSafhe.class);
                                intent.putExtra("projectid", projectid);
                                intent.putExtra("automaticLast", true);
                                intent.putExtra("autoAyeIdLast", save_moroor_id);
                              ActivityMoroorSafhe.tempmap = quranmaplist;
                                ActivityMoroorSafhe.temppagelist = templistofpages;
                                startActivity(intent);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return "Executed";


        }


        @Override


        protected void onPostExecute(String result) {

            // Runs on the main thread after doInBackground returns, whether or not any screen was
            // started.
            dia.cancel();

        }

        @Override
        protected void onCancelled() {

        }
    }

}
