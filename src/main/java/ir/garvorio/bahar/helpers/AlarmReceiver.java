/*
 * Checks for unreviewed verses and, when there are any, posts a reminder notification. On each
 * broadcast it opens the UserDb singleton and reads GetALLCountOfCanMoroor. If the count is above
 * zero, it builds a notification whose tap opens ActivityHifzList with its parent back stack. On
 * Android O and later it registers the channel under CHANNEL_ID before posting. The two helper
 * methods below build notifications with the same text, but neither is called from onReceive.
 */
package ir.garvorio.bahar.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ir.garvorio.bahar.ActivityHifzList;
import ir.garvorio.bahar.R;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UserDb udb = UserDb.getInstance(context);
        udb.open();
        // A count of zero or less ends the broadcast without touching the notification manager.
        int count = udb.GetALLCountOfCanMoroor();
        if (count>0) {
            Intent resultIntent = new Intent(context, ActivityHifzList.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // addParentStack adds the parent activities declared in the manifest, so Back from the
            // opened list goes to its parent instead of leaving the app.
            stackBuilder.addParentStack(ActivityHifzList.class);
            stackBuilder.addNextIntent(resultIntent);
            // The fixed request code 1253 with FLAG_UPDATE_CURRENT makes every alarm reuse and
            // refresh one PendingIntent. Android 12 and later require an explicit mutability flag,
            // which FLAG_IMMUTABLE supplies.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            1253,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
            Notification.Builder builder = new Notification.Builder(context);
            // The body text embeds the count, so for example a count of 5 is shown inside the
            // message.
            builder.setContentTitle("یادآور مرور")
                    .setContentText("شما " + count + " آیه ی مرور نشده دارید").setSmallIcon(R.drawable.logo)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
            builder.setSmallIcon(R.drawable.logo);
            builder.setColor(context.getResources().getColor(R.color.accent_color));
            // setChannelId exists only from API 26. Older versions post without a channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }
            Notification notification = builder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists keeps that channel's user settings, so
            // repeating this on every alarm does not reset them.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        CHANNEL_ID, "DailyReview", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // Every alarm posts under ID 0, so each new reminder replaces the previous one instead
            // of stacking.
            mNotificationManager.notify(0, notification);
        }
    }
    // The channel ID shared by onReceive and buildLocalNotification.
    private static final String CHANNEL_ID = "ir.hefz.noor.reviewnotice";

    // Posts a count notification with no tap action under ID 121, which is distinct from the ID 0
    // that onReceive uses, so the two can be visible together.
    private void showNotification(Context context, int count) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "DailyReview", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel1");
        notificationBuilder.setContentTitle("یادآور مرور");
        notificationBuilder.setContentText("شما "+count+" آیه ی مرور نشده دارید");
        notificationBuilder.setSmallIcon(R.drawable.logo);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(121, notification);
    }

    // Only builds the notification and does not post it: the caller supplies the tap intent and
    // must pass the result to a NotificationManager. It also logs the count at error level.
    public NotificationCompat.Builder buildLocalNotification(Context cx, PendingIntent contentIntent, int count) {

        Log.e("Unmororr", count+"");

        return new NotificationCompat.Builder(cx ,CHANNEL_ID)
                .setContentTitle("یادآور مرور")
                .setContentText("شما "+count+" آیه ی مرور نشده دارید")
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true).setContentIntent(contentIntent);
    }

}
