/*
 * Receives Firebase Cloud Messaging token updates and push messages, and turns each data message
 * into a system notification for a logged-in user. onNewToken saves the registration token into
 * the shared user preferences. onMessageReceived reads the title, body and optional task_id from
 * the data payload and passes them to sendNotification only when the stored login flag is true.
 * sendNotification picks the screen to open, wraps it in a PendingIntent and posts the
 * notification through a channel on Android 8.0 and later, or through the platform builder on
 * earlier releases.
 */
package com.allelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allelor.kpgov.LoginActivity;
import com.allelor.kpgov.MainDashboardActivity;
import com.allelor.kpgov.TaskDetailActivity;
import com.allelor.others.UserDetails;
import com.allelor.kpgov.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessageService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Every method reloads this handle before reading it, so the methods need no call order
     * between them.
     */
    private SharedPreferences pref;

    @Override
    public void onNewToken(String token) {
        Log.e("Firebase_ID", token);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The token is stored under PLAYER_ID in the user preferences file, and commit writes
        // synchronously, so the token is on disk before the callback returns.
        editor.putString(UserDetails.PLAYER_ID, token);
        editor.commit();

    }

    public void handleIntent(Intent data) {
        Bundle extras = data.getExtras();
        Log.d("FCM", "handleIntent ");
        // Only a log line is added here; the super call keeps the library's normal handling of
        // every incoming intent.
        super.handleIntent(data);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            Map<String, String> params = new HashMap<>();
            Map<String, String> extras = remoteMessage.getData();
            // Title, body and task_id all come from the data map. A missing title or body logs as
            // the text null and reaches the notification builder as null.
            Log.e("title", String.valueOf(extras.get("title")));
            Log.e("body", String.valueOf(extras.get("body")));
            if (extras.containsKey("task_id")) {
                Log.e("task_id", extras.get("task_id"));
            }
            pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

            // A login flag that is false or absent (the default is false) drops the message
            // without any notification.
            boolean isLogin = pref.getBoolean(UserDetails.IS_USER_LOGIN, false);
            if (isLogin) {
                sendNotification(extras);
            }

        }
    }

    private void sendNotification(Map<String, String> extras) {
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        String appName = getString(R.string.app_name);
        Random random = new Random();
        // nextInt(8999) gives 0..8998, so ids fall in 1000..9998. The same number serves as the
        // PendingIntent request code and the notification id, so a new message usually shows
        // beside earlier ones and does not overwrite their extras under FLAG_UPDATE_CURRENT.
        int randomNumber = random.nextInt(8999) + 1000;

        Intent intent;
        boolean isLogin = pref.getBoolean(UserDetails.IS_USER_LOGIN, false);
        if (isLogin) {
            // With a task_id, the task detail screen opens with that id, the complete option
            // shown, the user list hidden and the stored user id (an empty string if none). Any
            // other message opens the dashboard.
            if (extras.containsKey("task_id")) {
                intent = new Intent(MyFirebaseMessageService.this, TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id", extras.get("task_id"));
                bundle.putBoolean("show_complete", true);
                bundle.putBoolean("show_users", false);
                bundle.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                intent.putExtras(bundle);
            } else {
                intent = new Intent(MyFirebaseMessageService.this, MainDashboardActivity.class);
            }
        } else {
            intent = new Intent(MyFirebaseMessageService.this, LoginActivity.class);
        }

        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
        // target screen if it is already on top instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent;
        // From Android 6.0 the PendingIntent is made immutable, so the extras set above cannot be
        // altered by whoever fires it; newer releases require a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |=
                    PendingIntent.FLAG_IMMUTABLE;
            pendingIntent =
                    PendingIntent.getActivity(this, randomNumber, intent, pendingIntentFlag);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(this, randomNumber, intent, pendingIntentFlag);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "1002";
            CharSequence name = getString(R.string.app_name);
            String description = name.toString();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel
                    (NOTIFICATION_CHANNEL_ID, "statusbar", importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so this call
            // can run on every message and still keep a single channel 1002.
            notificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(com.allelor.kpgov.R.drawable.ic_stat_icon_notification)
                            .setContentTitle(extras.get("title"))
                            .setContentText(extras.get("body"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(5)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(extras.get("body")))
                            .setAutoCancel(true);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(randomNumber, notification);

        } else {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            Notification notification;
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setTicker(appName)
                    .setContentTitle(extras.get("title"))
                    .setContentText(extras.get("body"))
                    .setSmallIcon(com.allelor.kpgov.R.drawable.ic_stat_icon_notification)
                    .setWhen(java.lang.System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(extras.get("body")))
                    .setContentIntent(pendingIntent);
            notification = builder.build();
            // The auto-cancel bit is also set directly on the flags, so a tap dismisses the
            // notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(randomNumber, notification);
        }
    }
}
