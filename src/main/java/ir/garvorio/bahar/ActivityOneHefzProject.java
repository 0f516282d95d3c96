/*
 * Shows one memorization project's dashboard. onCreate loads the project record, and each onResume
 * runs a background task that recomputes the average, the review-ready count and three verse
 * lists, then fills a pie chart and count labels. Clicks go through onClick to methods that open
 * review, memorize, detail, quiz, download or manage screens with the project id. Page-based
 * screens get a page-to-verse map and a page list through static fields set on the target activity
 * just before startActivity. The three list icons open a popup menu that hands the chosen list on
 * the same way, with jabeorlist=1.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOFFlineQuizDesign;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityOneHefzProject extends AppCompatActivity implements View.OnClickListener {
    private UserDb db;
    private ContentsDb cdb;
    private ImageView img_details, img_dl,menuF, menuN,menuT,img_quiz,img_manage;
    private TextView tvCountNotM,tvCountF,tvCountT,txtOnvan,tvQuiz,txtDl,txtDate,tvManage,canmoroorcount;
    /**
     * Replaced in onCreate by the record loaded for projectid. UpdateView later writes its average
     * and calculated flag back into this same object.
     */
    private Hefzhaclass onehefz = new Hefzhaclass();
    /**
     * Page number to the verses on that page, filled by the page-based navigation methods and by
     * AddSureToHifzList before it is handed to the target screen.
     */
    private Map<Integer, ArrayList<Ayeclass>> Ayemaps = new TreeMap<>();
    private ArrayList<Integer> pagenumberlist = new ArrayList<>();
    int projectid = 0;
    /**
     * These three lists are refilled by UpdateView on every resume and read by its onPostExecute
     * for the count labels.
     */
    List<Ayeclass> needMoroorList=new ArrayList<>();
    List<Ayeclass> faramooshList=new ArrayList<>();
    List<Ayeclass> tamrinList=new ArrayList<>();
    private PieChart pieChart;
    /**
     * Static, so other screens can read the verse count of the last project opened here. It is
     * overwritten on each onCreate.
     */
    public static int ayecount=0;
    /**
     * Shared by both background tasks: each one builds and shows the progress dialog into this
     * field and cancels it in onPostExecute.
     */
    AlertDialog dia;
    AlertDialog.Builder mbuilder2;
    ProgressBar mProgressBar;

    SharedStorageUtils storage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onehefzproject);


        TextView detailshefz = findViewById(R.id.detailshefz);

        txtOnvan=findViewById(R.id.txthefzonvan);
        LinearLayout laypagem=findViewById(R.id.laypagem);
        LinearLayout layayem=findViewById(R.id.layayem);
        LinearLayout layhefzpage=findViewById(R.id.layhefzpage);
        LinearLayout layhefzaye=findViewById(R.id.layhefzaye);
        LinearLayout lay_manage=findViewById(R.id.lay_manage);
        tvQuiz=findViewById(R.id.txtquiz);
        txtDl=findViewById(R.id.txtdl);
        tvCountNotM=findViewById(R.id.txtcountN);
        tvCountF=findViewById(R.id.txtcountF);
        tvCountT=findViewById(R.id.txtcountT);
        txtDate=findViewById(R.id.txthefzdate);
        tvManage=findViewById(R.id.txtmanage);
        img_manage=findViewById(R.id.img_manage);
        canmoroorcount=findViewById(R.id.canmoroorcount);
        menuF=findViewById(R.id.listmenuF);
        menuN=findViewById(R.id.listmenu);
        menuT=findViewById(R.id.listmenuT);
        img_details=findViewById(R.id.img_detailshefz);
        img_dl=findViewById(R.id.imgdl);
        img_quiz=findViewById(R.id.img_quiz);

        pieChart=findViewById(R.id.piechart);


        db = UserDb.getInstance(this);
        db.open();
        cdb=ContentsDb.getInstance(this);
        cdb.open();
        storage=new SharedStorageUtils(getApplicationContext());
        // A missing extra gives 0, which is then passed to getOneHefz as the project id.
        projectid = getIntent().getIntExtra("projectid", 0);
        getIntent().getIntExtra("ayeidlast", 0);
        getIntent().getIntExtra("cardorpagelast", 0);
        getIntent().getBooleanExtra("goAutomaticLast", false);

        onehefz = db.getOneHefz(projectid);
        // Read once here, so the title keeps showing this count until the activity is recreated.
        ayecount=onehefz.getAyecount();

        laypagem.setOnClickListener(this);
        layayem.setOnClickListener(this);
        layhefzpage.setOnClickListener(this);
        layhefzaye.setOnClickListener(this);
        detailshefz.setOnClickListener(this);
        menuN.setOnClickListener(this);
        menuF.setOnClickListener(this);
        menuT.setOnClickListener(this);
        txtDl.setOnClickListener(this);
        tvQuiz.setOnClickListener(this);
        tvManage.setOnClickListener(this);
        img_quiz.setOnClickListener(this);
        img_dl.setOnClickListener(this);
        img_details.setOnClickListener(this);
        img_manage.setOnClickListener(this);

        // Only project types 3 and 4 show the manage row. Every other type hides it with GONE, so
        // it takes no layout space.
        if(onehefz.getType()==3||onehefz.getType()==4){
            lay_manage.setVisibility(View.VISIBLE);
        }else{
            lay_manage.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the average as a value out of ten and shows it as a percentage. For example, an
     * average of 7.35 gives v = (int) 73.5 = 73, so the slices are 73 and 27 and the centre reads
     * "73 % ". The cast truncates and does not round.
     */
    private void updateChart() {
        List<PieEntry> entries = new ArrayList<>();
        // Uses the average that UpdateView set on onehefz, so this must run after that task's
        // background step, which is why it is called from onPostExecute.
        int v=(int) (onehefz.getJabeavg()*10);
        entries.add(new PieEntry(v,"",0));
        entries.add(new PieEntry(100-v,"",1));
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setDrawValues(false);
        PieData pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#90EE90"));
        colors.add(Color.parseColor("#F5F5F5"));
        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(18);
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        pieDataSet.setSliceSpace(4);
        pieChart.animateXY(1000,1000);
        pieChart.setHoleRadius(60);
        Description description = pieChart.getDescription();
        description.setEnabled(false);
        pieChart.setCenterText(v+" % ");
    }


    /**
     * Sends each click by view id. The details, download, quiz and manage actions each have an
     * image and a text view that lead to the same method.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.layhefzpage){
            GOTOHifzSafhe();
        }else if(v.getId()==R.id.laypagem){
            GOTOMoroorSafhe();
        }
        else if(v.getId()==R.id.layhefzaye){
            GOTOhifzAye();
        }
        else if(v.getId()==R.id.layayem){
            GOTOMoroorAye();
        }else if(v.getId()==R.id.img_detailshefz||v.getId()==R.id.detailshefz){
            GOTODetails();
        }else if(v.getId()==R.id.listmenu){
            // Each list is queried again at click time, so the menu works on current data rather
            // than on the lists UpdateView last cached.
            ShowMENU(GetNeedMoroorList(),menuN,"unseen");
        }else if(v.getId()==R.id.listmenuF){
            ShowMENU(GetFaramooshList(),menuF,"faramoosh");
        }else if(v.getId()==R.id.listmenuT){
            ShowMENU(GetTamrinList(),menuT,"tamrin");
        }else if(v.getId()==R.id.imgdl||v.getId()==R.id.txtdl){
            GoToQariOneDl();
        }else if(v.getId()==R.id.img_quiz||v.getId()==R.id.txtquiz){
            GoToQuizStart();
        }else if(v.getId()==R.id.img_manage||v.getId()==R.id.txtmanage){
            GoToManage();
        }
    }

    /**
     * mode selects which stored list the page map is built from. ShowMENU is called with
     * "unseen", "faramoosh" and "tamrin", while the normal navigation methods pass "normal".
     */
    private void ShowMENU(List<Ayeclass> aye,View v,String mode) {
        PopupMenu popupMenu=new PopupMenu(ActivityOneHefzProject.this,v);
        popupMenu.getMenuInflater().inflate(R.menu.onehefzmenu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The empty check runs when a menu item is picked, not when the menu opens, so the
                // menu still appears for an empty list and only the choice shows a warning toast.
                if(!aye.isEmpty()) {
                    int id = item.getItemId();
                    if (id==R.id.moroorinpage){
                        // Clears the stored last page and verse before both review paths. The
                        // in-page path also builds its map from the same mode string that names
                        // the list.
                        storage.storePIDLastmoroor(0);
                        storage.storeAYEIDLastmoroor(0);
                        final Map<Integer, ArrayList<Ayeclass>> al = new TreeMap<>();
                        final ArrayList<Integer> pageNumberList = new ArrayList<>();
                        // The last argument is true here, whereas the plain page navigation passes
                        // false.
                        Map<Integer, ArrayList<Ayeclass>> tempmap = cdb.GetMapAyehGylphPid(mode, projectid, cdb, 0, false, db, true);
                        // The page list is collected in the order the returned map iterates its
                        // keys. The target screen receives both the map and this list.
                        for (int key : tempmap.keySet()) {
                            pageNumberList.add(key);
                        }
                         Intent intent = new Intent(ActivityOneHefzProject.this, ActivityMoroorSafhe.class);
                        intent.putExtra("projectid", projectid);
                        // These static fields must be assigned before startActivity, because the
                        // new screen reads them instead of intent extras.
                        ActivityMoroorSafhe.tempmap = tempmap;
                        ActivityMoroorSafhe.temppagelist = pageNumberList;
                        ActivityMoroorSafhe.listforhefzfromanother=aye;
                        // jabeorlist=1 tells the target screen to use the list handed over in its
                        // static field rather than the project's own data.
                        intent.putExtra("jabeorlist",1);
                        startActivity(intent);
                    }else if(id==R.id.moroorayeha){
                        storage.storePIDLastmoroor(0);
                        storage.storeAYEIDLastmoroor(0);
                        Intent intent = new Intent(ActivityOneHefzProject.this, ActivityMoroor.class);
                        ActivityMoroor.ayelistfromanothe=aye;
                        intent.putExtra("jabeorlist",1);
                        intent.putExtra("projectid", projectid);
                        startActivity(intent);
                    }else if(id==R.id.hifzayeha){
                        Intent intent = new Intent(ActivityOneHefzProject.this, ActivityHifz.class);
                        ActivityHifz.listforhefzfromanother=aye;
                        intent.putExtra("jabeorlist",1);
                        intent.putExtra("projectid", projectid);
                        startActivity(intent);
                    }else if(id==R.id.showayeha){
                        Intent intent = new Intent(ActivityOneHefzProject.this, ListOfAyeOfJabe.class);
                        ListOfAyeOfJabe.listforshowfromanother=aye;
                        intent.putExtra("jabeorlist",1);
                        intent.putExtra("projectid", projectid);
                        startActivity(intent);
                    }
                }else{
                    FancyToast.makeText(ActivityOneHefzProject.this, "آیه ای در این لیست وجود ندارد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
                // Returns true for every item, so the click counts as handled even when the list
                // was empty or the id matched no branch.
                return true;
            }
        });
        popupMenu.show();


    }

    private void GoToManage() {
        Intent intent=new Intent(getApplicationContext(),ActivityManageAyat.class);
        intent.putExtra("projectid",onehefz.getID());
        startActivity(intent);
    }

    private void GOTODetails() {
        Intent intent=new Intent(getApplicationContext(),ListOfJabe.class);
        intent.putExtra("projectid",onehefz.getID());
        startActivity(intent);
    }

    private void GoToQuizStart() {
        Intent intent=new Intent(getApplicationContext(), ActivityOFFlineQuizDesign.class);
        intent.putExtra("projectid",onehefz.getID());
        startActivity(intent);
    }

    private void GoToQariOneDl() {
        Intent intent=new Intent(getApplicationContext(),ListOfQariOneDL.class);
        intent.putExtra("projectid",onehefz.getID());
        intent.putExtra("tablename","hefzproject");
        startActivity(intent);
    }

    private void GOTOMoroorAye() {
        // Stores 0 in the JabeOrKol setting before opening verse review, which the in-project
        // review paths here do.
        storage.storeJabeOrKol(0);
        Intent intent=new Intent(getApplicationContext(),ActivityMoroor.class);
        intent.putExtra("projectid",onehefz.getID());
        startActivity(intent);
    }

    private void GOTOMoroorSafhe() {
        storage.storeJabeOrKol(0);
        // Runs both content queries on the UI thread before starting the page review screen. The
        // map uses mode "normal" with the last flag false.
        pagenumberlist = new ArrayList<>(cdb.getPageNumberListForHifz(onehefz.getID()));
        Ayemaps=new TreeMap<>();
        Ayemaps=cdb.GetMapAyehGylphPid("normal",onehefz.getID(),cdb,0,false,db,false);
        Intent intent=new Intent(ActivityOneHefzProject.this, ActivityMoroorSafhe.class);
        intent.putExtra("projectid",onehefz.getID());
        ActivityMoroorSafhe.tempmap=Ayemaps;
        ActivityMoroorSafhe.temppagelist=pagenumberlist;
        startActivity(intent);
    }

    private void GOTOhifzAye() {
        Intent intent = new Intent(ActivityOneHefzProject.this, ActivityHifz.class);
        intent.putExtra("projectid", onehefz.getID());
        startActivity(intent);
    }

    private void GOTOHifzSafhe() {
        // Builds the same page list and map as GOTOMoroorSafhe but hands them to the page
        // memorization screen, and it does not reset JabeOrKol.
        pagenumberlist = new ArrayList<>(cdb.getPageNumberListForHifz(onehefz.getID()));
        Ayemaps=new TreeMap<>();
        Ayemaps=cdb.GetMapAyehGylphPid("normal",onehefz.getID(),cdb,0,false,db,false);
        Intent intent = new Intent(ActivityOneHefzProject.this, ActivityHifzSafhe.class);
        intent.putExtra("projectid", onehefz.getID());
        ActivityHifzSafhe.tempmap=Ayemaps;
        ActivityHifzSafhe.temppagelist=pagenumberlist;
        startActivity(intent);
    }

    /**
     * Shows the progress dialog, then builds the page data off the UI thread through
     * AddSureToHifzList, which opens the page review screen when done.
     */
    private void GOTOMOROORSAFHE() {
        mbuilder2 = new AlertDialog.Builder(ActivityOneHefzProject.this);
        View mView2 = getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
        mProgressBar = mView2.findViewById(R.id.progressBar);
        mbuilder2.setView(mView2);
        dia = mbuilder2.create();
        dia.show();
        final AddSureToHifzList read = new AddSureToHifzList();
        // Stores a cancel handler that cancels the background task.
        mbuilder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                read.cancel(true);
            }
        });
        read.execute();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so counts and the chart reflect changes made in the
        // screens opened from here.
        UpdateView up=new UpdateView();
        up.execute();
    }

    private List<Ayeclass> GetNeedMoroorList(){
        // Passes the project id and its start date as the two query arguments for the
        // unseen-verses list.
        return cdb.GetAyatList("UnseenAyat",new String[]{String.valueOf(onehefz.getID()),onehefz.getStartDate()},false);
    }
    private List<Ayeclass> GetFaramooshList(){
        return cdb.GetAyatList("FaramooshAyat",new String[]{String.valueOf(onehefz.getID())},false);
    }
    private List<Ayeclass> GetTamrinList(){
        // The second argument is half of maxofjabeha() using integer division, so a maximum of 7
        // passes "3".
        return cdb.GetAyatList("TamrinAyat",new String[]{String.valueOf(onehefz.getID()),String.valueOf(db.maxofjabeha()/2)},false);
    }

    private void SetListCountLabel() {
        // MessageFormat formats numbers with the default locale, so a count such as 1234 may show
        // grouping separators such as "1,234".
        tvCountNotM.setText(MessageFormat.format("{0}", needMoroorList.size()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * doInBackground writes the outer page list and map from the worker thread. onPostExecute then
     * reads them on the UI thread, assigns them to ActivityMoroorSafhe's static fields and starts
     * it.
     */
    private final class AddSureToHifzList extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception here is swallowed. onPostExecute still runs and hands on whatever
                // the two fields hold at that point.
                pagenumberlist = new ArrayList<>(cdb.getPageNumberListForHifz(onehefz.getID()));
                Ayemaps=new TreeMap<>();
                Ayemaps=cdb.GetMapAyehGylphPid("normal",onehefz.getID(),cdb,0,false,db,true);
            }catch (Exception e){

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Intent intent=new Intent(ActivityOneHefzProject.this, ActivityMoroorSafhe.class);
            intent.putExtra("projectid",onehefz.getID());
            ActivityMoroorSafhe.tempmap=Ayemaps;
            ActivityMoroorSafhe.temppagelist=pagenumberlist;
            startActivity(intent);
            dia.cancel();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Shows a progress dialog, gathers the average, the review-ready count and the three lists off
     * the UI thread, then updates the chart and labels and cancels the dialog.
     */
    private final class UpdateView extends AsyncTask<Void, Integer, String> {
        private int canMoroorCount;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so creating and showing the dialog here is
            // allowed. The dialog goes into the shared dia field that onPostExecute cancels.
            mbuilder2 = new AlertDialog.Builder(ActivityOneHefzProject.this);
            View mView2 = getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
            mProgressBar = mView2.findViewById(R.id.progressBar);
            mbuilder2.setView(mView2);
            dia = mbuilder2.create();
            dia.show();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                    // The average is stored on onehefz and flagged as calculated, and updateChart
                    // reads it later.
                    double avg= db.CalcAverage(onehefz.getID());
                    onehefz.setJabeavg(avg);
                    onehefz.setIsAvgCalced(1);
                    canMoroorCount = db.GetCountOfCanMoroor(projectid);
                    // If any step throws, the later fields are not reassigned, and the labels show
                    // their earlier values or zero sizes from the empty initial lists.
                    needMoroorList=GetNeedMoroorList();
                    faramooshList=GetFaramooshList();
                    tamrinList=GetTamrinList();
            }catch (Exception e){

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, so the views can be updated here with
            // values gathered off it.
            updateChart();
            canmoroorcount.setText(MessageFormat.format("{0}", canMoroorCount));
            // The title combines the project name with ayecount, which was set in onCreate rather
            // than in this task.
            txtOnvan.setText(MessageFormat.format("{0} ({1} آیه )", onehefz.getName(), ayecount));
            SetListCountLabel();
            tvCountF.setText(MessageFormat.format("{0}", faramooshList.size()));
            tvCountT.setText(MessageFormat.format("{0}", tamrinList.size()));
            dia.cancel();
        }

        @Override
        protected void onCancelled() {
        }
    }
}
