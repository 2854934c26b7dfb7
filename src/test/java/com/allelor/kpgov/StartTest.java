/*
 * Checks where SplashActivity sends the app at launch, based on the sign-in flag in the user
 * preferences and on a task_id extra like the one a notification carries. Each test builds the
 * splash with Robolectric and reads the next activity it started. signedIn writes the flag and a
 * user id before the splash is built, since the splash reads them during its run. The last test
 * recreates the splash mid-countdown and checks that sign-in opens only once.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allelor.others.UserDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class StartTest extends AppTest {

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.allelor.kpgov");
    }

    private static void signedIn() {
        // commit writes synchronously, so the values are in place before the splash is built and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(UserDetails.IS_USER_LOGIN, true).putString(UserDetails.USER_ID_ATS, "501").commit();
    }

    private static String opened(Intent launch) throws InterruptedException {
        // Returns only the class name of the first activity the splash started.
        return nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get()).getComponent().getClassName();
    }

    @Test
    public void launcherOpensSignInWhenSignedOut() throws Exception {
        assertEquals(LoginActivity.class.getName(), opened(launcher()));
    }

    @Test
    public void launcherOpensTheDashboardWhenSignedIn() throws Exception {
        signedIn();
        assertEquals(MainDashboardActivity.class.getName(), opened(launcher()));
    }

    @Test
    public void notificationOpensItsTaskWhenSignedIn() throws Exception {
        signedIn();
        Intent task = nextStarted(Robolectric.buildActivity(SplashActivity.class, launcher().putExtra("task_id", "7"))
                .setup().get());
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("7", task.getStringExtra("task_id"));
        // The user id comes from the preferences ("501", written by signedIn), not from the launch
        // intent.
        assertEquals("501", task.getStringExtra("user_id"));
        assertTrue(task.getBooleanExtra("show_complete", false));
    }

    @Test
    public void notificationOpensSignInWhenSignedOut() throws Exception {
        assertEquals(LoginActivity.class.getName(), opened(launcher().putExtra("task_id", "7")));
    }

    /** How far the splash's countdown has run, out of 100. */
    private static int countdown(SplashActivity splash) {
        try {
            // Reads the private progressStatus field by reflection; the countdown is complete at
            // 100.
            Field f = SplashActivity.class.getDeclaredField("progressStatus");
            f.setAccessible(true);
            return f.getInt(splash);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void splashRecreatedDuringTheCountdownOpensSignInOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        SplashActivity first = splash.get();
        // recreate yields a second instance while the first one's countdown can still be running.
        SplashActivity second = splash.recreate().get();
        // Both conditions must hold, the second instance finishing and the first one's counter
        // reaching 100, so a timer from either instance has had its chance to fire.
        waitUntil(() -> second.isFinishing() && countdown(first) >= 100);
        // Idling the main looper runs any posted tasks that are still waiting, so a late second
        // start would already be queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // A second start from either instance would show up here as a non-null intent.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
