/*
 * Shows one section's pending file records, fetched from a web API as JSON, as a scrolling list of
 * inflated rows, and opens a tracking screen when a row is tapped. onCreate reads the department
 * and section IDs from the launching intent, binds every view, and only then calls getData, which
 * queues a Volley GET carrying a bearer token from shared preferences. The response goes to
 * parseJsonFeed, which builds one row per record through generate_file_layout. The show* methods
 * switch among four sibling panels: progress, error, empty and list. Pull-to-refresh, Retry and
 * Refresh all re-enter the same getData path.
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
import android.widget.FrameLayout;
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
import com.allelor.data.File;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTSFileActivity extends AppCompatActivity {

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar, subtitle_actionBar;
    private SwipeRefreshLayout refreshLayout;
    private Button btnRetry, btnRefresh;
    private LinearLayout layout_files_list, layout_progress, layout_error, layout_empty;
    private RelativeLayout layout_actionBar, crouton_view;
    private Crouton crouton;
    private TextView txtError;
    private ScrollView scrollView;
    private SharedPreferences pref;
    /**
     * Indexed directly by Calendar.MONTH, which counts from 0, so index 0 is JAN and index 11 is
     * DEC.
     */
    private String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * Start empty so that a launch without extras still builds a URL, with an empty section
     * segment, instead of appending null.
     */
    private String departmentID = "", sectionID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftsfile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        // Private preferences supply both the title shown in the action bar and the JWT sent with
        // every request.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        // The title and subtitle are set only when extras exist; otherwise they keep their layout
        // defaults and sectionID stays empty.
        if (bundle != null) {
            departmentID = bundle.getString("department_id");
            sectionID = bundle.getString("section_id");

            title_actionBar.setText(pref.getString(UserDetails.USER_CURRENT_POSTED, ""));
            subtitle_actionBar.setText(bundle.getString("section_name"));
            subtitle_actionBar.setVisibility(View.VISIBLE);
        }


        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Enables swipe-to-refresh only when the content is scrolled to the very top, so a
        // downward drag in the middle of the list scrolls it instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry on the error panel and Refresh on the empty panel both repeat the full fetch.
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
        // Setting refreshing first makes getData skip showProgress, so the current list stays on
        // screen while the spinner runs.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_files_list = (LinearLayout) findViewById(R.id.layout_files_list);

        // Must come after every findViewById above, because getData and the show* methods read
        // refreshLayout and the four panels.
        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the request asynchronously; both callbacks stop the refresh spinner before changing
     * panels, so a swipe never leaves it spinning.
     */
    public void getData() {
        if (!refreshLayout.isRefreshing())
            showProgress();
        // The section ID is the last path segment, so each section gets its own pending list.
        final String url = "https://portal.example/api/employees/portal/v1/fts/pendencydetail/" + sectionID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        // Only a non-null body is parsed; a null body leaves the current panel as
                        // it is.
                        if (response != null)
                            parseJsonFeed(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // Any Volley failure, such as a timeout, an HTTP error status or no network, ends
                // here with the same fixed message on the error panel and in a crouton.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // An empty string is used when no token is stored, which yields the header value
                // "Bearer " with nothing after it.
                String authorization = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> headers = super.getHeaders();
                Map<String, String> newHeaders = new HashMap<String, String>();
                // The inherited Authorization entry is dropped before merging, so the putAll below
                // cannot overwrite the bearer token just added.
                headers.remove("Authorization");

                newHeaders.put("Authorization", authorization);
                newHeaders.putAll(headers);

                return newHeaders;
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // Caching is turned off on the line above, so every call, including a refresh, goes to the
        // network rather than returning a stored body.
        AppController.getInstance().addToRequestQueue(stringRequest);
        Log.i("url", stringRequest.getUrl());
    }

    /**
     * Expects an object with a boolean error flag; when the flag is false, data holds the records,
     * and when it is true, message holds the text for the error panel.
     */
    private void parseJsonFeed(String response) {
        Log.i("response", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Rows from an earlier load are cleared first, so a refresh replaces the list
                // instead of appending to it.
                layout_files_list.removeAllViews();

                List<File> files = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    File file = new File();
                    // Each get call throws JSONException if its key is missing, which aborts the
                    // whole loop and shows the exception text on the error panel.
                    file.setTrack_id(obj.getInt("id"));
                    file.setFrom_department_name(obj.getString("fromdept"));
                    file.setFrom_section_name(obj.getString("fromuser"));
                    file.setTo_section_name(obj.getString("touser"));
                    file.setDate_time(obj.getString("received_date"));
                    file.setBar_code(obj.getString("barcode"));
                    file.setFile_type(obj.getString("filetype"));
                    file.setSubject(obj.getString("subject"));
                    file.setFlag(obj.getString("flag"));
                    // Only the exact string "1" marks a record as blinking; any other flag value,
                    // including "null", leaves it steady.
                    file.setBlink(file.getFlag().equals("1"));
                    file.setDays(obj.getString("days"));

                    /**
                     * Adding item to array list
                     */
                    files.add(file);
                    /**
                     * Adding item to layout
                     */
                    layout_files_list.addView(generate_file_layout(FTSFileActivity.this, file));

                    // Divider lines appear only when there are three or more records, and never
                    // after the last row. For example, 3 records give 2 dividers, and 2 records
                    // give none.
                    if (jsonArray.length() > 2) {

                        if (i < jsonArray.length() - 1) {

                            View line = new View(FTSFileActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel((float) 0.8, FTSFileActivity.this));
                            params.setMargins((int) Utils.convertDpToPixel((float) 20, FTSFileActivity.this), 0, (int) Utils.convertDpToPixel((float) 20, FTSFileActivity.this), 0);
                            line.setLayoutParams(params);
                            line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_files_list.addView(line);
                            Log.i("line", "added");
                        }
                    }

                }
                // An empty data array passes the loop without adding rows and falls through to the
                // empty panel.
                if (files.size() > 0) {

                    showList();
                } else {
                    showEmpty("No record found");
                }
            } else {
                showError(jsonObject.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or missing key lands here, and rows already added stay hidden
            // behind the error panel.
            showError(e.getMessage());
        }
    }

    /**
     * Inflates one row and fills it from the record; the days and barcode fields treat the literal
     * text "null" as absent, because getString on a JSON null returns that text.
     */
    private View generate_file_layout(final Context context, File file) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View r = inflater.inflate(R.layout.layout_item_fts_file, null);
        RelativeLayout layoutitemfile = (RelativeLayout) r.findViewById(R.id.layout_fts_item);
        LinearLayout layout_file_click = (LinearLayout) layoutitemfile.findViewById(R.id.layout_fts_item_click);
        TextView file_date = (TextView) layoutitemfile.findViewById(R.id.txt_file_date);
        TextView file_month = (TextView) layoutitemfile.findViewById(R.id.txt_file_month);
        TextView file_year = (TextView) layoutitemfile.findViewById(R.id.txt_file_year);
        TextView file_subject = (TextView) layoutitemfile.findViewById(R.id.txt_file_subject);
        TextView file_type = (TextView) layoutitemfile.findViewById(R.id.txt_file_type);
        TextView file_days = (TextView) layoutitemfile.findViewById(R.id.txt_file_days);
        TextView file_from_dept_section = (TextView) layoutitemfile.findViewById(R.id.txt_file_from_dept_section);
        TextView file_barcode = (TextView) layoutitemfile.findViewById(R.id.txt_file_barcode);
        FrameLayout layout_barcode = (FrameLayout) layoutitemfile.findViewById(R.id.layout_barcode);
        LinearLayout layout_overdue = (LinearLayout) layoutitemfile.findViewById(R.id.layout_overdue);

        // Blinking rows show the overdue badge with an animation; other rows use INVISIBLE rather
        // than GONE, so the badge still reserves its space and every row keeps the same layout.
        if (file.isBlink()) {
            layout_overdue.setVisibility(View.VISIBLE);
            layout_overdue.setAnimation(Utils.getBlinkAnimation());
        } else {
            layout_overdue.setVisibility(View.INVISIBLE);
        }

        file_subject.setText(file.getSubject());
        file_type.setText(file.getFile_type());
        // For example, a days value of "12" is shown as is, while "null" shows 0.
        if (!file.getDays().equals("null"))
            file_days.setText(String.valueOf(file.getDays()));
        else
            file_days.setText("0");
        file_from_dept_section.setText(file.getFrom_department_name() + " | " + file.getFrom_section_name());
        layout_barcode.setVisibility(View.VISIBLE);
        // The barcode panel is reset to visible, then hidden only when no code exists; a present
        // code is trimmed and upper-cased before display.
        if (!file.getBar_code().equals("null"))
            file_barcode.setText(file.getBar_code().trim().toUpperCase());
        else {
            layout_barcode.setVisibility(View.GONE);
        }

        // received_date must match this pattern exactly; on a ParseException the date, month and
        // year views keep their layout text and the row is still added.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(file.getDate_time());
            Log.i("d", d.toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            // DATE, MONTH, YEAR
            int date = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // Pads single-digit days with a leading zero, so the 5th shows as 05 and the 25th as
            // 25.
            file_date.setText((date < 10) ? "0" + date : "" + date);
            // The zero-based month index selects the label, so index 2 shows MAR.
            file_month.setText(months[month]);
            file_year.setText("" + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Set Tag on a layout for opening new activity
        layout_file_click.setTag(new String[]{String.valueOf(file.getTrack_id()), file.getSubject()});
        // The record's ID and subject are stored in the view's tag, so the listener reads them
        // back from the clicked view rather than from the loop variable.
        layout_file_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag order is fixed: element 0 is the track ID string and element 1 is the
                // subject, passed to TrackFTSActivity under these two keys.
                String[] file = (String[]) v.getTag();
                Intent intent = new Intent(FTSFileActivity.this, TrackFTSActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("track_id", file[0]);
                bundle.putString("file_subject", file[1]);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        return r;
    }

    /**
     * Builds a custom colored banner inside crouton_view. Any banner still showing is cancelled
     * first, so repeated failures do not stack banners.
     */
    private void showCrouton(int color, String text) {
        // Inflate the crouton layout.
        View v = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView title = (TextView) v.findViewById(R.id.txtInfoCrouton);
        title.setText(text);
        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(this, v, crouton_view);
        crouton.show();
    }

    /**
     * Reports true when either the mobile or the Wi-Fi network is connected or connecting; a
     * missing network type counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConn = false, isWifiConn = false;
        if (mobile != null)
            isMobileConn = mobile.isConnectedOrConnecting();

        if (wifi != null)
            isWifiConn = wifi.isConnectedOrConnecting();

        if (isWifiConn || isMobileConn)
            return true;
        else
            return false;
    }

    /**
     * Each show* method makes exactly one of the four panels visible and sets the other three to
     * GONE.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_files_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * The message replaces the error text every time, whether it comes from the server, from a
     * JSON exception or from the network callback.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_files_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Only the visibility changes here; the text of the empty panel is left as it is.
     */
    public void showEmpty(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_files_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after parsing has added at least one row.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_files_list.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
