/*
 * Lets a user define an award. A Persian date picker fills the expiry label and keeps the matching
 * Gregorian date. The start button checks the quiz-id field and the label, then builds an Award
 * and posts it. sendData serialises the Award with Gson, sends it with the stored Bearer token,
 * reports the outcome in a toast and dismisses the progress dialog in every case.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDesignAward extends AppCompatActivity {

    SharedStorageUtils storage;
    private Date miladiSelectedDateStart;
    /**
     * Appended to the "yyyy-MM-dd" date so the sent end time is midnight of the picked day: date D
     * becomes "D 00:00:00".
     */
    private final String TimeSelectedStart = " 00:00:00";
    private String DateSelectedStart;
    private TextView txtexpiredate;
    private EditText edDesc;
    private EditText edQid;
    private EditText edOnvan;
    /**
     * Formats the Gregorian Date from the picker, with the English locale keeping the digits
     * ASCII.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_design);
        edDesc = findViewById(R.id.ed_desc);
        edOnvan = findViewById(R.id.ed_onvan);
        edQid = findViewById(R.id.ed_qid);
        Button btn_start = findViewById(R.id.btn_start);
        txtexpiredate = findViewById(R.id.txt_expirediate);
        // The font is loaded once in onCreate and handed to every picker opened from the label.
        Typeface vazir = ResourcesCompat.getFont(this, R.font.vazir_bold_fd);
        storage = new SharedStorageUtils(getApplicationContext());

        txtexpiredate.setOnClickListener(v -> {
            PersianDatePickerDialog picker = new PersianDatePickerDialog(ActivityDesignAward.this)
                    .setPositiveButtonString("تایید")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(1300)
                    .setTypeFace(vazir)
                    .setMaxYear(-1)
                    .setActionTextColor(getResources().getColor(R.color.main_text_dn))
                    .setBackgroundColor(getResources().getColor(R.color.white_dn_color))
                    .setPickerBackgroundColor(getResources().getColor(R.color.white_dn_color))
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {


                            // getTime gives the Gregorian Date of the picked Persian day. Both
                            // date fields are overwritten on each pick, so the last pick is the
                            // one sent.
                            miladiSelectedDateStart = persianCalendar.getTime();

                            DateSelectedStart = sdf.format(miladiSelectedDateStart);

                            // The year is turned into a string first so MessageFormat does not add
                            // a grouping separator to a four-digit number. Month and day stay
                            // below 1000, so they format as plain digits.
                            txtexpiredate.setText(MessageFormat.format("{0}/{1}/{2}", "" + persianCalendar.getPersianYear(),
                                    persianCalendar.getPersianMonth(), persianCalendar.getPersianDay()));
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });

            picker.show();

        });
        btn_start.setOnClickListener(v -> {
            // An empty quiz-id field sends 0. Any other text must parse as an int, or the form
            // is refused.
            int qid = 0;
            if (!edQid.getText().toString().equals(""))
                try {
                    qid = Integer.parseInt(edQid.getText().toString());
                } catch (NumberFormatException e) {
                    FancyToast.makeText(this, "شناسه آزمون را به درستی وارد نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    return;
                }

            // The label is compared with its placeholder text; a date chosen in the picker
            // replaces that text.
            if (txtexpiredate.getText().equals("0000/00/00"))
                FancyToast.makeText(this, "لطفا زمان اتمام جایزه را مشخص نمایید", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            else
                sendData(new Award(0, edOnvan.getText().toString(), edDesc.getText().toString(), "",
                        DateSelectedStart + TimeSelectedStart, qid, 1));
        });

    }

    /**
     * Posts one Award to the design endpoint. On success it shows a success toast; when the error
     * flag is set, it toasts the server's "resp" text. The form is not cleared and the screen
     * stays open either way.
     */
    private void sendData(Award award) {
        ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("درحال ارسال اطلاعات ...");
        loading.show();

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_DESIGNEAWARD, null,
                    response -> {
                        try {
                            if (!response.getBoolean("error")) {
                                FancyToast.makeText(this, "با موفقیت ثبت شد.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                            } else {
                                FancyToast.makeText(this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            }

                        } catch (JSONException err) {
                            err.printStackTrace();
                        }

                        loading.dismiss();
                    }, error -> loading.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        Gson gson = new Gson();
                        // The body is Gson's serialisation of the Award's fields, round-tripped
                        // through JSONObject. If that parse throws JSONException, a new two-byte
                        // array is sent as the body instead.
                        String jsonRepresentation = gson.toJson(award);
                        JSONObject jsonobject = new JSONObject(jsonRepresentation);
                        String jsonstring = jsonobject.toString();

                        return jsonstring.getBytes();
                    } catch (JSONException err) {
                        err.printStackTrace();
                        return new byte[2];
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);

        } catch (JsonIOException err) {
            err.printStackTrace();
        }
    }

}
