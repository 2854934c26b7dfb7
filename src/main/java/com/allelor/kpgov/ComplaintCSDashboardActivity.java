/*
 * Shows a drill-down dashboard of complaint and feedback counts by department, with one screen per
 * level chosen by the "step" extra. Each instance posts to the same dashboard endpoint through the
 * shared Volley queue. It hands the JSON to the parser that matches its step, and each parser
 * rebuilds the row container from scratch. Tapping a row either starts a new instance of this
 * activity one step deeper or opens ComplaintDashboardActivity with that row's counts. Progress,
 * error, empty and list panels are switched by four helpers that always leave exactly one of them
 * visible.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.ComplaintItem;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity class serves all three levels; step, department_id and department_type_id are set
 * once from the intent in onCreate and then read by the request, the parsers and the row click
 * handler.
 */
public class ComplaintCSDashboardActivity extends AppCompatActivity {

    /**
     * User preferences file, read for the user id that every request sends.
     */
    private SharedPreferences pref;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar, subtitle_actionBar,txtError;
    private SwipeRefreshLayout refreshLayout;
    private Button btnRetry, btnRefresh;
    private Crouton crouton;
    /**
     * The progress, error, list and empty panels, of which the show* helpers keep exactly one
     * visible.
     */
    private LinearLayout layout_error, layout_progress, layout_cs_dashboard_complaints,layout_empty;
    private RelativeLayout crouton_view, layout_actionBar;
    private ScrollView scrollView;
    /**
     * Rebuilt on each successful step 2 or step 3 parse; only its size is read, to choose between
     * the list and empty panels.
     */
    private List<ComplaintItem> list_complaint_item;
    /**
     * Defaults to 1, so an intent with no extras shows the provincial/divisional summary level.
     */
    private int step = 1;

    /**
     * For step 2 this holds "1" or "2", the id given to the summary rows, and selects which
     * department type the step 2 parser keeps; for step 3 it is sent to the server.
     */
    private String department_id = "";

    /**
     * Read from the extras for step 3 only; nothing else in this class reads it after that.
     */
    private String department_type_id = "";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complaint_csdashboard);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
    btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });
    title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
    subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

    // set shared preferences file
    pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

    // The listener below uses refreshLayout, which is assigned a few lines later; this works
    // because scroll callbacks only run after onCreate has finished.
    scrollView = findViewById(R.id.scrollablContent);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {

            // Swipe-to-refresh is only enabled at the very top, so a downward drag inside scrolled
            // content scrolls back up instead of starting a reload.
            if (scrollView.getScrollY() == 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }

        }
    });

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
    refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
    // A pull gesture reloads the data without showing the full progress panel.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Setting refreshing before getData makes getData skip showProgress, so the current
            // rows stay visible during a pull-to-refresh.
            refreshLayout.setRefreshing(true);
            getData();
        }
    });

    layout_error = findViewById(R.id.layout_error);
    layout_progress = findViewById(R.id.layout_progress);
    layout_empty = findViewById(R.id.layout_empty);
    layout_cs_dashboard_complaints = (LinearLayout) findViewById(R.id.layout_cs_dashboard_complaints);

    // Both the error panel's retry button and the empty panel's refresh button simply rerun the
    // same request.
    btnRetry = findViewById(R.id.error_retry);
    btnRetry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getData();
        }
    });
    btnRefresh = findViewById(R.id.empty_refresh);
    btnRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getData();
        }
    });
    txtError = findViewById(R.id.error_text);


    crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

    title_actionBar.setText("Complaints");


    // Attempting to retrieve extras from the intent
    Bundle extras = getIntent().getExtras();
    if (extras != null) {

        // getInt returns 0 when "step" is absent; 0 matches no branch here or in onResponse, so
        // such a screen would keep its progress panel.
        step = extras.getInt("step");

        if (step == 1) {
            subtitle_actionBar.setText("Provincial Summary");
        } else if (step == 2) {
            // Steps 2 and 3 take their subtitle from the tapped row's title, which the click
            // handler puts in the "title" extra.
            department_id = extras.getString("department_id");
            subtitle_actionBar.setText(extras.getString("title"));
        } else if (step == 3) {
            department_id = extras.getString("department_id");
            // Step 3 is reached only from a divisional row in step 2, which passes its type id
            // (17) and its own department id.
            department_type_id = extras.getString("department_type_id");
            subtitle_actionBar.setText(extras.getString("title"));
        }

    }


    // call all required services here
    getData();
}


    /**
     * Posts the user id (and, at step 3, the department id) to the dashboard endpoint, then routes
     * the reply to the parser that matches the current step; errors switch to the error panel and
     * show a crouton.
     */
    private void getData() {

        // When the reload comes from the pull gesture the swipe spinner already shows progress, so
        // the full-screen progress panel is skipped.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.pmdu.gov.pk/api/kpapps/employee-portal/get/dashboard-by-department", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Stops the swipe spinner on every response, whether or not the parse that follows
                // succeeds.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    // The same endpoint serves every level; only the parser differs: step 1 sums
                    // rows into two summaries, step 2 filters rows by type, step 3 lists every
                    // row.
                    if (step == 1) {
                        parseJsonFeed(response);
                    } else if (step == 2) {
                        parseJsonFeed_second(response);
                    } else if (step == 3) {
                        parseJsonFeed_third(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout, after the retry below, lands here and replaces
                // whatever panel was showing with the error panel.
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the POST body, so it sees the step and
                // department_id values already set in onCreate.
                Map<String, String> params = new HashMap<String, String>();
                // An empty string is sent when no user id is stored in preferences.
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // Only step 3 sends department_id; steps 1 and 2 post just the user id and tell
                // their results apart on the client side.
                if (step == 3) {
                    params.put("department_id", department_id);
                }
                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is turned off so every call, including pull-to-refresh, goes to the network.
        strReq.setShouldCache(false);
        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry,
        // so the first attempt waits 30 s and the single retry waits 60 s before the error
        // listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                1,
                1.0f
        ));
        // Adding request to request queue
        AppController app = AppController.getInstance();
        // The request runs on the application-wide Volley queue, and both listeners are called
        // back on the main thread.
        app.addToRequestQueue(strReq);

    }




    /**
     * Step 3 parser: lists every entry of subordinate_department_counts as its own row, with all
     * six complaint counts and six feedback counts.
     */
    private void parseJsonFeed_third(String response) {

        Log.i("response", response);
        try {

            JSONObject jsonParent = new JSONObject(response);

            int apiSuccess = jsonParent.getInt("success");

            // Any "success" value other than 1 is treated as a failed reply.
            if (apiSuccess == 1) {

                // Old rows are cleared before new ones are added, so a refresh never duplicates
                // rows.
                layout_cs_dashboard_complaints.removeAllViews();
                list_complaint_item = new ArrayList<>();

                JSONArray data_info;
                JSONObject info_object, jsonObject_data;
                ComplaintItem item;



                // set json object from parent
                jsonObject_data = jsonParent.getJSONObject("data");

                // set data object from data
                data_info = jsonObject_data.getJSONArray("subordinate_department_counts");

                int size_report = data_info.length();


                // Any entry missing one of the keys read below throws JSONException, which ends
                // the loop and shows the error panel, even if some rows were already added.
                for (int i = 0; i < size_report; i++) {

                    info_object = data_info.getJSONObject(i);

                    item = new ComplaintItem();
                    // The id and counts stored in the item are what the click handler later passes
                    // to ComplaintDashboardActivity.
                    item.setId(info_object.getInt("department_id"));
                    item.setTitle(info_object.getString("department_title"));

                    int department_total_complaints = info_object.getInt("department_total_complaints");
                    int department_new_complaints = info_object.getInt("department_new_complaints");
                    int department_in_process_complaints = info_object.getInt("department_in_process_complaints");
                    int department_resolved_complaints = info_object.getInt("department_resolved_complaints");
                    int department_escalated_complaints = info_object.getInt("department_escalated_complaints");
                    int department_super_escalated_complaints = info_object.getInt("department_super_escalated_complaints");

                    int department_feedback_total = info_object.getInt("department_feedback_total");
                    int department_feedback_resolved = info_object.getInt("department_feedback_resolved");
                    int department_feedback_not_resolved = info_object.getInt("department_feedback_not_resolved");
                    int department_feedback_partially_resolved = info_object.getInt("department_feedback_partially_resolved");
                    int department_feedback_satisfied = info_object.getInt("department_feedback_satisfied");
                    int department_feedback_unsatisfied = info_object.getInt("department_feedback_unsatisfied");

                    item.setTotal_complaints(department_total_complaints);
                    item.setNew_complaints(department_new_complaints);
                    item.setIn_process_complaints(department_in_process_complaints);
                    item.setResolved_complaints(department_resolved_complaints);
                    item.setEscalated_complaints(department_escalated_complaints);
                    item.setSuper_escalated_complaints(department_super_escalated_complaints);

                    item.setTotal_feedbacks(department_feedback_total);
                    item.setResolved_feedbacks(department_feedback_resolved);
                    item.setNot_resolved_feedbacks(department_feedback_not_resolved);
                    item.setPartially_feedbacks(department_feedback_partially_resolved);
                    item.setSatisfied_feedbacks(department_feedback_satisfied);
                    item.setUnsatisfied_feedbacks(department_feedback_unsatisfied);

                    // Each row view is added in array order, so the screen keeps the server's
                    // ordering.
                    layout_cs_dashboard_complaints.addView(generate_list(this, item));
                    list_complaint_item.add(item);

                }



                // The list panel is shown when at least one row passed through, the empty panel otherwise.
                if (list_complaint_item.size() > 0) {
                    showList();
                } else {
                    showEmpty("No data found");
                }

            } else if (layout_progress.getVisibility() == View.VISIBLE) {
                // Reached only when success is not 1 and the progress panel is showing; during a
                // pull-to-refresh the progress panel is hidden, so the current panel stays as it
                // was.
                showError("Invalid response, try again");
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing key or a value that is not a number all end up here with
            // the same message as a non-success reply.
            e.printStackTrace();
            showError("Invalid response, try again");
        }

    }

    /**
     * Step 2 parser: keeps only the entries whose department type matches the summary row tapped
     * at step 1, type 19 when department_id is "1" and type 17 when it is "2".
     */
    private void parseJsonFeed_second(String response) {

        Log.i("response", response);
        try {

            JSONObject jsonParent = new JSONObject(response);

            int apiSuccess = jsonParent.getInt("success");

            if (apiSuccess == 1) {

                layout_cs_dashboard_complaints.removeAllViews();
                list_complaint_item = new ArrayList<>();

                JSONArray data_info;
                JSONObject info_object, jsonObject_data;
                ComplaintItem item;



                // set json object from parent
                jsonObject_data = jsonParent.getJSONObject("data");

                // set data object from data
                data_info = jsonObject_data.getJSONArray("subordinate_department_counts");

                int size_report = data_info.length();


                // For example, with department_id "2" and entries of types 19, 17 and 17, only the
                // two type-17 entries become rows; if none match, the empty panel is shown.
                for (int i = 0; i < size_report; i++) {

                    info_object = data_info.getJSONObject(i);

                    // if data department type is 19 for provincial
                    if (info_object .getInt("department_type_id") == 19 && department_id.equals("1")) {

                        // The type id is stored on the item because the step 2 click handler
                        // branches on it: 19 opens the department dashboard and 17 opens step 3.
                        item = new ComplaintItem();
                        item.setId(info_object.getInt("department_id"));
                        item.setTitle(info_object.getString("department_title"));
                        item.setType_id(info_object.getInt("department_type_id"));

                        int department_total_complaints = info_object.getInt("department_total_complaints");
                        int department_new_complaints = info_object.getInt("department_new_complaints");
                        int department_in_process_complaints = info_object.getInt("department_in_process_complaints");
                        int department_resolved_complaints = info_object.getInt("department_resolved_complaints");
                        int department_escalated_complaints = info_object.getInt("department_escalated_complaints");
                        int department_super_escalated_complaints = info_object.getInt("department_super_escalated_complaints");

                        int department_feedback_total = info_object.getInt("department_feedback_total");
                        int department_feedback_resolved = info_object.getInt("department_feedback_resolved");
                        int department_feedback_not_resolved = info_object.getInt("department_feedback_not_resolved");
                        int department_feedback_partially_resolved = info_object.getInt("department_feedback_partially_resolved");
                        int department_feedback_satisfied = info_object.getInt("department_feedback_satisfied");
                        int department_feedback_unsatisfied = info_object.getInt("department_feedback_unsatisfied");

                        item.setTotal_complaints(department_total_complaints);
                        item.setNew_complaints(department_new_complaints);
                        item.setIn_process_complaints(department_in_process_complaints);
                        item.setResolved_complaints(department_resolved_complaints);
                        item.setEscalated_complaints(department_escalated_complaints);
                        item.setSuper_escalated_complaints(department_super_escalated_complaints);

                        item.setTotal_feedbacks(department_feedback_total);
                        item.setResolved_feedbacks(department_feedback_resolved);
                        item.setNot_resolved_feedbacks(department_feedback_not_resolved);
                        item.setPartially_feedbacks(department_feedback_partially_resolved);
                        item.setSatisfied_feedbacks(department_feedback_satisfied);
                        item.setUnsatisfied_feedbacks(department_feedback_unsatisfied);

                        layout_cs_dashboard_complaints.addView(generate_list(this, item));
                        list_complaint_item.add(item);

                    }

                    // if data department type is 17 for divisional
                    else if (info_object .getInt("department_type_id") == 17 && department_id.equals("2")) {


                        // This branch fills the same fields as the type-19 branch above; only the
                        // type and department_id test differs.
                        item = new ComplaintItem();
                        item.setId(info_object.getInt("department_id"));
                        item.setTitle(info_object.getString("department_title"));
                        item.setType_id(info_object.getInt("department_type_id"));

                        int department_total_complaints = info_object.getInt("department_total_complaints");
                        int department_new_complaints = info_object.getInt("department_new_complaints");
                        int department_in_process_complaints = info_object.getInt("department_in_process_complaints");
                        int department_resolved_complaints = info_object.getInt("department_resolved_complaints");
                        int department_escalated_complaints = info_object.getInt("department_escalated_complaints");
                        int department_super_escalated_complaints = info_object.getInt("department_super_escalated_complaints");

                        int department_feedback_total = info_object.getInt("department_feedback_total");
                        int department_feedback_resolved = info_object.getInt("department_feedback_resolved");
                        int department_feedback_not_resolved = info_object.getInt("department_feedback_not_resolved");
                        int department_feedback_partially_resolved = info_object.getInt("department_feedback_partially_resolved");
                        int department_feedback_satisfied = info_object.getInt("department_feedback_satisfied");
                        int department_feedback_unsatisfied = info_object.getInt("department_feedback_unsatisfied");

                        item.setTotal_complaints(department_total_complaints);
                        item.setNew_complaints(department_new_complaints);
                        item.setIn_process_complaints(department_in_process_complaints);
                        item.setResolved_complaints(department_resolved_complaints);
                        item.setEscalated_complaints(department_escalated_complaints);
                        item.setSuper_escalated_complaints(department_super_escalated_complaints);

                        item.setTotal_feedbacks(department_feedback_total);
                        item.setResolved_feedbacks(department_feedback_resolved);
                        item.setNot_resolved_feedbacks(department_feedback_not_resolved);
                        item.setPartially_feedbacks(department_feedback_partially_resolved);
                        item.setSatisfied_feedbacks(department_feedback_satisfied);
                        item.setUnsatisfied_feedbacks(department_feedback_unsatisfied);

                        layout_cs_dashboard_complaints.addView(generate_list(this, item));
                        list_complaint_item.add(item);
                    }

                }



                // Rows that were filtered out never reach the list, so a reply holding only the
                // other type ends on the empty panel.
                if (list_complaint_item.size() > 0) {
                    showList();
                } else {
                    showEmpty("No data found");
                }

            } else if (layout_progress.getVisibility() == View.VISIBLE) {
                showError("Invalid response, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Invalid response, try again");
        }

    }

    /**
     * Step 1 parser: folds every entry into two rows, a provincial summary of all type-19 entries
     * and a divisional summary of all type-17 entries.
     */
    private void parseJsonFeed(String response) {

        Log.i("response", response);
        try {

            JSONObject jsonParent = new JSONObject(response);

            int apiSuccess = jsonParent.getInt("success");

            if (apiSuccess == 1) {

                layout_cs_dashboard_complaints.removeAllViews();
                list_complaint_item = new ArrayList<>();

                JSONArray data_info;
                JSONObject info_object, jsonObject_data;

                // The fixed ids 1 and 2 are passed on as department_id when a summary row is
                // tapped, and the step 2 parser reads them back to pick type 19 or type 17.
                ComplaintItem provincial_summary = new ComplaintItem();
                provincial_summary.setId(1);
                provincial_summary.setTitle("Provincial Summary");

                // Running totals for type-19 entries; escalated and super-escalated counts are not
                // summed at this level.
                int department_total_complaints = 0;
                int department_new_complaints = 0;
                int department_in_process_complaints = 0;
                int department_resolved_complaints = 0;

                int department_feedback_total = 0;
                int department_feedback_resolved = 0;
                int department_feedback_not_resolved = 0;
                int department_feedback_partially_resolved = 0;
                int department_feedback_satisfied = 0;
                int department_feedback_unsatisfied = 0;


                ComplaintItem divisional_summary = new ComplaintItem();
                divisional_summary.setId(2);
                divisional_summary.setTitle("Divisional Summary");

                // The "2"-suffixed totals collect type-17 entries in the same way.
                int department_total_complaints2 = 0;
                int department_new_complaints2 = 0;
                int department_in_process_complaints2 = 0;
                int department_resolved_complaints2 = 0;

                int department_feedback_total2 = 0;
                int department_feedback_resolved2 = 0;
                int department_feedback_not_resolved2 = 0;
                int department_feedback_partially_resolved2 = 0;
                int department_feedback_satisfied2 = 0;
                int department_feedback_unsatisfied2 = 0;


                // set json object from parent
                jsonObject_data = jsonParent.getJSONObject("data");

                // set data object from data
                data_info = jsonObject_data.getJSONArray("subordinate_department_counts");

                int size_report = data_info.length();


                // Example: entries with type 19 and totals 5 and 7, plus one with type 17 and
                // total 3, give a provincial total of 12 and a divisional total of 3; an entry of
                // any other type adds to neither.
                for (int i = 0; i < size_report; i++) {

                    info_object = data_info.getJSONObject(i);

                    // first row : provincial summary:
                    // if data department type is 19
                    if (info_object.getInt("department_type_id") == 19) {
                        // Plain int addition; every key read in this block must be present, or the
                        // whole parse fails into the error panel.
                        department_total_complaints = department_total_complaints + info_object.getInt("department_total_complaints");
                        department_new_complaints = department_new_complaints + info_object.getInt("department_new_complaints");
                        department_in_process_complaints = department_in_process_complaints + info_object.getInt("department_in_process_complaints");
                        department_resolved_complaints = department_resolved_complaints + info_object.getInt("department_resolved_complaints");

                        department_feedback_total = department_feedback_total + info_object.getInt("department_feedback_total");
                        department_feedback_resolved = department_feedback_resolved + info_object.getInt("department_feedback_resolved");
                        department_feedback_not_resolved = department_feedback_not_resolved + info_object.getInt("department_feedback_not_resolved");
                        department_feedback_partially_resolved = department_feedback_partially_resolved + info_object.getInt("department_feedback_partially_resolved");
                        department_feedback_satisfied = department_feedback_satisfied  + info_object.getInt("department_feedback_satisfied");
                        department_feedback_unsatisfied = department_feedback_unsatisfied + info_object.getInt("department_feedback_unsatisfied");
                    }

                    // second row : divisional summary:
                    // if data divisional type is 17
                    if (info_object.getInt("department_type_id") == 17) {
                        department_total_complaints2 = department_total_complaints2 + info_object.getInt("department_total_complaints");
                        department_new_complaints2 = department_new_complaints2 + info_object.getInt("department_new_complaints");
                        department_in_process_complaints2 = department_in_process_complaints2 + info_object.getInt("department_in_process_complaints");
                        department_resolved_complaints2 = department_resolved_complaints2 + info_object.getInt("department_resolved_complaints");

                        department_feedback_total2 = department_feedback_total2 + info_object.getInt("department_feedback_total");
                        department_feedback_resolved2 = department_feedback_resolved2 + info_object.getInt("department_feedback_resolved");
                        department_feedback_not_resolved2 = department_feedback_not_resolved2 + info_object.getInt("department_feedback_not_resolved");
                        department_feedback_partially_resolved2 = department_feedback_partially_resolved2 + info_object.getInt("department_feedback_partially_resolved");
                        department_feedback_satisfied2 = department_feedback_satisfied2 + info_object.getInt("department_feedback_satisfied");
                        department_feedback_unsatisfied2 = department_feedback_unsatisfied2 + info_object.getInt("department_feedback_unsatisfied");
                    }

                }

                // The summary items are filled only after the loop, once every entry has been
                // added in.
                provincial_summary.setTotal_complaints(department_total_complaints);
                provincial_summary.setNew_complaints(department_new_complaints);
                provincial_summary.setIn_process_complaints(department_in_process_complaints);
                provincial_summary.setResolved_complaints(department_resolved_complaints);

                provincial_summary.setTotal_feedbacks(department_feedback_total);
                provincial_summary.setResolved_feedbacks(department_feedback_resolved);
                provincial_summary.setNot_resolved_feedbacks(department_feedback_not_resolved);
                provincial_summary.setPartially_feedbacks(department_feedback_partially_resolved);
                provincial_summary.setSatisfied_feedbacks(department_feedback_satisfied);
                provincial_summary.setUnsatisfied_feedbacks(department_feedback_unsatisfied);

                // The provincial row always comes first and the divisional row second, even when
                // their totals are zero.
                layout_cs_dashboard_complaints.addView(this.generate_list(this, provincial_summary));



                divisional_summary.setTotal_complaints(department_total_complaints2);
                divisional_summary.setNew_complaints(department_new_complaints2);
                divisional_summary.setIn_process_complaints(department_in_process_complaints2);
                divisional_summary.setResolved_complaints(department_resolved_complaints2);

                divisional_summary.setTotal_feedbacks(department_feedback_total2);
                divisional_summary.setResolved_feedbacks(department_feedback_resolved2);
                divisional_summary.setNot_resolved_feedbacks(department_feedback_not_resolved2);
                divisional_summary.setPartially_feedbacks(department_feedback_partially_resolved2);
                divisional_summary.setSatisfied_feedbacks(department_feedback_satisfied2);
                divisional_summary.setUnsatisfied_feedbacks(department_feedback_unsatisfied2);

                layout_cs_dashboard_complaints.addView(this.generate_list(this, divisional_summary));

                // With both summary rows always added, step 1 goes to the list panel and never to
                // the empty panel.
                showList();

            } else if (layout_progress.getVisibility() == View.VISIBLE) {
                showError("Invalid response, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Invalid response, try again");
        }

    }




    /**
     * Inflates one counter row for an item, fills its complaint and feedback text views, and
     * attaches a click handler whose target depends on the step this screen was opened with.
     */
    private View generate_list(Context context, ComplaintItem item) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root layout_* attributes of the row XML are not
        // applied when the view is later added to the container.
        View view = mInflater.inflate(R.layout.layout_item_complaint_cs_counter, null);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_item_complaint);

        TextView txt_dept_name = (TextView) layout.findViewById(R.id.txt_dept_name);
        txt_dept_name.setText(item.getTitle());

        TextView txt_new_complaints_total= (TextView) layout.findViewById(R.id.txt_complaints_total__);
        TextView txt_new_complaints_new = (TextView) layout.findViewById(R.id.txt_complaints_new);
        TextView txt_new_complaints_in_process = (TextView) layout.findViewById(R.id.txt_complaints_in_process);
        TextView txt_new_complaints_resolved = (TextView) layout.findViewById(R.id.txt_complaints_resolved);

        txt_new_complaints_total.setText(String.valueOf(item.getTotal_complaints()));
        txt_new_complaints_new.setText(String.valueOf(item.getNew_complaints()));
        txt_new_complaints_in_process.setText(String.valueOf(item.getIn_process_complaints()));
        txt_new_complaints_resolved.setText(String.valueOf(item.getResolved_complaints()));

        TextView txt_feedaback_total= (TextView) layout.findViewById(R.id.txt_total_feedbaks);
        TextView txt_feedaback_resolved = (TextView) layout.findViewById(R.id.txt_feedbacks_resolved);
        TextView txt_feedaback_not_resolved = (TextView) layout.findViewById(R.id.txt_feedbacks_not_resolved);
        TextView txt_feedaback_partially_resolved = (TextView) layout.findViewById(R.id.txt_feedbacks_partially_resolved);
        TextView txt_feedaback_satisfied = (TextView) layout.findViewById(R.id.txt_feedbacks_satisfied);
        TextView txt_feedaback_unsatisfied = (TextView) layout.findViewById(R.id.txt_feedbacks_unsatisfied);

        txt_feedaback_total.setText(String.valueOf(item.getTotal_feedbacks()));
        txt_feedaback_resolved.setText(String.valueOf(item.getResolved_feedbacks()));
        txt_feedaback_not_resolved.setText(String.valueOf(item.getNot_resolved_feedbacks()));
        txt_feedaback_partially_resolved.setText(String.valueOf(item.getPartially_feedbacks()));
        txt_feedaback_satisfied.setText(String.valueOf(item.getSatisfied_feedbacks()));
        txt_feedaback_unsatisfied.setText(String.valueOf(item.getUnsatisfied_feedbacks()));


        // The item is stored as the row's tag so the shared click handler below can read back the
        // data of the row that was tapped.
        layout.setTag(item);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // getTag returns the ComplaintItem set just above, because the listener is
                // attached to the same view that holds the tag.
                ComplaintItem tag = (ComplaintItem) v.getTag();

                // Step 1 rows open a new instance of this activity at step 2, passing the
                // summary's fixed id (1 or 2) as department_id.
                if (step == 1) {

                    Intent intent = new Intent(ComplaintCSDashboardActivity.this, ComplaintCSDashboardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("step", 2);
                    bundle.putString("title", tag.getTitle());
                    bundle.putString("department_id", String.valueOf(tag.getId()));
                    intent.putExtras(bundle);
                    startActivity(intent);


                } else if (step == 2) {

                    // Type id is only set by the step 2 parser, which keeps only types 19 and 17,
                    // so every step 2 row takes one of the two branches below.
                    if (tag.getType_id() == 19) {
                        // open the department dashboard

                        Intent intent = new Intent(ComplaintCSDashboardActivity.this, ComplaintDashboardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", tag.getTitle());
                        bundle.putString("department_id", String.valueOf(tag.getId()));
                        bundle.putInt("total_complaints", tag.getTotal_complaints());
                        bundle.putInt("new_complaints", tag.getNew_complaints());
                        bundle.putInt("in_process_complaints", tag.getIn_process_complaints());
                        bundle.putInt("resolved_complaints", tag.getResolved_complaints());
                        bundle.putInt("escalated_complaints", tag.getEscalated_complaints());
                        bundle.putInt("super_escalated_complaints", tag.getSuper_escalated_complaints());
                        bundle.putInt("satisfied_feedbacks", tag.getSatisfied_feedbacks());
                        bundle.putInt("unsatisfied_feedbacks", tag.getUnsatisfied_feedbacks());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (tag.getType_id() == 17) {

                        // move to third dashboard

                        Intent intent = new Intent(ComplaintCSDashboardActivity.this, ComplaintCSDashboardActivity.class);
                        // Divisional rows open step 3, which posts this row's department_id to get
                        // its subordinate departments.
                        Bundle bundle = new Bundle();
                        bundle.putInt("step", 3);
                        bundle.putString("title", tag.getTitle());
                        bundle.putString("department_type_id", String.valueOf(tag.getType_id()));
                        bundle.putString("department_id", String.valueOf(tag.getId()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } else if (step == 3) {

                    // Step 3 rows always open the department dashboard, with the same extras as a
                    // type-19 row at step 2.
                    Intent intent = new Intent(ComplaintCSDashboardActivity.this, ComplaintDashboardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", tag.getTitle());
                    bundle.putString("department_id", String.valueOf(tag.getId()));
                    bundle.putInt("total_complaints", tag.getTotal_complaints());
                    bundle.putInt("new_complaints", tag.getNew_complaints());
                    bundle.putInt("in_process_complaints", tag.getIn_process_complaints());
                    bundle.putInt("resolved_complaints", tag.getResolved_complaints());
                    bundle.putInt("escalated_complaints", tag.getEscalated_complaints());
                    bundle.putInt("super_escalated_complaints", tag.getSuper_escalated_complaints());
                    bundle.putInt("satisfied_feedbacks", tag.getSatisfied_feedbacks());
                    bundle.putInt("unsatisfied_feedbacks", tag.getUnsatisfied_feedbacks());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }


            }

        });

        return view;

    }

    /**
     * Handles the toolbar Home/Up item by closing this screen, the same as the custom menu button
     * set up in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // the Home/Up button closes this screen
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a custom crouton view tinted with the given color resource and shows it inside
     * crouton_view rather than at the top of the window.
     */
    private void showCrouton(int themeColor, String text) {
        LayoutInflater inflater = this.getLayoutInflater();
        View croutonView = inflater.inflate(R.layout.crouton_text_info, null);

        LinearLayout layoutCroutonText = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(this.getResources().getColor(themeColor));
        TextView txtInfoCrouton = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(text);

        // Any crouton still on screen is cancelled first, so repeated errors show one message at a
        // time instead of queueing several.
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }



    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConnected = false, isWifiConnected = false;
        if (networkInfoMobile != null) {
            isMobileConnected = networkInfoMobile.isConnectedOrConnecting();
        }
        if (networkInfoWifi != null) {
            isWifiConnected = networkInfoWifi.isConnectedOrConnecting();
        }
        return (isMobileConnected || isWifiConnected);
    }

    /**
     * Each of the four show* helpers sets all four panels, so calling any one of them fully
     * decides what is visible.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_cs_dashboard_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * The message goes into the error panel's text view, above its retry button.
     */
    public void showError(String errorMessage) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(errorMessage);
        layout_cs_dashboard_complaints.setVisibility(View.GONE);

        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Leaves only the empty panel visible, with its refresh button that reruns getData.
     */
    public void showEmpty(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_cs_dashboard_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the row container filled by the last successful parse.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_cs_dashboard_complaints.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
