/*
 * Lists the signed-in user's pending complaints for a range passed in by the caller, in a
 * RecyclerView fed by PendingComplaintListAdapter. onCreate reads the range and subtitle from the
 * intent, wires up the swipe, retry and refresh controls and the adapter over complaint_list, then
 * calls getData. getData posts the user id and the range. parseJsonFeed refills complaint_list in
 * place and notifies the adapter, then shows the list, the empty panel, or the error panel with a
 * crouton. The refresh spinner's state decides whether the progress panel appears, and each reply
 * clears it.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.adapters.PendingComplaintListAdapter;
import com.allelor.data.Complaint;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingComplaintListActivity extends AppCompatActivity {

    private String status = "";

    private RecyclerView complaint_recycler_view;
    /**
     * The same list object is handed to the adapter, so it has to be changed in place with clear
     * and add; if it were reassigned, the adapter would keep showing the old list.
     */
    private ArrayList<Complaint> complaint_list = new ArrayList<>();
    private PendingComplaintListAdapter complaintAdapter;

    private SharedPreferences pref;
    /**
     * Sent as the range POST parameter; it stays empty when the activity is opened without extras.
     */
    private String range = "";

    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;

    private TextView txtError;
    private Button btnRetry, btnRefresh;

    private Crouton crouton;
    private RelativeLayout crouton_view;

    private LinearLayout layout_complaint_list, layout_main_complaint_list, layout_error, layout_progress, layout_empty;

    /**
     * A template item view and inflater created in onCreate; generate_complaint_layout reuses the
     * inflater and overwrites view with each new item.
     */
    private View view;
    private LayoutInflater inflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_complaint_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle b = getIntent().getExtras();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_item_complaint, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras, range stays empty and no subtitle is set; with extras but no range key,
        // getString returns null and range becomes null.
        if (b != null) {
            range = b.getString("range");
            getSupportActionBar().setSubtitle(b.getString("title"));
        }

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking it refreshing first makes getData skip showProgress, so the list stays
                // visible under the spinner.
                refreshLayout.setRefreshing(true);
                getData();
            }

        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        // The retry button on the error panel and the refresh button on the empty panel both rerun
        // the full load with the progress panel.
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

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        complaint_recycler_view = (RecyclerView) findViewById(R.id.complaint_recycler_view);
        // onScrolled reads linearLayoutManager, which is assigned a few lines below; scroll
        // callbacks only come after layout, by which time it is set.
        // findFirstCompletelyVisibleItemPosition returns 0 only when the top item is fully shown;
        // a partly hidden first item or an empty list gives another value and keeps the swipe
        // disabled.
        complaint_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                // pull-to-refresh only when the first item is fully visible
                if (firstVisibleItemPosition == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }


        });
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change; with nested scrolling off, it does not pass scroll along to a parent.
        complaint_recycler_view.setHasFixedSize(true);
        complaint_recycler_view.setNestedScrollingEnabled(false);
        // The adapter wraps complaint_list itself, which parseJsonFeed fills later.
        complaintAdapter = new PendingComplaintListAdapter(this, complaint_list);
        complaint_recycler_view.setAdapter(complaintAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        complaint_recycler_view.setLayoutManager(linearLayoutManager);

        // The initial load, made after every view and listener it relies on has been bound.
        getData();
    }

    /**
     * Requests the pending complaints of the user from the server
     */
    public void getData() {
        // During a swipe refresh the spinner is the only loading cue; otherwise the progress panel
        // replaces the list.
        if (!refreshLayout.isRefreshing())
            showProgress();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://complaints.example/cms/Mobile_APP_Files/getpendingcomplaints.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops a swipe-started spinner before the reply is parsed.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        if (response != null)
                            parseJsonFeed(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // setRefreshing(false) has no effect when no swipe is in progress, so here it is
                // called without checking first.
                refreshLayout.setRefreshing(false);

                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            /**
             * Passing the POST form parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A missing stored user id is sent as an empty string; range comes from the intent
                // extras read in onCreate.
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("range", range);
                Log.i("params", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // With caching turned off above, every load goes to the server; the first attempt waits up
        // to 30000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Hands the request to the queue held by AppController; the listeners above run when it
        // completes.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Parsing json reponse and passing the data to feed view list adapter
     *
     * @param response - Json object response in form of String
     */
    private void parseJsonFeed(String response) {
        // Expected shape: an integer success flag and, when it is 1, a data array whose items
        // carry complaint_id and cstatus as integers and complaint_detail, category, status,
        // date_time and username as strings.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric value throws into the catch.
            boolean success = (jsonObject.getInt("success") == 1);

            if (success) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The list is cleared only after the data array is found, so a reply that is
                // unsuccessful or has no data array leaves the previous complaints in the list.
                complaint_list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_ = jsonArray.getJSONObject(i);

                    Complaint complaint = new Complaint();

                    complaint.setComplaint_id(json_.getInt("complaint_id"));
                    complaint.setComplaint_details(json_.getString("complaint_detail"));
                    complaint.setComplaint_category(json_.getString("category"));
                    complaint.setComplaint_status(json_.getInt("cstatus"));
                    complaint.setComplaint_status_text(json_.getString("status"));
                    complaint.setComplaint_date(json_.getString("date_time"));
                    complaint.setAssign_to(json_.getString("username"));

                    complaint_list.add(complaint);
                }

                // notifyDataSetChanged makes the adapter rebind every row from complaint_list; an
                // empty data array shows the empty panel instead of a blank list.
                if (complaint_list.size() > 0) {
                    complaintAdapter.notifyDataSetChanged();
                    showList();
                } else
                    showEmpty("No record found");

            } else {
                // A reply whose success value is anything other than 1 is reported the same way as
                // a connection failure.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        } catch (JSONException e) {
            // Malformed JSON or a mistyped field is also reported as a connection failure, with
            // the same panel and crouton.
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * Builds one standalone complaint card with the date split into day, month and year, plus the
     * id, details, category and a status badge; tapping the card opens ComplaintDetailActivity for
     * that id.
     */
    private View generate_complaint_layout(Context context, Complaint complaint) {
        view = inflater.inflate(R.layout.layout_item_complaint, null);

        RelativeLayout layout_complaint_item = (RelativeLayout) view
                .findViewById(R.id.layout_complaint_item);

        TextView txt_comp_month = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_month);
        TextView txt_comp_date = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_date);
        TextView txt_comp_year = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_year);

        // parse reads only as much of date_time as the pattern needs, so a trailing time part is
        // ignored; text that does not begin with a year-month-day date throws ParseException and
        // leaves the three date fields as the layout set them.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = dateFormat.parse(complaint.getComplaint_date());
            Log.i("d", d.toString());

            Calendar c = Calendar.getInstance();
            c.setTime(d);

            int dat = c.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so it can index Utils.months directly, with January at
            // index 0.
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            // Days below 10 get a leading zero, so 7 shows as 07 and 15 stays 15.
            txt_comp_date.setText((dat < 10 ? "0" + dat : dat + "") + "");
            txt_comp_month.setText(Utils.months[month]);
            txt_comp_year.setText(year + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView txt_comp_id = (TextView) layout_complaint_item
                .findViewById(R.id.txt_comp_id);
        TextView txt_comp_details = (TextView) layout_complaint_item
                .findViewById(R.id.txt_comp_details);
        TextView txt_comp_category = (TextView) layout_complaint_item
                .findViewById(R.id.txt_comp_category);
        TextView txt_comp_status = (TextView) layout_complaint_item
                .findViewById(R.id.txt_comp_status);

        txt_comp_id.setText("ID: " + complaint.getComplaint_id());
        txt_comp_details.setText(complaint.getComplaint_details());
        txt_comp_category.setText(complaint.getComplaint_category());
        txt_comp_status.setText(complaint.getComplaint_status_text());

        // The checks run in this order on the lowercased text and the first match wins, so a
        // status containing both received and assigned gets the received background; text that
        // matches none keeps the layout's default.
        if (complaint.getComplaint_status_text().toLowerCase().contains("received"))
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        else if (complaint.getComplaint_status_text().toLowerCase().contains("assigned"))
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        else if (complaint.getComplaint_status_text().toLowerCase().contains("resolved"))
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);

        // The complaint id is stored as a string in a one-element tag array, which the click
        // handler reads back from the clicked view.
        layout_complaint_item.setTag(new String[]{(complaint.getComplaint_id()) + ""});
        layout_complaint_item.setClickable(true);
        layout_complaint_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] data_tag = (String[]) v.getTag();
                String complaint_id = data_tag[0];

                Intent i = new Intent(PendingComplaintListActivity.this,
                        ComplaintDetailActivity.class);
                Bundle bundle = new Bundle();
                // The only extra passed on is the complaint id, as a string.
                bundle.putString("complaint_id", complaint_id);

                i.putExtras(bundle);
                startActivity(i);
            }

        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen, returning to whatever lies beneath it on
        // the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's queued and showing croutons before teardown, so none is shown
        // against a destroyed activity.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    private void showCrouton(int color, String text) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.crouton_text_info, null);

        LinearLayout layoutCrouton = (LinearLayout) layout.findViewById(R.id.layoutCroutonText);
        layoutCrouton.setBackgroundColor(getResources().getColor(color));

        TextView txtAlertrCrouton = (TextView) layout.findViewById(R.id.txtInfoCrouton);
        txtAlertrCrouton.setText(text);

        // Cancelling the previous crouton leaves at most one on screen.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(this, layout, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or still connecting; a
     * null NetworkInfo, returned for a type the device lacks, counts as down.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean networkOne = (mobileNwInfo != null && mobileNwInfo.isConnectedOrConnecting()) ? true : false;
        boolean networkTwo = (wifiNwInfo != null && wifiNwInfo.isConnectedOrConnecting()) ? true : false;

        return networkOne || networkTwo;
    }

    /**
     * Each show method makes one of the progress, error, list and empty views visible and hides
     * the other three; here the RecyclerView itself is the content view that is switched.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);

        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);

        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        complaint_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
