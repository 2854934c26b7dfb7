/*
 * Fetches the signed-in user's task notifications from a server and shows them as a scrollable
 * list in four groups. onCreate binds the views and wires the retry, empty-refresh and
 * swipe-refresh controls to getData, which posts the user's credentials through the shared Volley
 * queue. A successful response goes to parseJsonFeed, which rebuilds the list container with a
 * header and item rows for each non-empty group, using generate_task_section_layout and
 * generate_task_item_layout. The showProgress, showError, showEmpty and showList methods keep
 * exactly one of four panels visible. Tapping a row opens TaskDetailActivity for that task.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.data.Task;
import com.allelor.data.User;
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
 * Activity that owns the notification screen; all network callbacks and view building run against
 * the view fields bound in onCreate, so those fields must be set before getData is first called.
 */
public class NotificationATSActivity extends AppCompatActivity{

    /**
     * Container that parseJsonFeed clears and refills; it is one of the four panels toggled by the
     * show methods.
     */
    private LinearLayout layout_notifications;
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private LinearLayout layout_empty;
    /**
     * User preferences file; the stored ATS user id is read from it both for the request and for
     * each row's status check.
     */
    private SharedPreferences pref;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtError;
    private Button btnRetry;
    private Button btnRefresh;
    private RelativeLayout crouton_view;
    /**
     * Crouton currently on screen, kept so showCrouton can cancel it before showing a new one.
     */
    private Crouton crouton;
    /**
     * Replaced by a new empty list at the start of each non-empty group in parseJsonFeed.
     */
    private List<Task> taskList;
    /**
     * Binds the views, wires the three refresh triggers and starts the first load. getData is
     * called last because showProgress touches layout_notifications and the other panels, and the
     * response listener uses refreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_ats);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);
        scrollView = findViewById(R.id.scrollablContent);
        // Pull-to-refresh is enabled only while the scroll view is at its top (scrollY 0);
        // anywhere lower, a downward drag scrolls the content instead of starting a refresh.
        // refreshLayout is assigned further down, which works because this listener only fires on
        // later scroll changes.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0){
                    refreshLayout.setEnabled(true);
                }else{
                    refreshLayout.setEnabled(false);
                }

            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        btnRetry = findViewById(R.id.error_retry);
        // Retry on the error panel and refresh on the empty panel both rerun the same request.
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
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,R.color.colorPrimaryDark);
        // The spinner is set before getData so that getData sees isRefreshing() as true and skips
        // showProgress, leaving the current panel visible under the swipe spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });
        layout_notifications = (LinearLayout) findViewById(R.id.layout_task_list_notifications);
        // First load when the screen opens; shows the progress panel because no swipe is active
        // yet.
        getData();
    }

    /**
     * The toolbar's up arrow closes this screen rather than navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a request for the user's notification tasks. On success the body goes to
     * parseJsonFeed; on a network or HTTP error the error panel and a crouton are shown. Both
     * paths stop the swipe spinner.
     */
    public void getData(){
        // During a swipe refresh the spinner already signals loading, so the full-screen progress
        // panel is only used for other triggers.
        if (!refreshLayout.isRefreshing()){
            showProgress();
        }

        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://tasks.example/api/atrack/notification_tasks_detail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the swipe spinner before parsing so it never stays spinning after a result
                // arrives, whatever the parse outcome.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                if (response != null){
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Called unconditionally; calling setRefreshing(false) when no refresh is running
                // has no visible effect.
                refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected,"Unable to connect");
            }
        }) {

            /**
             * POST parameters identifying the app and the user
             * */
            @Override
            protected Map<String, String> getParams() {
                // user_id comes from preferences, defaulting to an empty string when no id has
                // been stored.
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));

                Log.i("params",params.toString());
                return params;
            }

        };

        // Disables Volley's response cache so each call, including a retry or refresh, goes to the
        // network.
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Expects a JSON object with four arrays: new_tasks, expiring_tasks, overdue_tasks and
     * today_expiring. A missing array or a missing field on any item throws JSONException, which
     * switches to the error panel; rows already added stay in the hidden list until the next
     * successful parse clears them.
     */
    private void parseJsonFeed(String response) {
        try {
            Log.i("response", response);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray_new_tasks = jsonObject.getJSONArray("new_tasks");
            JSONArray jsonArray_expiring_tasks = jsonObject.getJSONArray("expiring_tasks");
            JSONArray jsonArray_overdue_tasks = jsonObject.getJSONArray("overdue_tasks");
            JSONArray jsonArray_today_expiring = jsonObject.getJSONArray("today_expiring");
            // All four arrays empty shows the empty panel; any non-empty array rebuilds the list.
            if (jsonArray_new_tasks.length() == 0 && jsonArray_expiring_tasks.length() == 0 && jsonArray_overdue_tasks.length() == 0
                    && jsonArray_today_expiring.length() == 0){
                showEmpty("No recent notifications");
            }else{
                // Clears rows from an earlier load so a retry or refresh does not append
                // duplicates.
                layout_notifications.removeAllViews();
                // Each group is rendered the same way: a header taken from the first item's type,
                // then one row per item with a divider between consecutive rows. Groups appear in
                // the order new, expiring, overdue, today expiring.
                if (jsonArray_new_tasks.length() > 0){
                    taskList = new ArrayList<>();
                    for (int i = 0 ; i<jsonArray_new_tasks.length();i++){
                        JSONObject obj = jsonArray_new_tasks.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(obj.getInt("id"));
                        task.setTask_parent_id(obj.getInt("parent_id"));
                        task.setTask_title(obj.getString("title"));
                        task.setTask_description(obj.getString("description"));
                        task.setTask_user_id(obj.getInt("user_id"));
                        // A midnight due time is pushed to the last second of the same day, so a
                        // task due on a date counts as due at the end of that day; for example, a
                        // due value ending in 00:00:00 is stored ending in 23:59:59. Due values
                        // with any other time are kept as they are.
                        task.setTask_due_date(obj.getString("due_date").replace("00:00:00","23:59:59"));
                        task.setTask_created_date(obj.getString("created_at"));
                        // Each task gets a single User entry built from the same JSON item;
                        // generate_task_item_layout reads status, assignment and completion data
                        // from index 0 of this list.
                        List<User> userList = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(obj.getInt("id"));
                        user.setUser_id(obj.getInt("assigned_to"));
                        user.setTask_status(obj.getInt("status_id"));
                        user.setTask_completion_date(obj.getString("completed_at"));
                        user.setTask_assigned_date(obj.getString("assigned_date"));
                        userList.add(user);
                        Log.i("user",userList.get(0).toString());
                        task.setTask_users(userList);
                        // The result from Utils.check_user_status for this task and the stored
                        // user id is passed on as the newTask flag, which controls whether
                        // completion icons are set.
                        boolean shownew = Utils.check_user_status(this,task.getTask_users(),pref.getString(UserDetails.USER_ID_ATS,""));
                        String type = obj.getString("type");
                        // Only the first item in a group adds the section header, so the header
                        // text comes from that item's type field.
                        if (i == 0){
                            layout_notifications.addView(generate_task_section_layout(this,type));
                        }
                        layout_notifications.addView(generate_task_item_layout(this,task,shownew));
                        // A divider follows every row except the last one in the group; with 3
                        // items, dividers are added after rows 0 and 1, and a single item gets
                        // none.
                        if (jsonArray_new_tasks.length() > 1 && i < jsonArray_new_tasks.length()-1){
                            View line = new View(this);
                            // The divider spans the full width, with a height of
                            // Utils.convertDpToPixel(0.8f) and side margins of
                            // Utils.convertDpToPixel(20), each cast to int.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.convertDpToPixel(0.8f,this));
                            params.setMargins((int)Utils.convertDpToPixel(20,this),0,(int)Utils.convertDpToPixel(20,this),0);
                            line.setLayoutParams(params);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_notifications.addView(line);
                            Log.i("line","added");
                        }
                    }
                }
                // Expiring tasks group, built the same way as the new tasks group above.
                if (jsonArray_expiring_tasks.length() > 0){
                    taskList = new ArrayList<>();
                    for (int i = 0 ; i<jsonArray_expiring_tasks.length();i++){
                        JSONObject obj = jsonArray_expiring_tasks.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(obj.getInt("id"));
                        task.setTask_parent_id(obj.getInt("parent_id"));
                        task.setTask_title(obj.getString("title"));
                        task.setTask_description(obj.getString("description"));
                        task.setTask_user_id(obj.getInt("user_id"));
                        task.setTask_due_date(obj.getString("due_date").replace("00:00:00","23:59:59"));
                        task.setTask_created_date(obj.getString("created_at"));
                        List<User> userList = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(obj.getInt("id"));
                        user.setUser_id(obj.getInt("assigned_to"));
                        user.setTask_status(obj.getInt("status_id"));
                        user.setTask_completion_date(obj.getString("completed_at"));
                        user.setTask_assigned_date(obj.getString("assigned_date"));
                        userList.add(user);
                        Log.i("user",userList.get(0).toString());
                        task.setTask_users(userList);
                        boolean shownew = Utils.check_user_status(this,task.getTask_users(),pref.getString(UserDetails.USER_ID_ATS,""));
                        String type = obj.getString("type");
                        if (i == 0){
                            layout_notifications.addView(generate_task_section_layout(this,type));
                        }
                        layout_notifications.addView(generate_task_item_layout(this,task,shownew));
                        if (jsonArray_expiring_tasks.length() > 1 && i < jsonArray_expiring_tasks.length()-1){
                            View line = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.convertDpToPixel(0.8f,this));
                            params.setMargins((int)Utils.convertDpToPixel(20,this),0,(int)Utils.convertDpToPixel(20,this),0);
                            line.setLayoutParams(params);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_notifications.addView(line);
                            Log.i("line","added");
                        }

                    }
                }
                // Overdue tasks group, built the same way as the new tasks group above.
                if (jsonArray_overdue_tasks.length() > 0){
                    taskList = new ArrayList<>();
                    for (int i = 0 ; i<jsonArray_overdue_tasks.length();i++){
                        JSONObject obj = jsonArray_overdue_tasks.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(obj.getInt("id"));
                        task.setTask_parent_id(obj.getInt("parent_id"));
                        task.setTask_title(obj.getString("title"));
                        task.setTask_description(obj.getString("description"));
                        task.setTask_user_id(obj.getInt("user_id"));
                        task.setTask_due_date(obj.getString("due_date").replace("00:00:00","23:59:59"));
                        task.setTask_created_date(obj.getString("created_at"));
                        List<User> userList = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(obj.getInt("id"));
                        user.setUser_id(obj.getInt("assigned_to"));
                        user.setTask_status(obj.getInt("status_id"));
                        user.setTask_completion_date(obj.getString("completed_at"));
                        user.setTask_assigned_date(obj.getString("assigned_date"));
                        userList.add(user);
                        Log.i("user",userList.get(0).toString());
                        task.setTask_users(userList);
                        boolean shownew = Utils.check_user_status(this,task.getTask_users(),pref.getString(UserDetails.USER_ID_ATS,""));
                        String type = obj.getString("type");
                        if (i == 0){
                            layout_notifications.addView(generate_task_section_layout(this,type));
                        }
                        layout_notifications.addView(generate_task_item_layout(this,task,shownew));
                        if (jsonArray_overdue_tasks.length() > 1 && i < jsonArray_overdue_tasks.length()-1){
                            View line = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.convertDpToPixel(0.8f,this));
                            params.setMargins((int)Utils.convertDpToPixel(20,this),0,(int)Utils.convertDpToPixel(20,this),0);
                            line.setLayoutParams(params);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_notifications.addView(line);
                            Log.i("line","added");
                        }

                    }
                }
                // Today-expiring group, built the same way as the new tasks group above.
                if (jsonArray_today_expiring.length() > 0){
                    taskList = new ArrayList<>();
                    for (int i = 0 ; i<jsonArray_today_expiring.length();i++){
                        JSONObject obj = jsonArray_today_expiring.getJSONObject(i);
                        Task task = new Task();
                        task.setTask_id(obj.getInt("id"));
                        task.setTask_parent_id(obj.getInt("parent_id"));
                        task.setTask_title(obj.getString("title"));
                        task.setTask_description(obj.getString("description"));
                        task.setTask_user_id(obj.getInt("user_id"));
                        task.setTask_due_date(obj.getString("due_date").replace("00:00:00","23:59:59"));
                        task.setTask_created_date(obj.getString("created_at"));
                        List<User> userList = new ArrayList<>();
                        User user = new User();
                        user.setActivity_id(obj.getInt("id"));
                        user.setUser_id(obj.getInt("assigned_to"));
                        user.setTask_status(obj.getInt("status_id"));
                        user.setTask_completion_date(obj.getString("completed_at"));
                        user.setTask_assigned_date(obj.getString("assigned_date"));
                        userList.add(user);
                        Log.i("user",userList.get(0).toString());
                        task.setTask_users(userList);
                        boolean shownew = Utils.check_user_status(this,task.getTask_users(),pref.getString(UserDetails.USER_ID_ATS,""));
                        String type = obj.getString("type");
                        if (i == 0){
                            layout_notifications.addView(generate_task_section_layout(this,type));
                        }
                        layout_notifications.addView(generate_task_item_layout(this,task,shownew));
                        if (jsonArray_today_expiring.length() > 1 && i < jsonArray_today_expiring.length()-1){
                            View line = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.convertDpToPixel(0.8f,this));
                            params.setMargins((int)Utils.convertDpToPixel(20,this),0,(int)Utils.convertDpToPixel(20,this),0);
                            line.setLayoutParams(params);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_notifications.addView(line);
                            Log.i("line","added");
                        }

                    }
                }
                // Reached only from the non-empty branch, so the rebuilt list becomes the visible
                // panel.
                if (jsonArray_new_tasks.length() > 0 || jsonArray_expiring_tasks.length() > 0 || jsonArray_overdue_tasks.length() > 0 || jsonArray_today_expiring.length() > 0){
                    showList();
                }
            }



        } catch (JSONException e) {
            // Malformed or incomplete JSON is reported to the user the same way as a connection
            // failure.
            e.printStackTrace();
            showCrouton(R.color.not_connected,"Unable to connect, try again");
            showError("Unable to connect, try again");
        }
    }

    /**
     * Builds a group header whose text is the given type in upper case, for example "overdue"
     * becomes "OVERDUE". The view is inflated without a parent, so the root's layout_ attributes
     * from XML are not applied when it is added to the list.
     */
    public View generate_task_section_layout(Context context, String title){
        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutinflater.inflate(R.layout.layout_tasks_section,null);
        LinearLayout layout = view.findViewById(R.id.layout_section);
        TextView sectionTitle = layout.findViewById(R.id.txt_section_title);
        sectionTitle.setText(title.toUpperCase());
        return view;
    }

    /**
     * Builds one task row. In order, it sets the completion icon when newTask is true and a
     * completion date exists, shows a blinking overdue banner, fills the time-elapsed bar for
     * status 1, colors and formats the due date, and attaches a click handler. Each date step
     * parses independently, so a bad date only skips that step.
     */
    public View generate_task_item_layout(Context context, Task task, boolean newTask){

        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutinflater.inflate(R.layout.layout_item_task,null);
        LinearLayout layout_task_item = (LinearLayout) view.findViewById(R.id.layout_task_item);
        ImageView check_image = (ImageView) layout_task_item.findViewById(R.id.img_completed);
        ImageView check_calendar = (ImageView) layout_task_item.findViewById(R.id.img_calendar_two);
        ImageView check_arrow = (ImageView) layout_task_item.findViewById(R.id.img_arrow);
        TextView check_title = (TextView) layout_task_item.findViewById(R.id.txt_task_title);
        TextView due_date = (TextView) layout_task_item.findViewById(R.id.txt_task_due_date);
        LinearLayout overdueLayout = (LinearLayout) layout_task_item.findViewById(R.id.layout_overdue);
        LinearLayout complete_late = (LinearLayout) layout_task_item.findViewById(R.id.layout_late_completed);
        LinearLayout complete_ontime = (LinearLayout) layout_task_item.findViewById(R.id.layout_ontime_completed);
        LinearLayout complete_last_day = (LinearLayout) layout_task_item.findViewById(R.id.layout_last_day_completed);
        LinearLayout time_elapsed_layout = (LinearLayout) layout_task_item.findViewById(R.id.layout_time_elapsed);
        TextView time_elapsed = (TextView) layout_task_item.findViewById(R.id.txt_time_elapsed);
        ProgressBar pBar = (ProgressBar) layout_task_item.findViewById(R.id.elapsed_time_progressBar);

        // Relies on the single User that parseJsonFeed put at index 0.
        User user = task.getTask_users().get(0);
        // If either the completion or the due string fails to parse, the ParseException is caught
        // and the completion icon and labels keep their layout defaults.
        if (user.getTask_completion_date() != null && newTask){
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_complete = simpleDateFormat.parse(user.getTask_completion_date());
                Date date_due = simpleDateFormat.parse(task.getTask_due_date());

                if (newTask){
                    // Due times end at 23:59:59 after parsing, so completing any time before that
                    // second counts as on time, any later time counts as late, and only an exact
                    // match at that second takes the last-day branch.
                    if (date_complete.before(date_due)){
                        check_image.setImageResource(R.drawable.ic_check_completed);
                        complete_late.setVisibility(View.GONE);
                        complete_ontime.setVisibility(View.VISIBLE);
                        complete_last_day.setVisibility(View.GONE);
                        Log.i("before","true");
                    }else if (date_complete.after(date_due)){
                        check_image.setImageResource(R.drawable.ic_check_complete_late);
                        complete_late.setVisibility(View.VISIBLE);
                        complete_ontime.setVisibility(View.GONE);
                        complete_last_day.setVisibility(View.GONE);
                        Log.i("before","false");
                    }else{
                        check_image.setImageResource(R.drawable.ic_completed_ontime);
                        complete_last_day.setVisibility(View.VISIBLE);
                        complete_late.setVisibility(View.GONE);
                        complete_ontime.setVisibility(View.GONE);
                        Log.i("before","nill");
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Shows the overdue banner when the due time has passed and the status is 1. The title is
        // set inside this try, so a row whose due date fails to parse keeps the layout's default
        // title.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_due = simpleDateFormat.parse(task.getTask_due_date());
            Date date_current = new Date();
            if (date_due.before(date_current) && user.getTask_status() == 1){
                overdueLayout.setVisibility(View.VISIBLE);
                overdueLayout.setAnimation(Utils.getBlinkAnimation());
            }else{
                overdueLayout.setVisibility(View.GONE);
            }
            check_title.setText(task.getTask_title());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only status-1 tasks get the elapsed-time bar; for any other status, time_elapsed_layout
        // keeps its layout visibility.
        if (user.getTask_status() == 1){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String assign_date_string = user.getTask_assigned_date();
            String due_date_string = task.getTask_due_date();
            Log.i("task",task.getTask_title());
            try {
                Date curr_date = new Date();
                // Formatting and then reparsing the current time drops its milliseconds, so now is
                // compared at the same one-second precision as the parsed assignment and due
                // times.
                String curr_date_string = simpleDateFormat.format(curr_date);

                curr_date = simpleDateFormat.parse(curr_date_string);
                Log.i("current",curr_date.toString());

                Date assign_date = simpleDateFormat.parse(assign_date_string);
                Log.i("assign",assign_date.toString());

                Date due_date_value = simpleDateFormat.parse(due_date_string);
                Log.i("due",due_date_value.toString());

                float total_days;
                total_days = Utils.count_days(assign_date,due_date_value);
                Log.i("total_days",String.valueOf(total_days));

                float day_gone = 0;
                day_gone = Utils.count_days(assign_date,curr_date);
                Log.i("days_gone",String.valueOf(day_gone));

                double assgin_date_double = assign_date.getTime();
                double due_date_double = due_date_value.getTime();
                // Fraction of the assignment-to-due span that has passed. For example, with a task
                // assigned 10 days before its due time and 4 days gone, this is 4/10 = 0.4. If the
                // assignment and due times are equal and now is later, the double division gives
                // Infinity.
                double percentage_double = (curr_date.getTime()-assgin_date_double)/(due_date_double-assgin_date_double);

                double percentage =  percentage_double * 100;

                String percentage_string = Double.toString(percentage);
                Log.i("percentage",String.valueOf(day_gone / total_days * 100));

                // %.0f rounds, while percentage_int below truncates. For example, 84.6 is shown as
                // "85 % time elapsed", but percentage_int is 84, so the bar turns yellow.
                time_elapsed.setText(String.format("%.0f",Float.parseFloat(percentage_string))+" % time elapsed");

                // Infinity converts to Integer.MAX_VALUE, so it falls in the 100-and-over branch.
                // A time before assignment gives a negative value, which matches no color branch.
                int percentage_int = (int) Float.parseFloat(percentage_string);


                // Color bands: 1–49 green, 50–84 yellow, 85–99 orange, 100 and above red. At 100
                // or more the label is fixed at "100% time elapsed" even when the real figure is
                // higher. A value of 0 or less keeps the bar's layout drawable.
                if (percentage_int >= 1 && percentage_int <= 49){
                    pBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
                }else if (percentage_int >= 50 && percentage_int <= 84){
                    pBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_yellow));
                }else if (percentage_int >= 85 && percentage_int <= 99){
                    pBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_orange));
                }else if (percentage_int >= 100){
                    time_elapsed.setText("100% time elapsed");
                    pBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
                }

                // Sets the bar to the truncated percentage. Values above 100 or below 0 are
                // outside the usual 0–100 progress range.
                pBar.setProgress(percentage_int);
                time_elapsed_layout.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // The due time is parsed again here; if parsing fails, dateNow stays null and the due-date
        // color is left unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateNow = null;
        try {
            dateNow = simpleDateFormat.parse(task.getTask_due_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long millis = System.currentTimeMillis();

        // Any passed due time turns the date red, whatever the status. This differs from the
        // overdue banner, which also requires status 1.
        if (dateNow != null && millis > dateNow.getTime()){
            due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
        }

        // Passes "yyyy-MM-dd" as the input pattern and "MMMM dd, yyyy" as the output pattern to
        // Utils.formattedDateFromString, along with the full due string ending in the time.
        due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",task.getTask_due_date()));

        // The task id is stored on the row as a one-element String array so the shared click
        // listener can read it back from the clicked view.
        layout_task_item.setTag(new String[]{String.valueOf(task.getTask_id())});
        layout_task_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen for the tapped task with show_complete set to true and
                // show_users set to false.
                String[] tag = (String[])view.getTag();
                Intent _task = new Intent(NotificationATSActivity.this,TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id",tag[0]);
                bundle.putBoolean("show_complete",true);
                bundle.putBoolean("show_users",false);
                _task.putExtras(bundle);
                startActivity(_task);

            }
        });
        return view;
    }

    /**
     * Shows a short message banner in crouton_view with the given background color resource. Any
     * crouton already showing is cancelled first, so repeated errors replace each other instead of
     * queueing.
     */
    private void showCrouton(int color, String text) {
        LayoutInflater inflater = getLayoutInflater();
        final View cr_view = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout croutonLayoutToShow = (LinearLayout) cr_view.findViewById(R.id.layoutCroutonText);
        croutonLayoutToShow.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) cr_view.findViewById(R.id.txtInfoCrouton);
        textView.setText(text);
        if (crouton != null){
            crouton.cancel();
        }
        crouton = Crouton.make(this, cr_view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi‑Fi network is connected or connecting; a
     * network type the device does not have returns null and counts as not connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected = (mobile != null && mobile.isConnectedOrConnecting()) ||
                (wifi != null && wifi.isConnectedOrConnecting());

        return isConnected;
    }

    /**
     * Loading state: only the progress panel is visible.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_notifications.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }
    /**
     * Error state: only the error panel is visible, with msg as its text.
     */
    public void showError(String msg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_notifications.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }
    /**
     * Empty state: only the empty panel is visible.
     */
    public void showEmpty(String msg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_notifications.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }
    /**
     * Content state: only the notifications list is visible.
     */
    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_notifications.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
