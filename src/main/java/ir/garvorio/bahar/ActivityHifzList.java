/*
 * Shows the user's memorization entries from UserDb in a RecyclerView, filtered by the text in the
 * search box. Every keystroke reruns the query and rebuilds the layout manager and adapter, and
 * the empty-state layout is shown when no rows come back. onResume checks the all radio with
 * isautomaticcall set, so the radio listener skips its own query and onResume loads the list once
 * itself.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.garvorio.bahar.adapters.RJHifzListAdapter;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

public class ActivityHifzList extends AppCompatActivity {
    public EditText edSearch;
    private RecyclerView recyclerView;
    FloatingActionButton flo_add;
    ConstraintLayout layEmpty;
    SharedStorageUtils storage;
    /**
     * True only from onResume's setChecked until the next ShowHifzList call, which clears it. It
     * stops the radio callback from loading the same list twice.
     */
    boolean isautomaticcall = false;
    private UserDb db;
    private ContentsDb cdb;
    private RJHifzListAdapter adapter;
    private FrameLayout  flsearch;
    private RadioButton rmoroor ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofhifz);
        ImageButton img_clearText = findViewById(R.id.btncleartext);
        edSearch = findViewById(R.id.ed_search);
        flsearch = findViewById(R.id.mycardview11);
        flo_add = findViewById(R.id.floating_add);
        layEmpty = findViewById(R.id.lay_empty);
        rmoroor = findViewById(R.id.radioall);
        recyclerView = findViewById(R.id.my_recycler_view);
        // Both databases are opened here and handed to every adapter built by the list methods.
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        storage = new SharedStorageUtils(getApplicationContext());

        flo_add.setOnClickListener(v -> {
            startActivity(new Intent(getApplication(), ActivitySelectforhefz.class));
            // The list closes itself after opening the selection screen, so it is not left behind
            // that screen on the back stack. onResume reloads the list when the activity is
            // started again.
            finish();
        });
        //عملیات جستجو بر اساس متن کلید شده در کادر جستجو
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is the filter, and the clear button stays hidden while the box
                // is blank.
                ShowHifzList(edSearch.getText().toString().trim());
                if (edSearch.getText().toString().trim().equals(""))
                    img_clearText.setVisibility(View.GONE);
                else
                    img_clearText.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edSearch.setText("");
        RadioGroup radioButtonss = findViewById(R.id.radioGroup1);
        radioButtonss.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioall)
            {
                // If the all radio was already checked, setChecked fires no change and this
                // callback does not run. onResume loads the list itself either way.
                if(!isautomaticcall)
                    ShowHifzList(edSearch.getText().toString().trim());
            }

        });
       // Emptying the box fires the text watcher, which reloads the unfiltered list and hides this
       // button.
       img_clearText.setOnClickListener(v -> edSearch.setText(""));
    }
    private void ShowHifzList(String search)
    {
        flsearch.setVisibility(View.VISIBLE);
        // Each call builds a new adapter from the query result and replaces the old one.
        List<Hefzhaclass> dataz = db.Gethefz(search,false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RJHifzListAdapter(dataz, this,db,cdb,storage);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        isautomaticcall = false;
        // With zero rows the empty-state layout is shown, and any row hides it.
        if(dataz.size()<1)
        {
            layEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            layEmpty.setVisibility(View.GONE);
        }

    }
    private void ShowZaeefList()
    {
        flsearch.setVisibility(View.GONE);
        ArrayList<Hefzhaclass> dataz = db.GethefzForZaeefList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RJHifzListAdapter(dataz, this,db,cdb,storage);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        isautomaticcall = false;

    }



    @Override
    public void onResume() {
        super.onResume();
        isautomaticcall = true;
        rmoroor.setChecked(true);
        ShowHifzList(edSearch.getText().toString().trim());
        CalcAyeInHifzCount();

    }
    private void CalcAyeInHifzCount() {
        int AyeInHifzCount = db.CountAyeInHifzMainPage();
        int PercentBargozari = AyeInHifzCount * 100 / 6236;

    }

}
