/*
 * Drives the main dashboard activity under Robolectric against the test back end, checking that
 * the header, the tiles and the counters follow the signed-in account's role and data. Each test
 * signs in, builds the activity through open, then reads views, launched intents, alert dialogs
 * and shared preferences. Offline cases point the kpgov.server system property at an address where
 * no server answers before building the activity, then set it back to the back end's URL so later
 * requests reach it again. A session end is checked through the started login intent and the
 * cleared preference keys.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.allelor.others.UserDetails;
import com.allelor.services.NotificationService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

public class DashboardTest extends AppTest {

    /**
     * setup runs create, start and resume, so views exist and the first requests have been sent.
     * The controller itself is returned so a test can drive later lifecycle steps such as pause
     * and resume.
     */
    private static ActivityController<MainDashboardActivity> open() {
        return Robolectric.buildActivity(MainDashboardActivity.class).setup();
    }

    /**
     * Clicks the view with the given id and returns whatever intent nextStarted reports for the
     * activity afterwards, so a caller can check which screen the tile opens.
     */
    private static Intent started(MainDashboardActivity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    /**
     * Builds one string from the visible tiles in a fixed order, so a role check is a single
     * comparison. Each entry name has "btn_" or "btn_main_" replaced by a space:
     * btn_main_file_tracking becomes " file_tracking" and btn_district_lookup becomes "
     * district_lookup". Hidden tiles add nothing.
     */
    private static String tiles(MainDashboardActivity a) {
        StringBuilder names = new StringBuilder();
        for (int id : new int[]{R.id.btn_main_activity_tracker, R.id.btn_district_lookup, R.id.btn_main_file_tracking,
                R.id.btn_main_complaints, R.id.btn_main_revenue, R.id.btn_main_inspection, R.id.btn_main_ggf}) {
            if (shown(a, id)) names.append(a.getResources().getResourceEntryName(id).replaceAll("btn_(main_)?", " "));
        }
        // Every name arrives with its own leading space, which already separates it from the one
        // before, so only the first space has to be trimmed.
        return names.toString().trim();
    }

    private static void drawer(MainDashboardActivity a, int item) {
        // Hands the menu item straight to the activity's selection handler, so no drawer needs to
        // be opened or animated first.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    private static AlertDialog dialog(String title) throws InterruptedException {
        // The title has to match as well, because a dialog from an earlier step in the same test
        // may still be the latest one. Null is checked first, since there is no latest dialog
        // before any has been shown.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dashboard whose first requests found no server; the server is back afterwards. */
    private ActivityController<MainDashboardActivity> openedOffline() throws Exception {
        // Set before open, so the requests the activity makes while it is being set up all go to
        // an address that does not answer.
        System.setProperty("kpgov.server", "http://127.0.0.1:1");
        ActivityController<MainDashboardActivity> controller = open();
        // Waits for at least two toasts from the failed requests before the address is switched
        // back. Otherwise an early request could still reach the back end.
        waitUntil(() -> ShadowToast.shownToastCount() >= 2);
        // Requests made from here on, on a later resume or a click, reach the test back end again.
        System.setProperty("kpgov.server", backEnd.url());
        return controller;
    }

    @Test
    public void headerAndTilesFollowTheRole() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dc = open().get();
        assertEquals("Amina Khan", text(dc, R.id.txt_user_fullname));
        assertEquals("Deputy Commissioner", text(dc, R.id.txt_user_designation));
        assertEquals("District Administration Peshawar", text(dc, R.id.txt_user_current_posted));
        // The expected value is computed the same way the screen is expected to compute it: whole
        // years from the service start date to today, so the check holds on any run date.
        assertEquals(Period.between(LocalDate.of(2006, 3, 1), LocalDate.now()).getYears() + " year(s)",
                text(dc, R.id.txt_service_years));
        // For the first account, five of the seven tiles are visible; district_lookup and
        // inspection are hidden.
        assertEquals("activity_tracker file_tracking complaints revenue ggf", tiles(dc));
        assertEquals(RevenueCaseActivity.class.getName(), started(dc, R.id.btn_revenue).getComponent().getClassName());
        ((NavigationView) dc.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // The header view clicked just above opens the profile editor.
        assertEquals(EditProfileActivity.class.getName(), nextStarted(dc).getComponent().getClassName());

        signIn("bilal", "secret2");
        MainDashboardActivity commissioner = open().get();
        // The second account's role swaps file_tracking and ggf for district_lookup and
        // inspection.
        assertEquals("activity_tracker district_lookup complaints revenue inspection", tiles(commissioner));
        assertEquals(InspectionActivity.class.getName(), started(commissioner, R.id.btn_inspection).getComponent().getClassName());
    }

    @Test
    public void countersAreTheSignedInUsers() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dc = open().get();
        // Each counter panel becomes visible only once its data has arrived, so every panel is
        // awaited before any number is read.
        waitUntil(() -> shown(dc, R.id.layout_task_counter_dashboard) && shown(dc, R.id.layout_fts_counter_dashboard)
                && shown(dc, R.id.layout_complaint_counter_dashboard) && shown(dc, R.id.layout_revenue_counter_dashboard)
                && shown(dc, R.id.layout_knowledgebase_counter_dashboard));
        // Each string is the total followed by its parts. For tasks, 3 is 1 pending, 1 overdue and
        // 1 completed.
        assertEquals("3 1 1 1", text(dc, R.id.txt_task_total) + " " + text(dc, R.id.txt_task_pending) + " "
                + text(dc, R.id.txt_task_over_due) + " " + text(dc, R.id.txt_task_completed));
        assertEquals("3 1 1 1", text(dc, R.id.txt_fts_pendency_total) + " " + text(dc, R.id.txt_fts_pendency_summary) + " "
                + text(dc, R.id.txt_fts_pendency_note) + " " + text(dc, R.id.txt_fts_pendency_other));
        assertEquals("8 1 1 5", text(dc, R.id.txt_comp_total) + " " + text(dc, R.id.txt_comp_new) + " "
                + text(dc, R.id.txt_comp_assigned) + " " + text(dc, R.id.txt_comp_resolved));
        // Revenue reads the total of 5, then in progress 2, suspended 1, in appeal 1 and disposed
        // off 1.
        assertEquals("5 2 1 1 1", text(dc, R.id.txt_total_cases) + " " + text(dc, R.id.txt_revenue_inprogress) + " "
                + text(dc, R.id.txt_revenue_suspended) + " " + text(dc, R.id.txt_revenue_inappeal) + " "
                + text(dc, R.id.txt_revenue_disposed_off));
        assertEquals("2 1 1", text(dc, R.id.txt_knowledgebase_total) + " " + text(dc, R.id.txt_knowledgebase_new) + " "
                + text(dc, R.id.txt_knowledgebase_opened));

        signIn("saima", "secret3");
        MainDashboardActivity cs = open().get();
        // The third account sees the inspection panel in place of the file and revenue panels.
        waitUntil(() -> shown(cs, R.id.layout_task_counter_dashboard) && shown(cs, R.id.layout_inspection_counter_dashboard)
                && shown(cs, R.id.layout_complaint_counter_dashboard) && shown(cs, R.id.layout_knowledgebase_counter_dashboard));
        assertEquals("8 2 3 3", text(cs, R.id.txt_task_total) + " " + text(cs, R.id.txt_task_pending) + " "
                + text(cs, R.id.txt_task_over_due) + " " + text(cs, R.id.txt_task_completed));
        assertEquals("5 3 2", text(cs, R.id.txt_total_inspections) + " " + text(cs, R.id.txt_administrative_inspections)
                + " " + text(cs, R.id.txt_regulatory_inspections));
        assertEquals("13 2 2 6", text(cs, R.id.txt_comp_total) + " " + text(cs, R.id.txt_comp_new) + " "
                + text(cs, R.id.txt_comp_assigned) + " " + text(cs, R.id.txt_comp_resolved));
        // For this account only the knowledge base total is checked.
        assertEquals("1", text(cs, R.id.txt_knowledgebase_total));
        assertEquals(TaskCountActivity.class.getName(), started(cs, R.id.btn_activity_tracker).getComponent().getClassName());
    }

    @Test
    public void lastCountersShowWithoutNetwork() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity online = open().get();
        waitUntil(() -> shown(online, R.id.layout_task_counter_dashboard) && shown(online, R.id.layout_fts_counter_dashboard));
        // No server answers from here on, so the counters asserted below can only come from what
        // the first dashboard kept.
        System.setProperty("kpgov.server", "http://127.0.0.1:1");
        MainDashboardActivity offline = open().get();
        waitUntil(() -> shown(offline, R.id.layout_task_counter_dashboard) && shown(offline, R.id.layout_fts_counter_dashboard));
        assertEquals("3", text(offline, R.id.txt_task_total));
        assertEquals("3", text(offline, R.id.txt_fts_pendency_total));
    }

    @Test
    public void fileCountersLoadedOnALaterResumeOpenFileTracking() throws Exception {
        signIn("amina", "secret1");
        ActivityController<MainDashboardActivity> controller = openedOffline();
        // Pausing and resuming after the server is back must reload the counters that failed when
        // the activity first opened.
        MainDashboardActivity dc = controller.pause().resume().get();
        waitUntil(() -> "3".equals(text(dc, R.id.txt_fts_pendency_total)) && "8".equals(text(dc, R.id.txt_comp_total)));
        Intent files = started(dc, R.id.btn_file_tracking);
        assertEquals(FileTrackingActivity.class.getName(), files.getComponent().getClassName());
        // The tile passes the file total to the next screen as the "total" extra, matching the
        // counter shown on the dashboard.
        assertEquals(3, files.getIntExtra("total", 0));
        assertEquals(View.VISIBLE, dc.findViewById(R.id.layout_complaint_counter_dashboard).getVisibility());
    }

    @Test
    public void expiredTokenSignsOut() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dc = openedOffline().get();
        // Tokens are flagged expired only after the dashboard has opened, so the request triggered
        // by the click is the first one that meets them.
        for (JsonObject token : backEnd.store.table("tokens")) token.addProperty("expired", true);
        dc.findViewById(R.id.btn_file_tracking).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(dc).getComponent().getClassName());
        // Signing out must clear the login flag as well as open the login screen.
        assertFalse(prefs().getBoolean(UserDetails.IS_USER_LOGIN, false));
    }

    @Test
    public void updateDialogOnlyForANewerRelease() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity current = open().get();
        drawer(current, R.id.nav_update);
        // With no release row stored, the drawer's update item reports that no update is
        // available. The neutral button closes that dialog.
        dialog("No update available").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        JsonObject release = new JsonObject();
        release.addProperty("latestVersion", "4.2.0");
        release.addProperty("latestVersionCode", 39);
        release.addProperty("releaseNotes", "Notices on the dashboard.");
        release.addProperty("url", "https://updates.example/kp_gov.apk");
        // After a release row is added, simply opening a new dashboard makes the update dialog
        // appear, without using the drawer.
        backEnd.store.table("dashboard_releases").add(release);
        MainDashboardActivity older = open().get();
        AlertDialog update = dialog("New update available");
        // The message puts "Release ", the version, a newline and then the release notes.
        assertTrue(shadowOf(update).getMessage().toString().contains("Release 4.2.0\nNotices on the dashboard."));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(older);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the app's store listing by package through ACTION_VIEW; the
        // release row's own url field is not used here.
        assertEquals("http://play.google.com/store/apps/details?id=com.allelor.kpgov", store.getDataString());
    }

    @Test
    public void sessionEndsTenDaysAfterSignIn() throws Exception {
        signIn("amina", "secret1");
        // Minus 11 days plus 10 gives yesterday's date, so the stored logout date has already
        // passed when the dashboard opens.
        prefs().edit().putString(UserDetails.USER_LOGOUT_DATETIME, LocalDate.now().minusDays(11).plusDays(10).toString()).commit();
        MainDashboardActivity dc = open().get();
        // The expiry is shown in a progress DialogFragment tagged "progress", and its text view
        // announces the logout.
        DialogFragment progress = (DialogFragment) dc.getSupportFragmentManager().findFragmentByTag("progress");
        assertEquals("Session expired. Logging out...",
                ((TextView) progress.getDialog().findViewById(R.id.loading_dialog_text)).getText().toString());
        assertEquals(LoginActivity.class.getName(), nextStarted(dc).getComponent().getClassName());
        // The stored user id is cleared along with the session.
        assertEquals("", prefs().getString(UserDetails.USER_ID_ATS, ""));
    }

    @Test
    public void signOutAsksFirst() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dc = open().get();
        drawer(dc, R.id.nav_logout);
        dialog("Logout").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the logout dialog starts nothing and leaves the stored user id in place.
        assertNull(shadowOf(dc).getNextStartedActivity());
        assertEquals("501", prefs().getString(UserDetails.USER_ID_ATS, ""));

        drawer(dc, R.id.nav_logout);
        dialog("Logout").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(dc).getComponent().getClassName());
        assertFalse(prefs().getBoolean(UserDetails.IS_USER_LOGIN, false));
        // Confirming the logout also stops NotificationService; the application shadow records
        // that stop.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
