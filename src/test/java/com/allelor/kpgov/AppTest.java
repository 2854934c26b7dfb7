package com.allelor.kpgov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.others.UserDetails;
import com.hookedonplay.decoviewlib.DecoView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.BackEnd;

/** Base of the app's tests: the back-end stand-in on a free port, with the app's server setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackEnd backEnd;

    @Before
    public void startBackEnd() throws Exception {
        backEnd = new BackEnd().start(0);
        System.setProperty("kpgov.server", backEnd.url());
    }

    @After
    public void stopBackEnd() {
        System.clearProperty("kpgov.server");
        backEnd.stop();
    }

    /** Croutons wait in one manager for the whole run: one left showing would hold back every later test's. */
    @After
    public void clearCroutons() {
        Crouton.cancelAllCroutons();
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The app's timers run on Robolectric's clock, its replies and workers on real threads: advance the one,
        // wait for the other (TimeUnit's sleep is real; the app's and tests' own clock calls are Robolectric's).
        for (int i = 0; i < 500; i++) {
            main.idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            TimeUnit.MILLISECONDS.sleep(40);
        }
        throw new AssertionError("timed out");
    }

    /** Signs in through LoginActivity by username, as a user would; the profile is then in the app's preferences. */
    protected static void signIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rbtnUsername).performClick();
        ((EditText) login.findViewById(R.id.txt_username_new)).setText(username);
        ((EditText) login.findViewById(R.id.txt_password_new)).setText(password);
        login.findViewById(R.id.btn_signin_new).performClick();
        nextStarted(login);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Opens a screen as its starter would, with the intent's extras. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, (intent == null ? new Intent() : intent)
                .setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Pulls the screen down to refresh it, as a user would, and returns its refresh layout. */
    protected static SwipeRefreshLayout pull(Activity a) throws Exception {
        return pull(a, R.id.swipe_home);
    }

    /** Pulls the screen's refresh layout with this id down, as a user would, and returns it. */
    protected static SwipeRefreshLayout pull(Activity a, int id) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(id);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** How many series the ring holds. */
    protected static int series(DecoView view) throws Exception {
        Field f = DecoView.class.getDeclaredField("series");
        f.setAccessible(true);
        return ((List<?>) f.get(view)).size();
    }

    /** The next activity that the given one starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
