/*
 * Shows the sura index with a name filter and offers routes into the Quran reader, a download
 * list, search and the tafsir screen. On creation it builds page numbers 1 to 604 and loads, once,
 * a map of ayah lists from the content database using the user database. Every route into
 * QuranPage (go to a page, go to a juz, resume the last page) first sets QuranPage's static fields
 * tempmap, temppagelist and pageToGo and only then starts it, so the reader finds its data already
 * in place. The sura list is rebuilt by a text watcher whenever the search text changes.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.AdaptRFehrestSure;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class QuranFehrest extends AppCompatActivity {

    UserDb db;
    ContentsDb cdb;
    private static RecyclerView recyclerView;
    AdaptRFehrestSure adapter;
    ArrayList<Sureclass> Surelist;
    public static EditText edSearch;
    private LinearLayout lGoto,lSearch,lDl,lLast,lTr;
    /**
     * Replaced by the database result in onCreate and shared unchanged with QuranPage and with
     * each sura adapter.
     */
    private Map<Integer, ArrayList<Ayeclass>> Ayemaps=new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quranfehrest);
        db = UserDb.getInstance(this);
        // Both databases are opened before the map query below, which reads through both.
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();


        final ImageButton img_clearText = findViewById(R.id.btncleartext);

        edSearch = findViewById(R.id.ed_search);
        recyclerView = findViewById(R.id.recyclerview);
        lGoto=findViewById(R.id.lin_goto);
        lDl=findViewById(R.id.lin_dl);
        lLast=findViewById(R.id.lin_last);
        lSearch=findViewById(R.id.lin_search);
        lTr=findViewById(R.id.lin_tr);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

         ArrayList<Integer> pagenumberlist=new ArrayList<>();
        // i runs from 1 to 604, matching the page range accepted in the go-to dialog.
        for(int i=1;i<605;i++)
        {
            pagenumberlist.add(i);
        }
        Ayemaps=new TreeMap<>();
        Ayemaps=cdb.GetMapAyehGylphForQuranPage(db);

        lDl.setOnClickListener(v -> {
            Intent i=new Intent(getApplication(),ListOfQariForDL.class);
            startActivity(i);
                });


        lSearch.setOnClickListener(v -> {
            Intent i=new Intent(getApplication(),ActivitySearch.class);
            startActivity(i);
                });



        // The go-to dialog takes a number and treats it as a page or a juz depending on the
        // checked radio button; with neither checked, nothing happens.
        lGoto.setOnClickListener(v -> {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(QuranFehrest.this);
            View dialogView = getLayoutInflater().inflate(R.layout.cu_dialog_goto, null);

            final EditText edNumber = dialogView.findViewById(R.id.ed_number);
            Button btnGo = dialogView.findViewById(R.id.btn_go);
            RadioButton rdPage=dialogView.findViewById(R.id.rb_page);
            RadioButton rdjoz=dialogView.findViewById(R.id.rb_joz);

            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            btnGo.setOnClickListener(view -> {
                // Empty input is ignored with no message, and the dialog stays open.
                if(!edNumber.getText().toString().equals("")) {
                    int number = Integer.parseInt(edNumber.getText().toString());
                    if(rdPage.isChecked()){
                        // For example, 604 opens the last page and 605 shows the wrong-page toast.
                        if(number>=1&&number<=604){
                            Intent i=new Intent(QuranFehrest.this,QuranPage.class);
                            i.putExtra("projectid", 0);
                            // The statics are set before startActivity because QuranPage reads
                            // them instead of intent extras.
                            QuranPage.tempmap =Ayemaps;
                            QuranPage.temppagelist =pagenumberlist;
                            QuranPage.pageToGo =number;
                            startActivity(i);
                            alertDialog.cancel();
                        }
                        else{
                            FancyToast.makeText(QuranFehrest.this,"شماره صفحه اشتباه وارد شده است",FancyToast.LENGTH_LONG,FancyToast.WARNING,true).show();

                        }

                    }
                    else if(rdjoz.isChecked()){
                        if(number>=1&&number<=30){
                            // A juz from 1 to 30 is turned into a page number by the database, and
                            // the reader then opens at that page.
                            int pagnum=cdb.GetPageNumberOFjoz(number);
                            Intent i=new Intent(QuranFehrest.this,QuranPage.class);
                            i.putExtra("projectid", 0);
                            QuranPage.tempmap =Ayemaps;
                            QuranPage.temppagelist =pagenumberlist;
                            QuranPage.pageToGo =pagnum;
                            startActivity(i);
                            alertDialog.cancel();
                        }
                        else{
                            FancyToast.makeText(QuranFehrest.this,"شماره جزء اشتباه وارد شده است",FancyToast.LENGTH_LONG,FancyToast.WARNING,true).show();

                        }

                    }


                }
            });

            alertDialog.show();
        });

        lLast.setOnClickListener(v -> {
            SharedStorageUtils storage=new SharedStorageUtils(getApplicationContext());
            Intent i=new Intent(QuranFehrest.this,QuranPage.class);
            i.putExtra("projectid", 0);
            QuranPage.tempmap =Ayemaps;
            QuranPage.temppagelist =pagenumberlist;
            // Resumes at the page number kept in shared storage.
            QuranPage.pageToGo =storage.loadQuranPage();
            startActivity(i);
                });
// Opens the tafsir screen at fixed ids: ayah 1 of sura 1.
lTr.setOnClickListener(view -> {
    Intent i=new Intent(QuranFehrest.this,ActivityTafsir.class);
    i.putExtra("ayeid",1);
    i.putExtra("sureid",1);
    i.putExtra("ayenumber",1);
    startActivity(i);
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or all-blank query lists every sura and hides the clear button;
                // otherwise the suras are filtered by the trimmed name.
                if(edSearch.getText().toString().trim().equals(""))
                {img_clearText.setVisibility(View.GONE);
                    Surelist =cdb.Getsure();
                } else {
                    Surelist =cdb.SearchForSureByName(edSearch.getText().toString().trim());
                    img_clearText.setVisibility(View.VISIBLE);
                }
                try{

                     // A new adapter is built on each change, sharing the same page list and ayah
                     // map.
                     adapter = new AdaptRFehrestSure(Surelist, QuranFehrest.this,pagenumberlist,Ayemaps);

                    recyclerView.setAdapter(adapter);
                }catch (Exception e){e.printStackTrace();}
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // The watcher is registered first, so setting the text here fires it and fills the list
        // with all suras on first display.
        edSearch.setText("");
        // Clearing the text goes through the watcher, which reloads all suras and hides this
        // button.
        img_clearText.setOnClickListener(view -> edSearch.setText(""));
    }


}
