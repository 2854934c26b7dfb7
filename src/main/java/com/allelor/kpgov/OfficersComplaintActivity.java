/*
 * Shows, for the signed-in user, a count of pending complaints for each officer, fetched from a
 * server, and opens that officer's complaint list on tap. onCreate binds the views and listeners,
 * then calls getData. getData posts the stored user id with Volley, and the reply goes to
 * parseJsonFeed. That method rebuilds one row per officer through generate_officer_layout and
 * shows the list, or shows the error panel and a crouton. The refresh spinner's state is shared:
 * while it spins, getData skips the progress panel, and both callbacks stop it.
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
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficersComplaintActivity extends AppCompatActivity {

    /**
     * Holds the login data; only the user id stored under UserDetails.USER_ID_ATS is read, and it
     * is sent as the POST parameter.
     */
    private SharedPreferences pref;
    private String departmentID = "";

    private CustomProgressDialogFragment progressDialog;

    private TextView txt_files_total_pending;
    private TypefaceTextView icon_pending;

    /**
     * layout_officer_list is the container whose children are cleared and rebuilt on each
     * successful load; the others are state panels switched by the show methods.
     */
    private LinearLayout layout_complaints, layout_officer_list, layout_error, layout_progress, layout_empty;

    private LinearLayout btn_view_all_pendency;

    private ScrollView scrollView;

    private SwipeRefreshLayout refreshLayout;

    private TextView txtError;
    private Button btnRetry, btnRefresh;

    /**
     * The last crouton shown, kept so showCrouton can cancel it before showing a new one, leaving
     * at most one on screen.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officers_complaint);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle b = getIntent().getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // The listener reads refreshLayout, which is assigned further down; this works because
        // scroll events arrive only once the view is laid out, after onCreate has finished.
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Enabling the swipe gesture only at the top keeps a downward drag made
                        // while scrolled into the content from being taken as a refresh.
                        int scrollY = scrollView.getScrollY(); // For ScrollView

                        // pull-to-refresh only when scrolled to the top
                        if (scrollY == 0)
                            refreshLayout.setEnabled(true);
                        else
                            refreshLayout.setEnabled(false);
                    }
                });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button) findViewById(R.id.error_retry);
        // The retry button on the error panel and the refresh button on the empty panel both rerun
        // the full load, which brings the progress panel back.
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

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking it refreshing first makes getData skip showProgress, so the current rows
                // stay visible under the spinner instead of being hidden.
                refreshLayout.setRefreshing(true);
                getData();
            }

        });

        layout_complaints = (LinearLayout) findViewById(R.id.layout_complaints);
        layout_officer_list = (LinearLayout) findViewById(R.id.layout_officer_list);

        // The initial load comes last because getData and its callbacks use refreshLayout and the
        // panel views bound above.
        getData();
    }

    /**
     * Starts one asynchronous load and returns at once; the result arrives later on the success
     * listener or the error listener.
     */
    private void getData() {
        if (!refreshLayout.isRefreshing())
            showProgress();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://complaints.example/cms/Mobile_APP_Files/getpendency.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops a swipe-started spinner before parsing; the error listener does
                        // the same, so both outcomes end the refresh.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        if (response != null)
                            parseJsonFeed(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // A network failure, a timeout or a non-2xx status ends up here once retries are
                // used up; the error panel offers Retry and the crouton repeats the message.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            /**
             * Passing the POST form parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // The user id defaults to an empty string when nothing is stored, so the request
                // is still sent, with an empty ipms_id.
                Map<String, String> params = new HashMap<>();
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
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
     * Expects a JSON object with an integer success flag and, when it is 1, a data array of
     * objects carrying OfficerID, Officer, PendingComplaints and SinceDays; any missing or
     * mistyped field throws JSONException and shows the error panel.
     */
    private void parseJsonFeed(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric "success" throws and lands in the catch below.
            boolean success = (jsonObject.getInt("success") == 1);

            if (success) {
                // Old rows and dividers are removed first, so a reload replaces the list rather
                // than appending to it.
                layout_officer_list.removeAllViews();

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_ = jsonArray.getJSONObject(i);

                    String officer_id = json_.getString("OfficerID");
                    String officer = json_.getString("Officer");
                    int pending_complaints = json_.getInt("PendingComplaints");
                    int since_days = json_.getInt("SinceDays");

                    // Rows are added in array order, so the server's ordering is the order on
                    // screen.
                    layout_officer_list.addView(generate_officer_layout(this,
                            officer_id, officer, pending_complaints, since_days));

                    // thin divider line between officer rows
                    if (jsonArray.length() > 2 && i < jsonArray.length() - 1) {
                        // With three officers, i = 0 and i = 1 each get a divider and i = 2 does
                        // not, giving two lines; with one or two officers the length check fails
                        // and no divider is added. Each line is 0.8 dp tall with 20 dp side
                        // margins, converted to pixels for this screen.
                        View v = new View(this);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) Utils.convertDpToPixel(0.8f, this));
                        p.setMargins((int) Utils.convertDpToPixel(20, this),
                                0, (int) Utils.convertDpToPixel(20, this), 0);
                        v.setLayoutParams(p);
                        v.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                        layout_officer_list.addView(v);
                        Log.i("line", "added");
                    }
                }

                // Also reached when data is an empty array, which shows an empty content area
                // rather than the empty panel.
                showList();
            } else {
                // A reply whose success value is anything other than 1 is handled the same way as
                // a connection failure.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connected");
        }
    }

    /**
     *
     * Display list option
     *
     * @param context - Activity context
     * @param officer_id - Officer id
     * @param officer_name - Officer name
     * @param pending_complaints - No of pending complaints
     * @param since_days - No of days pending
     *
     * @return inflated officer item view
     * */
    private View generate_officer_layout(Context context, String officer_id, String officer_name,
                                         int pending_complaints, int since_days) {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the item root's own layout width and height, so
        // addView gives it LinearLayout's default params.
        View v = vi.inflate(R.layout.layout_item_officer, null);

        RelativeLayout layout_officer = (RelativeLayout) v
                .findViewById(R.id.layout_officer_item);

        TextView txt_officer = (TextView) layout_officer
                .findViewById(R.id.txt_officer);
        TextView txt_complaints = (TextView) layout_officer
                .findViewById(R.id.txt_complaints);
        TextView txt_no_of_days = (TextView) layout_officer
                .findViewById(R.id.txt_no_of_days);

        txt_officer.setText(officer_name);
        txt_complaints.setText(pending_complaints + "");
        txt_no_of_days.setText(since_days + "");

        // The officer id is carried in the view's tag as a one-element array; the click handler
        // reads it back from the clicked view.
        layout_officer.setTag(new String[]{officer_id});
        layout_officer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] data_tag = (String[]) v.getTag();
                Log.i("id", data_tag[0]);

                Intent i = new Intent(OfficersComplaintActivity.this,
                        OfficerComplaintListActivity.class);
                Bundle bundle = new Bundle();
                // The next screen receives a fixed title and the tapped officer's id, both as
                // string extras.
                bundle.putString("title", "Officers");
                bundle.putString("officer_id", data_tag[0]);

                i.putExtras(bundle);
                startActivity(i);
            }

        });

        return v;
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

    private void showCrouton(int color, String text) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.crouton_text_info, null);

        LinearLayout layoutCrouton = (LinearLayout) layout.findViewById(R.id.layoutCroutonText);
        // color is a color resource id, resolved here to an ARGB value for the crouton background.
        layoutCrouton.setBackgroundColor(getResources().getColor(color));

        TextView txtAlertrCrouton = (TextView) layout.findViewById(R.id.txtInfoCrouton);
        txtAlertrCrouton.setText(text);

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
     * Each show method makes one of the progress, error, content and empty panels visible and
     * hides the other three, so any call order leaves a single state on screen.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);

        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);

        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        layout_complaints.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        layout_complaints.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
