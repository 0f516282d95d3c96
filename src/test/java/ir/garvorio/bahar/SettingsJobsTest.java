/*
 * Robolectric tests for the settings screen and the reminders it schedules. Each test opens both
 * databases and shared storage on the application context, then reaches the settings screen
 * through home's settings tile, so home's start-up, including its daily review alarm, has already
 * run. Changes are made as a user would make them, through spinners, colour pickers, dialogs and
 * time pickers. The results are checked in storage, in the databases, in AlarmManager's scheduled
 * alarms, in posted notifications and in the boot receiver's enabled state. The reminder tests
 * call the receivers directly with the intent a scheduled alarm holds.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import ir.garvorio.bahar.adapters.SpinAdapterStorage;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.Storage;
import ir.garvorio.bahar.classes.Translator;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.helpers.AlarmReceiver;
import ir.garvorio.bahar.helpers.BootReceiver;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.NewAlarmReceiver;
import ir.garvorio.bahar.helpers.NotificationHelper;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Context app;
    private SharedStorageUtils storage;
    private UserDb db;
    private ContentsDb cdb;

    /**
     * Both databases are opened before every test, so tests can read and write them directly
     * without going through a screen.
     */
    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
        app = RuntimeEnvironment.getApplication();
        storage = new SharedStorageUtils(app);
        db = UserDb.getInstance(app);
        db.open();
        cdb = ContentsDb.getInstance(app);
        cdb.open();
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
        // b02 sets the exam notice on the shared server's state, so it is cleared here and later
        // tests do not receive it.
        ReplacementServer.shared().state().setExamNotice(null, null);
    }

    /** Home's settings tile opens the settings screen. */
    private ActivitySettings openSettings() {
        // Launching home first runs its start-up, which schedules the review alarm that several
        // tests below expect to find.
        ActivitySafheasli home = LaunchTest.launch();
        home.findViewById(R.id.imgsetting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        // Lets the screen finish work it posted while loading, such as filling its spinners,
        // before a test touches it.
        idle();
        return settings;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to five seconds, idling the main looper every 10 ms; on timeout it returns
        // quietly, and the caller's next assertion reports the failure.
        long until = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Taps the time view and sets hour:minute in the picker it opens. */
    private static void pickTime(ActivitySettings settings, int viewId, int hour, int minute) {
        settings.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime changes the picker without a drag, and the positive button then hands the new
        // time to the screen's listener.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are told apart by the receiver class their saved intent targets; the first
            // match is returned, and its PendingIntent is checked for a mutability flag on the
            // way.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return statesMutability(a);
        }
        return null;
    }

    /** Android 12+ throws for an app targeting 31+ whose PendingIntent states neither FLAG_IMMUTABLE nor FLAG_MUTABLE; Robolectric lets it pass. */
    private static <T> T statesMutability(T owner) {
        PendingIntent pi = owner instanceof Notification ? ((Notification) owner).contentIntent : ((ShadowAlarmManager.ScheduledAlarm) owner).operation;
        // The mask holds both bits, so the result is nonzero if either flag was set.
        assertNotEquals(0, shadowOf(pi).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE));
        return owner;
    }

    private static void assertDailyAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // A reminder must wake the device at a wall-clock time and repeat daily; the hour and
        // minute are read in the default time zone.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(Arrays.asList(hour, minute), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification, or null when none has been posted, and checks its
        // content PendingIntent as well.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : statesMutability(shadowOf(nm).getAllNotifications().get(0));
    }

    private int bootReceiverState() {
        // Reads from the package manager whether BootReceiver is enabled; the review reminder
        // switches it along with its own state.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    /** Picks the next entry of the spinner, the way a user changes it. */
    private static Object selectNext(ActivitySettings settings, int spinnerId) {
        Spinner spinner = settings.findViewById(spinnerId);
        assertTrue(spinner.getCount() > 1);
        // The modulo wraps to the first entry: with three entries and position 2 selected, next is
        // 0, so any spinner with two or more entries changes its value.
        int next = (spinner.getSelectedItemPosition() + 1) % spinner.getCount();
        spinner.setSelection(next);
        idle();
        return spinner.getItemAtPosition(next);
    }

    @Test
    public void j13_chooseReciter() {
        ActivitySettings settings = openSettings();
        int before = cdb.getQariFromSettings().getId();
        Qari chosen = (Qari) selectNext(settings, R.id.spinqari);
        // The next entry has a different id from the stored reciter, so the following equality
        // shows that the spinner wrote the new one into the settings.
        assertNotEquals(before, chosen.getId());
        assertEquals(chosen.getId(), cdb.getQariFromSettings().getId());
    }

    @Test
    public void j14_chooseTranslation() {
        ActivitySettings settings = openSettings();
        int before = cdb.getTranslatorFromSettings().getId();
        Translator chosen = (Translator) selectNext(settings, R.id.spintr);
        assertNotEquals(before, chosen.getId());
        assertEquals(chosen.getId(), cdb.getTranslatorFromSettings().getId());
    }

    @Test
    public void j15_chooseStorageVolume() {
        ActivitySettings settings = openSettings();
        Spinner spinner = settings.findViewById(R.id.spinstorage);
        // Robolectric reports a single volume, so a memory card joins the list the screen read.
        ((SpinAdapterStorage) spinner.getAdapter()).add(new Storage("کارت حافظه", app.getCacheDir().getAbsolutePath(), false, false));
        // Choosing the added card makes it the stored storage, and it is not the internal one.
        Storage chosen = (Storage) selectNext(settings, R.id.spinstorage);
        assertEquals(chosen, storage.getStorage());
        assertFalse(storage.getStorage().isInternal());
        // The toast reports that moving the files did not succeed but the storage path changed
        // anyway.
        assertEquals("انتقال فایل ها موفقیت آمیز نبود، اما مسیر ذخیره تغییر کرد.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void j16_togglePageFrame() {
        ActivitySettings settings = openSettings();
        // The frame is off by default, and one click on ch_frame stores it as on.
        assertFalse(storage.loadHasFrame());
        settings.findViewById(R.id.ch_frame).performClick();
        assertTrue(storage.loadHasFrame());
    }

    @Test
    public void j17_pageAndCardColours() {
        ActivitySettings settings = openSettings();
        ArrayList<String> colours = cdb.GetBackgroundColors();
        // Each pair is a button id and the swatch position to tap in the picker that button opens.
        int[][] picks = {{R.id.buttonpagecolor, 4}, {R.id.buttoncardcolor, 0}};
        for (int[] pick : picks) {
            settings.findViewById(pick[0]).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            ViewGroup grid = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
            assertEquals(colours.size(), grid.getChildCount());
            grid.getChildAt(pick[1]).performClick();
            // Tapping a swatch also closes its picker.
            assertFalse(picker.isShowing());
        }
        // Stored ids are the position plus one: page position 4 becomes 5 and card position 0
        // becomes 1.
        assertEquals(5, storage.loadPageBackColorId());
        assertEquals(1, storage.loadCardBackColorId());
        // Colour id 5 maps back to entry 4 of the background list, the colour that was tapped.
        assertEquals(Color.parseColor(colours.get(4)), cdb.getcardbackFromSettings(storage.loadPageBackColorId()).getColorCode());
    }

    @Test
    public void j18_defaultAyahDisplay() {
        ActivitySettings settings = openSettings();
        int[] before = db.getdefaultshowsettings();
        settings.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(before[0] == 1 ? R.id.rbshowall : R.id.rbshowone)).setChecked(true);
        CheckBox translation = dialog.findViewById(R.id.cbtarjome);
        // Toggling the translation box flips the second value between 0 and 1, hence 1 -
        // before[1].
        translation.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new int[]{before[0] == 1 ? 2 : 1, 1 - before[1]}, db.getdefaultshowsettings());
    }

    @Test
    public void j19_reviewReminderTime() {
        ActivitySettings settings = openSettings();
        pickTime(settings, R.id.txt_notif, 7, 30);
        // Only one alarm exists after the time is picked, so the new time replaced home's review
        // alarm rather than adding a second.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertDailyAt(alarmFor(AlarmReceiver.class), 7, 30);
        assertEquals(Arrays.asList(true, 7, 30), Arrays.asList(storage.loadHasNOTIF(), storage.loadNotifHour(), storage.loadNotifMin()));
        // Setting the review reminder also enables the boot receiver, which sets the alarm again
        // after a restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void j20_examReminderOnAndTime() {
        ActivitySettings settings = openSettings();
        assertNull(alarmFor(NewAlarmReceiver.class));
        settings.findViewById(R.id.chExamNotif).performClick();
        // Ticking the box schedules the exam alarm at the default 18:00.
        assertDailyAt(alarmFor(NewAlarmReceiver.class), 18, 0);
        pickTime(settings, R.id.txtExamNotif, 6, 15);
        assertDailyAt(alarmFor(NewAlarmReceiver.class), 6, 15);
        // Two alarms in all: the review alarm home set and a single exam alarm, which the new time
        // replaced rather than duplicated.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(Arrays.asList(true, 6, 15), Arrays.asList(storage.loadHasEXAMNOTIF(), storage.loadEXAMNotifHour(), storage.loadEXAMNotifMin()));
    }

    /** Unticking either reminder cancels its alarm and stores it as off; the review one also turns the boot receiver off. */
    @Test
    public void j19j20_turningRemindersOffCancelsThem() {
        ActivitySettings settings = openSettings();
        // The exam box is clicked twice, on then off; the review box, on since home started, is
        // clicked once to turn it off.
        settings.findViewById(R.id.chExamNotif).performClick();
        settings.findViewById(R.id.chExamNotif).performClick();
        settings.findViewById(R.id.ch_notif).performClick();
        assertNull(alarmFor(NewAlarmReceiver.class));
        assertNull(alarmFor(AlarmReceiver.class));
        assertFalse(storage.loadHasEXAMNOTIF() || storage.loadHasNOTIF());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    /** J19 after a restart: unticking cancels the reminder that an earlier process set. */
    @Test
    public void j19_turningReminderOffAfterRestart() throws Exception {
        LaunchTest.launch();
        assertDailyAt(alarmFor(AlarmReceiver.class), 21, 0);
        // Clearing NotificationHelper's static, non-final fields makes it start empty, as in a new
        // process, so the cancel below cannot use anything stored there by home's start-up.
        for (Field field : NotificationHelper.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        openSettings().findViewById(R.id.ch_notif).performClick();
        // The alarm set before the fields were cleared is still removed.
        assertNull(alarmFor(AlarmReceiver.class));
    }

    /** B01: the alarm home set posts nothing while no aye is due, then the reminder that opens the hifz list. */
    @Test
    public void b01_reviewReminderWhenAyatDue() throws Exception {
        LaunchTest.launch();
        // Keeps the intent that home's alarm delivers, so the receiver can be called as the alarm
        // would call it.
        Intent fired = shadowOf(alarmFor(AlarmReceiver.class).operation).getSavedIntent();
        // The ayat 1 to 3 are added just now, so none is due for review yet and the first run
        // posts nothing.
        db.insertAyeHainNewProject(4, "مرور", 0, 0, new ArrayList<>(Arrays.asList(1, 2, 3)), cdb);
        new AlarmReceiver().onReceive(app, fired);
        assertNull(notification());

        // Moving every aye's adddate two days back in local time makes them due, so the next run
        // posts the reminder.
        db.udb.execSQL("UPDATE ayestate SET adddate = datetime('now', 'localtime', '-2 days')");
        new AlarmReceiver().onReceive(app, fired);
        Notification shown = notification();
        assertEquals("یادآور مرور", shown.extras.getString(Notification.EXTRA_TITLE));
        // The reminder goes on the review notice channel, and tapping it opens ActivityHifzList.
        assertEquals("ir.hefz.noor.reviewnotice", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityHifzList.class.getName(), opens.getComponent().getClassName());
    }

    /** B02: the exam alarm asks the server only for a logged-in user, and shows the server's notice. */
    @Test
    public void b02_examReminderShowsServerNotice() throws Exception {
        ActivitySettings settings = openSettings();
        settings.findViewById(R.id.chExamNotif).performClick();
        Intent fired = shadowOf(alarmFor(NewAlarmReceiver.class).operation).getSavedIntent();
        ReplacementServer.shared().state().setExamNotice("آزمون جدید", "آزمون ماه رمضان آغاز شد");

        // With no user logged in the receiver posts nothing; the sleep and idle give any
        // background request time to finish before the check.
        new NewAlarmReceiver().onReceive(app, fired);
        Thread.sleep(300);
        idle();
        assertNull(notification());

        // Saving a user with id 42 and logging in is what makes the receiver ask the server.
        User user = new User();
        user.setId("42");
        storage.SaveUserData(user);
        storage.Login();
        new NewAlarmReceiver().onReceive(app, fired);
        // The notice arrives after a background request, so the test polls until a notification is
        // posted.
        waitFor(() -> notification() != null);
        Notification shown = notification();
        assertEquals("آزمون جدید", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("آزمون ماه رمضان آغاز شد", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the exam notice opens the home screen.
        assertEquals(ActivitySafheasli.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** B03: after a restart, which drops every alarm, the boot broadcast sets the review reminder again. */
    @Test
    public void b03_reminderSetAgainAfterBoot() {
        pickTime(openSettings(), R.id.txt_notif, 8, 45);
        // Clears every scheduled alarm, as a device restart does, while storage keeps the 8:45
        // time.
        ShadowAlarmManager.reset();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest registers BootReceiver for BOOT_COMPLETED, and it is enabled because the
        // review reminder is on.
        assertEquals(BootReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // The receiver reads the stored time and schedules the daily review alarm again.
        new BootReceiver().onReceive(app, boot);
        assertDailyAt(alarmFor(AlarmReceiver.class), 8, 45);
    }
}
