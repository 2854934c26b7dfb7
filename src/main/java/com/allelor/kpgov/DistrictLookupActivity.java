/*
 * Shows a per-district summary of task counts and opens a district's task list when its row is
 * tapped. getData posts an authenticated request with Volley; the response goes to parseJsonFeed,
 * which builds a DistrictTasking for each JSON object and inflates one row view for it. Four
 * sibling panels (progress, error, empty, list) are toggled by the show* methods so that one of
 * them is visible at a time. A retry button, an empty-state refresh button and a swipe-to-refresh
 * gesture all call getData again, and the swipe gesture is enabled only while the scroll view sits
 * at its top.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.data.DistrictTasking;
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

public class DistrictLookupActivity extends AppCompatActivity {

    /**
     * Four panels swapped by showProgress, showError, showEmpty and showList; each method makes
     * one visible and hides the other three.
     */
    private LinearLayout layout_error, layout_progress, layout_empty, layout_dist_lookup;

    private SwipeRefreshLayout refreshLayout;
    private Button btnRefresh, btnRetry;
    private TextView txtError;

   /**
    * Recreated on every successful parse, so it holds only the latest response's districts.
    */
   private List<DistrictTasking> list_district_tasks;
    private ScrollView scrollView;
    /**
     * Kept so showCrouton can cancel the previous message before showing a new one.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private SharedPreferences pref;
    private String JSON_STATIC = "[{\"id\":1,\"title\":\"DC Peshawar\",\"total_tasks\":3,\"completed_tasks\":1,\"pending_tasks\":2,\"overdue_tasks\":1},{\"id\":1,\"title\":\"DC Kohat\",\"total_tasks\":6,\"completed_tasks\":4,\"pending_tasks\":2,\"overdue_tasks\":1}]";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_lookup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);
        layout_dist_lookup= findViewById(R.id.layout_dist_lookup);
        scrollView=findViewById(R.id.scrollablContent);

        // Swipe-to-refresh is turned on only when the content is scrolled to the very top, so
        // dragging down while scrolled moves the content instead of reloading.
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() == 0) {
                            // top of scroll view
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                });

        crouton_view = findViewById(R.id.crouton_layout);
        btnRetry = findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();

            }
        });
        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        txtError=findViewById(R.id.error_text);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner up, which also tells getData to skip the full-screen progress
                // panel.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });


        getData();


    }

    private void getData() {
        // A swipe refresh leaves the current list on screen under the spinner; any other caller
        // replaces it with the progress panel.
        if (!refreshLayout.isRefreshing()) showProgress();

        StringRequest strReq=new StringRequest(Request.Method.POST, "https://portal.example/api/reports/department_overview_mobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The spinner is stopped before parsing so it ends whether the parse succeeds or
                // fails.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // Text that is not a JSON array throws inside parseJsonFeed, which then shows the
                // error panel.
                if (response != null) {
                    Log.i("response",  response);
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // A network failure shows both the error panel, whose retry button calls getData,
                // and a transient crouton.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the public key and hash are elements 0 and 1 of
                // UserDetails.IPMS_AUTHENTICATION, and user_id defaults to "" when nothing is
                // stored in preferences.
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.IPMS_AUTHENTICATION[0]);
                params.put("hash", UserDetails.IPMS_AUTHENTICATION[1]);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
                return params;
            }

        };

        // Caching is off so every refresh hits the server; each attempt waits up to 25000 ms
        // before Volley's default retry count and backoff apply.
        strReq.setShouldCache(false);
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Runs on the app-wide Volley queue; the listeners above are called back on the main
        // thread, which is why they can touch views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void parseJsonFeed(String response) {
        try {

            // The body must be a top-level JSON array; an empty array "[]" parses fine and leads
            // to the empty panel.
            final JSONArray jObj = new JSONArray(response);
            // Old rows are removed before new ones are added so a refresh does not duplicate them.
            layout_dist_lookup.removeAllViews();

             list_district_tasks = new ArrayList<>();

            for(int i=0;i<jObj.length();i++){
                JSONObject jo = jObj.getJSONObject(i);

                // getInt/getString throw if a key is missing, which ends the loop and shows the
                // error panel.
                int district_id = jo.getInt("user_id");
                String district_title=jo.getString("user_title");
                int total_tasks=jo.getInt("total");
                int highly_efficient=jo.getInt("highly_efficient");
                int efficient=jo.getInt("efficient");
                int in_efficient=jo.getInt("InEfficient");
                // Completed is derived, not read: highly_efficient 2, efficient 3 and InEfficient
                // 1 give 6 completed, while total comes straight from "total".
                int completed_tasks=highly_efficient+efficient+in_efficient;
                int pending_tasks=jo.getInt("in_progress");
                int overdue_tasks=jo.getInt("overdue");



                DistrictTasking districtTasking = new DistrictTasking();
                districtTasking.setDistrict_id(district_id);
                districtTasking.setDistrict_title(district_title);
                districtTasking.setTotal_tasks(total_tasks);
                districtTasking.setCompleted_tasks(completed_tasks);
                districtTasking.setPending_tasks(pending_tasks);
                districtTasking.setOverdue_tasks(overdue_tasks);

                list_district_tasks.add(districtTasking);

                // Rows are added as each object is parsed, so if a later object throws, earlier
                // rows stay in the layout while the error panel is shown instead.
                layout_dist_lookup.addView(generateList(this,districtTasking));
            }
            // An array with at least one entry shows the list; zero entries show the empty panel.
            if (list_district_tasks.size() > 0) {
                showList();
            } else {
                showEmpty("No Record found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to load data");
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one row for a district, fills in its title and four counts, and wires a click that
     * opens TaskListActivity for that district.
     */
    private View generateList(Context context,final DistrictTasking districtTasking) {

        LayoutInflater inflater_organization = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_organization = inflater_organization.inflate(R.layout.layout_item_district_tasking, null);
        LinearLayout layout_item_district_task = (LinearLayout) view_organization.findViewById(R.id.layout_item_district_task);

        TextView txt_district_name=(TextView) layout_item_district_task.findViewById(R.id.txt_district_name) ;
        txt_district_name.setText(districtTasking.getDistrict_title());

        TextView txt_total_tasks=(TextView) layout_item_district_task.findViewById(R.id.txt_task_total) ;

        TextView  txt_completed_tasks=(TextView) layout_item_district_task.findViewById(R.id.txt_task_completed) ;

        TextView  txt_pending_tasks=(TextView) layout_item_district_task.findViewById(R.id.txt_task_pending) ;

        TextView txt_overdue_tasks=(TextView) layout_item_district_task.findViewById(R.id.txt_task_over_due) ;

        txt_total_tasks.setText(String.valueOf(districtTasking.getTotal_tasks()));

        txt_completed_tasks.setText(String.valueOf(districtTasking.getCompleted_tasks()));

        txt_pending_tasks.setText(String.valueOf(districtTasking.getPending_tasks()));

        txt_overdue_tasks.setText(String.valueOf(districtTasking.getOverdue_tasks()));

        // The district id is stored on the row as a one-element int array and read back from the
        // view's tag when the row is clicked.
        layout_item_district_task.setTag(new int[]{districtTasking.getDistrict_id()});

        layout_item_district_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    int[] info= (int[]) v.getTag();

                Intent intent=new Intent(DistrictLookupActivity.this,TaskListActivity.class);

                Bundle args=new Bundle();
                // Passed as a string under the "user_id" key, the same field name the id was read
                // from in the response.
                args.putString("user_id",String.valueOf(info[0]));
                intent.putExtras(args);
                DistrictLookupActivity.this.startActivity(intent);

            }
        });


        return view_organization;
    }
    /**
     * Inflates a colored text banner and shows it as a Crouton inside crouton_view, cancelling any
     * banner still on screen first.
     */
    private void showCrouton(int colorId, String msg) {
        LayoutInflater inflater_1 = getLayoutInflater();
        View view_1 = inflater_1.inflate(R.layout.crouton_text_info, null);
        LinearLayout layout_crouton_1 = (LinearLayout) view_1.findViewById(R.id.layoutCroutonText);
        layout_crouton_1.setBackgroundColor(getResources().getColor(colorId));
        TextView txt_info_crouton = (TextView) view_1.findViewById(R.id.txtInfoCrouton);
        txt_info_crouton.setText(msg);
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(DistrictLookupActivity.this, view_1, crouton_view);
        crouton.show();
    }
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected;
        if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting()) || (networkInfo != null && networkInfo.isConnectedOrConnecting()))
            isConnected = true;
        else
            isConnected = false;
        return isConnected;
    }

    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_dist_lookup.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Also fills the error text, which the retry button sits beneath.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_dist_lookup.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_dist_lookup.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }



    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_dist_lookup.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
