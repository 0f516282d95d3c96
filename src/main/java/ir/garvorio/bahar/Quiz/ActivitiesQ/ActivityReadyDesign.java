/*
 * Builds a list of four-choice questions one form at a time and uploads the whole list after each
 * accepted entry. Shomareshgar indexes the question on screen within qlist. Next validates the
 * form, writes it into qlist at that index (appending when the index is past the end), posts
 * qlist, then advances and either reloads a saved question or clears the form. Prev moves the
 * index back and reloads. The sure spinner's listener rebuilds the aye spinner's adapter, so
 * selectedAyeAz and adapterayeaz depend on a sure having been selected first, and fillFiels passes
 * the wanted aye to that rebuild through ayeToShow.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.Quiz.Utils.QuizQuestion;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterSureName;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for writing a series of four-choice quiz questions; Next saves the current form into
 * qlist, sends qlist to the quiz, and Prev steps back through the questions already saved.
 */
public class ActivityReadyDesign extends AppCompatActivity {
    /**
     * Each of these marks the correct answer for the answer field with the same digit. Its
     * position in radioList is the index stored as the true answer.
     */
    private RadioButton rb0,rb1,rb2,rb3;
    private EditText ed0,ed1,ed2,ed3,edOnvan,edQuestion;
    private ImageView imgNext,imgPrev;
    private TextView txtCount;
    private RadioButton radioAye,radioWord;
    Spinner  spAyeAz,spSureaAz;
    ArrayAdapter<Integer> adapterayeaz,adapterayeta;
    /**
     * The sure picked last in the sure spinner. Its getAyecount sizes the aye spinner, and its
     * getID is used to look up the aye id when a question is saved.
     */
    Sureclass selecsureAz=new Sureclass();



    List<RadioButton> radioList=new ArrayList<>();

    private ContentsDb cdb;
    private ArrayList<Sureclass> Surelist = new ArrayList<>();
    /**
     * The questions written so far, indexed by Shomareshgar. The entire list is posted on every
     * accepted Next, not just the new entry.
     */
    List<QuizQuestion> qlist=new ArrayList<>();
    String uniqqid;
    int qid;
    /**
     * The index in qlist of the question on screen. It equals qlist.size() when the form holds a
     * new question that has not been saved yet.
     */
    private int Shomareshgar=0;

    SharedStorageUtils storage;

    /**
     * The aye number chosen in the aye spinner. This is the adapter's 1-based value, not the
     * spinner position, and SetFieldsToQuestion reads it.
     */
    int selectedAyeAz=0;
    /** The aye position the sure spinner's listener selects when it next refills the aye spinner. */
    int ayeToShow=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_design);

        rb0=findViewById(R.id.radio0);
        rb1=findViewById(R.id.radio1);
        rb2=findViewById(R.id.radio2);
        rb3=findViewById(R.id.radio3);

        ed0=findViewById(R.id.ed0);
        ed1=findViewById(R.id.ed1);
        ed2=findViewById(R.id.ed2);
        ed3=findViewById(R.id.ed3);

        edOnvan=findViewById(R.id.editQOnvan);
        edQuestion=findViewById(R.id.editQuestion);

        imgNext=findViewById(R.id.btnnext);
        imgPrev=findViewById(R.id.btnprev);

        txtCount=findViewById(R.id.txt_count);

        radioAye=findViewById(R.id.radioAye);
        radioWord=findViewById(R.id.radioWord);

        spAyeAz=findViewById(R.id.spinayeaz);
        spSureaAz=findViewById(R.id.spinsureaz);



        // The quiz these questions belong to comes from the starting intent, with qid defaulting
        // to 0. uniqqid is also stored inside every question.
        qid=getIntent().getIntExtra("lastqid",0);
        uniqqid=getIntent().getStringExtra("lastuniqqid");

        storage=new SharedStorageUtils(getApplicationContext());

        // The order here must match ed0..ed3, because the index i saved as the true answer is
        // later used to check radioList.get(i).
        radioList.add(rb0);
        radioList.add(rb1);
        radioList.add(rb2);
        radioList.add(rb3);


        // The database is opened here and the sure list is loaded once. fillFiels and
        // SetFieldsToQuestion query the same instance later.
        cdb = ContentsDb.getInstance(this);
        cdb.open();

        Surelist = cdb.Getsure();

        final SpinAdapterSureName adapterAz = new SpinAdapterSureName(this, R.layout.spin_item_smaller, Surelist);
        spSureaAz.setAdapter(adapterAz);
        spSureaAz.setSelection(0);


        spSureaAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected sure; its aye numbers fill the aye spinner
                selecsureAz = adapterAz.getItem(position);

                // For a sure whose getAyecount is 7, the array holds 1..7, so spinner position p
                // stands for aye p+1. A fresh adapter replaces the old one on every sure change.
                Integer[] ayeNumbers = new Integer[selecsureAz.getAyecount()];
                for (int i = 0; i < selecsureAz.getAyecount(); i++) {
                    ayeNumbers[i] = i + 1;
                }
                adapterayeaz=new ArrayAdapter<Integer>(ActivityReadyDesign.this,R.layout.spin_item_smaller,ayeNumbers);
                spAyeAz.setAdapter(adapterayeaz);
                spAyeAz.setSelection(ayeToShow);
                // Resetting ayeToShow after use makes a sure chosen later by hand start on its
                // first aye.
                ayeToShow = 0;

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spAyeAz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // adapterayeaz is only set by the sure listener, so this handler relies on that
                // listener having run first.
                selectedAyeAz= adapterayeaz.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each button unchecks the other three when it becomes checked, so at most one correct
        // answer stays marked. Unchecking a button does not recurse, because makeRadios only runs
        // when isChecked is true.
        rb0.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                makeRadios(buttonView);
        });

        rb1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                makeRadios(buttonView);
        });
        rb2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                makeRadios(buttonView);
        });
        rb3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                makeRadios(buttonView);
        });

        // The steps run in this order: save at the current index, post, then advance. An invalid
        // form leaves the list and the index unchanged. For example, with qlist holding 2
        // questions and the index at 2, Next appends a third question, the index becomes 3, and 3
        // < 3 is false, so the form is cleared.
        imgNext.setOnClickListener(v -> {
            if (CheckEmptyfields()) {
                SetFieldsToQuestion();
                SendQuestions();
                Shomareshgar++;
                imgPrev.setVisibility(View.VISIBLE);
                if (Shomareshgar < qlist.size()) {
                    fillFiels();
                } else {
                    ResetFields();
                }
            }
            Log.e("listsize",""+qlist.size());
        });

        // Prev does not store the form on screen. From index 2 it shows qlist[1], and any text
        // typed into a new, unsaved form is replaced.
        imgPrev.setOnClickListener(v -> {
            if (Shomareshgar>0) {
                Shomareshgar--;
                if(qlist.get(Shomareshgar)!=null) {
                    fillFiels();
                }
            }
            if (Shomareshgar==0) {
                imgPrev.setVisibility(View.VISIBLE);
            }

            Log.e("listsize",""+qlist.size());
        });
    }

    /**
     * This shows qlist[Shomareshgar] in the form. The stored answer list must hold at least four
     * entries.
     */
    private void fillFiels() {
        edOnvan.setText(qlist.get(Shomareshgar).getOnvan());
        edQuestion.setText(qlist.get(Shomareshgar).getQuestionText());
        ed0.setText(qlist.get(Shomareshgar).getAnswerList().get(0));
        ed1.setText(qlist.get(Shomareshgar).getAnswerList().get(1));
        ed2.setText(qlist.get(Shomareshgar).getAnswerList().get(2));
        ed3.setText(qlist.get(Shomareshgar).getAnswerList().get(3));

        if(qlist.get(Shomareshgar).getAyeId()!=0){
            String []s=cdb.GetAyeAndSnameByAyeID(qlist.get(Shomareshgar).getAyeId());
            // The sure and aye numbers are 1-based and turned into spinner positions, so Surelist
            // must be ordered by sure number starting at 1.
            // A new sure refills the aye spinner from its listener, which a device runs after
            // this method; it then shows this aye rather than the first.
            if (spSureaAz.getSelectedItemPosition() != Integer.parseInt(s[3])-1)
                ayeToShow = Integer.parseInt(s[2])-1;
            spSureaAz.setSelection(Integer.parseInt(s[3])-1);
            spAyeAz.setSelection(Integer.parseInt(s[2])-1);
        }else{
            spSureaAz.setSelection(0);
            spAyeAz.setSelection(0);
        }

        // A RadioGroup whose button was unchecked directly still holds it as checked and unchecks
        // it again when it is next checked, so the group is cleared first.
        ((RadioGroup) radioAye.getParent()).clearCheck();
        radioAye.setChecked(qlist.get(Shomareshgar).getAyeId()!=0);
        radioWord.setChecked(qlist.get(Shomareshgar).getAnswerType()==71);
        // getTrueAnswer is an index into radioList. Checking that button fires its listener, which
        // unchecks the other three.
        radioList.get(qlist.get(Shomareshgar).getTrueAnswer()).setChecked(true);

    }

    /**
     * This prepares an empty form for a new question. It clears the aye/word group and all four
     * answer buttons, and puts both spinners back on their first entries.
     */
    private void ResetFields() {
        edOnvan.setText("");
        edQuestion.setText("");
        ed0.setText("");
        ed1.setText("");
        ed2.setText("");
        ed3.setText("");
        ((RadioGroup) radioAye.getParent()).clearCheck();
        for (RadioButton radioButton : radioList) {
            radioButton.setChecked(false);
        }
        spSureaAz.setSelection(0);
        spAyeAz.setSelection(0);

    }

    private void SetFieldsToQuestion() {
        // The answer type is 71 when radioWord is checked and 70 otherwise.
        int type=radioWord.isChecked()?71:70;
        // This stays 0 when no button is checked, but CheckEmptyfields has already required one
        // before this runs.
        int trueans= 0;
        for (int i = 0; i <radioList.size() ; i++) {
            if (radioList.get(i).isChecked()){
                trueans=i;
                break;
            }
        }
        ArrayList<String> answerList=new ArrayList<>();
        answerList.add(ed0.getText().toString().trim());
        answerList.add(ed1.getText().toString().trim());
        answerList.add(ed2.getText().toString().trim());
        answerList.add(ed3.getText().toString().trim());
        int ayeId;
        // A linked aye is resolved to its database id from the chosen sure's ID and aye number.
        // Without radioAye the id is 0, which fillFiels reads as no linked aye.
        if (radioAye.isChecked()){
            ayeId=cdb.GetIdOfAyeBySureAndAye(selecsureAz.getID(),selectedAyeAz);
        }else{
            ayeId=0;
        }
        // The title and question text are stored as typed, while the four answers are trimmed. The
        // creator id comes from the user held in storage.
        QuizQuestion qq=new QuizQuestion(edOnvan.getText().toString(),edQuestion.getText().toString(),ayeId,uniqqid,trueans,answerList,type,storage.getUser().getId(),1);
        // An index at or past the end means a new question, which is appended. Otherwise the
        // question at that index is overwritten.
        if(qlist.size()<=Shomareshgar){
            qlist.add(qq);
        }else{
            qlist.set(Shomareshgar,qq);
        }

    }

    /**
     * Joins the questions written so far to their quiz: the quiz's id and unique id go to the
     * design address with saveQuestions set and the questions as JSON (QuizSetting's keys), in
     * place of the ones sent before.
     */
    private void SendQuestions() {
        Map<String, String> params = new HashMap<>();
        params.put("id", qid + "");
        params.put("uniqde_id", uniqqid);
        params.put("saveQuestions", "1");
        params.put("JsonStrinOfObject", new Gson().toJson(qlist));
        // Both callbacks are empty, so Next moves on whatever the post's outcome.
        ActivityOnlineQuizStart.Post(this, URLS.URL_DESIGNEQUIZ, params, response -> { }, () -> { });
    }

    /**
     * This shows a warning toast and returns false when any of the four answers or the question
     * text is blank after trimming, or when no correct answer is checked. The title field is not
     * tested.
     */
    private boolean CheckEmptyfields() {
        if(ed0.getText().toString().trim().equals("")||ed1.getText().toString().trim().equals("")||ed2.getText().toString().trim().equals("")||ed3.getText().toString().trim().equals("")||edQuestion.getText().toString().trim().equals("")){
            FancyToast.makeText(getApplicationContext(),"لطفا همه فیلد ها را پر کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
            return false;
        }
        boolean anscheck=false;
        for (RadioButton radioButton : radioList) {
            if (radioButton.isChecked()){
                anscheck=true;
                break;
            }
        }

        if(!anscheck){
            FancyToast.makeText(getApplicationContext(),"لطفا گزینه صحیح را انتخاب کنید",FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
            return false;
        }


        return true;
    }

    /**
     * Buttons are matched by view id, so every button except buttonTrue is unchecked.
     */
    private void makeRadios(CompoundButton buttonTrue){
        for (RadioButton radioButton : radioList) {
            if(radioButton.getId()!=buttonTrue.getId()){
                radioButton.setChecked(false);
            }
        }
    }
}
