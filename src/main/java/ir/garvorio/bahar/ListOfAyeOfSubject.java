/*
 * Lists the verses of one subject, each with a checkbox, and lets the user turn the checked ones
 * into a new memorization project. The memorize button opens a dialog with a name field. On
 * confirm, the selected verse ids are collected and the user database inserts a new project from
 * them, using the contents database passed in. Then the project screen opens and this one closes.
 * The verse list and the recycler view are static, so the nested click listener can show the full
 * text of a tapped row in a dialog. Back goes to the subject list.
 */
package ir.garvorio.bahar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.adapters.AdaptRAyeWithCheckBox;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

public class ListOfAyeOfSubject extends Activity {
    private static RecyclerView recyclerView;
    private static AdaptRAyeWithCheckBox adapter;
    /**
     * Static so that MyOnClickListener, a static nested class, can read the verse text; it is
     * replaced on every onCreate.
     */
    private static ArrayList<Ayeclass> ayeofsubject = new ArrayList<>();

    private UserDb db;
    private ContentsDb cdb;
    int newprojid = 0;
    /**
     * Rebuilt from scratch on each confirm, so pressing confirm again does not carry ids over.
     */
    ArrayList<Integer> selecetedids = new ArrayList<>();
    String subjectid = "0";
    /**
     * Public and static, and replaced in each onCreate with a listener bound to the newest
     * activity.
     */
    public static View.OnClickListener myOnClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofayeofsubject);
        db = new UserDb(this);
        db.open();
        cdb = new ContentsDb(this);
        cdb.open();

        Button btnSelectAll = findViewById(R.id.btn_selectall);
        Button btnHefz = findViewById(R.id.btn_hefz);

        myOnClickListener = new MyOnClickListener(ListOfAyeOfSubject.this);

        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // getStringExtra returns null when the extra is missing, and that null is then passed on
        // to the database query.
        subjectid = getIntent().getStringExtra("subjectid");
        ayeofsubject = cdb.GetAyeListBySubId(subjectid);

        adapter = new AdaptRAyeWithCheckBox(ayeofsubject);
        recyclerView.setAdapter(adapter);




           btnHefz.setOnClickListener(view -> {

               AlertDialog.Builder builder = new AlertDialog.Builder(ListOfAyeOfSubject.this);
               View dialogView = getLayoutInflater().inflate(R.layout.dialoghefzha, null);

               TextView edhefzonvan = dialogView.findViewById(R.id.edhefzonvan);
               // The name is taken from the first verse, so the list must not be empty when this
               // button is pressed.
               edhefzonvan.setText("حفظ موضوعی: "+ayeofsubject.get(0).getSubjectName());



               builder.setPositiveButton("تایید", (dialog, which) -> {
                       // A name that is empty after trimming only shows a toast; the builder's
                       // button still closes the dialog, so the user has to open it again.
                       if (edhefzonvan.getText().toString().trim().equals("") ){
                        Toast.makeText(ListOfAyeOfSubject.this, "لطفا یک نام وارد نمایید ", Toast.LENGTH_SHORT).show();
                    } else {
                       newprojid = 0;
                       selecetedids.clear();
                       // Ids are gathered in list order from the checkbox state that the adapter
                       // keeps on each verse.
                       for (Ayeclass aye:ayeofsubject) {
                           if (aye.isSelected()){
                               selecetedids.add(aye.getAyeid());
                           }
                       }
                      // The untrimmed name is saved, along with the id the insert returns, which
                      // goes to the next screen.
                      newprojid=  db.insertAyeHainNewProject(3,edhefzonvan.getText().toString(),0,0,selecetedids,cdb);
                       dialog.dismiss();
                       // This flag starts the activity in a new task; the flag value replaces any
                       // flags set before.
                       Intent i = new Intent(ListOfAyeOfSubject.this, ActivityOneHefzProject.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       i.putExtra("projectid", newprojid );
                       startActivity(i);
                       finish();
                   }



                });
               builder.setNegativeButton("انصراف", (dialog, which) -> dialog.dismiss());

               builder.setView(dialogView);
               AlertDialog alert = builder.create();
               alert.show();

           });



        btnSelectAll.setOnClickListener(v -> {
            // Every verse is marked, and a new adapter is set so the checkboxes redraw with the
            // new state.
            for (int i = 0; i < ayeofsubject.size(); i++) {
                ayeofsubject.get(i).setSelected(true);
                adapter = new AdaptRAyeWithCheckBox(ayeofsubject);
                recyclerView.setAdapter(adapter);
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, ListOfSubjects.class);
        startActivity(i);

        finish();
    }


    /**
     * Holds the activity context that the dialog needs, and reads the verse list and view through
     * the outer class's static fields.
     */
    private static class MyOnClickListener implements View.OnClickListener {
        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            ShowAye(v);

        }

        private void ShowAye(View v) {
            // The row's adapter position is used as an index into the static verse list, so the
            // two must stay in the same order.
            int selectedItemPosition = recyclerView.getChildPosition(v);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            // Concatenating with an empty string turns a null verse text into the word null
            // instead of throwing.
            builder1.setMessage("" + ayeofsubject.get(selectedItemPosition).getAye())
                    .setCancelable(false)
                    .setTitle("متن آیه")
                    .setPositiveButton("تایید", (dialog, id) -> {

                    });

            AlertDialog  alert11 = builder1.create();
            alert11.show();
        }


    }


}
