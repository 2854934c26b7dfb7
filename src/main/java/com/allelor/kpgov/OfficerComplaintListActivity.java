/*
 * Lists the complaints assigned to one officer, whose id and display title arrive as intent
 * extras. getData posts officer_id to the server, parseJsonFeed turns the JSON reply into
 * Complaint objects in complaint_list, and the RecyclerView adapter, built around that same list,
 * is told to redraw. Four panes (progress, error, empty and the list) are switched by the show
 * methods. A swipe gesture and the retry and refresh buttons all repeat the whole fetch. Network
 * and parse failures show the error pane plus a Crouton banner.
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
import com.allelor.adapters.OfficerComplaintListAdapter;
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

public class OfficerComplaintListActivity extends AppCompatActivity {

    private SharedPreferences pref;
    private String status="";

    private LinearLayout layout_complaint_list,layout_progress,layout_error,layout_empty,layout_main_complaint_list;
    private RecyclerView complaint_recycler_view;
    private TextView txtError;
    private Button btnRetry,btnRefresh;
    private OfficerComplaintListAdapter complaintAdapter;
    /**
     * Shared with complaintAdapter: parseJsonFeed clears and refills this same instance rather
     * than replacing it, which is what lets notifyDataSetChanged show the new rows.
     */
    private ArrayList<Complaint> complaint_list=new ArrayList<>();
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private LayoutInflater inflater;
    private View view;
    private ScrollView scrollView;
    /**
     * Stays empty if the activity is started without extras, in which case an empty officer_id is
     * posted.
     */
    private String officer_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer_complaint_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras=getIntent().getExtras();

        inflater = ( LayoutInflater )getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_item_complaint, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras are read only when extras exist; the subtitle shows the title passed by the
        // caller.
        if (extras!=null){
            officer_id=extras.getString("officer_id");
            getSupportActionBar().setSubtitle(extras.getString("title"));
        }
        pref=getSharedPreferences(UserDetails.USER_PREFERENCES,MODE_PRIVATE);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is set before getData runs, so getData skips the full-screen
                // progress pane and the current list stays visible while reloading.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty=(LinearLayout)findViewById(R.id.layout_empty);

        //retry button
        btnRetry=(Button)findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getData();
            }
        });
        //refresh button
        btnRefresh=(Button)findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getData();
            }
        });
        txtError=(TextView)findViewById(R.id.error_text);

        crouton_view=(RelativeLayout)findViewById(R.id.crouton_layout);
        complaint_recycler_view=(RecyclerView)findViewById(R.id.complaint_recycler_view);

        // pull-to-refresh is only allowed while the list is scrolled to the top
        complaint_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        refreshLayout.setEnabled(true);
                    }else{
                        refreshLayout.setEnabled(false);
                    }
            }
        });

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // data changes need no re-layout of the view itself.
        complaint_recycler_view.setHasFixedSize(true);
        complaint_recycler_view.setNestedScrollingEnabled(false);

        complaintAdapter=new OfficerComplaintListAdapter(this,complaint_list);
        complaint_recycler_view.setAdapter(complaintAdapter);

        linearLayoutManager=new LinearLayoutManager(this);
        complaint_recycler_view.setLayoutManager(linearLayoutManager);

        // The first load starts as soon as views are bound and shows the progress pane.
        getData();
    }

    public void getData(){
        // During a swipe refresh the swipe spinner already shows progress, so the full-screen pane
        // is used only for loads started another way.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }

        // 30 seconds per attempt, passed to Volley's DefaultRetryPolicy with its default retry
        // count and backoff multiplier.
        final int DEFAULT_TIMEOUT = 30 * 1000;
        StringRequest strReq=new StringRequest(Request.Method.POST, "https://cp.portal.example/cms/Mobile_APP_Files/getofficerscomplaints.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The swipe spinner is stopped on any reply before parsing, so it does not keep
                // spinning when parsing then fails.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (response != null) {
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("officer_id", officer_id);

                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is off so every refresh goes to the server instead of returning an earlier
        // reply.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void parseJsonFeed(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Only success equal to 1 is treated as data. Any other value shows the error pane
            // without a banner, while a missing key throws and is handled in the catch below.
            if (jsonObject.getInt("success")==1) {
                JSONArray array=jsonObject.getJSONArray("data");
                // Cleared before the loop so a refresh replaces rows instead of appending
                // duplicates.
                complaint_list.clear();
                for (int c=0;c<array.length();c++){
                    // jsonObject is reused for each array element, since the outer object is no
                    // longer needed once data has been read.
                    jsonObject=array.getJSONObject(c);
                    Complaint comp=new Complaint();
                    // Every field is required: one missing or wrongly typed key throws
                    // JSONException and stops the loop, leaving the error pane shown.
                    comp.setComplaint_id(jsonObject.getInt("complaint_id"));
                    comp.setComplaint_details(jsonObject.getString("complaint_detail"));
                    comp.setComplaint_category(jsonObject.getString("category"));
                    comp.setComplaint_status(jsonObject.getInt("cstatus"));
                    comp.setComplaint_status_text(jsonObject.getString("status"));
                    comp.setComplaint_date(jsonObject.getString("date_time"));
                    comp.setPending_days(jsonObject.getString("pendingdays"));
                    complaint_list.add(comp);
                }
                // An empty data array leads to the empty pane, whose refresh button fetches again.
                if (complaint_list.size()>0) {
                    complaintAdapter.notifyDataSetChanged();
                    showList();
                }else {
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

    /**
     * Builds a complaint card view for one Complaint, filling date, id, details, category and
     * status, and wires a click that opens ComplaintDetailActivity. Each call inflates a fresh
     * layout and overwrites the view field with it.
     */
    private View generate_complaint_layout(Context context, Complaint complaint_obj) {
        view=inflater.inflate(R.layout.layout_item_complaint, null);
        RelativeLayout layout_complaint_item=(RelativeLayout)view.findViewById(R.id.layout_complaint_item);
        TextView txt_comp_month=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_month);
        TextView txt_comp_date=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_date);
        TextView txt_comp_year=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_year);
        // Parsing stops after the yyyy-MM-dd prefix because DateFormat.parse(String) does not
        // require the whole string to be used, so a value with a trailing time still parses.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d=format.parse(complaint_obj.getComplaint_date());
            Log.i("d",d.toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);

            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, with January as 0, so it indexes Utils.months
            // directly.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            String day="";
            // Pads single-digit days: day 7 becomes "07" while day 12 stays "12".
            if (dayOfMonth<10){
                day="0"+dayOfMonth;
            }else {
                day=dayOfMonth + "";
            }
            txt_comp_date.setText(day);
            txt_comp_month.setText(Utils.months[month]);
            txt_comp_year.setText(year+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView txt_comp_id=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_id);
        TextView txt_comp_details=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_details);
        TextView txt_comp_category=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_category);
        TextView txt_comp_status=(TextView)layout_complaint_item.findViewById(R.id.txt_comp_status);
        txt_comp_id.setText("ID: "+complaint_obj.getComplaint_id());
        txt_comp_details.setText(complaint_obj.getComplaint_details());
        txt_comp_category.setText(complaint_obj.getComplaint_category());
        txt_comp_status.setText(complaint_obj.getComplaint_status_text());
        // The checks are case-insensitive substring matches tried in order, so text containing
        // both "received" and "assigned" gets the received background. Text matching none of them
        // keeps the layout's default background.
        if (complaint_obj.getComplaint_status_text().toLowerCase().contains("received")){
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        }else if (complaint_obj.getComplaint_status_text().toLowerCase().contains("assigned")){
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        }else if (complaint_obj.getComplaint_status_text().toLowerCase().contains("resolved")){
            txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }

        // The id travels on the view as a one-element String array, which the click listener below
        // reads back as tag[0] and passes on as the complaint_id extra.
        layout_complaint_item.setTag(new String[]{String.valueOf(complaint_obj.getComplaint_id())});
        layout_complaint_item.setClickable(true);
        layout_complaint_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] tag= (String[]) view.getTag();
                String complaint_id=tag[0];
                Intent i=new Intent(OfficerComplaintListActivity.this,ComplaintDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("complaint_id",complaint_id);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Shows a text banner inside crouton_view with the given color resource as its background.
     */
    private void showCrouton(int color_id, String text) {
        LayoutInflater inflator = getLayoutInflater();
        View view = inflator.inflate(R.layout.crouton_text_info, null);
        LinearLayout lnrView = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        lnrView.setBackgroundColor(getResources().getColor(color_id));
        TextView txtView = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtView.setText(text);
        // Any banner still showing is cancelled first, so repeated failures replace the banner
        // instead of stacking them.
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either mobile or Wi-Fi info reports connected or connecting. A network
     * type absent on the device yields null and counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileConnected = mMobile != null && mMobile.isConnectedOrConnecting();
        boolean wifiConnected = mWifi != null && mWifi.isConnectedOrConnecting();

        if (mobileConnected || wifiConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each of the four show methods sets every pane, so exactly one of progress, error, list or
     * empty is visible after any call.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String txt) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(txt);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String txt) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes the activity; other menu items go to the default handling.
        if (item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
