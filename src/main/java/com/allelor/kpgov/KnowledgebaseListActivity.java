/*
 * Lists the user's knowledge-base notifications in a RecyclerView. onCreate sets up the toolbar,
 * swipe refresh, retry and refresh buttons, and an adapter over notification_list, then calls
 * getData to POST the stored user id. parseJsonFeed clears and refills that same list and notifies
 * the adapter. showProgress, showError, showEmpty and showList switch between four states. Swipe
 * refresh is enabled only after a load that returns records, and only while the first row is fully
 * visible.
 */
package com.allelor.kpgov;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.allelor.adapters.KnowledgebaseListAdapter;
import com.allelor.data.Notification;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgebaseListActivity extends AppCompatActivity
{
    private TextView txtError;
    private Button btnRetry;
    private Button btnRefresh;
    private LinearLayout layout_progress;
    private LinearLayout layout_error;
    private LinearLayout layout_empty;
    private ImageView empty_icon;
    private ImageView error_icon;

    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences pref;
    private Crouton crouton;
    private RelativeLayout crouton_view;

    private RecyclerView knowledgebase_recycler_view;
    private KnowledgebaseListAdapter knowledgebaseAdapter;
    /**
     * Given to the adapter once in onCreate and refilled in place by parseJsonFeed, which then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Notification> notification_list = new ArrayList<Notification>();
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledgebase_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        btnRetry = (Button)findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        btnRefresh = (Button)findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);
        empty_icon = (ImageView) findViewById(R.id.empty_icon);

        crouton_view = (RelativeLayout)findViewById(R.id.crouton_layout);

        knowledgebase_recycler_view = (RecyclerView) this.findViewById(R.id.knowledgebase_recycler_view);
        // Refresh is allowed only when item 0 is fully visible, so pulling down mid-list scrolls
        // instead of reloading. The callback uses linearLayoutManager, which is assigned a few
        // lines later, still within onCreate and so before any scroll can happen.
        knowledgebase_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        knowledgebase_recycler_view.setHasFixedSize(true);
        knowledgebase_recycler_view.setNestedScrollingEnabled(false);
        // Set CustomAdapter as the adapter for RecyclerView.
        knowledgebaseAdapter = new KnowledgebaseListAdapter(KnowledgebaseListActivity.this, notification_list);

        knowledgebase_recycler_view.setAdapter(knowledgebaseAdapter);
        // Set layout manager to position the items
        linearLayoutManager = new LinearLayoutManager(this);
        knowledgebase_recycler_view.setLayoutManager(linearLayoutManager);

        // Starts disabled. parseJsonFeed enables it only after a load that returns at least one
        // record.
        refreshLayout.setEnabled(false);

        getData();
    }

    private void getData()
    {
        // A swipe refresh keeps the current list on screen. Other loads, from onCreate, retry or
        // the empty-state refresh button, show the full-screen progress panel.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/gov-notifications/my-notifications-list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The spinner is stopped before parsing, so it never stays on after a reply.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    parseJsonFeed(response);

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // A transport failure shows the error panel with its retry button and also a
                // crouton banner.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params",params.toString());
                return params;
            }

        };
        jsonReq.setShouldCache(false);
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier. Caching is off, so each refresh reaches the server.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Each record must have all seven fields read below, and one missing field sends the whole
     * parse to the catch block. A success value other than 1 is treated as "no records", not as an
     * error.
     */
    private void parseJsonFeed(String Response) {
        try {
            JSONObject response = new JSONObject(Response);
            int success = response.getInt("success");
            if (success == 1) {
                JSONArray feedArray = response.getJSONArray("data");
                JSONObject feedObj;
                // The list is cleared first, so a refresh replaces the rows instead of adding to
                // them.
                notification_list.clear();

                for (int i = 0; i < feedArray.length(); i++) {
                    feedObj = feedArray.getJSONObject(i);
                    Notification notification = new Notification();
                    notification.setId(feedObj.getInt("id"));
                    notification.setTitle(feedObj.getString("title"));
                    notification.setCategory(feedObj.getString("category"));
                    notification.setPublish_date(feedObj.getString("publish_date"));
                    notification.setIssue_date(feedObj.getString("issue_date"));
                    notification.setViewed(feedObj.getInt("viewed"));
                    notification.setViewed_date(feedObj.getString("viewed_date"));

                    notification_list.add(notification);
                }
                // An empty data array and a failed success flag both end in the same empty state
                // with the knowledge-base icon.
                if (notification_list.size() > 0) {
                    // update Adapter to notify that data is changed.
                    knowledgebaseAdapter.notifyDataSetChanged();
                    showList();

                    // Enabled here because the list is now visible and starts at the top.
                    refreshLayout.setEnabled(true);
                } else {
                    showEmpty(R.drawable.ic_kb, "No records found");
                }
            } else {
                showEmpty(R.drawable.ic_kb, "No records found");
            }

        } catch (JSONException e) {
            // Malformed JSON is shown to the user the same way as a failed connection: error panel
            // plus crouton.
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }

    }

    /**
     * Same banner logic as elsewhere: cancel the previous crouton, then show a new one with the
     * given colour and text inside crouton_view.
     */
    private void showCrouton(int color, String text)
    {
        View info = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonInfo = (LinearLayout) info.findViewById(R.id.layoutCroutonText);
        layoutCroutonInfo.setBackgroundColor(getResources().getColor(color));
        TextView info_text = (TextView) info.findViewById(R.id.txtInfoCrouton);

        info_text.setText(text);

        if(crouton!=null)crouton.cancel();
        crouton = Crouton.make(this, info, crouton_view);
        crouton.show();
    }
    /**
     * True when mobile or wifi reports connected or connecting. Missing NetworkInfo for a type
     * counts as false.
     */
    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = false;
        if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting())
            isConnected = true;
        if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())
            isConnected = true;

        return  isConnected;
    }
    /**
     * Each of the four show methods sets every state view, so exactly one of progress, error, list
     * and empty is visible at a time.
     */
    public void showProgress()
    {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        knowledgebase_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }
    public void showError(String error)
    {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        knowledgebase_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }
    /**
     * Sets the given icon and clears the icon's background drawable.
     */
    public void showEmpty(int icon, String text)
    {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        knowledgebase_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(icon);
        empty_icon.setBackgroundDrawable(null);
    }
    public void showList()
    {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        knowledgebase_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
