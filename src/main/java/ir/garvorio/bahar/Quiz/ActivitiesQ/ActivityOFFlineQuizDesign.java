/*
 * Builds the settings of an offline Quran quiz from user choices and then opens the screen that
 * runs it. onCreate binds the views and opens the three database helpers. It loads the ayas of the
 * project given by the "projectid" extra, or the full sura list when that extra is 0, and refills
 * the controls from the first quiz returned by UserDb.GetAllQuiz. A start click creates a new
 * QuizSetting and checks the inputs. limitIsOk may then replace ayelist with the chosen range and
 * write its ids and title into that setting. The click hands ayelist and the setting to QuizMaker,
 * with this activity as listener. dataDownloadedSuccessfully puts the questions and settings into
 * static fields of the quiz activity that matches the selected kind, then starts it.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.Utils.DataDownloadListener;
import ir.garvorio.bahar.Quiz.Utils.QuizMaker;
import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.InputFilterMinMax;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements DataDownloadListener so that QuizMaker.MakeQuestions can report the built question
 * list back to this screen.
 */
public class ActivityOFFlineQuizDesign extends AppCompatActivity implements DataDownloadListener
    {
        /**
         * Holds projects and saved quiz settings: getOneHefz, GetAllQuiz and DelteQuizPrev are
         * read from it. It is a singleton opened in onCreate.
         */
        private UserDb db;
        /**
         * Source of suras, aya lists, aya ids and aya/sura-name lookups used by the spinners,
         * limitIsOk and QuizMaker.
         */
        private ContentsDb cdb;
        /**
         * The project being tested. When no projectid extra is given it is a new Hefzhaclass with
         * ID 0 and type 0. The quiz pid, the ListOfQuiz extra and the title choice in limitIsOk
         * all read its ID.
         */
        private Hefzhaclass onehefz;
        private TextView txtOnvan;
        /**
         * Recreated on every start click before any validation, because limitIsOk writes range
         * data into it. dataDownloadedSuccessfully forwards this field, not its qSet parameter.
         */
        QuizSetting qSet;
        /**
         * Ayas passed to QuizMaker. It is loaded from the project in onCreate, and limitIsOk
         * replaces it with the selected range. Its size sets the question count for matching, most
         * typing kinds and whole-word puzzles.
         */
        private List<Ayeclass> ayelist = new ArrayList<>();
        /**
         * Formats the moment of the start click into the quiz creation date string, e.g. 2 seconds
         * past 14:05 gives "…14:05:02" after the date part.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private Button btStart, btnList;
        /**
         * Question-kind checkboxes for the four-choice quiz plus the timing and range toggles.
         * Each four-choice box maps to one type code in the start handler and back again in
         * CheckTypes.
         */
        private CheckBox ch_start, ch_end, ch_beforeafter, ch_translate, ch_shomare, ch_start_hard, ch_end_hard, chTime, chLimit;
        /**
         * Radio buttons of the puzzle group; CheckTypes checks them for saved codes 51 and 52.
         */
        private RadioButton ch_StartWords,ch_EndWords;

        /**
         * Matching sub-kinds, mapped to type codes 70, 71 and 72.
         */
        private RadioButton rb_mch_startnumber, rb_mch_endnumber,rb_mch_startend;
        /**
         * Typing sub-kinds, mapped to codes 82 (all), 80 (start), 81 (end) and 83 (center). Only
         * center asks for a question count.
         */
        private RadioButton rb_tp_all, rb_tp_start, rb_tp_end, rb_tp_center;
        /**
         * Minutes and question-count inputs; their filters are set in onCreate.
         */
        private EditText edTime, edCount;
        private TextView txtMin;
        /**
         * Puzzle option that maps to code 50, whose question count is the size of ayelist.
         */
        private RadioButton ch_words;

        /**
         * Option panels for each quiz kind. changevisibilityoflayouts shows one and hides the
         * others.
         */
        private ConstraintLayout layFour;
        private ConstraintLayout layWords;
        private ConstraintLayout layPage;
        private ConstraintLayout layMatch;
        private ConstraintLayout layTyping;
        /**
         * Count panel; it is visible for four-choice, page and typing-center, and hidden for the
         * rest.
         */
        private ConstraintLayout lay_count;
        /**
         * Panels holding the start and end sura/aya spinners; enableLimit and disableLimit toggle
         * them together.
         */
        private ConstraintLayout lay_az;
        private ConstraintLayout lay_ta;
        /**
         * Frame around the range toggle; it is hidden when a project is given, so a project quiz
         * cannot switch the range on.
         */
        private ConstraintLayout fl_limit;
        /**
         * Translation database, opened in onCreate and passed to every QuizMaker.
         */
        private TranslatesDb tdb;

        /**
         * radioGroup1 picks the quiz kind. The other three pick the sub-kind inside the puzzle,
         * matching and typing panels.
         */
        private RadioGroup radioGroup1,radioGroupPazel,radioGroupMatch,radioGroupTyping;

        /**
         * Sura adapters for the start and end spinners, built over the same list so that positions
         * in both spinners match.
         */
        private SpinAdapterSureName adapterAz, adapterTa;
        /**
         * Aya-number adapters, rebuilt on each sura selection with values 1 to the sura's aya
         * count.
         */
        private ArrayAdapter<Integer> adapterayeaz, adapterayeta;
        /**
         * One-shot aya index for the next start-sura selection. CheckTypes sets it to restore a
         * saved start aya, and the sura listener resets it to 0 after use.
         */
        private int spIndexForSelectAyeAz = 0;
        /**
         * One-shot aya index for the next end-sura selection. -1 means select the last aya of the
         * sura, and the listener resets it to -1 after use.
         */
        private int spIndexForSelectAyeTa = -1;
        private ArrayList<Sureclass> Surelist = new ArrayList<Sureclass>();
        /**
         * Suras currently chosen in the start and end spinners, updated by their item listeners.
         */
        Sureclass selecsureAz = new Sureclass();
        Sureclass selecsureTa = new Sureclass();
        Spinner spSureaAz, spSureTa, spAyeAz, spAyeTa;
        /**
         * Aya numbers read from the aya spinners' adapters; because the items are 1..n, position p
         * gives aya p + 1.
         */
        int selectedAyeAz = 1;
        int selectedAyeTa = 1;
        private boolean isFirstTimeTa;
        private boolean isFirstTimeAz = true;

        public static List<Ayeclass> listforhefzfromanother = new ArrayList<>();


        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_quiz_start);

                radioGroupPazel=findViewById(R.id.rg_pazel);
                radioGroupMatch=findViewById(R.id.rg_match);
                radioGroupTyping=findViewById(R.id.rg_typing);

                ch_words=findViewById(R.id.ch_words);
                ch_StartWords=findViewById(R.id.ch_start_words);
                ch_EndWords=findViewById(R.id.ch_end_words);

                rb_mch_startnumber=findViewById(R.id.ch_match_startnumber);
                rb_mch_endnumber=findViewById(R.id.ch_match_endnumber);
                rb_mch_startend=findViewById(R.id.ch_match_startend);

                rb_tp_all=findViewById(R.id.tp_all);
                rb_tp_start=findViewById(R.id.tp_start);
                rb_tp_end=findViewById(R.id.tp_end);
                rb_tp_center=findViewById(R.id.tp_center);

                txtOnvan = findViewById(R.id.txt_onvan);
                txtMin = findViewById(R.id.lbl_min);

                edCount = findViewById(R.id.ed_count);
                edTime = findViewById(R.id.ed_time);
                btStart = findViewById(R.id.btn_start);
                btnList = findViewById(R.id.btn_list);
                ch_start = findViewById(R.id.ch_start);
                ch_start_hard = findViewById(R.id.ch_start_hard);
                ch_end_hard = findViewById(R.id.ch_end_hard);
                ch_end = findViewById(R.id.ch_end);
                ch_beforeafter = findViewById(R.id.ch_beforeafter);
                ch_translate = findViewById(R.id.ch_translate);
                ch_shomare = findViewById(R.id.ch_ayenumber);
                chTime = findViewById(R.id.ch_time);
                chLimit = findViewById(R.id.ch_limit);

                spSureaAz = findViewById(R.id.spinsureaz);
                spSureTa = findViewById(R.id.spinsureta);
                spAyeAz = findViewById(R.id.spinayeaz);
                spAyeTa = findViewById(R.id.spinayeta);

                radioGroup1 = findViewById(R.id.radioGroup1);

                layFour = findViewById(R.id.lay_four);
                layWords = findViewById(R.id.lay_words);
                layPage = findViewById(R.id.lay_page);
                layMatch=findViewById(R.id.lay_match);
                layTyping=findViewById(R.id.lay_typing);
                lay_count = findViewById(R.id.lay_count);
                fl_limit = findViewById(R.id.lay_limit);
                lay_az = findViewById(R.id.layaz);
                lay_ta = findViewById(R.id.layta);
                // Count is bounded 1–100 and minutes 1–120 through InputFilterMinMax. The start
                // handler still checks for empty text before parsing, since a cleared field has no
                // digits to filter.
                edCount.setFilters(new InputFilter[]{new InputFilterMinMax("1", "100")});
                edTime.setFilters(new InputFilter[]{new InputFilterMinMax("1", "120")});

                // The three helpers are obtained as singletons and opened here, before the project
                // lookup and the aya and sura queries below.
                db = UserDb.getInstance(ActivityOFFlineQuizDesign.this);
                db.open();
                cdb = ContentsDb.getInstance(ActivityOFFlineQuizDesign.this);
                cdb.open();
                tdb = TranslatesDb.getInstance(ActivityOFFlineQuizDesign.this);
                tdb.open();
                Intent intent = getIntent();
                // 0 means no project was passed: a general quiz whose range comes from the
                // sura/aya spinners.
                int pid = intent.getIntExtra("projectid", 0);

                // A project quiz takes its title from the project and hides the range frame. Its
                // range is off by default and falls back to the project's own ayas. These
                // setChecked calls run before chLimit's listener is attached, so they change no
                // panel visibility.
                if (pid != 0)
                    {
                        onehefz = db.getOneHefz(pid);
                        txtOnvan.setText("آزمون از: " + onehefz.getName());
                        fl_limit.setVisibility(View.GONE);
                        chLimit.setChecked(false);
                    } else
                    {
                        // General quiz: a placeholder project with ID 0 stands in, and the range
                        // starts checked because limitIsOk is the only way ayelist gets filled
                        // here.
                        txtOnvan.setText("آزمون هوشمند قرآن کریم ");
                        onehefz = new Hefzhaclass();
                        onehefz.setID(0);
                        onehefz.setType(0);
                        chLimit.setChecked(true);

                    }
                // Projects of type 3 only load their ayas and switch the range off; the sura
                // spinners get no adapters on this path. Every other case goes through
                // fillAyeListAndLimits, which fills the spinners too.
                if (onehefz.getType() != 3)
                    {

                        fillAyeListAndLimits(pid);

                    } else
                    {
                        ayelist.clear();
                        // Aya list of the project, fetched by the named query with the pid as its
                        // only argument.
                        ayelist = cdb.GetAyatList("GetAyehaByPidWithSearchArabic", new String[]{"" + pid}, false);
                        chLimit.setChecked(false);
                    }
                // Maps the chosen quiz kind to a panel code: four-choice 1, page 2, words 3,
                // matching 4, typing 5. CheckTypes checking a radio button also lands here.
                radioGroup1.setOnCheckedChangeListener(
                        (group, checkedId) ->
                        {
                            if (checkedId == R.id.radiofour)
                                {
                                    changevisibilityoflayouts(1);
                                } else if (checkedId == R.id.radiopage)
                                {
                                    changevisibilityoflayouts(2);
                                } else if (checkedId == R.id.radiowords)
                                {
                                    changevisibilityoflayouts(3);
                                }
                            else if(checkedId==R.id.radiomatch)
                                {
                                    changevisibilityoflayouts(4);
                                }
                                else if(checkedId==R.id.radiotyping)
                                {
                                    changevisibilityoflayouts(5);
                                }

                        });

                // Only the center typing kind uses a typed question count. The other three ask
                // about every aya in the list, so the count panel is hidden for them.
                radioGroupTyping.setOnCheckedChangeListener(
                        (group, checkedId) ->
                        {
                            if(checkedId==R.id.tp_all||checkedId==R.id.tp_start||checkedId==R.id.tp_end)
                                {
                                    lay_count.setVisibility(View.GONE);


                                }
                            else if(checkedId==R.id.tp_center)
                                {
                                    lay_count.setVisibility(View.VISIBLE);
                                }

                        });

                ch_EndWords.setOnCheckedChangeListener(
                        (buttonView, isChecked) ->
                        {})
                ;

                // For a general quiz (pid 0) the range cannot be turned off. Unchecking re-checks
                // the box, which re-enters this listener with isChecked true before enableLimit
                // runs again. For a project, unchecking hides the range spinners.
                chLimit.setOnCheckedChangeListener((buttonView, isChecked) ->
                        {
                            if (isChecked)
                                {
                                    enableLimit();
                                } else if (pid == 0)
                                {
                                    // The general quiz always needs a range
                                    chLimit.setChecked(true);
                                    enableLimit();
                                } else
                                {
                                    disableLimit();
                                }
                        }
                );

                // Shows or hides the minutes field and its label; the start handler reads chTime,
                // not the field's visibility.
                chTime.setOnCheckedChangeListener((buttonView, isChecked) ->
                        {
                            if (isChecked)
                                {
                                    enableTime();
                                } else
                                {
                                    disableTime();
                                }
                        }
                );
                // Records the picked start aya number; the adapter's items are aya numbers, so no
                // position arithmetic is needed.
                spAyeAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {

                                    // adapterayeaz is created by the start-sura listener; it must
                                    // have run before this fires.
                                    selectedAyeAz = adapterayeaz.getItem(position);
                                }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {

                            }
                        }
                );
                // Records the picked end aya number from the current end-sura adapter.
                spAyeTa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    selectedAyeTa = adapterayeta.getItem(position);
                                }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {

                            }
                        }
                );
                // A new start sura rebuilds the aya spinner, e.g. a sura with 7 ayas gets items
                // 1..7. It then selects the saved index, or 0, and resets it so later manual
                // changes start at aya 1. If the end sura now lies before the start sura, the end
                // spinner is moved to the same position, which runs the end listener.
                spSureaAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    selecsureAz = adapterAz.getItem(position);
                                    // One slot per aya of the sura; an aya count of 0 gives an
                                    // empty array and an empty spinner.
                                    Integer[] ayenums = new Integer[selecsureAz.getAyecount()];
                                    for (int i = 0; i < selecsureAz.getAyecount(); i++)
                                        {
                                            ayenums[i] = i + 1;
                                        }
                                    adapterayeaz = new ArrayAdapter<Integer>(ActivityOFFlineQuizDesign.this, R.layout.spin_item_large, ayenums);
                                    spAyeAz.setAdapter(adapterayeaz);
                                    // spIndexForSelectAyeAz is set by CheckTypes to restore a
                                    // saved start aya; otherwise it is 0 and selects aya 1.
                                    spAyeAz.setSelection(spIndexForSelectAyeAz);
                                    spIndexForSelectAyeAz = 0;
                                    //Check for sure of tovom

                                    if (spSureTa.getSelectedItemPosition() < position)
                                        {
                                            spSureTa.setSelection(position);
                                        }
                                }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {


                            }
                        }
                );
                // A new end sura rebuilds its aya spinner and by default selects the last aya,
                // e.g. 7 ayas gives index 6, which is aya 7. A restored index from CheckTypes
                // takes precedence once. If the start sura lies after this one, the start spinner
                // is pulled back to this position.
                spSureTa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    selecsureTa = adapterTa.getItem(position);
                                    Integer[] ayenums = new Integer[selecsureTa.getAyecount()];
                                    for (int i = 0; i < selecsureTa.getAyecount(); i++)
                                        {
                                            ayenums[i] = i + 1;
                                        }
                                    adapterayeta = new ArrayAdapter<Integer>(ActivityOFFlineQuizDesign.this, R.layout.spin_item_large, ayenums);
                                    spAyeTa.setAdapter(adapterayeta);
                                    // -1 is the "no restored value" sentinel and means the end of
                                    // the sura.
                                    if (spIndexForSelectAyeTa == -1)
                                        {
                                            spAyeTa.setSelection(selecsureTa.getAyecount() - 1);
                                        } else
                                        {
                                            spAyeTa.setSelection(spIndexForSelectAyeTa);
                                        }
                                    // Resets the one-shot index so only the first selection after
                                    // CheckTypes uses the restored aya.
                                    spIndexForSelectAyeTa = -1;
                                    //Check for sure of tovom

                                    if (spSureaAz.getSelectedItemPosition() > position)
                                        {
                                            spSureaAz.setSelection(position);
                                        }
                                }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {
                            }
                        }
                );


                // Prefills the controls from the first saved quiz returned for this pid. Any
                // exception while applying it is printed, and UserDb.DelteQuizPrev is called. An
                // empty type list also ends up there when the kind is not four-choice, because
                // get(0) throws.
                List<QuizSetting> exaQuizs = db.GetAllQuiz(pid, cdb, 1);
                if (exaQuizs.size() > 0)
                    {
                        try
                            {

                                QuizSetting qu = exaQuizs.get(0);

                                // A saved count of 1 (as the puzzle start/end kinds store) is
                                // replaced by 20 before it can reach the count field.
                                if (qu.getQestionCount() == 1)
                                    {
                                        qu.setQestionCount(20);
                                    }

                                // The count is shown only for kinds that use it: four-choice, or
                                // typing center whose first type code is 83. The second test runs
                                // only when the kind is not four-choice.
                                if (qu.getCartOrPage() == QuizPage.Quiz4gozine ||
                                        qu.getTypeOfQuestion().get(0) == 83)
                                    {
                                        edCount.setText(MessageFormat.format("{0}", qu.getQestionCount()));
                                    }

                                chTime.setChecked(qu.isHasTiming());
                                // The saved minutes are written even when timing is off, so they
                                // reappear if the user turns timing on.
                                edTime.setText(MessageFormat.format("{0}", qu.getqTime()));
                                CheckTypes(qu, pid);

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                db.DelteQuizPrev();
                            }
                    }
                // Each kind follows the same steps. It validates the kind-specific inputs and then
                // the range, which may replace ayelist and set the range fields of qSet. It checks
                // the time and fills the common fields. Then it maps the chosen options to type
                // codes and passes ayelist and qSet to QuizMaker with this activity as the
                // listener.
                btStart.setOnClickListener((view) ->
                        {
                            qSet = new QuizSetting();
                            // Help starts as unused for every new quiz.
                            qSet.setUsedHelp(false);

                            if (radioGroup1.getCheckedRadioButtonId() == R.id.radiofour)
                                {

                                    // A four-choice quiz needs at least one of its seven question
                                    // kinds; otherwise a warning is shown and nothing is built.
                                    if (!ch_beforeafter.isChecked() &&
                                            !ch_start.isChecked() &&
                                            !ch_end.isChecked() &&
                                            !ch_start_hard.isChecked() &&
                                            !ch_end_hard.isChecked() &&
                                            !ch_shomare.isChecked() &&
                                            !ch_translate.isChecked())
                                        {

                                            FancyToast.makeText(this, "لطفا یک یا چند نوع آزمون را انتخاب کنید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                            return;
                                        }

                                    // limitIsOk must run before the fields below. On success it
                                    // has replaced ayelist with the chosen range and set
                                    // fullOrLimit, title, start/end ids and aya texts on qSet. On
                                    // failure it shows its own warning.
                                    if (chLimit.isChecked())
                                        {
                                            if (!limitIsOk()) return;
                                        }
                                    if (chTime.isChecked())
                                        {
                                            // The empty check comes first so parseInt is only
                                            // reached when there is text; values below 1 are
                                            // refused.
                                            if (edTime.getText().toString().trim().equals("") || Integer.parseInt(edTime.getText().toString()) < 1)
                                                {
                                                    FancyToast.makeText(this, "مقدار زمان باید بین 1 تا 120 دقیقه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                                    return;
                                                }
                                        }
                                    if (edCount.getText().toString().trim().equals(""))
                                        {
                                            FancyToast.makeText(this, "تعداد سوالات را به صورت صحیح وارد نمایید.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                            return;
                                        }
                                    // The count is taken as typed; unlike the typing-center
                                    // branch, it is not capped by the number of ayas.
                                    int count = Integer.parseInt(edCount.getText().toString().trim());
                                    qSet.setQestionCount(count);
                                    //Normal properties

                                    Date date = new Date();
                                    String dateTime = dateFormat.format(date);
                                    qSet.setQuizcreatedate(dateTime);
                                    qSet.setPid(onehefz.getID());
                                    // Timing is reset here and set again a few lines below from
                                    // chTime. The other constants mark the quiz as offline,
                                    // auto-made, unsaved and without expiry.
                                    qSet.setHasTiming(false);
                                    qSet.setIsOnline(0);
                                    qSet.setManualOrAuto(1);
                                    qSet.setCartOrPage(QuizPage.Quiz4gozine);
                                    qSet.setSaveQuestions(0);
                                    qSet.setDateExpire("");
                                    // Without a range the quiz covers all of ayelist: the title is
                                    // the project name, and the ids are those of the first and
                                    // last loaded aya.
                                    if (!chLimit.isChecked())
                                        {
                                            qSet.setFullOrLimit(0);
                                            qSet.setqOnvan(onehefz.getName());
                                            qSet.setStartId(ayelist.get(0).getAyeid());
                                            qSet.setEndId(ayelist.get(ayelist.size() - 1).getAyeid());
                                        }
                                    if (chTime.isChecked())
                                        {
                                            qSet.setHasTiming(true);
                                            int time = Integer.parseInt(edTime.getText().toString());
                                            qSet.setqTime(time);
                                        } else
                                        {
                                            qSet.setHasTiming(false);
                                        }

                                    List<Integer> tpyes = new ArrayList<>();


                                    // Walks the seven boxes in a fixed order and emits their
                                    // codes: start 1, before/after 2, translate 3, number 4, end
                                    // 17, hard start 15, hard end 16. For example, start and hard
                                    // end checked give [1, 16]. CheckTypes decodes the same codes.
                                    for (int i = 1; i < 8; i++)
                                        {

                                            switch (i)
                                                {
                                                    case 1:
                                                        if (ch_start.isChecked())
                                                            {
                                                                tpyes.add(1);
                                                            }
                                                        break;

                                                    case 2:
                                                        if (ch_beforeafter.isChecked())
                                                            {
                                                                tpyes.add(2);
                                                            }
                                                        break;

                                                    case 3:
                                                        if (ch_translate.isChecked())
                                                            {
                                                                tpyes.add(3);
                                                            }
                                                        break;
                                                    case 4:
                                                        if (ch_shomare.isChecked())
                                                            {
                                                                tpyes.add(4);
                                                            }
                                                        break;
                                                    case 5:
                                                        if (ch_end.isChecked())
                                                            {
                                                                tpyes.add(17);
                                                            }
                                                        break;
                                                    case 6:
                                                        if (ch_start_hard.isChecked())
                                                            {
                                                                tpyes.add(15);
                                                            }
                                                        break;
                                                    case 7:
                                                        if (ch_end_hard.isChecked())
                                                            {
                                                                tpyes.add(16);
                                                            }
                                                        break;

                                                }

                                        }

                                    // The list keeps the loop order, so the first code is the
                                    // first checked box in that order.
                                    qSet.setTypeOfQuestion(tpyes);

                                    // QuizMaker receives this activity both as context and,
                                    // through MakeQuestions, as the listener whose
                                    // dataDownloadedSuccessfully opens the quiz.
                                    QuizMaker maker = new QuizMaker(ayelist, qSet, pid, cdb,tdb, ActivityOFFlineQuizDesign.this);
                                    maker.MakeQuestions(this);

                                }
                            else if(radioGroup1.getCheckedRadioButtonId() == R.id.radiotyping)
                                {
                                    // Same range and timing checks as four-choice; the question
                                    // kinds come from the typing radio group instead of
                                    // checkboxes.
                                    if (chLimit.isChecked())
                                        {
                                            if (!limitIsOk()) return;
                                        }
                                    if (chTime.isChecked())
                                        {
                                            if (edTime.getText().toString().trim().equals("") || Integer.parseInt(edTime.getText().toString()) < 1)
                                                {
                                                    FancyToast.makeText(this, "مقدار زمان باید بین 1 تا 120 دقیقه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                                    return;
                                                }
                                        }
                                    // Only the center kind reads the count field, so only it needs
                                    // the field filled.
                                    if(radioGroupTyping.getCheckedRadioButtonId()==R.id.tp_center)
                                        {
                                            if (edCount.getText().toString().trim().equals(""))
                                                {
                                                    FancyToast.makeText(this, "تعداد سوالات را به صورت صحیح وارد نمایید.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                                    return;
                                                }
                                        }

                                    //Normal properties

                                    Date date = new Date();
                                    String dateTime = dateFormat.format(date);
                                    qSet.setQuizcreatedate(dateTime);
                                    qSet.setPid(onehefz.getID());
                                    qSet.setHasTiming(false);
                                    qSet.setIsOnline(0);
                                    qSet.setManualOrAuto(1);
                                    qSet.setCartOrPage(QuizPage.typing);
                                    qSet.setSaveQuestions(0);
                                    qSet.setDateExpire("");
                                    if (!chLimit.isChecked())
                                        {
                                            qSet.setFullOrLimit(0);
                                            qSet.setqOnvan(onehefz.getName());
                                            qSet.setStartId(ayelist.get(0).getAyeid());
                                            qSet.setEndId(ayelist.get(ayelist.size() - 1).getAyeid());
                                        }
                                    if (chTime.isChecked())
                                        {
                                            qSet.setHasTiming(true);
                                            int time = Integer.parseInt(edTime.getText().toString());
                                            qSet.setqTime(time);
                                        } else
                                        {
                                            qSet.setHasTiming(false);
                                        }

                                    List<Integer> tpyes = new ArrayList<>();


                                    int radid=radioGroupTyping.getCheckedRadioButtonId();
                                    if(radid==R.id.tp_all)
                                        {
                                            // Whole-aya typing asks one question per aya in
                                            // ayelist.
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(82);
                                        }
                                    else if(radid==R.id.tp_start)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(80);
                                        }
                                    else if(radid==R.id.tp_end)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(81);
                                        }

                                    else if(radid==R.id.tp_center)
                                        {
                                            // The count is capped at the aya count, e.g. 25
                                            // requested over 10 ayas gives 10, while 4 over 10
                                            // stays 4.
                                            int count = Integer.parseInt(edCount.getText().toString().trim());
                                            if (count >= ayelist.size())
                                                {
                                                    qSet.setQestionCount(ayelist.size());
                                                }
                                            else
                                                {
                                                    qSet.setQestionCount(count);
                                                }


                                            tpyes.add(83);

                                        }

                                    // Typing count fixed at 1 for every typing sub-kind.
                                    qSet.setToTypingCount(1);
                                    qSet.setTypeOfQuestion(tpyes);

                                    QuizMaker maker = new QuizMaker(ayelist, qSet, pid, cdb,tdb, ActivityOFFlineQuizDesign.this);
                                    maker.MakeQuestions(this);

                                }


                            else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiomatch)

                                {
                                    // Matching uses no typed count; each sub-kind sets the count
                                    // to the size of ayelist after the range check.
                                    if (chLimit.isChecked())
                                        {
                                            if (!limitIsOk()) return;
                                        }
                                    if (chTime.isChecked())
                                        {
                                            if (edTime.getText().toString().trim().equals("") || Integer.parseInt(edTime.getText().toString()) < 1)
                                                {
                                                    FancyToast.makeText(this, "مقدار زمان باید بین 1 تا 120 دقیقه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                                    return;
                                                }
                                        }

                                    //Normal properties

                                    Date date = new Date();
                                    String dateTime = dateFormat.format(date);
                                    qSet.setQuizcreatedate(dateTime);
                                    qSet.setPid(onehefz.getID());
                                    qSet.setHasTiming(false);
                                    qSet.setIsOnline(0);
                                    qSet.setManualOrAuto(1);
                                    qSet.setCartOrPage(QuizPage.matching);
                                    qSet.setSaveQuestions(0);
                                    qSet.setDateExpire("");
                                    if (!chLimit.isChecked())
                                        {
                                            qSet.setFullOrLimit(0);
                                            qSet.setqOnvan(onehefz.getName());
                                            qSet.setStartId(ayelist.get(0).getAyeid());
                                            qSet.setEndId(ayelist.get(ayelist.size() - 1).getAyeid());
                                        }
                                    if (chTime.isChecked())
                                        {
                                            qSet.setHasTiming(true);
                                            int time = Integer.parseInt(edTime.getText().toString());
                                            qSet.setqTime(time);
                                        } else
                                        {
                                            qSet.setHasTiming(false);
                                        }

                                    List<Integer> tpyes = new ArrayList<>();


                                    int radid=radioGroupMatch.getCheckedRadioButtonId();

                                    // Sub-kinds map to codes 70, 71 and 72, which CheckTypes maps
                                    // back to the same radio buttons.
                                    if(radid==R.id.ch_match_startnumber)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(70);
                                        }
                                    else if(radid==R.id.ch_match_endnumber)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(71);
                                        }
                                    else if(radid==R.id.ch_match_startend)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(72);
                                        }

                                    qSet.setTypeOfQuestion(tpyes);

                                    QuizMaker maker = new QuizMaker(ayelist, qSet, pid, cdb,tdb, ActivityOFFlineQuizDesign.this);
                                    maker.MakeQuestions(this);

                                }
                            else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiowords)
                                {

                                    // The puzzle kind is the only one whose range may be 1 or 2
                                    // ayas; see the condition in limitIsOk.
                                    if (chLimit.isChecked())
                                        {
                                            if (!limitIsOk()) return;
                                        }

                                    if (chTime.isChecked())
                                        {
                                            if (edTime.getText().toString().trim().equals("") || Integer.parseInt(edTime.getText().toString()) < 1)
                                                {
                                                    FancyToast.makeText(this, "مقدار زمان باید بین 1 تا 120 دقیقه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                                                    return;
                                                }
                                        }

                                    //Normal properties

                                    Date date = new Date();
                                    String dateTime = dateFormat.format(date);
                                    qSet.setQuizcreatedate(dateTime);
                                    qSet.setPid(onehefz.getID());
                                    qSet.setHasTiming(false);
                                    qSet.setIsOnline(0);
                                    qSet.setManualOrAuto(1);
                                    qSet.setCartOrPage(QuizPage.pazel);
                                    qSet.setSaveQuestions(0);
                                    qSet.setDateExpire("");
                                    if (!chLimit.isChecked())
                                        {
                                            qSet.setFullOrLimit(0);
                                            qSet.setqOnvan(onehefz.getName());
                                            qSet.setStartId(ayelist.get(0).getAyeid());
                                            qSet.setEndId(ayelist.get(ayelist.size() - 1).getAyeid());
                                        }
                                    if (chTime.isChecked())
                                        {
                                            qSet.setHasTiming(true);
                                            int time = Integer.parseInt(edTime.getText().toString());
                                            qSet.setqTime(time);
                                        } else
                                        {
                                            qSet.setHasTiming(false);
                                        }

                                    List<Integer> tpyes = new ArrayList<>();

                                    int radid=radioGroupPazel.getCheckedRadioButtonId();
                                    // Code 50 asks one question per aya. Codes 51 and 52 set a
                                    // count of 1, which a later restore turns into 20 in the count
                                    // field.
                                    if(radid==R.id.ch_words)
                                        {
                                            qSet.setQestionCount(ayelist.size());
                                            tpyes.add(50);
                                        }
                                    else if(radid==R.id.ch_start_words)
                                        {
                                            qSet.setQestionCount(1);
                                            tpyes.add(51);
                                        }
                                    else if(radid==R.id.ch_end_words)
                                        {
                                            qSet.setQestionCount(1);
                                            tpyes.add(52);
                                        }

                                    qSet.setTypeOfQuestion(tpyes);

                                    QuizMaker maker = new QuizMaker(ayelist, qSet, pid, cdb,tdb, ActivityOFFlineQuizDesign.this);
                                    maker.MakeQuestions(this);

                                }
                        }
                );
                // Opens the quiz list for the current project; for a general quiz the ID is 0.
                btnList.setOnClickListener(view ->
                        {
                            Intent intenent = new Intent(ActivityOFFlineQuizDesign.this, ListOfQuiz.class);
                            intenent.putExtra("projectid", onehefz.getID());
                            startActivity(intenent);
                        }
                );
            }

        /**
         * Restores a saved quiz into the controls. It checks the kind's radio button, which runs
         * radioGroup1's listener and updates the panels. It checks each option for the saved type
         * codes. For a general quiz it also selects the saved start and end sura and aya. Kinds
         * other than four-choice, typing and matching fall back to the words radio.
         */
        private void CheckTypes(QuizSetting qu, int pid)
            {

                RadioButton btn;

                if (qu.getCartOrPage() == QuizPage.Quiz4gozine)
                    {
                        btn = findViewById(R.id.radiofour);
                    } else if(qu.getCartOrPage() == QuizPage.typing)
                    {
                        btn = findViewById(R.id.radiotyping);
                    }
                    else if(qu.getCartOrPage() == QuizPage.matching)
                    {
                        btn = findViewById(R.id.radiomatch);
                    }
                    else
                    {
                        btn = findViewById(R.id.radiowords);
                    }

                btn.setChecked(true);
                List<Integer> types = new ArrayList<Integer>();
                // Only the start and end boxes are cleared before the saved codes are applied; the
                // others keep their current state.
                ch_start.setChecked(false);
                ch_end.setChecked(false);
                // Each code is decoded by the same table the start handler encodes with; codes
                // outside the table are ignored.
                for (int tp : qu.getTypeOfQuestion())
                    {
                        if (tp == 1)
                            {
                                ch_start.setChecked(true);
                            } else if (tp == 2)
                            {
                                ch_beforeafter.setChecked(true);
                            } else if (tp == 3)
                            {
                                ch_translate.setChecked(true);
                            } else if (tp == 4)
                            {
                                ch_shomare.setChecked(true);
                            } else if (tp == 17)
                            {
                                ch_end.setChecked(true);
                            } else if (tp == 15)
                            {
                                ch_start_hard.setChecked(true);
                            } else if (tp == 16)
                            {
                                ch_end_hard.setChecked(true);
                            }
                            else if(tp==50)
                                {
                                    ch_words.setChecked(true);
                                }
                            else if(tp==51)
                                {
                                    ch_StartWords.setChecked(true);
                                }
                            else if(tp==52)
                                {
                                    ch_EndWords.setChecked(true);
                                }
                            else if(tp==70)
                                {
                                    rb_mch_startnumber.setChecked(true);
                                }
                            else if(tp==71)
                                {
                                    rb_mch_endnumber.setChecked(true);
                                }
                            else if(tp==72)
                                {
                                    rb_mch_startend.setChecked(true);
                                }

                            else if(tp==80)
                                {
                                    rb_tp_start.setChecked(true);
                                }
                            else if(tp==81)
                                {
                                    rb_tp_end.setChecked(true);
                                }
                            else if(tp==82)
                                {
                                    rb_tp_all.setChecked(true);
                                }
                            else if(tp==83)
                                {
                                    rb_tp_center.setChecked(true);
                                }

                    }

                // Restores the saved range for a general quiz. Index 3 of the lookup array is used
                // as the sura id and index 2 as the aya number. The aya indexes are stored before
                // the sura selections so the sura listeners pick them up, e.g. sura id 2, aya 5
                // gives position 1 and aya index 4.
                if (pid == 0)
                    {
                        String[] startarry = cdb.GetAyeAndSnameByAyeID(qu.getStartId());
                        String[] endarry = cdb.GetAyeAndSnameByAyeID(qu.getEndId());
                        int suraidForStart=Integer.parseInt(startarry[3]);
                        int suraidForEnd=Integer.parseInt(endarry[3]);
                        int ayecountOfss=Integer.parseInt(startarry[2]);
                        int ayecountOfse=Integer.parseInt(endarry[2]);
                        spIndexForSelectAyeAz=ayecountOfss-1;
                        spIndexForSelectAyeTa=ayecountOfse-1;
                        spSureaAz.setSelection(suraidForStart-1);
                        spSureTa.setSelection(suraidForEnd-1);
                    }
            }
        /**
         * Shows the panel for kind code 1 to 5 and hides the others. Codes 1 and 2 show the count
         * panel and 3 and 4 hide it. For 5 the count panel follows the typing sub-kind and is left
         * as it is when none is checked.
         */
        private void changevisibilityoflayouts(int i)
            {
                if (i == 1)
                    {
                        layFour.setVisibility(View.VISIBLE);
                        layWords.setVisibility(View.GONE);
                        layPage.setVisibility(View.GONE);
                        lay_count.setVisibility(View.VISIBLE);
                        layMatch.setVisibility(View.GONE);
                        layTyping.setVisibility(View.GONE);
                    }
                else if (i == 2)
                    {
                        layFour.setVisibility(View.GONE);
                        layPage.setVisibility(View.VISIBLE);
                        layWords.setVisibility(View.GONE);
                        lay_count.setVisibility(View.VISIBLE);
                        layMatch.setVisibility(View.GONE);
                        layTyping.setVisibility(View.GONE);
                    }
                else if (i == 3)
                    {
                        layFour.setVisibility(View.GONE);
                        layPage.setVisibility(View.GONE);
                        layWords.setVisibility(View.VISIBLE);
                        lay_count.setVisibility(View.GONE);
                        layMatch.setVisibility(View.GONE);
                        layTyping.setVisibility(View.GONE);
                    }
                else if(i==4)
                    {
                        layFour.setVisibility(View.GONE);
                        layPage.setVisibility(View.GONE);
                        layWords.setVisibility(View.GONE);
                        lay_count.setVisibility(View.GONE);
                        layMatch.setVisibility(View.VISIBLE);
                        layTyping.setVisibility(View.GONE);

                    }
                else if(i==5)
                    {
                        layFour.setVisibility(View.GONE);
                        layPage.setVisibility(View.GONE);
                        layWords.setVisibility(View.GONE);
                        layMatch.setVisibility(View.GONE);
                        layTyping.setVisibility(View.VISIBLE);
                        // Re-applies the typing group's rule, so returning to typing shows the
                        // count only if center is still selected.
                        int radid=radioGroupTyping.getCheckedRadioButtonId();
                        if(radid==R.id.tp_all||radid==R.id.tp_start||radid==R.id.tp_end)
                            {
                                lay_count.setVisibility(View.GONE);
                            }
                        else if(radid==R.id.tp_center)
                            {
                                lay_count.setVisibility(View.VISIBLE);
                            }
                    }
            }
        /**
         * Hides both range panels; the range stays unused as long as chLimit is unchecked.
         */
        private void disableLimit()
            {
                lay_az.setVisibility(View.GONE);
                lay_ta.setVisibility(View.GONE);

            }
        private void enableLimit()
            {
                lay_az.setVisibility(View.VISIBLE);
                lay_ta.setVisibility(View.VISIBLE);
            }
        /**
         * Hides the minutes field and its label together.
         */
        private void disableTime()
            {
                txtMin.setVisibility(View.GONE);
                edTime.setVisibility(View.GONE);
            }
        private void enableTime()
            {
                txtMin.setVisibility(View.VISIBLE);
                edTime.setVisibility(View.VISIBLE);
            }
        /**
         * Turns the spinner selections into an aya-id range and checks it. On success it replaces
         * ayelist with that range and writes fullOrLimit 1, the title, the start and end ids and
         * the start and end aya texts into qSet. It returns false after a warning toast if an aya
         * number exceeds its sura's count or the range size is out of bounds.
         */
        private boolean limitIsOk()
            {
                int ayecountAz, ayecountTa;
                Sureclass sureselectedaz, sureselectedta;

                sureselectedaz = (Sureclass) spSureaAz.getSelectedItem();
                sureselectedta = (Sureclass) spSureTa.getSelectedItem();
                // The aya spinners hold Integer items, so the cast unboxes the selected aya
                // number.
                ayecountAz = (int) spAyeAz.getSelectedItem();
                ayecountTa = (int) spAyeTa.getSelectedItem();
                // Guards against an aya number that does not fit its sura, e.g. aya 9 in a sura of
                // 7.
                if (ayecountTa > sureselectedta.getAyecount() || ayecountAz > sureselectedaz.getAyecount())
                    {
                        FancyToast.makeText(ActivityOFFlineQuizDesign.this, "شماره آیه ی انتخاب شده اشتباه است.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        return false;
                    }

                // Aya ids come from the sura id and aya number; the range size below is taken from
                // these ids.
                int startayeid = cdb.GetIdOfAyeBySureAndAye(sureselectedaz.getID(), ayecountAz);
                int endayeid = cdb.GetIdOfAyeBySureAndAye(sureselectedta.getID(), ayecountTa);

                // Inclusive count of ayas in the range, taken from their ids. For example, ids 100
                // to 102 give 3. Counts below 3 are refused for every kind except radiowords, which
                // still needs one aya (a start after the end gives none).
                int ayecount_g = endayeid - startayeid + 1;

                // The upper bound applies to every kind, e.g. ids 1 to 1001 give 1001 and are
                // refused.
                if(ayecount_g>1000 || ayecount_g<1 || (ayecount_g<3&&radioGroup1.getCheckedRadioButtonId()!=R.id.radiowords))
                    {
                        FancyToast.makeText(ActivityOFFlineQuizDesign.this, "محدوده آیات آزمون باید بین 3 تا 1000 آیه باشد", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                        return false;
                    }


                // ayelist is replaced here, so later clicks and QuizMaker use the range, not the
                // project's original ayas.
                ayelist = cdb.GetAyeListForQuiz(new String[]{startayeid + "", endayeid + ""});
                qSet.setFullOrLimit(1);
                // A project quiz keeps the project name as its title.
                if (onehefz.getID() != 0)
                    {
                        qSet.setqOnvan(onehefz.getName());

                    } else
                    {
                        // Title from the start and end sura names
                        String[] values = cdb.GetAyeAndSnameByAyeID(startayeid);
                        String[] values2 = cdb.GetAyeAndSnameByAyeID(endayeid);
                        qSet.setqOnvan("سور " + values[1] + " تا " + values2[1]);
                    }


                qSet.setStartId(startayeid);
                qSet.setEndId(endayeid);
                // The start text prefixes the aya number with a word and adds the sura name from
                // index 1; the end text has number and name only.
                String[] values = cdb.GetAyeAndSnameByAyeID(qSet.getStartId());
                qSet.setStartAyeText("آیه " + values[2] + " " + values[1]);
                String[] values2 = cdb.GetAyeAndSnameByAyeID(qSet.getEndId());
                qSet.setEndAyeText(values2[2] + " " + values2[1]);

                return true;
            }
        /**
         * Chooses the suras for the range spinners. A general quiz gets all suras. A project loads
         * its ayas and the suras between its first and last aya ids. The chosen list then fills
         * both spinners.
         */
        private void fillAyeListAndLimits(int pid)
            {
                int firstAyeNumber = 0, lastAyeNumber = 0;
                ArrayList<Sureclass> allsure;
                if (pid == 0)
                    {

                        // These aya numbers are passed on but the spinner filling does not read
                        // them.
                        firstAyeNumber = 1;
                        lastAyeNumber = 7;
                        Surelist.clear();
                        allsure = cdb.Getsure();

                        Surelist = allsure;
                    } else
                    {
                        ayelist.clear();
                        ayelist = cdb.GetAyatList("GetAyehaByPidWithSearchArabic", new String[]{"" + pid}, false);
                        // The first and last aya numbers are read from the loaded project ayas, so
                        // the list must hold at least one aya.
                        firstAyeNumber = ayelist.get(0).getAyeNumber();
                        lastAyeNumber = ayelist.get(ayelist.size() - 1).getAyeNumber();

                        Surelist.clear();
                        allsure = cdb.GetsureListByStartAndEndId(onehefz.getFirstayeid(), onehefz.getLastayeid());
                        Surelist = allsure;

                    }


                fillsureSpinners(allsure, firstAyeNumber, lastAyeNumber, pid);

            }
        /**
         * Both spinners get adapters over the same sura list and the start is set to the first
         * sura. The end is set to the first sura for a general quiz, giving the whole first sura,
         * or the last sura for a project, covering the whole project. Setting adapters here runs
         * the sura listeners, which build the aya spinners.
         */
        private void fillsureSpinners(ArrayList<Sureclass> sureclasses, int firstAyeNumber, int lastAyeNumber, int pid)
            {
                adapterAz = new SpinAdapterSureName(ActivityOFFlineQuizDesign.this, R.layout.spin_item_large, sureclasses);
                spSureaAz.setAdapter(adapterAz);
                spSureaAz.setSelection(0);

                adapterTa = new SpinAdapterSureName(ActivityOFFlineQuizDesign.this, R.layout.spin_item_large, sureclasses);
                spSureTa.setAdapter(adapterTa);

                if (pid == 0)
                    {
                        spSureTa.setSelection(0);

                    } else
                    {

                        spSureTa.setSelection(sureclasses.size() - 1);
                    }

            }
        /**
         * Picks the quiz screen from the kind selected when the callback runs. The questions and
         * this.qSet are handed over through static fields that must be set before startActivity,
         * because the Intent carries no extras.
         */
        @Override
        public void dataDownloadedSuccessfully(ArrayList<QuizQuestion> tempqlist, QuizSetting qSet)
            {

                if (radioGroup1.getCheckedRadioButtonId() == R.id.radiofour)
                    {
                        Intent intent = new Intent(ActivityOFFlineQuizDesign.this, ActivityQuiz.class);
                        ActivityQuiz.tempqlist = tempqlist;
                        ActivityQuiz.tempQSettings = this.qSet;
                        startActivity(intent);
                    }
                else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiotyping)
                    {
                        Intent intent = new Intent(ActivityOFFlineQuizDesign.this, ActivityQuizTyping.class);
                        ActivityQuizTyping.tempqlist = tempqlist;
                        ActivityQuizTyping.tempQSettings = this.qSet;
                        startActivity(intent);
                    }
                else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiomatch)
                    {
                        Intent intent = new Intent(ActivityOFFlineQuizDesign.this, ActivityQuizMatching.class);
                        ActivityQuizMatching.tempqlist = tempqlist;
                        ActivityQuizMatching.tempQSettings = this.qSet;
                        startActivity(intent);
                    }
                else if (radioGroup1.getCheckedRadioButtonId() == R.id.radiowords)
                    {
                        Intent intent = new Intent(ActivityOFFlineQuizDesign.this, ActivityQuizPazel.class);
                        ActivityQuizPazel.tempqlist = tempqlist;
                        ActivityQuizPazel.tempQSettings = this.qSet;
                        startActivity(intent);
                    }
            }
        @Override
        public void dataDownloadFailed()
            {

            }
    }
