/*
 * Tests the file-tracking screens and the GGF report screens against the test back end: a
 * department's section pendency, a section's files and a file's track history, then the report
 * form and its three drill-down lists. Tests seed rows into the back end's store tables and open
 * activities with the intents the app would pass. They read the visible texts back with texts and
 * compare them in layout order. Several tests insert a row after a screen is already showing and
 * then refresh it, by pull or by the empty view's refresh button, so the screen must fetch again
 * rather than reuse what it loaded.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.others.UserDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class FileTrackingTest extends AppTest {

    /** Every text shown under the view, in order. */
    private static List<String> texts(View view) {
        // Walks the tree depth-first in child order, so the list follows the layout's reading
        // order. Only TextViews that are actually shown are counted, so hidden badges and labels
        // are left out.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** FileTrackingActivity with the counters the dashboard's tile passes. */
    private static FileTrackingActivity fileTracking() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileTrackingActivity.class);
        // These are the extras the dashboard's file tile passes. Building the screen directly lets
        // tests that are not about the tile skip running a dashboard.
        intent.putExtra("total", 3).putExtra("summary", 2).putExtra("note", 1).putExtra("other", 1)
                .putExtra("total_in", 4).putExtra("total_out", 2);
        return Robolectric.buildActivity(FileTrackingActivity.class, intent).setup().get();
    }

    @Test
    public void sectionPendencyListsTheDepartmentsSectionsAndOpensTheirFiles() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        waitUntil(() -> shown(dashboard, R.id.layout_fts_counter_dashboard));
        dashboard.findViewById(R.id.btn_file_tracking).performClick();
        FileTrackingActivity fts = open(FileTrackingActivity.class, nextStarted(dashboard));
        waitUntil(() -> shown(fts, R.id.layout_fts));
        LinearLayout list = fts.findViewById(R.id.layout_fts_list);
        // Each section row gives its pending count and then its name; the sections are expected in
        // this order.
        assertEquals(List.of("2", "Establishment Branch", "1", "Revenue Branch", "0", "General Branch"), texts(list));
        assertEquals("3", text(fts, R.id.txt_files_total_pending));
        list.getChildAt(0).findViewById(R.id.layout_fts_item_click).performClick();
        Intent files = shadowOf(fts).getNextStartedActivity();
        // Tapping a row opens that section's files, carrying its id as a string extra.
        assertEquals("1101", files.getStringExtra("section_id"));
        fts.findViewById(R.id.task_decorview_filepending_total).performClick();
        // Tapping the total ring opens the same file list, with section id "0" instead of a single
        // section.
        assertEquals("0", shadowOf(fts).getNextStartedActivity().getStringExtra("section_id"));

        assertEquals("0", text(fts, R.id.txt_today_in));
        // A file received now in section 1103, the General Branch row, is counted in today's
        // incoming. It moves that row from 0 to 1 and the total from 3 to 4.
        backEnd.store.insert("fts_files", JsonParser.parseString("{\"subject\": \"Leave of Naib Tehsildar\", \"filetype\": \"Note\", \"track\": [{"
                + "\"section_id\": 1103, \"filestatus\": \"Received\", \"received_date\": \"" + LocalDateTime.now() + "\"}]}").getAsJsonObject());
        pull(fts);
        waitUntil(() -> "4".equals(text(fts, R.id.txt_files_total_pending)));
        assertEquals(List.of("2", "Establishment Branch", "1", "Revenue Branch", "1", "General Branch"), texts(list));
        assertEquals("1", text(fts, R.id.txt_today_in));
        // The ring still has 3 series after the refresh, so a reload redraws it rather than adding
        // to it.
        assertEquals(3, series(fts.findViewById(R.id.task_decorview_filepending_total)));
    }

    @Test
    public void noSectionsShowsTheEmptyViewInsteadOfCrashing() throws Exception {
        signIn("saima", "secret3");
        // This account's department has no sections, so the screen must show the empty view.
        FileTrackingActivity fts = fileTracking();
        waitUntil(() -> shown(fts, R.id.layout_empty));
    }

    @Test
    public void anExpiredTokenSignsOut() throws Exception {
        signIn("amina", "secret1");
        // Tokens are flagged expired before the screen opens, so its very first request meets
        // them; the stored JWT must then be empty.
        backEnd.store.table("tokens").forEach(t -> t.addProperty("expired", true));
        FileTrackingActivity fts = fileTracking();
        assertEquals(LoginActivity.class.getName(), nextStarted(fts).getComponent().getClassName());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES,
                Context.MODE_PRIVATE).getString(UserDetails.JWT_TOKEN, ""));
    }

    @Test
    public void viewAllPendencyOpensTheGraphsPageFromTheServer() throws Exception {
        signIn("amina", "secret1");
        FileTrackingActivity fts = fileTracking();
        fts.findViewById(R.id.btn_view_all_pendency).performClick();
        GraphsActivity graphs = open(GraphsActivity.class, shadowOf(fts).getNextStartedActivity());
        String url = shadowOf((WebView) graphs.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(backEnd.url() + "/kpgov/page.php", url);
        // The test fetches the page URL itself and checks the counts by section name in the
        // returned text.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("Establishment Branch: 2") && page.contains("General Branch: 0"));
        }
    }

    @Test
    public void sectionFilesShowTheOverdueBadgeAndOpenTheirTrail() throws Exception {
        signIn("amina", "secret1");
        // The received date uses the "yyyy-MM-dd HH:mm:ss" pattern and the current time, so this
        // file is brand new and must not show the overdue badge.
        JsonObject fresh = JsonParser.parseString("{\"subject\": \"Budget of Tehsil Mathra\", \"barcode\": \"b-9\", \"filetype\": \"Note\","
                + "\"track\": [{\"id\": 9, \"fromdept\": \"Finance\", \"fromuser\": \"Budget Wing\", \"todept\": \"District Administration Peshawar\","
                + "\"touser\": \"Establishment Branch\", \"section_id\": 1101, \"filestatus\": \"Received\", \"received_date\": \""
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}]}").getAsJsonObject();
        backEnd.store.insert("fts_files", fresh);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FTSFileActivity.class);
        intent.putExtra("department_id", "1101").putExtra("section_id", "1101").putExtra("section_name", "Establishment Branch");
        FTSFileActivity files = open(FTSFileActivity.class, intent);
        waitUntil(() -> shown(files, R.id.layout_files_list));
        LinearLayout list = files.findViewById(R.id.layout_files_list);
        assertEquals(5, list.getChildCount());
        // The checks read children 0, 2 and 4 of the five: the oldest file, one without a barcode,
        // and the file inserted above.
        View old = list.getChildAt(0), none = list.getChildAt(2), today = list.getChildAt(4);
        assertTrue(texts(old).containsAll(List.of("Land acquisition for Ring Road extension", "FTS-7001-PE")));
        assertEquals(View.VISIBLE, old.findViewById(R.id.layout_overdue).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout_barcode).getVisibility());
        // INVISIBLE rather than GONE: the badge keeps its space on a file that is not overdue,
        // while the missing barcode row is removed entirely.
        assertEquals(View.INVISIBLE, today.findViewById(R.id.layout_overdue).getVisibility());
        old.findViewById(R.id.layout_fts_item_click).performClick();
        Intent trail = shadowOf(files).getNextStartedActivity();
        assertEquals("7001", trail.getStringExtra("track_id"));

        TrackFTSActivity track = open(TrackFTSActivity.class, trail);
        waitUntil(() -> ((ViewGroup) track.findViewById(R.id.track_history_layout_main)).getChildCount() > 0);
        List<String> shown = texts(track.findViewById(R.id.track_history_layout_main));
        // The history starts with a "2024" year heading, and "2023" comes after the Forwarded
        // entry, so the newest year is shown first.
        assertEquals("2024", shown.get(0));
        assertTrue(shown.containsAll(List.of("Forwarded", "District Administration Peshawar | Revenue Branch", "2023", "Received")));
        assertTrue(shown.indexOf("2023") > shown.indexOf("Forwarded"));
    }

    private static void pickDate(GGFActivity ggf, int row, String tag, int day) {
        // Idling the main looper after the click lets the picker fragment be added before it is
        // looked up by its tag.
        ggf.findViewById(row).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ggf.getFragmentManager().findFragmentByTag(tag);
        // Month 2 is March, because the picker counts months from 0. notifyOnDateListener then
        // delivers the date as the OK button would, before the picker is dismissed.
        picker.onDayOfMonthSelected(2024, 2, day);
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    private static void choose(GGFActivity ggf, int row, String item) {
        ggf.findViewById(row).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Only item rows the RecyclerView has already laid out are searched. Every row whose texts
        // include the item is clicked, and the idle afterwards lets the selection's callbacks run.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(item)) items.getChildAt(i).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Fills the report form for March 2024 and generates it; returns the list screen's intent. */
    private static Intent generate(String indicator, String department) throws Exception {
        GGFActivity ggf = Robolectric.buildActivity(GGFActivity.class).setup().get();
        waitUntil(() -> shown(ggf, R.id.layout_ggf_report));
        pickDate(ggf, R.id.layout_from_date, "date_from", 1);
        pickDate(ggf, R.id.layout_to_date, "date_to", 31);
        assertEquals("March 01, 2024", ((TextView) ggf.findViewById(R.id.txt_from_date)).getText().toString());
        ggf.findViewById(R.id.btn_generate).performClick();
        // Generating after choosing only the dates must stop at the indicator type with a toast
        // and start nothing.
        assertEquals("Select indicator type", ShadowToast.getTextOfLatestToast());
        choose(ggf, R.id.layout_indicator_type, indicator);
        choose(ggf, R.id.layout_department, department);
        ggf.findViewById(R.id.btn_generate).performClick();
        return nextStarted(ggf);
    }

    private static List<String> rows(GGFListActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.ggf_recycler_view);
        // Returns once either rows or the empty view appear, so it also serves screens expected to
        // be empty.
        waitUntil(() -> rows.getChildCount() > 0 || shown(list, R.id.layout_empty));
        return texts(rows);
    }

    @Test
    public void reportDrillsDownToDepartmentsUsersAndSubmissions() throws Exception {
        signIn("amina", "secret1");
        GGFListActivity report = open(GGFListActivity.class, generate("Monthly", "All"));
        List<String> departments = rows(report);
        int health = departments.indexOf("Health Department");
        // The seven texts from the Health Department row on are its name, its district, and then
        // five counts.
        assertEquals(List.of("Health Department", "Peshawar", "3", "2", "2", "1", "1"), departments.subList(health, health + 7));
        assertTrue(departments.contains("Education Department"));

        ((RecyclerView) report.findViewById(R.id.ggf_recycler_view)).getChildAt(0).findViewById(R.id.layout_item_ggf_click).performClick();
        // The first department row, clicked above, opens the users level as another
        // GGFListActivity.
        GGFListActivity users = open(GGFListActivity.class, nextStarted(report));
        assertTrue(rows(users).containsAll(List.of("District Health Officer Peshawar", "Medical Superintendent LRH")));

        // This entry for point 2 must appear at the submissions level, with its stored date shown
        // as "March 12, 2024 at 12:30 PM".
        backEnd.store.insert("ggf_entries", JsonParser.parseString(
                "{\"point_id\": 2, \"submitted_date\": \"2024-03-12 12:30:00\", \"submitted_value\": \"78%\", \"evidence\": false}").getAsJsonObject());
        ((RecyclerView) users.findViewById(R.id.ggf_recycler_view)).getChildAt(0).findViewById(R.id.layout_item_ggf_click).performClick();
        GGFListActivity submissions = open(GGFListActivity.class, nextStarted(users));
        assertTrue(rows(submissions).containsAll(List.of("OPD patients seen", "1250", "Vaccination coverage", "March 12, 2024 at 12:30 PM")));
    }

    @Test
    public void refreshFetchesTheReportAgain() throws Exception {
        signIn("amina", "secret1");
        GGFListActivity users = open(GGFListActivity.class, generate("Quarterly", "Education Department"));
        assertTrue(rows(users).contains("District Education Officer Peshawar"));
        ((RecyclerView) users.findViewById(R.id.ggf_recycler_view)).getChildAt(0).findViewById(R.id.layout_item_ggf_click).performClick();
        GGFListActivity submissions = open(GGFListActivity.class, nextStarted(users));
        waitUntil(() -> shown(submissions, R.id.layout_empty));
        // The point for user 603 is added after the empty view is already showing. The refresh
        // button must fetch again for it to appear.
        backEnd.store.insert("ggf_points", JsonParser.parseString(
                "{\"title\": \"School enrolment\", \"entry_period_id\": \"2\", \"user_id\": 603, \"evidence\": false}").getAsJsonObject());
        submissions.findViewById(R.id.empty_refresh).performClick();
        waitUntil(() -> texts(submissions.findViewById(R.id.ggf_recycler_view)).contains("School enrolment"));
    }
}
