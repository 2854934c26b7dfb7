/*
 * Static helpers used across screens: role lists by designation id, date parsing and arithmetic,
 * number and size formatting, file extensions and MIME types, small view animations, lookups in
 * task-user lists and in the stored users JSON, and a delayed session-expiry logout. The
 * string-based date methods all go through parse, which returns null on any failure, so they
 * return 0, an empty string or false instead of throwing. Both beginSessionExpired methods wait,
 * dismiss their progress UI and then call logout, which clears the preference file and reopens the
 * login screen.
 */
package com.allelor.others;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.allelor.data.User;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.kpgov.LoginActivity;
import com.allelor.services.NotificationService;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    public static String[] months = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
     */
    public static String[] months_short = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Task status value for completed, compared against User.getTask_status.
     */
    private static final int STATUS_COMPLETED = 2;

    // designation ids allowed into each module (8/129/39 as in RevenueCaseActivity, 1 the CS role)
    public static List<String> getAllowedRoles_ats() {
        // Each call returns a new fixed-size list, so add or remove on it throws.
        return Arrays.asList("8", "39", "129", "11", "12", "13", "14");
    }

    public static List<String> getAllowedRoles_cs_ats() {
        return Arrays.asList("1");
    }

    public static List<String> getAllowedRoles_distLookup() {
        return Arrays.asList("129");
    }

    public static List<String> getAllowedRoles_complaints() {
        return Arrays.asList("8", "39", "129");
    }

    public static List<String> getAllowedRoles_ggf() {
        return Arrays.asList("8", "11");
    }

    public static List<String> getAllowedRoles_fileTracking() {
        return Arrays.asList("8", "11", "12", "13");
    }

    public static List<String> getAllowedRoles_revenue() {
        return Arrays.asList("8", "39", "129");
    }

    public static List<String> getAllowedRoles_inspection() {
        return Arrays.asList("39", "129", "14");
    }

    public static List<String> hideServiceHistory_roles() {
        return Arrays.asList("1");
    }

    /**
     * A new formatter on each call means no formatter is shared between threads. Any exception,
     * including a null value or a bad pattern, gives null, and parsing is lenient, so an
     * out-of-range field rolls over instead of failing.
     */
    private static Date parse(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null when the date does not parse, which each caller below checks.
     */
    private static Calendar calendar(String date, String pattern) {
        Date d = parse(date, pattern);
        if (d == null)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate) {
        Date date = parse(inputDate, inputFormat);
        // Output uses the device's default locale and time zone.
        return date == null ? "" : new SimpleDateFormat(outputFormat).format(date);
    }

    public static int getDate(String date, String pattern) {
        Calendar cal = calendar(date, pattern);
        // DAY_OF_MONTH starts at 1, so 0 marks a value that did not parse.
        return cal == null ? 0 : cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getMonth(String date, String pattern) {
        Calendar cal = calendar(date, pattern);
        return cal == null ? "" : months_short[cal.get(Calendar.MONTH)];
    }

    public static int getYear(String date, String pattern) {
        Calendar cal = calendar(date, pattern);
        return cal == null ? 0 : cal.get(Calendar.YEAR);
    }

    public static String dayName(String date, String pattern) {
        // "EEEE" gives the full weekday name in the default locale, or an empty string when the
        // date does not parse.
        return formattedDateFromString(pattern, "EEEE", date);
    }

    public static long daysBetween(Date from, Date to) {
        // Whole days, truncated toward zero: 36 hours gives 1, and -36 hours gives -1.
        return (to.getTime() - from.getTime()) / DAY_MILLIS;
    }

    public static float count_days(Date from, Date to) {
        // Fractional days: 36 hours gives 1.5.
        return (to.getTime() - from.getTime()) / (float) DAY_MILLIS;
    }

    public static boolean is_expired(String dueDateTime) {
        // Only the yyyy-MM-dd HH:mm:ss form is read, in the device time zone; an unparseable or
        // null value counts as not expired.
        Date due = parse(dueDateTime, "yyyy-MM-dd HH:mm:ss");
        return due != null && new Date().after(due);
    }

    public static String prettyCount(Number number) {
        // Any fraction is dropped by longValue before scaling.
        long value = number.longValue();
        double d = value;
        int i = 0;
        // Divides by 1000 at most four times: 999 gives "999", 1,530,000 gives "1.5M", -1500 gives
        // "-1.5k", and 10^15 gives "1000T" because the suffixes stop at T.
        while (Math.abs(d) >= 1000 && i < 4) {
            d /= 1000;
            i++;
        }
        return i == 0 ? String.valueOf(value) : new DecimalFormat("0.#").format(d) + "kMBT".charAt(i - 1);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi is divided by the 160 dpi baseline: on a 480 dpi screen, 10 dp gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static String getFileExt(String fileName) {
        if (fileName == null)
            return "";
        String name = fileName;
        // The query string is dropped first, so "photo.JPG?s=1" gives "jpg".
        int q = name.indexOf('?');
        if (q >= 0)
            name = name.substring(0, q);
        int dot = name.lastIndexOf('.');
        // A dot before the last '/' belongs to a folder name: "a/b.c/file" gives "". A name ending
        // in a dot also gives "".
        if (dot < 0 || dot < name.lastIndexOf('/'))
            return "";
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getExt(String fileName) {
        return getFileExt(fileName);
    }

    public static String getMimeType(String path) {
        String ext = getFileExt(path);
        if (ext.isEmpty() && path != null)
            ext = path.toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /**
     * The first match in the map's iteration order wins; no match returns an empty string, not
     * null.
     */
    public static Object getKeyFromValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value))
                return entry.getKey();
        }
        return "";
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service that the system
            // reports.
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static void startCounters(final TextView textView, int count) {
        // The text counts from 0 up to count over one second, updated on each animation frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public static void startScaleAnimation(Context context, View view) {
        // Grows from half size to full size about the view's center, overshooting slightly before
        // it settles.
        ScaleAnimation anim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(context, android.R.anim.overshoot_interpolator);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    public static Animation getBlinkAnimation() {
        return getBlinkAnimation(500);
    }

    public static Animation getBlinkAnimation(int duration) {
        // Fades between transparent and opaque, reversing each cycle, and keeps running until
        // cleared from the view.
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    public static void setLayoutAnimSlidedownfromtop(ViewGroup panel, Context context) {
        AnimationSet set = new AnimationSet(true);
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        set.addAnimation(fade);
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(300);
        set.addAnimation(slide);
        // Each child starts 0.25 of the 300 ms duration, or 75 ms, after the one before, fading in
        // while sliding down from one of its own heights above.
        panel.setLayoutAnimation(new LayoutAnimationController(set, 0.25f));
        panel.scheduleLayoutAnimation();
    }

    /**
     * The task user's entry for userId is completed (status 2).
     */
    public static boolean check_user_status(Context context, List<User> users, String userId) {
        User user = findUser(users, userId);
        return user != null && user.getTask_status() == STATUS_COMPLETED;
    }

    public static String check_user_task_completion_date(Context context, List<User> users, String userId) {
        User user = findUser(users, userId);
        // Empty string when no entry matches userId.
        return user == null ? "" : user.getTask_completion_date();
    }

    private static User findUser(List<User> users, String userId) {
        if (users != null) {
            for (User user : users) {
                // Compares String.valueOf of the stored id with userId; the first match wins, and
                // a null userId never matches.
                if (String.valueOf(user.getUser_id()).equals(userId))
                    return user;
            }
        }
        return null;
    }

    /**
     * A user's title from the users list stored at login.
     */
    public static String getIPMSUserTitle(Context context, String userId) {
        String json = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(UserDetails.ALL_USERS_IPMS_JSON, "");
        try {
            // An empty or malformed stored value throws JSONException, which is caught here, so
            // the result is an empty string, as it is for an unknown id.
            JSONArray users = new JSONArray(json);
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.optString(UserDetails.ATS_USER_ARRAY[0]).equals(userId))
                    return user.optString(UserDetails.ATS_USER_ARRAY[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void beginSessionExpired(int delay, final Activity activity, final CustomProgressDialogFragment dialog) {
        // delay is in tenths of a second: a delay of 30 waits 3,000 ms before logging out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss avoids an exception if the activity state was saved
                // before the delay ended.
                dialog.dismissAllowingStateLoss();
                logout(activity);
            }
        }, delay * 100L);
    }

    public static void beginSessionExpired_new(int delay, final Activity activity, final KProgressHUD hud) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
                logout(activity);
            }
        }, delay * 100L);
    }

    // clears the stored sign-in and returns to the login screen
    private static void logout(Activity activity) {
        // commit writes synchronously, so every stored key, sign-in included, is gone before the
        // login screen starts.
        activity.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        activity.stopService(new Intent(activity, NotificationService.class));
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so Back cannot
        // return to the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
