/*
 * Shows one user's assigned tasks as a paged RecyclerView list headed by dashboard counts, and
 * switches between loading, error, empty and list screens through the show* methods. Startup and
 * every refresh call getData_dashboardTask, which stores the counts in dashboardDataList and only
 * then calls loadFirstPage, so the adapter gets dashboard data together with the first page.
 * Scrolling to the end makes PaginationScrollListener raise currentPage and call loadNextPage,
 * whose tasks parseJsonNext_ appends. currentPage, TOTAL_PAGES, isLoading and isLastPage are the
 * state both sides share. Tasks are fetched for the user_id extra when present, else for the
 * signed-in user id held in preferences.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.adapters.TaskListAdapter;
import com.allelor.custom_views.BadgeDrawable;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Tag;
import com.allelor.data.Task;
import com.allelor.data.TaskDashboardData;
import com.allelor.data.User;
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
 * Implements PaginationAdapterCallback so the adapter's retry row can call retryPageLoad. Volley
 * delivers every response and error on the main thread, and those callbacks write straight into
 * the views and pagination fields below. All of these fields must therefore be bound in onCreate
 * before the first request is queued.
 */
public class TaskListActivity extends AppCompatActivity implements PaginationAdapterCallback {

    private FloatingActionButton fab_btn_new_subtask;
    private Button btnRetry, btnRefresh;
    private TextView txtError, txt_Activity_description, txt_activity_due_date, txt_activity_created_by, txt_activity_title;
    private LinearLayout layout_due_date, layout_subtasks, layout_dashboard_one, layout_dashboard_two, layout_dashboard_pending_overdue, layout_task_list,
            layout_error, layout_progress, layout_empty;
    private RowLayout layout_tag;
    private FloatingActionMenu fab_menu_subtasking;
    private DecoView task_decorview, task_decorview_2;
    private RelativeLayout crouton_view, layout_actionBar;
    private ImageButton btn_menu_actionBar;
    private Crouton crouton;

    private CustomProgressDialogFragment progressDialog;
    /**
     * Read from the activity_id extra; stays null when the intent carries no extras.
     */
    private String activity_id;

    private int mBack1Index, mSeries1Index, mSeries2Index;
    private static final int PAGE_START = 1;
    private final int COLOR_EDGE = Color.parseColor("#22000000");
    /**
     * Filled only by parseJsonFeed; the paged parsers build their own local lists instead.
     */
    private List<Task> taskList;

    private SharedPreferences pref;
    /**
     * Empty means the signed-in user's own tasks, so every request falls back to the USER_ID_ATS
     * preference. A non-empty value comes from the user_id extra and selects another user's tasks,
     * and onPrepareOptionsMenu then hides the notification item.
     */
    private String user_id = "";

    /**
     * Null until the first dashboard response parses. After that it holds exactly one
     * TaskDashboardData, rebuilt on each dashboard load, and onResume and the sub-task menu item
     * check it for null before using it.
     */
    private List<TaskDashboardData> dashboardDataList;

    private RecyclerView task_recycler_view;
    private TaskListAdapter taskListAdapter;
    private LinearLayoutManager linearLayoutManager;

    private Menu menu;

    /**
     * isLoading is set when a next page is requested, and cleared when parseJsonNext_ adds tasks
     * or a pull-to-refresh starts. isLastPage turns true once currentPage reaches the server's
     * last_page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count used until a response supplies last_page, which overwrites it.
     */
    private int TOTAL_PAGES = 5;
    /**
     * One-based page number. The first page is requested without a page parameter; later requests
     * send ?page=currentPage.
     */
    private int currentPage = PAGE_START;
    private SwipeRefreshLayout refreshLayout;

    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        // The custom action-bar button only closes this screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both extras are optional; without user_id the screen shows the signed-in user's tasks.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            activity_id = bundle.getString("activity_id");
            if (bundle.getString("user_id") != null) {
                user_id = bundle.getString("user_id");
            }
        }

        // Source of the JWT, user ids, designation id and notification counter that the requests
        // and the menu read.
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry and refresh both restart from page one through the dashboard, because the first
        // list page is requested only after the dashboard succeeds.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = PAGE_START;
                getData_dashboardTask();
            }
        });

        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = PAGE_START;
                getData_dashboardTask();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        layout_task_list = (LinearLayout) findViewById(R.id.layout_task_list);
        layout_due_date = (LinearLayout) findViewById(R.id.layout_due_date);
        task_recycler_view = (RecyclerView) findViewById(R.id.task_recycler_view);
        task_recycler_view.setHasFixedSize(true);
        task_recycler_view.setNestedScrollingEnabled(false);
        taskListAdapter = new TaskListAdapter(this);
        task_recycler_view.setAdapter(taskListAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        task_recycler_view.setLayoutManager(linearLayoutManager);

        // The listener reads isLoading, isLastPage and the page total through the overrides below.
        // currentPage is raised before loadNextPage runs, so the URL asks for the following page.
        // Example: after page 1 of 3, currentPage becomes 2 and the request ends in ?page=2.
        task_recycler_view.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request goes out, so the listener can see through isLoading()
                // that a page is already in flight.
                TaskListActivity.this.isLoading = true;
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return TaskListActivity.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return TaskListActivity.this.isLoading;
            }
        });

        // Pull-to-refresh is enabled only while the first row is fully visible, so a downward
        // swipe in the middle of the list scrolls it instead of starting a reload.
        task_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // init Activity Attributes
        txt_activity_title = (TextView) findViewById(R.id.txt_activity_title);
        txt_Activity_description = (TextView) findViewById(R.id.txt_activity_description);
        txt_activity_created_by = (TextView) findViewById(R.id.txt_activity_created_by);
        txt_activity_due_date = (TextView) findViewById(R.id.txt_activity_due_date);
        layout_tag = (RowLayout) findViewById(R.id.layout_tag);

        // init Dashboard Attributes
        task_decorview = (DecoView) findViewById(R.id.task_decorview_1);
        task_decorview_2 = (DecoView) findViewById(R.id.task_decorview_2);
        layout_dashboard_one = (LinearLayout) findViewById(R.id.layout_task_one);
        layout_dashboard_two = (LinearLayout) findViewById(R.id.layout_task_two);
        layout_dashboard_pending_overdue = (LinearLayout) findViewById(R.id.layout_pending_overdue);
        layout_subtasks = (LinearLayout) findViewById(R.id.layout_subtasks);
        fab_menu_subtasking = (FloatingActionMenu) findViewById(R.id.fab_menu_subtasking);

        fab_btn_new_subtask = (FloatingActionButton) findViewById(R.id.fab_btn_new_subtask);
        // Hides this button and collapses the menu, both animated, before opening the add-sub-task
        // screen.
        fab_btn_new_subtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_btn_new_subtask.hide(true);
                fab_menu_subtasking.close(true);
                Intent intent = new Intent(TaskListActivity.this, AddSubTaskActivity.class);
                startActivity(intent);
            }
        });

        // For the user's own tasks the sub-task menu starts hidden without animation; parseJson_
        // later shows or hides it according to the user's designation.
        if (user_id.equals("")) {
            fab_menu_subtasking.hideMenu(false);
        }

        // isLoading is cleared here because a next-page request that ended in an error leaves it
        // set. Restarting from page one through the dashboard rebuilds the whole list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                currentPage = PAGE_START;
                isLoading = false;
                getData_dashboardTask();
            }
        });

        // First load: the dashboard first, then the list from the dashboard's success callback.
        getData_dashboardTask();

    }

    /**
     * Requests the first page of assigned tasks without a page parameter and passes the body to
     * parseJson_, which replaces the adapter contents. It is called only after a successful
     * dashboard parse, so dashboardDataList is already set when parseJson_ hands it to the
     * adapter.
     */
    private void loadFirstPage() {

        final StringRequest taskRequest = new StringRequest(Request.Method.GET,
                "https://ipms.example/api/employees/portal/v1/activities/users/" + (user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS, "") : user_id) + "/assigned",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the pull-to-refresh spinner when this load came from a swipe.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (response != null) {
                            parseJson_(response);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout switches to the error layout, whose retry button
                // restarts through the dashboard, and also shows a banner.
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            // Sends the stored JWT as a Bearer token. Any Authorization entry in the base headers
            // is removed first, so putAll cannot overwrite the bearer value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authorizedKey = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", authorizedKey);
                headers.putAll(params);
                return headers;
            }
        };

        // Each load goes to the server; Volley neither reads nor fills its cache for this request.
        taskRequest.setShouldCache(false);

        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        taskRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(taskRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the refresh_ats_db preference is true, the list reloads on every resume until
        // something sets it false. The first load goes through the dashboard, whose data the list
        // needs.
        if (pref.getBoolean("refresh_ats_db", false) && dashboardDataList != null) {
            // Uses the swipe spinner rather than the progress screen, because getData skips
            // showProgress while a refresh is showing.
            refreshLayout.setRefreshing(true);
            getData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Passes the sub-task counts from the single dashboard entry. Before the dashboard has
        // loaded, the screen opens without these extras.
        if (id == R.id.action_subtask) {
            Intent intent = new Intent(this, SubTaskActivity.class);
            // The sub-task tile's counts, once the dashboard has loaded.
            if (dashboardDataList != null) {
                intent.putExtra("total_subtasks", dashboardDataList.get(0).getTotal_sub_task());
                intent.putExtra("completed_subtasks", dashboardDataList.get(0).getCompleted_sub_task());
                intent.putExtra("pending_subtasks", dashboardDataList.get(0).getPending_sub_task());
            }
            startActivity(intent);
        }

        if (id == R.id.action_notification) {
            startActivity(new Intent(this, NotificationATSActivity.class));
        }

        if (id == R.id.action_activities) {
            startActivity(new Intent(this, ActivityTrackerActivity.class));
        }

        // Items handled above still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the completed-versus-pending ring on task_decorview_2: a background track animated to
     * max, then two arcs whose add order and end values depend on which count is larger. Example
     * with max 10, completed 7, pending 3: the normal-task arc fills to 10 and the second arc
     * stops at 3. With completed 3 and pending 7, the normal-task arc stops at 3 and the second
     * arc fills to 10. Each call adds series to the view without removing earlier ones.
     */
    public void dashboard_task_status(float max, float completed, float pending) {


        // background track
        SeriesItem seriesItem_2 = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0, max, 0).setLineWidth(18f).setInitialVisibility(false).build();
        // Line widths step down from 18 for the track to 16 and 15 for the two arcs.
        int seriesItem_2Index = task_decorview_2.addSeries(seriesItem_2);

        // Indices stay -1 in branches not taken. The plain pair is filled only when completed is
        // larger and the r pair otherwise, so each event block below reads the pair its own branch
        // filled.
        int seriesItem_3Index = -1, seriesItem_4Index = -1;

        int r_seriesItem_3Index = -1, r_seriesItem_4Index = -1;

        SeriesItem seriesItem_3 = new SeriesItem.Builder(getResources().getColor(R.color.color_normal_task))
                .setRange(0, max, 0).setLineWidth(16f).setInitialVisibility(false).build();

        SeriesItem seriesItem_4 = new SeriesItem.Builder(getResources().getColor(R.color.seconds))
                .setRange(0, max, 0).setLineWidth(15f).setInitialVisibility(false).build();


        // if completed tasks are greater
        if (completed > pending) {
            // Series are added in the order of the branch taken, so the index DecoView returns for
            // each one depends on which count is larger.
            seriesItem_3Index = task_decorview_2.addSeries(seriesItem_3);
            seriesItem_4Index = task_decorview_2.addSeries(seriesItem_4);
        }

        // if pending tasks are greater
        else if (completed < pending) {
            r_seriesItem_4Index = task_decorview_2.addSeries(seriesItem_4);
            r_seriesItem_3Index = task_decorview_2.addSeries(seriesItem_3);
        }

        // if there are equal
        else if (completed == pending) {
            r_seriesItem_3Index = task_decorview_2.addSeries(seriesItem_3);
            r_seriesItem_4Index = task_decorview_2.addSeries(seriesItem_4);
        }


        // completed tasks are greatest
        if (completed > pending) {
            // Delays of 30, 80 and 150 ms start the track and the two arcs one after another.
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_3Index).setDelay(80).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(pending).setIndex(seriesItem_4Index).setDelay(150).build());

        }

        // pending tasks are greatest
        else if (completed < pending) {
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(completed).setIndex(r_seriesItem_3Index).setDelay(80).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(r_seriesItem_4Index).setDelay(150).build());
        }

        // Both are equal
        else if (completed == pending) {
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(max).setIndex(r_seriesItem_3Index).setDelay(80).build());
            // With equal counts the second arc stops at half of max; for example, max 8 with 4 and
            // 4 draws it to 4. If no comparison holds, as with NaN, only the track is added and no
            // event is queued.
            task_decorview_2.addEvent(new DecoEvent.Builder(max / 2).setIndex(r_seriesItem_4Index).setDelay(150).build());
        }
    }

    /**
     * Same ring construction as dashboard_task_status, drawn on task_decorview, comparing common
     * and special tasks with red and blue arcs. Widths are 15, 14 and 13, and delays are 50, 100
     * and 200 ms. Example with max 12, common 9, special 3: the red arc fills to 12 and the blue
     * arc stops at 3. With common 3 and special 9, the red arc stops at 3 and the blue arc fills
     * to 12.
     */
    public void dashboard_task_types(float max, float common, float special) {


        // background track
        SeriesItem seriesItem_2 = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0, max, 0).setLineWidth(15f).setInitialVisibility(false).build();
        int seriesItem_2Index = task_decorview.addSeries(seriesItem_2);

        int seriesItem_3Index = -1, seriesItem_4Index = -1;

        int r_seriesItem_3Index = -1, r_seriesItem_4Index = -1;

        SeriesItem seriesItem_3 = new SeriesItem.Builder(getResources().getColor(R.color.color_red_tile))
                .setRange(0, max, 0).setLineWidth(14f).setInitialVisibility(false).build();

        SeriesItem seriesItem_4 = new SeriesItem.Builder(getResources().getColor(R.color.color_blue_tile))
                .setRange(0, max, 0).setLineWidth(13f).setInitialVisibility(false).build();


        // if common tasks are greater
        if (common > special) {
            seriesItem_3Index = task_decorview.addSeries(seriesItem_3);
            seriesItem_4Index = task_decorview.addSeries(seriesItem_4);
        }

        // if special tasks are greater
        else if (common < special) {
            r_seriesItem_4Index = task_decorview.addSeries(seriesItem_4);
            r_seriesItem_3Index = task_decorview.addSeries(seriesItem_3);
        }

        // if there are equal
        else if (common == special) {
            r_seriesItem_3Index = task_decorview.addSeries(seriesItem_3);
            r_seriesItem_4Index = task_decorview.addSeries(seriesItem_4);
        }


        // common tasks are greatest
        if (common > special) {
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_3Index).setDelay(100).build());
            task_decorview.addEvent(new DecoEvent.Builder(special).setIndex(seriesItem_4Index).setDelay(200).build());

        }

        // special tasks are greatest
        else if (common < special) {
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(common).setIndex(r_seriesItem_3Index).setDelay(100).build());
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(r_seriesItem_4Index).setDelay(200).build());
        }

        // Both are equal
        else if (common == special) {
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(seriesItem_2Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(max).setIndex(r_seriesItem_3Index).setDelay(100).build());
            // Equal counts draw the blue arc to half of max over a full red arc.
            task_decorview.addEvent(new DecoEvent.Builder(max / 2).setIndex(r_seriesItem_4Index).setDelay(200).build());
        }

    }

    /**
     * Converts dp to pixels for this display; at density 2.0, 16 dp gives 32 px.
     */
    protected float getDimension(float val) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, getResources().getDisplayMetrics());
    }

    /**
     * Reloads the first page without refreshing the dashboard, reusing whatever dashboardDataList
     * holds; onResume calls it. The progress screen is skipped when a swipe refresh is already
     * showing its own spinner.
     */
    public void getData() {
        if (!refreshLayout.isRefreshing())
            showProgress();
        final StringRequest taskRequest = new StringRequest(Request.Method.GET,
                "https://ipms.example/api/employees/portal/v1/activities/users/" + (user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS, "") : user_id) + "/assigned",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (response != null) {
                            parseJson_(response);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authorizedKey = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", authorizedKey);
                headers.putAll(params);
                return headers;
            }
        };

        taskRequest.setShouldCache(false);

        taskRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(taskRequest);
    }

    /**
     * Parses a first-page response into Task objects and refills the adapter with the dashboard
     * data followed by the tasks. The expected shape is an error flag plus a data object holding
     * the task array and last_page. A JSONException from any task, including a missing key, drops
     * the whole page and shows the error screen.
     */
    private void parseJson_(String response) {

        try {
            Log.i("response", response);
            JSONObject jsonObject = new JSONObject(response);

            // A true error flag shows the server's message on both the error screen and the
            // banner.
            if (!jsonObject.getBoolean("error")) {

                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObject.getJSONArray("data");

                if (jsonArray.length() > 0) {

                    List<Task> taskList = new ArrayList<>();
                    // The adapter is cleared only when the page has tasks. An empty page leaves
                    // the old rows in place but hides the list behind the empty screen.
                    taskListAdapter.clear();
                    taskListAdapter.notifyDataSetChanged();
                    // A blank Task goes in ahead of the parsed ones, so the adapter receives one
                    // more entry than the array holds; a 10-task page yields 11.
                    taskList.add(new Task());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(jsonObject1.getInt("id"));
                        task.setTask_parent_id(jsonObject1.getInt("parent_id"));
                        task.setTask_type_id(jsonObject1.getInt("type_id"));
                        task.setCs_task_id(jsonObject1.getString("cs_task_id"));
                        task.setTask_deliverable_id(jsonObject1.getString("deliverable_id"));
                        task.setTask_title(jsonObject1.getString("title"));
                        task.setTask_description(jsonObject1.getString("description"));
                        task.setTask_user_id(jsonObject1.getInt("user_id"));
                        task.setTask_assignment_date(jsonObject1.getString("assignment_date"));
                        // A due time of 00:00:00 becomes 23:59:59, so a task due on a given day
                        // counts as due at the end of that day wherever its due date is compared.
                        task.setTask_due_date(jsonObject1.getString("due_date").replace("00:00:00", "23:59:59"));
                        task.setTask_created_date(jsonObject1.getString("created_at"));
                        task.setTask_status(jsonObject1.getString("status_id"));

                        // Status "1" marks the task as open and "2" as completed; any other value
                        // leaves is_completed at its default.
                        if (task.getTask_status().equals("1")) {
                            task.setIs_completed(false);
                        } else if (task.getTask_status().equals("2")) {
                            task.setIs_completed(true);
                        }

                        // Each task carries a one-entry user list built from the same object,
                        // holding the assignment's status and dates; generate_task_item_layout
                        // reads entry 0.
                        List<User> users = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(jsonObject1.getInt("id"));
                        user.setUser_id(jsonObject1.getInt("user_id"));
                        user.setTask_status(jsonObject1.getInt("status_id"));
                        user.setTask_completion_date(jsonObject1.getString("completed_at"));
                        user.setTask_assigned_date(jsonObject1.getString("assignment_date"));
                        users.add(user);
                        task.setTask_users(users);

                        taskList.add(task);
                    }

                    if (taskList.size() > 0) {
                        // The dashboard list from the latest dashboard load goes into the adapter
                        // before the tasks.
                        taskListAdapter.addAll_dashboard(dashboardDataList);
                        taskListAdapter.addAll(taskList);
                        showList();
                        // Pagination restarts here: last_page becomes the page total and
                        // isLastPage is cleared. Example: last_page 3 with currentPage 1 adds the
                        // loading footer, while last_page 1 marks the last page at once and adds
                        // no footer.
                        TOTAL_PAGES = dataObject.getInt("last_page");
                        isLastPage = false;
                        if (currentPage < TOTAL_PAGES) taskListAdapter.addLoadingFooter();
                        else isLastPage = true;

                        // The sub-task menu is shown only for designation ids listed by
                        // Utils.getAllowedRoles_ats.
                        if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                            fab_menu_subtasking.setVisibility(View.VISIBLE);
                        } else {
                            fab_menu_subtasking.setVisibility(View.GONE);
                        }

                    } else {
                        showEmpty("No data found, try again");
                    }

                } else {
                    // Even with no tasks, the sub-task menu still follows the designation check.
                    showEmpty("No Tasks found");
                    if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                        fab_menu_subtasking.setVisibility(View.VISIBLE);
                    } else {
                        fab_menu_subtasking.setVisibility(View.GONE);
                    }
                }
            } else {
                showError(jsonObject.getString("message"));
                showCrouton(R.color.not_connected, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends here and replaces the list with the error
            // screen.
            e.printStackTrace();
            showError("Unable to connect, try again");
            showCrouton(R.color.not_connected, "Unable to connect, try again");
        }
    }

    /**
     * Requests page currentPage, which the scroll listener has already raised or retryPageLoad has
     * left as it was, and passes the body to parseJsonNext_. A failure keeps the current rows and
     * shows a retry row in the adapter's footer instead of switching screens.
     */
    private void loadNextPage() {

        final StringRequest taskRequest = new StringRequest(Request.Method.GET,
                "https://ipms.example/api/employees/portal/v1/activities/users/" + (user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS, "") : user_id) + "/assigned" + "?page=" + String.valueOf(currentPage),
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
                showCrouton(R.color.not_connected, "Unable to connect");
                // isLoading stays true here. retryPageLoad asks for the same page again, and a
                // pull-to-refresh clears the flag.
                taskListAdapter.showRetry(true, "Unable to connect, try again");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authorizedKey = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", authorizedKey);
                headers.putAll(params);
                return headers;
            }
        };

        taskRequest.setShouldCache(false);

        taskRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(taskRequest);
    }


    /**
     * Appends one more page to the adapter. Unlike parseJson_, it adds no blank entry or dashboard
     * data and does not clear existing rows. Errors appear as a banner and as the footer's retry
     * row.
     */
    private void parseJsonNext_(String response) {

        try {
            Log.i("response", response);
            JSONObject jsonObject = new JSONObject(response);

            if (!jsonObject.getBoolean("error")) {

                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObject.getJSONArray("data");

                if (jsonArray.length() > 0) {

                    List<Task> taskList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(jsonObject1.getInt("id"));
                        task.setTask_parent_id(jsonObject1.getInt("parent_id"));
                        task.setTask_type_id(jsonObject1.getInt("type_id"));
                        task.setCs_task_id(jsonObject1.getString("cs_task_id"));
                        task.setTask_deliverable_id(jsonObject1.getString("deliverable_id"));
                        task.setTask_title(jsonObject1.getString("title"));
                        task.setTask_description(jsonObject1.getString("description"));
                        task.setTask_user_id(jsonObject1.getInt("user_id"));
                        task.setTask_assignment_date(jsonObject1.getString("assignment_date"));
                        task.setTask_due_date(jsonObject1.getString("due_date").replace("00:00:00", "23:59:59"));
                        task.setTask_created_date(jsonObject1.getString("created_at"));
                        task.setTask_status(jsonObject1.getString("status_id"));

                        if (task.getTask_status().equals("1")) {
                            task.setIs_completed(false);
                        } else if (task.getTask_status().equals("2")) {
                            task.setIs_completed(true);
                        }

                        List<User> users = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(jsonObject1.getInt("id"));
                        user.setUser_id(jsonObject1.getInt("user_id"));
                        user.setTask_status(jsonObject1.getInt("status_id"));
                        user.setTask_completion_date(jsonObject1.getString("completed_at"));
                        user.setTask_assigned_date(jsonObject1.getString("assignment_date"));
                        users.add(user);
                        task.setTask_users(users);

                        taskList.add(task);
                    }

                    if (taskList.size() > 0) {
                        // The footer is removed before the new rows are added and put back after
                        // them, so it stays last.
                        taskListAdapter.removeLoadingFooter();
                        // Cleared only on this success path; the error branches keep isLoading
                        // set.
                        isLoading = false;
                        taskListAdapter.addAll(taskList);
                        TOTAL_PAGES = dataObject.getInt("last_page");

                        // Compares with != rather than <. With last_page 3, pages 1 and 2 re-add
                        // the footer and page 3 sets isLastPage.
                        if (currentPage != TOTAL_PAGES) {
                            taskListAdapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                    } else {
                        taskListAdapter.removeLoadingFooter();
                    }

                } else {
                    // An empty page switches the whole screen to the empty layout, which also
                    // hides the rows already loaded.
                    showEmpty("No Tasks found");
                    if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                        fab_menu_subtasking.setVisibility(View.VISIBLE);
                    } else {
                        fab_menu_subtasking.setVisibility(View.GONE);
                    }
                }
            } else {
                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                taskListAdapter.showRetry(true, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            // The exception's own message is shown both in the banner and in the retry row.
            e.printStackTrace();
            showCrouton(R.color.not_connected, e.getMessage());
            taskListAdapter.showRetry(true, e.getMessage());
        }
    }


    /**
     * Builds task rows directly into layout_task_list from a response whose root is a JSON array,
     * using generate_task_item_layout plus a thin divider between rows. Its field names differ
     * from the paged parser: the assignee comes from assigned_to and the assignment date from
     * assign_date. On success it clears the refresh_ats_db preference and requests the
     * notification count.
     */
    private void parseJsonFeed(String response) {

        try {
            Log.i("response", response);
            JSONArray jsonArray = new JSONArray(response);

            if (jsonArray.length() > 0) {

                // Replaces the taskList field and removes rows left by any earlier call.
                taskList = new ArrayList<>();
                layout_task_list.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Task task = new Task();
                    task.setTask_id(jsonObject.getInt("id"));
                    task.setTask_parent_id(jsonObject.getInt("parent_id"));
                    task.setTask_type_id(jsonObject.getInt("type_id"));
                    task.setCs_task_id(jsonObject.getString("cs_task_id"));
                    task.setTask_deliverable_id(jsonObject.getString("deliverable_id"));
                    task.setTask_title(jsonObject.getString("title"));
                    task.setTask_description(jsonObject.getString("description"));
                    task.setTask_user_id(jsonObject.getInt("user_id"));
                    task.setTask_assignment_date(jsonObject.getString("assignment_date"));
                    task.setTask_due_date(jsonObject.getString("due_date").replace("00:00:00", "23:59:59"));
                    task.setTask_created_date(jsonObject.getString("created_at"));

                    List<User> users = new ArrayList<>();
                    User user = new User();
                    user.setActivity_id(jsonObject.getInt("id"));
                    user.setUser_id(jsonObject.getInt("assigned_to"));
                    user.setTask_status(jsonObject.getInt("status_id"));
                    user.setTask_completion_date(jsonObject.getString("completed_at"));
                    user.setTask_assigned_date(jsonObject.getString("assign_date"));
                    users.add(user);
                    Log.i("user", users.get(0).toString());
                    task.setTask_users(users);
                    // Rows are judged against the shown user, which is the user_id extra or the
                    // signed-in id when that is empty. Utils.check_user_status decides the
                    // completion flag passed to the row.
                    String id = "";
                    List<User> userList = task.getTask_users();
                    if (this.user_id.equals("")) {
                        id = pref.getString(UserDetails.USER_ID_ATS, "");
                    } else {
                        id = this.user_id;
                    }

                    boolean _status = Utils.check_user_status(this, userList, id);
                    View view = generate_task_item_layout(TaskListActivity.this, task, _status);
                    layout_task_list.addView(view);

                    // Dividers go only between rows, so n tasks get n - 1 lines and a single task
                    // gets none. Each divider is 0.8 dp high with 20 dp side margins.
                    if ((jsonArray.length() > 1) && (i < jsonArray.length() - 1)) {

                        View divider_line = new View(TaskListActivity.this);
                        LinearLayout.LayoutParams divider_parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, TaskListActivity.this));
                        divider_parameter.setMargins((int) Utils.convertDpToPixel(20f, TaskListActivity.this), 0, (int) Utils.convertDpToPixel(20f, TaskListActivity.this), 0);
                        divider_line.setLayoutParams(divider_parameter);
                        divider_line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                        layout_task_list.addView(divider_line);
                        Log.i("line", "added");

                    }
                }

                showList();

                // With an allowed designation, the menu is hidden only for the user's own tasks
                // and left unchanged for another user's. Without an allowed designation it is
                // hidden.
                if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                    if (user_id.equals("")) {
                        fab_menu_subtasking.setVisibility(View.GONE);
                    }
                } else {
                    fab_menu_subtasking.setVisibility(View.GONE);
                }

                get_count();

                // commit writes the cleared flag to storage before returning.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("refresh_ats_db", false);
                editor.commit();

            } else {
                // An empty array still requests the notification count, and both designation
                // branches hide the menu.
                showEmpty("No Tasks found");
                get_count();
                if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                    fab_menu_subtasking.setVisibility(View.GONE);
                } else {
                    fab_menu_subtasking.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect, try again");
            showCrouton(R.color.not_connected, "Unable to connect, try again");
        }
    }

    /**
     * Loads the dashboard counts for the shown user through POST form parameters, fills
     * dashboardDataList and, on success, chains loadFirstPage. Session expiry is detected three
     * ways: a status key in the body, an error message containing "token is expired", or HTTP 401.
     * Each shows a "Session expired" dialog and hands it to Utils.beginSessionExpired.
     */
    private void getData_dashboardTask() {
        if (!refreshLayout.isRefreshing())
            showProgress();
        final StringRequest taskRequest = new StringRequest(Request.Method.POST,
                "https://portal.example/api/employees/portal/v1/dashboard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {

                            Log.i("dashboard_response", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Any body with a status key takes the session-expired path,
                                // whatever the key's value, and no list is requested.
                                if (jsonObject.has("status")) {

                                    showCrouton(R.color.not_connected, jsonObject.getString("message"));
                                    CustomProgressDialogFragment dialogFragment = CustomProgressDialogFragment.newInstance("Session expired...");
                                    dialogFragment.show(getSupportFragmentManager(), "p_dialog");
                                    Utils.beginSessionExpired(20, TaskListActivity.this, dialogFragment);

                                } else {

                                    if (!jsonObject.getBoolean("error")) {

                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        // Counts are read as strings and converted with
                                        // Integer.parseInt.
                                        String total_tasks = dataObject.getString("total_tasks");
                                        String common_tasks = dataObject.getString("common_tasks");
                                        String special_tasks = dataObject.getString("special_tasks");
                                        String completed_tasks = dataObject.getString("completed_tasks");
                                        String pending_tasks = dataObject.getString("pending_tasks");
                                        String overdue_tasks = dataObject.getString("overdue_tasks");

                                        // A fresh list on every load, so onOptionsItemSelected and
                                        // parseJson_ read the newest counts at index 0.
                                        dashboardDataList = new ArrayList<>();
                                        dashboardDataList.clear();
                                        TaskDashboardData dashboardData = new TaskDashboardData();
                                        dashboardData.setTotal_task(Integer.parseInt(total_tasks));
                                        dashboardData.setCompleted_task(Integer.parseInt(completed_tasks));
                                        dashboardData.setPending_task(Integer.parseInt(pending_tasks));
                                        dashboardData.setSpecial_task(Integer.parseInt(special_tasks));
                                        dashboardData.setCommon_task(Integer.parseInt(common_tasks));
                                        dashboardData.setOverdue_task(Integer.parseInt(overdue_tasks));

                                        // The sub-task total counts every entry; completed ones
                                        // have a non-zero assigned and a status_f of 0. Example:
                                        // assigned 1, 0, 1 with status_f 0, 0, 1 gives a total of
                                        // 3, 1 completed and 2 pending.
                                        JSONArray subtasks_array = dataObject.getJSONArray("sub_tasks");

                                        if (subtasks_array.length() > 0) {

                                            int totalTasks = subtasks_array.length();
                                            int completedSubtasks = 0;
                                            for (int i = 0; i < subtasks_array.length(); i++) {

                                                JSONObject object = subtasks_array.getJSONObject(i);

                                                if (object.getInt("assigned") != 0) {

                                                    if (object.getInt("status_f") == 0) {
                                                        completedSubtasks += 1;
                                                    }
                                                }
                                            }

                                            dashboardData.setTotal_sub_task(totalTasks);
                                            dashboardData.setCompleted_sub_task(completedSubtasks);
                                            dashboardData.setPending_sub_task(totalTasks - completedSubtasks);

                                        } else {
                                            // With no sub-task entries the sub-task counts are not
                                            // set on dashboardData, and the sub-task section is
                                            // hidden.
                                            layout_subtasks.setVisibility(View.GONE);
                                        }

                                        dashboardDataList.add(dashboardData);

                                        // The list is requested only after the dashboard succeeds;
                                        // every failure path stops without requesting it.
                                        loadFirstPage();

                                    } else {

                                        if (jsonObject.getString("message").toLowerCase().contains("token is expired")) {
                                            showCrouton(R.color.not_connected, "Session expired");
                                            CustomProgressDialogFragment dialogFragment = CustomProgressDialogFragment.newInstance("Session expired...");
                                            dialogFragment.show(getSupportFragmentManager(), "p_dialog");
                                            Utils.beginSessionExpired(20, TaskListActivity.this, dialogFragment);
                                        } else {
                                            showError("Unable to load data, try again");
                                            showCrouton(R.color.not_connected, "Unable to load data, try again");
                                        }
                                    }

                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                showError("Unable to load data, try again");
                                showCrouton(R.color.not_connected, "Unable to load data, try again");
                            }

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any failure shows the error screen. Only HTTP 401 adds a banner and the
                // session-expired dialog; other failures get no banner.
                String err = error.getMessage();
                refreshLayout.setRefreshing(false);
                showError("Unable to load data, try again");

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    showCrouton(R.color.not_connected, "Session expired");
                    CustomProgressDialogFragment dialogFragment = CustomProgressDialogFragment.newInstance("Session expired...");
                    dialogFragment.show(getSupportFragmentManager(), "p_dialog");
                    Utils.beginSessionExpired(20, TaskListActivity.this, dialogFragment);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields are the keys from UserDetails and the shown user's id, falling back
                // to the signed-in id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS, "") : user_id);
                return params;
            }
        };

        taskRequest.setShouldCache(false);

        taskRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(taskRequest);
    }

    /**
     * Clears the row layout, then inflates one tag view per Tag showing its title; an empty list
     * leaves the layout empty.
     */
    private void generate_tag_layout(Context context, RowLayout layout, List<Tag> list) {
        layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_tag, null);
            LinearLayout layout_tag_item = (LinearLayout) view.findViewById(R.id.layout_tag_item);
            TextView txt_tag = (TextView) layout_tag_item.findViewById(R.id.txt_tag);
            txt_tag.setText(list.get(i).getTag_title());

            layout.addView(view);
        }
    }

    /**
     * Inflates one task row and sets its completion icon, overdue badge, time-elapsed bar and due
     * date from the task and its first user entry; tapping the row opens TaskDetailActivity.
     * _status is the caller's verdict on whether the task counts as completed. Dates are parsed
     * with the yyyy-MM-dd HH:mm:ss pattern.
     */
    public View generate_task_item_layout(Context context, final Task task, boolean _status) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_task, null);
        LinearLayout layout_item_task = (LinearLayout) view.findViewById(R.id.layout_task_item);
        ImageView img_completed = (ImageView) layout_item_task.findViewById(R.id.img_completed);
        ImageView img_calendar = (ImageView) layout_item_task.findViewById(R.id.img_calendar_two);
        ImageView img_arrow = (ImageView) layout_item_task.findViewById(R.id.img_arrow);
        TextView txt_task_title = (TextView) layout_item_task.findViewById(R.id.txt_task_title);
        TextView txt_due_date = (TextView) layout_item_task.findViewById(R.id.txt_task_due_date);
        LinearLayout layout_overdue = (LinearLayout) layout_item_task.findViewById(R.id.layout_overdue);
        LinearLayout layout_late_completed = (LinearLayout) layout_item_task.findViewById(R.id.layout_late_completed);
        LinearLayout layout_ontime_completed = (LinearLayout) layout_item_task.findViewById(R.id.layout_ontime_completed);
        LinearLayout layout_last_day_completed = (LinearLayout) layout_item_task.findViewById(R.id.layout_last_day_completed);
        LinearLayout layout_time_elapsed = (LinearLayout) layout_item_task.findViewById(R.id.layout_time_elapsed);
        TextView txt_time_elapsed = (TextView) layout_item_task.findViewById(R.id.txt_time_elapsed);
        ProgressBar time_elapsed_progress = (ProgressBar) layout_item_task.findViewById(R.id.elapsed_time_progressBar);

        // Requires at least one user entry; each parser in this class attaches exactly one.
        User user = task.getTask_users().get(0);

        // This block runs only when _status is true and a completion date exists. Completion
        // before the due time gets the on-time icon, after it the late icon, and exactly at it the
        // last-day icon. Because midnight due times were moved to 23:59:59, a completion at that
        // exact second takes the last branch.
        if (user.getTask_completion_date() != null && _status) {

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date completionDate = format.parse(user.getTask_completion_date());
                Date dueDate = format.parse(task.getTask_due_date());

                if (_status) {

                    // completed before the due date
                    if (completionDate.before(dueDate)) {

                        img_completed.setImageResource(R.drawable.ic_check_completed);
                        layout_late_completed.setVisibility(View.GONE);
                        layout_ontime_completed.setVisibility(View.VISIBLE);

                        layout_last_day_completed.setVisibility(View.GONE);

                        Log.i("before", "true");
                    } else if (completionDate.after(dueDate)) {
                        img_completed.setImageResource(R.drawable.ic_check_complete_late);
                        layout_late_completed.setVisibility(View.VISIBLE);
                        layout_ontime_completed.setVisibility(View.GONE);

                        layout_last_day_completed.setVisibility(View.GONE);

                        Log.i("before", "false");
                    } else {
                        img_completed.setImageResource(R.drawable.ic_completed_ontime);
                        layout_last_day_completed.setVisibility(View.VISIBLE);
                        layout_late_completed.setVisibility(View.GONE);
                        layout_ontime_completed.setVisibility(View.GONE);

                        Log.i("before", "nill");
                    }
                }


            } catch (ParseException e) {
                // An unparsable date leaves the row's default completion views.
                e.printStackTrace();
            }
        }


        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dueDate = format.parse(task.getTask_due_date());
            Date today = new Date();
            // Overdue means status 1 (open) with the due time already past; the badge then blinks.
            if (dueDate.before(today) && user.getTask_status() == 1) {
                layout_overdue.setVisibility(View.VISIBLE);
                layout_overdue.setAnimation(Utils.getBlinkAnimation());
            } else {
                layout_overdue.setVisibility(View.GONE);
            }

            txt_task_title.setText(task.getTask_title());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For open tasks, the elapsed share of the assignment period is 100 × (now − assigned) /
        // (due − assigned). Example: assigned 10 days before the due date with 4 days gone gives
        // 40%, shown as a green bar.
        if (user.getTask_status() == 1) {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startDate = user.getTask_assigned_date();
            String endDate = task.getTask_due_date();

            Log.i("task", task.getTask_title());

            try {

                // Formats and re-parses the current time to drop milliseconds, matching the
                // one-second precision of the parsed dates.
                Date currentDate = format.parse(format.format(new Date()));
                Log.i("current", currentDate.toString());
                Date startingDate = format.parse(startDate);
                Log.i("assign", startingDate.toString());
                Date endingDate = format.parse(endDate);
                Log.i("due", endingDate.toString());


                // These day counts only feed the logs; the bar uses the millisecond ratio below.
                float total_days = Utils.count_days(startingDate, endingDate);
                Log.i("total_days", String.valueOf(total_days));
                float days_gone = Utils.count_days(startingDate, currentDate);
                Log.i("days_gone", String.valueOf(days_gone));

                double start = (double) startingDate.getTime();
                double end = (double) endingDate.getTime();
                double curr = (double) currentDate.getTime();

                String percentage = Double.toString(100 * ((curr - start) / (end - start)));

                Log.i("percentage", String.valueOf((days_gone / total_days) * 100));

                // The text rounds the share while percent below truncates it, so 49.6% reads "50
                // %" but gets the green bar at 49.
                txt_time_elapsed.setText(String.format("%.0f", Float.parseFloat(percentage)) + " % time elapsed");

                int percent = (int) Float.parseFloat(percentage);

                // Colour bands are 1–49 green, 50–84 yellow, 85–99 orange, and 100 or more red
                // with the text fixed at 100%. A value below 1, including a negative share when
                // the assignment date lies in the future, keeps the layout's default drawable.
                if ((percent >= 1) && (percent <= 49)) {
                    time_elapsed_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
                } else if ((percent >= 50) && (percent <= 84)) {
                    time_elapsed_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_yellow));
                } else if ((percent >= 85) && (percent <= 99)) {
                    time_elapsed_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_orange));
                } else if (percent >= 100) {
                    txt_time_elapsed.setText("100% time elapsed");
                    time_elapsed_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
                }

                // ProgressBar clamps the value to its range, so a share above the maximum shows as
                // a full bar.
                time_elapsed_progress.setProgress(percent);
                layout_time_elapsed.setVisibility(View.VISIBLE);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = format.parse(task.getTask_due_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When the due time has passed, the date text turns the delete-dark colour, whatever the
        // task's status.
        long current = System.currentTimeMillis();
        if (current > d.getTime()) {
            txt_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
        }
        // Shows the due date with the month spelled out, converted from the yyyy-MM-dd pattern by
        // Utils.formattedDateFromString.
        txt_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMMM dd, yyyy", task.getTask_due_date()));

        // The task id travels on the view's tag as a one-element array and is read back in the
        // click listener.
        layout_item_task.setTag(new String[]{String.valueOf(task.getTask_id())});
        layout_item_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] tag = (String[]) view.getTag();
                Intent intent = new Intent(TaskListActivity.this, TaskDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("task_id", tag[0]);
                bundle.putBoolean("show_complete", true);
                bundle.putBoolean("show_users", false);

                // user_id is forwarded only when it is non-empty, that is, when another user's
                // tasks are shown.
                if (!user_id.equals("")) {
                    bundle.putString("user_id", user_id);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;

    }

    /**
     * Restyles a row with white text and icons on a red background.
     */
    private void make_item_red(RelativeLayout layout, ImageView img_completed, TextView txt_task_title, TextView txt_due_date, ImageView img_calendar, ImageView img_arrow) {
        layout.setBackgroundResource(R.drawable.db_icon_selector_red);
        img_completed.setImageResource(R.drawable.ic_check_complete_late_white);
        txt_task_title.setTextColor(Color.WHITE);
        txt_due_date.setTextColor(Color.WHITE);
        img_calendar.setImageResource(R.drawable.ic_calendar_white);
        img_arrow.setImageResource(R.drawable.ic_list_arrow_white);
    }

    /**
     * Same as make_item_red but on a green background, still using the white late-completion icon.
     */
    private void make_item_green(RelativeLayout layout, ImageView img_completed, TextView txt_task_title, TextView txt_due_date, ImageView img_calendar, ImageView img_arrow) {
        layout.setBackgroundResource(R.drawable.db_icon_selector_green);
        img_completed.setImageResource(R.drawable.ic_check_complete_late_white);
        txt_task_title.setTextColor(Color.WHITE);
        txt_due_date.setTextColor(Color.WHITE);
        img_calendar.setImageResource(R.drawable.ic_calendar_white);
        img_arrow.setImageResource(R.drawable.ic_list_arrow_white);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The counter preference is a string. An empty or non-numeric value throws
        // NumberFormatException, which is caught here, so counter stays 0 and no badge is drawn.
        int counter = 0;

        try {
            counter = Integer.parseInt(pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, ""));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        if (counter > 0) {
            MenuItem notif_icon = menu.findItem(R.id.action_notification);
            // The notification icon is cast to LayerDrawable so setBadgeCount can replace its
            // ic_badge layer.
            LayerDrawable icon = (LayerDrawable) notif_icon.getIcon();
            String count = String.valueOf(counter);
            setBadgeCount(this, icon, count);
        }

        // Hidden while another officer's tasks are shown.
        if (!user_id.equals("") && !user_id.equals(pref.getString(UserDetails.USER_ID_ATS, ""))) {
            menu.findItem(R.id.action_notification).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.task_menu, menu);
        // The menu reference is kept, and returning true lets the menu be shown.
        this.menu = menu;
        return true;
    }


    /**
     * Puts the count on the ic_badge layer of a menu icon, reusing the BadgeDrawable already there
     * or creating a new one.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing its layer does not affect
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }


    /**
     * Posts the shown user's id to the notification endpoint and sums the new, expired, overdue
     * and today-expiring counts. The sum is only logged. invalidateOptionsMenu makes
     * onPrepareOptionsMenu run again, and that method draws the badge from the
     * NOTIFICATION_COUNTER_ATS preference.
     */
    private void get_count() {
        StringRequest counterRequest = new StringRequest(Request.Method.POST,
                "https://ipms.example/api/atrack/notification_tasks",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int new_tasks = jsonObject.getInt("new_tasks");
                                int expired_tasks = jsonObject.getInt("expire_tasks");
                                int overdue_tasks = jsonObject.getInt("overdue_tasks");
                                int todaysExpiry_tasks = jsonObject.getInt("today_expires_tasks");

                                int counter = new_tasks + expired_tasks + overdue_tasks + todaysExpiry_tasks;
                                invalidateOptionsMenu();
                                Log.i("counter", String.valueOf(counter));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS, "") : user_id);
                Log.i("params", params.toString());
                return params;
            }
        };

        counterRequest.setShouldCache(false);

        counterRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(counterRequest);
    }

    /**
     * Shows a one-line banner in crouton_view, with the given colour resource as its background. A
     * banner still on screen is cancelled first, so only the newest one is visible.
     */
    private void showCrouton(int color, String text) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout layout_crouton_text = (LinearLayout) layout.findViewById(R.id.layoutCroutonText);
        layout_crouton_text.setBackgroundColor(getResources().getColor(color));
        TextView mTxtCrouton = (TextView) layout.findViewById(R.id.txtInfoCrouton);
        mTxtCrouton.setText(text);

        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(TaskListActivity.this, layout, crouton_view);
        crouton.show();
    }

    /**
     * True when the mobile or Wi-Fi network is connected or connecting; other network types are
     * not checked.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = false;
        boolean isMobileConn = false;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isMobileConn = true;
        }
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            isWifiConn = true;
        }
        return isWifiConn || isMobileConn;
    }

    /**
     * Each of the four show methods makes one of the progress, error, list or empty views visible
     * and hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);

        task_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String err) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);

        txtError.setText(err);
        task_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * The empty layout keeps its own text; err is not displayed.
     */
    public void showEmpty(String err) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        task_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        task_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Called from the adapter's retry row. currentPage was already raised for the failed page, so
     * the same page is requested again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }
}
