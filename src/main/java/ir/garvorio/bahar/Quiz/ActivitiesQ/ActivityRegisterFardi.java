/*
 * Runs the first screen of an individual registration. It fills a DoreRegister with the person's
 * names, personnel code, relation to the company (child, spouse or employee), birth date and age
 * group, province, and main and sub company, then hands it to ActivityRegisterReshte. The company
 * list and the DoreRegister instance arrive through the static tempCompanyList and
 * tempdoreRegister fields. Intent extras choose the mode: "isEdit" restores the form from that
 * DoreRegister, while "hasOld" with "mcode" fetches an earlier registration from the server,
 * replaces the DoreRegister with it and refills the form. Each spinner list starts with a
 * placeholder at position 0, which submit validation treats as nothing chosen.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterCityName;
import ir.garvorio.bahar.adapters.SpinAdapterCompanyName;
import ir.garvorio.bahar.classes.City;
import ir.garvorio.bahar.classes.Company;
import ir.garvorio.bahar.classes.DoreRegister;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterFardi extends AppCompatActivity {
    /**
     * Date-only pattern. Together with dateFormat it truncates a date to midnight: the date is
     * formatted here and parsed back with a fixed " 00:00:00" appended.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Full timestamp pattern. It parses midnight-truncated dates, reads back the saved Gregorian
     * birth date and stamps the request body in GetOldData.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Gregorian birth date from the picker, reset to midnight after selection. Submit stores it as
     * "yyyy-MM-dd 00:00:00", the same form that fillSpinners parses back.
     */
    private Date miladiSelectedDateExpire;
    private EditText edName, edFamily, edFather, edPersonal, edParentName;
    private TextView lblPersonel, lblparent, tvBirth, tvGroup, tvDesc;
    private Spinner spOstan, spCompany, spSubCompany;
    private Button btSubmit;
    CheckBox chChild, chSpouse, chEmployee, chTakafol;
    SpinAdapterCityName adapterState;
    SpinAdapterCompanyName adapterCompany, adaptersub;
    private ArrayList<Company> CompanyList;
    private ContentsDb cdb;
    /**
     * Static hand-off from the launching screen. onCreate copies both into instance fields, so
     * they must be set before this activity starts.
     */
    public static ArrayList<Company> tempCompanyList;
    public static DoreRegister tempdoreRegister;

    SharedStorageUtils storage;
    /**
     * The registration being filled. It starts as tempdoreRegister and is replaced by server data
     * in GetOldData; on submit this same object is passed on to ActivityRegisterReshte.
     */
    private DoreRegister doreRegister;

    /**
     * Age group 1 to 5 derived from the birth date; 0 means no date has been classified.
     */
    private int birthGroup = 0;
    private int sherkatid = 0, subSherkatId = 0;

    /**
     * Read from intent extras and forwarded unchanged to the next screen. isEdit also makes
     * fillSpinners restore the form from doreRegister on the first call.
     */
    boolean isEdit, hasOldData;

    /**
     * Holds the registration parsed from the GetOldData response. mellicode is the "mcode" extra
     * sent in that request.
     */
    DoreRegister oldDoreData = new DoreRegister();
    String mellicode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fardi);

        tvGroup = findViewById(R.id.tx_dategroup);

        edName = findViewById(R.id.ed_name);
        edFamily = findViewById(R.id.ed_family);
        edFather = findViewById(R.id.ed_father);
        edPersonal = findViewById(R.id.ed_personal);
        edParentName = findViewById(R.id.ed_parent);

        lblPersonel = findViewById(R.id.lblPersonel);
        lblparent = findViewById(R.id.lblparent);

        ConstraintLayout layParents = findViewById(R.id.lay_parents);


        tvBirth = findViewById(R.id.txt_birthday);

        chChild = findViewById(R.id.ch_child);
        chSpouse = findViewById(R.id.ch_Spouse);
        chEmployee = findViewById(R.id.ch_employee);

        chTakafol = findViewById(R.id.ch_takafol);

        spOstan = findViewById(R.id.spincity);
        spCompany = findViewById(R.id.spincompany);
        spSubCompany = findViewById(R.id.spinsubcompany);

        btSubmit = findViewById(R.id.btn_submit);

        // The local database supplies the province list read in fillSpinners.
        cdb = ContentsDb.getInstance(this);
        cdb.open();

        storage = new SharedStorageUtils(getApplicationContext());

        isEdit = getIntent().getBooleanExtra("isEdit", false);

        hasOldData = getIntent().getBooleanExtra("hasOld", false);
        // GetOldData only queues the request. Volley delivers its response on the main thread
        // after onCreate returns, so the assignments below and fillSpinners(false) run first. The
        // response then overwrites doreRegister and refills the form.
        if(hasOldData){
            mellicode = getIntent().getStringExtra("mcode");
            GetOldData();
        }

        CompanyList = tempCompanyList;
        doreRegister = tempdoreRegister;

        // The three relation boxes behave like radio buttons: checking one unchecks the other two,
        // whose listeners ignore the unchecked event. Unchecking the current box leaves none
        // checked, which submit rejects. Child shows the parent fields, the takafol confirmation
        // and the group label.
        chChild.setOnCheckedChangeListener((compoundButton, ischecked) -> {
            if (ischecked) {
                if (chSpouse.isChecked()){
                    chSpouse.setChecked(false);
                }
                if(chEmployee.isChecked()){
                    chEmployee.setChecked(false);
                }

                layParents.setVisibility(View.VISIBLE);
                lblparent.setText("نام و نام خانوادگی والدین شاغل در شرکت");
                lblPersonel.setText("کد پرسنلی والدین شاغل در شرکت");
                chTakafol.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
            }
        });

        // Spouse reuses the parent fields for the spouse's name and personnel code, and hides
        // takafol and the group label.
        chSpouse.setOnCheckedChangeListener((compoundButton, ischecked) -> {
            if (ischecked) {
                if (chChild.isChecked()){
                    chChild.setChecked(false);
                }
                if(chEmployee.isChecked()){
                    chEmployee.setChecked(false);
                }
                layParents.setVisibility(View.VISIBLE);
                lblparent.setText("نام و نام خانوادگی همسر");
                lblPersonel.setText("کد پرسنلی همسر");
                chTakafol.setVisibility(View.GONE);
                tvGroup.setVisibility(View.INVISIBLE);
            }
        });

        // Employee hides the parent fields entirely, so submit does not require a parent name.
        chEmployee.setOnCheckedChangeListener((compoundButton, ischecked) -> {
            if (ischecked) {
                if (chChild.isChecked()){
                    chChild.setChecked(false);
                }
                if(chSpouse.isChecked()){
                    chSpouse.setChecked(false);
                }
                layParents.setVisibility(View.GONE);
                lblparent.setText("نام و نام خانوادگی همسر");
                lblPersonel.setText("کد پرسنلی");
                chTakafol.setVisibility(View.GONE);
                tvGroup.setVisibility(View.INVISIBLE);
            }
        });
        // Checked after the listeners are attached, so the employee layout is applied as the
        // default relation; edit mode may switch it later in fillSpinners.
        chEmployee.setChecked(true);

        Typeface typeface = ResourcesCompat.getFont(  ActivityRegisterFardi.this   , R.font.vazir_bold_fd);
        tvBirth.setOnClickListener(view -> {
            PersianDatePickerDialog picker = new PersianDatePickerDialog(ActivityRegisterFardi.this)
                    .setPositiveButtonString("تایید")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setTypeFace(typeface)
                    .setMinYear(1300)
                    .setMaxYear(-1)
                    .setActionTextColor(getResources().getColor(R.color.main_text_dn))
                    .setBackgroundColor(getResources().getColor(R.color.white_dn_color))
                    .setPickerBackgroundColor(getResources().getColor(R.color.white_dn_color))
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                            // getTime gives the Gregorian instant of the chosen Persian date. The
                            // label shows the Persian year/month/day as unpadded ints, for example
                            // 1380/5/3.
                            miladiSelectedDateExpire = persianCalendar.getTime();
                            tvBirth.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                            Date dtNow = new Date();
                            Calendar calNow = Calendar.getInstance();
                            calNow.setTime(dtNow);

                            // Compare dates at midnight so only the day matters
                            String todaydte = sdf.format(calNow.getTime()) + " 00:00:00";
                            String seldte = sdf.format(miladiSelectedDateExpire) + " 00:00:00";
                            Date todayDate =  new Date();
                            Date group1Date = new Date();
                            Date group2Date = new Date();
                            Date group3Date = new Date();
                            Date group4Date = new Date();
                            Date group5Date = new Date();

                            // Reparsing both dates with a fixed midnight time drops the time of
                            // day, so equals below becomes a same-day test. If parsing fails, the
                            // group dates keep the current time.
                            try {
                                miladiSelectedDateExpire = dateFormat.parse(seldte);
                                todayDate = dateFormat.parse(todaydte);
                                group1Date = dateFormat.parse("2015-03-20 00:00:00");
                                group2Date = dateFormat.parse("2012-03-19 00:00:00");
                                group3Date = dateFormat.parse("2009-03-20 00:00:00");
                                group4Date = dateFormat.parse("2005-03-20 00:00:00");
                                group5Date = dateFormat.parse("2005-03-21 00:00:00");


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Choosing today is treated as no valid choice: the label and
                            // birthGroup are cleared to 0 rather than keeping an earlier group.
                            if(miladiSelectedDateExpire.equals(todayDate)){
                                FancyToast.makeText( getApplicationContext(),"لطفا تاریخ را به درستی انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();

                                tvGroup.setText(" ");
                                birthGroup = 0;
                            }else
                    {

                                // Groups are tested newest first and `after` is strict, so a date
                                // exactly on a boundary falls to the next group. For example,
                                // 2015-03-20 is not after group1Date and becomes group 2, and
                                // 2010-06-01 becomes group 3. Each group starts on Farvardin 1, so
                                // 2005-03-21 (1384/1/1) is group 4 and every earlier date group 5.
                                if (miladiSelectedDateExpire.after(group1Date)) {
                                    tvGroup.setText("گروه 1");
                                    birthGroup = 1;
                                } else if (miladiSelectedDateExpire.after(group2Date)) {
                                    tvGroup.setText("گروه 2");
                                    birthGroup = 2;
                                } else if (miladiSelectedDateExpire.after(group3Date)) {
                                    tvGroup.setText("گروه 3");
                                    birthGroup = 3;
                                } else if (miladiSelectedDateExpire.after(group4Date)) {
                                    tvGroup.setText("گروه 4");
                                    birthGroup = 4;
                                } else if (miladiSelectedDateExpire.before(group5Date)) {
                                    tvGroup.setText("گروه 5");
                                    birthGroup = 5;
                                }

                            }
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
            picker.show();

        });

        // Choosing a main company rebuilds the sub-company list from the companies whose parent is
        // the chosen id. The placeholder at position 0 has id -1, so choosing it leaves only the
        // placeholder unless some company has parent -1.
        spCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Company> comlist = GetCompaniesByParents(adapterCompany.getItem(position).getId());

                adaptersub = new SpinAdapterCompanyName(ActivityRegisterFardi.this, R.layout.spin_item_smaller, comlist);
                spSubCompany.setAdapter(adaptersub);

                // In edit or old-data mode every rebuild tries to reselect the saved sub-company.
                // When that company is not in the new list, for example after the user picks
                // another main company, GetPosInAdapter returns 0, the placeholder. This listener
                // also fires after fillSpinners selects the main company, and that is how the
                // saved sub-company gets restored.
                if (isEdit || hasOldData) {
                    if(doreRegister.getSherkat() != 0){
                        spSubCompany.setSelection(GetPosInAdapter(adaptersub, doreRegister.getSherkat()));
                    }
                    else{
                        spSubCompany.setSelection(0);
                    }
                }else{
                    spSubCompany.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSubCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adaptersub.getItem(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With false, saved values are restored only when isEdit is set; the old-data path calls
        // it again with true.
        fillSpinners(false);

        btSubmit.setOnClickListener(view -> {
            // All four text fields must be non-blank after trimming and one relation box must be
            // checked. The parent name must be filled unless employee is checked, and each spinner
            // must be moved off its placeholder at position 0.
            if (!edName.getText().toString().trim().equals("") && !edFamily.getText().toString().trim().equals("") && !edFather.getText().toString().trim().equals("")
                    && !edPersonal.getText().toString().trim().equals("") &&
                    (chEmployee.isChecked() || chChild.isChecked() || chSpouse.isChecked()) &&
                    (chEmployee.isChecked() || !edParentName.getText().toString().trim().equals("")) &&
                   spOstan.getSelectedItemPosition() != 0 && spCompany.getSelectedItemPosition() != 0 && spSubCompany.getSelectedItemPosition() != 0) {
                // Only the trimmed length is checked, not that the characters are digits: "123"
                // fails and "1234" passes.
                if(edPersonal.getText().toString().trim().length() < 4){
                    FancyToast.makeText( this,"شماره پرسنلی حداقل باید 4 رقمی باشد.",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                }else if(chChild.isChecked() && !chTakafol.isChecked()){
                    FancyToast.makeText( this,"باید تایید کنید که تحت تکفل و در حال تحصیل می باشید.",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                }else if(!tvBirth.getText().equals("-") && !tvBirth.getText().equals("0000/00/00")) {
                    // Values are copied only once every check passes, so a rejected submit leaves
                    // doreRegister unchanged.
                    doreRegister.setName(edName.getText().toString());
                    doreRegister.setFamily(edFamily.getText().toString());
                    doreRegister.setFather(edFather.getText().toString());
                    doreRegister.setPersonaly(edPersonal.getText().toString());
                    doreRegister.setBirth(tvBirth.getText().toString());
                    doreRegister.setBirthmiladi(sdf.format(miladiSelectedDateExpire) + " 00:00:00");
                    doreRegister.setGroup(birthGroup);
                    // Type codes are 0 for child, 1 for spouse and 2 for employee; fillSpinners
                    // maps them back to the same checkboxes.
                    int dataType = 0;
                    if (chChild.isChecked()) {
                        dataType = 0;
                    } else if (chSpouse.isChecked()) {
                        dataType = 1;
                    } else if (chEmployee.isChecked()) {
                        dataType = 2;
                    }
                    doreRegister.setType(dataType);
                    // The parent name is stored even for employees, whose field is hidden and may
                    // be empty.
                    doreRegister.setParentName(edParentName.getText().toString());
                    // Ids are read from the adapters at the selected positions, which the
                    // validation above keeps past the placeholder.
                    doreRegister.setOstan(adapterState.getItem(spOstan.getSelectedItemPosition()).getId());
                    doreRegister.setSherkat(adaptersub.getItem(spSubCompany.getSelectedItemPosition()).getId());
                    doreRegister.setMainSherkat(adapterCompany.getItem(spCompany.getSelectedItemPosition()).getId());

                    Intent i = new Intent(ActivityRegisterFardi.this, ActivityRegisterReshte.class);
                    // The next screen receives this same DoreRegister instance through its static
                    // field, set before it is started.
                    ActivityRegisterReshte.tempdoreRegister = doreRegister;
                    i.putExtra("isEdit", isEdit);
                    i.putExtra("hasOld", hasOldData);
                    startActivity(i);
                }
                else {
                    FancyToast.makeText( getApplicationContext(),"لطفا تاریخ تولد را به دقت انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
                    tvGroup.setText(" ");
                    birthGroup = 0;
                }

            } else {
                FancyToast.makeText( this, "لطفا تمامی فیلد ها را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();

            }


        });
    }

    /**
     * Builds all three spinner adapters afresh, so a second call discards earlier selections.
     * Provinces are the top-level cities (parent 0) from the local database, and main companies
     * are the top-level companies. The sub-company spinner holds only the placeholder until a main
     * company is chosen. With isEdit or shouldGetFromServer, the method then copies doreRegister
     * into the form.
     */
    private void fillSpinners(boolean shouldGetFromServer){
        ArrayList<City> cityList = cdb.GetCitiesByParents(0);

        adapterState = new SpinAdapterCityName(this, R.layout.spin_item_smaller, cityList);
        spOstan.setAdapter(adapterState);

        ArrayList<Company> comlist = GetCompaniesByParents(0);

        adapterCompany = new SpinAdapterCompanyName(this, R.layout.spin_item_smaller, comlist);
        spCompany.setAdapter(adapterCompany);

        ArrayList<Company> comlistSub = new ArrayList<>();
        comlistSub.add(new Company(-1, 0, "انتخاب کنید", 0, 0, 0));


        adaptersub = new SpinAdapterCompanyName(ActivityRegisterFardi.this, R.layout.spin_item_smaller, comlistSub);
        spSubCompany.setAdapter(adaptersub);

        if (isEdit || shouldGetFromServer) {
            int citysel = 0;
            // Finds the saved province by id; when it is absent the selection stays at 0, the
            // placeholder.
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getId() == doreRegister.getOstan()) {
                    citysel = i;
                    break;
                }
            }
            spOstan.setSelection(citysel);
            // Selecting the main company triggers the spCompany listener, which rebuilds the
            // sub-company list and selects the saved entry in it.
            spCompany.setSelection(GetPosInAdapter(adapterCompany, doreRegister.getMainSherkat()));

            edParentName.setText(doreRegister.getParentName());
            edPersonal.setText(doreRegister.getPersonaly());
            edFather.setText(doreRegister.getFather());
            edName.setText(doreRegister.getName());
            edFamily.setText(doreRegister.getFamily());

            tvBirth.setText(doreRegister.getBirth());
            // Group 0 means none was saved, so the label and birthGroup keep their current values.
            if(doreRegister.getGroup() != 0){
                tvGroup.setText("گروه " + doreRegister.getGroup());
                birthGroup = doreRegister.getGroup();
            }
            try {
                // Restores the Gregorian date, so a resubmit without reopening the picker still
                // has a value to format.
                miladiSelectedDateExpire = dateFormat.parse(doreRegister.getBirthmiladi());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Setting a box fires its listener, which applies the matching labels and visibility.
            // Child also ticks takafol, because submit requires it for that type.
            if(doreRegister.getType() == 0){
                chChild.setChecked(true);
                tvGroup.setVisibility(View.VISIBLE);
                chTakafol.setChecked(true);
            }else if(doreRegister.getType() == 1){
                tvGroup.setVisibility(View.INVISIBLE);
                chSpouse.setChecked(true);
            }
            else if(doreRegister.getType() == 2){
                tvGroup.setVisibility(View.INVISIBLE);
                chEmployee.setChecked(true);
            }


        }

    }

    /**
     * Linear search that returns the position of the first city with the given id, or 0 when none
     * matches.
     */
    private int GetPosInAdapter(SpinAdapterCityName adapter, int valueToSelect) {
        int itemno = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getId() == valueToSelect) {
                itemno = i;
                break;
            }
        }
        return itemno;
    }

    /**
     * Returns a new list with the placeholder (id -1) at position 0, followed by every company in
     * CompanyList whose parent is pid, in list order. For example, pid 0 yields the top-level
     * companies.
     */
    private ArrayList<Company> GetCompaniesByParents(int pid) {
        ArrayList<Company> comslist_top = new ArrayList<>();
        comslist_top.add(new Company(-1, 0, "انتخاب کنید", 0, 0, 0));
        for (Company comp : CompanyList) {
            if(comp.getParent() == pid){
                comslist_top.add(comp);
            }
        }


        return comslist_top;
    }

    /**
     * Posts mcode and the current timestamp as JSON, with the stored token as a bearer header. A
     * response with error true shows its resp text. Otherwise resp holds a JSON object encoded as
     * a string, which is parsed into oldDoreData and applied through fillSpinners(true).
     */
    private void GetOldData(){
        final ProgressDialog progressDialog = new ProgressDialog(ActivityRegisterFardi.this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            // The request JSON is null because the getBody override below supplies the body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETOLDReg, null, response -> {
                try {
                    Log.e("errorrrr", response.toString());

                    boolean isError = response.getBoolean("error");
                    if (isError) {
                        FancyToast.makeText( this, response.getString("resp"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();


                    } else {

                        // resp is a string that contains JSON, so it is parsed a second time to
                        // reach the fields.
                        JSONObject jObj = new JSONObject(response.getString("resp"));

                       oldDoreData = new DoreRegister(
                                jObj.getInt("id"), jObj.getInt("doreid"), jObj.getString("phone"),
                                jObj.getString("mellicode"), jObj.getString("uid"), jObj.getString("name"),
                                jObj.getString("family"), jObj.getString("father"), jObj.getInt("type"),
                                jObj.getString("birth"), jObj.getString("birthmiladi"), jObj.getString("pers"),
                                jObj.getString("parentname"), jObj.getInt("ostan"), jObj.getString("ostanName"),
                                jObj.getInt("sherkat"), jObj.getString("sherkatName"), jObj.getInt("reshte"),
                                jObj.getString("reshteName"),jObj.getString("pic"),  jObj.getString("card"),
                                jObj.getInt("group"), jObj.getInt("editEnabled"), jObj.getInt("mainSherkat"));

                        doreRegister = oldDoreData;
                        fillSpinners(true);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // This runs after the try block, so the dialog closes on success, on an error
                // response and on a JSON failure alike.
                progressDialog.dismiss();

            }, error -> {
              // Network or HTTP failures only close the dialog; the form keeps what
              // fillSpinners(false) showed.
              progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());

                    return headers;
                }

                @Override
                public byte[] getBody() {



                    Date dtNow = new Date();
                    Calendar calNow = Calendar.getInstance();
                    calNow.setTime(dtNow);


                    // Current device time in yyyy-MM-dd HH:mm:ss form, sent as thisdate.
                    String thisdate = dateFormat.format(calNow.getTime());


                    HashMap<String, String> innerJson = new HashMap<>();
                    innerJson.put("mcode", mellicode);
                    innerJson.put("thisdate", thisdate);


                    Log.e("jlog", new JSONObject(innerJson).toString());
                    return new JSONObject(innerJson).toString().getBytes();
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
     * The same search for company adapters. Position 0 is the placeholder, so an unknown id
     * selects it.
     */
    private int GetPosInAdapter(SpinAdapterCompanyName adapter, int valueToSelect) {
        int itemno = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getId() == valueToSelect) {
                itemno = i;
                break;
            }
        }
        return itemno;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
