/*
 * Restores the reminder alarms after the device starts. It reads the on/off flags and times saved
 * in SharedStorageUtils, hands the review reminder to NotificationHelper, and schedules the exam
 * reminder itself through AlarmManager. Both alarms repeat once a day.
 */
package ir.garvorio.bahar.helpers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Alarms do not survive a restart. After BOOT_COMPLETED this sets the daily review reminder, and
 * the exam reminder when it is on, again at their stored times. NotificationHelper turns this
 * receiver on and off together with the review reminder.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast that reaches this receiver is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        SharedStorageUtils storage = new SharedStorageUtils(context);
        // The stored hour and minute are passed unchanged; nothing is scheduled while the review
        // flag is off.
        if (storage.loadHasNOTIF()) {
            NotificationHelper.scheduleRepeatingRTCNotification(context, storage.loadNotifHour(), storage.loadNotifMin());
        }
        if (storage.loadHasEXAMNOTIF()) {
            // Same receiver, request code and time as ActivitySettings.ChangeEXAMNotificationState.
            Calendar calendar = Calendar.getInstance();
            // Builds today's date at the stored hour and minute, with seconds zeroed and
            // milliseconds left as they were. AlarmManager fires a trigger time that is already
            // past at once. So after a boot at 10:00 with 08:30 stored, the reminder fires right
            // away and then about every 24 hours.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, storage.loadEXAMNotifHour());
            calendar.set(Calendar.MINUTE, storage.loadEXAMNotifMin());
            calendar.set(Calendar.SECOND, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at wall-clock time. AlarmManager cancels an earlier
            // alarm whose PendingIntent is equal, so when reminderIntent builds the same intent
            // with code 1254 the alarm is replaced rather than doubled.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    NotificationHelper.reminderIntent(context, NewAlarmReceiver.class, 1254));
        }
    }
}
