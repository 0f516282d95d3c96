/*
 * Lets the user change app-wide preferences: reciter, translator, storage location, page and card
 * colours, frame toggle, default verse display, and two daily reminders. onCreate loads each value
 * once from UserDb, ContentsDb or SharedStorageUtils into its widget, then attaches listeners that
 * write each change straight back to one of those stores. Both databases are opened before any
 * list or setting is read from them. The daily reminder is scheduled through NotificationHelper,
 * while the exam reminder is scheduled directly with AlarmManager in ChangeEXAMNotificationState.
 * Both reminders record their on/off flag in SharedStorageUtils.
 */
package ir.garvorio.bahar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.SpinAdapterQari;
import ir.garvorio.bahar.adapters.SpinAdapterStorage;
import ir.garvorio.bahar.adapters.SpinAdapterTranslate;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.Storage;
import ir.garvorio.bahar.classes.Translator;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.NewAlarmReceiver;
import ir.garvorio.bahar.helpers.NotificationHelper;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.StorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ActivitySettings extends AppCompatActivity {

    private CheckBox ch_frame, ch_notif, chExamNotif;
    /**
     * DialogRbState holds the default display mode: 0 for rbdontshow, 1 for rbshowone, 2 for
     * rbshowall. defaulttajomeshow is 1 when the translation box is checked and 0 otherwise. Both
     * are loaded together from UserDb and saved together.
     */
    private int DialogRbState = 0, defaulttajomeshow = 0;
    private ContentsDb cdb;
    private UserDb db;
    private String TimeSelectedNotif;
    Storage selectedstore;
    SharedStorageUtils storage;
    private SpinAdapterQari adapter;
    private SpinAdapterStorage sadapter;
    private SpinAdapterTranslate tradapter;
    ArrayList<Qari> qarilist = new ArrayList<>();
    List<Storage> stlist = new ArrayList<>();
    Qari selecqari = new Qari();
    ArrayList<Translator> trlist = new ArrayList<>();
    Translator selectranslate = new Translator();
    /**
     * A Spinner delivers an onItemSelected callback for its initial selection. Each flag stays
     * false until that first callback, which is swallowed so that restoring the saved choice does
     * not write it back or show the toast.
     */
    private boolean firstSpinerSelect = false, firstStoreSpinerSelect = false, firstTrspinerselect = false;
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    NumberFormat twoDigits = new DecimalFormat("00", symbols);//to set format of time string to be a zero

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Spinner translatorSpin = findViewById(R.id.spintr);
        Spinner qariSpin = findViewById(R.id.spinqari);
        Spinner spinstorage = findViewById(R.id.spinstorage);
        TextView dfshow = findViewById(R.id.button);
        TextView buttoncardcolor = findViewById(R.id.buttoncardcolor);
        TextView buttonpagecolor = findViewById(R.id.buttonpagecolor);
        TextView btnchangestore = findViewById(R.id.btnchangestore);
        FrameLayout changestore = findViewById(R.id.changestore);
        TextView txtNotif = findViewById(R.id.txt_notif);
        TextView txtExamNotif = findViewById(R.id.txtExamNotif);
        ch_frame = findViewById(R.id.ch_frame);
        ch_notif = findViewById(R.id.ch_notif);
        chExamNotif = findViewById(R.id.chExamNotif);


        // Both databases must be open before the reads that follow.
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        //---------------------------------------------------------get lists
        qarilist = cdb.GetQarilist(0, "hefzproject", db);
        trlist = cdb.GetTranslatorlist();
        // Index 0 holds the display mode and index 1 the translation flag.
        int[] settings = db.getdefaultshowsettings();
        DialogRbState = settings[0];
        defaulttajomeshow = settings[1];

        storage = new SharedStorageUtils(getApplicationContext());

        // The box is checked before the listener is attached, so restoring the saved state does
        // not store it again.
        ch_frame.setChecked(storage.loadHasFrame());
        ch_frame.setOnCheckedChangeListener((buttonView, isChecked) -> storage.storeHasFrame(isChecked));


        // Choosing a storage location is offered only on API 24 and above. Below that, the section
        // is hidden and stlist, sadapter and selectedstore keep their initial values.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stlist = StorageUtils.getAllStorageLocations(this);
            sadapter = new SpinAdapterStorage(this, R.layout.spin_item_smaller, stlist);
            spinstorage.setAdapter(sadapter);
            changestore.setVisibility(View.VISIBLE);
            spinstorage.setSelection(sadapter.getPosition(storage.getStorage()));
            selectedstore = storage.getStorage();

        } else {
            changestore.setVisibility(View.GONE);
        }

        btnchangestore.setOnClickListener(v -> {
            //nothing here
        });

        spinstorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // After the swallowed first callback, every pick shows a fixed warning toast and
                // then saves the chosen Storage through SaveStoragePath.
                if (firstStoreSpinerSelect) {
                    FancyToast.makeText(getApplicationContext(), "انتقال فایل ها موفقیت آمیز نبود، اما مسیر ذخیره تغییر کرد.", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    selectedstore = sadapter.getItem(position);
                    storage.SaveStoragePath(selectedstore);
                } else {
                    firstStoreSpinerSelect = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Times are zero-padded with English digits. For example, hour 7 and minute 5 show as "07
        // : 05".
        txtNotif.setText(twoDigits.format(storage.loadNotifHour()) + " : " + twoDigits.format(storage.loadNotifMin()));
        txtExamNotif.setText(twoDigits.format(storage.loadEXAMNotifHour()) + " : " + twoDigits.format(storage.loadEXAMNotifMin()));
        // Both reminder boxes are restored before their listeners are attached, so opening the
        // screen neither schedules nor cancels an alarm.
        ch_notif.setChecked(storage.loadHasNOTIF());
        chExamNotif.setChecked(storage.loadHasEXAMNOTIF());

        chExamNotif.setOnCheckedChangeListener((buttonView, isChecked) -> ChangeEXAMNotificationState(isChecked));


        ch_notif.setOnCheckedChangeListener((buttonView, isChecked) -> ChangeNotificationState(isChecked));


        // The picker opens at the current time, not the stored one. It opens only while the
        // reminder is enabled; otherwise a warning toast is shown.
        txtExamNotif.setOnClickListener(v -> {
            if (chExamNotif.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ActivitySettings.this,
                        (timePicker, selectedHour, selectedMinute) -> {
                            txtExamNotif.setText(new DecimalFormat("00", symbols).format(selectedHour) + ":" + new DecimalFormat("00", symbols).format(selectedMinute));
                            TimeSelectedNotif = new DecimalFormat("00", symbols).format(selectedHour) + ":" + new DecimalFormat("00", symbols).format(selectedMinute);
                            // Hour and minute are stored first because ChangeEXAMNotificationState
                            // reads them back from storage.
                            storage.storeEXAMNotifHour(selectedHour);
                            storage.storeEXAMNotifMin(selectedMinute);
                            // Turning the reminder off and on cancels the old alarm and its
                            // PendingIntent, then schedules a fresh one at the new time.
                            ChangeEXAMNotificationState(false);
                            ChangeEXAMNotificationState(true);
                        }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("انتخاب زمان");
                mTimePicker.setMessage("ساعت و دقیقه");
                mTimePicker.show();
            } else
                FancyToast.makeText(this, "ابتدا اعلان را فعال نمایید.", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
        });

        txtNotif.setOnClickListener(v -> {
            if (ch_notif.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ActivitySettings.this,
                        (timePicker, selectedHour, selectedMinute) -> {
                            txtNotif.setText(new DecimalFormat("00", symbols).format(selectedHour) + ":" + new DecimalFormat("00", symbols).format(selectedMinute));
                            TimeSelectedNotif = new DecimalFormat("00", symbols).format(selectedHour) + ":" + new DecimalFormat("00", symbols).format(selectedMinute);
                            // These are stored before the next call, which passes the stored hour
                            // and minute to NotificationHelper.
                            storage.storeNotifHour(selectedHour);
                            storage.storeNotifMin(selectedMinute);

                            ChangeNotificationState(true);
                        }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("انتخاب زمان");
                mTimePicker.setMessage("ساعت و دقیقه");
                mTimePicker.show();
            } else
                FancyToast.makeText(this, "ابتدا اعلان را فعال نمایید.", Toast.LENGTH_LONG, FancyToast.WARNING, false).show();
        });


        adapter = new SpinAdapterQari(this, R.layout.spin_item_smaller, qarilist);
        qariSpin.setAdapter(adapter);
        // Restoring the saved reciter triggers the first selection callback, which the flag
        // swallows.
        qariSpin.setSelection(adapter.getPosition(cdb.getQariFromSettings()));

        qariSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstSpinerSelect) {

                    selecqari = adapter.getItem(position);
                    // Only the reciter's id is persisted, into UserDb.
                    db.updateQariId(selecqari.getId());

                } else {
                    firstSpinerSelect = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        tradapter = new SpinAdapterTranslate(this, R.layout.spin_item_smaller, trlist);
        translatorSpin.setAdapter(tradapter);
        // As with the reciter, this initial selection is swallowed by the flag.
        translatorSpin.setSelection(tradapter.getPosition(cdb.getTranslatorFromSettings()));

        translatorSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstTrspinerselect) {

                    selectranslate = tradapter.getItem(position);
                    db.updateTranslateId(selectranslate.getId());

                } else {
                    firstTrspinerselect = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The palette comes from ContentsDb. The highlighted default is the colour code for the
        // stored page colour id together with the stored highlight colour.
        buttonpagecolor.setOnClickListener(view -> new ColorPicker(ActivitySettings.this).setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
            @Override
            public void setOnFastChooseColorListener(int position, int color) {
                // The stored id is one-based: the first swatch (position 0) saves id 1.
                storage.storePageBackColorId(position + 1);
            }

            @Override
            public void onCancel() {
            }
        }).setColors(cdb.GetBackgroundColors()).setRoundColorButton(true).setDefaultColorButton(cdb.getpagebackFromSettings(storage.loadPageBackColorId(), storage.loadHighlighColor()).getColorCode()).setColumns(5).setTitle("یک رنگ را انتخاب نمایید.").show());


        buttoncardcolor.setOnClickListener(view -> new ColorPicker(ActivitySettings.this).setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
            @Override
            public void setOnFastChooseColorListener(int position, int color) {
                // This uses the same one-based id as the page colour, stored under the card key.
                storage.storeCardBackColorId(position + 1);
            }

            @Override
            public void onCancel() {
            }
        }).setColors(cdb.GetBackgroundColors()).setRoundColorButton(true).setDefaultColorButton(cdb.getcardbackFromSettings(storage.loadCardBackColorId()).getColorCode()).setColumns(5).setTitle("یک رنگ را انتخاب نمایید.").show());


        dfshow.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettings.this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialogdefaultayaview, null);
            RadioGroup radioGroup = dialogView.findViewById(R.id.rgshowstate);
            RadioButton rbshowall, rbshowone, rbdontshow;
            rbshowall = dialogView.findViewById(R.id.rbshowall);
            rbshowone = dialogView.findViewById(R.id.rbshowone);
            rbdontshow = dialogView.findViewById(R.id.rbdontshow);

            CheckBox cbtarjome = dialogView.findViewById(R.id.cbtarjome);

            // The radio button matching the saved mode is pre-checked. A value outside 0 to 2
            // leaves none checked.
            switch (DialogRbState) {
                case 0:
                    rbdontshow.setChecked(true);
                    break;

                case 1:
                    rbshowone.setChecked(true);
                    break;

                case 2:
                    rbshowall.setChecked(true);
                    break;
            }

            // Any nonzero saved value checks the box.
            cbtarjome.setChecked(defaulttajomeshow != 0);


            builder.setPositiveButton("تایید", (dialogInterface, i) -> {
                // If no button is checked, getCheckedRadioButtonId returns -1, no case matches,
                // and DialogRbState keeps its previous value.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbshowall:
                        DialogRbState = 2;
                        break;
                    case R.id.rbshowone:
                        DialogRbState = 1;
                        break;
                    case R.id.rbdontshow:
                        DialogRbState = 0;
                        break;
                }
                if (cbtarjome.isChecked()) {
                    defaulttajomeshow = 1;
                } else {
                    defaulttajomeshow = 0;
                }

                // Both values are written only on confirm. The dialog has no negative button, so
                // dismissing it saves nothing.
                db.savedefaultshowsettings(DialogRbState, defaulttajomeshow);

            });

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.show();
        });


    }

    /**
     * When enabled, this schedules a daily repeat at the stored time and enables the boot
     * receiver; when disabled, it cancels both. The flag is stored in either case. It is called
     * both by the checkbox and after a new time is picked.
     */
    public void ChangeNotificationState(boolean isChecked) {
        if (isChecked) {
            NotificationHelper.scheduleRepeatingRTCNotification(ActivitySettings.this, storage.loadNotifHour(), storage.loadNotifMin());
            NotificationHelper.enableBootReceiver(ActivitySettings.this);


        } else {
            NotificationHelper.cancelAlarmRTC(ActivitySettings.this);
            NotificationHelper.disableBootReceiver(ActivitySettings.this);

        }
        storage.storeHasNotif(isChecked);
    }


    public void ChangeEXAMNotificationState(boolean isChecked) {

        // Both branches build the PendingIntent with this request code and an equal Intent, so the
        // cancel branch matches exactly the alarm the schedule branch set. FLAG_IMMUTABLE
        // satisfies the mutability flag required from Android 12 on.
        final int EXAM_ALARM_REQUEST_CODE = 1254;

        Intent notifIntent = new Intent(getApplicationContext(), NewAlarmReceiver.class);
        if (isChecked) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), EXAM_ALARM_REQUEST_CODE, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The trigger time is today at the stored hour and minute with seconds zeroed. For
            // example, a stored 21:30 gives today at 21:30:00, repeating every INTERVAL_DAY.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, storage.loadEXAMNotifHour());
            calendar.set(Calendar.MINUTE, storage.loadEXAMNotifMin());
            calendar.set(Calendar.SECOND, 0);

            // setRepeating replaces any alarm already set for the same PendingIntent, and
            // RTC_WAKEUP wakes the device when it fires.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        } else {

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), EXAM_ALARM_REQUEST_CODE, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes the next getBroadcast call create a new
            // one.
            pendingIntent.cancel();
        }
        // The flag is saved for both states, including the intermediate off call made when a new
        // time is picked.
        storage.storeHasEXAMNotif(isChecked);

    }


}
