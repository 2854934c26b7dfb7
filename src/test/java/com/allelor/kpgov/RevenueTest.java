/*
 * Robolectric tests for the revenue-case screens. Each test signs in, opens a screen with an
 * intent carrying the extras that screen reads (status, title, case_id, court, department and user
 * ids, step), waits for a layout or a row count, then checks texts, counts and the intents that
 * taps start. The flows run from the dashboard to a case list, a case detail and the hearing
 * timeline, and from pendency by court to department, officer, the officer's dashboard and that
 * officer's cases. Several tests press retry or refresh and expect the same counts afterwards, so
 * a reload must replace content rather than append to it. Individual tests swap single back-end
 * replies with backEnd.on.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Map;

/**
 * Relies on AppTest for signIn, open, waitUntil, shown, text, nextStarted, series and backEnd; the
 * expected numbers depend on the records the back end holds for the signed-in user.
 */
public class RevenueTest extends AppTest {

    /**
     * Tests read this view two ways: getChildCount gives the rows laid out on screen, and the
     * adapter's getItemCount gives the rows held. After a refresh the item count is the one that
     * would reveal repeated rows.
     */
    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.revenue_case_recycler_view);
    }

    /**
     * Extras for RevenueCaseListActivity. The status is a code passed as a string ("1" goes with
     * the In-progress title here), and the title is only a label.
     */
    private static Intent list(String status, String title) {
        return new Intent().putExtra("status", status).putExtra("title", title);
    }

    @Test
    public void myCountsAndPendencyShowAndATileOpensItsList() throws Exception {
        signIn("amina", "secret1");
        RevenueCaseActivity screen = open(RevenueCaseActivity.class, null);
        // Waiting for the pendency breakup instead of a fixed delay keeps the asserts below from
        // running before the dashboard data has been bound.
        waitUntil(() -> shown(screen, R.id.layout_pendency_breakup));
        // Own cases: 5 in total, 2 in progress and 1 in appeal. The district figure (6) is a
        // separate total.
        assertEquals("5", text(screen, R.id.txt_total_my_cases));
        assertEquals("2", text(screen, R.id.txt_my_case_inprogress));
        assertEquals("1", text(screen, R.id.txt_my_case_inappeal));
        assertEquals("6", text(screen, R.id.txt_total_district_cases));
        assertEquals("DEPARTMENT DASHBOARD", text(screen, R.id.txt_district_department));
        assertEquals("2", text(screen, R.id.txt_case_pendency_four));
        // The suspended tile must start the case list with status "2". The test only reads that
        // intent and does not open the list.
        screen.findViewById(R.id.layout_my_case_suspended).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call returns
        // the next start, not this one.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RevenueCaseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("status"));
        // A reload draws the rings again instead of adding to them.
        screen.findViewById(R.id.error_retry).performClick();
        // Waiting for layout_revenue ensures the second load has finished before the ring series
        // are counted.
        waitUntil(() -> shown(screen, R.id.layout_revenue));
        // 2 is the series count after a single load, so the same value after a retry means the
        // reload added nothing.
        assertEquals(2, series(screen.findViewById(R.id.mycases_decorview)));
    }

    @Test
    public void noCasesShowsTheEmptyState() throws Exception {
        // This user has no own cases, so the dashboard must take its empty branch.
        signIn("saima", "secret3");
        RevenueCaseActivity screen = open(RevenueCaseActivity.class, null);
        waitUntil(() -> shown(screen, R.id.layout_empty));
        // The empty state must remove the revenue layout (GONE), not just hide it or draw over it.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_revenue).getVisibility());
    }

    @Test
    public void myCasesByStatusRefreshWithoutRepeatsAndOpenACase() throws Exception {
        signIn("amina", "secret1");
        RevenueCaseListActivity screen = open(RevenueCaseListActivity.class, list("1", "In-progress"));
        // Two child views means the first page has been bound and laid out.
        waitUntil(() -> rows(screen).getChildCount() == 2);
        // The refresh is pressed while rows are showing. The item count of 2 checked afterwards
        // shows that the same cases were not appended a second time.
        screen.findViewById(R.id.empty_refresh).performClick();
        waitUntil(() -> shown(screen, R.id.revenue_case_recycler_view));
        assertEquals(2, rows(screen).getAdapter().getItemCount());
        View row = rows(screen).getChildAt(0);
        // The row prefixes the case number with "CASE NUMBER: ".
        assertEquals("CASE NUMBER: RC-2022-087", ((TextView) row.findViewById(R.id.txt_revenue_case_no)).getText().toString());
        // The row reads "In Progress" while the title extra was "In-progress", so the label comes
        // from the case data, not from the extra.
        assertEquals("In Progress", ((TextView) row.findViewById(R.id.txt_revenue_case_status)).getText().toString());
        row.findViewById(R.id.layout_revenue_case_item_click).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RevenueCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // case_id travels as a string. The first row of this list is case 2.
        assertEquals("2", detail.getStringExtra("case_id"));
        RevenueCaseDetailActivity parties = open(RevenueCaseDetailActivity.class, detail);
        // Retry is pressed twice, each time only after the previous load has shown the detail, so
        // three loads run in all.
        for (int i = 0; i < 2; i++) {
            waitUntil(() -> shown(parties, R.id.layout_main_case_detail));
            parties.findViewById(R.id.error_retry).performClick();
        }
        waitUntil(() -> shown(parties, R.id.layout_main_case_detail));
        // One entry per party list after three loads shows that each load clears the lists before
        // filling them.
        assertEquals(1, ((ViewGroup) parties.findViewById(R.id.layout_case_by_party)).getChildCount());
        assertEquals(1, ((ViewGroup) parties.findViewById(R.id.layout_case_against_party)).getChildCount());
    }

    @Test
    public void anOfficersListRefreshesTheOfficersCases() throws Exception {
        signIn("saima", "secret3");
        // The officer flag switches the list to one officer's cases. court_id, dept_id and user_id
        // go in as ints.
        RevenueCaseListActivity screen = open(RevenueCaseListActivity.class, list("1", "In-progress").putExtra("officer", true)
                .putExtra("court_id", 2).putExtra("dept_id", 31).putExtra("user_id", 501));
        waitUntil(() -> rows(screen).getChildCount() == 2);
        // The heading joins the officer's title with the status label of the cases.
        assertEquals("Deputy Commissioner Peshawar: In Progress cases", text(screen, R.id.txt_revenue_heading));
        screen.findViewById(R.id.error_retry).performClick();
        // Waiting for either outcome lets a refresh that lands on the empty state fail on the
        // assert below instead of timing out.
        waitUntil(() -> shown(screen, R.id.revenue_case_recycler_view) || shown(screen, R.id.layout_empty));
        assertTrue(shown(screen, R.id.revenue_case_recycler_view));
        assertEquals(2, rows(screen).getAdapter().getItemCount());
    }

    @Test
    public void anOfficersCaseListWithNoRecordsShowsTheEmptyState() throws Exception {
        signIn("saima", "secret3");
        // A reply with success 0 and a message must be treated as "no records", not as an error.
        backEnd.on("/api/revts/officer-case-list", req -> Map.of("success", 0, "message", "No record found"));
        RevenueOfficeDashboardActivity office = open(RevenueOfficeDashboardActivity.class, new Intent().putExtra("court_id", 2)
                .putExtra("dept_id", 31).putExtra("user_id", 501).putExtra("user_title", "Deputy Commissioner Peshawar"));
        office.findViewById(R.id.layout_my_case_inprogress).performClick();
        // The list is opened with the exact intent the dashboard tile started, so it gets the same
        // extras the dashboard passes.
        RevenueCaseListActivity cases = open(RevenueCaseListActivity.class, nextStarted(office));
        // Waiting only for the progress view to go away means a wrong final state fails on the
        // assert, not on a timeout.
        waitUntil(() -> !shown(cases, R.id.layout_progress));
        assertTrue(shown(cases, R.id.layout_empty));
    }

    @Test
    public void caseDetailsOpenTheAppealAndTheHearingTimeline() throws Exception {
        signIn("amina", "secret1");
        RevenueCaseDetailActivity screen = open(RevenueCaseDetailActivity.class, new Intent().putExtra("case_id", "1"));
        waitUntil(() -> shown(screen, R.id.layout_main_case_detail));
        assertEquals("Gul Zaman vs Sher Ali", text(screen, R.id.txt_case_title));
        // The institution date is shown as day-month abbreviation-year.
        assertEquals("10-Jan-2023", text(screen, R.id.txt_case_instiution_date));
        // The comparison is exact, including the space before the closing parenthesis.
        assertEquals("Marked to Deputy Commissioner Peshawar (Mutation )", text(screen, R.id.txt_case_status_description));
        ViewGroup by = screen.findViewById(R.id.layout_case_by_party);
        // The by-party group holds two children, and the party name is read from the second.
        assertEquals(2, by.getChildCount());
        assertEquals("Rahim Gul", ((TextView) by.getChildAt(1).findViewById(R.id.txt_case_appeals)).getText().toString());
        ViewGroup appeals = screen.findViewById(R.id.layout_case_appeals);
        TextView appeal = appeals.getChildAt(0).findViewById(R.id.txt_case_appeals);
        // An appeal row reads "<appeal number> in <court>".
        assertEquals("AP-2023-009 in Commissioner Courts", appeal.getText().toString());
        appeal.performClick();
        // Tapping the appeal opens the appeal's own case (case_id "5"), not the case being viewed.
        assertEquals("5", shadowOf(screen).getNextStartedActivity().getStringExtra("case_id"));

        screen.findViewById(R.id.btn_view_hearing_timeline).performClick();
        Intent timeline = shadowOf(screen).getNextStartedActivity();
        assertEquals(RevenueCaseHearingActivity.class.getName(), timeline.getComponent().getClassName());
        RevenueCaseHearingActivity hearings = open(RevenueCaseHearingActivity.class, timeline);
        ViewGroup entries = hearings.findViewById(R.id.layout_main_case_hearing);
        // The timeline mixes year headers and hearing rows in one group: child 2 is the "2024"
        // header and child 3 the hearing under it.
        assertEquals(4, entries.getChildCount());
        assertEquals("2024", ((TextView) entries.getChildAt(2).findViewById(R.id.txt_case_hearing_header_year)).getText().toString());
        View second = entries.getChildAt(3);
        // A hearing without a next date shows "N/A".
        assertEquals("Next Hearing Date: N/A", ((TextView) second.findViewById(R.id.txt_case_hearing_next_date)).getText().toString());
        assertEquals("Absent", ((TextView) second.findViewById(R.id.txt_case_appeals_secondary)).getText().toString());
    }

    @Test
    public void aCaseDetailWithoutACaseIdShowsTheErrorWithoutARequest() {
        // No sign-in and no case_id extra. The asserts run straight after open with no waitUntil,
        // which passes only if the screen shows its error without waiting on a reply.
        RevenueCaseDetailActivity screen = open(RevenueCaseDetailActivity.class, new Intent());
        assertTrue(shown(screen, R.id.layout_error));
        assertEquals("Unable to connect, try again", text(screen, R.id.error_text));
    }

    /**
     * Rows here are plain children of layout_revenue_items, not a RecyclerView. Each row's
     * btn_item is the view that takes the tap.
     */
    private static View row(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.layout_revenue_items)).getChildAt(index).findViewById(R.id.btn_item);
    }

    private static int rowCount(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.layout_revenue_items)).getChildCount();
    }

    @Test
    public void pendencyByCourtDepartmentAndOfficerLeadsToTheOfficersCases() throws Exception {
        signIn("saima", "secret3");
        // step 1 is the court level. The same activity serves each deeper level and is opened
        // again with the intent the previous level started.
        RevenueCaseTrackingCSActivity courts = open(RevenueCaseTrackingCSActivity.class, new Intent().putExtra("step", 1));
        waitUntil(() -> rowCount(courts) == 3);
        // 8 is the total across the three courts.
        assertEquals("8", text(courts, R.id.txt_total_cases));
        row(courts, 0).performClick();
        RevenueCaseTrackingCSActivity depts = open(RevenueCaseTrackingCSActivity.class, nextStarted(courts));
        waitUntil(() -> rowCount(depts) == 2);
        // The heading is the court's name followed by ": department wise".
        assertEquals("Deputy Commissioner Courts: department wise", text(depts, R.id.txt_revenue_heading));
        row(depts, 0).performClick();
        RevenueCaseTrackingCSActivity officers = open(RevenueCaseTrackingCSActivity.class, nextStarted(depts));
        // The subtitle is checked before waiting for rows, so it must come from the intent and not
        // from the loaded data.
        assertEquals("Peshawar District", text(officers, R.id.subtitle_actionBar));
        waitUntil(() -> rowCount(officers) == 2);
        // 6 is the total for the officers of the chosen department.
        assertEquals("6", text(officers, R.id.txt_total_cases));
        row(officers, 0).performClick();

        RevenueOfficeDashboardActivity office = open(RevenueOfficeDashboardActivity.class, nextStarted(officers));
        // The officer's title is upper-cased and followed by "DASHBOARD".
        assertEquals("DEPUTY COMMISSIONER PESHAWAR DASHBOARD", text(office, R.id.txt_title_officer));
        assertEquals("5", text(office, R.id.txt_total_my_cases));
        assertEquals("2", text(office, R.id.txt_case_pendency_four));
        // No wait follows the retry; the ring series are counted straight away.
        office.findViewById(R.id.error_retry).performClick();
        assertEquals(2, series(office.findViewById(R.id.mycases_decorview)));
        // The disposed-off tile leads to a list with a single case.
        office.findViewById(R.id.layout_my_case_dispose_off).performClick();
        RevenueCaseListActivity cases = open(RevenueCaseListActivity.class, nextStarted(office));
        waitUntil(() -> rows(cases).getChildCount() == 1);
        assertEquals("Noor Jehan vs Aslam Khan", ((TextView) rows(cases).getChildAt(0)
                .findViewById(R.id.txt_revenue_case_title)).getText().toString());
    }

    @Test
    public void departmentAndOfficerLevelsWithNoRecordsShowTheEmptyState() throws Exception {
        signIn("saima", "secret3");
        RevenueCaseTrackingCSActivity courts = open(RevenueCaseTrackingCSActivity.class, new Intent().putExtra("step", 1));
        waitUntil(() -> rowCount(courts) == 3);
        row(courts, 0).performClick();
        // Both intents are captured while the real replies are still in place, so each level is
        // reached with data before its reply is swapped.
        Intent toDepts = nextStarted(courts);
        RevenueCaseTrackingCSActivity depts = open(RevenueCaseTrackingCSActivity.class, toDepts);
        waitUntil(() -> rowCount(depts) == 2);
        row(depts, 0).performClick();
        Intent toOfficers = nextStarted(depts);
        // From here on, the department and officer pendency routes answer with success 0.
        backEnd.on("/api/revts/court-department-pendency", req -> Map.of("success", 0, "message", "No record found"));
        backEnd.on("/api/revts/department-officer-pendency", req -> Map.of("success", 0, "message", "No record found"));
        // Each level is reopened from its saved intent and must end in the empty state once the
        // progress view is gone.
        for (Intent level : new Intent[]{toDepts, toOfficers}) {
            RevenueCaseTrackingCSActivity screen = open(RevenueCaseTrackingCSActivity.class, level);
            waitUntil(() -> !shown(screen, R.id.layout_progress));
            assertTrue(shown(screen, R.id.layout_empty));
        }
    }

    @Test
    public void aRowTapLeavesTheParentListUnfiltered() throws Exception {
        signIn("saima", "secret3");
        RevenueCaseTrackingCSActivity courts = open(RevenueCaseTrackingCSActivity.class, new Intent().putExtra("step", 1));
        waitUntil(() -> rowCount(courts) == 3);
        // The second court row passes its id as the string "3".
        row(courts, 1).performClick();
        assertEquals("3", nextStarted(courts).getStringExtra("id"));
        // After a retry the court list must still hold all three rows, so a tap on a row must not
        // filter the parent's list.
        courts.findViewById(R.id.error_retry).performClick();
        waitUntil(() -> shown(courts, R.id.layout_main_revenue));
        assertEquals(3, rowCount(courts));
    }
}
