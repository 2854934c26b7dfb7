/*
 * Loads a list of revenue cases from a server and shows it in one of two modes, picked once in
 * onCreate by whether the launching intent's extras carry an "officer" key. onCreate reads the
 * status and id extras into fields, wires the views, then calls getData or getData_officer. Each
 * of these posts a form request through the shared Volley queue. Its response is parsed into
 * case_list, the list the adapter also holds, and four show methods swap which panel is visible:
 * progress, error, empty or list. Swipe-to-refresh, Retry and the empty-state Refresh button all
 * re-run the fetch for the chosen mode.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.allelor.adapters.RevenueCaseListAdapter;
import com.allelor.data.RevenueCase;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevenueCaseListActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private Button btnRetry, btnRefresh;
    private ImageView emptyIcon;
    private TextView txtError, txt_revenue_heading;
    private Crouton crouton;// shows toast-like messages at the top of the screen
    private RelativeLayout crouton_view, layout_actionBar;//to hold crouton view
    private RecyclerView revenue_case_recycler_view;
    private LinearLayoutManager linearLayoutManager;
    private RevenueCaseListAdapter revenueAdapter;
    /**
     * The adapter is built on this same list object, so parsing clears and refills it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * stale rows.
     */
    private ArrayList<RevenueCase> case_list = new ArrayList<>();
    private SharedPreferences pref;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    /**
     * An empty string means "not set": an empty status leaves status_id out of the request, while
     * the three id fields are still sent as "" in officer mode.
     */
    private String status = "", court_id = "", department_id="",user_id="";
    /**
     * Set only in onCreate and never reset. Every refresh, retry and empty-refresh handler reads
     * it to pick the same endpoint as the first load.
     */
    private boolean isOfficerCaseList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_case_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);

        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // When extras exist they must hold a "status" string. Only "1" to "4" are copied; any
            // other value leaves status empty, so no status_id is posted.
            if(extras.getString("status").equals("1")){
                status = "1";
            }else if(extras.getString("status").equals("2")){
                status = "2";
            }else if(extras.getString("status").equals("3")){
                status = "3";
            }else if(extras.getString("status").equals("4")){
                status = "4";
            }
            if(extras.containsKey("court_id")){

                // The ids arrive as int extras and become decimal strings for the form parameters,
                // e.g. a court_id of 7 is sent as "7". A key that is absent leaves the field as
                // "".
                court_id = String.valueOf(extras.getInt("court_id"));
            }
            if(extras.containsKey("dept_id"))
                department_id = String.valueOf(extras.getInt("dept_id"));
            if(extras.containsKey("user_id"))
                user_id = String.valueOf(extras.getInt("user_id"));

            title_actionBar.setText(extras.getString("title"));
        }

        // Supplies the logged-in user's id under UserDetails.USER_ID_ATS, which both requests send
        // as ipms_id.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the spinner on before fetching. The fetch methods check isRefreshing, so
                // this suppresses the full-screen progress panel during a pull.
                refreshLayout.setRefreshing(true);
                if (isOfficerCaseList) getData_officer(); else getData();
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOfficerCaseList) getData_officer(); else getData();
            }
        });

        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOfficerCaseList) getData_officer(); else getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        revenue_case_recycler_view = (RecyclerView) findViewById(R.id.revenue_case_recycler_view);
        // Pull-to-refresh is allowed only while the first row is fully visible. For example, after
        // scrolling so that row 3 is the first complete row, the position is 3, not 0, and a
        // downward pull scrolls the list instead of refreshing.
        revenue_case_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // linearLayoutManager is assigned further down in onCreate, which runs before the
                // list can scroll, so it is set by the time this callback fires.
                int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    refreshLayout.setEnabled(true);

                } else {
                    refreshLayout.setEnabled(false);
                }

            }
        });

        revenue_case_recycler_view.setHasFixedSize(true);
        revenue_case_recycler_view.setNestedScrollingEnabled(false);
        revenueAdapter = new RevenueCaseListAdapter(this, case_list);
        revenue_case_recycler_view.setAdapter(revenueAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        revenue_case_recycler_view.setLayoutManager(linearLayoutManager);

        txt_revenue_heading = (TextView) findViewById(R.id.txt_revenue_heading);
        // Only the presence of the "officer" key matters; its value is never read.
        if(extras != null && extras.containsKey("officer")) {
            isOfficerCaseList = true;
            getData_officer();
        }else
            getData();

    }

    private void getData_officer() {

        // The heading stays hidden until an officer response with at least one case fills and
        // reveals it.
        txt_revenue_heading.setVisibility(View.GONE);

        // During a swipe refresh the current content stays on screen under the spinner instead of
        // being replaced by the progress panel.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        final String post_url = "https://cases.example/api/revts/officer-case-list";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                post_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stop the swipe spinner once the response arrives.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    parseJsonFeed_officer(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network failure or error status both switches to the error panel and shows a
                // banner. The spinner is stopped here because onResponse never runs.
                showError("Unable to connect");
                showCrouton(R.color.not_connected,"Unable to connect");
                refreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // If no user id is stored, ipms_id is sent as an empty string.
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));

                if (!status.equals("")) {
                    params.put("status_id", status);
                }
                // This method is only reached once isOfficerCaseList is true, so these parameters
                // are always added. hierarchy_id is fixed at "10", and court, department and to
                // ids go out even when they are "".
                if(isOfficerCaseList){
                    params.put("hierarchy_id","10");
                    params.put("court_id",court_id);
                    params.put("department_id",department_id);
                    params.put("to_id",user_id);
                }
                Log.i("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // 30-second socket timeout, Volley's default retry count, and a backoff multiplier of 1,
        // so each retry keeps the same 30-second timeout instead of growing it.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1f));


        AppController.getInstance().addToRequestQueue(strReq);

    }

    private void parseJsonFeed_officer(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);

            // A missing or non-numeric "success" throws JSONException and lands in the catch,
            // which shows the connection error rather than the empty state.
            int success = jsonObject1.getInt("success");
            if (success == 1) {

                // In the officer response, "data" is an object holding a heading "title" plus the
                // "revenueCases" array, unlike the flat array parsed by parseJsonFeed.
                JSONObject jsonObject = jsonObject1.getJSONObject("data");

                // The title may carry HTML markup, so it is rendered through Html.fromHtml rather
                // than shown as raw text.
                txt_revenue_heading.setText(Html.fromHtml(jsonObject.getString("title")));
                JSONArray feedArray = jsonObject.getJSONArray("revenueCases");


                // When the array is empty the list is not cleared. Earlier rows stay in the
                // adapter but are hidden behind the empty panel.
                if (feedArray.length() > 0) {
                    case_list.clear();
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = feedArray.getJSONObject(i);

                        RevenueCase revenueCase = new RevenueCase();
                        revenueCase.setId(feedObj.getInt("id"));
                        revenueCase.setCase_no(feedObj.getString("case_number"));
                        revenueCase.setCase_title(feedObj.getString("title"));

                        // The case type is nested as an object whose "title" is the display name.
                        JSONObject type = feedObj.getJSONObject("revenue_case_type");
                        revenueCase.setCase_type(type.getString("title"));

                        JSONArray arr= feedObj.getJSONArray("revenue_case_current_status");
                        // Only the first status entry is used. An empty status array throws
                        // JSONException, which aborts the whole parse and shows the error panel
                        // even if earlier cases were read.
                        JSONObject cur = arr.getJSONObject(0);
                        revenueCase.setCase_status(cur.getJSONObject("current_status").getString("title"));

                        case_list.add(revenueCase);


                    }

                    if (case_list.size() > 0) {
                        revenueAdapter.notifyDataSetChanged();
                        txt_revenue_heading.setVisibility(View.VISIBLE);
                        showList();
                    } else
                        showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");
                }else
                    showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");

            } else
                showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected,"Unable to connect");
        }
    }

    /**
     * Fetches the user's own cases, optionally filtered by status. Unlike the officer variant, it
     * never touches the heading text.
     */
    private void getData() {

        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        final String post_url = "https://cases.example/api/revts/my-caselist-by-status";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                post_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stops the swipe spinner as soon as any response arrives, before parsing decides
                // which panel to show.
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
                showError("Unable to connect");
                showCrouton(R.color.not_connected,"Unable to connect");
                refreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the user id and, when set, status_id are posted; the court, department and
                // user extras are ignored in this mode.
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));

                if (!status.equals("")) {
                    params.put("status_id", status);
                }

                Log.i("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1f));

        AppController.getInstance().addToRequestQueue(strReq);

    }

    private void parseJsonFeed(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);

            int success = jsonObject1.getInt("success");
            if (success == 1) {

                // Here "data" is directly the array of cases, each with flat string fields, so
                // field names differ from the officer format (case_id, case_title, type,
                // current_status).
                JSONArray feedArray = jsonObject1.getJSONArray("data");


                if (feedArray.length() > 0) {
                    case_list.clear();
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = feedArray.getJSONObject(i);

                        RevenueCase revenueCase = new RevenueCase();
                        revenueCase.setId(feedObj.getInt("case_id"));
                        revenueCase.setCase_no(feedObj.getString("case_number"));
                        revenueCase.setCase_title(feedObj.getString("case_title"));
                        revenueCase.setCase_type(feedObj.getString("type"));
                        revenueCase.setCase_status(feedObj.getString("current_status"));

                        case_list.add(revenueCase);


                    }

                    // A success response with an empty array falls to the empty panel, while a
                    // JSON error falls to the error panel. The user sees "no cases" and "unable to
                    // connect" for these two cases.
                    if (case_list.size() > 0) {
                        revenueAdapter.notifyDataSetChanged();
                        showList();
                    } else
                        showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");
                }else
                    showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");
            } else
                showEmpty(R.drawable.icon_empty_layout_new, "No case list found, try again");

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected,"Unable to connect");
        }
    }

    /**
     * color is a color resource id used as the banner background. The banner is attached to
     * crouton_view, not the window.
     */
    private void showCrouton(int color, String message) {
        // Inflated without a parent because Crouton attaches the view itself to crouton_view.
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(color));

        TextView txtInfoCrouton = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        // Cancels any banner still showing so repeated failures replace it instead of queuing
        // several.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();

    }

    /**
     * Reports true if either the mobile or the Wi-Fi network is connected or still connecting.
     * Both lookups may return null on devices without that radio, and the null checks cover that.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected = false;
        if (mobile != null && mobile.isConnectedOrConnecting())
            isConnected = true;
        if (wifi != null && wifi.isConnectedOrConnecting())
            isConnected = true;

        return isConnected;
    }

    /**
     * Each of the four show methods makes exactly one of progress, error, list and empty visible
     * and hides the other three, so calling any one fully defines the screen state.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        revenue_case_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        revenue_case_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(int icon, String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        revenue_case_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        // The icon is set and the view's background is cleared, so only the given drawable shows
        // in the empty panel.
        emptyIcon.setImageResource(icon);
        emptyIcon.setBackgroundDrawable(null);
    }

    /**
     * Assumes case_list and the adapter have already been refreshed; this only reveals the
     * RecyclerView.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        revenue_case_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
