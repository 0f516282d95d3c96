/*
 * Every alarm here goes through reminderIntent, so scheduling and cancelling name the same
 * PendingIntent; BootReceiver is switched as a component, so while it is disabled it receives
 * nothing.
 */
package ir.garvorio.bahar.helpers;

import static android.content.Context.ALARM_SERVICE;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;

/**
 * Schedules the daily review reminder (AlarmReceiver) and turns BootReceiver, which schedules it
 * again after a restart, on and off.
 */
public class NotificationHelper {
    /**
     * Request code of the reminder alarm; the exam reminder of ActivitySettings uses 1254.
     */
    private static final int ALARM_TYPE_RTC = 1253;

    /**
     * Repeats every day from today at hour:minute, seconds zeroed. As with the exam reminder, a
     * time already passed today fires at once.
     */
    public static void scheduleRepeatingRTCNotification(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour, minute and second change, so the trigger stays on today's date; e.g. at 21:00
        // a request for 08:30 gives today 08:30, which has already passed.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Setting an alarm for a PendingIntent that already has one cancels the old alarm first;
        // from API 19 the system may deliver repeating alarms inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderIntent(context, AlarmReceiver.class, ALARM_TYPE_RTC));
    }

    /**
     * Cancels the reminder alarm whichever process set it: the same receiver and request code
     * give the PendingIntent the alarm was set with.
     */
    public static void cancelAlarmRTC(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(reminderIntent(context, AlarmReceiver.class, ALARM_TYPE_RTC));
    }

    public static void enableBootReceiver(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableBootReceiver(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setBootReceiverState(Context context, int state) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // The system keeps the enabled state across restarts; DONT_KILL_APP keeps the app's
        // process alive when the state changes.
        context.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    /**
     * The broadcast for a receiver under a request code; the same receiver and code give back the
     * same PendingIntent, so a new alarm replaces the old one and cancel finds it.
     */
    static PendingIntent reminderIntent(Context context, Class<?> receiver, int requestCode) {
        Intent intent = new Intent(context.getApplicationContext(), receiver);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and API 31 requires a mutability flag;
        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and only replaces its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, flags);
    }
}
