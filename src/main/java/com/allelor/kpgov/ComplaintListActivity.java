/*
 * Loads the signed-in user's complaints from a web service with a Volley POST and shows them in a
 * RecyclerView, switching between four panes: progress, error, empty and list. onCreate turns the
 * intent extras into a status filter, wires swipe-to-refresh and the retry and refresh buttons to
 * getData, and starts the first load. getData sends the user id from shared preferences plus the
 * optional filter, and the response goes to parseJsonFeed, which refills complaint_list and picks
 * the pane. complaint_list is the same instance the adapter holds, so it is changed in place and
 * then followed by notifyDataSetChanged.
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
import com.allelor.adapters.ComplaintListAdapter;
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

public class ComplaintListActivity extends AppCompatActivity {

    /**
     * layout_progress, layout_error and layout_empty are looked up in onCreate and, together with
     * the recycler view, switched by the show methods so that one pane is visible at a time.
     */
    private LinearLayout layout_main_complaint_list, layout_complaint_list, layout_error, layout_progress,
            layout_empty;
    private TextView txtError;
    private Button btnRetry, btnRefresh;
    /**
     * Server-side filter sent as the "status" parameter; while it stays empty, getParams sends no
     * status key at all.
     */
    private String status = "";
    private View view;
    /**
     * Set once in onCreate; generate_complaint_layout uses it to inflate a fresh item view on each
     * call and stores that view in the view field.
     */
    private LayoutInflater inflater;
    /**
     * The Crouton currently on screen, kept so that showCrouton can cancel it before showing the
     * next one.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private SharedPreferences pref;

    /**
     * The adapter is built around this exact list, so parseJsonFeed clears and refills it instead
     * of assigning a new list.
     */
    private ArrayList<Complaint> complaint_list = new ArrayList<>();
    private ComplaintListAdapter complaintAdapter;
    private RecyclerView complaint_recycler_view;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getExtras returns null when the activity is started without extras; status then stays
        // empty and no subtitle is set.
        Bundle bundle = getIntent().getExtras();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_item_complaint,null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (bundle != null) {
            // Translates the caller's "status" extra into the server filter: "1" becomes "0", "2"
            // becomes "2,4,10" and "3" becomes "3". Any other value leaves the filter empty.
            if(bundle.getString("status").equals("1")){
                status = "0";
            }else if(bundle.getString("status").equals("2")){
                status = "2,4,10";
            }else if(bundle.getString("status").equals("3")){
                status = "3";
            }
            getSupportActionBar().setSubtitle(bundle.getString("title"));
        }
        // Holds the user id that getParams reads when each request is built.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because the spinner is already on, getData skips showProgress, so the current
                // pane stays visible under the indicator.
                refreshLayout.setRefreshing(true);

                getData();
            }
        });
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Both buttons simply rerun getData; showProgress then hides the error or empty pane that
        // holds them.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        complaint_recycler_view = (RecyclerView) findViewById(R.id.complaint_recycler_view);
        // Pull-to-refresh is enabled only while the first item is fully visible, so a downward
        // drag in the middle of the list scrolls it instead of starting a refresh.
        // linearLayoutManager is assigned further down in onCreate.
        complaint_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        complaint_recycler_view.setHasFixedSize(true);
        complaint_recycler_view.setNestedScrollingEnabled(false);
        complaintAdapter = new ComplaintListAdapter(this, complaint_list);
        complaint_recycler_view.setAdapter(complaintAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        complaint_recycler_view.setLayoutManager(linearLayoutManager);
        // First load when the screen opens; later loads come from swipe, retry or refresh.
        getData();
    }
    /**
     * Method which gets the list of complaints of the current user,
     * filtered by the selected status if one is set
     */
    public void getData() {
        // A swipe refresh has already switched its spinner on, so the progress pane is shown only
        // for button-triggered loads and the first load.
        if (!refreshLayout.isRefreshing())
            showProgress();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://complaints.example/cms/Mobile_APP_Files/getlist.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners stop the spinner; otherwise the swipe indicator would
                        // keep spinning after the request ends.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        // For a null body nothing else runs, so whatever pane was showing stays as
                        // it is.
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        // A network failure or a timeout after the retry shows both the error pane
                        // and a Crouton banner.
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected, "Unable to connect");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS,""));
                if(!status.equals("")) {
                    data.put("status", status);
                }

                Log.i("params", data.toString());
                return data;
            }
        };
        // Caching is turned off so each refresh fetches the list from the server again.
        postRequest.setShouldCache(false);
        // 30000 ms timeout and one retry. Volley grows the timeout by the backoff multiplier (1),
        // so the retry waits 30000 + 30000 × 1 = 60000 ms, up to about 90 s in total.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(retryPolicy);
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        AppController.getInstance().addToRequestQueue(postRequest);
    }
    /**
     * Method which parse json response of the web service
     * @param jsonString is the response given by the web service
     */
    private void parseJsonFeed(String jsonString){
        try {
            JSONObject jObj = new JSONObject(jsonString);
            // Only success == 1 loads the list; any other value shows the error pane.
            if(jObj.getInt("success") == 1){
                JSONArray data = jObj.getJSONArray("data");
                // Clearing first makes a refresh replace the rows rather than append to them.
                complaint_list.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    Complaint complaint = new Complaint();
                    // getInt and getString throw JSONException when a key is missing or has the
                    // wrong type; the catch below then shows the error pane and the banner.
                    complaint.setComplaint_id(obj.getInt("complaint_id"));
                    complaint.setComplaint_details(obj.getString("complaint_detail"));
                    complaint.setComplaint_category(obj.getString("category"));
                    complaint.setComplaint_status(obj.getInt("cstatus"));
                    complaint.setComplaint_status_text(obj.getString("status"));
                    complaint.setComplaint_date(obj.getString("date_time"));
                    complaint_list.add(complaint);
                }
                // A data array with no items shows the empty pane instead of an empty list.
                if(complaint_list.size() > 0){
                    complaintAdapter.notifyDataSetChanged();
                    showList();
                }else{
                    showEmpty("No record found");
                }
            }else{
                // When success is not 1, only the error pane is shown; no banner appears, unlike
                // the parse-failure path.
                showError("Unable to connect");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }
    /**
     * This method is used to inflate and fill a complaint item view
     * @param con unused context
     * @param complaint for data needed to populate layout
     * @return is the generated dynamic view
     */
    private View generate_complaint_layout(Context con,Complaint complaint){
        // Each call inflates a new item view and replaces the view field with it before filling it
        // in.
        view = inflater.inflate(R.layout.layout_item_complaint,null);
        RelativeLayout layout_complaint = (RelativeLayout) view.findViewById(R.id.layout_complaint_item);
        TextView month = (TextView) layout_complaint.findViewById(R.id.txt_comp_month);
        TextView date = (TextView) layout_complaint.findViewById(R.id.txt_comp_date);
        TextView year = (TextView) layout_complaint.findViewById(R.id.txt_comp_year);

        String strDate = complaint.getComplaint_date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            // parse reads from the start of the string and ignores trailing text, so a value with
            // a time after the date still parses.
            d = df.parse(strDate);
            Log.i("d", d.toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int currentDate = cal.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, which suits indexing Utils.months directly: January
            // gives index 0. A day of 7 is shown as "07".
            int currentMonth = cal.get(Calendar.MONTH);
            int currentYear = cal.get(Calendar.YEAR) ;
            date.setText(currentDate<10?("0"+currentDate):(currentDate+""));
            month.setText(Utils.months[currentMonth]);
            year.setText(currentYear+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView id;
        TextView details;
        TextView comp_category;
        TextView status;
        id = (TextView) layout_complaint.findViewById(R.id.txt_comp_id);
        details = (TextView) layout_complaint.findViewById(R.id.txt_comp_details);
        comp_category = (TextView) layout_complaint.findViewById(R.id.txt_comp_category);
        status = (TextView) layout_complaint.findViewById(R.id.txt_comp_status);
        id.setText("ID: "+complaint.getComplaint_id());
        details.setText(complaint.getComplaint_details());
        comp_category.setText(complaint.getComplaint_category());
        status.setText(complaint.getComplaint_status_text());
        // Matches the status text case-insensitively by substring, testing "received", then
        // "assigned", then "resolved"; the first match picks the background, and if none match the
        // layout default stays.
        if(complaint.getComplaint_status_text().toLowerCase().contains("received")){
            status.setBackgroundResource(R.drawable.db_task_bg_total);
        }else if(complaint.getComplaint_status_text().toLowerCase().contains("assigned")){
            status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        }else if(complaint.getComplaint_status_text().toLowerCase().contains("resolved")){
            status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }

        // The id is stored as a one-element String array, and the click listener reads it back as
        // the "complaint_id" extra for ComplaintDetailActivity.
        layout_complaint.setTag(new String[]{String.valueOf(complaint.getComplaint_id())});
        layout_complaint.setClickable(true);
        layout_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] temp = (String[]) v.getTag();
                Intent detailActivity = new Intent(ComplaintListActivity.this,
                        ComplaintDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("complaint_id",temp[0]);
                detailActivity.putExtras(bundle);
                startActivity(detailActivity);
            }
        });
        return view;
    }
    /**
     * This method is used to show Crouton
     */
    private void showCrouton(int color_code,String text){
        // Builds a custom banner view whose background is the given color resource and whose text
        // is the given message.
        View customView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) customView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color_code));
        TextView text_info = (TextView) customView.findViewById(R.id.txtInfoCrouton);
        text_info.setText(text);
        // Cancels any earlier banner so the new one is not queued behind it.
        if(crouton!=null)
            crouton.cancel();
        // The banner is shown inside crouton_view rather than at the top of the activity.
        crouton = Crouton.make(this, customView, crouton_view);
        crouton.show();
    }
    /**
     * Method to check whether the internet connection is enabled or not
     * @return boolean value
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()));
    }
    /**
     * This method is used to show layout_progress while data is loading
     */
    public void showProgress(){
        // Every show method sets all four panes so that exactly one ends up visible, whatever
        // state came before.
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * This method is used to show error while some problem occurred
     */
    public void showError(String error){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        // The message passed in is shown in the error pane's text view.
        txtError.setText(error);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * This method is used to show some message when data is empty
     */
    public void showEmpty(String error){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * This method is used to show complaint_recycler_view when data is loaded
     */
    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
