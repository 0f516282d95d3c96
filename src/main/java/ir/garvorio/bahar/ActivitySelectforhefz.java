/*
 * Collects a project name and a range from one of four radio choices, turns the range into a list
 * of ayat from the contents database, and saves it in the user database as a new project. The sura
 * spinners drive the aye spinners through AyeNumbersFiller, while the juz and page spinners hold
 * fixed number lists. On save the name is checked first, and an empty range is refused unless the
 * list is meant to start empty. The ids then go to insertAyeHainNewProject together with the first
 * and last id.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a hifz project from a sura/aye range (type 1), a juz or a page range (type 2), or an
 * empty selective list (type 4) that ayat are added to later; subject projects (type 3) are made
 * through ListOfSubjects. The new project opens in ActivityOneHefzProject.
 */
public class ActivitySelectforhefz extends AppCompatActivity {
    private UserDb db;
    private ContentsDb cdb;
    /**
     * Position i of the sura spinners is Surelist.get(i), which AyeNumbersFiller relies on.
     */
    private ArrayList<Sureclass> Surelist = new ArrayList<>();
    private Spinner spSureAz, spAyeAz, spSureTa, spAyeTa, spJoz, spPageAz, spPageTa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectforhefz);
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();

        EditText edName = findViewById(R.id.ed_name);
        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        LinearLayout laySure = findViewById(R.id.lay_sure);
        LinearLayout layJoz = findViewById(R.id.lay_joz);
        LinearLayout layPage = findViewById(R.id.lay_page);
        View txtSelect = findViewById(R.id.txt_select);
        spSureAz = findViewById(R.id.spinsureaz);
        spAyeAz = findViewById(R.id.spinayeaz);
        spSureTa = findViewById(R.id.spinsureta);
        spAyeTa = findViewById(R.id.spinayeta);
        spJoz = findViewById(R.id.spin_joz);
        spPageAz = findViewById(R.id.spin_pageaz);
        spPageTa = findViewById(R.id.spin_pageta);
        Button btnSave = findViewById(R.id.btn_save);
        Button btnSubject = findViewById(R.id.btn_subject);

        Surelist = cdb.Getsure();
        spSureAz.setAdapter(new SpinAdapterSureName(this, R.layout.spin_item_smaller, Surelist));
        spSureTa.setAdapter(new SpinAdapterSureName(this, R.layout.spin_item_smaller, Surelist));
        // Choosing a sura fills its aye numbers; the end spinner starts at the sura's last aye.
        AyeNumbersFiller fillerAz = new AyeNumbersFiller(spAyeAz, false);
        AyeNumbersFiller fillerTa = new AyeNumbersFiller(spAyeTa, true);
        spSureAz.setOnItemSelectedListener(fillerAz);
        spSureTa.setOnItemSelectedListener(fillerTa);
        // Called by hand with position 0, so both aye spinners hold the first sura's numbers
        // before any selection event arrives.
        fillerAz.onItemSelected(spSureAz, null, 0, 0);
        fillerTa.onItemSelected(spSureTa, null, 0, 0);
        Integer[] jozha = new Integer[30];
        // Fills the juz numbers 1 to 30.
        for (int i = 0; i < jozha.length; i++) jozha[i] = i + 1;
        spJoz.setAdapter(new ArrayAdapter<>(this, R.layout.spin_item_smaller, jozha));
        Integer[] pages = new Integer[604];
        // Fills the page numbers 1 to 604, shared by both page spinners.
        for (int i = 0; i < pages.length; i++) pages[i] = i + 1;
        spPageAz.setAdapter(new ArrayAdapter<>(this, R.layout.spin_item_smaller, pages));
        spPageTa.setAdapter(new ArrayAdapter<>(this, R.layout.spin_item_smaller, pages));

        // Shows only the inputs of the checked choice.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            laySure.setVisibility(checkedId == R.id.rb_sure ? View.VISIBLE : View.GONE);
            layJoz.setVisibility(checkedId == R.id.rb_joz ? View.VISIBLE : View.GONE);
            layPage.setVisibility(checkedId == R.id.rb_page ? View.VISIBLE : View.GONE);
            txtSelect.setVisibility(checkedId == R.id.rb_select ? View.VISIBLE : View.GONE);
        });
        btnSubject.setOnClickListener(v -> {
            startActivity(new Intent(ActivitySelectforhefz.this, ListOfSubjects.class));
            // Finished, so back from the subjects list does not return here.
            finish();
        });
        btnSave.setOnClickListener(v -> {
            String name = edName.getText().toString().trim();
            // A name of only spaces trims to empty and is refused.
            if (name.equals("")) {
                FancyToast.makeText(this, "لطفا یک نام وارد نمایید", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                return;
            }
            List<Ayeclass> ayat;
            int type;
            int checked = radioGroup.getCheckedRadioButtonId();
            if (checked == R.id.rb_joz) {
                type = 2;
                ayat = cdb.GetAyeListByJoz(new String[]{"" + spJoz.getSelectedItem()});
            } else if (checked == R.id.rb_page) {
                type = 2;
                // The page spinners hold Integer values, so the cast is exact.
                int az = (Integer) spPageAz.getSelectedItem();
                int ta = (Integer) spPageTa.getSelectedItem();
                // A reversed page range gives an empty list and so the warning below; example:
                // from page 10 to page 9.
                ayat = ta < az ? new ArrayList<>() : cdb.GetAyeListByPage(new String[]{az + "", ta + ""});
            } else if (checked == R.id.rb_select) {
                type = 4;
                ayat = new ArrayList<>();
            } else {
                // Any other id, including -1 when no choice is checked, makes a sura/aye range.
                type = 1;
                int startid = cdb.GetIdOfAyeBySureAndAye(((Sureclass) spSureAz.getSelectedItem()).getID(), (Integer) spAyeAz.getSelectedItem());
                int endid = cdb.GetIdOfAyeBySureAndAye(((Sureclass) spSureTa.getSelectedItem()).getID(), (Integer) spAyeTa.getSelectedItem());
                // The ends are compared by aye id, so a range from sura 2 aye 5 to sura 2 aye 3 is
                // empty.
                ayat = endid < startid ? new ArrayList<>() : cdb.GetAyeListForQuiz(new String[]{startid + "", endid + ""});
            }
            // Only the selective list may be saved with no ayat.
            if (ayat.isEmpty() && type != 4) {
                FancyToast.makeText(this, "محدوده انتخاب شده آیه ای ندارد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                return;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            for (Ayeclass a : ayat) ids.add(a.getAyeid());
            // The first and last id come from the list in the order it was returned, and an empty
            // list passes 0 for both. Example: ids 8 to 14 pass 8 and 14.
            int newprojid = db.insertAyeHainNewProject(type, name, ids.isEmpty() ? 0 : ids.get(0), ids.isEmpty() ? 0 : ids.get(ids.size() - 1), ids, cdb);
            FancyToast.makeText(this, "حفظ جدید ایجاد شد", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
            Intent i = new Intent(ActivitySelectforhefz.this, ActivityOneHefzProject.class);
            i.putExtra("projectid", newprojid);
            startActivity(i);
            finish();
        });
    }

    /**
     * Refills an aye spinner with 1..ayecount each time a sura is chosen, discarding the earlier
     * aye choice.
     */
    private class AyeNumbersFiller implements AdapterView.OnItemSelectedListener {
        private final Spinner spAye;
        private final boolean toLast;

        AyeNumbersFiller(Spinner spAye, boolean toLast) {
            this.spAye = spAye;
            this.toLast = toLast;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Integer[] ayeha = new Integer[Surelist.get(position).getAyecount()];
            for (int i = 0; i < ayeha.length; i++) ayeha[i] = i + 1;
            spAye.setAdapter(new ArrayAdapter<>(ActivitySelectforhefz.this, R.layout.spin_item_smaller, ayeha));
            // Example: a sura of 7 ayat gives 1..7; the end spinner selects index 6 (aye 7) and
            // the start spinner index 0.
            spAye.setSelection(toLast ? ayeha.length - 1 : 0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
