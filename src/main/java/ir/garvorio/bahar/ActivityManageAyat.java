/*
 * Lets the user edit the list of verses that belongs to one project and then save it. The project
 * is identified by the "projectid" intent extra. FillList loads the surah list and the project's
 * verses on a background task while a progress dialog is shown, and keeps a copy of what it
 * loaded. The user can add to the working list through three dialogs: a text search with
 * checkboxes, a surah/verse range, or a single verse. The range and single-verse dialogs cap the
 * list at 700 entries. On save, SaveHifzList compares the working list with the loaded copy,
 * writes the additions and deletions, and closes the activity.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRAyeWithCheckBox;
import ir.garvorio.bahar.adapters.AdaptRAyeWithRemove;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Jozclass;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityManageAyat extends AppCompatActivity {

    /**
     * Background loader started from onCreate. doInBackground fills Surelist, projectid, ayelist
     * and ayelistAsli off the UI thread. onPostExecute runs on the UI thread, so it is the first
     * point where the loaded list can be bound to the RecyclerView.
     */
    private final class FillList extends AsyncTask<Void, Integer, String> {
        protected void onCancelled() {
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected String doInBackground(Void... params) {
            try {
                Surelist = cdb.Getsure();
                // Falls back to 0 when the intent carries no "projectid" extra, and the query then
                // runs with "0".
                projectid = getIntent().getIntExtra("projectid", 0);
                ayelist = cdb.GetAyatList("GetAyehaByPid", new String[]{projectid+""},false);
                // A separate list object, so later adds to or removals from ayelist leave this
                // snapshot as loaded. The element objects themselves are shared between the two
                // lists.
                ayelistAsli=new ArrayList<>(ayelist);
            } catch (Exception e) {
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
            // Closes the progress dialog that onCreate showed before starting this task.
            dia.cancel();
            // The false flag skips the scroll to the end for the initial load. The method also
            // rewrites the count label, replacing the value set in onCreate before loading
            // finished.
            SetAdapterForRecyclerView(ayelist,false);
        }
    }

    /**
     * Static and public, so code outside this class can reach the label. It is reassigned to the
     * current view on every onCreate.
     */
    public static TextView tvSelectCount;

    /**
     * Rebuilt each time a "from" surah is picked and read by the "from" verse spinner listener. It
     * is shared by the range and single-verse dialogs.
     */
    ArrayAdapter<Integer> adapterayeaz;
    /**
     * Rebuilt each time a "to" surah is picked in the range dialog, and read by the "to" verse
     * spinner listener.
     */
    ArrayAdapter<Integer> adapterayeta;

    private TextView btnClearList;

    private ContentsDb cdb;

    private UserDb db;
    /**
     * The same progress dialog is reused for the initial load and for saving. Each task cancels it
     * in onPostExecute.
     */
    AlertDialog dia;
    AlertDialog.Builder mbuilder2;
    ProgressBar mProgressBar;
    RecyclerView.LayoutManager layoutManagerSearch;
    /**
     * Static, and reassigned in onCreate. SetAdapterForRecyclerView swaps its adapter each time
     * the working list changes.
     */
    private static RecyclerView recyclerView;
    /**
     * Working list that every dialog appends to. SetAdapterForRecyclerView binds the adapter to
     * this same list object, so changes made through the adapter show up here.
     */
    private List<Ayeclass> ayelist = new ArrayList<>();
    /**
     * Snapshot of the list as loaded from the database. SaveHifzList diffs ayelist against it.
     */
    private List<Ayeclass> ayelistAsli = new ArrayList<>();
    AdaptRAyeWithRemove selectayatadapter;
    RecyclerView.Adapter sadapter;
    private ArrayList<Sureclass> Surelist = new ArrayList<>();
    private ArrayList<Jozclass> Jozlist = new ArrayList<>();
    /**
     * Last surah chosen in a "from" spinner, shared by the range and single-verse dialogs. It
     * stays an empty Sureclass until a spinner selection fires.
     */
    Sureclass selecsureAz=new Sureclass();
    Sureclass selecsureTa=new Sureclass();
    /**
     * Results currently shown in the search dialog. They are replaced on every text change, and
     * the Add button reads the isSelected flags from them.
     */
    List<Ayeclass> ayatOfSearch=new ArrayList<>();
    ArrayList<Integer> selecetedids = new ArrayList<>();
    /**
     * Stays 0 until FillList reads the intent.
     */
    private int projectid = 0;
    /**
     * Background save started from the save confirmation. It writes only the difference between
     * the working list and the loaded snapshot, then finishes the activity.
     */
    private final class SaveHifzList extends AsyncTask<Void, Integer, String> {
        protected void onCancelled() {
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected String doInBackground(Void... params) {
            try {
                // Additions are the items in ayelist that are missing from ayelistAsli. removeAll
                // matches items using Ayeclass.equals. Example: if the snapshot is {A,B} and the
                // working list is {B,C}, then C is added and A is deleted.
                List<Ayeclass> ayaToSave=new ArrayList<>(ayelist);
                ayaToSave.removeAll(ayelistAsli);
                // Sorting requires Ayeclass to be Comparable, so additions are written in its
                // natural order rather than in the order they were picked.
                Collections.sort(ayaToSave);
                // The final list size is passed along with the new items.
                db.AddAyeHaInProject(ayaToSave, projectid,ayelist.size());
                List<Ayeclass> ayaToDelete=new ArrayList<>(ayelistAsli);
                ayaToDelete.removeAll(ayelist);
                // Deletions are the snapshot items no longer in the working list. They are passed
                // with the same final size.
                db.DeleteAyeListFromHifz(ayaToDelete, projectid,ayelist.size());
            } catch (Exception e) {
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
            // Hands the new count to ActivityOneHefzProject through its static field before this
            // activity closes.
            ActivityOneHefzProject.ayecount=ayelist.size();
            dia.cancel();
            finish();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_ayat);
        FrameLayout fl_Oneaye=findViewById(R.id.fl_oneaye);
        FrameLayout fl_Search=findViewById(R.id.fl_search);
        FrameLayout fl_Range=findViewById(R.id.fl_range);
        Button btnSave=findViewById(R.id.btn_savelist);
        Button btnCancell=findViewById(R.id.btn_cancell);
        tvSelectCount=findViewById(R.id.txt_selectcount);
        recyclerView = findViewById(R.id.my_recycler_view);
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        // The main list shows the working verses in a single vertical column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityManageAyat.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator( new DefaultItemAnimator());
        layoutManagerSearch=new LinearLayoutManager(ActivityManageAyat.this);
        // Builds the progress dialog from the customdownloaddialog layout. It is shown before
        // FillList starts and cancelled when either background task ends.
        mbuilder2 = new AlertDialog.Builder(ActivityManageAyat.this);
        final View mView2 = getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
        mProgressBar = mView2.findViewById(R.id.progressBar);
        mbuilder2.setView(mView2);
        dia = mbuilder2.create();
        dia.show();
        new FillList().execute();
        // Runs right after execute returns, so it shows whatever ayelist holds at that moment.
        // FillList's onPostExecute updates the label again once loading ends.
        tvSelectCount.setText("تعداد آیات لیست: "+ayelist.size());

        btnSave.setOnClickListener(v -> {
            // An empty list cannot be saved. Only a non-empty list reaches the confirmation
            // dialog.
            if(ayelist.size()>0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManageAyat.this);
                builder.setMessage(R.string.savelist);
                // Not cancelable, so the user must answer yes or no.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "بله",
                        (dialog, id) -> {
                            // Shows the progress dialog again for the save. SaveHifzList closes it
                            // and then finishes the activity.
                            dia.show();
                            new SaveHifzList().execute();
                        });

                builder.setNegativeButton(
                        "خیر",
                        (dialog, id) -> dialog.cancel());
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
            else
                FancyToast.makeText(ActivityManageAyat.this, "لیست آیات نمی تواند خالی باشد", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
        });

        btnCancell.setOnClickListener(v -> finish());

        // Search dialog. It starts with a default result set and rebuilds the result adapter on
        // every edit. Add then copies the checked, not-yet-listed results into ayelist.
        fl_Search.setOnClickListener(v -> {
            AlertDialog.Builder mbuilder3 = new AlertDialog.Builder(ActivityManageAyat.this);
            final View mView3 = getLayoutInflater().inflate(R.layout.dialog_search_select, null);
            EditText edSearch=mView3.findViewById(R.id.ed_search);
            Button addbtn=mView3.findViewById(R.id.btn_add);
            Button closebtn=mView3.findViewById(R.id.btn_close);
            RecyclerView rv=mView3.findViewById(R.id.dialog_recycler);
            rv.setLayoutManager(new LinearLayoutManager(ActivityManageAyat.this));
            rv.setItemAnimator( new DefaultItemAnimator());
            ImageButton img_clearText = mView3.findViewById(R.id.btncleartext);
            // Default results shown before anything is typed. The same query runs again whenever
            // the field becomes blank.
            ayatOfSearch=cdb.SearchForAyat("به صورت پیش فرض");
            sadapter = new AdaptRAyeWithCheckBox(ayatOfSearch);
            rv.setAdapter(sadapter);
            edSearch.setText("");
            img_clearText.setOnClickListener(v2 -> edSearch.setText(""));
            mbuilder3.setView(mView3);
            AlertDialog mdialog = mbuilder3.create();
            mdialog.show();

            edSearch.addTextChangedListener( new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Blank or whitespace-only text hides the clear button and shows the default
                    // results. Otherwise the trimmed text is searched.
                    if (edSearch.getText().toString().trim().equals(""))
                    {
                        img_clearText.setVisibility(View.GONE);
                        ayatOfSearch=cdb.SearchForAyat("به صورت پیش فرض");
                    }
                    else
                    {
                        ayatOfSearch=cdb.SearchForAyat(edSearch.getText().toString().trim());
                        img_clearText.setVisibility(View.VISIBLE);
                    }try {
                        // A new adapter is made for each result set, so checkbox states from the
                        // previous results are not carried over.
                        sadapter = new AdaptRAyeWithCheckBox(ayatOfSearch);
                        rv.setAdapter(sadapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            addbtn.setOnClickListener(v3 -> {
                int count=0;
                // Skips any result whose verse id is already in ayelist, and adds only the checked
                // ones. Example: if the list holds ids 5 and 6, and results 5 and 7 are checked
                // while 8 is unchecked, only 7 is added and count is 1.
                for(Ayeclass a:ayatOfSearch)
                {
                    boolean isChange=true;
                    for (Ayeclass b:ayelist) {
                        if(b.getAyeid()==a.getAyeid()) {
                            isChange = false;
                            break;
                        }
                    }
                    if(!isChange)
                        continue;
                    if(a.isSelected()) {
                        count++;
                        ayelist.add(a);
                    }
                }
                // Clearing the field fires onTextChanged, which replaces ayatOfSearch with the
                // default results. This is safe here because the loop above has already finished
                // reading the old results. Unlike the other dialogs, this path does not check the
                // 700-verse cap.
                edSearch.setText("");
                // The list is only rebuilt and scrolled, and the toast only shown, when at least
                // one verse was actually added.
                if(count>0){
                    SetAdapterForRecyclerView(ayelist,true);
                    FancyToast.makeText(ActivityManageAyat.this, "موارد انتخاب شده به لیست اضافه شدند", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                mdialog.dismiss();
            });
            closebtn.setOnClickListener(v2 -> mdialog.dismiss());
        });

        // Range dialog. It uses four spinners, surah and verse for the start and for the end.
        // Confirm converts both ends to global verse ids and appends the verses between them.
        fl_Range.setOnClickListener(v -> {
            AlertDialog.Builder mbuilder3 = new AlertDialog.Builder(ActivityManageAyat.this);
            final View mView3 = getLayoutInflater().inflate(R.layout.dialog_select_oneaye, null);
            Spinner spAyeAz=mView3.findViewById(R.id.spinayeaz);
            Spinner spAyeTa=mView3.findViewById(R.id.spinayeta);
            Spinner spSureAz=mView3.findViewById(R.id.spinsureaz);
            Spinner spSureTa=mView3.findViewById(R.id.spinsureta);
            TextView txtOnvan=mView3.findViewById(R.id.textOnvan);
            txtOnvan.setText("انتخاب محدوده ی آیات");
            // One-element arrays so the spinner listeners can update values the confirm lambda
            // reads; a local captured by a lambda must be effectively final. Both start at verse 1
            // until a verse spinner fires.
            final int[] selecayeAz = {1};
            final int[] selecayeTa = {1};
            final SpinAdapterSureName adapterAz = new SpinAdapterSureName(ActivityManageAyat.this,  R.layout.spin_item_smaller, Surelist);
            spSureAz.setAdapter(adapterAz);
            spSureAz.setSelection(0);
            final SpinAdapterSureName adapterta = new SpinAdapterSureName(ActivityManageAyat.this,  R.layout.spin_item_smaller, Surelist);
            spSureTa.setAdapter(adapterta);
            spSureTa.setSelection(0);
            spSureAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selecsureAz = adapterAz.getItem(i);
                    // The verse spinner lists 1 through the surah's verse count. Example: a surah
                    // with 7 verses gives {1,...,7}, and the first entry is selected.
                    Integer[] list=new Integer[selecsureAz.getAyecount()];
                    for (int g =0;g<selecsureAz.getAyecount();g++)
                        list[g]=g+1;
                    adapterayeaz = new ArrayAdapter<>(ActivityManageAyat.this,R.layout.spin_item_smaller,list);
                    spAyeAz.setAdapter(adapterayeaz);
                    spAyeAz.setSelection(0);
                    // Keeps the end surah from coming before the start surah. Picking start index
                    // 4 while the end is at 2 moves the end to 4, which fires the end listener in
                    // turn.
                    if(spSureTa.getSelectedItemPosition()<i)
                        spSureTa.setSelection(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spSureTa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selecsureTa = adapterta.getItem(i);
                    Integer[] list=new Integer[selecsureTa.getAyecount()];
                    for (int g =0;g<selecsureTa.getAyecount();g++)
                        list[g]=g+1;
                    adapterayeta = new ArrayAdapter<>(ActivityManageAyat.this,R.layout.spin_item_smaller,list);
                    spAyeTa.setAdapter(adapterayeta);
                    // The end verse defaults to the last verse of the chosen end surah, so picking
                    // only surahs covers them whole.
                    spAyeTa.setSelection(selecsureTa.getAyecount()-1);
                    // The mirror rule: an end surah chosen before the start surah pulls the start
                    // back to it.
                    if(spSureAz.getSelectedItemPosition()>i)
                        spSureAz.setSelection(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spAyeAz.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            selecayeAz[0] =adapterayeaz.getItem(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );
            spAyeTa.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            selecayeTa[0] =adapterayeta.getItem(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );
            mbuilder3.setPositiveButton("تایید", (dialog, which) -> {
                int startid = cdb.GetIdOfAyeBySureAndAye(selecsureAz.getID(), selecayeAz[0]);
                int endid = cdb.GetIdOfAyeBySureAndAye(selecsureTa.getID(), selecayeTa[0]);
                // Treats the id difference as the verse count. Example: start id 10 and end id 15
                // give 6, while an end before the start gives 0 or less and is rejected.
                int ayecoun = endid - startid + 1;
                if (ayecoun > 700 || ayecoun < 1)
                    FancyToast.makeText(ActivityManageAyat.this, "محدوده آیات آزمون باید بین 1 تا 700 آیه باشد", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
                else if (ayecoun + ayelist.size()>700)
                    FancyToast.makeText(ActivityManageAyat.this, "تعداد کل آیات انتخابی نباید بیشتر از 700 آیه باشد", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
                else
                {
                    List<Ayeclass> aylist = cdb.GetAyeListForQuiz(new String[]{startid + "" ,endid+""});
                    // Appends only verses whose id is not already in ayelist, so overlapping
                    // ranges do not create duplicates.
                    for (Ayeclass a:aylist)
                    {
                        boolean isChange=true;
                        for (Ayeclass a2:ayelist)
                        {
                            if(a2.getAyeid()==a.getAyeid()) {
                                isChange = false;
                                break;
                            }
                        }
                        if(isChange)
                            ayelist.add(a);
                    }
                    SetAdapterForRecyclerView(ayelist,true);
                    dialog.dismiss();
                }
            });
            mbuilder3.setNegativeButton("انصراف", (dialog, which) -> dialog.dismiss());
            mbuilder3.setCancelable(false);
            mbuilder3.setView(mView3);
            AlertDialog mdialog = mbuilder3.create();
            mdialog.show();
        });

        // Single-verse dialog. It reuses the range layout with the end section hidden, and adds
        // one verse by surah and verse number.
        fl_Oneaye.setOnClickListener(v -> {
            AlertDialog.Builder mbuilder3 = new AlertDialog.Builder(ActivityManageAyat.this);
            final View mView3 = getLayoutInflater().inflate(R.layout.dialog_select_oneaye, null);
            ConstraintLayout lay_Ayeta=mView3.findViewById(R.id.layta);
            Spinner spAyeAz=mView3.findViewById(R.id.spinayeaz);
            Spinner spSureAz=mView3.findViewById(R.id.spinsureaz);
            final int[] selecayeAz = {1};
            final SpinAdapterSureName adapterAz = new SpinAdapterSureName(ActivityManageAyat.this,  R.layout.spin_item_smaller, Surelist);
            spSureAz.setAdapter(adapterAz);
            spSureAz.setSelection(0);
            // Hides the end surah and verse controls, so only the "from" spinners are used.
            lay_Ayeta.setVisibility(View.GONE);
            spSureAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selecsureAz = adapterAz.getItem(i);
                    Integer[] list=new Integer[selecsureAz.getAyecount()];
                    for (int g =0;g<selecsureAz.getAyecount();g++)
                        list[g]=g+1;
                    adapterayeaz = new ArrayAdapter<>(ActivityManageAyat.this,R.layout.spin_item_smaller,list);
                    spAyeAz.setAdapter(adapterayeaz);
                    spAyeAz.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spAyeAz.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            selecayeAz[0] =adapterayeaz.getItem(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );
            mbuilder3.setPositiveButton("تایید", (dialog, which) -> {
                // At most 699 entries before the add, so one more keeps the list within 700.
                if (ayelist.size() <= 699) {
                    int endid = cdb.GetIdOfAyeBySureAndAye(selecsureAz.getID(), selecayeAz[0]);
                    boolean isChange=true;
                    // A verse already present triggers a warning and is not added again. The list
                    // is still rebuilt and the dialog still dismissed.
                    for (Ayeclass a:ayelist) {
                        if(a.getAyeid()==endid) {
                            isChange = false;
                            FancyToast.makeText(ActivityManageAyat.this, "این آیه را قبلا اضافه کرده بودید", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
                            break;
                        }
                    }
                    if(isChange)
                        ayelist.add(cdb.GetOneAyeByIdForTafsir(new String[]{endid+""}));
                    SetAdapterForRecyclerView(ayelist,true);
                    dialog.dismiss();
                } else
                    FancyToast.makeText(ActivityManageAyat.this, "تعداد آیات نباید بیشتر از 700 آیه باشد", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
            });
            mbuilder3.setNegativeButton("انصراف", (dialog, which) -> dialog.dismiss());
            mbuilder3.setCancelable(false);
            mbuilder3.setView(mView3);
            AlertDialog mdialog = mbuilder3.create();
            mdialog.show();
        });

    }
    /**
     * Binds a new AdaptRAyeWithRemove over the given list, which is the same object as ayelist,
     * and refreshes the count label. When shouldScroll is true it scrolls to the last row, where
     * new entries were appended.
     */
    private void SetAdapterForRecyclerView(List<Ayeclass> alist,boolean shouldScroll){
        selectayatadapter =new AdaptRAyeWithRemove(alist);
        // Only the full-change callback is overridden. The adapter refreshes the count label on
        // notifyDataSetChanged, while item-range notifications go to the observer's default
        // methods.
        selectayatadapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                tvSelectCount.setText("تعداد آیات لیست: "+alist.size());
            }
        });
        recyclerView.setAdapter(selectayatadapter);
        // The observer only reacts to later changes, so the label is also set directly for the
        // list as bound now.
        tvSelectCount.setText("تعداد آیات لیست: "+alist.size());
        if(shouldScroll)
            recyclerView.scrollToPosition(selectayatadapter.getItemCount() - 1);

    }
}
