/*
 * Shows a drill-down report as a list in one of three modes chosen by the launching intent:
 * departments, one department's users, or one user's submissions. onCreate parses the first
 * response passed in the extras. fetch re-requests the same level for retry, refresh and
 * swipe-to-refresh, then routes the body to that mode's parser. onDepartmentClick and
 * onUserItemClick post the next level's request and, on success, start a new instance of this
 * activity with the body and filters in its extras. Each parser refills the shared item list,
 * loads it into the mode's adapter and switches among the progress, error, empty and list layouts.
 */
package com.allelor.kpgov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.adapters.GGFListAdapter;
import com.allelor.adapters.GGFUserListAdapter;
import com.allelor.data.GGFItem;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.DividerItemDecoration;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.PaginationScrollListener;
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
 * Response and error listeners run on the main thread under Volley's default delivery, so the
 * parsers touch views directly. getParams and getHeaders are read when a request is sent, so they
 * pick up the field values current at that moment.
 */
public class GGFListActivity extends AppCompatActivity implements PaginationAdapterCallback {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView ggf_recycler_view;
    private SwipeRefreshLayout refreshLayout;
    private CustomProgressDialogFragment progressDialogFragment;

    // Index from which pagination starts
    private static final int PAGE_START = 1;
    // Indicates if the next page is loading
    private boolean isLoading = false;

    // If current page is the last page (Pagination will stop after this page load)
    private boolean isLastPage = false;

    // Total number of pages to load
    private int TOTAL_PAGES = 5;

    // indicates the current page which Pagination is fetching.
    private int currentPage = PAGE_START;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private RelativeLayout crouton_view;
    private TextView txtError, txtEmpty;
    private ImageView error_icon, empty_icon;
    private Button btnRetry, btnRefresh;
    /**
     * Holds the stored user id and JWT, read on every request for the user_id parameter and the
     * bearer header; a missing value is sent as an empty string.
     */
    private SharedPreferences pref;
    /**
     * Scratch list shared by all three parsers: cleared before each non-empty report is parsed,
     * then handed to the adapter with addAll.
     */
    private List<GGFItem> list_ggf_items = new ArrayList<>();
    /**
     * Raw body of the last report received, first from the extras and later from each successful
     * fetch.
     */
    String responseData;
    /**
     * Held in the display form MMMM dd, yyyy and converted to yyyy-MM-dd for every request; passed
     * unchanged to deeper screens through their extras.
     */
    private String from_date = "", to_date = "";
    private String entry_period_id = "";
    /**
     * department_id stays all unless the extras name one; selected_user_id is sent by fetch only
     * in submissions mode.
     */
    private String department_id = "all", selected_user_id = "";
    /**
     * Mode flags, set once in onCreate; fetch picks both the endpoint and the parser from them,
     * testing userDataSubmit before userData.
     */
    private boolean data = false, userData = false, userDataSubmit = false;
    private GGFListAdapter ggfListAdapter;
    /**
     * Created only in submissions mode, where it replaces ggfListAdapter on the recycler view.
     */
    private GGFUserListAdapter ggfUserListAdapter;
    private RelativeLayout layout_actionBar;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView txt_user_title;
    //progress hud animation
    KProgressHUD progressHUD;
    /**
     * Last crouton shown, kept so showCrouton can cancel it before showing the next one.
     */
    private Crouton crouton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggf_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Created once and reused by both drill-down requests, which set its style just before
        // each show.
        progressHUD = KProgressHUD.create(this);

        /*get actionBar components*/
        layout_actionBar = findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        title_actionBar = findViewById(R.id.title_actionBar);
        // Finishes this level only; earlier levels remain on the back stack, since each drill-down
        // starts a new instance with a plain startActivity.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        crouton_view = findViewById(R.id.crouton_layout);
        // Read without a null check below: the mode and filters all come from these extras.
        Bundle bundle = getIntent().getExtras();

        // Placeholder until a parser sets the title from the response.
        title_actionBar.setText("Report data");

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);

        btnRetry = findViewById(R.id.error_retry);
        // Retry and refresh both reuse fetch, so they request the current mode's report again with
        // the same filters.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetch();
            }
        });

        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetch();
            }
        });

        txtError = findViewById(R.id.error_text);
        txtEmpty = findViewById(R.id.empty_text);
        empty_icon = findViewById(R.id.empty_icon);
        error_icon = findViewById(R.id.error_icon);

        refreshLayout = findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        ggf_recycler_view = findViewById(R.id.ggf_recycler_view);
        ggf_recycler_view.setHasFixedSize(true);
        ggf_recycler_view.setNestedScrollingEnabled(false);
        txt_user_title = findViewById(R.id.txt_user_title);

        // Default adapter for the department and user-list modes; submissions mode swaps it out in
        // onCreate before parsing.
        ggfListAdapter = new GGFListAdapter(this);
        ggf_recycler_view.setAdapter(ggfListAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        ggf_recycler_view.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ggf_recycler_view.getContext(), linearLayoutManager.getOrientation());

        // The listener decides when to call loadMoreItems from the flags returned here;
        // loadMoreItems itself only marks loading and advances currentPage.
        ggf_recycler_view.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // Swipe-to-refresh is enabled only while the first row is fully visible, so a downward
        // drag further into the list scrolls it instead of starting a refresh.
        ggf_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });

        // With refreshing set before fetch, both fetch and the parser skip the full-screen
        // progress layout, so the swipe spinner is the only indicator; the parser or a fetch
        // listener clears it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                currentPage = PAGE_START;
                fetch();
            }
        });

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);

        // Which of the three modes this screen runs is set by the extras. "response" without
        // "users" is the department report. "users" with "data_submit" is one user's submissions.
        // "users" alone is the user list. Exactly one of data, userData or userDataSubmit is set,
        // so retry and refresh fetch this level's report again and run only the matching parser.
        department_id = bundle.getString("department_id", "all");
        // Only a user-row drill-down puts selected_user_id in the extras; the other modes get an
        // empty string.
        selected_user_id = bundle.getString("selected_user_id", "");
        // Without a response extra no flag is set and no parser runs, so the layouts stay as
        // inflated.
        if (bundle.containsKey("response")) {
            if (!bundle.containsKey("users")) {
                responseData = bundle.getString("response");
                from_date = bundle.getString("from_date");
                to_date = bundle.getString("to_date");
                entry_period_id = bundle.getString("entry_period_id");
                data = true;
                Log.i("response", responseData);
                // Parsed straight from the extras, so the first load needs no network call of its
                // own.
                getData(responseData);
            } else if (bundle.containsKey("users")) {
                if (bundle.containsKey("data_submit")) {
                    responseData = bundle.getString("response");
                    from_date = bundle.getString("from_date");
                    to_date = bundle.getString("to_date");
                    txt_user_title.setText(bundle.getString("user_title"));
                    entry_period_id = bundle.getString("entry_period_id");
                    userDataSubmit = true;
                    // Created here because only this mode shows submission rows.
                    ggfUserListAdapter = new GGFUserListAdapter(this);
                    ggf_recycler_view.setAdapter(ggfUserListAdapter);
                    getData_usersSubmit(responseData);
                } else {
                    responseData = bundle.getString("response");
                    userData = true;
                    from_date = bundle.getString("from_date");
                    to_date = bundle.getString("to_date");
                    entry_period_id = bundle.getString("entry_period_id");
                    getData_users(responseData);
                }
            }

        }
    }

    /**
     * Fetches this level's report again with the request that opened it, then parses it as on
     * opening.
     */
    private void fetch() {
        // During a swipe refresh the spinner is already visible, so the progress layout appears
        // only for button-triggered fetches.
        if (!refreshLayout.isRefreshing())
            showProgress();
        // The path follows the mode flags: user-data-report for submissions,
        // department-user-pendency for the user list, and department-wise-pendency otherwise,
        // which is department mode.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/employees/portal/v1/sifkp/"
                + (userDataSubmit ? "user-data-report" : userData ? "department-user-pendency" : "department-wise-pendency"),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseData = response;
                if (data)
                    getData(responseData);
                if (userData)
                    getData_users(responseData);
                if (userDataSubmit)
                    getData_usersSubmit(responseData);
                // Cleared here as well as in the parsers, because their empty, server-error and
                // exception paths leave the spinner running.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                // The error layout offers the retry button, and the crouton repeats the message as
                // a banner.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Utils turns the stored display date back into yyyy-MM-dd for the server; both
                // drill-down requests use the same conversion.
                params.put("from_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", from_date));
                params.put("to_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", to_date));
                params.put("entry_period_id", entry_period_id);
                params.put("department_id", department_id);
                // The id stored in preferences; the user whose submissions are shown goes
                // separately in selected_user_id.
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                if (userDataSubmit)
                    params.put("selected_user_id", selected_user_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's base headers and overwrites Authorization with the stored
                // JWT as a bearer token.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("Authorization", "Bearer " + pref.getString(UserDetails.JWT_TOKEN, ""));
                return headers;
            }
        };
        // Caching is off, so every retry or refresh asks the server again instead of replaying an
        // earlier body.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Parses a submissions report into rows for ggfUserListAdapter. Expects an object with a
     * boolean error and, when false, a data object holding title and a report_data array; a
     * missing key throws JSONException, whose message then fills the error layout.
     */
    private void getData_usersSubmit(String response) {
        // The parse is synchronous and each path ends in showList, showEmpty or showError, so this
        // progress state is replaced before the method returns.
        if (!refreshLayout.isRefreshing())
            showProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                JSONObject data = jsonObject.getJSONObject("data");
                ((TextView) findViewById(R.id.toolbar_title)).setText(data.getString("title"));
                title_actionBar.setText(data.getString("title"));
                JSONArray request_array = data.getJSONArray("report_data");
                // An empty report_data skips the clearing below, so older rows stay in the adapter
                // but are hidden behind the empty layout.
                if (request_array.length() > 0) {
                    // The scratch list and the adapter are both cleared first, so a refresh
                    // replaces rows instead of appending to them.
                    list_ggf_items.clear();
                    ggfUserListAdapter.clear();
                    ggfUserListAdapter.notifyDataSetChanged();
                    for (int i = 0; i < request_array.length(); i++) {
                        JSONObject dataObject = request_array.getJSONObject(i);
                        GGFItem item = new GGFItem();

                        item.setUser_id(dataObject.getInt("user_id"));
                        item.setUser_title(dataObject.getString("user_title"));
                        item.setData_point_title(dataObject.getString("data_point_title"));

                        // Android's org.json getString returns the text null for a JSON null, so
                        // this lowercase comparison catches both a JSON null and a literal null
                        // string in any letter case.
                        if (!dataObject.getString("submitted_date").toLowerCase().equals("null")) {
                            // The yyyy-MM-dd HH:mm:ss timestamp is parsed twice, once into MMMM
                            // dd, yyyy and once into h:mm a, and the two are joined with at: a
                            // full month name, day and year followed by at and a 12-hour time with
                            // AM or PM.
                            String date = Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy", dataObject.getString("submitted_date"));
                            String time = Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "h:mm a", dataObject.getString("submitted_date"));
                            item.setSubmitted_date(date + " at " + time);
                        } else
                            item.setSubmitted_date("null");

                        // A missing value is stored as uppercase NULL, unlike the lowercase null
                        // used for a missing date.
                        if (!dataObject.getString("submitted_value").toLowerCase().equals("null"))
                            item.setSubmitted_value(dataObject.getString("submitted_value"));
                        else
                            item.setSubmitted_value("NULL");

                        list_ggf_items.add(item);
                    }
                    if (list_ggf_items.size() > 0) {
                        ggfUserListAdapter.addAll(list_ggf_items);
                        // Stops a swipe refresh that led to this parse.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        showList();
                        // The user title from the extras is shown only in this mode and only once
                        // rows arrive.
                        txt_user_title.setVisibility(View.VISIBLE);
                        // Re-enables swipe refresh in case the scroll listener turned it off.
                        refreshLayout.setEnabled(true);
                    } else {
                        showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                    }
                } else {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            } else {
                // A server-reported error puts the server's message in a crouton, while the error
                // layout shows a fixed retry prompt.
                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                showError("Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * Parses one department's user list for ggfListAdapter, with the same envelope, clearing and
     * layout switching as getData_usersSubmit.
     */
    private void getData_users(String response) {
        if (!refreshLayout.isRefreshing())
            showProgress();

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                JSONObject data = jsonObject.getJSONObject("data");
                ((TextView) findViewById(R.id.toolbar_title)).setText(data.getString("title"));
                title_actionBar.setText(data.getString("title"));
                JSONArray request_array = data.getJSONArray("report_data");
                if (request_array.length() > 0) {
                    list_ggf_items.clear();
                    ggfListAdapter.clear();
                    ggfListAdapter.notifyDataSetChanged();
                    for (int i = 0; i < request_array.length(); i++) {
                        JSONObject dataObject = request_array.getJSONObject(i);
                        GGFItem item = new GGFItem();
                        item.setUser_id(dataObject.getInt("user_id"));
                        item.setUser_title(dataObject.getString("user_title"));
                        // The response's department field fills GGFItem's district title; getData
                        // fills that same field from district instead.
                        item.setDistrict_title(dataObject.getString("department"));
                        // Counts are read with getInt, so a missing or non-numeric count aborts
                        // the whole parse into the error layout.
                        item.setAssigned_total(dataObject.getInt("total_assigned"));
                        item.setAssigned_with_evidence(dataObject.getInt("require_evidence"));
                        item.setSubmit_total(dataObject.getInt("total_entries"));
                        item.setSubmit_with_evidence(dataObject.getInt("with_evidence"));
                        // Marks these rows as users; getData never sets this, so department rows
                        // keep GGFItem's default.
                        item.setIs_user(true);
                        list_ggf_items.add(item);
                    }
                    if (list_ggf_items.size() > 0) {
                        ggfListAdapter.addAll(list_ggf_items);
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        showList();
                        refreshLayout.setEnabled(true);
                    } else {
                        showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                    }
                } else {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            } else {
                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                showError("Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * Parses the department-level report into department rows; the department_id read here is what
     * onDepartmentClick later sends to open that department.
     */
    private void getData(String response) {
        if (!refreshLayout.isRefreshing())
            showProgress();

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                JSONObject data = jsonObject.getJSONObject("data");
                ((TextView) findViewById(R.id.toolbar_title)).setText(data.getString("title"));
                title_actionBar.setText(data.getString("title"));
                JSONArray request_array = data.getJSONArray("report_data");
                if (request_array.length() > 0) {
                    list_ggf_items.clear();
                    ggfListAdapter.clear();
                    ggfListAdapter.notifyDataSetChanged();
                    for (int i = 0; i < request_array.length(); i++) {
                        JSONObject dataObject = request_array.getJSONObject(i);
                        GGFItem item = new GGFItem();
                        item.setDepartment_id(dataObject.getInt("department_id"));
                        item.setDepartment_title(dataObject.getString("department"));
                        item.setDistrict_title(dataObject.getString("district"));
                        item.setAssigned_total(dataObject.getInt("total_assigned"));
                        item.setAssigned_with_evidence(dataObject.getInt("require_evidence"));
                        item.setSubmit_total(dataObject.getInt("total_entries"));
                        item.setSubmit_with_evidence(dataObject.getInt("with_evidence"));
                        // Only department mode reads total_pending; the user-list parser does not
                        // read it.
                        item.setPending(dataObject.getInt("total_pending"));

                        list_ggf_items.add(item);
                    }
                    if (list_ggf_items.size() > 0) {
                        ggfListAdapter.addAll(list_ggf_items);
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        showList();
                        refreshLayout.setEnabled(true);
                    } else {
                        showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                    }
                } else {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            } else {
                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                showError("Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * Opens one user's submissions: posts for that user and, on a non-null body, starts a new
     * instance of this activity in submissions mode with the body and the current filters. The HUD
     * cannot be cancelled and dims the screen at 0.5 until a listener dismisses it.
     */
    public void onUserItemClick(GGFItem item) {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        //sending request to apis
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/employees/portal/v1/sifkp/user-data-report"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressHUD.dismiss();
                // The extras match what onCreate reads: response together with users and
                // data_submit selects submissions mode, and user_title fills the header above the
                // list.
                if (response != null) {
                    Bundle b = new Bundle();
                    b.putString("response", response);
                    b.putBoolean("users", true);
                    b.putBoolean("data_submit", true);
                    b.putString("from_date", from_date);
                    b.putString("to_date", to_date);
                    b.putString("entry_period_id", entry_period_id);
                    b.putString("user_title", item.getUser_title());
                    // The current department_id is passed on, so the next screen's refresh sends
                    // the same department.
                    b.putString("department_id", department_id);
                    // Sent as a string, because onCreate reads selected_user_id back with
                    // getString.
                    b.putString("selected_user_id", String.valueOf(item.getUser_id()));
                    Intent intent = new Intent(GGFListActivity.this, GGFListActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                error.printStackTrace();
                // On failure only a crouton appears; the current list and layouts stay as they
                // were.
                showCrouton(R.color.not_connected, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("from_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", from_date));
                params.put("to_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", to_date));
                params.put("entry_period_id", entry_period_id);
                params.put("department_id", department_id);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // Taken from the given item, while fetch sends the selected_user_id field instead.
                params.put("selected_user_id", String.valueOf(item.getUser_id()));

                Log.i("params_report", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String jwt_token = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                // Authorization is removed from the base headers because they are merged in after
                // the bearer token, and putAll would otherwise overwrite it.
                params.remove("Authorization");
                headers.put("Authorization", jwt_token);
                headers.putAll(params);
                return headers;
            }
        };
//Do not cache the request
        request.setShouldCache(false);
        // Timeout of 30,000 ms, one retry and a backoff multiplier of 1, so the retry also waits
        // 30 s; a failing request can keep the HUD up for about a minute before the error listener
        // dismisses it.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens one department's user list the same way: posts with the item's department id, then
     * starts a new instance of this activity whose extras carry users without data_submit, which
     * selects user-list mode.
     */
    public void onDepartmentClick(GGFItem item) {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        //sending request to apis
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/employees/portal/v1/sifkp/department-user-pendency"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressHUD.dismiss();
                if (response != null) {
                    Bundle b = new Bundle();
                    b.putString("response", response);
                    b.putString("from_date", from_date);
                    b.putString("to_date", to_date);
                    b.putString("entry_period_id", entry_period_id);
                    b.putBoolean("users", true);
                    // The item's numeric id becomes the next screen's department_id;
                    // selected_user_id is left out, so it defaults to empty there.
                    b.putString("department_id", String.valueOf(item.getDepartment_id()));
                    Intent intent = new Intent(GGFListActivity.this, GGFListActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                error.printStackTrace();
                showCrouton(R.color.not_connected, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("from_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", from_date));
                params.put("to_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", to_date));
                params.put("entry_period_id", entry_period_id);
                // Uses the given item's department instead of this screen's department_id, which
                // may still be all.
                params.put("department_id", String.valueOf(item.getDepartment_id()));
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));

                Log.i("params_report", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String jwt_token = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                params.remove("Authorization");
                headers.put("Authorization", jwt_token);
                headers.putAll(params);
                return headers;
            }
        };
//Do not cache the request
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Each of the four show methods makes exactly one of the progress, error, empty and list views
     * visible and hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        ggf_recycler_view.setVisibility(View.GONE);
    }

    /**
     * Also receives raw JSONException messages from the parsers, not only fixed prompts.
     */
    public void showError(String errorMessage) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        txtError.setText(errorMessage);
        ggf_recycler_view.setVisibility(View.GONE);
    }

    public void showEmpty(int icon, String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        ggf_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        txtEmpty.setText(msg);
        empty_icon.setImageResource(icon);
        // Removes any background from the layout, so only the given drawable shows.
        empty_icon.setBackground(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        ggf_recycler_view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a banner from crouton_text_info, tints it with the given color resource and shows it
     * inside crouton_layout.
     */
    private void showCrouton(int color, String message) {
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = croutonView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = croutonView.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        // cancel currently displayed crouton
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(GGFListActivity.this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * Required by PaginationAdapterCallback; reloading on this screen goes through fetch, and this
     * method does nothing.
     */
    @Override
    public void retryPageLoad() {

    }

    /**
     * The platform home or up item closes this level, like the custom menu button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
