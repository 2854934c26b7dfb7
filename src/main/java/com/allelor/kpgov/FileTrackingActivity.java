/*
 * Shows a file-pendency dashboard: totals passed in the Intent extras are read in onCreate, the
 * views are wired, and getData fetches a section list through Retrofit. Each section becomes a
 * tappable row in layout_fts_list, the ring and headline are first drawn from the extras, then
 * getTodayInOutFTS fetches dashboard counts through Volley and overwrites them. The field
 * total_pendency is shared state: it is summed before rows are built because
 * generate_section_pendency_layout reads it, and the dashboard response later replaces it.
 * showProgress, showError, showEmpty and showList each leave exactly one of four layouts visible.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.api.API;
import com.allelor.api.RetrofitClient;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.fts.FTSPendency;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileTrackingActivity extends AppCompatActivity{
    private ImageButton btn_menu_actionBar;
    private RelativeLayout layout_actionBar;
    private TextView title_actionBar, subtitle_actionBar;
    private SharedPreferences pref;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private Button btnRetry, btnRefresh;
    private ScrollView scrollView;
    private RelativeLayout crouton_view;
    private Crouton crouton;
    private TextView txtError;
    private CustomProgressDialogFragment progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_fts, layout_fts_list;
    private LinearLayout btn_view_all_pendency;
    private TypefaceTextView icon_pending;
    private DecoView task_decorview_filepending_total;
    private TextView txt_files_total_pending,lbl_section_wise;
    private FrameLayout layout_today_in_out_fts;
    private LinearLayout layout_fts_header;
    private API apiInterface;
    /**
     * Empty until a load sets it from the first list item; a ring tap before that passes the empty
     * string to FTSFileActivity.
     */
    private String departmentID="";
    /**
     * Set from the Intent extras only when the extras hold "total"; otherwise all six stay 0, and
     * getInt also gives 0 for any other key that is missing.
     */
    private int total_pendency_all=0, total_summary_pendency=0, total_note_pendency=0, total_other_pendency=0,total_in=0,total_out=0;
    /**
     * Sum of the sections' pendencies, used by each row as its progress maximum and overdue
     * threshold; getTodayInOutFTS and the JSON parsers also reassign it.
     */
    private int total_pendency=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_tracking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Bundle received_data = getIntent().getExtras();
        // The six counts are read together only when "total" is present, so a caller that sends
        // only some keys gets 0 for the rest.
        if (received_data.containsKey("total")) {
            total_pendency_all = received_data.getInt("total");
            total_summary_pendency = received_data.getInt("summary");
            total_note_pendency = received_data.getInt("note");
            total_other_pendency = received_data.getInt("other");
            total_in = received_data.getInt("total_in");
            total_out= received_data.getInt("total_out");
        }

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Swipe-to-refresh is enabled only while the scroll view sits at the top, so a downward
        // drag in the middle of the content scrolls instead of starting a reload.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry on the error layout and refresh on the empty layout both rerun the same getData
        // load.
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

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting refreshing to true before getData makes getData skip showProgress, so
                // the current content stays visible under the pull spinner; both Retrofit
                // callbacks clear it again.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_fts_header = (LinearLayout) findViewById(R.id.layout_fts_header);

        layout_fts = (LinearLayout) findViewById(R.id.layout_fts);
        layout_fts_list = (LinearLayout) findViewById(R.id.layout_fts_list);
        txt_files_total_pending = (TextView) findViewById(R.id.txt_files_total_pending);
        btn_view_all_pendency = (LinearLayout) findViewById(R.id.btn_view_all_pendency);
        btn_view_all_pendency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FileTrackingActivity.this, GraphsActivity.class));
            }
        });


        icon_pending = (TypefaceTextView) findViewById(R.id.icon_pending);

        // The rotation starts once here and is not restarted by reloads.
        Animation rotate = AnimationUtils.loadAnimation(FileTrackingActivity.this, R.anim.rotate);
        icon_pending.startAnimation(rotate);

        task_decorview_filepending_total = (DecoView) findViewById(R.id.task_decorview_filepending_total);
        // Tapping the ring opens FTSFileActivity for section "0" with an empty name, using
        // whatever departmentID the last successful load stored.
        task_decorview_filepending_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FileTrackingActivity.this, FTSFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("department_id", departmentID);
                bundle.putString("section_id", "0");
                bundle.putString("section_name","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        layout_today_in_out_fts = (FrameLayout) findViewById(R.id.layout_today_in_out_fts);
        lbl_section_wise = (TextView) findViewById(R.id.lbl_section_wise);
        // Called last so every view field that getData and its callbacks touch is already
        // assigned.
        getData();
    }

    /**
     * Draws three arcs on the ring, all ranged 0..total, in place of those drawn before. Callers
     * only call it when total > 0, so the range is never 0..0.
     */
    public void dashboard_file_status(float total, float section_total) {
        // Clearing the old series first lets getData and then getTodayInOutFTS each redraw the
        // ring without stacking arcs from earlier calls.
        task_decorview_filepending_total.deleteAll();

        // The first series is the background track; it is animated to the full total, so it fills
        // the whole ring.
        final SeriesItem seriesItem1 = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0, total, 0)
                .setLineWidth(19f)
                .setInitialVisibility(false)
                .build();
        int backIndex1 = task_decorview_filepending_total.addSeries(seriesItem1);

        final SeriesItem seriesItem2 = new SeriesItem.Builder(getResources().getColor(R.color.color_red_tile))
                .setRange(0, total, 0)
                .setLineWidth(19f)
                .setInitialVisibility(false)
                .build();

        final SeriesItem seriesItem3 = new SeriesItem.Builder(getResources().getColor(R.color.seconds))
                .setRange(0, total, 0)
                .setLineWidth(19f)
                .setInitialVisibility(false)
                .build();


        // Both branches add seriesItem3 before seriesItem2; only which variable holds each
        // returned index differs.
        int backIndex2, backIndex3;
        if(total > section_total) {
            backIndex3 = task_decorview_filepending_total.addSeries(seriesItem3);
            backIndex2 = task_decorview_filepending_total.addSeries(seriesItem2);
        } else {
            backIndex2 = task_decorview_filepending_total.addSeries(seriesItem3);
            backIndex3 = task_decorview_filepending_total.addSeries(seriesItem2);
        }

        // Each series starts hidden at 0 and the events move it to a value; the background and
        // seriesItem3 get total after a delay of 10, seriesItem2 gets section_total after 40.
        task_decorview_filepending_total.addEvent(new DecoEvent.Builder(total).setIndex(backIndex1).setDelay(10).build());
        // Traced through both branches, seriesItem3 always reaches total and seriesItem2 reaches
        // section_total. Example: total 25 and section_total 5 fill the track and seriesItem3
        // completely and draw seriesItem2 over a fifth of the ring.
        if(total > section_total) {
            task_decorview_filepending_total.addEvent(new DecoEvent.Builder(total).setIndex(backIndex3).setDelay(10).build());
            task_decorview_filepending_total.addEvent(new DecoEvent.Builder(section_total).setIndex(backIndex2).setDelay(40).build());
        } else {
            task_decorview_filepending_total.addEvent(new DecoEvent.Builder(total).setIndex(backIndex2).setDelay(10).build());
            task_decorview_filepending_total.addEvent(new DecoEvent.Builder(section_total).setIndex(backIndex3).setDelay(40).build());
        }
        Log.i("total", String.valueOf(total));
        Log.i("section_total", String.valueOf(section_total));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, the same as the custom back button in the bar.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getData() {
        // When a pull-to-refresh started this load its spinner already shows progress, so the
        // full-screen progress layout is skipped.
        if(!refreshLayout.isRefreshing()) showProgress();

        apiInterface=RetrofitClient.getInstance("https://portal.example/api/employees/portal/v1/fts/").getMyApi();
        // With no stored token the header is just "Bearer " followed by an empty string.
        String jwtToken = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
        Call<FTSPendency> call_pendency_list=apiInterface.ftsPendencyList(jwtToken);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which the view updates below rely on.
        call_pendency_list.enqueue(new Callback<FTSPendency>() {
            @Override
            public void onResponse(Call<FTSPendency> call, Response<FTSPendency> response) {
                // The pull spinner is stopped for every response code before any layout is chosen.
                if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                // Only a 200 whose body is present and not flagged as an error builds the list; a
                // 200 without that, and any other code except 401 and 500, shows the error layout
                // with a crouton.
                if(response.code() == 200)
                {
                    if(response.body()!=null)
                    {
                        if(!response.body().getError())
                        {
                            // Old rows are removed first so a reload replaces the list instead of
                            // appending to it.
                            layout_fts_list.removeAllViews();
                            // The first item's id becomes departmentID, which the ring and every
                            // row pass to FTSFileActivity.
                            List<FTSPendency.Data> ftsPendencyList = response.body().getData();
                            // An empty list returns before departmentID is touched, so the
                            // previous value is kept.
                            if (ftsPendencyList.isEmpty()) {
                                showEmpty("No data found");
                                return;
                            }
                            departmentID = ftsPendencyList.get(0).getId();
                            // The sum is built in a separate pass before any row exists, because
                            // each row reads total_pendency for its progress max. Example:
                            // pendencies "3", "7" and "10" give 20. A non-numeric value makes
                            // parseInt throw NumberFormatException, which nothing here catches.
                            total_pendency = 0;
                            for (int i = 0; i < ftsPendencyList.size(); i++) {

                                int total_pending = Integer.parseInt(ftsPendencyList.get(i).getTotalPendency());
                                total_pendency = total_pendency + total_pending;
                            }
                            for (int i = 0; i < ftsPendencyList.size(); i++) {
                                FTSPendency.Data data = ftsPendencyList.get(i);
                                String section_id = data.getId();
                                String section_name = data.getSection();
                                String section_pendency = data.getTotalPendency();

                                layout_fts_list.addView(generate_section_pendency_layout(FileTrackingActivity.this, section_id, section_name, section_pendency));
                                // Dividers go only between rows and only when there are more than
                                // two sections: three sections get two dividers, two sections get
                                // none. Each is 0.8dp tall with 20dp side margins.
                                if (ftsPendencyList.size() > 2) {
                                    if (i < ftsPendencyList.size() - 1) {
                                        View view_line = new View(FileTrackingActivity.this);
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, FileTrackingActivity.this));
                                        lp.setMargins((int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0, (int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0);
                                        view_line.setLayoutParams(lp);
                                        view_line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                                        layout_fts_list.addView(view_line);
                                        Log.i("line", "added");
                                    }
                                }
                            }
                            // Today's in/out counts come from the Intent extras until the
                            // dashboard response replaces them.
                            TextView txt_today_in = (TextView) findViewById(R.id.txt_today_in);
                            TextView txt_today_out = (TextView) findViewById(R.id.txt_today_out);
                            txt_today_in.setText(total_in + "");
                            txt_today_out.setText(total_out + "");
                            // The ring, the headline number and today's in/out first show the
                            // Intent extras; getTodayInOutFTS then replaces them with the records'
                            // counts, so a refresh shows the counts of the rows it built.
                            txt_files_total_pending.setText(String.valueOf(total_pendency_all));
                            // The ring is skipped when the extras total is 0, leaving it empty.
                            if (total_pendency_all > 0)
                                dashboard_file_status(total_pendency_all, total_other_pendency);
                            Utils.startScaleAnimation(FileTrackingActivity.this, txt_files_total_pending);
                            layout_today_in_out_fts.setVisibility(View.VISIBLE);
                            showList();
                            // The dashboard request starts only after the list is shown, so its
                            // counts arrive on a visible screen.
                            getTodayInOutFTS();
                        }
                        else
                        {
                            showError("Failed to get data, try again");
                            showCrouton(R.color.not_connected, "Failed to get data, try again");
                        }
                    }
                    else
                    {
                        showError("Failed to get data, try again");
                        showCrouton(R.color.not_connected, "Failed to get data, try again");
                    }
                }
                else if(response.code()==401 || response.code() == 500)
                {
                    switch (response.code())
                    {
                        // A 401 shows a crouton and a blocking dialog, then hands the dialog to
                        // Utils.beginSessionExpired to carry out the session-expiry flow.
                        case 401:
                            showCrouton(R.color.not_connected, "Session expired");
                            progressDialog = CustomProgressDialogFragment.newInstance("Session expired...");
                            progressDialog.show(getSupportFragmentManager(), "p_dialog");
                            Utils.beginSessionExpired(20, FileTrackingActivity.this, progressDialog);
                            break;

                        // A 500 shows the error layout only, without a crouton.
                        case 500:
                            showError("Internal server error, try again");
                            break;
                    }
                }
                else
                {
                    showError("Failed to get data, try again");
                    showCrouton(R.color.not_connected, "Failed to get data, try again");
                }
            }

            @Override
            public void onFailure(Call<FTSPendency> call, Throwable t) {
                if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                Log.e("error_pendency_list",String.valueOf(t.getMessage()));
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        });
    }

    public void getData__() {

        // Same progress rule as getData: skipped while the pull spinner is running.
        if(!refreshLayout.isRefreshing()) showProgress();

        String URL = "https://portal.example/api/employees/portal/v1/fts/pendencylist";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                if (response != null) {
                    // The response text is parsed as a JSON object with "error" and "data" fields
                    // by parseJsonFeed_.
                    parseJsonFeed_(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            // Volley's default headers are copied after the bearer header, with any
            // "Authorization" entry removed from them first, so the putAll cannot replace the
            // bearer value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_header = "Bearer ".concat(pref.getString(UserDetails.JWT_TOKEN, ""));
                Map<String, String> params = super.getHeaders();
                Map<String, String> params_ = new HashMap<String, String>();
                params.remove("Authorization");
                params_.put("Authorization", auth_header);
                params_.putAll(params);
                return params_;
            }
        };
        // Caching is off so each load asks the server, and the 30000 ms timeout is used with
        // Volley's default retry count and backoff multiplier.
        strReq.setShouldCache(false);
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    private void parseJsonFeed_(String response) {
        Log.i("response", response);
        try {
            // Any missing key or wrong type below throws JSONException, which the catch turns into
            // the error layout and crouton.
            JSONObject jsonObj = new JSONObject(response);
            boolean error = jsonObj.getBoolean("error");
            if(!error)
            {
                layout_fts_list.removeAllViews();
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                // An empty "data" array makes getJSONObject(0) throw, which lands in the catch as
                // a connection error.
                departmentID = jsonArray.getJSONObject(0).getString("id");
                // Reset and summed before the rows are built, as in getData, since each row reads
                // total_pendency.
                total_pendency = 0;
                for(int i = 0; i < jsonArray.length(); i++) {
                    int total_pending = jsonArray.getJSONObject(i).getInt("total_pendency");
                    total_pendency = total_pendency + total_pending;
                }
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String section_id = jsonObject.getString("id");
                    String section_name = jsonObject.getString("section");
                    String section_pendency = jsonObject.getString("total_pendency");

                    layout_fts_list.addView(generate_section_pendency_layout(FileTrackingActivity.this,section_id,section_name,section_pendency));
                    if(jsonArray.length() > 2) {
                        if (i < jsonArray.length() - 1) {
                            View view_line = new View(FileTrackingActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (int) Utils.convertDpToPixel(0.8f, FileTrackingActivity.this));
                            lp.setMargins((int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0, (int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0);
                            view_line.setLayoutParams(lp);
                            view_line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            Log.i("line", "added");
                        }
                    }
                }
                TextView txt_today_in = (TextView) findViewById(R.id.txt_today_in);
                TextView txt_today_out = (TextView) findViewById(R.id.txt_today_out);
                txt_today_in.setText(total_in+"");
                txt_today_out.setText(total_out+"");
                // Unlike getData, this path shows the summed section total rather than the extras
                // total, with the extras' other count as the ring's second value.
                txt_files_total_pending.setText(String.valueOf(total_pendency));
                if(total_pendency>0)
                    dashboard_file_status(total_pendency, total_other_pendency);
                Utils.startScaleAnimation(FileTrackingActivity.this,txt_files_total_pending);
                layout_today_in_out_fts.setVisibility(View.VISIBLE);
                showList();
            }

            else
            {
                // A response flagged as an error is reported the same way as a parse failure.
                showError("Unable to connect, try again");
                showCrouton(R.color.not_connected, "Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect, try again");
            showCrouton(R.color.not_connected, "Unable to connect, try again");
        }
    }


    private void parseJsonFeed(String response) {
        Log.i("response", response);
        try {
            // This format is a bare array: entry 0 is the department and later entries are
            // sections, with field names taken from UserDetails.FTS_DEPARTMENT_ARRAY and
            // FTS_SECTION_ARRAY by index.
            JSONArray jsonArray = new JSONArray(response);

            JSONObject jsonObject_department = jsonArray.getJSONObject(0);
            departmentID = jsonObject_department.getString(UserDetails.FTS_DEPARTMENT_ARRAY[0]);
            // org.json's getString turns a JSON null into the text "null", so a department without
            // an id goes to the error layout.
            if(!departmentID.equals("null"))
            {
                String total_pending = jsonObject_department.getString(UserDetails.FTS_DEPARTMENT_ARRAY[2]);

                if(jsonArray.length() == 0)
                {
                    showEmpty("No record found");
                }
                else if(jsonArray.length()==1)
                {
                    lbl_section_wise.setVisibility(View.GONE);
                    showList();
                    getTodayInOutFTS();
                }
                else
                {
                    // The ring is drawn here from the department total, and again further down
                    // from total_pendency. Each draw replaces the ring's three series.
                    txt_files_total_pending.setText(total_pending);
                    if (Integer.parseInt(total_pending) > 0)
                        dashboard_file_status(Float.parseFloat(total_pending), Float.parseFloat(total_pending));
                    Utils.startScaleAnimation(FileTrackingActivity.this, txt_files_total_pending);

                    layout_fts_list.removeAllViews();
                    // sections left out of the list
                    List<String> hide_section = new ArrayList<String>();
                    hide_section.add("694");
                    // The loop starts at 1 to skip the department entry. A hidden id gets neither
                    // a row nor a divider.
                    for (int i = 1; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_section = jsonArray.getJSONObject(i);
                        String section_id = jsonObject_section.getString(UserDetails.FTS_SECTION_ARRAY[0]);

                        String section_name = jsonObject_section.getString(UserDetails.FTS_SECTION_ARRAY[1]);
                        String total_section_pending = jsonObject_section.getString(UserDetails.FTS_SECTION_ARRAY[2]);
                        if ( (hide_section.contains(section_id)==false) ){

                            layout_fts_list.addView(generate_section_pendency_layout(FileTrackingActivity.this, section_id, section_name, total_section_pending));
                            // The divider test counts the department entry too: three entries
                            // (department plus two sections) give one divider, after the first
                            // section; two entries give none.
                            if (jsonArray.length() > 2) {
                                if (i < jsonArray.length() - 1) {
                                    View view_line = new View(FileTrackingActivity.this);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, FileTrackingActivity.this));
                                    lp.setMargins((int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0, (int) Utils.convertDpToPixel(20, FileTrackingActivity.this), 0);
                                    view_line.setLayoutParams(lp);
                                    view_line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                                    layout_fts_list.addView(view_line);
                                    Log.i("line", "added");
                                }
                            }
                        }
                    }
                    TextView txt_today_in = (TextView) findViewById(R.id.txt_today_in);
                    TextView txt_today_out = (TextView) findViewById(R.id.txt_today_out);
                    txt_today_in.setText(total_in + "");
                    txt_today_out.setText(total_out + "");
                    // total_pendency is not recomputed in this method, so the headline, the rows'
                    // progress max and this second ring draw all use whatever the last load
                    // stored.
                    txt_files_total_pending.setText(String.valueOf(total_pendency));
                    if (total_pendency > 0)
                        dashboard_file_status(total_pendency, total_other_pendency);
                    Utils.startScaleAnimation(FileTrackingActivity.this, txt_files_total_pending);
                    layout_today_in_out_fts.setVisibility(View.VISIBLE);
                    showList();
                }
            }
            else
            {
                showError("Unable to connect, try again");
                showCrouton(R.color.not_connected, "Unable to connect, try again");
            }
        } catch (JSONException e) {
            showError("Unable to connect, try again");
            showCrouton(R.color.not_connected, "Unable to connect, try again");
        }
    }

    public void getTodayInOutFTS() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // The start time measures the round trip, which is logged in whole seconds; 2500 ms logs
        // as 2 because toSeconds truncates.
        final Date startTime = Calendar.getInstance().getTime();
        String todayInOut_URL = "https://portal.example/api/employees/portal/v1/fts/dashboard";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                todayInOut_URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (response != null) {
                    Date endTime = Calendar.getInstance().getTime();
                    long timeGap = endTime.getTime() - startTime.getTime();
                    Log.e("response_time", (String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeGap))));
                    try {
                        JSONObject jsonObjectToday = new JSONObject(response);
                        boolean error_today = jsonObjectToday.getBoolean("error");
                        // When the response is flagged as an error nothing is changed, so the
                        // values getData put on screen stay.
                        if(!error_today) {
                            JSONObject jsonObject_today = jsonObjectToday.getJSONObject("data");

                            TextView txt_today_in = (TextView) findViewById(R.id.txt_today_in);
                            TextView txt_today_out = (TextView) findViewById(R.id.txt_today_out);
                            txt_today_in.setText(jsonObject_today.getString("total_in"));
                            txt_today_out.setText(jsonObject_today.getString("total_out"));

                            // Overwrites the shared sum, so rows built by a later load use this
                            // server total as their progress max; rows already on screen keep the
                            // max they were built with.
                            total_pendency = jsonObject_today.getInt("total_pendency");
                            txt_files_total_pending.setText(String.valueOf(jsonObject_today.getString("total_pendency")));
                            int other_pendency = jsonObject_today.getInt("other_pending");

                            // The ring is redrawn from the server's total and its "other_pending"
                            // count, replacing the draw getData made from the extras.
                            if (total_pendency > 0)
                                dashboard_file_status(total_pendency, other_pendency);
                            Utils.startScaleAnimation(FileTrackingActivity.this, txt_files_total_pending);
                            layout_today_in_out_fts.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, without the error layout or a crouton, so the list stays
                // with the extras' counts.
                error.printStackTrace();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header building matches getData__: the bearer token first, then Volley's
                // defaults without their own "Authorization".
                String auth_header = "Bearer ".concat(pref.getString(UserDetails.JWT_TOKEN, ""));
                Map<String, String> params = super.getHeaders();
                Map<String, String> params_ = new HashMap<String, String>();
                params.remove("Authorization");
                params_.put("Authorization", auth_header);
                params_.putAll(params);
                return params_;
            }
        };
        strReq.setShouldCache(false);
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        Log.i("today in out", strReq.getUrl());
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private View generate_section_pendency_layout(final Context context, String section_id, String section_name, String section_pendency) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout_ attributes are not applied and
        // addView gives the row the list's default layout params.
        View view_section_pendency = layoutInflater.inflate(R.layout.layout_item_fts, null);
        RelativeLayout layout_fts_item = (RelativeLayout) view_section_pendency.findViewById(R.id.layout_fts_item);
        LinearLayout layout_fts_item_click = (LinearLayout) view_section_pendency.findViewById(R.id.layout_fts_item_click);
        LinearLayout layout_pendency = (LinearLayout) layout_fts_item.findViewById(R.id.layout_section_pendency);
        TextView txt_section_title = (TextView) layout_fts_item.findViewById(R.id.txt_section_title);
        TextView txt_section_pendency= (TextView) layout_fts_item.findViewById(R.id.txt_section_pendency);
        txt_section_title.setText(section_name);
        txt_section_pendency.setText(section_pendency);
        ProgressBar circularProgressbar = (ProgressBar) layout_fts_item.findViewById(R.id.circularProgressbar);
        // The row's bar shows its share of total_pendency; when that is 0 the max is 0 as well.
        circularProgressbar.setMax(total_pendency);
        circularProgressbar.setProgress(Integer.parseInt(section_pendency));

        // The checks run in order and a later match replaces the background. With total_pendency
        // 20: 0 gives completed, 4 gives pending, 10 gives overdue because 10 >= 20/2. Integer
        // division makes the threshold 0 when the total is 0 or 1, so even a 0 row turns overdue.
        if(Integer.parseInt(section_pendency)==0)
            layout_pendency.setBackgroundResource(R.drawable.bg_circle_completed_task_new);
        if(Integer.parseInt(section_pendency) > 0)
            layout_pendency.setBackgroundResource(R.drawable.bg_circle_pending_task_new);
        if(Integer.parseInt(section_pendency) >= total_pendency/2)
            layout_pendency.setBackgroundResource(R.drawable.bg_circle_overdue_task_new);

        // The id and name ride on the view's tag and the listener reads them back from the clicked
        // view.
        final String []section_array = {section_id, section_name};
        layout_fts_item_click.setTag(section_array);

        layout_fts_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] section_df = (String[])view.getTag();
                Intent intent = new Intent(FileTrackingActivity.this, FTSFileActivity.class);
                Bundle bundle = new Bundle();
                // departmentID is read when the row is tapped, not when it is built, so a later
                // load changes it for rows already shown.
                bundle.putString("department_id", departmentID);
                bundle.putString("section_id", section_df[0]);
                bundle.putString("section_name",section_df[1]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view_section_pendency;
    }

    private void showCrouton(int color, String text) {
        View croutonInfo = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout_crouton = (LinearLayout) croutonInfo.findViewById(R.id.layoutCroutonText);
        layout_crouton.setBackgroundColor(getResources().getColor(color));
        TextView crouton_text = (TextView) croutonInfo.findViewById(R.id.txtInfoCrouton);
        crouton_text.setText(text);
        // Any crouton still showing is cancelled first so a new message replaces it instead of
        // queueing behind it.
        if (crouton != null) {
            crouton.cancel();
        }
        // The crouton is attached to crouton_view rather than to the top of the window.
        crouton = Crouton.make(FileTrackingActivity.this, croutonInfo, crouton_view);
        crouton.show();
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network that is only connecting also counts, and either mobile or Wi-Fi being up is
        // enough to return true.
        boolean is3g = (mobile != null && mobile.isConnectedOrConnecting());
        boolean isWifi = (wifi != null && wifi.isConnectedOrConnecting());
        return is3g || isWifi;
    }
    /**
     * Function to show loading on view
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_fts.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Widget function to show error on view
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        // The message goes into txtError on the error layout; most callers pair this with
        // showCrouton carrying the same text.
        txtError.setText(error);
        layout_fts.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Widget function to show empty list/results on view
     */
    public void showEmpty(String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_fts.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Widget function to show list/results on view
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        // Called after the rows and counts are set, so the list appears already filled.
        layout_fts.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

}
