package com.allelor.kpgov;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host (README, Start): the back-end stand-in, then the launcher's activity, following each
 * screen it hands over to, and a sign-in with a seeded user. Run by name only.
 */
public class StartApp extends AppTest {

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen: " + screen.getSimpleName());
        return activity;
    }

    @Test
    public void start() throws Exception {
        System.out.println("back end: " + backEnd.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.allelor.kpgov");
        Activity login = open(nextStarted(open(launch)));
        login.findViewById(R.id.rbtnUsername).performClick();
        ((EditText) login.findViewById(R.id.txt_username_new)).setText("amina");
        ((EditText) login.findViewById(R.id.txt_password_new)).setText("secret1");
        System.out.println("signing in as amina");
        login.findViewById(R.id.btn_signin_new).performClick();
        open(nextStarted(login));
    }
}
