/*
 * Exercises the screens a signed-in user reaches: notices with their attachments, the
 * notifications retry, profile editing, password change, service history and the retirement case.
 * Each test signs in through the inherited signIn, builds the activity with Robolectric, waits for
 * views that fill in after a network reply, and then checks both the UI and rows in the stub back
 * end's store, such as users and notice_views. The downloaded helper follows an attachment intent
 * into AttachmentActivity, presses Download and returns the URL handed to the viewer, so
 * attachments from notices and from service history are checked the same way.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.others.Hashing;
import com.allelor.others.UserDetails;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AppTest {

    /**
     * Reads the text of a TextView found under parent, which may be a whole activity or a single
     * list row.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first users row in the stub store whose username matches, so tests can read
     * server-side fields after an update.
     */
    private JsonObject user(String username) {
        return backEnd.store.where("users", "username", username).get(0);
    }

    /** The URL that the Download action hands to a viewer, for the page the viewer opens on. */
    private String downloaded(Intent starter) throws InterruptedException {
        // Storage permission is granted before the viewer is built, so the Download press is not
        // held up by a permission request; repeating the grant on later calls is harmless.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AttachmentActivity viewer = Robolectric.buildActivity(AttachmentActivity.class, starter).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        Intent view = nextStarted(viewer);
        // Requiring ACTION_VIEW makes sure the returned data string comes from a viewer intent,
        // not from some other started activity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void noticesListOpensOneWithItsAttachmentsAndMarksItViewed() throws Exception {
        signIn("amina", "secret1");
        KnowledgebaseListActivity list = Robolectric.buildActivity(KnowledgebaseListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.knowledgebase_recycler_view);
        // The rows come from a network reply, so the test waits until both notices are bound
        // before reading them.
        waitUntil(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        assertEquals("Revised office timings during Ramadan", text(first, R.id.txt_kb_title));
        // Only the first notice carries the viewed label; the second row's label is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lbl_viewed).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.lbl_viewed).getVisibility());

        first.findViewById(R.id.layout_kb_item).performClick();
        Intent open = nextStarted(list);
        assertEquals("1601", open.getStringExtra("notification_id"));
        KnowledgebaseDetailActivity detail = Robolectric.buildActivity(KnowledgebaseDetailActivity.class, open).setup().get();
        waitUntil(() -> detail.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        assertEquals("Circular", text(detail, R.id.txt_kb_category));
        assertEquals("2 Attachments", text(detail, R.id.txt_attachments_counts));
        // 501 is amina's ATS id, so opening the detail must have recorded a view of notice 1601
        // for her on the server.
        assertEquals("501", backEnd.store.where("notice_views", "notice_id", 1601).get(0).get("user_id").getAsString());

        detail.findViewById(R.id.btn_show_attachments).performClick();
        Intent attachments = nextStarted(detail);
        assertEquals(backEnd.url() + "/uploads/notifications/timings-order.pdf", downloaded(attachments));
        // The same intent is reused with index 1 to reach the second attachment; without the
        // extra, the first one was returned.
        attachments.putExtra("index", 1);
        assertEquals(backEnd.url() + "/uploads/notifications/duty-roster.jpg", downloaded(attachments));
    }

    @Test
    public void notificationsRetryShowsTheScreenAgain() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("No recent notifications", text(screen, R.id.empty_text));
        // showError is called directly to reach the error state without a failing request; retry
        // must then bring back the empty layout and hide the error layout.
        screen.showError("Unable to connect");
        screen.findViewById(R.id.error_retry).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void profileIsPrefilledAndUpdatedOnTheServer() throws Exception {
        signIn("amina", "secret1");
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Amina Khan", text(profile, R.id.txt_fullname));
        assertEquals("amina", text(profile, R.id.txt_username));
        assertEquals("amina.khan@gov.example", text(profile, R.id.txt_email));

        ((TextView) profile.findViewById(R.id.txt_email)).setText("");
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals("Email required", ((TextInputLayout) profile.findViewById(R.id.inputLayout_email)).getError());

        ((TextView) profile.findViewById(R.id.txt_username)).setText("aminak");
        ((TextView) profile.findViewById(R.id.txt_email)).setText("amina@kp.example");
        profile.findViewById(R.id.btn_update).performClick();
        // The activity finishes only after the update succeeds; the server row is then found under
        // the new username, and the stored login name follows it.
        waitUntil(profile::isFinishing);
        assertEquals("amina@kp.example", user("aminak").get("email").getAsString());
        assertEquals("aminak", prefs().getString(UserDetails.LOGIN_USER_NAME, ""));

        // A fresh activity must prefill the updated email, which shows the edit was stored and not
        // just left in the first screen's fields.
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("amina@kp.example", text(again, R.id.txt_email));
        again.findViewById(R.id.btn_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndChangesTheSignIn() throws Exception {
        signIn("amina", "secret1");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.txt_old_password)).setText("secret9");
        ((TextView) screen.findViewById(R.id.txt_new_password)).setText("newpass7");
        ((TextView) screen.findViewById(R.id.txt_new_confirm_password)).setText("newpass7");
        screen.findViewById(R.id.btn_change_password_submit).performClick();
        assertEquals("Correct Old Password required",
                ((TextInputLayout) screen.findViewById(R.id.inputLayout_old_password)).getError());

        ((TextView) screen.findViewById(R.id.txt_old_password)).setText("secret1");
        screen.findViewById(R.id.btn_change_password_submit).performClick();
        waitUntil(screen::isFinishing);
        // The server holds the new password as typed, while the preferences keep SHA1 of MD5 of
        // it, as at sign-in.
        assertEquals("newpass7", user("amina").get("password").getAsString());
        assertEquals(Hashing.SHA1(Hashing.MD5("newpass7")), prefs().getString(UserDetails.USER_PASSWORD, ""));
        // The test ends by signing in with the new password.
        signIn("amina", "newpass7");
    }

    @Test
    public void serviceHistoryFromTheServerWithItsFileAndRetirementCase() throws Exception {
        signIn("amina", "secret1");
        // An empty cached history makes the screen open on its no-history message, so retry has to
        // fetch the entries from the server.
        prefs().edit().putString(UserDetails.SERVICE_HISTORY, "[]").commit();
        ServiceHistoryActivity screen = Robolectric.buildActivity(ServiceHistoryActivity.class).setup().get();
        assertEquals("No Service History found", text(screen, R.id.error_text));
        screen.findViewById(R.id.error_retry).performClick();
        ViewGroup rows = screen.findViewById(R.id.layout_service);
        waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        // Year headers and entries share one container: child 0 is the 2021 header and child 1 its
        // first entry.
        assertEquals("2021", text(rows.getChildAt(0), R.id.txt_header_year));
        assertEquals("Deputy Commissioner", text(rows.getChildAt(1), R.id.txt_designation));
        assertEquals("Posting notification", text(rows.getChildAt(1), R.id.txt_file));
        // The entry at child 3 has no file, so its file label is hidden rather than left empty.
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.txt_file).getVisibility());

        rows.getChildAt(1).findViewById(R.id.txt_file).performClick();
        // Clicking the file label starts an attachment intent, which downloaded follows to the
        // file's URL under the server's uploads path.
        assertEquals(backEnd.url() + "/uploads/service_history/2021/dc-peshawar.pdf", downloaded(nextStarted(screen)));
        screen.findViewById(R.id.btn_retirement_case).performClick();
        assertEquals(RetirementCaseActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void serviceHistoryShowsOneHeaderPerYear() throws Exception {
        signIn("amina", "secret1");
        // Three entries in two years (2019, 2019, 2015) should give two headers plus three
        // entries, so five children in all.
        prefs().edit().putString(UserDetails.SERVICE_HISTORY, "[{\"designation\":{\"designation_title\":\"Secretary\"},"
                + "\"joining_date\":\"2019-05-01\"},{\"department\":{\"title\":\"Home Department\"},\"joining_date\":\"2019-02-01\"},"
                + "{\"designation\":{\"designation_title\":\"Section Officer\"},\"joining_date\":\"2015-01-01\"}]").commit();
        ServiceHistoryActivity screen = Robolectric.buildActivity(ServiceHistoryActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.layout_service);
        int headers = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A child counts as a header when it contains the year text view.
            if (rows.getChildAt(i).findViewById(R.id.txt_header_year) != null) headers++;
        }
        assertEquals(2, headers);
        assertEquals(5, rows.getChildCount());
    }

    @Test
    public void retirementCaseShowsItsChecklistAndProgress() throws Exception {
        signIn("saima", "secret3");
        RetirementCaseActivity screen = Robolectric.buildActivity(RetirementCaseActivity.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.layout_retirement_main).getVisibility() == View.VISIBLE);
        assertEquals("Progress: 75 %", text(screen, R.id.txt_case_progress));
        ViewGroup checks = screen.findViewById(R.id.layout_checkList);
        assertEquals(4, checks.getChildCount());
        // Checklist titles are numbered from 1, so the item at index 2 reads "3.".
        assertEquals("3. Bank account", text(checks.getChildAt(2), R.id.txt_checkList_title));
        assertEquals("Bank of Khyber, Civil Secretariat branch", text(checks.getChildAt(2), R.id.txt_checkList_details));
        assertEquals("Pending", text(checks.getChildAt(3), R.id.txt_checkStatus));
    }

}
