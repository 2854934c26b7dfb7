/*
 * Drives LoginActivity under Robolectric through its three identity modes (personnel number, CNIC
 * and username) and checks what follows a sign-in: the dashboard start, the profile fields written
 * to shared preferences, the server's error text, the shape of the request and the check on an
 * empty field. Every test goes through the private signIn helper, which builds a fresh activity,
 * fills the form and presses sign-in. The assertions then read the activity's next started intent,
 * the inherited prefs(), or requests recorded by the stub back end.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.allelor.others.Hashing;
import com.allelor.others.UserDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class LoginTest extends AppTest {

    /**
     * kind is the radio button that picks the identity mode and field is the EditText for that
     * mode; the mode is clicked before any text is typed. The password field and sign-in button
     * are the same in every mode, and the activity is returned so tests can read its views and
     * started intents.
     */
    private LoginActivity signIn(int kind, int field, String identity, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(kind).performClick();
        ((EditText) login.findViewById(field)).setText(identity);
        ((EditText) login.findViewById(R.id.txt_password_new)).setText(password);
        login.findViewById(R.id.btn_signin_new).performClick();
        return login;
    }

    @Test
    public void signsInByPersonnelNumberAndStoresTheProfile() throws Exception {
        LoginActivity login = signIn(R.id.rbtnPersonalNo, R.id.txt_personal_no_new, "100101", "secret1");
        assertEquals(MainDashboardActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SharedPreferences pref = prefs();
        assertEquals("Amina Khan", pref.getString(UserDetails.USER_NAME, ""));
        assertEquals("Deputy Commissioner", pref.getString(UserDetails.USER_CURRENT_DESIGNATION, ""));
        assertEquals("8", pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""));
        assertEquals("501", pref.getString(UserDetails.USER_ID_ATS, ""));
        assertEquals("Village Pabbi, Nowshera", pref.getString(UserDetails.USER_PERMANENT_ADDRESS, ""));
        assertEquals("amina", pref.getString(UserDetails.LOGIN_USER_NAME, ""));
        // The password is stored hashed, never as typed: "secret1" is saved as SHA1 of MD5 of
        // "secret1".
        assertEquals(Hashing.SHA1(Hashing.MD5("secret1")), pref.getString(UserDetails.USER_PASSWORD, ""));
        // Only checked to be non-empty, not for a particular value.
        assertFalse(pref.getString(UserDetails.USER_CALCUALTED_SERVICE, "").isEmpty());
        // Id 502 differs from the signed-in user's ATS id 501, yet its title resolves right after
        // this sign-in.
        assertEquals("Commissioner Mardan Division", com.allelor.others.Utils.getIPMSUserTitle(login, "502"));
    }

    @Test
    public void signsInByCnicThroughItsMask() throws Exception {
        // The CNIC is typed as 13 bare digits with no separators, leaving any formatting to the
        // field's mask.
        LoginActivity login = signIn(R.id.rbtnCnicNo, R.id.txt_cnic_new, "1710176543213", "secret2");
        assertEquals(MainDashboardActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Bilal Ahmad", prefs().getString(UserDetails.USER_NAME, ""));
    }

    @Test
    public void signsInByUsername() throws Exception {
        LoginActivity login = signIn(R.id.rbtnUsername, R.id.txt_username_new, "saima", "secret3");
        assertEquals(MainDashboardActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Chief Secretary", prefs().getString(UserDetails.USER_CURRENT_DESIGNATION, ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = signIn(R.id.rbtnPersonalNo, R.id.txt_personal_no_new, "100101", "wrong");
        // The crouton view only exists once the response has arrived, so the test waits for it
        // before reading its text.
        waitUntil(() -> login.findViewById(R.id.txtInfoCrouton) != null);
        assertEquals("Invalid identity or password", ((TextView) login.findViewById(R.id.txtInfoCrouton)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in must leave the logged-in flag at its default of false.
        assertFalse(prefs().getBoolean(UserDetails.IS_USER_LOGIN, false));
    }

    @Test
    public void signInSendsThePasswordInTheFormNotInTheUrl() throws Exception {
        // Slot 0 gets the request's query string and slot 1 the password form parameter; an array
        // is used because the lambda can only capture effectively final locals.
        String[] sent = new String[2];
        // Replaces the login route with a recorder that answers with an error, so no dashboard
        // start follows.
        backEnd.on("/api/employees/portal/v1/login", req -> {
            sent[0] = String.valueOf(req.query);
            sent[1] = req.p("password");
            return Map.of("error", true, "message", "Invalid identity or password");
        });
        signIn(R.id.rbtnPersonalNo, R.id.txt_personal_no_new, "100101", "secret1");
        // sent[1] is filled only once the request reaches the stub, so waiting on it ensures both
        // slots are set.
        waitUntil(() -> sent[1] != null);
        assertEquals("secret1", sent[1]);
        // String.valueOf turns a missing query into "null", so contains still runs when the URL
        // has no query at all.
        assertFalse(sent[0].contains("secret1"));
    }

    @Test
    public void emptyPersonnelNumberIsRefusedBeforeAnyRequest() {
        LoginActivity login = signIn(R.id.rbtnPersonalNo, R.id.txt_personal_no_new, "", "secret1");
        assertEquals("Personnel No required",
                ((TextView) login.findViewById(R.id.lbl_pno_cnic_username_error)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
