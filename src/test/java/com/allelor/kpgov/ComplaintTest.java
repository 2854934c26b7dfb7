/*
 * Exercises the complaint screens end to end against the stub back end that AppTest starts. Each
 * test opens an activity with the extras its starter would pass, then uses waitUntil to let the
 * asynchronous loads land before reading views. It clicks through the screens and checks the
 * intent each one started next. Multi-screen flows chain by handing that started intent to open(),
 * so one screen's output becomes the next one's input. Some tests sign in first, because the
 * preferences that signIn writes decide which user the server answers for. Two tests replace a
 * back-end route to inject failures.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.adapters.ComplaintListCSAdapter;
import com.allelor.adapters.ComplaintListSatisfiedCSAdapter;
import com.allelor.others.UserDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.BackEnd;

public class ComplaintTest extends AppTest {

    /**
     * The View overload of AppTest's text helper, for reading fields inside a list row or a
     * dashboard row rather than a whole activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The generic findViewById infers RecyclerView from the return type, so a wrong id surfaces
     * here as a ClassCastException.
     */
    private static RecyclerView rows(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView rv, int position) throws InterruptedException {
        // scrollToPosition only requests the scroll; the holder exists after a later layout pass,
        // which the looper runs inside waitUntil.
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // The second lookup is safe to dereference because the wait above returned only once it
        // was non-null.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The complaint ids in a portal list, scrolling it down so that it asks for its next pages. */
    private static List<Integer> ids(RecyclerView rv) {
        // A scroll far past the end reaches the bottom, which is where the lists ask for their
        // next page. Inside waitUntil this runs on every poll, so the id list grows page by page
        // until it matches.
        rv.scrollBy(0, 100000);
        List<Integer> ids = new ArrayList<>();
        RecyclerView.Adapter<?> a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Only the two portal adapters are expected here: the status lists use
            // ComplaintListCSAdapter, and the feedback lists use ComplaintListSatisfiedCSAdapter.
            ids.add((a instanceof ComplaintListCSAdapter ? ((ComplaintListCSAdapter) a).getItem(i)
                    : ((ComplaintListSatisfiedCSAdapter) a).getItem(i)).getId());
        }
        return ids;
    }

    /**
     * The tests pass status 0 for all complaints, 3 for resolved, 5 for a list the stub returns
     * empty, and 6 and 7 for the satisfied and unsatisfied feedback lists. Department 60 is the
     * district the CS drill-down ends on.
     */
    private static Intent list(int status) {
        return new Intent().putExtra("status", status).putExtra("title", "Complaints")
                .putExtra("department_id", "60").putExtra("department_title", "District Administration Peshawar");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * intents in order. A null means nothing more was started.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void csDashboardDrillsDownToADepartmentsTilesAndItsList() throws Exception {
        // The sign-in writes the profile, and the CS flag is then forced on. commit is
        // synchronous, so the dashboard reads the flag when it is created.
        signIn("saima", "secret3");
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(UserDetails.IS_CS, true).commit();
        ComplaintCSDashboardActivity summary = open(ComplaintCSDashboardActivity.class, new Intent());
        ViewGroup summaries = summary.findViewById(R.id.layout_cs_dashboard_complaints);
        // Waits for both the row count and visibility, since rows can be added while the container
        // is still hidden behind the progress view.
        waitUntil(() -> summaries.getChildCount() == 2 && summaries.isShown());
        assertEquals("Provincial Summary", text(summaries.getChildAt(0), R.id.txt_dept_name));
        assertEquals("3", text(summaries.getChildAt(0), R.id.txt_complaints_total__));
        assertEquals("10", text(summaries.getChildAt(1), R.id.txt_complaints_total__));
        assertEquals("4", text(summaries.getChildAt(1), R.id.txt_feedbacks_satisfied));
        // Tapping a department row starts another ComplaintCSDashboardActivity for that
        // department, which the next line opens with the same intent.
        summaries.getChildAt(1).findViewById(R.id.layout_item_complaint).performClick();

        ComplaintCSDashboardActivity divisions = open(ComplaintCSDashboardActivity.class, started(summary));
        ViewGroup divisionRows = divisions.findViewById(R.id.layout_cs_dashboard_complaints);
        waitUntil(() -> divisionRows.getChildCount() == 3 && divisionRows.isShown());
        assertEquals("Peshawar Division", text(divisionRows.getChildAt(0), R.id.txt_dept_name));
        assertEquals("2", text(divisionRows.getChildAt(1), R.id.txt_complaints_total__));
        // The third division has no districts, so its screen shows the empty layout. The divisions
        // screen stays usable afterwards, and its next started intent is the one for the first
        // division.
        divisionRows.getChildAt(2).findViewById(R.id.layout_item_complaint).performClick();
        ComplaintCSDashboardActivity noDistricts = open(ComplaintCSDashboardActivity.class, started(divisions));
        waitUntil(() -> shown(noDistricts, R.id.layout_empty));
        divisionRows.getChildAt(0).findViewById(R.id.layout_item_complaint).performClick();

        ComplaintCSDashboardActivity districts = open(ComplaintCSDashboardActivity.class, started(divisions));
        ViewGroup districtRows = districts.findViewById(R.id.layout_cs_dashboard_complaints);
        waitUntil(() -> districtRows.getChildCount() == 1 && districtRows.isShown());
        assertEquals("District Administration Peshawar", text(districtRows.getChildAt(0), R.id.txt_dept_name));
        districtRows.getChildAt(0).findViewById(R.id.layout_item_complaint).performClick();

        // A district row leads out of the CS dashboards to the department's tile screen.
        ComplaintDashboardActivity tiles = open(ComplaintDashboardActivity.class, started(districts));
        assertTrue(shown(tiles, R.id.layout_complaints));
        assertEquals("8", text(tiles, R.id.txt_total_complaints));
        assertEquals("5", text(tiles, R.id.txt_resolved_complaints));
        assertEquals("1", text(tiles, R.id.txt_unsatisfied_complaints));
        // The ring holds three series for this department.
        assertEquals(3, series(tiles.findViewById(R.id.complaints_decorview)));
        // On tiles reached this way a long press starts nothing; the same long press does open a
        // list in the older-lists test, where the CS flag is not set.
        tiles.findViewById(R.id.layout_in_process_complaints).performLongClick();
        assertNull(started(tiles));
        // A short tap on the escalated tile opens the portal list with status 4 for the same
        // department.
        tiles.findViewById(R.id.layout_escalated_complaints).performClick();
        Intent next = started(tiles);
        assertEquals(ComplaintListCSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("status", -1));
        assertEquals("60", next.getStringExtra("department_id"));
    }

    @Test
    public void csDashboardOfAUserWhoHeadsNoDepartmentShowsTheError() throws Exception {
        signIn("imran", "secret4");
        prefs().edit().putBoolean(UserDetails.IS_CS, true).commit();
        // This user heads no department, so the summary request fails and the screen shows the
        // error with the progress indicator hidden.
        ComplaintCSDashboardActivity summary = open(ComplaintCSDashboardActivity.class, new Intent());
        waitUntil(() -> shown(summary, R.id.layout_error));
        assertEquals(View.GONE, summary.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void departmentCountsOfAnotherUserAndAReloadDrawsTheChartOnce() throws Exception {
        signIn("amina", "secret1");
        ComplaintDashboardActivity tiles = open(ComplaintDashboardActivity.class, new Intent()
                .putExtra("title", "District Administration Peshawar").putExtra("department_id", "60"));
        waitUntil(() -> shown(tiles, R.id.layout_complaints));
        assertEquals("8", text(tiles, R.id.txt_total_complaints));
        assertEquals("1", text(tiles, R.id.txt_in_process_complaints));
        assertEquals("4", text(tiles, R.id.txt_satisfied_complaints));
        // Pulling triggers a second load of the same counts; the wait ends when the refresh
        // indicator stops.
        SwipeRefreshLayout swipe = pull(tiles);
        waitUntil(() -> !swipe.isRefreshing());
        assertTrue(shown(tiles, R.id.layout_complaints));
        // Still three series after the reload, so the reload did not stack a second set on top of
        // the first.
        assertEquals(3, series(tiles.findViewById(R.id.complaints_decorview)));
    }

    @Test
    public void departmentCountsOfADepartmentTheUserDoesNotHeadShowTheError() throws Exception {
        signIn("imran", "secret4");
        ComplaintDashboardActivity tiles = open(ComplaintDashboardActivity.class, new Intent()
                .putExtra("title", "District Administration Peshawar").putExtra("department_id", "60"));
        // The same department that amina sees fails for a user who does not head it, leaving the
        // error shown and the progress hidden.
        waitUntil(() -> shown(tiles, R.id.layout_error));
        assertEquals(View.GONE, tiles.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void allComplaintsComePageByPageAndARefreshShowsEachOnce() throws Exception {
        List<Integer> all = Arrays.asList(7001, 7002, 7003, 7004, 7005, 7006, 7007, 7008);
        ComplaintListCSActivity screen = open(ComplaintListCSActivity.class, list(0));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        // The eight ids arrive over several pages, gathered by the scrolling in ids.
        waitUntil(() -> ids(rv).equals(all));
        pull(screen);
        // Equality with the same eight ids after a pull proves the refresh replaced the rows:
        // appending would give sixteen entries and fail the check.
        waitUntil(() -> ids(rv).equals(all));
        View first = row(rv, 0);
        assertEquals("ID: 7001", text(first, R.id.txt_comp_id));
        assertEquals("New", text(first, R.id.txt_comp_status));
        // The month is shown abbreviated, taken from the complaint's date.
        assertEquals("Mar", text(first, R.id.txt_comp_month));
        first.findViewById(R.id.layout_complaint_item_click).performClick();
        Intent detail = started(screen);
        assertEquals(ComplaintDetailCSActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the id as a string extra, not an int.
        assertEquals("7001", detail.getStringExtra("complaint_id"));

        ComplaintListCSActivity resolved = open(ComplaintListCSActivity.class, list(3));
        RecyclerView resolvedRows = rows(resolved, R.id.complaint_recycler_view);
        waitUntil(() -> ids(resolvedRows).equals(Arrays.asList(7004, 7005, 7006, 7007, 7008)));
        // Position 4 is the last of the five resolved rows. The status text keeps the padding
        // spaces the row sets around it.
        assertEquals(" Resolved ", text(row(resolvedRows, 4), R.id.txt_comp_status));
    }

    @Test
    public void feedbackListsOpenTheComplaintWithTheCitizensFeedback() throws Exception {
        // Status 6 switches the screen to the feedback adapter, whose rows carry the citizen's
        // remarks and satisfaction.
        ComplaintListCSActivity satisfied = open(ComplaintListCSActivity.class, list(6));
        RecyclerView rv = rows(satisfied, R.id.complaint_recycler_view);
        waitUntil(() -> ids(rv).equals(Arrays.asList(7004, 7005, 7006, 7007)));
        View first = row(rv, 0);
        assertEquals("The drain was cleaned within a week", text(first, R.id.txt_feedback));
        assertEquals("  Satisfied  ", text(first, R.id.txt_satisfaction_status));
        first.findViewById(R.id.layout_complaint_item).performClick();
        Intent detail = started(satisfied);
        assertEquals("7004", detail.getStringExtra("complaint_id"));
        // The rating travels as an int extra, so the detail screen can fill its stars without
        // another request.
        assertEquals(5, detail.getIntExtra("rating", 0));

        ComplaintListCSActivity unsatisfied = open(ComplaintListCSActivity.class, list(7));
        RecyclerView unsatisfiedRows = rows(unsatisfied, R.id.complaint_recycler_view);
        waitUntil(() -> ids(unsatisfiedRows).equals(List.of(7008)));
        assertEquals("  Not resolved  ", text(row(unsatisfiedRows, 0), R.id.txt_resolution_status));
    }

    @Test
    public void aFailedNextPageOfFeedbackOffersARetryThatLoadsIt() throws Exception {
        // The stub's routes map is private, so reflection pulls out the served handler; the
        // wrapper returns HTTP 500 for page 2 and passes every other page through to it.
        String path = "/api/kpapps/employee-portal/get/dashboard/complaints-feedback-satisfied";
        Field routes = BackEnd.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackEnd.Route served = ((Map<String, BackEnd.Route>) routes.get(backEnd)).get(path);
        backEnd.on(path, req -> req.p("page").equals("2") ? BackEnd.Reply.json(500, Map.of("error", true)) : served.handle(req));
        ComplaintListCSActivity screen = open(ComplaintListCSActivity.class, list(6));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        // Waits until the list holds four entries and the fourth position shows the load-more
        // error row instead of a complaint.
        waitUntil(() -> ids(rv).size() == 4 && rv.findViewHolderForAdapterPosition(3) != null
                && rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.loadmore_errorlayout).isShown());
        // An HTTP failure yields the connection message; compare the rejected-response text in the
        // next test.
        assertEquals("Unable to connect, try again", text(row(rv, 3), R.id.loadmore_errortxt));
        // The original handler is restored before the retry, so the retried page 2 now succeeds.
        backEnd.on(path, served);
        row(rv, 3).findViewById(R.id.loadmore_retry).performClick();
        // After the retry the full four-id feedback list is present, the same as when no page
        // fails.
        waitUntil(() -> ids(rv).equals(Arrays.asList(7004, 7005, 7006, 7007)));
    }

    @Test
    public void aRejectedNextPageOfFeedbackKeepsTheLoadedRowsAndOffersARetry() throws Exception {
        String path = "/api/kpapps/employee-portal/get/dashboard/complaints-feedback-satisfied";
        Field routes = BackEnd.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackEnd.Route served = ((Map<String, BackEnd.Route>) routes.get(backEnd)).get(path);
        // This time page 2 answers 200 but with success 0, a body the app rejects, unlike the
        // transport failure above.
        backEnd.on(path, req -> req.p("page").equals("2") ? BackEnd.Reply.json(200, Map.of("success", 0)) : served.handle(req));
        ComplaintListCSActivity screen = open(ComplaintListCSActivity.class, list(6));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        waitUntil(() -> ids(rv).size() == 4 && rv.findViewHolderForAdapterPosition(3) != null
                && rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.loadmore_errorlayout).isShown());
        assertEquals("Invalid response from server, try again", text(row(rv, 3), R.id.loadmore_errortxt));
        // The row loaded from page 1 stays in place after the failed page.
        assertEquals("The drain was cleaned within a week", text(row(rv, 0), R.id.txt_feedback));
    }

    @Test
    public void emptyStatusListShowsTheEmptyState() throws Exception {
        ComplaintListCSActivity screen = open(ComplaintListCSActivity.class, list(5));
        waitUntil(() -> shown(screen, R.id.layout_empty));
        // An empty list hides the recycler entirely and shows the empty layout in its place.
        assertEquals(View.GONE, screen.findViewById(R.id.complaint_recycler_view).getVisibility());
    }

    /**
     * Opens complaint 7004 with the feedback extras a satisfied-list row passes, and returns once
     * the details have loaded.
     */
    private ComplaintDetailCSActivity complaint7004() throws InterruptedException {
        ComplaintDetailCSActivity screen = open(ComplaintDetailCSActivity.class, new Intent()
                .putExtra("complaint_id", "7004").putExtra("feedback", true).putExtra("rating", 5)
                .putExtra("resolution_status", "Resolved").putExtra("satisfaction_status", "Satisfied")
                .putExtra("citizen_remarks", "The drain was cleaned within a week"));
        waitUntil(() -> shown(screen, R.id.layout_details));
        return screen;
    }

    @Test
    public void complaintDetailsShowTheFeedbackAndOpenAnAttachmentAndTheHistory() throws Exception {
        ComplaintDetailCSActivity screen = complaint7004();
        assertEquals("PK-7004", text(screen, R.id.txt_complaint_code));
        assertEquals("Dec 28, 2023", text(screen, R.id.txt_complaint_date));
        assertEquals("Resolved", text(screen, R.id.txt_complaint_status));
        assertEquals("Drainage", text(screen, R.id.txt_complaint_level_two_title));
        // The stars show the rating extra of 5; the zero delta demands an exact match.
        assertEquals(5f, ((RatingBar) screen.findViewById(R.id.rateComp_stars)).getRating(), 0f);
        assertEquals("  Satisfied  ", text(screen, R.id.txt_satisfaction_status));
        ViewGroup files = screen.findViewById(R.id.layout_row_files);
        // Two attachments give two file rows. Tapping the second sends every title along with
        // index 1, so the viewer opens at that file but can page to the other.
        assertEquals(2, files.getChildCount());
        files.getChildAt(1).findViewById(R.id.layout_file).performClick();
        Intent attachment = started(screen);
        assertEquals(AttachmentActivity.class.getName(), attachment.getComponent().getClassName());
        assertEquals(List.of("Flooded street", "Application"), attachment.getStringArrayListExtra("titles"));
        assertEquals(1, attachment.getIntExtra("index", -1));
        // The tracking button hands the complaint code, not its id, to the history screen.
        screen.findViewById(R.id.btn_track_complaint).performClick();
        Intent history = started(screen);
        assertEquals(ComplaintHistoryCSActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("PK-7004", history.getStringExtra("comp_code"));
    }

    @Test
    public void historyShowsEachEntryWithItsOwnFiles() throws Exception {
        ComplaintDetailCSActivity detail = complaint7004();
        detail.findViewById(R.id.btn_track_complaint).performClick();
        ComplaintHistoryCSActivity screen = open(ComplaintHistoryCSActivity.class, started(detail));
        RecyclerView rv = rows(screen, R.id.recyclerView_complaintTrack);
        // The count is read right after opening, without a wait: five items, with position 0 a
        // year header rather than an entry.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertTrue(!pull(screen).isRefreshing());
        assertEquals("2023", text(row(rv, 0), R.id.txt_header_year));
        assertEquals("System", text(row(rv, 1), R.id.txt_comp_history_from_user));
        assertEquals("Drain cleaned", text(row(rv, 4), R.id.txt_comp_history_remarks));
        // Each history entry lists only its own files: row 3 has one, and row 4's second file
        // sends row 4's two titles with index 1.
        ViewGroup files = row(rv, 3).findViewById(R.id.layout_row_officer_attachments);
        assertEquals(1, files.getChildCount());
        files.getChildAt(0).findViewById(R.id.layout_file).performClick();
        Intent attachment = started(screen);
        assertEquals(List.of("Inspection order"), attachment.getStringArrayListExtra("titles"));
        assertEquals(0, attachment.getIntExtra("index", -1));
        ((ViewGroup) row(rv, 4).findViewById(R.id.layout_row_officer_attachments)).getChildAt(1)
                .findViewById(R.id.layout_file).performClick();
        attachment = started(screen);
        assertEquals(List.of("Before", "After"), attachment.getStringArrayListExtra("titles"));
        assertEquals(1, attachment.getIntExtra("index", -1));
    }

    @Test
    public void historyOfAComplaintWithNoTracksShowsItsCodeAndTheNoTrackNotice() throws Exception {
        // A complaint opened without feedback extras, as a status-list row opens it.
        ComplaintDetailCSActivity detail = open(ComplaintDetailCSActivity.class, new Intent().putExtra("complaint_id", "7001"));
        waitUntil(() -> shown(detail, R.id.layout_details));
        detail.findViewById(R.id.btn_track_complaint).performClick();
        ComplaintHistoryCSActivity screen = open(ComplaintHistoryCSActivity.class, started(detail));
        // The history screen shows the complaint code even though it has no track entries to list.
        assertEquals("PK-7001", text(screen, R.id.txt_complaint_code));
        assertTrue(shown(screen, R.id.layout_no_track));
    }

    /**
     * Without the CS flag, a long press on a tile opens the older ComplaintListActivity for that
     * status.
     */
    @Test
    public void olderListsOpenFromLongPressedTilesAndARowOpensTheComplaint() throws Exception {
        signIn("amina", "secret1");
        ComplaintDashboardActivity tiles = open(ComplaintDashboardActivity.class, new Intent()
                .putExtra("title", "District Administration Peshawar").putExtra("department_id", "60"));
        tiles.findViewById(R.id.layout_in_process_complaints).performLongClick();
        ComplaintListActivity screen = open(ComplaintListActivity.class, started(tiles));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        waitUntil(() -> shown(screen, R.id.complaint_recycler_view));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("ID: 9102", text(row(rv, 0), R.id.txt_comp_id));
        assertEquals("Assigned to field", text(row(rv, 1), R.id.txt_comp_status));
        // The second row's click opens the older detail screen for complaint 9103.
        row(rv, 1).findViewById(R.id.layout_complaint_item).performClick();
        Intent detail = started(screen);
        assertEquals(ComplaintDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9103", detail.getStringExtra("complaint_id"));
    }

    @Test
    public void satisfactionListOpensTheComplaintWithTheCitizensView() throws Exception {
        signIn("amina", "secret1");
        // Satisfaction is passed as the string "0"; this user has one complaint in that list.
        ComplaintSatisfactionActivity screen = open(ComplaintSatisfactionActivity.class,
                new Intent().putExtra("satisfaction", "0").putExtra("title", "Unsatisfied"));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        waitUntil(() -> shown(screen, R.id.complaint_recycler_view));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Not Resolved", text(row(rv, 0), R.id.txt_citizen_status));
        row(rv, 0).findViewById(R.id.layout_complaint_item).performClick();
        Intent detail = started(screen);
        assertEquals("9105", detail.getStringExtra("complaint_id"));
        // The citizen's remarks ride along as an extra for the detail screen.
        assertEquals("It broke again the next day", detail.getStringExtra("citizen_remarks"));
    }

    @Test
    public void officersPendencyLeadsToAnOfficersComplaints() throws Exception {
        signIn("amina", "secret1");
        OfficersComplaintActivity officers = open(OfficersComplaintActivity.class, new Intent());
        ViewGroup list = officers.findViewById(R.id.layout_officer_list);
        // Waits for both officer rows. The first shows the officer and a pending count of 2, which
        // matches the two complaints on that officer's list.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Imran Shah", text(list.getChildAt(0), R.id.txt_officer));
        assertEquals("2", text(list.getChildAt(0), R.id.txt_complaints));
        list.getChildAt(0).findViewById(R.id.layout_officer_item).performClick();
        OfficerComplaintListActivity screen = open(OfficerComplaintListActivity.class, started(officers));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        waitUntil(() -> shown(screen, R.id.complaint_recycler_view));
        assertEquals(2, rv.getAdapter().getItemCount());
        row(rv, 1).findViewById(R.id.layout_complaint_item).performClick();
        assertEquals("9102", started(screen).getStringExtra("complaint_id"));
    }

    @Test
    public void pendingComplaintsShowWhomTheyAreAssignedTo() throws Exception {
        signIn("amina", "secret1");
        // An empty range string is passed; the stub answers it with three pending complaints.
        PendingComplaintListActivity screen = open(PendingComplaintListActivity.class,
                new Intent().putExtra("range", "").putExtra("title", "Pending complaints"));
        RecyclerView rv = rows(screen, R.id.complaint_recycler_view);
        waitUntil(() -> shown(screen, R.id.complaint_recycler_view));
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Naveed Akhtar", text(row(rv, 2), R.id.txt_assign_to));
        row(rv, 0).findViewById(R.id.layout_complaint_item).performClick();
        assertEquals("9101", started(screen).getStringExtra("complaint_id"));
    }

    @Test
    public void olderComplaintDetailsShowThePhotoTheAudioAndTheHistory() throws Exception {
        // Storage permission is granted up front so the media taps proceed to the download and
        // file paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComplaintDetailActivity screen = open(ComplaintDetailActivity.class, new Intent().putExtra("complaint_id", "9104")
                .putExtra("satisfaction", true).putExtra("citizen_status", "Fully Resolved").putExtra("officer_status", "Resolved"));
        waitUntil(() -> shown(screen, R.id.layout_main_complaint_detail));
        assertEquals("Rashid Iqbal", text(screen, R.id.txt_citizen_name));
        assertEquals("20 Jan, 2024 10:00 AM", text(screen, R.id.txt_comp_date));
        assertTrue(shown(screen, R.id.layout_resolution_status));
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.layout_history_main)).getChildCount());
        screen.findViewById(R.id.comp_image_one).performClick();
        Intent photo = started(screen);
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        // The photo link is built on the stub's url, so image links follow the configured server.
        assertEquals(backEnd.url() + "/cms/complaint_media_files/complaint_images/9104_bread.jpg", photo.getDataString());
        assertEquals("image/*", photo.getType());
        screen.findViewById(R.id.txt_comp_video_link).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The video link is expected as a fixed absolute address that does not follow the stub's
        // url, unlike the photo. It is the first download request, number 0.
        assertEquals("https://complaints.example/cms/complaint_media_files/complaint_videos/9104_shop.mp4",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Announcing completion of download 0 makes the screen open the system downloads view.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitUntil(() -> {
            Intent next = started(screen);
            return next != null && DownloadManager.ACTION_VIEW_DOWNLOADS.equals(next.getAction());
        });
    }

    @Test
    public void tappingTheAudioThenTheVideoOpensTheDownloadsOnceWhenTheDownloadCompletes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComplaintDetailActivity screen = open(ComplaintDetailActivity.class, new Intent().putExtra("complaint_id", "9104")
                .putExtra("satisfaction", true).putExtra("citizen_status", "Fully Resolved").putExtra("officer_status", "Resolved"));
        waitUntil(() -> shown(screen, R.id.layout_main_complaint_detail));
        // Audio then video queues two downloads, numbered 0 and 1; the broadcast completes the
        // second, the video.
        screen.findViewById(R.id.txt_comp_audio_link).performClick();
        screen.findViewById(R.id.txt_comp_video_link).performClick();
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        waitUntil(() -> {
            Intent next = started(screen);
            return next != null && DownloadManager.ACTION_VIEW_DOWNLOADS.equals(next.getAction());
        });
        // Only one downloads view was started, so the completion was not acted on twice.
        assertNull(started(screen));
    }

    @Test
    public void anAudioAlreadyDownloadedOpensThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File audio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "9104_call.mp3");
        audio.getParentFile().mkdirs();
        // on a device the public downloads folder lies inside the external storage that the provider shares
        ShadowEnvironment.setExternalStorageDirectory(audio.getParentFile().getParentFile().toPath());
        // The file must exist before the tap so the screen opens it instead of downloading it
        // again.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ComplaintDetailActivity screen = open(ComplaintDetailActivity.class, new Intent().putExtra("complaint_id", "9104")
                .putExtra("satisfaction", true).putExtra("citizen_status", "Fully Resolved").putExtra("officer_status", "Resolved"));
        waitUntil(() -> shown(screen, R.id.layout_main_complaint_detail));
        screen.findViewById(R.id.txt_comp_audio_link).performClick();
        // The started intent wraps the real view intent under EXTRA_INTENT, as a chooser does.
        Intent view = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // A content URI from the FileProvider is readable by the receiving app only with this
        // grant flag set.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
