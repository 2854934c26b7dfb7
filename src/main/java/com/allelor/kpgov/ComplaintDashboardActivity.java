/*
 * Shows complaint counts for one department as eight counter tiles plus a ring chart, with tiles
 * that open filtered complaint lists. getData picks the data source from the IS_CS flag in shared
 * preferences: for IS_CS users the counts come straight from the launching intent's extras, while
 * other users get them from a Volley POST in get_counters_complaint. The progress, error, empty
 * and complaints layouts are switched by the show* methods so that one of them is visible at a
 * time. onCreate must find every view and load pref before it calls getData, because both the
 * loaders and open_on_long_click use them.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintDashboardActivity extends AppCompatActivity {
    /**
     * Both are set from the launching intent's "department_id" and "title" extras on every getData
     * call. The tile listeners read them only when tapped, so a tap forwards the values of the
     * latest load. They stay "" when the intent has no extras.
     */
    private  String department_title="",department_id="";
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private RelativeLayout layout_actionBar;
    private ScrollView scrollView;
    /**
     * The first four are the view states switched by showProgress, showError, showEmpty and
     * showList. layout_feedbacks wraps the satisfied and unsatisfied tiles and is shown or hidden
     * separately by the loaders.
     */
    private LinearLayout layout_error,layout_progress,layout_empty,layout_complaints,layout_feedbacks;
    private Button btnRefresh,btnRetry;
    private TextView txtError;
    private RelativeLayout crouton_view;
    /**
     * Kept so showCrouton can cancel the banner on screen before it shows the next one.
     */
    private Crouton crouton;
    private String CURRENT_URL="";
    private SwipeRefreshLayout refreshLayout;
    private DecoView complaints_decorview;
    private TextView txt_total_complaints,txt_new_complaints,
            txt_in_process_complaints,txt_resolved_complaints,txt_escalated_complaints
            ,txt_super_escalated_complaints,txt_satisfied_complaints,txt_unsatisfied_complaints;
    private RelativeLayout layout_all_complaints;
    private FrameLayout layout_new_complaints,layout_in_process_complaints,
            layout_resolved_complaints,layout_escalated_complaints,layout_super_escalated_complaints,
            layout_satisfied_complaints,layout_unsatisfied_complaints;

    /**
     * Holds the IS_CS flag and the USER_ID_ATS id. It is assigned early in onCreate because
     * open_on_long_click and getData both read it further down.
     */
    private SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Bundle extras = getIntent().getExtras();
        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);
        // The action-bar button closes the screen, the same way the toolbar home item does in
        // onOptionsItemSelected.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        scrollView = findViewById(R.id.scrollablContent);
        // Pull-to-refresh is only allowed while the content is scrolled to the top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // refreshLayout is only looked up further down, but this listener runs only on
                // later scroll events, so the field is set by then.
                if (scrollView.getScrollY() == 0) refreshLayout.setEnabled(true);
                else refreshLayout.setEnabled(false);

            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner turned on here is turned off by showList or showError when the load
                // ends.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        layout_complaints = (LinearLayout) findViewById(R.id.layout_complaints);
        layout_feedbacks = (LinearLayout) findViewById(R.id.layout_sat_unsat_complaints);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry on the error layout and refresh on the empty layout both rerun getData, which
        // reads the same intent extras again.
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
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        complaints_decorview = (DecoView) findViewById(R.id.complaints_decorview);
        txt_total_complaints = (TextView) findViewById(R.id.txt_total_complaints);
        // Only the total counter gets the bold asset font; the other counters keep their layout
        // font.
        Typeface custom_font_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        txt_total_complaints.setTypeface(custom_font_bold);
        txt_new_complaints = (TextView) findViewById(R.id.txt_new_complaints);
        txt_in_process_complaints = (TextView) findViewById(R.id.txt_in_process_complaints);
        txt_resolved_complaints = (TextView) findViewById(R.id.txt_resolved_complaints);
        txt_escalated_complaints = (TextView) findViewById(R.id.txt_escalated_complaints);
        txt_super_escalated_complaints = (TextView) findViewById(R.id.txt_super_escalated_complaints);

        txt_satisfied_complaints = (TextView) findViewById(R.id.txt_satisfied_complaints);
        txt_unsatisfied_complaints = (TextView) findViewById(R.id.txt_unsatisfied_complaints);
        layout_all_complaints = (RelativeLayout) findViewById(R.id.layout_all_complaints);
        // Each tap opens ComplaintListCSActivity with an int "status" and a title. The ids are 0
        // all, 1 new, 2 in-process, 3 resolved, 4 escalated, 5 super escalated, 6 satisfied and 7
        // unsatisfied. For example, tapping the escalated tile sends status 4 with "Escalated
        // complaints".
        layout_all_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",0); //status id
                b.putString("title","All complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);
            }
        });
        layout_new_complaints = (FrameLayout) findViewById(R.id.layout_new_complaints);
        layout_in_process_complaints = (FrameLayout) findViewById(R.id.layout_in_process_complaints);
        layout_resolved_complaints = (FrameLayout) findViewById(R.id.layout_resolved_complaints);
        layout_new_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",1); //status id
                b.putString("title","New complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_in_process_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",2); //status id
                b.putString("title","In-process complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_resolved_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",3); //status id
                b.putString("title","Resolved complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_escalated_complaints = (FrameLayout) findViewById(R.id.layout_escalated_complaints);
        layout_escalated_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",4); //status id
                b.putString("title","Escalated complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_super_escalated_complaints= (FrameLayout) findViewById(R.id.layout_super_escalated_complaints);
        layout_super_escalated_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",5); //status id
                b.putString("title","Super escalated complaints"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_satisfied_complaints= (FrameLayout) findViewById(R.id.layout_satisfied_complaints);
        layout_satisfied_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",6); //status id
                b.putString("title","Satisfied feedbacks"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        layout_unsatisfied_complaints= (FrameLayout) findViewById(R.id.layout_unsatisfied_complaints);
        layout_unsatisfied_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this,ComplaintListCSActivity.class);
                Bundle b = new Bundle();
                b.putInt("status",7); //status id
                b.putString("title","Unsatisfied feedbacks"); //title
                b.putString("department_id",department_id);
                b.putString("department_title",department_title);
                i.putExtras(b);
                startActivity(i);

            }
        });
        // A long press on a tile opens the matching list of the older complaint system, which holds the signed-in
        // user's own complaints: so only on the user's own dashboard, not on the chief secretary's drill-down.
        open_on_long_click(layout_all_complaints, ComplaintListActivity.class, "status", "0", "All complaints");
        open_on_long_click(layout_new_complaints, ComplaintListActivity.class, "status", "1", "New complaints");
        open_on_long_click(layout_in_process_complaints, ComplaintListActivity.class, "status", "2", "In-process complaints");
        open_on_long_click(layout_resolved_complaints, ComplaintListActivity.class, "status", "3", "Resolved complaints");
        open_on_long_click(layout_escalated_complaints, PendingComplaintListActivity.class, "range", "", "Pending complaints");
        open_on_long_click(layout_super_escalated_complaints, OfficersComplaintActivity.class, null, null, "Officers");
        open_on_long_click(layout_satisfied_complaints, ComplaintSatisfactionActivity.class, "satisfaction", "1", "Satisfied");
        open_on_long_click(layout_unsatisfied_complaints, ComplaintSatisfactionActivity.class, "satisfaction", "0", "Unsatisfied");

        // This is a placeholder title; getData replaces it with "Complaints" whenever the intent
        // has extras.
        title_actionBar.setText("Complaints list");
        // Runs last, after every view and listener is set up, because for IS_CS users it fills the
        // views immediately from the extras.
        getData();



    }

    /**
     * Attaches a long-press handler that opens the given screen with an optional String extra and
     * a "title". The IS_CS flag is checked once, at registration, so changing it later does not
     * add or remove handlers. A null key sends only the title, as for the officers tile. The value
     * goes in as a String, unlike the int "status" of the tap path. Returning true consumes the
     * long press, so the tile's tap listener does not also fire.
     */
    private void open_on_long_click(View tile, final Class<?> screen, final String key, final String value, final String title) {
        if (pref.getBoolean(UserDetails.IS_CS, false)) return;
        tile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(ComplaintDashboardActivity.this, screen);
                if (key != null) i.putExtra(key, value);
                i.putExtra("title", title);
                startActivity(i);
                return true;
            }
        });
    }
    /**
     * Both branches store the department id and title from the extras first, so the tile listeners
     * can forward them. IS_CS users get their counts from the extras, and everyone else gets them
     * from get_counters_complaint. With no extras the method changes nothing, and the views keep
     * their current state.
     */
    private void getData(){
        Bundle extras = getIntent().getExtras();

        if(extras != null ) {
            if (pref.getBoolean(UserDetails.IS_CS,false) == true) {
                department_id = extras.getString("department_id");
                department_title = extras.getString("title");
                showProgress();
                title_actionBar.setText("Complaints");
                // A count key missing from the bundle reads as 0, because Bundle.getInt defaults
                // to 0. For example, extras with total 40, resolved 25 and in-process 10 show
                // those three numbers on their tiles, and the chart is drawn because 40 > 25.
                if(extras.containsKey("total_complaints"))
                {
                    txt_total_complaints.setText(String.valueOf(extras.getInt("total_complaints")));
                    txt_new_complaints.setText(String.valueOf(extras.getInt("new_complaints")));
                    txt_in_process_complaints.setText(String.valueOf(extras.getInt("in_process_complaints")));
                    txt_resolved_complaints.setText(String.valueOf(extras.getInt("resolved_complaints")));
                    txt_escalated_complaints.setText(String.valueOf(extras.getInt("escalated_complaints")));
                    txt_super_escalated_complaints.setText(String.valueOf(extras.getInt("super_escalated_complaints")));
                    txt_satisfied_complaints.setText(String.valueOf(extras.getInt("satisfied_feedbacks")));
                    txt_unsatisfied_complaints.setText(String.valueOf(extras.getInt("unsatisfied_feedbacks")));
                    showList();
                    // The feedback tiles are shown only after their counters have been filled.
                    layout_feedbacks.setVisibility(View.VISIBLE);
                    int total_c = extras.getInt("total_complaints");
                    int resolved_c = extras.getInt("resolved_complaints");
                    int in_process_c = extras.getInt("in_process_complaints");
                    // The chart is redrawn only while some complaints are unresolved. With total
                    // 40 and resolved 40 the call is skipped, and any chart already drawn stays as
                    // it was.
                    if(total_c > resolved_c)
                    {
                        dashboard_complaint_status(total_c,resolved_c,in_process_c);
                    }
                }

            } else {
                // Only the user's id is posted (see getParams). The stored department id and title
                // serve just the tile taps.
                department_id = extras.getString("department_id");
                department_title = extras.getString("title");
                title_actionBar.setText("Complaints");
                get_counters_complaint();
            }
        }
    }
    /**
     * Hides the feedback tiles and shows progress, then posts the user's id on AppController's
     * shared Volley queue. Volley delivers both callbacks on the main thread, so they can update
     * the views directly. Every failure path, whether a network error, a parse error or a bad
     * flag, ends in showError.
     */
    private void get_counters_complaint() {
        layout_feedbacks.setVisibility(View.GONE);
        showProgress();
        String url = "https://api.pmdu.gov.pk/api/kpapps/employee-portal/get/dashboard-by-department";

        StringRequest reqsend = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    try {
                        // A missing key or a non-integer value anywhere below throws
                        // JSONException. It is caught further down and shows the same
                        // invalid-response message as a network error.
                        JSONObject obj = new JSONObject(response);
                        // A success value other than 1 is shown as an invalid-response error.
                        if (obj.getInt("success") == 1) {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("subordinate_department_counts");
                            JSONObject jsonObject_count = jsonObject.getJSONObject("selected_department_counts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject_data = jsonArray.getJSONObject(i);

                                int department_total_complaints = jsonObject_data.getInt("department_total_complaints");
                                int department_new_complaints = jsonObject_data.getInt("department_new_complaints");
                                int department_in_process_complaints = jsonObject_data.getInt("department_in_process_complaints");
                                int department_resolved_complaints = jsonObject_data.getInt("department_resolved_complaints");
                                int department_escalated_complaints = jsonObject_data.getInt("department_escalated_complaints");
                                int department_super_escalated_complaints = jsonObject_data.getInt("department_super_escalated_complaints");
                                int department_feedback_total = jsonObject_data.getInt("department_feedback_total");
                                int department_feedback_resolved = jsonObject_data.getInt("department_feedback_resolved");
                                int department_feedback_not_resolved = jsonObject_data.getInt("department_feedback_not_resolved");
                                int department_feedback_partially_resolved = jsonObject_data.getInt("department_feedback_partially_resolved");
                                int department_feedback_satisfied = jsonObject_data.getInt("department_feedback_satisfied");
                                int department_feedback_unsatisfied = jsonObject_data.getInt("department_feedback_unsatisfied");
                            }

                            // Only selected_department_counts fills the tiles. Each of these
                            // twelve keys must be present, since getInt throws when one is
                            // missing, which makes the whole response count as invalid.
                            int department_total_complaints = jsonObject_count.getInt("department_total_complaints");
                            int department_new_complaints = jsonObject_count.getInt("department_new_complaints");
                            int department_in_process_complaints = jsonObject_count.getInt("department_in_process_complaints");
                            int department_resolved_complaints = jsonObject_count.getInt("department_resolved_complaints");
                            int department_escalated_complaints = jsonObject_count.getInt("department_escalated_complaints");
                            int department_super_escalated_complaints = jsonObject_count.getInt("department_super_escalated_complaints");
                            int department_feedback_total = jsonObject_count.getInt("department_feedback_total");
                            int department_feedback_resolved = jsonObject_count.getInt("department_feedback_resolved");
                            int department_feedback_not_resolved = jsonObject_count.getInt("department_feedback_not_resolved");
                            int department_feedback_partially_resolved = jsonObject_count.getInt("department_feedback_partially_resolved");
                            int department_feedback_satisfied = jsonObject_count.getInt("department_feedback_satisfied");
                            int department_feedback_unsatisfied = jsonObject_count.getInt("department_feedback_unsatisfied");
                            // A zero total is treated as no data. The error layout with "No data
                            // found" appears even though the request itself succeeded.
                            if (department_total_complaints > 0) {

                                txt_total_complaints.setText(String.valueOf(department_total_complaints));
                                txt_new_complaints.setText(String.valueOf(department_new_complaints));
                                txt_in_process_complaints.setText(String.valueOf(department_in_process_complaints));
                                txt_resolved_complaints.setText(String.valueOf(department_resolved_complaints));
                                txt_escalated_complaints.setText(String.valueOf(department_escalated_complaints));
                                txt_super_escalated_complaints.setText(String.valueOf(department_super_escalated_complaints));
                                txt_satisfied_complaints.setText(String.valueOf(department_feedback_satisfied));
                                txt_unsatisfied_complaints.setText(String.valueOf(department_feedback_unsatisfied));
                                showList();
                                layout_feedbacks.setVisibility(View.VISIBLE);
                                // This is the same rule as the extras path: for example, 200 total
                                // with 150 resolved draws the chart, while 200 with 200 leaves it
                                // untouched.
                                if(department_total_complaints > department_resolved_complaints)
                                {
                                    dashboard_complaint_status(department_total_complaints,department_resolved_complaints,department_in_process_complaints);
                                }

                            } else {
                                showError("No data found, try again");
                            }

                        } else {
                            showError("Invalid response from server, try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("Invalid response from server, try again");
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP error statuses and a missing connection all end here, once the
                // retry policy has run out.
                error.printStackTrace();
                showError("Invalid response from server, try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The stored USER_ID_ATS is posted as "ipms_id"; when nothing is stored, the
                // default given here is posted instead.
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // With caching off, every refresh or retry goes to the server instead of reusing an
        // earlier response.
        reqsend.setShouldCache(false);
        // Each attempt starts with a 30000 ms timeout. On a retry, Volley adds the current timeout
        // times the multiplier, so a multiplier of 1.0 raises 30000 ms to 60000 ms for the next
        // attempt.
        reqsend.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        AppController.getInstance().addToRequestQueue(reqsend);
    }
    /**
     * Draws a grey track and two green arcs, all on the same 0-to-total scale; at both call sites
     * total_1 is the resolved count and total_2 the in-process count. For example, with total 120,
     * total_1 90 and total_2 20, the grey series fills the whole ring, one arc reaches 90/120 = 75
     * percent and the other 20/120, about 17 percent. The delays of 30, 50 and 80 ms start the
     * grey series first, then the total_2 arc, then the total_1 arc.
     */
    public void dashboard_complaint_status(float total,float total_1,float total_2) {
        // A reload draws the chart again rather than adding to it.
        complaints_decorview.deleteAll();

        // Every series starts hidden at 0 and appears only when its event moves it towards its
        // target value.
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#D2D2D2"))
                .setRange(0f, total, 0f)
                .setLineWidth(20f)
                .setInitialVisibility(false)
                .build();



        int series1Index = complaints_decorview.addSeries(seriesItem1);

        SeriesItem seriesItem2 = new SeriesItem.Builder(Color.parseColor("#409E5F"))
                .setRange(0f, total, 0)
                .setLineWidth(19f)
                .setInitialVisibility(false)
                .build();

        int series2Index = complaints_decorview.addSeries(seriesItem2);

        // The third index reuses seriesItem2, so its arc has the same green colour and width as
        // the second.
        int series3Index = complaints_decorview.addSeries(seriesItem2);
        complaints_decorview.addEvent(new DecoEvent.Builder(total).setIndex(series1Index).setDelay(30).build());
        complaints_decorview.addEvent(new DecoEvent.Builder(total_1).setIndex(series2Index).setDelay(80).build());
        complaints_decorview.addEvent(new DecoEvent.Builder(total_2).setIndex(series3Index).setDelay(50).build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home arrow closes the screen; any other item is passed on to the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Inflates the banner layout, colours its background from the given colour resource, and shows
     * it inside crouton_view. Any banner still on screen is cancelled first, so only the newest
     * message is visible.
     */
    private void showCrouton(int resID, String msg) {
        LayoutInflater inflater = ComplaintDashboardActivity.this.getLayoutInflater();
        View viewCroutonText = inflater.inflate(R.layout.crouton_text_info,null);
        LinearLayout llCrouton = (LinearLayout) viewCroutonText.findViewById(R.id.layoutCroutonText);
        llCrouton.setBackgroundColor(getResources().getColor(resID));
        TextView text = (TextView) viewCroutonText.findViewById(R.id.txtInfoCrouton);
        text.setText(msg);
        if (crouton != null){
            crouton.cancel();
        }
        crouton = Crouton.make(ComplaintDashboardActivity.this, viewCroutonText,crouton_view);
        crouton.show();
    }

    /**
     * Returns true when mobile data or Wi-Fi is connected or connecting. A null NetworkInfo for a
     * type counts as off, and other network types are not checked, so they give false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(ComplaintDashboardActivity.this.CONNECTIVITY_SERVICE);

        NetworkInfo info_mobile = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);
        NetworkInfo info_wifi = connectivityManager.getNetworkInfo(connectivityManager.TYPE_WIFI);
        boolean status_mobile=false,status_wifi=false;

        if(info_mobile != null && info_mobile.isConnectedOrConnecting()){
            status_mobile = true;
        } else{
            status_mobile = false;
        }
        if(info_wifi != null && info_wifi.isConnectedOrConnecting()){
            status_wifi = true;
        } else{
            status_wifi = false;
        }

        if(status_mobile==true || status_wifi==true) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Unlike showError and showList, this does not stop the pull-to-refresh spinner, so the
     * spinner keeps running through a load.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Stops the spinner, shows the error layout with the message, and hides the other three state
     * layouts.
     */
    public void showError(String message){
        refreshLayout.setRefreshing(false);
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }
    /**
     * Shows the empty layout alone. It leaves the refresh spinner as it is.
     */
    public void showEmpty(String message){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }
    /**
     * Stops the spinner and shows the counters layout. The loaders call it before making
     * layout_feedbacks visible.
     */
    public void showList(){
        refreshLayout.setRefreshing(false);
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_complaints.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

}
