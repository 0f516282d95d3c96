/*
 * Collects the settings of an online Quran quiz from a form, checks them, builds a QuizSetting and
 * posts it as JSON to the quiz-design endpoint. onCreate binds the views, opens the three local
 * databases and reads an optional project id from the intent. With a project id, the project's
 * ayat and suras fill the range spinners; without one, every sura is offered and a custom range is
 * required. Listeners on the radio groups and check boxes only show or hide parts of the form,
 * while the date and time pickers store the chosen Gregorian day and HH:mm:ss time in fields. The
 * start button validates in a fixed order, fills a fresh qSet (limitIsOk writes the range into it
 * during validation) and calls sendData, which on success may open ActivityReadyDesign for
 * ready-made questions.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizScores;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterCityName;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.City;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.InputFilterMinMax;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's state lives in fields shared by the listeners: the picker results, the current ayat
 * range in ayelist and the QuizSetting under construction in qSet.
 */
public class ActivityOnlineQuizDesign extends AppCompatActivity {
  public static List<Ayeclass> listforhefzfromanother = new ArrayList<>();
  SpinAdapterCityName adapterState;
  SharedStorageUtils storage;
  private TextView startdate, expiredate;
  private TextView starttime, expiretime;
  /**
   * Formats hours and minutes as two digits using US symbols, so 9 becomes 09 whatever the device
   * locale; the English-locale dateFormat parser used at the start button needs these Latin
   * digits.
   */
  DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
  NumberFormat twoDigits = new DecimalFormat("00", symbols);
  /**
   * Time parts as HH:mm:ss, joined with the formatted picker day when the start button is pressed.
   */
  private String TimeSelectedStart;
  private String TimeSelectedExpire;
  private String DateSelectedStart;
  private String DateSelectedExpire;
  /**
   * Set by the date pickers to the chosen day, then replaced at the start button by the parsed
   * combination of that day and the chosen time, so the later comparisons include the time of day.
   */
  private Date miladiSelectedDateStart;
  private Date miladiSelectedDateExpire;
  private EditText edCount, edTime;
  private AppCompatEditText edDesc;
  private EditText edOnvan, edAge, edRotbeAS, edRotbeBS, edSherkatS, edCorrectS, edFalseS;
  private TextView txtOnvan, txtMin;
  private TextView tvRotbeAS, tvRotbeBS, tvSherkatS, tvCorrectS, tvFalseS;
  private Button btStart;
  private UserDb db;
  /**
   * Ayat of the current quiz range: the project's ayat after onCreate, or the ayat between the
   * chosen start and end ids once limitIsOk has run. Question counts for the typing, matching and
   * word modes come from its size.
   */
  private List<Ayeclass> ayelist = new ArrayList<>();
  private ContentsDb cdb;
  private TranslatesDb tdb;
  private CheckBox ch_beforeafter, ch_shomare, ch_translate;
  private CheckBox ch_start_hard, ch_end_hard, ch_start, ch_end;
  private RadioButton ch_EndWords, ch_StartWords, ch_words;
  private CheckBox chScoring, chReady;
  private ConstraintLayout layFour, layWords, layPage, layMatch, layTyping, lay_count;
  private RadioGroup radioGroup1, radioGroupPazel, radioGroupMatch, radioGroupTyping;
  private CheckBox chMultiple, chAge, chCity, chIsprivate;
  private ConstraintLayout lay_date, layexpiredate;
  private CheckBox chLimit, chTime, chGift;
  /**
   * The project being quizzed, or a placeholder with id 0 and type 0 when no project id arrives;
   * that id is sent as pid and decides how limitIsOk picks the title.
   */
  private Hefzhaclass onehefz;
  /**
   * Full timestamp format, used for the creation time and to parse the start and expiry strings
   * back into Dates.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
  /**
   * Day-only format; the pickers' Gregorian Dates pass through it to become the date part of the
   * start and expiry strings.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
  Spinner spAyeAz, spAyeTa;

  Sureclass selecsureAz = new Sureclass();
  Sureclass selecsureTa = new Sureclass();
  int selectedAyeAz = 1;
  int selectedAyeTa = 1;
  private ConstraintLayout fl_limit, lay_az, lay_ta;
  private ArrayAdapter<Integer> adapterayeaz;
  private ArrayAdapter<Integer> adapterayeta;
  Spinner spCity;
  Spinner spSureaAz, spSureTa;
  /**
   * Suras offered by both range spinners: all suras without a project, or the suras spanning the
   * project's first and last aye ids.
   */
  private ArrayList<Sureclass> Surelist = new ArrayList<>();
  /**
   * Both sura adapters are built over the same list, so their positions match and the listeners
   * can compare the two spinners by position.
   */
  private SpinAdapterSureName adapterAz;
  private SpinAdapterSureName adapterTa;
  private boolean isFirstTimeTa;

  /**
   * Built anew on each start press; limitIsOk and the build step write into it, and getBody in
   * sendData serialises this field with Gson.
   */
  QuizSetting qSet;

  private boolean isFirstTimeAz = true;

  /**
   * Wires the whole form: binds views, applies the input limits, opens the databases, chooses
   * between project mode and free mode, registers every listener and finally fills the city
   * spinner. The order matters in one place: the setChecked calls on chLimit run before its
   * listener is attached, so they change the box without calling enableLimit or disableLimit.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quiz_design);
    txtOnvan = findViewById(R.id.txt_onvan);
    txtMin = findViewById(R.id.lbl_min);

    edCount = findViewById(R.id.ed_count);
    edTime = findViewById(R.id.ed_time);
    edDesc = findViewById(R.id.ed_desc);
    edOnvan = findViewById(R.id.ed_onvan);
    edAge = findViewById(R.id.ed_age);

    edRotbeAS = findViewById(R.id.ed_ra);
    edRotbeBS = findViewById(R.id.ed_rb);
    edSherkatS = findViewById(R.id.ed_sherkat);
    edCorrectS = findViewById(R.id.ed_correct);
    edFalseS = findViewById(R.id.ed_false);

    tvRotbeAS = findViewById(R.id.tx_ra);
    tvRotbeBS = findViewById(R.id.tx_rb);
    tvSherkatS = findViewById(R.id.tx_sherkat);
    tvCorrectS = findViewById(R.id.tx_correct);
    tvFalseS = findViewById(R.id.tx_false);

    btStart = findViewById(R.id.btn_start);

    ch_start_hard = findViewById(R.id.ch_start_hard);
    ch_end_hard = findViewById(R.id.ch_end_hard);
    ch_start = findViewById(R.id.ch_start);
    ch_end = findViewById(R.id.ch_end);
    chScoring = findViewById(R.id.ch_scoring);
    chReady = findViewById(R.id.ch_ready);
    layFour = findViewById(R.id.lay_four);
    layWords = findViewById(R.id.lay_words);
    layPage = findViewById(R.id.lay_page);
    layMatch = findViewById(R.id.lay_match);
    layTyping = findViewById(R.id.lay_typing);
    lay_count = findViewById(R.id.lay_count);
    ch_beforeafter = findViewById(R.id.ch_beforeafter);
    ch_translate = findViewById(R.id.ch_translate);
    ch_shomare = findViewById(R.id.ch_ayenumber);

    radioGroup1 = findViewById(R.id.radioGroup1);
    radioGroupPazel = findViewById(R.id.rg_pazel);
    radioGroupMatch = findViewById(R.id.rg_match);
    radioGroupTyping = findViewById(R.id.rg_typing);
    ch_words = findViewById(R.id.ch_words);
    ch_StartWords = findViewById(R.id.ch_start_words);
    ch_EndWords = findViewById(R.id.ch_end_words);

    chMultiple = findViewById(R.id.ch_multiple);
    chIsprivate = findViewById(R.id.ch_private);

    chAge = findViewById(R.id.ch_age);
    chCity = findViewById(R.id.ch_city);

    lay_date = findViewById(R.id.lay_date);
    layexpiredate = findViewById(R.id.lay_expiredate);
    lay_count = findViewById(R.id.lay_count);

    startdate = findViewById(R.id.txt_startdate);
    starttime = findViewById(R.id.tx_starttime);

    expiredate = findViewById(R.id.txt_expiredate);
    expiretime = findViewById(R.id.tx_expirtime);

    chTime = findViewById(R.id.ch_time);
    chLimit = findViewById(R.id.ch_limit);
    chGift = findViewById(R.id.ch_gift);

    spCity = findViewById(R.id.spincity);
    spSureaAz = findViewById(R.id.spinsureaz);
    spSureTa = findViewById(R.id.spinsureta);
    spAyeAz = findViewById(R.id.spinayeaz);
    spAyeTa = findViewById(R.id.spinayeta);
    fl_limit = findViewById(R.id.lay_limit);
    lay_az = findViewById(R.id.layaz);
    lay_ta = findViewById(R.id.layta);

    // Both fields get InputFilterMinMax with the bounds shown; an empty field still passes a
    // filter, which is why the start button checks for empty text separately.
    edCount.setFilters(new InputFilter[] {new InputFilterMinMax("1", "100")});
    edTime.setFilters(new InputFilter[] {new InputFilterMinMax("1", "120")});
    // The three database helpers are obtained as instances and opened here; cdb supplies suras,
    // ayat, aye ids and cities for the rest of the screen, and db supplies the project.
    db = UserDb.getInstance(this);
    db.open();

    cdb = ContentsDb.getInstance(this);
    cdb.open();

    tdb = TranslatesDb.getInstance(this);
    tdb.open();

    // Gives the user id placed in the quiz and the bearer token that sendData sends.
    storage = new SharedStorageUtils(getApplicationContext());

    // A projectid of 0, or no such extra at all, means free mode with no project.
    int projectId = getIntent().getIntExtra("projectid", 0);
    getIntent().getIntExtra("jabeid", 0);
    getIntent().getIntExtra("jabeorlist", 0);

    // Font shared by all four Persian date picker dialogs below.
    Typeface tf = ResourcesCompat.getFont(ActivityOnlineQuizDesign.this, R.font.vazir_bold_fd);

    // Defaults used when a date is picked but its time dialog is dismissed; the start button's
    // first check looks at the time labels, not at these fields.
    TimeSelectedStart = "18:00:00";
    TimeSelectedExpire = "18:00:00";
    // Project mode: the title comes from the project name and the sura and aye rows are hidden,
    // since the project fixes the range unless the user checks the limit box.
    if (projectId != 0) {
      onehefz = db.getOneHefz(projectId);
      // The label reads as a quiz from the named project; the free-mode label below names a
      // general smart Quran quiz.
      txtOnvan.setText("آزمون از: " + onehefz.getName());
      disableLimit();
    } else {
      txtOnvan.setText("آزمون هوشمند قرآن کریم ");
      // Free-mode placeholder; its id 0 makes limitIsOk build the title from the range when the
      // title field is blank.
      onehefz = new Hefzhaclass();
      onehefz.setID(0);
      onehefz.setType(0);
      // The limit is forced on because a free quiz has no ayat until a range is chosen; the
      // chLimit listener later refuses to clear it.
      chLimit.setChecked(true);
    }
    // Type 3 projects skip the sura spinners: they use the project's ayat as the whole range, with
    // the limit box cleared and its frame hidden, so the start button does not call limitIsOk for
    // them while the box stays clear.
    if (onehefz.getType() != 3) {
      fillAyeListAndLimits(projectId);
    } else {
      ayelist.clear();
      ayelist = cdb.GetAyatList("GetAyehaByPidWithSearchArabic", new String[] {"" + projectId}, false);
      Log.e("ayesize1", "" + ayelist.size());
      chLimit.setChecked(false);
      fl_limit.setVisibility(View.GONE);

    }

    radioGroupPazel.setOnCheckedChangeListener(
        new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup radioGroup, int i) {}
        });

    // Maps each quiz kind to a layout mode: four-choice 1, page 2, words 3, matching 4, typing 5.
    radioGroup1.setOnCheckedChangeListener(
        (radioGroup, i) -> {
          if (i == R.id.radiofour) changevisibilityoflayouts(1);
          else if (i == R.id.radiopage) changevisibilityoflayouts(2);
          else if (i == R.id.radiowords) changevisibilityoflayouts(3);
          else if (i == R.id.radiomatch) changevisibilityoflayouts(4);
          else if (i == R.id.radiotyping) changevisibilityoflayouts(5);
        });
    // Only the center typing mode reads the count field; the other typing modes ask about every
    // aye of the range.
    radioGroupTyping.setOnCheckedChangeListener(
        (radioGroup, radioid) -> {
          if (radioid == R.id.tp_all || radioid == R.id.tp_start || radioid == R.id.tp_end) {
            lay_count.setVisibility(View.GONE);
          } else if (radioid == R.id.tp_center) {
            lay_count.setVisibility(View.VISIBLE);
          }
        });
    // Shows or hides the five score fields with their labels together; the start button requires
    // all five only while this box is checked.
    chScoring.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          if (isChecked) {
            edRotbeAS.setVisibility(View.VISIBLE);
            edRotbeBS.setVisibility(View.VISIBLE);
            edSherkatS.setVisibility(View.VISIBLE);
            edCorrectS.setVisibility(View.VISIBLE);
            edFalseS.setVisibility(View.VISIBLE);
            tvRotbeAS.setVisibility(View.VISIBLE);
            tvRotbeBS.setVisibility(View.VISIBLE);
            tvSherkatS.setVisibility(View.VISIBLE);
            tvCorrectS.setVisibility(View.VISIBLE);
            tvFalseS.setVisibility(View.VISIBLE);

          } else {
            edRotbeAS.setVisibility(View.GONE);
            edRotbeBS.setVisibility(View.GONE);
            edSherkatS.setVisibility(View.GONE);
            edCorrectS.setVisibility(View.GONE);
            edFalseS.setVisibility(View.GONE);
            tvRotbeAS.setVisibility(View.GONE);
            tvRotbeBS.setVisibility(View.GONE);
            tvSherkatS.setVisibility(View.GONE);
            tvCorrectS.setVisibility(View.GONE);
            tvFalseS.setVisibility(View.GONE);
          }
        });

    // Without a project the range limit cannot be turned off
    chLimit.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          if (isChecked) {
            enableLimit();
          } else {
            if (projectId != 0) {
              disableLimit();
            } else {
              // Re-checking the box calls this listener again with isChecked true, which shows the
              // range rows; the next line shows them once more.
              chLimit.setChecked(true);
              enableLimit();
            }
          }
        });
    // Shows the minutes field only when timing is on; its value is read only in that case.
    chTime.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          if (isChecked) {
            enableTime();
          } else {
            disableTime();
          }
        });

    // Pick the start date, then the start time
    lay_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PersianDatePickerDialog persianDatePickerDialog =
                new PersianDatePickerDialog(ActivityOnlineQuizDesign.this)
                    .setPositiveButtonString("تایید")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(1300)
                    .setTypeFace(tf)
                    .setMaxYear(-1)
                    .setActionTextColor(
                        ActivityOnlineQuizDesign.this.getResources().getColor(R.color.main_text_dn))
                    .setBackgroundColor(
                        ActivityOnlineQuizDesign.this
                            .getResources()
                            .getColor(R.color.white_dn_color))
                    .setPickerBackgroundColor(
                        ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(
                        new Listener() {
                          @Override
                          public void onDateSelected(PersianCalendar persianCalendar) {
                            // getTime gives the chosen day as a java Date; sdf keeps only its
                            // Gregorian yyyy-MM-dd part, while the label shows the Persian
                            // year/month/day without zero padding.
                            miladiSelectedDateStart = persianCalendar.getTime();
                            DateSelectedStart = sdf.format(miladiSelectedDateStart);
                            startdate.setText(
                                persianCalendar.getPersianYear()
                                    + "/"
                                    + persianCalendar.getPersianMonth()
                                    + "/"
                                    + persianCalendar.getPersianDay());
                            // After a date is picked, a 24-hour time dialog opens preset to the
                            // current time; cancelling it keeps the previous start time.
                            final Calendar c = Calendar.getInstance();
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minute = c.get(Calendar.MINUTE);
                            TimePickerDialog tpd =
                                new TimePickerDialog(
                                    ActivityOnlineQuizDesign.this,
                                    new TimePickerDialog.OnTimeSetListener() {
                                      @Override
                                      public void onTimeSet(
                                          TimePicker timePicker, int hour, int min) {
                                        // With hour 9 and minute 5 the label reads 09:05 and
                                        // TimeSelectedStart becomes 09:05:00.
                                        starttime.setText(
                                            "" + twoDigits.format(hour) + ":" + twoDigits.format(min));

                                        TimeSelectedStart =
                                            twoDigits.format(hour) + ":" + twoDigits.format(min) + ":00";
                                      }
                                    },
                                    hour,
                                    minute,
                                    true);
                            tpd.setTitle("انتخاب زمان");
                            tpd.openOptionsMenu();
                            tpd.show();
                          }

                          @Override
                          public void onDismissed() {}
                        });
            persianDatePickerDialog.show();
          }
        });
    // Changes only the start time, leaving the chosen start day as it is.
    starttime.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // time picker dialog
            TimePickerDialog tpd =
                new TimePickerDialog(
                    ActivityOnlineQuizDesign.this,
                    new TimePickerDialog.OnTimeSetListener() {
                      @Override
                      public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        starttime.setText("" + twoDigits.format(sHour) + ":" + twoDigits.format(sMinute));

                        TimeSelectedStart = twoDigits.format(sHour) + ":" + twoDigits.format(sMinute) + ":00";
                      }
                    },
                    hour,
                    minute,
                    true);
            tpd.setTitle("انتخاب زمان");
            tpd.setMessage("ساعت و دقیقه");
            tpd.show();
          }
        });
    // Changes only the start date; unlike the lay_date row no time dialog follows, so the earlier
    // start time is kept.
    startdate.setOnClickListener(
        v -> {
          PersianDatePickerDialog persianDatePickerDialog =
              new PersianDatePickerDialog(ActivityOnlineQuizDesign.this)
                  .setPositiveButtonString("تایید")
                  .setNegativeButton("انصراف")
                  .setTodayButton("امروز")
                  .setTodayButtonVisible(true)
                  .setMinYear(1300)
                  .setTypeFace(tf)
                  .setMaxYear(-1)
                  .setActionTextColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.main_text_dn))
                  .setBackgroundColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                  .setPickerBackgroundColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                  .setTitleType(2)
                  .setShowInBottomSheet(true)
                  .setListener(
                      new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                          miladiSelectedDateStart = persianCalendar.getTime();
                          DateSelectedStart = sdf.format(miladiSelectedDateStart);
                          startdate.setText(
                              persianCalendar.getPersianYear()
                                  + "/"
                                  + persianCalendar.getPersianMonth()
                                  + "/"
                                  + persianCalendar.getPersianDay());
                        }

                        @Override
                        public void onDismissed() {}
                      });
          persianDatePickerDialog.show();
        });

    // Same flow as lay_date but for the expiry: pick the day, then a time dialog preset to the
    // current time.
    layexpiredate.setOnClickListener(
        v -> {
          PersianDatePickerDialog persianDatePickerDialog =
              new PersianDatePickerDialog(ActivityOnlineQuizDesign.this)
                  .setPositiveButtonString("تایید")
                  .setNegativeButton("انصراف")
                  .setTodayButton("امروز")
                  .setTodayButtonVisible(true)
                  .setTypeFace(tf)
                  .setMinYear(1300)
                  .setMaxYear(-1)
                  .setActionTextColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.main_text_dn))
                  .setBackgroundColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                  .setPickerBackgroundColor(ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                  .setTitleType(2)
                  .setShowInBottomSheet(true)
                  .setListener(
                      new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                          // sdf drops the time of day; the expiry time comes only from
                          // TimeSelectedExpire.
                          miladiSelectedDateExpire = persianCalendar.getTime();
                          DateSelectedExpire = sdf.format(miladiSelectedDateExpire);
                          expiredate.setText(
                              persianCalendar.getPersianYear()
                                  + "/"
                                  + persianCalendar.getPersianMonth()
                                  + "/"
                                  + persianCalendar.getPersianDay());
                          final Calendar c = Calendar.getInstance();
                          int hour = c.get(Calendar.HOUR_OF_DAY);
                          int minute = c.get(Calendar.MINUTE);
                          TimePickerDialog tpd = new TimePickerDialog(ActivityOnlineQuizDesign.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                                      expiretime.setText("" + twoDigits.format(sHour) + ":" + twoDigits.format(sMinute));

                                      TimeSelectedExpire = twoDigits.format(sHour) + ":" + twoDigits.format(sMinute) + ":00";
                                    }
                                  },
                                  hour,
                                  minute,
                                  true);
                          tpd.setTitle("انتخاب زمان");
                          tpd.setMessage("ساعت و دقیقه");
                          tpd.show();
                        }

                        @Override
                        public void onDismissed() {}
                      });
          persianDatePickerDialog.show();
        });
    // Changes only the expiry time, leaving the chosen expiry day as it is.
    expiretime.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // time picker dialog
            TimePickerDialog tpd =
                new TimePickerDialog(
                    ActivityOnlineQuizDesign.this,
                    new TimePickerDialog.OnTimeSetListener() {
                      @Override
                      public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        expiretime.setText("" + twoDigits.format(sHour) + ":" + twoDigits.format(sMinute));

                        TimeSelectedExpire = twoDigits.format(sHour) + ":" + twoDigits.format(sMinute) + ":00";
                      }
                    },
                    hour,
                    minute,
                    true);
            tpd.setTitle("انتخاب زمان");
            tpd.setMessage("ساعت و دقیقه");
            tpd.show();
          }
        });

    // Changes only the expiry date with no time dialog; the log lines write the picker's values to
    // the log.
    expiredate.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            PersianDatePickerDialog persianDatePickerDialog =
                new PersianDatePickerDialog(ActivityOnlineQuizDesign.this)
                    .setPositiveButtonString("تایید")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setTypeFace(tf)
                    .setMinYear(1300)
                    .setMaxYear(-1)
                    .setActionTextColor(
                        ActivityOnlineQuizDesign.this.getResources().getColor(R.color.main_text_dn))
                    .setBackgroundColor(
                        ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                    .setPickerBackgroundColor(
                        ActivityOnlineQuizDesign.this.getResources().getColor(R.color.white_dn_color))
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(
                        new Listener() {
                          @Override
                          public void onDateSelected(PersianCalendar persianCalendar) {
                            miladiSelectedDateExpire = persianCalendar.getTime();
                            DateSelectedExpire = sdf.format(miladiSelectedDateExpire);
                            expiredate.setText(
                                persianCalendar.getPersianYear()
                                    + "/"
                                    + persianCalendar.getPersianMonth()
                                    + "/"
                                    + persianCalendar.getPersianDay());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getGregorianChange());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getTimeInMillis());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getTime());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getDelimiter());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getPersianLongDate());
                            Log.d(
                                "TAG", "onDateSelected: " + persianCalendar.getPersianLongDateAndTime());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.getPersianMonthName());
                            Log.d("TAG", "onDateSelected: " + persianCalendar.isPersianLeapYear());
                          }

                          @Override
                          public void onDismissed() {}
                        });
            persianDatePickerDialog.show();
          }
        });

    // Records the chosen aye number; limitIsOk reads the spinners' selected items itself.
    spAyeAz.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            selectedAyeAz = adapterayeaz.getItem(i);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
    spAyeTa.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            selectedAyeTa = adapterayeta.getItem(i);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    spSureaAz.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            // Choosing a start sura rebuilds the start aye spinner with the numbers 1 to the
            // sura's aye count, for example 1 to 7 for a sura of seven ayat, and selects aye 1.
            selecsureAz = adapterAz.getItem(i);
            {
              Integer[] ayelistTemp = new Integer[selecsureAz.getAyecount()];
              for (int j = 0; j < selecsureAz.getAyecount(); j++) {
                ayelistTemp[j] = j + 1;
              }

              adapterayeaz =
                  new ArrayAdapter<Integer>(
                      ActivityOnlineQuizDesign.this, R.layout.spin_item_smaller, ayelistTemp);
              spAyeAz.setAdapter(adapterayeaz);

              spAyeAz.setSelection(0);
            }
            // The end sura may not come before the start sura
            if (spSureTa.getSelectedItemPosition() < i) {
              // Moving the end spinner fires its own listener, which rebuilds the end aye list and
              // selects that sura's last aye.
              spSureTa.setSelection(i);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    spSureTa.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            // Choosing an end sura rebuilds the end aye spinner the same way but selects the last
            // aye, at index count minus one, so a freshly chosen range ends on a whole sura.
            selecsureTa = adapterTa.getItem(i);
            {
              Integer[] ayelistTemp = new Integer[selecsureTa.getAyecount()];
              for (int j = 0; j < selecsureTa.getAyecount(); j++) {
                ayelistTemp[j] = j + 1;
              }

              adapterayeta =
                  new ArrayAdapter<Integer>(
                      ActivityOnlineQuizDesign.this, R.layout.spin_item_smaller, ayelistTemp);
              spAyeTa.setAdapter(adapterayeta);
              spAyeTa.setSelection(selecsureTa.getAyecount() - 1);
            }
            // Pulls the start sura back if it now lies after the end sura; with the start listener
            // this keeps the start position at or before the end position.
            if (spSureaAz.getSelectedItemPosition() > i) {
              spSureaAz.setSelection(i);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
    // Ready-made questions exclude the generated question types
    chReady.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          // Only checking clears the boxes; unchecking leaves the form as it is. The count field
          // is shown because ready-made quizzes still send edCount as the question count.
          if (isChecked) {
            ch_shomare.setChecked(false);
            ch_translate.setChecked(false);
            ch_beforeafter.setChecked(false);
            ch_start.setChecked(false);
            ch_start_hard.setChecked(false);
            ch_end.setChecked(false);
            ch_end_hard.setChecked(false);
            lay_count.setVisibility(View.VISIBLE);
          }
        });

    btStart.setOnClickListener(
        v -> {
          // A fresh QuizSetting for each press, created before validation because limitIsOk writes
          // the range into it. The checks run in order and the first failure shows one warning and
          // stops: picker labels still reading - or 0000/00/00, start after expiry, start already
          // past, no four-choice type, bad range, timing, count, age, then scores.
          qSet = new QuizSetting();
          //CHECK-START-END
          if (starttime.getText().equals("-")
              || startdate.getText().equals("0000/00/00")
              || expiredate.getText().equals("0000/00/00")
              || expiretime.getText().equals("-")) {
            FancyToast.makeText(
                    getApplicationContext(),
                    "لطفا زمان شروع و پایان آزمون را به دقت انتخاب کنید",
                    Toast.LENGTH_LONG,
                    FancyToast.WARNING,
                    false)
                .show();
          } else {
            // The current moment is taken once and used both for the creation timestamp and for
            // the past-start check.
            Date currentTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            String DateCreate = dateFormat.format(calendar.getTime());
            // Joins the Gregorian day with the HH:mm:ss time; with a chosen time of 09:05 the
            // string ends in a space and 09:05:00. These same strings are sent as the start and
            // expiry dates.
            String start = sdf.format(miladiSelectedDateStart) + " " + TimeSelectedStart;
            String expire = sdf.format(miladiSelectedDateExpire) + " " + TimeSelectedExpire;

            // Re-parsing turns the strings into Dates that carry the chosen time; on a
            // ParseException the fields keep the picker's Dates.
            try {
              miladiSelectedDateStart = dateFormat.parse(start);
              miladiSelectedDateExpire = dateFormat.parse(expire);
            } catch (ParseException e) {
              e.printStackTrace();
            }
            // after is strict, so a start equal to the expiry passes this check.
            if (miladiSelectedDateStart.after(miladiSelectedDateExpire)) {
              FancyToast.makeText(
                      getApplicationContext(),
                      "تاریخ اتمام باید بعد از تاریخ فعال شدن آزمون باشد",
                      Toast.LENGTH_LONG,
                      FancyToast.WARNING,
                      false)
                  .show();
            } else if (miladiSelectedDateStart.before(currentTime)) {
              // A start earlier than the current moment, even by a minute, is refused.
              FancyToast.makeText(
                      getApplicationContext(),
                      "تاریخ و ساعت شروع آزمون نباید گذشته باشد",
                      Toast.LENGTH_LONG,
                      FancyToast.WARNING,
                      false)
                  .show();
            } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiofour
                && !ch_beforeafter.isChecked()
                && !ch_start.isChecked()
                && !ch_end.isChecked()
                && !ch_start_hard.isChecked()
                && !ch_end_hard.isChecked()
                && !ch_shomare.isChecked()
                && !ch_translate.isChecked()
                && !chReady.isChecked()) {
              // Four-choice mode needs at least one question type or the ready-made option.
              FancyToast.makeText(
                      getApplicationContext(),
                      "لطفا یک یا چند نوع آزمون را انتخاب کنید",
                      Toast.LENGTH_LONG,
                      FancyToast.WARNING,
                      false)
                  .show();
            } else if (!chLimit.isChecked() || limitIsOk()) {
              // The filter lets the field be empty, so emptiness is checked here; values below 1
              // are also refused.
              if (chTime.isChecked()
                  && (edTime.getText().toString().equals("")
                      || (Integer.parseInt(edTime.getText().toString()) < 1))) {
                FancyToast.makeText(
                        getApplicationContext(),
                        "مقدار زمان باید بین 1 تا 120 دقیقه باشد",
                        Toast.LENGTH_LONG,
                        FancyToast.WARNING,
                        false)
                    .show();

              } else if (edCount.getText().toString().equals("")) {
                // The count is required in every mode, even where its field is hidden and the
                // count is taken from ayelist instead.
                FancyToast.makeText(
                        getApplicationContext(),
                        "تعداد سوالات را به صورت صحیح وارد نمایید.",
                        Toast.LENGTH_LONG,
                        FancyToast.WARNING,
                        false)
                    .show();

              } else if (chAge.isChecked() && edAge.getText().toString().trim().equals("")) {
                FancyToast.makeText(
                        getApplicationContext(),
                        "سن را به صورت صحیح وارد نمایید.",
                        Toast.LENGTH_LONG,
                        FancyToast.WARNING,
                        false)
                    .show();

              } else if (chScoring.isChecked()
                  && (edSherkatS.getText().toString().equals("")
                      || edCorrectS.getText().toString().equals("")
                      || edFalseS.getText().toString().equals("")
                      || edRotbeAS.getText().toString().equals("")
                      || edRotbeBS.getText().toString().equals(""))) {
                FancyToast.makeText(
                        getApplicationContext(),
                        "امتیازها را به صورت صحیح وارد نمایید.",
                        Toast.LENGTH_LONG,
                        FancyToast.WARNING,
                        false)
                    .show();

              } else {
                // Defaults that later steps may override: timing off, online, automatic questions,
                // and an expiry that is set from the form a few lines below.
                qSet.setPid(onehefz.getID());
                qSet.setHasTiming(false);
                qSet.setIsOnline(1);
                qSet.setManualOrAuto(1); // 0:manual / 1:auto
                qSet.setSaveQuestions(0);
                qSet.setDateExpire("");

                // Without a range limit the quiz spans the whole project ayelist, from its first
                // to its last aye id; an empty ayelist would throw here. Only project mode reaches
                // this, since free mode keeps the box checked.
                if (!chLimit.isChecked()) {
                  qSet.setFullOrLimit(0);
                  qSet.setqOnvan(onehefz.getName());
                  qSet.setStartId(ayelist.get(0).getAyeid());
                  qSet.setEndId(ayelist.get(ayelist.size() - 1).getAyeid());
                }

                if (chTime.isChecked()) {
                  qSet.setHasTiming(true);
                  int time = Integer.parseInt(edTime.getText().toString());
                  qSet.setqTime(time);
                } else qSet.setHasTiming(false);
                // A checked box marks a private quiz, sent as ispublic 0; unchecked means public,
                // 1.
                if (chIsprivate.isChecked()) qSet.setIspublic(0);
                else qSet.setIspublic(1);
                qSet.setHasGift(chGift.isChecked());
                // The multiple-result option is sent as 1 when checked and 0 otherwise.
                qSet.setMultipleresult(chMultiple.isChecked() ? 1 : 0);
                // The user id comes from the user kept in shared storage.
                qSet.setUid(storage.getUser().getId());
                qSet.setDateExpire(expire);
                qSet.setDateStart(start);
                qSet.setQuizcreatedate(DateCreate);
                qSet.setDescription(edDesc.getText().toString());

                if (chAge.isChecked()) {
                  // When the age option is on, the field holds an integer; an empty one was
                  // refused above.
                  qSet.setAge(Integer.parseInt(edAge.getText().toString().trim()));
                } else qSet.setAge(0);
                // Mahfoozat is always sent as 0 from this screen.
                qSet.setMahfoozat(0);
                // The city is the adapter item at the spinner's position and its id is sent; 0 is
                // sent when the city option is off.
                if (chCity.isChecked()) {
                  City c = adapterState.getItem(spCity.getSelectedItemPosition());
                  qSet.setOstan(c.getId());
                } else qSet.setOstan(0);

                qSet.setIssubmited(0);
                // The flag is sent in every case, while the scores object is set only when the box
                // is checked.
                qSet.setHasScoring(chScoring.isChecked());
                if (chScoring.isChecked()) {
                  // When scoring is on, all five score fields hold integers; an empty one was
                  // refused above. The argument order is participation, correct, wrong, rank A,
                  // rank B.
                  qSet.setScores(
                      new QuizScores(
                          Integer.parseInt(edSherkatS.getText().toString()),
                          Integer.parseInt(edCorrectS.getText().toString()),
                          Integer.parseInt(edFalseS.getText().toString()),
                          Integer.parseInt(edRotbeAS.getText().toString()),
                          Integer.parseInt(edRotbeBS.getText().toString())));
                }

                // QQL and MakeString are filled side by side with the same codes. For example,
                // "start" and "translate" give QQL [1, 3] and "1-3-", while "start" and "end" give
                // [1, 17] and "1-17-". Every code is followed by a dash, including the last.
                List<Integer> QQL = new ArrayList<>(); // fill this array to fill the TypeOfQuestion Field
                String MakeString = "";
                // Four-choice codes are added in this order: start 1, before/after 2, translate 3,
                // number 4, then end 17, hard start 15, hard end 16.
                if (radioGroup1.getCheckedRadioButtonId() == R.id.radiofour) {
                  qSet.setCartOrPage(QuizPage.Quiz4gozine);
                  if (ch_start.isChecked()) {
                    MakeString += "1-";
                    QQL.add(1);
                  }
                  if (ch_beforeafter.isChecked()) {
                    MakeString += "2-";
                    QQL.add(2);
                  }
                  if (ch_translate.isChecked()) {
                    MakeString += "3-";
                    QQL.add(3);
                  }
                  if (ch_shomare.isChecked()) {
                    MakeString += "4-";
                    QQL.add(4);
                  }
                  // The ready-made option resets the string to 1- and adds 1 to QQL; the quiz
                  // becomes manual (0) and hasAnswer, which sendData uses to continue in the
                  // question designer.
                  if (chReady.isChecked()) {
                    QQL.add(1);
                    MakeString = "1-";
                    qSet.setManualOrAuto(0);
                    qSet.setHasAnswer(true);
                  }
                  if (ch_end.isChecked()) {
                    MakeString += "17-";
                    QQL.add(17);
                  }
                  if (ch_start_hard.isChecked()) {
                    MakeString += "15-";
                    QQL.add(15);
                  }
                  if (ch_end_hard.isChecked()) {
                    MakeString += "16-";
                    QQL.add(16);
                  }
                  // edCount was checked non-empty above, and its filter bounds are 1 and 100.
                  qSet.setQestionCount(Integer.parseInt(edCount.getText().toString()));
                } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiotyping) {
                  // Typing codes: all 82, start 80, end 81, center 83. Only center takes its count
                  // from edCount, capped at the range size: 30 asked with 12 ayat gives 12.
                  qSet.setCartOrPage(QuizPage.typing);
                  int selectedRadioId = radioGroupTyping.getCheckedRadioButtonId();
                  if (selectedRadioId == R.id.tp_all) {
                    qSet.setQestionCount(ayelist.size());
                    QQL.add(82);
                    MakeString += "82-";
                  } else if (selectedRadioId == R.id.tp_start) {
                    qSet.setQestionCount(ayelist.size());

                    QQL.add(80);
                    MakeString += "80-";
                    Log.e("AYELISTSIZE", "" + ayelist.size());
                  } else if (selectedRadioId == R.id.tp_end) {
                    qSet.setQestionCount(ayelist.size());
                    QQL.add(81);
                    MakeString += "81-";
                  } else if (selectedRadioId == R.id.tp_center) {
                    int webqcount = Integer.parseInt(edCount.getText().toString());

                    // A count equal to the range size also takes the ayelist branch, which gives
                    // the same value.
                    if (webqcount >= ayelist.size()) qSet.setQestionCount(ayelist.size());
                    else qSet.setQestionCount(webqcount);
                    QQL.add(83);
                    MakeString += "83-";
                  }
                  qSet.setToTypingCount(1);
                  qSet.setTypeOfQuestion(QQL);
                } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiomatch) {
                  // matching
                  int selectedRadioId = radioGroupMatch.getCheckedRadioButtonId();
                  // Matching codes: start number 70, end number 71, start and end 72; in this mode
                  // the count is the range size whichever option is chosen.
                  if (selectedRadioId == R.id.ch_match_startnumber) {
                    QQL.add(70);
                    MakeString += "70-";
                  } else if (selectedRadioId == R.id.ch_match_endnumber) {
                    QQL.add(71);
                    MakeString += "71-";
                  } else if (selectedRadioId == R.id.ch_match_startend) {
                    QQL.add(72);
                    MakeString += "72-";
                  }
                  qSet.setQestionCount(ayelist.size());
                  qSet.setCartOrPage(QuizPage.matching);
                } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiowords) {
                  // Word codes: whole words 50 with one question per aye of the range, start words
                  // 51 and end words 52 with a single question.
                  int selectedRadioId = radioGroupPazel.getCheckedRadioButtonId();
                  if (selectedRadioId == R.id.ch_words) {
                    qSet.setQestionCount(ayelist.size());

                    QQL.add(50);
                    MakeString += "50-";
                  } else if (selectedRadioId == R.id.ch_start_words) {
                    qSet.setQestionCount(1);
                    QQL.add(51);
                    MakeString += "51-";
                  } else if (selectedRadioId == R.id.ch_end_words) {
                    qSet.setQestionCount(1);
                    QQL.add(52);
                    MakeString += "52-";
                  }
                  qSet.setCartOrPage(QuizPage.pazel);
                }

                // Both forms of the codes are stored; for example typing center sends the list
                // [83] and the string 83-.
                qSet.setTypeOfQuestion(QQL);
                qSet.setTypeOfQuestionString(MakeString);

                // Reached only after every check above has passed.
                sendData();
              }
            }
          }
        });
    fillSpinners();
  }

  /**
   * Fills the city spinner with the cities whose parent is 0 and keeps the adapter, because the
   * start button reads the selected City through adapterState.
   */
  private void fillSpinners() {
    ArrayList<City>citys = cdb.GetCitiesByParents(0);
    adapterState =
        new SpinAdapterCityName(ActivityOnlineQuizDesign.this, R.layout.spin_item_smaller, citys);
    spCity.setAdapter(adapterState);
    spCity.setSelection(0);
  }

  /**
   * Shows one mode's panel and hides the others. The count field is visible for modes 1 and 2,
   * hidden for 3 and 4, and for mode 5 follows the typing radio exactly as its own listener does;
   * any other mode changes nothing.
   */
  private void changevisibilityoflayouts(int i) {
    if (i == 1) {
      layFour.setVisibility(View.VISIBLE);
      layWords.setVisibility(View.GONE);
      layPage.setVisibility(View.GONE);
      lay_count.setVisibility(View.VISIBLE);
      layMatch.setVisibility(View.GONE);
      layTyping.setVisibility(View.GONE);
    } else if (i == 2) {
      layFour.setVisibility(View.GONE);
      layPage.setVisibility(View.VISIBLE);
      layWords.setVisibility(View.GONE);
      lay_count.setVisibility(View.VISIBLE);
      layMatch.setVisibility(View.GONE);
      layTyping.setVisibility(View.GONE);
    } else if (i == 3) {
      layFour.setVisibility(View.GONE);
      layPage.setVisibility(View.GONE);
      layWords.setVisibility(View.VISIBLE);
      lay_count.setVisibility(View.GONE);
      layMatch.setVisibility(View.GONE);
      layTyping.setVisibility(View.GONE);
    } else if (i == 4) {
      layFour.setVisibility(View.GONE);
      layPage.setVisibility(View.GONE);
      layWords.setVisibility(View.GONE);
      lay_count.setVisibility(View.GONE);
      layMatch.setVisibility(View.VISIBLE);
      layTyping.setVisibility(View.GONE);
    } else if (i == 5) {
      layFour.setVisibility(View.GONE);
      layPage.setVisibility(View.GONE);
      layWords.setVisibility(View.GONE);
      layMatch.setVisibility(View.GONE);
      layTyping.setVisibility(View.VISIBLE);
      // If no typing radio is checked yet, the count field keeps its previous visibility.
      int checkedId = radioGroupTyping.getCheckedRadioButtonId();
      if (checkedId == R.id.tp_all || checkedId == R.id.tp_start || checkedId == R.id.tp_end) {
        lay_count.setVisibility(View.GONE);
      } else if (checkedId == R.id.tp_center) {
        lay_count.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Posts qSet as JSON with the stored token and handles the reply. A progress dialog covers the
   * request and is dismissed on every path: after the response is handled, after a JSON error in
   * it, and on a network error, which shows no message.
   */
  private void sendData() {

    final ProgressDialog progress = new ProgressDialog(ActivityOnlineQuizDesign.this);
    progress.setMessage("درحال ارسال اطلاعات ...");
    progress.show();
    String url = URLS.URL_DESIGNEQUIZ;
    try {
      // A new Volley request queue is built for each send.
      Volley.newRequestQueue(ActivityOnlineQuizDesign.this)
          .add(
              new JsonObjectRequest(
                  Request.Method.POST,
                  url,
                  null,
                  response -> {
                    try {
                      JSONObject jobj = response;
                      // The value is not kept, but getString throws when resp is missing, which
                      // jumps to the catch with no toast.
                      jobj.getString("resp");
                      // An error value of true means the server refused the quiz, and its resp
                      // text is shown to the user.
                      boolean isError = jobj.getBoolean("error");

                      if (isError) {
                        FancyToast.makeText(ActivityOnlineQuizDesign.this, jobj.getString("resp"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                      } else {
                        FancyToast.makeText(getApplicationContext(), "با موفقیت ثبت شد.", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                        // Quizzes with ready-made questions continue in the question designer
                        if (qSet.isHasAnswer()) {
                          // Ids of the saved quiz, passed as extras so the question designer can
                          // add questions to it; this screen then closes.
                          int lastQid = jobj.getInt("lastqid");
                          String uniqqid = jobj.getString("lastuniqqid");
                          Intent intent = new Intent(ActivityOnlineQuizDesign.this, ActivityReadyDesign.class);
                          intent.putExtra("lastqid", lastQid);
                          intent.putExtra("lastuniqqid", uniqqid);
                          startActivity(intent);
                          finish();
                        }
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    progress.dismiss();
                  },
                  error -> progress.dismiss()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                  HashMap<String, String> headers = new HashMap<String, String>();
                  // The bearer token from shared storage is attached to the request.
                  headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                  return headers;
                }

                @Override
                public byte[] getBody() {
                  // The body is built when Volley asks for it, from the qSet field at that moment;
                  // the Gson output is parsed into a JSONObject and written back to a string.
                  try {
                    Gson gson = new Gson();
                    String jsonInString = gson.toJson(qSet);
                    Log.e("jlog", jsonInString);
                    JSONObject json2 = new JSONObject(jsonInString);
                    // String.getBytes without a charset uses the platform default, which on
                    // Android is UTF-8, so the Persian title and description go out as UTF-8.
                    return json2.toString().getBytes();
                  } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSONException a two-byte array of zeros is sent instead.
                    return new byte[2];
                  }
                }

                @Override
                public String getBodyContentType() {
                  // Matches the JSON body built in getBody.
                  return "application/json";
                }
              });
    } catch (JsonIOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Hides both range rows; the limit check box and its frame are left as they are.
   */
  private void disableLimit() {
    lay_az.setVisibility(View.GONE);
    lay_ta.setVisibility(View.GONE);
  }

  /**
   * Shows both range rows so the start and end sura and aye can be chosen.
   */
  private void enableLimit() {
    lay_az.setVisibility(View.VISIBLE);
    lay_ta.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the minutes field and its label; the start button then skips the time check.
   */
  private void disableTime() {
    txtMin.setVisibility(View.GONE);
    edTime.setVisibility(View.GONE);
  }

  private void enableTime() {
    txtMin.setVisibility(View.VISIBLE);
    edTime.setVisibility(View.VISIBLE);
  }

  // convert sure and aye to id counts like ID 5 To 15 And give ayelist to ayelist in quizsetting class
  private boolean limitIsOk() {
    // Validates the sura and aye choice and, on success, loads the range into ayelist and writes
    // its bounds and titles into qSet, so qSet must exist before the call. Each failure shows its
    // own warning and returns false. The selected items are read straight from the spinners, which
    // therefore need adapters already set.
    Sureclass sureAz = (Sureclass) spSureaAz.getSelectedItem();
    Sureclass sureTa = (Sureclass) spSureTa.getSelectedItem();
    int ayeAz = (int) spAyeAz.getSelectedItem();
    int ayeTa = (int) spAyeTa.getSelectedItem();
    // The aye spinners only offer 1 to their sura's count, so this fails only when an aye spinner
    // still holds the list of another sura.
    if (ayeTa > sureTa.getAyecount() || ayeAz > sureAz.getAyecount()) {
      FancyToast.makeText(
              getApplicationContext(),
              "شماره آیه ی انتخاب شده اشتباه است.",
              Toast.LENGTH_LONG,
              FancyToast.WARNING,
              false)
          .show();
      // The start button stops on false without a second warning.
      return false;
    } else {
      // Sura and aye numbers become global aye ids, so a range that crosses suras reduces to a
      // single id interval.
      int startId = cdb.GetIdOfAyeBySureAndAye(sureAz.getID(), ayeAz);
      int endId = cdb.GetIdOfAyeBySureAndAye(sureTa.getID(), ayeTa);

      // The span test is on id difference, not aye count. Start 10 and end 1511 (difference 1501)
      // passes, and end 1512 fails. An end before the start gives no ayat and fails too.
      if (endId - startId > 1501 || endId < startId) {

        FancyToast.makeText(
                getApplicationContext(),
                "محدوده آیات آزمون باید بین 1 تا 1500 آیه باشد",
                Toast.LENGTH_LONG,
                FancyToast.WARNING,
                false)
            .show();
        return false;
      } else {
        // ayelist is replaced with the ayat from startId to endId, which later gives the question
        // count in the typing, matching and word modes.
        ayelist = cdb.GetAyeListForQuiz(new String[] {"" + startId, "" + endId});
        Log.e("ayesize2", "" + ayelist.size());
        qSet.setFullOrLimit(1);
        // A project keeps its own name as the title; otherwise the typed title is used, or, when
        // it is blank, one built from elements 2 and 1 of the lookups for both ends.
        if (onehefz.getID() != 0) {
          qSet.setqOnvan(onehefz.getName());
        } else {
          if (edOnvan.getText().toString().trim().length() == 0) {
            String[] s = cdb.GetAyeAndSnameByAyeID(startId);
            String[] e = cdb.GetAyeAndSnameByAyeID(endId);
            qSet.setqOnvan("از " + s[2] + " " + s[1] + " تا " + e[2] + " " + e[1]);

          } else {
            qSet.setqOnvan(edOnvan.getText().toString());
          }
        }
        qSet.setStartId(startId);
        qSet.setEndId(endId);
        // Labels for the two ends use the same lookup elements; the start label has an extra
        // leading word.
        String[] s = cdb.GetAyeAndSnameByAyeID(qSet.getStartId());
        qSet.setStartAyeText("آیه " + s[2] + " " + s[1]);
        String[] e = cdb.GetAyeAndSnameByAyeID(qSet.getEndId());
        qSet.setEndAyeText(e[2] + " " + e[1]);
        return true;
      }
    }
  }

  /**
   * Fills the sura spinners for the current mode. Free mode offers every sura; project mode loads
   * the project's ayat into ayelist and offers the suras between the project's first and last aye
   * ids. A project with no ayat would throw at get(0).
   */
  private void fillAyeListAndLimits(int projectId) {
    int firstAyeNumber = 1;
    int lastAyeNumber;
    if (projectId == 0) {
      lastAyeNumber = 7;
      Surelist.clear();
      Surelist = cdb.Getsure();
    } else {
      ayelist.clear();
      ayelist = cdb.GetAyatList("GetAyehaByPidWithSearchArabic", new String[] {"" + projectId}, false);
      firstAyeNumber = ayelist.get(0).getAyeNumber();
      lastAyeNumber = ayelist.get(ayelist.size() - 1).getAyeNumber();
      Surelist.clear();
      // The sura list is limited by the project's stored first and last aye ids, not by the
      // ayelist just loaded.
      Surelist = cdb.GetsureListByStartAndEndId(onehefz.getFirstayeid(), onehefz.getLastayeid());
    }
    fillsureSpinners(Surelist, firstAyeNumber, lastAyeNumber, projectId);
  }

  /**
   * Gives both sura spinners adapters over the same list. The aye spinners are filled later by the
   * sura listeners, because a Spinner reports its initial selection after layout, by which time
   * onCreate has registered them.
   */
  private void fillsureSpinners(ArrayList<Sureclass> surelist, final int firstAyeNumber, final int lastAyeNumber, int projectId) {
    adapterAz = new SpinAdapterSureName(ActivityOnlineQuizDesign.this, R.layout.spin_item_smaller, surelist);
    spSureaAz.setAdapter(adapterAz);
    spSureaAz.setSelection(0);
    adapterTa = new SpinAdapterSureName(ActivityOnlineQuizDesign.this, R.layout.spin_item_smaller, surelist);
    spSureTa.setAdapter(adapterTa);
    // Free mode starts with the first sura at both ends, so the default range is a single sura;
    // project mode ends on the last listed sura.
    if (projectId == 0) spSureTa.setSelection(0);
    else spSureTa.setSelection(surelist.size() - 1);
  }
}
