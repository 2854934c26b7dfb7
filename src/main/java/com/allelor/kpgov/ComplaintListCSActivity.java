/*
 * Shows a paged list of complaints for one department, filtered by a status code passed in the
 * launching intent. onCreate picks an endpoint, a label and one of two adapters from that code,
 * then calls loadFirstPage; scrolling to the end calls loadNextPage through the pagination
 * listener. Both loaders POST the department id and currentPage, parse the JSON "data" object, and
 * append ComplaintData rows to the active adapter. For status 6 and 7 the feedback-shaped parsers
 * are used instead. The fields isLoading, isLastPage, currentPage, TOTAL_PAGES and
 * pageRequestGeneration are shared between the listeners and the response callbacks, and the show*
 * methods make one screen state visible at a time.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.allelor.adapters.ComplaintListCSAdapter;
import com.allelor.adapters.ComplaintListSatisfiedCSAdapter;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.ComplaintData;
import com.allelor.main.AppController;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.PaginationScrollListener;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListCSActivity extends AppCompatActivity implements PaginationAdapterCallback {

    private RecyclerView complaint_recycler_view;

    private RelativeLayout crouton_view;

    private Crouton crouton;

    private LinearLayoutManager linearLayoutManager;

    private SharedPreferences pref;

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar, subtitle_actionBar;

    private LayoutInflater inflater;

    private View view;

    private LinearLayout layout_complaint_list, layout_main_complaint_list;

    private LinearLayout layout_empty, layout_progress, layout_error;
    private ImageView empty_icon;
    private TextView txtError;
    private Button btnRetry, btnRefresh;
    private RelativeLayout layout_actionBar;

    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;

    /**
     * Page numbers start at 1, and every reset (refresh, retry, empty-state refresh) puts
     * currentPage back to this value before loading.
     */
    private static final int PAGE_START = 1;
    /**
     * isLoading is set when a next page is requested and cleared when a non-empty page arrives or
     * a first-page load starts; the scroll listener reads it through its isLoading override.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 5 but is overwritten from the server's "last_page" on every successful non-empty
     * page, so only the server value drives the footer and last-page decisions.
     */
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    /**
     * Bumped by each loadFirstPage call; loadNextPage captures the value when it starts so its
     * callbacks can tell whether a newer first-page load has happened since.
     */
    private int pageRequestGeneration = 0;

    /**
     * Only one of these two adapters is attached at a time: complaintAdapter by default, and
     * complaintListSatisfiedCSAdapter for status 6 and 7, which is the only case where it is
     * created.
     */
    private ComplaintListCSAdapter complaintAdapter;
    private ComplaintListSatisfiedCSAdapter complaintListSatisfiedCSAdapter;
    private ArrayList<ComplaintData> complaint_list = new ArrayList<ComplaintData>();

    /**
     * Status code from the intent (0 to 7). It selects the endpoint, the label and the adapter,
     * and at response time it chooses between the feedback parsers and the complaint parsing.
     */
    private int status = 0;
    private String CURRENT_URL = "";
    private String department_id = "";
    /**
     * Label copied into each row's complaint status; "All" is also checked while parsing to take
     * the per-row status and color from the server instead.
     */
    private String status_text="";

    /**
     * Wires the views and listeners, reads the intent extras, selects the endpoint and adapter,
     * and then starts the first load as its last step, so every field the request and the
     * callbacks read is already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list_cs);

        Toolbar toolbar = findViewById(R.id.toolbar);

        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        // The custom action-bar button acts as back and closes the screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        Bundle bundle = getIntent().getExtras();

       inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_item_complaint, null);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        refreshLayout = findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // A pull-to-refresh restarts from page 1; loadFirstPage sees isRefreshing() as true and so
        // leaves the progress layout hidden.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                currentPage = PAGE_START;
                loadFirstPage();
            }
        });

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);
        btnRetry = findViewById(R.id.error_retry);
        // The retry button on the error layout and the refresh button on the empty layout both
        // restart at page 1 in the same way as pull-to-refresh.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = PAGE_START;
                loadFirstPage();
            }
        });
        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = PAGE_START;
                loadFirstPage();
            }
        });
        txtError = findViewById(R.id.error_text);
        empty_icon = findViewById(R.id.empty_icon);

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        complaint_recycler_view = (RecyclerView) findViewById(R.id.complaint_recycler_view);
        complaint_recycler_view.setHasFixedSize(true);
        complaint_recycler_view.setNestedScrollingEnabled(false);

        title_actionBar.setText("Complaints list");

        // The default adapter is attached before the extras are read, so the status 6 and 7
        // branches below can replace it.
        complaintAdapter = new ComplaintListCSAdapter(this);
        complaint_recycler_view.setAdapter(complaintAdapter);

        // Without extras, status stays 0 and department_id stays empty, and neither CURRENT_URL
        // nor status_text is set by this block.
        if (bundle != null) {
            status = bundle.getInt("status");
            department_id = bundle.getString("department_id");

            subtitle_actionBar.setText(bundle.getString("department_title"));
            subtitle_actionBar.setVisibility(View.VISIBLE);
            title_actionBar.setText(bundle.getString("title"));

            // Each status code from 0 to 7 maps to its own endpoint and display label; 6 and 7
            // (satisfied and unsatisfied feedback) also swap in the feedback adapter, because
            // their rows carry feedback fields rather than complaint details.
            if (status == 0) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-lists";
                status_text = "All";
            } else if (status == 1) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-new";
                status_text = "New";
            } else if (status == 2) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-inprocess";
                status_text = "In-process";
            } else if (status == 3) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-resolved";
                status_text = "Resolved";
            } else if (status == 4) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-escalated";
                status_text = "Escalated";
            } else if (status == 5) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-super-escalated";
                status_text = "Super escalated";
            } else if (status == 6) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-feedback-satisfied";
                status_text = "Satisfied";
                complaintListSatisfiedCSAdapter = new ComplaintListSatisfiedCSAdapter(this);
                complaint_recycler_view.setAdapter(complaintListSatisfiedCSAdapter);
            } else if (status == 7) {
                CURRENT_URL = "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-feedback-unsatisfied";
                status_text = "Un-satisfied";
                complaintListSatisfiedCSAdapter = new ComplaintListSatisfiedCSAdapter(this);
                complaint_recycler_view.setAdapter(complaintListSatisfiedCSAdapter);
            }
        }

        linearLayoutManager = new LinearLayoutManager(this);
        complaint_recycler_view.setLayoutManager(linearLayoutManager);
        // The pagination listener asks for more items through loadMoreItems and reads the total
        // page count, the last-page flag and the loading flag from these overrides.
        complaint_recycler_view.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {

            @Override
            protected void loadMoreItems() {
                // The page number is advanced before the request is built, and getParams reads
                // currentPage later, so the request asks for the new page; a failed page keeps
                // this number, which lets retryPageLoad ask for the same page again.
                isLoading = true;
                currentPage += 1;
                loadNextPage();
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
        complaint_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    //enable swipe refresh if user is at first item in recyclerview
                    refreshLayout.setEnabled(true);
                } else {
                    //Else, need to disable swipe refresh
                    refreshLayout.setEnabled(false);
                }

            }
        });
        // Installs the refresh listener once more with the same behavior as the earlier one: reset
        // to page 1 and reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                currentPage = PAGE_START;
                loadFirstPage();
            }
        });

        // The first page is only requested after the pagination and refresh listeners are
        // attached.
        loadFirstPage();
    }

    /**
     * Loads page currentPage (callers reset it to 1 first), replaces the adapter contents, and
     * decides whether a loading footer is needed.
     */
    private void loadFirstPage() {
        // Incrementing the generation makes any next-page request still in flight discard its
        // result, so an older page cannot be appended after this reload clears the list.
        pageRequestGeneration++;
        isLoading = false;
        isLastPage = false;
        // During a swipe refresh the swipe spinner is the only indicator; otherwise the
        // full-screen progress layout replaces the list.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        StringRequest strRequest = new StringRequest(Request.Method.POST, CURRENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The refresh spinner is stopped before parsing so it ends on success and
                        // on a parse failure alike.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        if (response == null)
                            return;

                        // Feedback statuses have a different row shape and are handled by
                        // parseResponse with the feedback adapter.
                        if(status==6 || status==7)
                        {
                            parseResponse(response);
                        }
                        else {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                if (responseObject.getInt("success") == 1) {
                                    List<ComplaintData> results = new ArrayList<ComplaintData>();
                                    // Clearing happens only after "success" equals 1, so an
                                    // invalid response keeps the old rows in the adapter, although
                                    // showError then hides the list.
                                    complaintAdapter.clear();
                                    JSONObject jsonObject = responseObject.getJSONObject("data");
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        ComplaintData cs = new ComplaintData();

                                        cs.setId(obj.getInt("id"));
                                        cs.setComplaint_code(obj.getString("complaint_code"));
                                        cs.setDetails(obj.getString("details"));

                                        JSONObject obj_category = obj.getJSONObject("category");
                                        cs.setCategory(obj_category.getString("title"));
                                        cs.setComplaint_status(status_text);
                                        // For the "All" list the label "All" would tell the user
                                        // nothing, so each row's own status and status color come
                                        // from the server instead.
                                        if(status_text.equals("All")){
                                            cs.setComplaint_status(obj.getString("complaint_status"));
                                            cs.setComplaint_status_color(obj.getString("complaint_status_color"));
                                        }
                                        cs.setComplaint_date(obj.getString("complaint_created_at"));

                                        results.add(cs);
                                    }

                                    // An empty "data" array shows the empty layout and leaves
                                    // TOTAL_PAGES and isLastPage unchanged.
                                    if (results.size() > 0) {
                                        complaintAdapter.addAll(results);
                                        showList();
                                        TOTAL_PAGES = jsonObject.getInt("last_page");
                                        // A footer is added only if more pages exist; for example,
                                        // with last_page 3 on page 1, 1 < 3 adds the footer, while
                                        // last_page 1 marks the list as finished.
                                        if (currentPage < TOTAL_PAGES)
                                            complaintAdapter.addLoadingFooter();
                                        else
                                            isLastPage = true;
                                    } else {
                                        showEmpty(R.drawable.icon_complaints_menu_new, "No data found, try again");
                                    }
                                } else {
                                    // A payload whose "success" is not 1 shows both a banner and
                                    // the full error layout, whose retry button reloads page 1.
                                    showCrouton(R.color.not_connected, "Invalid response from server, try again");
                                    showError("Invalid response from server, try again");
                                }
                            } catch (JSONException e) {
                                // A missing key or wrong type anywhere in the payload, including
                                // in a single row, abandons the whole page and shows the exception
                                // message.
                                e.printStackTrace();
                                showCrouton(R.color.not_connected, e.getMessage());
                                showError(e.getMessage());
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts (after the retry policy below is used up) end here;
                // the refresh spinner is stopped and the error layout offers a retry.
                error.printStackTrace();

                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            // Volley calls this when it builds the form body, so the page sent is whatever
            // currentPage holds at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("department_id", department_id);
                params.put("page", String.valueOf(currentPage));
                Log.i("params", params.toString());
                return params;
            }
        };

        // Caching is disabled so a refresh or retry always goes to the network instead of
        // replaying an earlier page.
        strRequest.setShouldCache(false);
        // Each attempt may take up to 30000 ms, with one retry at the default backoff multiplier
        // before the error listener is called.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * First-page parser for the feedback lists (status 6 and 7). It uses the same envelope as the
     * complaint lists ("success", then "data.data" and "data.last_page"), but its rows hold
     * feedback fields.
     */
    private void parseResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.getInt("success") == 1) {
                List<ComplaintData> results = new ArrayList<ComplaintData>();
                complaintListSatisfiedCSAdapter.clear();
                JSONObject jsonObject = responseObject.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ComplaintData cs = new ComplaintData();

                    // Feedback rows identify the complaint by "complaint_id" rather than "id", and
                    // their date is the feedback date.
                    cs.setId(obj.getInt("complaint_id"));
                    cs.setCitizen_feedback(obj.getString("citizen_feedback"));
                    cs.setComplaint_status(status_text);
                    cs.setResolution_status(obj.getString("resolution_status"));
                    cs.setSatisfaction_status(obj.getString("satisfaction_status"));
                    cs.setRating_star(obj.getInt("stars"));
                    cs.setComplaint_date(obj.getString("feedback_date"));

                    results.add(cs);
                }

                // The footer and last-page logic is the same as on the complaint path: a footer
                // while currentPage < last_page, otherwise the list is marked finished.
                if (results.size() > 0) {
                    complaintListSatisfiedCSAdapter.addAll(results);
                    showList();
                    TOTAL_PAGES = jsonObject.getInt("last_page");
                    if (currentPage < TOTAL_PAGES)
                        complaintListSatisfiedCSAdapter.addLoadingFooter();
                    else
                        isLastPage = true;
                } else {
                    showEmpty(R.drawable.ic_complaints, "No data found, try again");
                }
            } else {
                showCrouton(R.color.not_connected, "Invalid response from server, try again");
                showError("Invalid response from server, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, e.getMessage());
            showError(e.getMessage());
        }
    }

    /**
     * Next-page parser for the feedback lists. It appends to the existing rows instead of clearing
     * them, and reports failures inside the list through the adapter's retry footer rather than
     * the full-screen error layout.
     */
    private void parseResponse_next(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.getInt("success") == 1) {
                List<ComplaintData> results = new ArrayList<ComplaintData>();
                JSONObject jsonObject = responseObject.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ComplaintData cs = new ComplaintData();

                    cs.setId(obj.getInt("complaint_id"));
                    cs.setCitizen_feedback(obj.getString("citizen_feedback"));
                    cs.setComplaint_status(status_text);
                    cs.setResolution_status(obj.getString("resolution_status"));
                    cs.setSatisfaction_status(obj.getString("satisfaction_status"));
                    cs.setRating_star(obj.getInt("stars"));
                    cs.setComplaint_date(obj.getString("feedback_date"));

                    results.add(cs);
                }

                if (results.size() > 0) {
                    // The footer is removed before the new rows are appended so that it does not
                    // stay in the middle of the list, and it is added back at the end below if
                    // more pages remain.
                    complaintListSatisfiedCSAdapter.removeLoadingFooter();
                    isLoading = false;
                    complaintListSatisfiedCSAdapter.addAll(results);

                    TOTAL_PAGES = jsonObject.getInt("last_page");
                    // Here the last page is detected by equality; for example, page 3 with
                    // last_page 3 sets isLastPage, and any other page adds a footer again.
                    if (currentPage != TOTAL_PAGES)
                        complaintListSatisfiedCSAdapter.addLoadingFooter();
                    else
                        isLastPage = true;
                } else {
                    // An empty page only removes the footer; TOTAL_PAGES and isLastPage keep their
                    // earlier values.
                    complaintListSatisfiedCSAdapter.removeLoadingFooter();
                }
            } else {
                showCrouton(R.color.not_connected, "Invalid response from server, try again");
                // A failed next page keeps the rows already loaded and shows a retry footer;
                // tapping it reaches retryPageLoad, which asks for the same currentPage.
                complaintListSatisfiedCSAdapter.showRetry(true, "Invalid response from server, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, e.getMessage());
            complaintListSatisfiedCSAdapter.showRetry(true, "Invalid response from server, try again");
        }
    }


    /**
     * Requests page currentPage, which the scroll listener has already advanced, and appends the
     * result to whichever adapter the status selected.
     */
    private void loadNextPage() {
        // Example: a next-page request starts with generation 3, then the user pulls to refresh
        // and the generation becomes 4; when the old response arrives, 3 != 4 and it is ignored.
        final int requestGeneration = pageRequestGeneration;

        StringRequest strRequest = new StringRequest(Request.Method.POST, CURRENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This check runs before any other work, so a stale response cannot touch
                        // the adapters or the flags that the newer first-page load has reset.
                        if (requestGeneration != pageRequestGeneration)
                            return;
                        if (response == null)
                            return;
                        // Feedback statuses go to parseResponse_next; the inline branch mirrors it
                        // for complaint rows and uses the same JSON keys as the first-page
                        // complaint parsing.
                        if(status==6 || status==7)
                        {
                            parseResponse_next(response);
                        } else {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                if (responseObject.getInt("success") == 1) {
                                    List<ComplaintData> results = new ArrayList<ComplaintData>();
                                    JSONObject jsonObject = responseObject.getJSONObject("data");
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        ComplaintData cs = new ComplaintData();

                                        cs.setId(obj.getInt("id"));
                                        cs.setComplaint_code(obj.getString("complaint_code"));
                                        cs.setDetails(obj.getString("details"));

                                        JSONObject obj_category = obj.getJSONObject("category");
                                        cs.setCategory(obj_category.getString("title"));
                                        cs.setComplaint_status(status_text);
                                        if(status_text.equals("All")){
                                            cs.setComplaint_status(obj.getString("complaint_status"));
                                            cs.setComplaint_status_color(obj.getString("complaint_status_color"));
                                        }
                                        cs.setComplaint_date(obj.getString("complaint_created_at"));

                                        results.add(cs);
                                    }

                                    if (results.size() > 0) {
                                        // The footer is removed, the loading flag is cleared, and
                                        // then the rows are appended, so the list ends with real
                                        // items before any new footer is added.
                                        complaintAdapter.removeLoadingFooter();
                                        isLoading = false;
                                        complaintAdapter.addAll(results);

                                        TOTAL_PAGES = jsonObject.getInt("last_page");
                                        // Page 3 of last_page 3 sets isLastPage, which the scroll
                                        // listener reads to stop asking; any other page adds a
                                        // footer again.
                                        if (currentPage != TOTAL_PAGES)
                                            complaintAdapter.addLoadingFooter();
                                        else
                                            isLastPage = true;
                                    } else {
                                        // An empty page removes the footer without appending any
                                        // rows.
                                        complaintAdapter.removeLoadingFooter();
                                    }
                                } else {
                                    showCrouton(R.color.not_connected, "Invalid response from server, try again");
                                    // Errors on later pages stay inside the list as a retry
                                    // footer, so the rows already loaded remain visible.
                                    complaintAdapter.showRetry(true, "Invalid response from server, try again");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showCrouton(R.color.not_connected, e.getMessage());
                                complaintAdapter.showRetry(true, "Invalid response from server, try again");
                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The stack trace is printed before this check, but a stale failure shows no
                // banner and no retry footer.
                if (requestGeneration != pageRequestGeneration)
                    return;
                showCrouton(R.color.not_connected, "Unable to connect");
                // The retry footer goes to the adapter that matches the status, because only that
                // adapter is attached to the list.
                if (status == 6 || status == 7)
                    complaintListSatisfiedCSAdapter.showRetry(true, "Unable to connect, try again");
                else
                    complaintAdapter.showRetry(true, "Unable to connect, try again");
            }
        }) {
            // Same form body as the first-page request; currentPage is read when Volley builds the
            // body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("department_id", department_id);
                params.put("page", String.valueOf(currentPage));
                Log.i("params", params.toString());
                return params;
            }
        };

        strRequest.setShouldCache(false);
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest);
    }


    /**
     * Shows a colored banner with msg inside crouton_view by inflating a custom layout and setting
     * its background color and text.
     */
    private void showCrouton(int color, String msg) {
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout bg_view = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        bg_view.setBackgroundColor(getResources().getColor(color));
        TextView txtInfo = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtInfo.setText(msg);
        // Any banner still on screen is cancelled first, so quick successive errors replace each
        // other instead of queueing.
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true if the mobile or the Wi-Fi network reports connected-or-connecting; a network
     * type the device does not have (null info) counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobile = false, isWifi = false;
        if (netMobile != null && netMobile.isConnectedOrConnecting())
            isMobile = true;
        if (netWifi != null && netWifi.isConnectedOrConnecting())
            isWifi = true;

        if (isMobile || isWifi) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The four show* methods each make one of progress, error, list or empty visible and hide the
     * other three, so the most recent call decides what the screen shows.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(text);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(int icon, String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(icon);
        // Any background from the layout is cleared so only the given icon drawable is shown.
        empty_icon.setBackground(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        complaint_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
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
     * Called back from an adapter's retry footer; it does not change currentPage, so the page that
     * failed is requested again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }
}
