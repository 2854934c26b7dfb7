/*
 * Shows one user's sub-tasks in a paged list, with a header row of total, completed and pending
 * counts that come from the launching intent. onCreate wires the views and the two scroll
 * listeners, then calls loadFirstPage. Its response goes to parseJsonFeed_, which clears the
 * adapter and fills it with the header plus page one. Scrolling near the end raises currentPage
 * and calls loadNextPage, whose response goes to parseJsonNext_, which appends rows. The shared
 * fields isLoading, isLastPage, currentPage and TOTAL_PAGES gate when more pages are requested,
 * and swipe-to-refresh resets them before reloading page one.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.adapters.SubTaskListAdapter;
import com.allelor.data.Task;
import com.allelor.data.TaskDashboardData;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.PaginationScrollListener;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to SubTaskListAdapter as the PaginationAdapterCallback, so the adapter's retry
 * footer can call retryPageLoad.
 */
public class SubTaskActivity extends AppCompatActivity implements PaginationAdapterCallback {

    private SubTaskListAdapter subTaskListAdapter;
    private RecyclerView subTask_recycler_view;
    private SharedPreferences pref;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout crouton_view;

    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private LinearLayoutManager linearLayoutManager;

    private Crouton crouton;
    private List<TaskDashboardData> dashboardDataList;

    private LinearLayout layout_error, layout_progress, layout_empty, sub_task_counters;

    /**
     * Read from intent extras in onCreate and never from the server; Bundle.getInt yields 0 when a
     * key is absent.
     */
    private int total_sub_tasks = 0, completed_sub_tasks = 0, pending_sub_tasks = 0;

    private TextView txt_total_sub_tasks, txt_completed_sub_tasks, txt_pending_sub_tasks;

    /**
     * Stays empty unless the launching intent supplies one; the item click handler forwards it to
     * the detail screen only when it is not empty.
     */
    private String user_id = "";

    /**
     * Paging state shared with the PaginationScrollListener. TOTAL_PAGES starts at 5 and is
     * overwritten with the server's "last_page" after each successful page, and currentPage counts
     * from PAGE_START.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Supplies both the user id placed in the request path and the JWT used in the
        // Authorization header of every request.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);

        // Extras may be null when the activity is started without a bundle, and in that case all
        // three counters keep their default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            total_sub_tasks = extras.getInt("total_subtasks");
            completed_sub_tasks = extras.getInt("completed_subtasks");
            pending_sub_tasks = extras.getInt("pending_subtasks");

            // Null is checked first so that user_id keeps its empty default instead of becoming
            // null, which the later equals("") test would not survive.
            if (extras.getString("user_id") != null) {
                user_id = extras.getString("user_id");
            }
        }

        crouton_view = findViewById(R.id.crouton_layout);

        btnRetry = findViewById(R.id.error_retry);
        // The error and empty screens both offer a button that reloads page one through the same
        // path as the initial load.
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadFirstPage();

            }
        });

        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadFirstPage();

            }
        });

        txtError = findViewById(R.id.error_text);

        refreshLayout = findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        sub_task_counters = findViewById(R.id.sub_task_counters);

        txt_total_sub_tasks = findViewById(R.id.txt_total_subtasks);
        txt_completed_sub_tasks = findViewById(R.id.txt_subtask_completed);
        txt_pending_sub_tasks = findViewById(R.id.txt_subtask_pending);

        subTask_recycler_view = findViewById(R.id.subtask_recycler_view);
        subTask_recycler_view.setHasFixedSize(true);
        subTask_recycler_view.setNestedScrollingEnabled(false);

        subTaskListAdapter = new SubTaskListAdapter(this);
        subTask_recycler_view.setAdapter(subTaskListAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        subTask_recycler_view.setLayoutManager(linearLayoutManager);

        // The listener only triggers loadMoreItems; the four overrides give it read access to this
        // activity's paging flags and page count.
        subTask_recycler_view.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is raised before the request goes out so that further scroll events do
                // not ask for the same page again. currentPage is advanced here, so loadNextPage
                // and retryPageLoad always fetch the page this line selected.
                isLoading = true;
                currentPage += 1;

                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // Pull-to-refresh is only allowed while the list is scrolled to the top
        subTask_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Paging state is reset before reloading, so after a refresh page two is the next one
        // requested, and the list can grow again even after the last page was reached.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                currentPage = PAGE_START;
                isLastPage = false;
                isLoading = false;

                loadFirstPage();

            }
        });

        // The first fetch starts as soon as the views are wired, since both parsers need the
        // adapter and the header counts set up above.
        loadFirstPage();

    }

    /**
     * Fetches page one of the user's activities and hands the body to parseJsonFeed_, which
     * replaces the adapter contents. During a swipe refresh the full-screen progress layout is
     * skipped, because the layout's own spinner already shows progress.
     */
    private void loadFirstPage() {

        if (!refreshLayout.isRefreshing()) showProgress();

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.tasks.example/api/employees/portal/v1/activities/users/" + pref.getString(UserDetails.USER_ID_ATS, ""),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The swipe spinner is stopped before parsing on every response, whatever
                        // the parser then decides to show.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response != null) {
                            parseJsonFeed_(response);

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                // Any Volley error switches to the error screen. A 401 status additionally opens
                // the session-expired dialog and starts Utils.beginSessionExpired with it.
                refreshLayout.setRefreshing(false);

                showError("Unable to connect");

                showCrouton(R.color.not_connected, "Unable to connect");

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    showCrouton(R.color.not_connected, "Session expired");
                    // session expired
                    CustomProgressDialogFragment session_expired_dialog = CustomProgressDialogFragment.newInstance("Session expired...");
                    session_expired_dialog.show(getSupportFragmentManager(), "p_dialog");
                    Utils.beginSessionExpired(20, SubTaskActivity.this, session_expired_dialog);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Copies Volley's default headers and sets a Bearer Authorization from the stored
                // JWT. Any existing Authorization is removed from the copy first, so putAll cannot
                // overwrite the token placed just before it.
                String auth_header = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");

                Map<String, String> params = super.getHeaders();

                Map<String, String> params2 = new HashMap<String, String>();

                params.remove("Authorization");
                params2.put("Authorization", auth_header);
                params2.putAll(params);
                return params2;
            }

        };

        // Responses are never cached, so a refresh always reaches the server.
        // DefaultRetryPolicy(20000, 1, 1.0f) allows one retry, and Volley grows the timeout by
        // itself times the multiplier, so the first attempt waits 20 s and the retry 40 s.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Requests the page held in currentPage through the "page" query parameter and appends the
     * result through parseJsonNext_. The headers and the no-cache rule are the same as for page
     * one, but the initial timeout is 25 s.
     */
    private void loadNextPage() {

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.tasks.example/api/employees/portal/v1/activities/users/" + pref.getString(UserDetails.USER_ID_ATS, "") + "?page=" + String.valueOf(currentPage),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response != null) {
                            parseJsonNext_(response);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                // A failed page does not replace the list; the adapter shows a retry footer
                // instead, and tapping it reaches retryPageLoad.
                showCrouton(R.color.not_connected, "Unable to connect");

                subTaskListAdapter.showRetry(true, "Unable to connect, try again");

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_header = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();

                Map<String, String> params2 = new HashMap<String, String>();

                params.remove("Authorization");
                params2.put("Authorization", auth_header);
                params2.putAll(params);
                return params2;
            }

        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Appends one page to the list. On a non-empty page the loading footer is swapped for the new
     * rows, and a fresh footer is added unless this was the last page. Example with last_page 3:
     * pages 2 and 3 arrive with currentPage 2 and 3; page 2 gets a footer, and page 3 sets
     * isLastPage.
     */
    private void parseJsonNext_(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            boolean error = jsonObject.getBoolean("error");

            // no error in fetching json
            if (!error) {

                JSONObject feedObj = jsonObject.getJSONObject("data");

                JSONArray jsonArray = feedObj.getJSONArray("data");

                List<Task> task_list = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    Task task_obj = new Task();

                    task_obj.setTask_id(jsonObj.getInt("id"));
                    task_obj.setTask_parent_id(jsonObj.getInt("parent_id"));
                    task_obj.setTask_type_id(jsonObj.getInt("type_id"));
                    task_obj.setCs_task_id(jsonObj.getString("cs_task_id"));
                    task_obj.setTask_deliverable_id(jsonObj.getString("deliverable_id"));
                    task_obj.setTask_title(jsonObj.getString("title"));
                    task_obj.setTask_description(jsonObj.getString("description"));
                    task_obj.setTask_user_id(jsonObj.getInt("user_id"));
                    task_obj.setTask_assignment_date(jsonObj.getString("assignment_date"));
                    // A due time of exactly midnight is moved to 23:59:59 of the same day, so a
                    // task counts as due at the end of its due date, both in the elapsed-time bar
                    // and in the stored value.
                    String due_date = jsonObj.getString("due_date").replace("00:00:00", "23:59:59");
                    task_obj.setTask_due_date(due_date);
                    task_obj.setTask_created_date(jsonObj.getString("created_at"));

                    task_list.add(task_obj);

                }

                // isLoading is cleared only after the footer is removed and before the rows are
                // added, which lets the scroll listener ask for the next page once the new rows
                // are on screen.
                if (task_list.size() > 0) {

                    subTaskListAdapter.removeLoadingFooter();
                    isLoading = false;

                    subTaskListAdapter.addAll(task_list);

                    int total_pages = feedObj.getInt("last_page");

                    TOTAL_PAGES = total_pages;

                    if (currentPage != total_pages)
                        subTaskListAdapter.addLoadingFooter();
                    else isLastPage = true;

                } else {
                    // An empty page only removes the footer, and the paging flags keep their
                    // values.
                    subTaskListAdapter.removeLoadingFooter();
                }
            } else {
                showCrouton(R.color.not_connected, jsonObject.getString("message"));

                // When the server flags an error, its message is shown both as a crouton and on
                // the adapter's retry footer.
                subTaskListAdapter.showRetry(true, jsonObject.getString("message"));
            }
        } catch (JSONException e) {

            showCrouton(R.color.not_connected, e.getMessage());

            subTaskListAdapter.showRetry(true, e.getMessage());
        }
    }


    /**
     * Fetches page one like loadFirstPage, but routes the body to parseJsonFeed, which updates the
     * counter text views instead of the adapter. Its error path is the same apart from leaving the
     * swipe spinner alone.
     */
    public void getData() {

        if (!refreshLayout.isRefreshing()) showProgress();

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.tasks.example/api/employees/portal/v1/activities/users/" + pref.getString(UserDetails.USER_ID_ATS, ""),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response != null) {
                            parseJsonFeed(response);

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                showError("Unable to connect");

                showCrouton(R.color.not_connected, "Unable to connect");

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    showCrouton(R.color.not_connected, "Session expired");
                    // session expired
                    CustomProgressDialogFragment session_expired_dialog = CustomProgressDialogFragment.newInstance("Session expired...");
                    session_expired_dialog.show(getSupportFragmentManager(), "p_dialog");
                    Utils.beginSessionExpired(20, SubTaskActivity.this, session_expired_dialog);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_header = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");

                Map<String, String> params = super.getHeaders();

                Map<String, String> params2 = new HashMap<String, String>();

                params.remove("Authorization");
                params2.put("Authorization", auth_header);
                params2.putAll(params);
                return params2;
            }

        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Turns the page-one response into the adapter's full contents: a dashboard row built from the
     * intent counts, a blank Task placeholder at position 0 for that row, then one Task per JSON
     * item.
     */
    private void parseJsonFeed_(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            // "error" is read before the "status" check, so a body without an "error" key goes to
            // the catch block and shows the generic error, even if it carries "status". Any body
            // that has a "status" key is treated as an expired session, whatever its value.
            boolean error = jsonObject.getBoolean("error");

            // checking for session expiry keys
            if (jsonObject.has("status")) {

                showCrouton(R.color.not_connected, jsonObject.getString("message"));

                // session expired
                CustomProgressDialogFragment session_expired_dialog = CustomProgressDialogFragment.newInstance("Session expired...");
                session_expired_dialog.show(getSupportFragmentManager(), "p_dialog");
                Utils.beginSessionExpired(20, SubTaskActivity.this, session_expired_dialog);

            } else {

                // no error in fetching json
                if (!error) {

                    JSONObject feedObj = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = feedObj.getJSONArray("data");

                    List<Task> task_list = new ArrayList<>();

                    // The adapter is cleared before the new rows are built, so a refresh replaces
                    // the list rather than adding to it.
                    subTaskListAdapter.clear();
                    subTaskListAdapter.notifyDataSetChanged();

                    dashboardDataList = new ArrayList<>();
                    dashboardDataList.clear();

                    // The header row takes its counts from the intent extras captured in onCreate,
                    // so a refresh redraws the same numbers.
                    TaskDashboardData dashboardData = new TaskDashboardData();
                    dashboardData.setTotal_task(total_sub_tasks);
                    dashboardData.setCompleted_task(completed_sub_tasks);
                    dashboardData.setPending_task(pending_sub_tasks);

                    dashboardDataList.add(dashboardData);

                    // placeholder item for the dashboard header row
                    task_list.add(new Task());

                    // A response with an empty "data" array shows the empty screen. A JSON item
                    // missing a required key throws and sends the whole page to the error screen.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            Task task_obj = new Task();

                            task_obj.setTask_id(jsonObj.getInt("id"));
                            task_obj.setTask_parent_id(jsonObj.getInt("parent_id"));
                            task_obj.setTask_type_id(jsonObj.getInt("type_id"));
                            task_obj.setCs_task_id(jsonObj.getString("cs_task_id"));
                            task_obj.setTask_deliverable_id(jsonObj.getString("deliverable_id"));
                            task_obj.setTask_title(jsonObj.getString("title"));
                            task_obj.setTask_description(jsonObj.getString("description"));
                            task_obj.setTask_user_id(jsonObj.getInt("user_id"));
                            task_obj.setTask_assignment_date(jsonObj.getString("assignment_date"));
                            String due_date = jsonObj.getString("due_date").replace("00:00:00", "23:59:59");
                            task_obj.setTask_due_date(due_date);
                            task_obj.setTask_created_date(jsonObj.getString("created_at"));

                            task_list.add(task_obj);

                        }

                        if (task_list.size() > 0) {

                            subTaskListAdapter.addAll_dashboard(dashboardDataList);
                            subTaskListAdapter.addAll(task_list);

                            showList();

                            int total_pages = feedObj.getInt("last_page");

                            TOTAL_PAGES = total_pages;

                            // Page one decides whether a footer is needed: with last_page 1,
                            // currentPage 1 is not below it, so isLastPage is set and no further
                            // page is requested.
                            if (currentPage < total_pages)
                                subTaskListAdapter.addLoadingFooter();
                            else isLastPage = true;

                        } else {
                            showEmpty("No data found, try again");
                        }
                    } else {
                        showEmpty("No Tasks found");
                    }

                } else {
                    // error true without "status" shows the server's own message on the error
                    // screen.
                    showError(jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // A malformed body or a missing key is shown as a connection failure.
            showError("Unable to connect");

        }
    }

    /**
     * Parses page one the same way but does not touch the adapter. On a non-empty result it writes
     * the intent counts into the counter text views, reveals the counter bar and shows the list.
     * When error is true, no screen change is made.
     */
    private void parseJsonFeed(String response) {
        try {

            Log.i("response", response);

            JSONObject jsonObject = new JSONObject(response);

            boolean error = jsonObject.getBoolean("error");

            // checking for session expiry keys
            if (jsonObject.has("status")) {

                showCrouton(R.color.not_connected, jsonObject.getString("message"));

                // session expired
                CustomProgressDialogFragment session_expired_dialog = CustomProgressDialogFragment.newInstance("Session expired...");
                session_expired_dialog.show(getSupportFragmentManager(), "p_dialog");
                Utils.beginSessionExpired(20, SubTaskActivity.this, session_expired_dialog);

            } else {

                // no error in fetching json
                if (!error) {

                    JSONObject feedObj = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = feedObj.getJSONArray("data");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            Task task_obj = new Task();

                            task_obj.setTask_id(jsonObj.getInt("id"));
                            task_obj.setTask_parent_id(jsonObj.getInt("parent_id"));
                            task_obj.setTask_type_id(jsonObj.getInt("type_id"));
                            task_obj.setCs_task_id(jsonObj.getString("cs_task_id"));
                            task_obj.setTask_deliverable_id(jsonObj.getString("deliverable_id"));
                            task_obj.setTask_title(jsonObj.getString("title"));
                            task_obj.setTask_description(jsonObj.getString("description"));
                            task_obj.setTask_user_id(jsonObj.getInt("user_id"));
                            task_obj.setTask_assignment_date(jsonObj.getString("assignment_date"));
                            String due_date = jsonObj.getString("due_date").replace("00:00:00", "23:59:59");
                            task_obj.setTask_due_date(due_date);
                            task_obj.setTask_created_date(jsonObj.getString("created_at"));

                        }

                        // Concatenating with "" turns each int into its decimal text before
                        // setText.
                        txt_total_sub_tasks.setText("" + total_sub_tasks);
                        txt_completed_sub_tasks.setText("" + completed_sub_tasks);
                        txt_pending_sub_tasks.setText("" + pending_sub_tasks);

                        sub_task_counters.setVisibility(View.VISIBLE);

                        showList();

                    } else {
                        showEmpty("No sub-task found");
                    }

                }
            }
        } catch (JSONException e) {

            showError("Unable to connect");

            e.printStackTrace();

        }

    }

    /**
     * Builds one standalone task row view that shows the title, the due date and a bar of how much
     * of the time between assignment and due date has passed. Tapping the row opens
     * TaskDetailActivity for that task.
     */
    public View generate_task_item_layout(Context context, final Task taskobj) {
        View taskView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        taskView = inflater.inflate(R.layout.layout_item_task, null);

        LinearLayout taskview_layout = taskView.findViewById(R.id.layout_task_item);

        TextView txt_task_title = taskview_layout.findViewById(R.id.txt_task_title);
        TextView txt_task_due_date = taskview_layout.findViewById(R.id.txt_task_due_date);

        LinearLayout layout_time_elapsed = (LinearLayout) taskview_layout.findViewById(R.id.layout_time_elapsed);
        TextView txt_task_time_elapsed = taskview_layout.findViewById(R.id.txt_time_elapsed);

        ProgressBar progressBar = (ProgressBar) taskview_layout.findViewById(R.id.elapsed_time_progressBar);

        // Both dates must match this pattern; if either fails to parse, the whole elapsed-time
        // block is skipped and layout_time_elapsed keeps its layout default visibility.
        SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String assignment_date = taskobj.getTask_assignment_date(), due_date = taskobj.getTask_due_date();

        Log.i("task", taskobj.getTask_title());

        try {

            // Formatting then parsing the current time drops the milliseconds, so "now" has the
            // same precision as the parsed dates.
            Date current_date = sdfr.parse(sdfr.format(new Date()));

            Log.i("current", current_date.toString());

            Date assigned_date = sdfr.parse(assignment_date);

            Log.i("assign", assigned_date.toString());

            Date task_due_date = sdfr.parse(due_date);

            Log.i("due", task_due_date.toString());

            float total_days = Utils.count_days(assigned_date, task_due_date);

            Log.i("total_days", String.valueOf(total_days));

            float days_gone = Utils.count_days(assigned_date, current_date);

            Log.i("days_gone", String.valueOf(days_gone));

            // The percentage uses exact milliseconds, not the day counts from Utils.count_days,
            // which only feed the log. Example: assigned 100 hours before the due time and 30
            // hours ago gives 30.0, shown as "30 % time elapsed".
            double completed = current_date.getTime() - assigned_date.getTime();
            double total = task_due_date.getTime() - assigned_date.getTime();

            // If assignment and due times are equal, the division gives Infinity or NaN.
            // Double.toString keeps that text, Float.parseFloat accepts it, and the int cast then
            // yields Integer.MAX_VALUE for Infinity or 0 for NaN.
            String percentage = Double.toString((completed / total) * 100);

            Log.i("percentage", String.valueOf((days_gone / total_days) * 100));

            txt_task_time_elapsed.setText(String.format("%.0f", Float.parseFloat(percentage)) + " % time elapsed");

            // The cast truncates, so 49.9 becomes 49 and stays green. Below 1, including an
            // assignment date in the future, no branch matches and the bar keeps its layout
            // drawable.
            int progress = (int) Float.parseFloat(percentage);

            if (progress >= 1 && progress <= 49) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            } else if (progress >= 50 && progress <= 84) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_yellow));
            } else if (progress >= 85 && progress <= 99) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_orange));
            } else if (progress >= 100) {
                // From 100 up, the label is pinned to 100% even when the real value is higher, for
                // example 120 hours gone out of 100.
                txt_task_time_elapsed.setText("100% time elapsed");
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
            }
            progressBar.setProgress(progress);

            layout_time_elapsed.setVisibility(View.VISIBLE);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // getString on Android's org.json turns a JSON null into the text "null"; in that case the
        // due date label is hidden, not coloured.
        if (!taskobj.getTask_due_date().equals("null")) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date = null;
            try {
                // This shorter pattern reads only the leading date part of a "yyyy-MM-dd HH:mm:ss"
                // value and ignores the rest, so the result is midnight at the start of the due
                // day.
                date = sdf.parse(taskobj.getTask_due_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The label turns to the delete colour once the due day has begun, not once its
            // 23:59:59 time has passed.
            if (date != null && System.currentTimeMillis() > date.getTime()) {
                txt_task_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
            }
        } else {
            txt_task_due_date.setVisibility(View.INVISIBLE);
        }

        txt_task_title.setText(taskobj.getTask_title());

        // The due date is reformatted for display, from a form such as "yyyy-MM-dd" to "MMMM dd,
        // yyyy".
        if (!taskobj.getTask_due_date().equals("")) {
            txt_task_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMMM dd, yyyy", taskobj.getTask_due_date()));
        }

        // The task id is kept on the view as a one-element String array, and the click handler
        // reads it back from the clicked view instead of from taskobj.
        taskview_layout.setTag(new String[]{String.valueOf(taskobj.getTask_id())});

        /*Handling click event of task item */

        taskview_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast matches the String[] tag set above; any other tag type would throw
                // ClassCastException here.
                String[] data = (String[]) v.getTag();

                String task_id = data[0];

                Intent intent_task_details = new Intent(SubTaskActivity.this, TaskDetailActivity.class);

                // Pass data object in the bundle and populate details activity.
                Bundle bundle = new Bundle();

                bundle.putString("task_id", task_id);
                bundle.putBoolean("show_complete", false);
                bundle.putBoolean("show_users", true);

                // The user id is forwarded only when the launching intent supplied one, so the
                // detail screen can tell whose task it shows.
                if (!user_id.equals("")) {
                    bundle.putString("user_id", user_id);
                }

                intent_task_details.putExtras(bundle);

                startActivity(intent_task_details);

            }
        });


        return taskView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow, enabled in onCreate, closes this screen instead of going through
        // the parent-activity route.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a short coloured message banner inside crouton_view using a custom inflated view.
     */
    private void showCrouton(int color_resource, String text) {
        View view_info = getLayoutInflater().inflate(R.layout.crouton_text_info, null);

        LinearLayout infoCrouton = view_info.findViewById(R.id.layoutCroutonText);

        infoCrouton.setBackgroundColor(getResources().getColor(color_resource));

        TextView txtInfo = (TextView) view_info.findViewById(R.id.txtInfoCrouton);

        txtInfo.setText(text);

        // The previous banner is cancelled first, so at most one banner started here is showing at
        // a time.
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(SubTaskActivity.this, view_info, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or still connecting; a
     * null NetworkInfo counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo_mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfo_wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = networkInfo_wifi != null && networkInfo_wifi.isConnectedOrConnecting();
        boolean isMobileConn = networkInfo_mobile != null && networkInfo_mobile.isConnectedOrConnecting();


        return (isMobileConn || isWifiConn);
    }

    /**
     * showProgress, showError, showEmpty and showList each make exactly one of the progress,
     * error, list and empty layouts visible and hide the other three.
     */
    public void showProgress() {

        layout_progress.setVisibility(View.VISIBLE);

        layout_error.setVisibility(View.GONE);

        subTask_recycler_view.setVisibility(View.GONE);

        layout_empty.setVisibility(View.GONE);

    }

    /**
     * The message goes into the error text shown above the retry button.
     */
    public void showError(String message) {

        layout_progress.setVisibility(View.GONE);

        layout_error.setVisibility(View.VISIBLE);

        txtError.setText(message);

        subTask_recycler_view.setVisibility(View.GONE);

        layout_empty.setVisibility(View.GONE);

    }

    /**
     * The empty layout's text is not updated here, so the layout's own text is what the user sees.
     */
    public void showEmpty(String message) {

        layout_progress.setVisibility(View.GONE);

        layout_error.setVisibility(View.GONE);

        subTask_recycler_view.setVisibility(View.GONE);

        layout_empty.setVisibility(View.VISIBLE);

    }

    /**
     * Only the list becomes visible; the counter bar is shown separately, by parseJsonFeed.
     */
    public void showList() {

        layout_progress.setVisibility(View.GONE);

        layout_error.setVisibility(View.GONE);

        subTask_recycler_view.setVisibility(View.VISIBLE);

        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Called by the adapter's retry footer. It reloads currentPage without advancing it, so the
     * page that failed is the one requested again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

}
