/*
 * Shows a task list screen: it posts a department filter to a tasks endpoint, builds one tappable
 * row per returned task, and fills ring charts and counters with the summed task counts. onCreate
 * binds the views and reads the optional extras, then getData queues a Volley request. Its
 * response goes through parseJsonFeed, which builds rows with generate_task_item_layout and
 * switches among the progress, error, empty and list states through the show methods. A shared
 * preference flag, refresh_ats_db, makes onResume reload and is cleared once a list with tasks is
 * shown. Tapping a row opens the task detail screen with that row's id.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.custom_views.BadgeDrawable;
import com.allelor.custom_views.RowLayout;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Tag;
import com.allelor.data.Task;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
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
 * Activity that owns the list, the dashboard panels and the refresh controls. Request callbacks
 * write straight into its view fields, so they rely on onCreate having bound every one of them
 * first.
 */
public class TaskListCSActivity extends AppCompatActivity {

// Actionbar
    private RelativeLayout layout_actionBar;
    /**
     * Back button in the custom bar; its click finishes the activity.
     */
    private ImageButton btn_menu_actionBar;
    /**
     * The title is fixed text set in onCreate; the subtitle shows the optional title extra and
     * stays as laid out when that extra is absent.
     */
    private TextView title_actionBar,subtitle_actionBar;

    private String activity_id;
    /**
     * User preference store. It holds the refresh_ats_db reload flag, the IS_CS switch read when
     * the menu is prepared, and the stored USER_ID_ATS used when no user_id extra arrived.
     */
    private SharedPreferences pref;

    /**
     * Container for the generated task rows and their separator lines; parseJsonFeed empties it
     * before each rebuild, so a reload replaces rows instead of appending.
     */
    private LinearLayout layout_task_list;

    /**
     * Recreated on every parse; its size decides between the list state and the empty state.
     */
    private List<Task> taskList;
    /**
     * These state panels, together with layout_task_list, are toggled as a set by showProgress,
     * showError, showEmpty and showList.
     */
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private LinearLayout layout_empty;
    /**
     * Shown together with both dashboard panels only when a parsed list has tasks; showError and
     * showEmpty hide it again.
     */
    private LinearLayout layout_banner;
    /**
     * Its scroll position gates the swipe refresh through the listener registered in onCreate.
     */
    private ScrollView scrollView;

    /**
     * Retry sits on the error panel and Refresh on the empty panel; both simply rerun getData with
     * the same filters.
     */
    private Button btnRetry,btnRefresh;

    private TextView txtError;

    /**
     * Pull-to-refresh control. While it is spinning, getData skips the full progress panel, and
     * both request callbacks stop the spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Zero means no filter: getParams leaves out department_type_id when it is 0, and
     * department_id the same way, so the server gets only the ids that were passed in.
     */
    private int department_type_id = 0;
    private int department_id = 0;

    /**
     * Menu handed over in onCreateOptionsMenu and kept for later access.
     */
    private Menu menu;

    private RowLayout layout_tag;

    private CustomProgressDialogFragment progressDialog;
    /**
     * At most one crouton is tracked: showCrouton cancels the stored one before making the next.
     */
    private Crouton crouton;
    /**
     * Parent view that croutons are shown inside, rather than the activity's whole window.
     */
    private RelativeLayout crouton_view;

    /**
     * An empty string means no user was passed. Requests then fall back to the stored USER_ID_ATS,
     * and task rows pass no user_id on to the detail screen.
     */
    private String user_id = "";

    private final int COLOR_EDGE = Color.parseColor("#22000000");

    /**
     * Series indexes returned by DecoView.addSeries. Both chart methods reset and overwrite them,
     * so they hold only the indexes of the chart drawn last.
     */
    private int mSeries1Index;
    private int mSeries2Index;

    /**
     * Index of the background series in whichever chart was drawn most recently.
     */
    private int mBack1Index;
    /**
     * task_decorview shows special against common tasks; task_decorview_2 shows completed against
     * pending tasks.
     */
    private DecoView task_decorview,task_decorview_2;

    /**
     * Pending and overdue panel, and the second dashboard panel; parseJsonFeed makes both visible
     * together with the banner.
     */
    private LinearLayout layout_dashboard_pending_overdue,layout_dashboard_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list_cs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        title_actionBar.setText("Tasks list");

        // Every extra is optional. A missing activity_id leaves the field null, and a missing
        // department id keeps 0, which getParams treats as no filter.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activity_id = extras.getString("activity_id");

            // Only a non-null user_id replaces the empty default.
            if(extras.getString("user_id") != null){
                user_id = extras.getString("user_id");
            }

            if(extras.containsKey("department_type_id")){
                department_type_id = extras.getInt("department_type_id");
            }

            if(extras.containsKey("department_id")){
                department_id = extras.getInt("department_id");
            }

            if(extras.containsKey("title")){
                subtitle_actionBar.setText(extras.getString("title"));
            }
        }

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Swipe refresh is enabled only while the scroll view sits at its very top. Pulling down
        // inside content that is scrolled then scrolls it back instead of starting a reload.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                }else{
                    refreshLayout.setEnabled(false);
                }
            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // The spinner is set before getData runs, so getData sees a refresh in progress and keeps
        // the current content on screen instead of showing the progress panel.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_task_list = (LinearLayout) findViewById(R.id.layout_task_list);

        layout_banner = (LinearLayout) findViewById(R.id.layout_banner);

        layout_dashboard_two = (LinearLayout) findViewById(R.id.layout_task_two);
        layout_tag = (RowLayout) findViewById(R.id.layout_tag);

        task_decorview = (DecoView) findViewById(R.id.task_decorview_1);
        task_decorview_2 = (DecoView) findViewById(R.id.task_decorview_2);

        layout_dashboard_pending_overdue = (LinearLayout) findViewById(R.id.layout_pending_overdue);

        // These counter fields are declared further down the class. They must be bound here,
        // before the first getData, because parseJsonFeed writes into them.
        txt_task_total_pending = (TextView) findViewById(R.id.txt_task_total_pending);
        txt_task_pending = (TextView) findViewById(R.id.txt_task_pending);
        txt_task_overdue = (TextView) findViewById(R.id.txt_task_overdue);

        txt_completed_tasks = (TextView) findViewById(R.id.txt_completed_tasks);
        textRemaining_two = (TextView) findViewById(R.id.textRemaining_two);
        txt_pending_tasks = (TextView) findViewById(R.id.txt_pending_tasks);
        txt_total_tasks_two = (TextView) findViewById(R.id.txt_total_task_2);

        // First load; no swipe refresh is active yet, so getData shows the full progress panel.
        getData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when refresh_ats_db has been set, which parseJsonFeed clears once a list is
        // shown. onResume also runs right after onCreate, so with the flag set a fresh start
        // queues a second request behind the first.
        if(pref.getBoolean("refresh_ats_db",false)) {
            refreshLayout.setRefreshing(true);
            getData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if(id == R.id.action_subtask){
            // The three menu items start their screens and then still fall through to the
            // superclass call, so each returns whatever the superclass returns.
            startActivity(new Intent(TaskListCSActivity.this,SubTaskActivity.class));
        }

        if(id == R.id.action_notification){
            startActivity(new Intent(TaskListCSActivity.this,NotificationATSActivity.class));
        }

        if(id == R.id.action_activities){
            startActivity(new Intent(TaskListCSActivity.this,ActivityTrackerActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Counter views bound in onCreate; parseJsonFeed fills them with text and then animates them
     * with Utils.startCounters.
     */
    TextView txt_task_total_pending;
    TextView txt_task_pending;
    TextView txt_task_overdue;

    TextView txt_completed_tasks;
    TextView textRemaining_two;
    TextView txt_pending_tasks;
    TextView txt_total_tasks_two;

    /**
     * Draws the completed-versus-pending ring on task_decorview_2. A background series spans 0 to
     * total, and the two coloured series are layered by which count is larger.
     */
    public void dashboard_task_status(float total,float completed,float pending){

        // The width expressions reduce to 17, 16 and 15 for the three series. The background ring
        // is therefore the widest, and each coloured ring is drawn slightly narrower on top of it.
        SeriesItem seriesItem1 = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 17))
                .setInitialVisibility(false)
                .build();

        // Clears the previous series so a reload does not stack rings. The indexes returned by the
        // next addSeries calls then start again for this chart alone.
        task_decorview_2.deleteAll();

        mSeries1Index = 0;
        mSeries2Index = 0;

        // The background series is added first and always animates to total, which gives a full
        // track under both arcs.
        mBack1Index = task_decorview_2.addSeries(seriesItem1);

        SeriesItem seriesItem2 = new SeriesItem.Builder(getResources().getColor(R.color.color_normal_task))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 16))
                .setInitialVisibility(false)
                .build();

        SeriesItem seriesItem3 = new SeriesItem.Builder(getResources().getColor(R.color.seconds))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 15))
                .setInitialVisibility(false)
                .build();

        // The series whose arc stops at the smaller count is always added last, so it is drawn
        // over the full-length one. With completed 7 and pending 3 the pending series goes in
        // last; with completed 3 and pending 7 the completed series does.
        if(completed > pending){
            mSeries1Index = task_decorview_2.addSeries(seriesItem2);
            mSeries2Index = task_decorview_2.addSeries(seriesItem3);
        }else if(completed < pending){
            mSeries2Index = task_decorview_2.addSeries(seriesItem3);
            mSeries1Index = task_decorview_2.addSeries(seriesItem2);
        }else if(completed == pending){
            mSeries1Index = task_decorview_2.addSeries(seriesItem2);
            mSeries2Index = task_decorview_2.addSeries(seriesItem3);
        }

        // Each branch animates one series to the full total and the other to the smaller count, so
        // the two arcs together fill the ring. For example, total 10, completed 7 and pending 3
        // sends the back and series 1 to 10 and series 2 to 3, which shows 3 in one colour and 7 in
        // the other.
        if(completed > pending) {
            // The delays of 30, 80 and 150 stagger the animations, so the background appears
            // first, then the full arc, then the shorter arc.
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mSeries1Index).setDelay(80).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(pending).setIndex(mSeries2Index).setDelay(150).build());
        }else if(completed < pending) {
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(completed).setIndex(mSeries1Index).setDelay(80).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mSeries2Index).setDelay(150).build());
        }else if(completed == pending){
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(30).build());
            task_decorview_2.addEvent(new DecoEvent.Builder(total).setIndex(mSeries1Index).setDelay(80).build());
            // Equal counts split the ring in half: with total 10 and 5 each, one arc runs to 10
            // and the arc drawn over it stops at 5.
            task_decorview_2.addEvent(new DecoEvent.Builder(total/2).setIndex(mSeries2Index).setDelay(150).build());
        }

    }

    /**
     * Draws the same kind of layered ring as dashboard_task_status, but on task_decorview, with
     * special and common counts and line widths of 15, 14 and 13. The series that stops at the
     * smaller count is added last so that it overlays the full one, and equal counts stop series 2
     * at total/2. It shares mSeries1Index, mSeries2Index and mBack1Index with the other chart and
     * overwrites them.
     */
    public void dashboard_task_types(float total,float special,float common){

        SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 15))
                .setInitialVisibility(false)
                .build();

        mSeries1Index = 0;
        mSeries2Index = 0;

        mBack1Index = task_decorview.addSeries(seriesItem);

        SeriesItem seriesItem2 = new SeriesItem.Builder(getResources().getColor(R.color.color_red_tile))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 14))
                .setInitialVisibility(false)
                .build();

        SeriesItem seriesItem3 = new SeriesItem.Builder(getResources().getColor(R.color.color_blue_tile))
                .setRange(0,total,0)
                .setLineWidth(18 - (18 - 13))
                .setInitialVisibility(false)
                .build();

        if(special > common){
            mSeries1Index = task_decorview.addSeries(seriesItem2);
            mSeries2Index = task_decorview.addSeries(seriesItem3);
        }else if(special < common){
            mSeries2Index = task_decorview.addSeries(seriesItem3);
            mSeries1Index = task_decorview.addSeries(seriesItem2);
        }else if(special == common){
            mSeries1Index = task_decorview.addSeries(seriesItem2);
            mSeries2Index = task_decorview.addSeries(seriesItem3);
        }

        // Delays of 50, 100 and 200 stagger the background, the full arc and the shorter arc; for
        // example, special 6 and common 4 of 10 animate to 10, 10 and 4.
        if(special > common) {
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mSeries1Index).setDelay(100).build());
            task_decorview.addEvent(new DecoEvent.Builder(common).setIndex(mSeries2Index).setDelay(200).build());
        }else if(special < common) {
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(special).setIndex(mSeries1Index).setDelay(100).build());
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mSeries2Index).setDelay(200).build());
        }else if(special == common){
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mBack1Index).setDelay(50).build());
            task_decorview.addEvent(new DecoEvent.Builder(total).setIndex(mSeries1Index).setDelay(100).build());
            task_decorview.addEvent(new DecoEvent.Builder(total/2).setIndex(mSeries2Index).setDelay(200).build());
        }

    }

    /**
     * Converts a dp value to pixels with the screen's display metrics; at a density of 2.0, a
     * value of 10 gives 20.
     */
    protected float getDimension(float value){
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Posts the department filter to the tasks list endpoint and hands the body to parseJsonFeed.
     * The full-screen progress panel appears only when no swipe refresh is already spinning, so a
     * pull refresh keeps the current content visible while it loads. It is called from onCreate,
     * onResume, both buttons and the swipe listener.
     */
    public void getData(){
        if(!refreshLayout.isRefreshing()) {
            showProgress();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://portal.example/api/atrack/mobile-reports/department-tasks-list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The swipe spinner is cleared here on a response.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                // Only a non-null body is parsed; the spinner has already been stopped above
                // either way.
                if (response != null) {
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport failure, timeouts included, lands here. It stops the spinner,
                // switches to the error panel, whose Retry button calls getData again, and shows a
                // crouton in the not_connected colour.
                error.printStackTrace();

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                showError("Unable to connect");
                showCrouton(R.color.not_connected,"Unable to connect");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);

                // Nonzero ids only; see the department fields for the meaning of 0.
                if(department_type_id != 0) {
                    params.put("department_type_id", String.valueOf(department_type_id));
                }

                if(department_id != 0) {
                    params.put("department_id", String.valueOf(department_id));
                }

                Log.i("params",params.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // A 25 second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // 25 seconds. Caching is switched off just above, so every load goes to the server.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Parses a JSON array whose entries each carry a task_counts object and a tasks_list array.
     * Counts are summed across entries, each task becomes a Task plus a row view, and a missing
     * key or malformed JSON drops to the catch, which shows the error panel.
     */
    private void parseJsonFeed(String response) {
        try {

            Log.i("response", response);

            JSONArray feedArray = new JSONArray(response);

            // Running totals across entries. The dashboards are refreshed inside each entry that
            // has tasks, so the values finally shown are the sums reached at the last such entry.
            int total_count = 0;
            int completed_count = 0;
            int in_progress_count = 0;
            int overdue_count = 0;

            // The rows of every entry make one list.
            taskList = new ArrayList<>();
            // Old rows are removed before parsing starts, so a reload replaces the list instead of
            // appending to it.
            layout_task_list.removeAllViews();

            for(int j=0 ; j<feedArray.length() ; j++) {

                JSONObject jsonObject = feedArray.getJSONObject(j);

                JSONObject task_count_item = jsonObject.getJSONObject("task_counts");

                // Each entry must supply total, completed, in_progress and overdue as integers;
                // getInt throws JSONException on a missing key, which aborts the whole parse.
                total_count = total_count + task_count_item.getInt("total");
                completed_count = completed_count + task_count_item.getInt("completed");
                in_progress_count = in_progress_count + task_count_item.getInt("in_progress");
                overdue_count = overdue_count + task_count_item.getInt("overdue");

                JSONArray feedArray_tasks = jsonObject.getJSONArray("tasks_list");

                // An entry with an empty tasks_list still adds its counts but produces no rows and
                // no dashboard refresh.
                if(feedArray_tasks.length() > 0) {

                    for (int i = 0; i < feedArray_tasks.length(); i++) {

                        JSONObject json_object = feedArray_tasks.getJSONObject(i);

                        Task task = new Task();

                        // Every key read below is required; getInt and getString throw
                        // JSONException when a key is missing, so one incomplete task aborts the
                        // parse and shows the error panel.
                        task.setTask_id(json_object.getInt("id"));
                        task.setTask_parent_id(json_object.getInt("parent_id"));
                        task.setTask_type_id(json_object.getInt("type_id"));

                        task.setCs_task_id(json_object.getString("cs_task_id"));
                        task.setTask_deliverable_id(json_object.getString("deliverable_id"));

                        task.setTask_title(json_object.getString("title"));
                        task.setTask_description(json_object.getString("description"));

                        task.setTask_user_id(json_object.getInt("created_by_user_id"));

                        task.setTask_assignment_date(json_object.getString("assignment_date"));
                        task.setTask_due_date(json_object.getString("due_date"));
                        task.setTask_completed_date(json_object.getString("completed_at"));
                        task.setTask_status(json_object.getString("status_id"));

                        taskList.add(task);

                        boolean flag;

                        if(json_object.getString("completed_at") != "null"){
                            flag = true; // Completed
                        }else{
                            flag = false; // Not completed
                        }

                        // Each row is built and appended as soon as its task is read, so rows keep
                        // the server's order.
                        layout_task_list.addView(generate_task_item_layout(this, task,flag));

                        // Adds a separator after every row except the last one of this entry, so 3
                        // rows get 2 lines. No line is added between the last row of one entry and
                        // the first row of the next.
                        if(feedArray_tasks.length() > 1 && i < feedArray_tasks.length()-1) {
                            View line = new View(this);
                            // The line is 0.8 dp tall and inset by 20 dp on each side.
                            LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, this));
                            parm.setMargins((int) Utils.convertDpToPixel(20, this), 0, (int) Utils.convertDpToPixel(20, this), 0);
                            line.setLayoutParams(parm);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_task_list.addView(line);
                            Log.i("line", "added");
                        }

                    }

                    // Runs once per entry that has tasks, so a later entry redraws the dashboards
                    // with larger running sums.
                    if (taskList.size() > 0) {
                        showList();

                        layout_banner.setVisibility(View.VISIBLE);
                        layout_dashboard_pending_overdue.setVisibility(View.VISIBLE);
                        layout_dashboard_two.setVisibility(View.VISIBLE);

                        // Pending here means in progress plus overdue; 4 in progress and 2 overdue
                        // show 6 pending.
                        txt_task_total_pending.setText(""+(in_progress_count+overdue_count));
                        txt_task_pending.setText(""+in_progress_count);
                        txt_task_overdue.setText(""+overdue_count);

                        txt_completed_tasks.setText(""+completed_count);
                        // Parsing each count's text gives back the same int, so this is the same
                        // in_progress_count plus overdue_count sum used for the counters.
                        txt_pending_tasks.setText(""+((Integer.parseInt(""+in_progress_count)+Integer.parseInt(""+overdue_count))));
                        txt_total_tasks_two.setText(""+total_count);

                        // The counters then animate each view up to the same values its text was
                        // just set to.
                        Utils.startCounters(txt_task_total_pending, (in_progress_count+overdue_count));
                        Utils.startCounters(txt_task_pending, in_progress_count);
                        Utils.startCounters(txt_task_overdue, overdue_count);

                        Utils.startCounters(txt_completed_tasks,completed_count);
                        Utils.startCounters(txt_pending_tasks, in_progress_count + overdue_count);
                        Utils.startCounters(txt_total_tasks_two, total_count);

                        // The completed-versus-pending ring is drawn only when completed does not
                        // exceed total.
                        if(total_count >= completed_count){
                            dashboard_task_status(total_count, completed_count,in_progress_count + overdue_count);
                        }

                        // A total of 1 or 0 shows the singular word; anything larger shows the
                        // plural.
                        if(total_count > 1){
                            textRemaining_two.setText("Tasks");
                        }else{
                            textRemaining_two.setText("Task");
                        }

                        // The flag is cleared only after a list with tasks is shown, so onResume
                        // keeps reloading until such a load succeeds; commit writes synchronously.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("refresh_ats_db", false);
                        editor.commit();
                    } else {
                        showEmpty("No Tasks found");
                    }
                }
            }
            // Covers an empty array and an array whose every entry had an empty tasks_list.
            if (taskList.isEmpty()) {
                showEmpty("No Tasks found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Partly built rows stay in the container, but showError hides it along with the
            // dashboards.
            showError("Unable to connect, try again");
            showCrouton(R.color.not_connected,"Unable to connect, try again");
        }
    }

    /**
     * Fetches one dashboard object for a user and fills both rings and every counter from it. All
     * counts arrive as strings and are read with Integer.parseInt or Float.valueOf. The sub_tasks
     * array is read and discarded, but its absence still throws JSONException and stops the whole
     * update.
     */
    private void getDashboardData(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://portal.example/api/employees/portal/v1/dashboard", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    Log.i("dashboard_response",response);
                    // parsing json

                    try{
                        JSONObject result = new JSONObject(response);

                        String total_tasks = result.getString("total_tasks");
                        String common_tasks = result.getString("common_tasks");
                        String special_tasks = result.getString("special_tasks");

                        String completed_tasks = result.getString("completed_tasks");
                        String pending_tasks = result.getString("pending_tasks");
                        String overdue_tasks = result.getString("overdue_tasks");

                        result.getJSONArray("sub_tasks");

                        // A positive total fills the panels; zero or less only hides the pending
                        // and overdue panel.
                        if(Integer.parseInt(total_tasks) > 0){

                            // These local lookups shadow the same-named fields but resolve to the
                            // same views by id.
                            TextView txt_special_tasks = (TextView) findViewById(R.id.txt_special_tasks);
                            TextView txt_common_tasks = (TextView) findViewById(R.id.txt_common_tasks);
                            TextView txt_total_tasks = (TextView) findViewById(R.id.txt_total_task_1);
                            TextView textRemaining = (TextView) findViewById(R.id.textRemaining);

                            txt_total_tasks.setText(total_tasks);
                            txt_common_tasks.setText(common_tasks);
                            txt_special_tasks.setText(special_tasks);

                            if(Integer.parseInt(total_tasks) > 1){
                                textRemaining.setText("Tasks");
                            }else{
                                textRemaining.setText("Task");
                            }

                            // Special and common counts feed the type ring on task_decorview.
                            dashboard_task_types(Float.valueOf(total_tasks), Float.valueOf(special_tasks), Float.valueOf(common_tasks));

                            TextView txt_completed_tasks_two = (TextView) findViewById(R.id.txt_completed_tasks);
                            TextView textRemaining_two = (TextView) findViewById(R.id.textRemaining_two);
                            TextView txt_pending_tasks_two = (TextView) findViewById(R.id.txt_pending_tasks);
                            TextView txt_total_tasks_two = (TextView) findViewById(R.id.txt_total_task_2);

                            txt_total_tasks_two.setText(total_tasks);

                            if(Integer.parseInt(total_tasks) > 1){
                                textRemaining_two.setText("Tasks");
                            }else{
                                textRemaining_two.setText("Task");
                            }

                            txt_pending_tasks_two.setText(pending_tasks);
                            txt_completed_tasks_two.setText(completed_tasks);

                            // The scale animation is applied only when there is something pending.
                            if(Integer.parseInt(pending_tasks) > 0) {
                                Utils.startScaleAnimation(TaskListCSActivity.this, txt_pending_tasks_two);
                            }

                            Utils.startCounters(txt_total_tasks, Integer.parseInt(total_tasks));
                            Utils.startCounters(txt_total_tasks_two, Integer.parseInt(total_tasks));
                            Utils.startCounters(txt_completed_tasks_two, Integer.parseInt(completed_tasks));
                            Utils.startCounters(txt_pending_tasks_two, Integer.parseInt(pending_tasks));
                            Utils.startCounters(txt_common_tasks,Integer.parseInt(common_tasks));
                            Utils.startCounters(txt_special_tasks,Integer.parseInt(special_tasks));

                            // Here pending_tasks from the server is passed as the pending count,
                            // instead of a sum worked out on the client.
                            dashboard_task_status(Float.valueOf(total_tasks),Float.valueOf(completed_tasks),Float.valueOf(pending_tasks));

                            TextView txt_task_total_pending = (TextView) findViewById(R.id.txt_task_total_pending);
                            TextView txt_task_pending = (TextView) findViewById(R.id.txt_task_pending);
                            TextView txt_task_overdue = (TextView) findViewById(R.id.txt_task_overdue);

                            txt_task_total_pending.setText(pending_tasks);
                            // Pending but not overdue is pending minus overdue; pending 5 and
                            // overdue 2 show 3.
                            txt_task_pending.setText(String.valueOf(Integer.parseInt(pending_tasks) - Integer.parseInt(overdue_tasks)));
                            txt_task_overdue.setText(overdue_tasks);

                            if(Integer.parseInt(pending_tasks) > 0){
                                Utils.startScaleAnimation(TaskListCSActivity.this,txt_task_total_pending);
                            }

                            if(Integer.parseInt(overdue_tasks) > 0){
                                Utils.startScaleAnimation(TaskListCSActivity.this,txt_task_overdue);
                            }

                            Utils.startCounters(txt_task_total_pending, Integer.parseInt(pending_tasks));
                            Utils.startCounters(txt_task_pending, Integer.parseInt(pending_tasks) - Integer.parseInt(overdue_tasks));
                            Utils.startCounters(txt_task_overdue, Integer.parseInt(overdue_tasks));

                            layout_dashboard_pending_overdue.setVisibility(View.VISIBLE);

                        }else{
                            layout_dashboard_pending_overdue.setVisibility(View.GONE);
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the screen keeps whatever it showed before.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);

                // The user_id extra wins; when it is empty, the id stored in preferences is sent
                // instead.
                params.put("user_id", user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS,"") : user_id);

                Log.i("params",params.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces the tag row's children with one inflated tag view per Tag, in list order. Inflating
     * with a null parent means the layout parameters on the root element of layout_tag are not
     * applied.
     */
    private void generate_tag_layout(Context context,RowLayout layout_tag,List<Tag> tagList){
        layout_tag.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i=0 ; i<tagList.size() ; i++) {
            View convertView = inflater.inflate(R.layout.layout_tag, null);

            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_tag_item);
            TextView txtTag = (TextView) layout.findViewById(R.id.txt_tag);

            txtTag.setText(tagList.get(i).getTag_title());

            layout_tag.addView(convertView);
        }
    }

    /**
     * Inflates one task row and sets, in order, the completion badge, the blinking overdue banner,
     * the elapsed-time bar for status 1, the due date text and its colour, and the tap handler.
     * Each date block catches its own ParseException, so a bad date skips that block and the later
     * ones still run.
     */
    public View generate_task_item_layout(Context context, Task task,boolean flag) {
        View convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.layout_item_task, null);

        LinearLayout layout_task_item = (LinearLayout) convertView.findViewById(R.id.layout_task_item);

        ImageView img_completed = (ImageView) layout_task_item.findViewById(R.id.img_completed);
        ImageView img_calendar = (ImageView) layout_task_item.findViewById(R.id.img_calendar_two);
        ImageView img_arrow = (ImageView) layout_task_item.findViewById(R.id.img_arrow);

        TextView txt_task_title = (TextView) layout_task_item.findViewById(R.id.txt_task_title);
        TextView txt_task_due_date = (TextView) layout_task_item.findViewById(R.id.txt_task_due_date);

        LinearLayout layout_overdue = (LinearLayout) layout_task_item.findViewById(R.id.layout_overdue);
        LinearLayout layout_late_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_late_completed);
        LinearLayout layout_ontime_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_ontime_completed);
        LinearLayout layout_last_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_last_day_completed);
        LinearLayout layout_time_elapsed = (LinearLayout) layout_task_item.findViewById(R.id.layout_time_elapsed);
        TextView txt_time_elapsed = (TextView) layout_task_item.findViewById(R.id.txt_time_elapsed);
        ProgressBar elapsed_time_progressBar = (ProgressBar) layout_task_item.findViewById(R.id.elapsed_time_progressBar);

        Date complete_date = null;

        // The completion badge is set only when flag is true and a completed date is present.
        if (task.getTask_completed_date() != null && flag) {

            try {

                // Both dates are parsed at day precision. parse reads only the leading yyyy-MM-dd
                // text and ignores any time after it, so completing on the due day itself is
                // neither before nor after and selects the third branch.
                complete_date = new SimpleDateFormat("yyyy-MM-dd").parse(task.getTask_completed_date());
                Date due_date = new SimpleDateFormat("yyyy-MM-dd").parse(task.getTask_due_date());

                if (flag) {
                    if (complete_date.before(due_date)) {
                        img_completed.setImageResource(R.drawable.ic_check_completed);
                        layout_late_completed.setVisibility(View.GONE);
                        layout_ontime_completed.setVisibility(View.VISIBLE);
                        layout_last_completed.setVisibility(View.GONE);
                        Log.i("before", "true");
                    } else if (complete_date.after(due_date)) {
                        img_completed.setImageResource(R.drawable.ic_check_complete_late);
                        layout_late_completed.setVisibility(View.VISIBLE);
                        layout_ontime_completed.setVisibility(View.GONE);
                        layout_last_completed.setVisibility(View.GONE);
                        Log.i("before", "false");

                    } else {
                        img_completed.setImageResource(R.drawable.ic_completed_ontime);
                        layout_last_completed.setVisibility(View.VISIBLE);
                        layout_late_completed.setVisibility(View.GONE);
                        layout_ontime_completed.setVisibility(View.GONE);
                        Log.i("before", "nill");
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        try{

            // Here the due date is parsed with a time of day and compared with the current moment.
            // A status_id of 1 past that moment shows the overdue banner with a blink animation.
            Date current_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(task.getTask_due_date());

            if(current_date.before(new Date()) && Integer.parseInt(task.getTask_status()) == 1){
                layout_overdue.setVisibility(View.VISIBLE);
                layout_overdue.setAnimation(Utils.getBlinkAnimation());
            }else{
                layout_overdue.setVisibility(View.GONE);
            }

            String title = task.getTask_title();

            txt_task_title.setText(title);

        }catch (ParseException e){
            e.printStackTrace();
        }

        // Only rows with status 1 get the elapsed-time bar.
        if(Integer.parseInt(task.getTask_status()) == 1) {

            SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

            String assignment_date = task.getTask_assignment_date();

            String due_date = task.getTask_due_date();

            Log.i("task", task.getTask_title());

            try {

                // Formatting today and parsing it back drops the time of day, so current is
                // today's midnight and compares on whole days, like assign and due.
                Date current = date_formatter.parse(date_formatter.format(new Date()));
                Log.i("current", current.toString());

                Date assign = date_formatter.parse(assignment_date);
                Log.i("assign", assign.toString());

                Date due = date_formatter.parse(due_date);
                Log.i("due", due.toString());

                float total_days = Utils.count_days(assign, due);
                Log.i("total_days", String.valueOf(total_days));

                float days_gone = Utils.count_days(assign, current);
                Log.i("days_gone", String.valueOf(days_gone));

                // Share of the assignment window already used. If count_days gave 10 for the
                // window and 4 for the days gone, this is 40 and the bar is green; 9 of 10 gives
                // 90 and orange.
                float percentage_f = (days_gone / total_days) * 100;
                Log.i("percentage", String.valueOf(percentage_f));

                int percentage_i = (int) percentage_f;

                txt_time_elapsed.setText(percentage_i + "% time elapsed");

                // Bands: 1 to 49 green, 50 to 84 yellow, 85 to 99 orange, and 100 or more red with
                // the text capped at 100%. A value of 0 or below matches no band and keeps the
                // drawable from the layout.
                if (percentage_i >= 1 && percentage_i <= 49) {
                    elapsed_time_progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
                } else if (percentage_i >= 50 && percentage_i <= 84) {
                    elapsed_time_progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_yellow));
                } else if (percentage_i >= 85 && percentage_i <= 99) {
                    elapsed_time_progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_orange));
                } else if (percentage_i >= 100) {
                    txt_time_elapsed.setText("100% time elapsed");
                    elapsed_time_progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
                }

                // ProgressBar clamps progress to its maximum, so a value over 100% still shows a
                // full bar.
                elapsed_time_progressBar.setProgress(percentage_i);

                layout_time_elapsed.setVisibility(View.VISIBLE);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The due date parsed as midnight of that day. Once the current time passes that instant,
        // which includes the whole due day itself, the date text switches to the
        // fab_btn_color_delete_dark colour.
        SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date provided_date = null;
        try {
            provided_date = date_formatter.parse(task.getTask_due_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (provided_date != null) {
            long time = provided_date.getTime();

            long sysTime = System.currentTimeMillis();

            if(sysTime > time){
                txt_task_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
            }
        }

        // Reformats the yyyy-MM-dd due date into the full month name, a two-digit day and the
        // year.
        txt_task_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",task.getTask_due_date()));

        // The id is stored as a one-element array in the view's tag, and the click handler reads
        // it back from the clicked view instead of capturing task.
        final String[] task_id = {String.valueOf(task.getTask_id())};

        layout_task_item.setTag(task_id);

        layout_task_item.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                String[] task_id = (String[]) v.getTag();

                Intent intent = new Intent(TaskListCSActivity.this, TaskDetailActivity.class);
                Bundle args = new Bundle();
                args.putString("task_id", task_id[0]);
                // The detail screen opens with show_complete on and show_users off, plus user_id
                // when this screen received one.
                args.putBoolean("show_complete", true);
                args.putBoolean("show_users",false);

                if(!user_id.equals("")){
                    args.putString("user_id",user_id);
                }

                intent.putExtras(args);
                startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Restyles a row for a red highlight: a red selector background, the white late-check icon,
     * white title and date text, and white calendar and arrow icons. It expects the row root to be
     * a RelativeLayout.
     */
    private void make_item_red(RelativeLayout layout_task_item,ImageView img_completed,TextView txt_task_title,TextView txt_task_due_date,ImageView img_calendar,ImageView img_arrow){
        layout_task_item.setBackgroundResource(R.drawable.db_icon_selector_red);
        img_completed.setImageResource(R.drawable.ic_check_complete_late_white);
        txt_task_title.setTextColor(Color.WHITE);
        txt_task_due_date.setTextColor(Color.WHITE);
        img_calendar.setImageResource(R.drawable.ic_calendar_white);
        img_arrow.setImageResource(R.drawable.ic_list_arrow_white);
    }

    /**
     * Applies the same white restyle as make_item_red over the green selector background,
     * including the same white late-check icon.
     */
    private void make_item_green(RelativeLayout layout_task_item,ImageView img_completed,TextView txt_task_title,TextView txt_task_due_date,ImageView img_calendar,ImageView img_arrow){
        layout_task_item.setBackgroundResource(R.drawable.db_icon_selector_green);
        img_completed.setImageResource(R.drawable.ic_check_complete_late_white);
        txt_task_title.setTextColor(Color.WHITE);
        txt_task_due_date.setTextColor(Color.WHITE);
        img_calendar.setImageResource(R.drawable.ic_calendar_white);
        img_arrow.setImageResource(R.drawable.ic_list_arrow_white);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When IS_CS is set, the notification item is hidden; this runs again whenever
        // invalidateOptionsMenu is called.
        if(pref.getBoolean(UserDetails.IS_CS,false)){
            menu.findItem(R.id.action_notification).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_menu, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Puts count on the ic_badge layer of a layered menu icon. It reuses a BadgeDrawable already
     * in that layer and creates one otherwise. mutate stops the layer change from reaching other
     * drawables loaded from the same resource.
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
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Posts the user id to the notification tasks endpoint and sums the new, expiring, overdue and
     * expiring-today counts; for example, 2, 1, 3 and 0 give 6. The sum is only logged, and
     * invalidateOptionsMenu makes the menu be prepared again.
     */
    private void get_count(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://portal.example/api/atrack/notification_tasks", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    Log.i("response",response);
                    // parsing json

                    try{
                        JSONObject result = new JSONObject(response);

                        int count = result.getInt("new_tasks") + result.getInt("expire_tasks")
                                + result.getInt("overdue_tasks") + result.getInt("today_expires_tasks");

                        invalidateOptionsMenu();

                        Log.i("counter",String.valueOf(count));

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);

                // Same fallback as the dashboard request: the extra's user id, otherwise the
                // stored one.
                params.put("user_id", user_id.equals("") ? pref.getString(UserDetails.USER_ID_ATS,"") : user_id);

                Log.i("params",params.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Inflates the crouton view, colours it from the given colour resource and shows it inside
     * crouton_view. Any crouton still stored is cancelled first, so only one from this screen is
     * on display.
     */
    private void showCrouton(int background_color,String text){
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(background_color));
        TextView txtInfo = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtInfo.setText(text);
        if(crouton != null){
            crouton.cancel();
            crouton = null;
        }
        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected or connecting.
     * getNetworkInfo returns null for a network type the device lacks, and that case counts as not
     * connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileConn = false;
        boolean isWifiConn = false;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // connected to the mobile provider's data plan
            isMobileConn = true;
        }

        if (wifiInfo != null &&  wifiInfo.isConnectedOrConnecting()) {
            // connected to wifi
            isWifiConn = true;
        }

        if(isMobileConn || isWifiConn) {
            return true;
        }else{
            return false;
        }
    }


    /**
     * Shows only the progress panel among the state views; the dashboards and banner keep their
     * current visibility.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_task_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Shows the error panel with msg, and hides the list, progress, empty panel, dashboards and
     * banner.
     */
    public void showError(String msg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_task_list.setVisibility(View.GONE);
        layout_dashboard_two.setVisibility(View.GONE);
        layout_banner.setVisibility(View.GONE);
        layout_dashboard_pending_overdue.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Shows the empty panel, whose Refresh button calls getData, and hides the list, dashboards
     * and banner.
     */
    public void showEmpty(String msg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_task_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        layout_dashboard_two.setVisibility(View.GONE);
        layout_banner.setVisibility(View.GONE);
        layout_dashboard_pending_overdue.setVisibility(View.GONE);
    }

    /**
     * Shows the row container. parseJsonFeed turns the dashboards and banner on separately, right
     * after calling this.
     */
    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_task_list.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
