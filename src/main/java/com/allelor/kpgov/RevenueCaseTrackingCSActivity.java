/*
 * Shows revenue case counts as a three-level drill-down: courts (step 1), the departments of one
 * court (step 2) and the officers of one department (step 3). Each level is a separate instance of
 * this activity, opened with a "step" extra. onCreate reads the step and any ids from the intent,
 * picks the endpoint and subtitle, and then calls getData, which POSTs the ids through Volley. The
 * response listener passes the reply to one of three parsers according to step; each parser
 * rebuilds the row container, works out per-row totals and a grand total, and switches the screen
 * to the list, empty or error state through the show methods. Tapping a row opens the next level
 * with that row's id and title, and a step 3 row opens RevenueOfficeDashboardActivity with that
 * officer's counts.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.RevenueCourt;
import com.allelor.data.RevenueDepartment;
import com.allelor.data.RevenueUser;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current level in step and the selected court and department ids as strings. An empty
 * id means that parameter is left out of the request, and pull-to-refresh, retry and the
 * empty-state button all rerun the same request with this state unchanged.
 */
public class RevenueCaseTrackingCSActivity extends AppCompatActivity {
    private TextView title_actionBar, subtitle_actionBar;
    private ImageButton btn_menu_actionBar;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_main_revenue, layout_error, layout_progress, layout_empty, layout_revenue_items, layout_main_top;
    private TextView txtError, txt_total_cases, txt_revenue_heading;
    private Button btnRetry, btnRefresh;
    private ImageView emptyIcon;
    private SharedPreferences pref;
    /**
     * Endpoint for this level, chosen once in onCreate from step; getData posts to it on every
     * load, refresh and retry.
     */
    private String CURRENT_URL = "";
    /**
     * Level shown: 1 for courts, 2 for the departments of one court, 3 for the officers of one
     * department. It selects both the URL and the parser that handles the reply.
     */
    private int step = 0;
    /**
     * Ids arrive as strings from the intent extras. getParams adds court_id or department_id only
     * when it is non-empty, so step 1 sends neither id and step 2 sends only court_id. Each
     * successful parse overwrites title with the server's data.title.
     */
    private String court_id = "", court_title = "", department_id = "", department_title = "", user_id = "", user_title = "", subtitle = "", title = "";
    /**
     * Holds the last banner shown, so showCrouton can cancel it before showing a new one.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view, layout_actionBar;
    /**
     * The parser for the current step rebuilds its list from scratch on every successful reply.
     * Because step is fixed for an instance, only one of these three lists is filled in any one
     * screen.
     */
    private List<RevenueCourt> list_court;
    private List<RevenueDepartment> list_department;
    private List<RevenueUser> list_users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_case_tracking_cs);

        //=======================================================================================
        //                          Tools bar settings :
        //=======================================================================================

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Closes this level, which returns to the previous one, because each level was started as
        // its own activity.
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RevenueCaseTrackingCSActivity.this.finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        // extras is null when no bundle was supplied. The setup block below is then skipped, and
        // step stays 0.
        Bundle extras = getIntent().getExtras();


        //=======================================================================================
        //                          Object settings :
        //=======================================================================================

        //Get data from sharedPreference :
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        //Swipe to refresh settings :
        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Pull-to-refresh is enabled only while the scroll view is at its top, so dragging down
        // inside scrolled content scrolls it back instead of starting a refresh. The listener
        // reads refreshLayout at scroll time, after it has been assigned below.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() == 0)
                            refreshLayout.setEnabled(true);
                        else
                            refreshLayout.setEnabled(false);
                    }
                }
        );

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because isRefreshing() is now true, getData skips showProgress, so the current
                // list stays visible under the spinner during a refresh.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        //Connection views settings :
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry on the error view and Refresh on the empty view both repeat the same request, with
        // step and the ids unchanged.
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
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        // Container that showCrouton attaches banners to.
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        //Object settings :
        layout_main_revenue = (LinearLayout) findViewById(R.id.layout_main_revenue);
        layout_revenue_items = (LinearLayout) findViewById(R.id.layout_revenue_items);
        // Header holding the grand total and heading. The parsers make it visible only after at
        // least one row has been parsed.
        layout_main_top = (LinearLayout) findViewById(R.id.layout_main_top);
        txt_total_cases = (TextView) findViewById(R.id.txt_total_cases);
        txt_revenue_heading = (TextView) findViewById(R.id.txt_revenue_heading);

        //Set current url settings :
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 matches none of the branches
            // below.
            step = extras.getInt("step");
            if (step == 1) {
                CURRENT_URL = "https://ipms.example/api/revts/court-wise-pendency";
                subtitle_actionBar.setText("Court wise");
            } else if (step == 2) {
                // A court row opens step 2, and it puts the court's int id here as a string via
                // String.valueOf.
                court_id = extras.getString("id");
                court_title = extras.getString("title");
                CURRENT_URL = "https://ipms.example/api/revts/court-department-pendency";
                // Courts "3" and "4" get their own subtitle; for any other court the subtitle is
                // left unchanged.
                if (court_id.equals("3")) {
                    subtitle_actionBar.setText("Divisional wise");
                }
                if (court_id.equals("4")) {
                    subtitle_actionBar.setText("SMBR");
                }
            } else if (step == 3) {
                // At step 3 both court_id and department_id are set, so the request filters by
                // both.
                CURRENT_URL = "https://ipms.example/api/revts/department-officer-pendency";
                subtitle_actionBar.setText("Officer wise");
                court_id = extras.getString("id");
                court_title = extras.getString("title");
                department_id = extras.getString("dept_id");
                department_title = extras.getString("dept_title");
                subtitle = extras.getString("subtitle");
                // Replaces the "Officer wise" label set above with the subtitle extra, which a
                // department row fills with the department title.
                subtitle_actionBar.setText(subtitle);
            }
        }

        //Get data from server :
        getData();
    }

    /**
     * Builds a form POST to CURRENT_URL and adds it to the app-wide Volley queue. Volley delivers
     * the reply to one of the two listeners below on the main thread, and those listeners leave
     * the screen in the list, empty or error state.
     */
    private void getData() {
        //Show progress only if refreshLayout is not already showing the refresh functionality :
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        // Creating volley request obj
        StringRequest postRequest = new StringRequest(Request.Method.POST, CURRENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the pull-to-refresh spinner whether or not the reply parses. The
                        // parser then replaces the progress view with the list, empty or error
                        // state.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response != null) {
                            // step decides which JSON shape is expected: court rows, department
                            // rows or officer rows.
                            if (step == 1)
                                parseJsonFeed_court(response);
                            else if (step == 2)
                                parseJsonFeed_departmentWise(response);
                            else if (step == 3)
                                parseJsonFeed_userWise(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection failures, timeouts after all retries and HTTP error statuses
                        // all arrive here. The error view and a banner show the same message.
                        error.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        showError("Unable to connect, try again");
                        showCrouton(R.color.not_connected, "Unable to connect, try again");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form fields when it sends the request, so they carry the ids
                // held at that moment. hierarchy_id is a fixed value, and user_id falls back to an
                // empty string when the preference is missing.
                Map<String, String> params = new HashMap<String, String>();
                params.put("hierarchy_id", String.valueOf(10));
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // Example: at step 3 with court "2" and department "7", the body carries
                // hierarchy_id, user_id, court_id=2 and department_id=7; at step 1 it carries only
                // hierarchy_id and user_id.
                if (!court_id.equals(""))
                    params.put("court_id", court_id);
                if (!department_id.equals(""))
                    params.put("department_id", department_id);
                Log.i("params", params.toString());
                return params;
            }
        };

        // Caching is off, so every refresh or retry reaches the server instead of replaying an
        // earlier reply.
        postRequest.setShouldCache(false);
        // Each attempt times out after 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Turns the step 3 reply into one row per officer. An officer's pending count is the sum of
     * its four age buckets, and its total adds the suspended, in-appeal and disposed counts.
     * Example: buckets 2, 3, 1 and 4 give pending 10; with suspended 1, in appeal 2 and disposed
     * 5, the row total is 18, and the header shows the sum of all row totals.
     */
    private void parseJsonFeed_userWise(String response) {
        Log.i("response", response);
        try {
            JSONObject jobj = new JSONObject(response);
            // Only a success value of 1 builds the list. Any other value shows the empty state.
            if (jobj.getInt("success") == 1) {
                // Clears the old rows before adding new ones, so a refresh replaces the list
                // instead of appending to it.
                layout_revenue_items.removeAllViews();
                list_users = new ArrayList<RevenueUser>();
                JSONObject obj = jobj.getJSONObject("data");
                title = obj.getString("title");
                JSONArray jArray = obj.getJSONArray("report_data");
                // Grand total across all rows, written to txt_total_cases once the loop ends.
                int total = 0;
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    RevenueUser user = new RevenueUser();
                    user.setUser_id(jObj.getInt("user_id"));
                    user.setUser_title(jObj.getString("user_title"));
                    JSONObject userObj = jObj.getJSONObject("user_data");
                    user.setPending_one(userObj.getInt("less_than_3_months"));
                    user.setPending_two(userObj.getInt("more_than_3_months"));
                    user.setPending_three(userObj.getInt("more_than_6_months"));
                    user.setPending_four(userObj.getInt("more_than_1_year"));
                    user.setPending_cases(user.getPending_one() + user.getPending_two() + user.getPending_three() + user.getPending_four());
                    // Only index 0 of other_counts is read. An empty array or a missing key throws
                    // JSONException, and the catch below shows the error view.
                    JSONArray arrayOtherCounts = jObj.getJSONArray("other_counts");
                    JSONObject objOtherCount = arrayOtherCounts.getJSONObject(0);
                    user.setSuspended_cases(objOtherCount.getInt("suspendedCases"));
                    user.setInappeal_cases(objOtherCount.getInt("inappealCases"));
                    user.setDispose_off_cases(objOtherCount.getInt("disposedOffCases"));
                    user.setTotal_cases(user.getPending_cases() + user.getSuspended_cases() + user.getInappeal_cases() + user.getDispose_off_cases());
                    total += user.getTotal_cases();
                    list_users.add(user);
                    // Each row view is added as soon as it is parsed, so rows appear in the order
                    // the server sent them.
                    layout_revenue_items.addView(generate_list_user(this, user));
                }

                // A success reply with an empty report_data shows the empty state rather than a
                // header with a total of 0.
                if (list_users.size() > 0) {
                    txt_total_cases.setText("" + total);
                    txt_revenue_heading.setText(title);
                    layout_main_top.setVisibility(View.VISIBLE);
                    showList();
                } else {
                    showEmpty(R.drawable.ic_revts, "No data found, try again");
                }
            } else {
                showEmpty(R.drawable.ic_revts, "No data found, try again");
            }
        } catch (JSONException e) {
            // A missing key or a wrong value type anywhere in the reply, including success itself,
            // ends here with the error view instead of the list.
            e.printStackTrace();
            showError("Unable to read data, try again");
        }
    }

    /**
     * Parses the step 2 reply into department rows, using the same totals formula as the officer
     * level: four age buckets summed into pending, plus suspended, in-appeal and disposed. Each
     * row it adds opens step 3 for that department.
     */
    private void parseJsonFeed_departmentWise(String response) {
        Log.i("response", response);
        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.getInt("success") == 1) {
                layout_revenue_items.removeAllViews();
                list_department = new ArrayList<RevenueDepartment>();
                JSONObject obj = jobj.getJSONObject("data");
                title = obj.getString("title");
                // Each report_data entry needs department_id, department_title, department_data
                // with the four bucket keys, and a non-empty other_counts array.
                JSONArray jArray = obj.getJSONArray("report_data");
                int total = 0;
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    RevenueDepartment dept = new RevenueDepartment();
                    dept.setDepartment_id(jObj.getInt("department_id"));
                    dept.setDepartment_title(jObj.getString("department_title"));
                    JSONObject deptObj = jObj.getJSONObject("department_data");
                    dept.setPending_one(deptObj.getInt("less_than_3_months"));
                    dept.setPending_two(deptObj.getInt("more_than_3_months"));
                    dept.setPending_three(deptObj.getInt("more_than_6_months"));
                    dept.setPending_four(deptObj.getInt("more_than_1_year"));
                    dept.setPending_cases(dept.getPending_one() + dept.getPending_two() + dept.getPending_three() + dept.getPending_four());
                    JSONArray arrayOtherCounts = jObj.getJSONArray("other_counts");
                    JSONObject objOtherCount = arrayOtherCounts.getJSONObject(0);
                    dept.setSuspended_cases(objOtherCount.getInt("suspendedCases"));
                    dept.setInappeal_cases(objOtherCount.getInt("inappealCases"));
                    dept.setDispose_off_cases(objOtherCount.getInt("disposedOffCases"));
                    dept.setTotal_cases(dept.getPending_cases() + dept.getSuspended_cases() + dept.getInappeal_cases() + dept.getDispose_off_cases());
                    // Adds this department's total, not only its pending count, to the header
                    // total.
                    total += dept.getTotal_cases();
                    list_department.add(dept);
                    layout_revenue_items.addView(generate_list_department(this, dept));
                }

                if (list_department.size() > 0) {
                    txt_total_cases.setText("" + total);
                    txt_revenue_heading.setText("DISTRICT WISE SUMMARY");
                    if (court_id.equals("3")) {
                        txt_revenue_heading.setText("DIVISIONAL WISE SUMMARY");
                    }
                    if (court_id.equals("4")) {
                        txt_revenue_heading.setText("SMBR SUMMARY");
                    }
                    txt_revenue_heading.setText(title);
                    layout_main_top.setVisibility(View.VISIBLE);
                    showList();
                } else {
                    showEmpty(R.drawable.ic_revts, "No data found, try again");
                }
            } else {
                showEmpty(R.drawable.ic_revts, "No data found, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to read data, try again");
        }
    }

    /**
     * Parses the step 1 reply into court rows with the same per-row and grand-total arithmetic as
     * the other two parsers. A success value other than 1 shows the empty state.
     */
    private void parseJsonFeed_court(String response) {
        Log.i("response", response);
        try {
            JSONObject jobj = new JSONObject(response);
            int success = jobj.getInt("success");
            if (success == 1) {
                layout_revenue_items.removeAllViews();
                list_court = new ArrayList<RevenueCourt>();
                JSONObject obj = jobj.getJSONObject("data");
                title = obj.getString("title");
                // Each report_data entry needs court_id, court_title, court_data with the four
                // bucket keys, and an other_counts array.
                JSONArray jArray = obj.getJSONArray("report_data");
                int total = 0;
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    RevenueCourt court = new RevenueCourt();
                    court.setCourt_id(jObj.getInt("court_id"));
                    court.setCourt_title(jObj.getString("court_title"));
                    JSONObject courtObj = jObj.getJSONObject("court_data");
                    court.setPending_one(courtObj.getInt("less_than_3_months"));
                    court.setPending_two(courtObj.getInt("more_than_3_months"));
                    court.setPending_three(courtObj.getInt("more_than_6_months"));
                    court.setPending_four(courtObj.getInt("more_than_1_year"));
                    court.setPending_cases(court.getPending_one() + court.getPending_two() + court.getPending_three() + court.getPending_four());

                    // other_counts is an array, but only its first element supplies the suspended,
                    // in-appeal and disposed counts.
                    JSONArray arrayOtherCounts = jObj.getJSONArray("other_counts");
                    JSONObject objOtherCount = arrayOtherCounts.getJSONObject(0);
                    court.setSuspended_cases(objOtherCount.getInt("suspendedCases"));
                    court.setInappeal_cases(objOtherCount.getInt("inappealCases"));
                    court.setDispose_off_cases(objOtherCount.getInt("disposedOffCases"));
                    court.setTotal_cases(court.getPending_cases() + court.getSuspended_cases() + court.getInappeal_cases() + court.getDispose_off_cases());
                    // Example: two courts with totals 18 and 7 leave total at 25, which is shown
                    // above the rows.
                    total += court.getTotal_cases();
                    list_court.add(court);
                    layout_revenue_items.addView(generate_list_court(this, court));
                }

                // An empty report_data never reaches showList, so the header stays in whatever
                // state it had before.
                if (list_court.size() > 0) {
                    txt_total_cases.setText("" + total);
                    txt_revenue_heading.setText(title);
                    layout_main_top.setVisibility(View.VISIBLE);
                    showList();
                } else {
                    showEmpty(R.drawable.ic_revts, "No data found, try again");
                }
            } else {
                showEmpty(R.drawable.ic_revts, "No data found, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to read data, try again");
        }
    }

    /**
     * Inflates one officer row and fills its title, total, pending, in-appeal, suspended and
     * disposed counts, plus the four age-bucket counts. Tapping the row opens the officer
     * dashboard for that officer.
     */
    private View generate_list_user(Context ctx, RevenueUser revenueUser) {
        View view = getLayoutInflater().inflate(R.layout.layout_item_revenue_cs_dashboard_two, null);
        LinearLayout layout_court_item = (LinearLayout) view.findViewById(R.id.layout_court_item);
        LinearLayout btn_item = (LinearLayout) layout_court_item.findViewById(R.id.btn_item);
        TextView txt_title = (TextView) layout_court_item.findViewById(R.id.txt_title);
        txt_title.setText(revenueUser.getUser_title());
        TextView txt_inprogress_cases = (TextView) layout_court_item.findViewById(R.id.txt_inprogress_cases);
        TextView txt_inappeal_cases = (TextView) layout_court_item.findViewById(R.id.txt_inappeal_cases);
        TextView txt_suspended_cases = (TextView) layout_court_item.findViewById(R.id.txt_suspended_cases);
        TextView txt_dispose_off_cases = (TextView) layout_court_item.findViewById(R.id.txt_dispose_off_cases);
        TextView txt_total = (TextView) layout_court_item.findViewById(R.id.txt_total_cases);
        txt_total.setText("" + revenueUser.getTotal_cases());
        txt_inprogress_cases.setText("" + revenueUser.getPending_cases());
        txt_inappeal_cases.setText("" + revenueUser.getInappeal_cases());
        txt_suspended_cases.setText("" + revenueUser.getSuspended_cases());
        txt_dispose_off_cases.setText("" + revenueUser.getDispose_off_cases());

        TextView txt_case_pendency_one = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_one);
        TextView txt_case_pendency_two = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_two);
        TextView txt_case_pendency_three = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_three);
        TextView txt_case_pendency_four = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_four);
        txt_case_pendency_one.setText("" + revenueUser.getPending_one());
        txt_case_pendency_two.setText("" + revenueUser.getPending_two());
        txt_case_pendency_three.setText("" + revenueUser.getPending_three());
        txt_case_pendency_four.setText("" + revenueUser.getPending_four());
        // The RevenueUser object itself is the tag, so the click handler reads every count back
        // from the tapped view.
        btn_item.setTag(revenueUser);
        btn_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RevenueUser rUser = (RevenueUser) v.getTag();

                Intent i = new Intent(RevenueCaseTrackingCSActivity.this, RevenueOfficeDashboardActivity.class);
                Bundle bundle = new Bundle();
                // court_id and department_id came from the department row that opened this screen,
                // each made with String.valueOf from an int, so parseInt turns them back into ints
                // for the next screen.
                bundle.putInt("court_id", Integer.parseInt(court_id));
                bundle.putInt("dept_id", Integer.parseInt(department_id));
                // All of the officer's counts are passed, so the next screen receives the same
                // numbers shown on the tapped row.
                bundle.putInt("user_id", rUser.getUser_id());
                bundle.putString("user_title", rUser.getUser_title());
                bundle.putInt("total_cases", rUser.getTotal_cases());
                bundle.putInt("pending_cases", rUser.getPending_cases());
                bundle.putInt("inappeal_cases", rUser.getInappeal_cases());
                bundle.putInt("dispose_off_cases", rUser.getDispose_off_cases());
                bundle.putInt("suspended_cases", rUser.getSuspended_cases());
                bundle.putInt("pending_one", rUser.getPending_one());
                bundle.putInt("pending_two", rUser.getPending_two());
                bundle.putInt("pending_three", rUser.getPending_three());
                bundle.putInt("pending_four", rUser.getPending_four());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Builds one department row with the same layout and count fields as the officer row. Tapping
     * it opens a new step 3 instance of this activity.
     */
    private View generate_list_department(Context ctx, RevenueDepartment revenueDept) {
        View view = getLayoutInflater().inflate(R.layout.layout_item_revenue_cs_dashboard_two, null);
        LinearLayout layout_court_item = (LinearLayout) view.findViewById(R.id.layout_court_item);
        LinearLayout btn_item = (LinearLayout) layout_court_item.findViewById(R.id.btn_item);
        TextView txt_title = (TextView) layout_court_item.findViewById(R.id.txt_title);
        txt_title.setText(revenueDept.getDepartment_title());
        TextView txt_inprogress_cases = (TextView) layout_court_item.findViewById(R.id.txt_inprogress_cases);
        TextView txt_inappeal_cases = (TextView) layout_court_item.findViewById(R.id.txt_inappeal_cases);
        TextView txt_suspended_cases = (TextView) layout_court_item.findViewById(R.id.txt_suspended_cases);
        TextView txt_dispose_off_cases = (TextView) layout_court_item.findViewById(R.id.txt_dispose_off_cases);
        TextView txt_total = (TextView) layout_court_item.findViewById(R.id.txt_total_cases);
        txt_total.setText("" + revenueDept.getTotal_cases());
        txt_inprogress_cases.setText("" + revenueDept.getPending_cases());
        txt_inappeal_cases.setText("" + revenueDept.getInappeal_cases());
        txt_suspended_cases.setText("" + revenueDept.getSuspended_cases());
        txt_dispose_off_cases.setText("" + revenueDept.getDispose_off_cases());

        TextView txt_case_pendency_one = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_one);
        TextView txt_case_pendency_two = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_two);
        TextView txt_case_pendency_three = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_three);
        TextView txt_case_pendency_four = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_four);
        txt_case_pendency_one.setText("" + revenueDept.getPending_one());
        txt_case_pendency_two.setText("" + revenueDept.getPending_two());
        txt_case_pendency_three.setText("" + revenueDept.getPending_three());
        txt_case_pendency_four.setText("" + revenueDept.getPending_four());
        // The tag holds the department id as a string and the department title; the click handler
        // reads them back as strings[0] and strings[1].
        btn_item.setTag(new String[]{String.valueOf(revenueDept.getDepartment_id()), revenueDept.getDepartment_title()});
        btn_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strings[] = (String[]) v.getTag();
                Intent intentCaseTrack = new Intent(RevenueCaseTrackingCSActivity.this, RevenueCaseTrackingCSActivity.class);
                Bundle bundle = new Bundle();
                // The court id and title carry over unchanged, so step 3 can send court_id
                // together with department_id. The department title serves as both dept_title and
                // the subtitle.
                bundle.putInt("step", 3);
                bundle.putString("id", court_id);
                bundle.putString("title", court_title);
                bundle.putString("dept_id", strings[0]);
                bundle.putString("dept_title", strings[1]);
                bundle.putString("subtitle", strings[1]);
                intentCaseTrack.putExtras(bundle);
                startActivity(intentCaseTrack);
            }
        });

        return view;
    }

    /**
     * Builds one court row with the shared row layout. Tapping it opens step 2 of this activity
     * for that court.
     */
    private View generate_list_court(Context ctx, RevenueCourt revenueCourt) {
        View view = getLayoutInflater().inflate(R.layout.layout_item_revenue_cs_dashboard_two, null);
        LinearLayout layout_court_item = (LinearLayout) view.findViewById(R.id.layout_court_item);
        LinearLayout btn_item = (LinearLayout) layout_court_item.findViewById(R.id.btn_item);
        TextView txt_title = (TextView) layout_court_item.findViewById(R.id.txt_title);
        txt_title.setText(revenueCourt.getCourt_title());
        TextView txt_inprogress_cases = (TextView) layout_court_item.findViewById(R.id.txt_inprogress_cases);
        TextView txt_inappeal_cases = (TextView) layout_court_item.findViewById(R.id.txt_inappeal_cases);
        TextView txt_suspended_cases = (TextView) layout_court_item.findViewById(R.id.txt_suspended_cases);
        TextView txt_dispose_off_cases = (TextView) layout_court_item.findViewById(R.id.txt_dispose_off_cases);
        TextView txt_total = (TextView) layout_court_item.findViewById(R.id.txt_total_cases);
        txt_total.setText("" + revenueCourt.getTotal_cases());
        txt_inprogress_cases.setText("" + revenueCourt.getPending_cases());
        txt_inappeal_cases.setText("" + revenueCourt.getInappeal_cases());
        txt_suspended_cases.setText("" + revenueCourt.getSuspended_cases());
        txt_dispose_off_cases.setText("" + revenueCourt.getDispose_off_cases());

        TextView txt_case_pendency_one = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_one);
        TextView txt_case_pendency_two = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_two);
        TextView txt_case_pendency_three = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_three);
        TextView txt_case_pendency_four = (TextView) layout_court_item.findViewById(R.id.txt_case_pendency_four);
        txt_case_pendency_one.setText("" + revenueCourt.getPending_one());
        txt_case_pendency_two.setText("" + revenueCourt.getPending_two());
        txt_case_pendency_three.setText("" + revenueCourt.getPending_three());
        txt_case_pendency_four.setText("" + revenueCourt.getPending_four());
        // Like the department row, the tag is a two-element string array of id and title rather
        // than the model object.
        btn_item.setTag(new String[]{String.valueOf(revenueCourt.getCourt_id()), revenueCourt.getCourt_title()});
        btn_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strings[] = (String[]) v.getTag();
                Intent intentCaseTrack = new Intent(RevenueCaseTrackingCSActivity.this, RevenueCaseTrackingCSActivity.class);
                Bundle bundle = new Bundle();
                // Only the id and title are sent; step 2 stores them in court_id and court_title
                // and requests that court's departments.
                bundle.putInt("step", 2);
                bundle.putString("id", strings[0]);
                bundle.putString("title", strings[1]);
                intentCaseTrack.putExtras(bundle);
                startActivity(intentCaseTrack);
            }
        });

        return view;
    }

    /**
     * Draws two arcs on a DecoView that share the range 0 to total_cases: a background arc 20 wide
     * and a pending arc 19 wide added after it. Both series are built with initial visibility off,
     * and the two events then animate them. For total 18 and pending 10, the pending arc stops at
     * 10/18 of the track.
     */
    public void dashboard_cases_status(DecoView decoView, float total_cases, float pending_cases) {
        //Create series 1 :
        SeriesItem seriesItem_total = new SeriesItem.Builder(getResources().getColor(R.color.gray_total_decoview))
                .setRange(0, total_cases, 0)
                .setLineWidth(20f)
                .setInitialVisibility(false)
                .build();

        //Total cases index.
        int series1Index_total = decoView.addSeries(seriesItem_total);

        //Create series 2 :
        SeriesItem seriesItem_pending = new SeriesItem.Builder(getResources().getColor(R.color.color_normal_task))
                .setRange(0, total_cases, 0)
                .setLineWidth(19f)
                .setInitialVisibility(false)
                .build();

        //pending cases index.
        int series1Index_pending = decoView.addSeries(seriesItem_pending);

        //Events for both series :
        decoView.addEvent(new DecoEvent.Builder(total_cases).setIndex(series1Index_total).setDelay(30).build());
        // addSeries returned the index each event uses to target its series. The longer delay
        // starts the pending arc after the total arc.
        decoView.addEvent(new DecoEvent.Builder(pending_cases).setIndex(series1Index_pending).setDelay(80).build());
    }

    /**
     * The single-argument getColor used below is deprecated, which is why the warning is
     * suppressed.
     */
    @SuppressWarnings("deprecation")
    private void showCrouton(int resColor, String message) {
        // Builds a banner from crouton_text_info with the given background color and message, and
        // shows it inside crouton_view.
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(resColor));
        TextView txtInfoCrouton = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        // Cancels any earlier banner first, so repeated errors never stack and only the newest
        // message is on screen.
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(RevenueCaseTrackingCSActivity.this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when the mobile or the Wi-Fi network is connected or still connecting. A
     * network type the device lacks returns null and counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileConn = ((networkInfoMobile != null) && networkInfoMobile.isConnectedOrConnecting());
        boolean isWifiConn = ((networkInfoWifi != null) && networkInfoWifi.isConnectedOrConnecting());
        return isMobileConn || isWifiConn;
    }

    /**
     * Each of the four show methods makes exactly one of progress, error, main content and empty
     * visible and hides the other three, so they can be called in any order.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_revenue.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Also writes the message into the error text, which stays until the next showError call.
     */
    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_main_revenue.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Sets the empty-state icon and removes any background drawable behind it.
     */
    public void showEmpty(int icon, String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_revenue.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(icon);
        emptyIcon.setBackgroundDrawable(null);
    }

    /**
     * Reveals the rows and header that a parser has just filled.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_revenue.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Closing the activity returns to the previous level; returning true marks the item as
            // handled, and any other item goes to the default handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
