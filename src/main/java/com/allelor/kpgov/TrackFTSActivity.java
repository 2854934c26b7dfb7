/*
 * Fetches one file's movement history with an authenticated GET request and draws each movement as
 * an inflated row in a vertical container, grouped under year headings. onCreate wires the views,
 * reads the subject and track id from the intent extras, and starts the first load.
 * Pull-to-refresh, the retry button and the empty-state refresh button all call getData again. The
 * success callback passes the body to parseJsonFeed, which rebuilds the rows, and failures go to
 * the error state. The four show methods toggle the progress, error, empty and track panels so
 * that exactly one of them is visible at a time.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.FileTrack;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the tracking history of a file.
 */
public class TrackFTSActivity extends AppCompatActivity {


    /**
     * Appended to the request URL in getData; it stays empty when the activity starts without
     * extras.
     */
    private String track_id = "";
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView subtitle_actionBar;
    private SharedPreferences pref;

    /**
     * The four state panels switched by showProgress, showError, showEmpty and showList.
     */
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private LinearLayout layout_track;
    private LinearLayout layout_empty;

    private ScrollView scrollView;
    private RelativeLayout crouton_view;
    /**
     * Holds the crouton currently on screen, so showCrouton can cancel it before showing a new
     * one.
     */
    private Crouton crouton;

    private SwipeRefreshLayout refreshLayout;

    private Button btnRetry;
    private Button btnRefresh;
    private TextView txtError;
    private TextView txt_file_subject;

    /**
     * Container that parseJsonFeed clears and refills with year headers and track rows on each
     * non-empty successful load.
     */
    private LinearLayout track_history_layout_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_fts);

        Toolbar toolbar = findViewById(R.id.toolbar);

        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFTSActivity.this.finish();
            }
        });
        // Both action bar views must be TypefaceTextView in the layout, or these casts throw
        // ClassCastException at runtime.
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);
        title_actionBar.setText("File track");

        // Read again in getHeaders on every request to get the bearer token.
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);

        scrollView = findViewById(R.id.scrollablContent);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the content is scrolled to the very top,
                // so a downward drag inside the scrolled history scrolls it instead of starting a
                // reload.
                if (scrollView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });

        crouton_view = findViewById(R.id.crouton_layout);

        refreshLayout = findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is marked as refreshing before getData runs, so getData skips the
                // full-screen progress panel and the current rows stay visible during a pull
                // refresh.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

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

        txtError = findViewById(R.id.error_text);
        txt_file_subject = findViewById(R.id.txt_subject);
        layout_track = findViewById(R.id.layout_track);
        track_history_layout_main = findViewById(R.id.track_history_layout_main);

        // The subject is shown only as header text, while track_id selects which record the server
        // returns.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String subject = extras.getString("file_subject");
            txt_file_subject.setText(subject);
            track_id = extras.getString("track_id");
            Log.i("track_id", track_id);
        }

        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Do the fetching of data via volley request.
     */
    public void getData() {
        // The progress panel replaces the content only for loads that are not swipe refreshes,
        // because the swipe spinner already shows that work is in progress.
        if (!refreshLayout.isRefreshing())
            showProgress();
        // The track id is appended as the last path segment, and the callbacks below turn the
        // reply into one of the four panel states.
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.example/api/employees/portal/v1/fts/detailtrack/" + track_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping the swipe spinner here and in the error callback ends it
                        // whichever way the request finishes.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // A failed request shows both the inline error panel and a transient crouton with
                // the same text.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // With no stored token the header value becomes just "Bearer " followed by
                // nothing.
                String auth = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> mapAll = super.getHeaders();

                Map<String, String> mapAuth = new HashMap<>();
                // Any Authorization entry is removed from the default headers before they are
                // merged, so the putAll below cannot overwrite the bearer value placed in the new
                // map.
                mapAll.remove("Authorization");
                mapAuth.put("Authorization", auth);

                mapAuth.putAll(mapAll);
                return mapAuth;
            }
        };
        // Caching is off so every load and refresh asks the server instead of reusing an earlier
        // response.
        request.setShouldCache(false);
        Log.i("url", request.getUrl());
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they may update views directly.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Method to parse the string response from volley request method.
     *
     * @param response response string.
     */
    private void parseJsonFeed(String response) {
        // Expects a top-level object with a boolean "error" and an array "data". If "error" is
        // true the error panel is shown, and an empty array gives the empty panel. Any missing key
        // or wrong type throws JSONException, which also ends in the error panel.
        Log.i("response", response);
        try {
            JSONObject feedObj = new JSONObject(response);
            boolean isError = feedObj.getBoolean("error");
            if (!isError) {
                JSONArray tracks_array = feedObj.getJSONArray("data");
                if (tracks_array.length() > 0) {
                    // Old rows are removed only when new records arrived. An empty result leaves
                    // them in place but hidden behind the empty panel.
                    track_history_layout_main.removeAllViews();
                    List<FileTrack> tracks = new ArrayList<>();
                    String previous_year = "";
                    for (int i = 0; i < tracks_array.length(); i++) {
                        JSONObject anObject = tracks_array.getJSONObject(i);

                        FileTrack aTrack = new FileTrack();
                        aTrack.setId(anObject.getInt("pmasterid"));
                        aTrack.setFromDepartmentName(anObject.getString("pmfromdept"));
                        // The fromuser and touser values go through the section-name setters and
                        // are later shown after the department name with a " | " separator.
                        aTrack.setFromSectionName(anObject.getString("fromuser"));
                        aTrack.setToDepartmentName(anObject.getString("todept"));
                        aTrack.setToSectionName(anObject.getString("touser"));
                        aTrack.setDateTime(anObject.getString("received_date"));
                        aTrack.setFileStatus(anObject.getString("filestatus"));

                        tracks.add(aTrack);
                        // Every received_date must match this pattern, since the year drives the
                        // header grouping.
                        String year = String.valueOf(Utils.getYear(aTrack.getDateTime(), "yyyy-MM-dd HH:mm:ss"));
                        // A header is added for the first record and whenever the year differs
                        // from the previous record. Records arriving as 2021, 2021, 2020 give
                        // headers 2021 and 2020, while 2021, 2020, 2021 give three headers, so
                        // grouping relies on the server's ordering.
                        if (i == 0 || !previous_year.equals(year)) {
                            track_history_layout_main.addView(generateHistoryHeaderLayout(this, year));
                        }

                        track_history_layout_main.addView(generateHistoryLayout(this, aTrack));
                        previous_year = year;
                    }
                    showList();
                } else {
                    showEmpty("No record found");
                }
            } else {
                showError("Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect, try again");
        }
    }

    /**
     * generate tracking records layout and add views in it.
     *
     * @param context context used to inflate the layout.
     * @param aTrack  A FileTrack object that contains information.
     * @return static layout to be added to sub views.
     */
    private View generateHistoryLayout(Context context, FileTrack aTrack) {
        // Inflating with a null root drops the layout params declared on the XML root, and the row
        // takes the container's default params when it is added.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View history_layout = inflater.inflate(R.layout.layout_item_file_track_detail, null);

        LinearLayout layout_track_history_view = history_layout.findViewById(R.id.track_history_row);
        TextView txt_date = layout_track_history_view.findViewById(R.id.txt_date);
        // The typeface is read from assets again for every row that is built.
        txt_date.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-SemiBold.ttf"));

        TextView txt_month = layout_track_history_view.findViewById(R.id.txt_month);
        TextView txt_year = layout_track_history_view.findViewById(R.id.txt_year);

        // Day, month and year are each parsed separately from the same received_date string with
        // the same pattern.
        txt_date.setText(String.valueOf(Utils.getDate(aTrack.getDateTime(), "yyyy-MM-dd HH:mm:ss")));
        txt_month.setText(Utils.getMonth(aTrack.getDateTime(), "yyyy-MM-dd HH:mm:ss"));
        txt_year.setText(String.valueOf(Utils.getYear(aTrack.getDateTime(), "yyyy-MM-dd HH:mm:ss")));

        TextView file_status = layout_track_history_view.findViewById(R.id.txt_file_status);
        file_status.setText(aTrack.getFileStatus());

        TextView txt_file_from_dept_section = layout_track_history_view.findViewById(R.id.txt_file_from_dept_section);
        TextView txt_file_to_dept_section = layout_track_history_view.findViewById(R.id.txt_file_to_dept_section);

        String from_section = aTrack.getFromDepartmentName() + " | " + aTrack.getFromSectionName();
        txt_file_from_dept_section.setText(from_section);

        String to_section = aTrack.getToDepartmentName() + " | " + aTrack.getToSectionName();
        txt_file_to_dept_section.setText(to_section);

        return history_layout;
    }

    /**
     * Generate a layout showing Year separations.
     *
     * @param context context used to inflate the layout.
     * @param year    the year as a string.
     * @return static layout to be added to sub views.
     */
    private View generateHistoryHeaderLayout(Context context, String year) {
        // Builds one year-separator view, inflated with a null root like the rows, for
        // parseJsonFeed to insert before the first record of each year.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header_layout = inflater.inflate(R.layout.layout_item_file_track_header, null);

        LinearLayout layout_history_header_view = header_layout.findViewById(R.id.layout_file_track_header_main);
        TextView txt_year = layout_history_header_view.findViewById(R.id.txt_file_header_year);
        txt_year.setText(year);
        return header_layout;
    }

    /**
     * Method to show a Crouton.
     *
     * @param backgroundColor resource id value of color.
     * @param text            text to be shown inside crouton.
     */
    private void showCrouton(int backgroundColor, String text) {
        // Inflate the same layout as the Crouton
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout msg_layout = view.findViewById(R.id.layoutCroutonText);
        // backgroundColor is a color resource id, resolved here into an actual color value.
        msg_layout.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView msg_text_view = view.findViewById(R.id.txtInfoCrouton);
        msg_text_view.setText(text);

        // Cancelling the previous crouton keeps repeated failures from stacking several messages.
        if (crouton != null)
            crouton.cancel();

        // Attaching to crouton_view shows the message inside that layout rather than at the top of
        // the window.
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * @return true if mobile data or wifi is connected or connecting.
     */
    public boolean isConnected() {
        // Returns true when either the mobile or the wifi network is connected or connecting, and
        // a null NetworkInfo for a type counts as not connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return mobile || wifi;
    }

    /**
     * Method to show the fetching data progress.
     */
    public void showProgress() {
        // Used for loads that do not come from a swipe refresh.
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_track.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Method to show the error results.
     *
     * @param errorMsg Error message to be shown instead of results.
     */
    public void showError(String errorMsg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        // The message shown is whichever text the caller passes, whether from a network failure or
        // from a parse failure.
        txtError.setText(errorMsg);
        layout_track.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Method to show empty view.
     *
     * @param emptyMsg message for the empty state (not displayed).
     */
    public void showEmpty(String emptyMsg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_track.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Method to show the track history.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_track.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
