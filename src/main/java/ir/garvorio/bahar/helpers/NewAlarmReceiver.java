/*
 * Broadcast receiver that, for a logged-in user, asks the server how many online quizzes are open
 * and may post a notification about them. It POSTs the user's id as JSON through a one-off Volley
 * queue. When the reply has no error and a positive count, it picks a title and message and builds
 * a notification. Tapping that notification opens ActivitySafheasli with its parent activities on
 * the back stack.
 */
package ir.garvorio.bahar.helpers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;

import ir.garvorio.bahar.ActivitySafheasli;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.URLS;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAlarmReceiver extends BroadcastReceiver {

    /**
     * The same id tags the notification and names the channel created on Android O and later, so
     * the two must match.
     */
    private static final String CHANNEL_ID = "ir.hefz.noor.news";

    /**
     * The Volley request is asynchronous, so onReceive returns before the reply arrives. The
     * response and error lambdas run later on the main thread.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedStorageUtils mSharedStorageUtils = new SharedStorageUtils(context);

        // For a user who is not logged in, no request is sent and nothing is shown.
        if (mSharedStorageUtils.isLoggedIn()) {


            try {


                // A new queue is created on every broadcast and stopped once it has answered.
                RequestQueue requestQueue = Volley.newRequestQueue(context);
                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS.URL_GETQUIZFORNOTICE,
                        null, response -> {
                    try {
                        // The reply must contain a boolean "error" and an int "count". A missing
                        // key throws JSONException, which is caught below, and no notification is
                        // posted.
                        if (!response.getBoolean("error")) {
                            int count=response.getInt("count");
                            if (count > 0) {
                                String msg,title;

                                // When count equals 2000, the title and message come from the
                                // reply's "title" and "msg" fields instead of the local texts.
                                if(count==2000){
                                    msg=response.getString("msg");
                                    title=response.getString("title");
                                }else {

                                    Random rand = new Random();

                                    // nextInt(3) yields 0, 1 or 2, so one of three fixed Persian
                                    // title and message pairs is chosen. Two of them include the
                                    // count. The default branch gives both variables a value so
                                    // the compiler sees them assigned.
                                    int n = rand.nextInt(3);

                                    switch (n) {
                                        case 0: {

                                            title = "خود را محک بزنید";
                                            msg = "الآن " + count + " آزمون آنلاین در حفظ النور فعال است";
                                            break;
                                        }
                                        case 1: {

                                            title = "چند دقیقه با قرآن";
                                            msg = count + " آزمون آنلاین که شما در آن شرکت نکرده اید";

                                            break;
                                        }
                                        case 2: {

                                            title = "امتحان کنید";
                                            msg = "آزمون های آنلاین جدید در نرم افزار فعال شد";
                                            break;
                                        }

                                        default:
                                            title = msg = "";
                                            break;
                                    }
                                }
                                Intent notifyintent = new Intent(context, ActivitySafheasli.class);

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        /* Add the main Activity to the task stack as the parent */
                                stackBuilder.addParentStack(ActivitySafheasli.class);
                        /* Push the content Intent onto the stack */
                                stackBuilder.addNextIntent(notifyintent);

                                int piid = 1254;
                                // The fixed request code together with FLAG_UPDATE_CURRENT reuses
                                // one PendingIntent across broadcasts. FLAG_IMMUTABLE is required
                                // when targeting Android 12 and later.
                                PendingIntent pendingIntent = stackBuilder.getPendingIntent(piid, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                                Notification.Builder nbuilder = new Notification.Builder(context);
                                nbuilder=nbuilder.setContentTitle(title).setContentText(msg).setSmallIcon(R.drawable.logo).setAutoCancel(true).setContentIntent(pendingIntent);


                                nbuilder.setSmallIcon(R.drawable.logo);
                                nbuilder.setColor(context.getResources().getColor(R.color.accent_color));


                                // Channel ids only exist on Android O and later, so older versions
                                // skip this call.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    nbuilder.setChannelId(CHANNEL_ID);
                                }

                                Notification notification = nbuilder.build();

                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                // Since android Oreo notification channel is needed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Creating a channel whose id already exists does not make a
                                    // second one, so this is safe to repeat on every broadcast.
                                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                            "News",
                                            NotificationManager.IMPORTANCE_DEFAULT);
                                    notificationManager.createNotificationChannel(channel);
                                }

                                // The notification id is fixed at 0, so each new notification
                                // replaces the one before it rather than stacking.
                                notificationManager.notify(0, notification);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {

                }) {
                    @Override
                    public byte[] getBody() {
                        Map<String, Object> body = new HashMap<>();
                        body.put("uid", mSharedStorageUtils.getUser().getId());

                        JSONObject jsonObject = new JSONObject(body);


                        return jsonObject.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON to match what getBody produces.
                        return "application/json";
                    }
                };

                requestQueue.add(jsonObjectRequest);


            } catch (JsonIOException e) {
                e.printStackTrace();
            }

        }


    }
}
