/*
 * Shows the signed-in user's complaints, filtered by a satisfaction value that the launching
 * intent passes in. onCreate wires the toolbar, the swipe refresh and the two retry/refresh
 * buttons to getData, which POSTs the user id and the filter through the shared Volley queue. The
 * response listener hands the body to parseJsonFeed, which refills complaint_list in place,
 * because the adapter holds that same list, and then picks the list, empty or error state. The
 * four show methods each make exactly one of the progress, error, empty and list views visible.
 * Network and parse failures also raise a Crouton banner.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.adapters.ComplaintSatisfactionListAdapter;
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

public class ComplaintSatisfactionActivity extends AppCompatActivity {

    private SharedPreferences pref;
    private String status = "";
    private RecyclerView complaint_recycler_view;
    private ComplaintSatisfactionListAdapter complaintAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The adapter is built over this exact instance, so parseJsonFeed must clear and refill it
     * rather than assign a new list, or the adapter would keep showing stale rows.
     */
    private ArrayList<Complaint> complaint_list = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_progress, layout_error, layout_empty;
    private LinearLayout layout_complaint_list, layout_main_complaint_list;
    private Button btnRetry,btnRefresh;
    private TextView txtError;
    private LayoutInflater inflater;
    private View view;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private ScrollView scrollView;
    /**
     * Sent as the "satisfaction" POST parameter. It stays empty when the intent has no extras, and
     * becomes null when extras exist but lack this key, since Bundle.getString returns null for a
     * missing key.
     */
    private String satisfaction="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_satisfaction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_item_complaint, null);
        // The action bar is non-null here only because setSupportActionBar was called just above
        // with the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (extras != null) {
            satisfaction = extras.getString("satisfaction");
            getSupportActionBar().setSubtitle(extras.getString("title"));
        }
        //Load the user preferences
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        //Setup the Swipe Refresh Layout
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking the spinner as refreshing makes getData skip the full-screen progress
                // layout, so the list stays visible during a pull; each Volley listener turns the
                // spinner off again.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry is shown with the error layout; calling getData with no swipe in progress swaps
        // that layout for the progress view.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Same flow as retry, but reached from the empty-result layout.
        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        //Setup RecyclerView
        complaint_recycler_view = (RecyclerView) findViewById(R.id.complaint_recycler_view);
        complaint_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is allowed only while item 0 is fully visible, so a downward
                // drag mid-list scrolls the list instead of refetching. linearLayoutManager is
                // assigned further down, before any scroll event can arrive.
                if( linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 ) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // The RecyclerView's own size does not depend on how many complaints the adapter holds, so
        // item changes need not trigger a full relayout.
        complaint_recycler_view.setHasFixedSize(true);
        complaint_recycler_view.setNestedScrollingEnabled(false);
        complaintAdapter = new ComplaintSatisfactionListAdapter(ComplaintSatisfactionActivity.this,complaint_list);
        complaint_recycler_view.setAdapter(complaintAdapter);
        linearLayoutManager = new LinearLayoutManager(ComplaintSatisfactionActivity.this);
        complaint_recycler_view.setLayoutManager(linearLayoutManager);
        //Fetch the Data from server
        getData();
    }

    public void getData() {
        // A swipe has already shown its own spinner; any other caller (first load, retry, empty
        // refresh) gets the progress layout instead.
        if(!refreshLayout.isRefreshing()) {
            showProgress();
        }
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://complaints.example/cms/Mobile_APP_Files/getcomplaintssatisfaction.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners stop the spinner before anything else, so a pull never
                        // leaves it spinning whatever the outcome.
                        if(refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A null body skips parsing, leaving whichever layout was showing in
                        // place.
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                error.printStackTrace();
                // The error layout replaces the list, and the banner gives the same message in the
                // crouton area.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("satisfaction", satisfaction);
                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is off, so every refresh reaches the server rather than replaying an earlier
        // reply.
        getRequest.setShouldCache(false);
        int socketTimeout = 30000;//30 seconds
        // With a 30000 ms timeout, 1 retry and a multiplier of 1f, Volley's retry grows the
        // timeout by 30000 * 1, so the second try waits 60000 ms. A dead server therefore reaches
        // the error listener after about 90 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        getRequest.setRetryPolicy(policy);
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    // fetching the json feed
    private void parseJsonFeed(String response) {
        // A malformed body, a missing key or a wrong-typed value throws JSONException, which is
        // handled like a network failure: error layout plus banner.
        try {
            JSONObject JsonResponse = new JSONObject(response);
            // A reply whose success value is not 1 shows the error layout but no banner, unlike
            // the network and parse failure paths.
            if(JsonResponse.getInt("success")==1) {
                JSONArray data_array = JsonResponse.getJSONArray("data");
                // The list is cleared only after success is confirmed, so a failed reply keeps the
                // previous rows in memory behind the error view.
                complaint_list.clear();
                // Every key read below is required for every item; one bad item aborts the whole
                // batch into the catch block.
                for (int k = 0; k < data_array.length(); k++) {
                    JSONObject complaint = data_array.getJSONObject(k);
                    Complaint comp = new Complaint();
                    // org.json's getInt also accepts numeric strings, so "42" and 42 both parse; a
                    // non-numeric value throws.
                    comp.setComplaint_id(complaint.getInt("complaint_id"));
                    comp.setComplaint_details(complaint.getString("complaint_detail"));
                    comp.setComplaint_category(complaint.getString("category"));
                    comp.setComplaint_status(complaint.getInt("cstatus"));
                    comp.setComplaint_status_text(complaint.getString("status"));
                    comp.setComplaint_date(complaint.getString("date_time"));
                    comp.setCitizen_resolve_status(complaint.getString("citizenstatus"));
                    comp.setOfficer_remarks(complaint.getString("officer_remarks"));
                    comp.setCitizen_remarks(complaint.getString("citizen_feedback"));
                    comp.setOfficer_name(complaint.getString("officer_name"));
                    complaint_list.add(comp);
                }
                // The adapter is notified only when rows exist; an empty data array leads to the
                // empty layout instead.
                if(complaint_list.size() > 0) {
                    complaintAdapter.notifyDataSetChanged();
                    showList();
                } else {
                    showEmpty("No record found");
                }
            } else {
                showError("Unable to connect");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    private View generate_complaint_layout(Context cont,Complaint complaint) {

        view = inflater.inflate(R.layout.layout_item_complaint, null);
        RelativeLayout layout_complaint = (RelativeLayout) view.findViewById(R.id.layout_complaint_item);
        //Data Date
        TextView txt_comp_month = (TextView) layout_complaint.findViewById(R.id.txt_comp_month);
        TextView txt_comp_date = (TextView) layout_complaint.findViewById(R.id.txt_comp_date);
        TextView txt_comp_year = (TextView) layout_complaint.findViewById(R.id.txt_comp_year);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(complaint.getComplaint_date());
            Log.i("d",d.toString());
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int date = c.get(Calendar.DATE);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            String sdate;
            if(date < 10) {
                sdate = "0"+date;
            } else {
                sdate = date+"";
            }
            txt_comp_date.setText(sdate);
            txt_comp_month.setText(Utils.months[month]);
            txt_comp_year.setText(year+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView txt_comp_id = (TextView) layout_complaint.findViewById(R.id.txt_comp_id);
        TextView txt_comp_details = (TextView) layout_complaint.findViewById(R.id.txt_comp_details);
        TextView txt_comp_category = (TextView) layout_complaint.findViewById(R.id.txt_comp_category);
        TextView txt_comp_status = (TextView) layout_complaint.findViewById(R.id.txt_comp_status);
        txt_comp_id.setText("ID: "+complaint.getComplaint_id());
        txt_comp_details.setText(complaint.getComplaint_details());
        txt_comp_category.setText(complaint.getComplaint_category());
        txt_comp_status.setText(complaint.getComplaint_status_text());
        if(complaint.getComplaint_status_text().toLowerCase().contains("received")) {
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        } else if(complaint.getComplaint_status_text().toLowerCase().contains("assigned")) {
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        } else if(complaint.getComplaint_status_text().toLowerCase().contains("resolved")) {
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }
        layout_complaint.setTag(new String[]{String.valueOf(complaint.getComplaint_id())});
        layout_complaint.setClickable(true);
        layout_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = ((String[]) v.getTag())[0];
                Intent ad = new Intent(ComplaintSatisfactionActivity.this, ComplaintDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("complaint_id", id);
                ad.putExtras(b);
                startActivity(ad);
            }
        });
        return view;
    }

    /**
     * Builds a banner from a custom layout, tinted with the given color resource and showing the
     * given text, inside crouton_view rather than at the top of the window.
     */
    private void showCrouton(int color, String text) {
        LayoutInflater li = getLayoutInflater();
        View group = li.inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCrouton = (LinearLayout) group.findViewById(R.id.layoutCroutonText);
        layoutCrouton.setBackgroundColor(getResources().getColor(color));
        TextView txtCrouton = (TextView) group.findViewById(R.id.txtInfoCrouton);
        txtCrouton.setText(text);
        // Any banner still on screen is cancelled first, so repeated failures replace the message
        // instead of queueing several banners.
        if (this.crouton != null) {
            this.crouton.cancel();
        }

        this.crouton = Crouton.make(this, group, this.crouton_view);
        this.crouton.show();
    }

    /* Check Internet access*/
    public boolean isConnected() {
        // Returns true when either mobile data or Wi-Fi is connected or connecting. A null
        // NetworkInfo, returned when the device lacks that network type, counts as not connected.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean m = false, w = false;
        if (mMobile != null)
            m = mMobile.isConnectedOrConnecting();
        if (mWifi != null)
            w = mWifi.isConnectedOrConnecting();

        return (m || w);
    }
    /*Show Progress*/
    public void showProgress() {
        // Progress is visible; error, list and empty are hidden.
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /*Show Error*/
    public void showError(String error) {
        // Only the error layout is visible, with its text set to the given message.
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /*Show Empty*/
    public void showEmpty(String msg) {
        // Only the empty layout is visible.
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /*Show List*/
    public void showList() {
        // Only the RecyclerView is visible; parseJsonFeed notifies the adapter before calling
        // this.
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        // The toolbar's up arrow closes this screen, returning to whatever activity launched it;
        // other items fall through to the default handling.
        if (itemId == android.R.id.home) {
                finish();
                return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
