/*
 * Shows the launch screen, installs process-wide HTTPS defaults, stores the Firebase instance-id
 * token in shared preferences, and then routes to the next screen. With a task_id extra and a
 * logged-in user, it goes straight to TaskDetailActivity. Otherwise beginYourTask counts to 100 on
 * a background thread, sleeping 5 ms per step for a logged-in user and 65 ms otherwise. It then
 * posts to the main thread, which opens MainDashboardActivity or LoginActivity according to the
 * login flag. The destroyed flag, set in onDestroy, stops that final step from opening a screen
 * after the activity is gone.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.eftimoff.androidplayer.Player;
import com.eftimoff.androidplayer.actions.property.PropertyAction;
import com.eftimoff.androidplayer.listeners.PlayerEndListener;
import com.eftimoff.androidplayer.listeners.PlayerStartListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.allelor.others.UserDetails;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SplashActivity extends AppCompatActivity {

     private static int SPLASH_TIME_OUT = 65;

    /**
     * Captured when the class loads, before handleSSLHandshake swaps in its own verifier, so the
     * replacement can still delegate to the platform's original check.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private ProgressWheel progressWheel;
    private ImageView iv;
    private LinearLayout layout;
    private int progressStatus = 0; // progress counter, the splash ends at 100
    private Handler myHandler = new Handler();
    private SharedPreferences pref;
    /**
     * Static, so it is shared across instances; beginYourTask resets it to 0 before each
     * countdown.
     */
    private static int myProgress;
    /**
     * Read on the main thread by the final routing step; once onDestroy has set it, a splash
     * closed early opens no further screen.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        // Runs before any network use so that later HttpsURLConnection connections in the process
        // pick up the new defaults.
        handleSSLHandshake();
        iv = (ImageView) findViewById(R.id.logo);
        layout = (LinearLayout) findViewById(R.id.splash_title_detail_layout);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel_splash);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A task_id extra marks a launch carrying a task; title and body are copied too, but
            // only task_id is read below.
            if(extras.containsKey("task_id")) {
                Map<String, String> intent_data = new HashMap<String, String>();
                intent_data.put("title", extras.getString("title"));
                intent_data.put("body", extras.getString("body"));
                if (extras.containsKey("task_id")) {
                    intent_data.put("task_id", extras.getString("task_id"));
                }
                // A logged-in user skips the countdown and opens the task directly.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing TaskDetailActivity in the task and
                // closes the activities above it.
                if (pref.getBoolean(UserDetails.IS_USER_LOGIN, false)) {
                    if (intent_data.containsKey("task_id")) {
                        Intent intent = new Intent(SplashActivity.this, TaskDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("task_id", intent_data.get("task_id"));
                        bundle.putBoolean("show_complete", true);
                        bundle.putBoolean("show_users", false);
                        // The stored user id, or an empty string when none is stored, is passed
                        // along with the task id.
                        bundle.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Without a login the task is not opened; the 65 ms-per-step countdown runs,
                    // about 6.5 s in total, and ends at LoginActivity.
                    beginYourTask(65);
                }
            } else {
                // Extras without task_id: a logged-in user gets the short countdown, 5 ms × 100
                // steps ≈ 0.5 s, with the wheel hidden.
                if (pref.getBoolean(UserDetails.IS_USER_LOGIN, false)) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    beginYourTask(5);
                } else {
                    beginYourTask(65);
                }
            }

        }

        // Requested on every launch. The success callback is tied to this activity, and commit
        // writes the token synchronously under PLAYER_ID. No failure listener is attached, so a
        // failed fetch leaves the stored value unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", "received");
                        SharedPreferences.Editor edit_pref = pref.edit();
                        edit_pref.putString(UserDetails.PLAYER_ID, newToken );
                        edit_pref.commit();
                    }
                });

        // A launch with no extras follows the same timing rules as the extras-without-task_id
        // branch above.
        if (extras == null) {
            if (pref.getBoolean(UserDetails.IS_USER_LOGIN, false)) {
                progressWheel.setVisibility(View.INVISIBLE);
                beginYourTask(5);
            } else {
                beginYourTask(65);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume_splash", "hello_spalsh");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("onRestart_splash", "hello_spalsh");
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that a routing runnable still queued on myHandler sees it
        // and returns early.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Installs the default SSL socket factory and hostname verifier for https connections
     */
    public static void handleSSLHandshake() {
        // Any exception is swallowed, so the method returns normally whether or not the defaults
        // were replaced.
        try {
            // Passing a null KeyStore makes the factory load the platform's default trusted
            // certificates.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify (String hostname, SSLSession session){
                    // A host passes only if it is on the fixed list below and also passes the
                    // platform's own check; every other name is refused for HttpsURLConnection.
                    return isListedHost(hostname) && DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
                }

                // Compares case-insensitively against a fixed set of host names and IP addresses.
                // Anything else returns false, including a subdomain of a listed name, because the
                // match is exact equality.
                private boolean isListedHost(String hostname) {
                    if (hostname.equalsIgnoreCase("tasks.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("inspections.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("portal.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("203.0.113.10")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("hr.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("cp.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("203.0.113.20")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("cdn.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("cdn2.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("api.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("mock.example")) {
                        return true;
                    } else if (hostname.equalsIgnoreCase("api.onesignal.com")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fades the whole splash layout with the alpha animation resource, then runs animateSampleOne
     * on the wheel, title and logo.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        FrameLayout l = (FrameLayout) findViewById(R.id.splash_layout);
        // The animation is reset and any running animation is cleared, so this one starts from its
        // beginning.
        l.clearAnimation();
        l.startAnimation(anim);
        animateSampleOne(progressWheel, layout, iv);
    }

    private PlayerStartListener playerStartListener = new PlayerStartListener() {
        @Override
        public void onStart() {


        }
    };

    private PlayerEndListener playerEndListener = new PlayerEndListener() {
        @Override
        public void onEnd() {


        }
    };

    /**
     * Plays three property actions in sequence, each starting after the previous one via then().
     * The logo rises 200 px while fading to 0.4 alpha over 550 ms. The title then scales to
     * nothing over 550 ms. Finally the wheel drops 500 px and fades out over 350 ms, about 1.45 s
     * in all.
     */
    private void animateSampleOne(final View progress_wheel, final View layoutTitle, final View ivLogo) {
        PropertyAction propertyActionLayoutTitle = PropertyAction.newPropertyAction(layoutTitle)
                .scaleX(0)
                .scaleY(0)
                .duration(550)
                .interpolator(new AccelerateDecelerateInterpolator())
                .build();

        PropertyAction propertyActionLogo = PropertyAction.newPropertyAction(ivLogo)
                .interpolator(new DecelerateInterpolator())
                .translationY(-200)
                .duration(550)
                .alpha(0.4f)
                .build();

        PropertyAction propertyActionProgress = PropertyAction.newPropertyAction(progress_wheel)
                .translationY(500)
                .duration(350)
                .alpha(0)
                .build();

        Player.init().animate(propertyActionLogo)
                .then()
                .animate(propertyActionLayoutTitle)
                .then()
                .animate(propertyActionProgress)
                .play();
    }

    /**
     * Follows the same three-stage order as animateSampleOne, with 750 ms steps. The logo begins
     * after a 1233 ms delay. The title turns half a revolution while shrinking to a tenth and
     * sliding 200 px left. The wheel drops 200 px and fades out.
     */
    private void animateSampleThree(final View ivLogo, final View layoutTitle, final View progress_wheel) {
        PropertyAction propertyActionLogo = PropertyAction.newPropertyAction(ivLogo)
                .interpolator(new DecelerateInterpolator())
                .translationY(-200)
                .duration(750)
                .delay(1233)
                .alpha(0.4f)
                .build();

        PropertyAction propertyActionProgress = PropertyAction.newPropertyAction(progress_wheel)
                .translationY(200)
                .duration(750)
                .alpha(0)
                .build();

        PropertyAction propertyActionLayoutTitle = PropertyAction.newPropertyAction(layoutTitle)
                .rotation(-180f)
                .scaleX(0.1f)
                .scaleY(0.1f)
                .translationX(-200)
                .duration(750)
                .build();


        Player.init().setPlayerStartListener(playerStartListener).
                setPlayerEndListener(playerEndListener).
                animate(propertyActionLogo)
                .then()
                .animate(propertyActionLayoutTitle)
                .then()
                .animate(propertyActionProgress)
                .play();
    }

    /**
     * TIME_OUT is the sleep per step in milliseconds, and the count runs 100 steps, so 65 gives
     * about 6.5 s and 5 about 0.5 s before routing.
     */
    public void beginYourTask(final int TIME_OUT) {
        // progressStatus is an instance field that starts at 0, so the first call on an instance
        // runs all 100 steps.
        myProgress=0;
        // counts up in a background thread, sleeping TIME_OUT ms per step, then opens the next screen
        new Thread(new Runnable() {
            public void run() {
                // Each pass sleeps, then copies the incremented static counter into
                // progressStatus; the loop stops once the counter reaches 100.
                while (progressStatus < 100) {
                    progressStatus = performTask();
                    myHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                }

                // myHandler is a handler working with the main User Interface
                myHandler.post(new Runnable() {
                    public void run() {
                        //switching Activity
                        if (destroyed) {
                            return;
                        }
                        // The login flag is read again here, so the flag's value at the end of the
                        // countdown picks the target. Both branches finish the splash, so Back
                        // does not return to it.
                        if (!pref.getBoolean(UserDetails.IS_USER_LOGIN, false)) {
                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            SplashActivity.this.finish();
                        } else  {
                            Intent i = new Intent(SplashActivity.this, MainDashboardActivity.class);
                            startActivity(i);
                            SplashActivity.this.finish();
                        }
                    }
                });
            }

            // Sleeps TIME_OUT ms and returns the next count. An interrupt only cuts that sleep
            // short, and the counting carries on.
            private int performTask() {
                try {
                    Thread.sleep(TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ++myProgress;

            }
        }).start();
    }
}
