/*
 * Runs a long-lived started service that polls the task server on a timer. It mirrors the result
 * in the launcher badge, a stored counter and an occasional reminder notification. onCreate moves
 * the service to the foreground on Android 8.0 and later and schedules sendRequest. Each run
 * checks connectivity, then the designation and login flag in shared preferences, then posts a
 * Volley request whose response sums four task counts. That sum sets or clears the badge, is saved
 * as NOTIFICATION_COUNTER_ATS, may trigger showNotification at most once per four hours, and is
 * announced by an in-package broadcast when is_db_show is set.
 */
package com.allelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.kpgov.MainDashboardActivity;
import com.allelor.kpgov.R;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    /**
     * sendRequest sets this field before it builds a request; the request's getParams and response
     * listener read the same field later.
     */
    private SharedPreferences pref;
    /**
     * One timer thread runs every poll. Each service instance gets its own timer, and cancelling
     * it in onDestroy ends polling for that instance.
     */
    private Timer timer = new Timer();

    public void shutdownService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; binding returns null, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground notification ID taken from the clock, in the range 1..10000.
        int m = (int) ((System.currentTimeMillis() % 10000)) + 1;
        // Below Android 8.0 the service is not put in the foreground here. The foreground
        // notification uses the low-importance channel and has no content set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("1003", "ActivityTracker", NotificationManager.IMPORTANCE_LOW));
            startForeground(m, new Notification.Builder(this, "1003").build());
        }
        // Poll the server for task counts every 35 seconds.
        timer.scheduleAtFixedRate(new TimerTask() {
                                      @Override
                                      public void run() {

                                          // The first run happens at once (delay 0), and later
                                          // runs follow at a fixed rate on the Timer's own thread,
                                          // not the main thread. Late runs fire back to back to
                                          // catch up.
                                          sendRequest();
                                      }
                                  },
                0, 35000);
    }

    public void sendRequest() {

        // With neither a mobile nor a Wi-Fi connection, the whole run is skipped and the badge and
        // stored counter keep their last values.
        if (isConnected()) {
            pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
            String current_designation_id = pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, "");
            // A user whose current designation is in the allowed-roles list never gets a badge:
            // the badge is cleared and no request is sent. A missing designation is looked up as
            // an empty string.
            boolean isBossUser = Utils.getAllowedRoles_cs_ats().contains(current_designation_id);
            if (isBossUser) {
                ShortcutBadger.removeCount(NotificationService.this);
            } else {

                boolean isLogin = pref.getBoolean(UserDetails.IS_USER_LOGIN, false);
                // A logged-out user (flag false or missing) sends nothing, so the badge keeps its
                // last value.
                if (isLogin) {
                    Log.i("pref", pref.getString(UserDetails.USER_ID_ATS, ""));

                    StringRequest req = new StringRequest(Request.Method.POST, "https://api.example/api/atrack/notification_tasks",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response != null) {
                                        Log.i("response", response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // All four fields are required. If any is missing or
                                            // is not a number, getInt throws, the outer catch logs
                                            // the error and nothing is updated. Example: 2 new, 1
                                            // expiring, 0 overdue and 3 expiring today gives 6.
                                            int new_tasks = jsonObject.getInt("new_tasks") +
                                                    jsonObject.getInt("expire_tasks") +
                                                    jsonObject.getInt("overdue_tasks") +
                                                    jsonObject.getInt("today_expires_tasks");
                                            if (new_tasks > 0) {
                                                try {
                                                    // On launchers without badge support this call
                                                    // throws, and the exception is only logged.
                                                    ShortcutBadger.applyCountOrThrow(NotificationService.this, new_tasks);
                                                } catch (ShortcutBadgeException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                ShortcutBadger.removeCount(NotificationService.this);
                                            }
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            String dateTime = simpleDateFormat.format(new Date());
                                            Log.i("date", dateTime);
                                            SharedPreferences.Editor editor = pref.edit();
                                            // Editor changes are not visible through pref until
                                            // commit. On the very first response the next check
                                            // still reads an empty string and the four-hour test
                                            // is skipped, so this run only records the baseline
                                            // time that the commit below writes.
                                            if (pref.getString(UserDetails.NOTIFICATION_DATE_TIME, "").equals("")) {
                                                editor.putString(UserDetails.NOTIFICATION_DATE_TIME, dateTime);
                                            }
                                            if (!pref.getString(UserDetails.NOTIFICATION_DATE_TIME, "").equals("")) {

                                                Date date = null;
                                                try {
                                                    date = simpleDateFormat.parse(pref.getString(UserDetails.NOTIFICATION_DATE_TIME, ""));
                                                    int differenceHours = getDifferenceHours(new Date(), date);
                                                    // The hour count is truncated, so a gap of 3 h 59
                                                    // min gives 3 and waits for a later poll. The
                                                    // baseline moves only when a reminder is shown. With
                                                    // zero tasks it stays put, so the first later poll
                                                    // that finds tasks after four hours notifies at
                                                    // once.
                                                    if (differenceHours >= 4 && !pref.getBoolean("is_db_show", false)) {
                                                        if (new_tasks > 0) {
                                                            showNotification();
                                                            editor.putString(UserDetails.NOTIFICATION_DATE_TIME, dateTime);
                                                        }

                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The counter is stored as a string. This commit also
                                            // saves any timestamp put above, in one synchronous
                                            // write.
                                            editor.putString(UserDetails.NOTIFICATION_COUNTER_ATS, String.valueOf(new_tasks));
                                            editor.commit();
                                            Log.i("counter", String.valueOf(new_tasks));
                                            // When is_db_show is true, the reminder above is
                                            // skipped and an explicit broadcast with key ats goes
                                            // instead to this app's own package.
                                            if (pref.getBoolean("is_db_show", false)) {
                                                String packageName = getApplicationContext().getPackageName();
                                                Intent intent = new Intent();
                                                intent.setAction("com.app.kpgov.NOTIFY");
                                                intent.setPackage(packageName);
                                                intent.putExtra("key", "ats");
                                                sendBroadcast(intent);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<>();
                            params.put("public_key", UserDetails.PUBLIC_KEY);
                            params.put("hash", UserDetails.HASH);
                            params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                            Log.i("params", params.toString());
                            return params;
                        }


                    };
                    // Caching is off, so each poll reaches the server instead of reusing an
                    // earlier answer.
                    req.setShouldCache(false);
                    AppController.getInstance().addToRequestQueue(req);
                }
            }
        }

    }

    /**
     * The notification id and request code are both fixed at 0, so each reminder replaces the
     * previous one instead of stacking.
     */
    private void showNotification() {

        Intent intent = new Intent(this, MainDashboardActivity.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder posts on the low-importance channel 1003 created in onCreate; before
        // Android 8.0 the channel id is ignored.
        Notification notification = new NotificationCompat.Builder(this, "1003")
                .setSmallIcon(R.mipmap.logo_kp_gov)
                .setTicker("New notification")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("ActivityTracker")
                .setContentText("You have new notifications")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(0, notification);
    }

    /**
     * Returns date1 minus date2 in whole hours, truncated toward zero by long division. A date2 in
     * the future gives a negative value, which fails the four-hour test. Example: 5 h 30 min apart
     * gives 19,800,000 ms / 3,600,000 = 5.
     */
    public int getDifferenceHours(Date date1, Date date2) {
        long differenceMillis = date1.getTime() - date2.getTime();

        // Calculate the difference in hours
        long hours = differenceMillis / (1000 * 60 * 60);
        return (int) hours;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // schedules polling again.
        return START_STICKY;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network counts if it is connected or still connecting; only the mobile and Wi-Fi types
        // are checked.
        if (((mobile != null) && mobile.isConnectedOrConnecting()) || ((wifi != null) && wifi.isConnectedOrConnecting()))
            return true;
        else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("service", "destroyed");
        // This stops future polls; a request already queued is not cancelled here and may still
        // deliver its response.
        timer.cancel();

    }
}
