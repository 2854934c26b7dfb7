/*
 * Shows task counts in two levels, department types first and then the departments of one chosen
 * type, and opens TaskListCSActivity for a tapped department. The shared fields step, CURRENT_URL
 * and department_type_id decide which list is requested, which parse branch runs and what a row
 * tap does. getData posts the request, drops replies made stale by navigation, and hands the rest
 * to parseJsonFeed. parseJsonFeed builds one row view per item through generateList. Row taps move
 * from step 1 to step 2, and the back button, toolbar home and the system back key each move back
 * from 2 to 1 or close the screen at 1. The four show methods each make one of the progress,
 * error, empty and list panels visible and hide the other three.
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
import android.widget.ImageButton;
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
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.TaskItem;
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

public class TaskCountActivity extends AppCompatActivity {

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView subtitle_actionBar;
    private RelativeLayout layout_actionBar;
    /**
     * Current level: 1 while department types are listed, 2 while the departments of one type are
     * listed. Only these two values are reached, because row taps raise it only from 1 and the
     * back handlers lower it only from 2.
     */
    private int step = 1;
    private SharedPreferences pref;

    //Loaders
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private LinearLayout layout_empty;

    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout layout_main_task_counter;

    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    /**
     * Endpoint of the latest request. parseJsonFeed compares it with the two endpoint strings to
     * pick its branch, so it must hold exactly one of them whenever a reply is parsed.
     */
    private String CURRENT_URL = "";
    /**
     * Rebuilt on every successful parse; its size decides between the list and the empty panel.
     */
    private List<TaskItem> list_tasks_item;

    /**
     * Kept as strings so they can go straight into request params; the row click handler turns
     * them back into ints with Integer.parseInt when it launches the next screen.
     */
    private String department_type_id = "";
    private String department_id = "";
    private String subtitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_count);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getIntent().getExtras();

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same step-down logic as onBackPressed and the toolbar home item: at step 2 it
                // returns to the type list and reloads it, at step 1 it closes the screen.
                if (step > 1) {
                    if (step == 2) {
                        step--;
                        CURRENT_URL = "https://tasks.example/api/atrack/mobile-reports/department-type-wise-counts";
                        getData();
                    }
                } else {
                    finish();
                }
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);


        layout_main_task_counter = (LinearLayout) findViewById(R.id.layout_main_task_counter);
        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        // Swipe-to-refresh is enabled only while the scroll view is at the very
                        // top, so scrolling back up through a long list does not start a refresh.
                        // The listener runs only after onCreate finishes, so refreshLayout is
                        // already assigned by then.
                        if (scrollView.getScrollY() == 0)
                            refreshLayout.setEnabled(true);
                        else
                            refreshLayout.setEnabled(false);

                    }
                });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button) findViewById(R.id.error_retry);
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
        refreshLayout
                .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData checks this flag. While it is set, getData skips showProgress, so the
                // current list stays on screen under the swipe spinner instead of being replaced
                // by the progress panel.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        CURRENT_URL = "https://tasks.example/api/atrack/mobile-reports/department-type-wise-counts";
        title_actionBar.setText("All Tasks");

        subtitle = "Provincial wise";
        subtitle_actionBar.setText(subtitle);
        getData();
    }

    @Override
    public void onBackPressed() {
        // Going back from step 2 does not clear department_type_id, so later step-1 requests still
        // send the last chosen type id.
        if (step > 1) {
            if (step == 2) {
                step--;
                CURRENT_URL = "https://tasks.example/api/atrack/mobile-reports/department-type-wise-counts";
                getData();
            }
        } else {
            finish();
            // Runs after finish(); both end the activity, so the default back handling adds
            // nothing beyond what finish() already started.
            super.onBackPressed();
        }
    }

    private void getData() {
        // The subtitle stays blank until a parse succeeds; parseJsonFeed then sets it for the type
        // list and for known type ids.
        subtitle_actionBar.setText("");

        if (!refreshLayout.isRefreshing())
            showProgress();

        // The endpoint and type id are captured when the request is built. If the user navigates
        // before the reply arrives, one of them will differ at reply time. Example: tap a type,
        // then go back at once; the department reply then carries the department endpoint while
        // CURRENT_URL holds the type endpoint, so it is ignored.
        final String requestUrl = CURRENT_URL;
        final String requestTypeId = department_type_id;

        // making fresh volley request and getting json
        final StringRequest jsonReq = new StringRequest(Request.Method.POST,
                CURRENT_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Only successful replies are screened this way. The error listener below always
                // shows the error panel and the crouton.
                if (!requestUrl.equals(CURRENT_URL) || !requestTypeId.equals(department_type_id))
                    return;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                if (response != null) {
                    Log.i("response", response);
                    parseJsonFeed(response);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Every request sends the two UserDetails.IPMS_AUTHENTICATION entries and the
                // stored user id; the user id falls back to an empty string if it was never saved.
                params.put("public_key", UserDetails.IPMS_AUTHENTICATION[0]);
                params.put("hash", UserDetails.IPMS_AUTHENTICATION[1]);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // The type filter is added only when a type has been chosen, so the first step-1
                // request carries no department_type_id.
                if (!department_type_id.isEmpty())
                    params.put("department_type_id", department_type_id);
                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is off so a refresh or retry always reaches the server instead of reusing an
        // earlier reply.
        jsonReq.setShouldCache(false);

        // Adding request to volley request queue
        int socketTimeout = 25000;//25 seconds
        // The first attempt waits up to 25 seconds; retries and backoff use Volley's
        // DefaultRetryPolicy defaults for count and multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    private void parseJsonFeed(String response) {
        Log.i("response", response);
        // The branch is chosen by the URL of the latest request, not by the response's shape. A
        // late reply from an earlier request is dropped before it reaches this method.
        if (CURRENT_URL.equals("https://tasks.example/api/atrack/mobile-reports/department-type-wise-counts")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // Old rows are removed only after the body parses as a JSON array. If a later item
                // is malformed, the error panel is shown.
                layout_main_task_counter.removeAllViews();
                // A fresh list is created so that leftovers from the other level never count
                // toward the empty check below.
                list_tasks_item = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element must hold the id, the title and a counts object with total,
                    // completed, in_progress and overdue. If any key is missing, a JSONException
                    // goes to the error panel, and rows already added are hidden with the list.
                    JSONObject counts = jsonObject.getJSONObject("counts");

                    TaskItem item = new TaskItem();
                    item.setId(jsonObject.getInt("department_type_id"));
                    item.setTitle(jsonObject.getString("department_type_title"));
                    item.setTotal_tasks(counts.getInt("total"));
                    item.setCompleted_tasks(counts.getInt("completed"));
                    // The in_progress count is stored as the pending count, so it appears in the
                    // pending column of the row.
                    item.setPending_tasks(counts.getInt("in_progress"));
                    item.setOverdue_tasks(counts.getInt("overdue"));

                    list_tasks_item.add(item);
                    layout_main_task_counter.addView(generateList(this, item));
                }
                if (list_tasks_item.size() > 0) {
                    showList();
                    subtitle_actionBar.setText("Provincial wise");
                } else {
                    showEmpty("No Record found");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to load data");
            }
        } else if (CURRENT_URL.equals("https://tasks.example/api/atrack/mobile-reports/department-by-type-wise-counts")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                layout_main_task_counter.removeAllViews();
                list_tasks_item = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject counts = jsonObject.getJSONObject("counts");
                    // Rows whose department_id is 306 are never shown. If every row is skipped,
                    // the list stays empty and the empty panel appears even though the server
                    // returned data.
                    if (jsonObject.getInt("department_id") != 306) {
                        TaskItem item = new TaskItem();
                        item.setId(jsonObject.getInt("department_id"));
                        item.setTitle(jsonObject.getString("department_title"));
                        item.setTotal_tasks(counts.getInt("total"));
                        item.setCompleted_tasks(counts.getInt("completed"));
                        item.setPending_tasks(counts.getInt("in_progress"));
                        item.setOverdue_tasks(counts.getInt("overdue"));

                        list_tasks_item.add(item);
                        layout_main_task_counter.addView(generateList(this, item));
                    }
                }
                if (list_tasks_item.size() > 0) {
                    showList();
                    // Only type ids 3, 4 and 7 get a subtitle; for any other id the subtitle stays
                    // blank, as getData left it.
                    if (department_type_id.equals("3"))
                        subtitle_actionBar.setText("Provincial departments");
                    if (department_type_id.equals("4"))
                        subtitle_actionBar.setText("District administrations");
                    if (department_type_id.equals("7"))
                        subtitle_actionBar.setText("Commissioner offices");
                } else {
                    showEmpty("No Record found");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to load data");
            }
        }
    }

    private View generateList(Context activity, final TaskItem item) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent; its size comes from the LinearLayout it is added
        // to in parseJsonFeed.
        View view = inflater.inflate(R.layout.layout_item_district_tasking, null);
        LinearLayout layout_item_list = (LinearLayout) view.findViewById(R.id.layout_item_district_task);

        TextView txt_district_name = (TextView) layout_item_list.findViewById(R.id.txt_district_name);
        txt_district_name.setText(item.getTitle());

        TextView txt_task_total = (TextView) layout_item_list.findViewById(R.id.txt_task_total);
        TextView txt_task_completed = (TextView) layout_item_list.findViewById(R.id.txt_task_completed);
        TextView txt_task_pending = (TextView) layout_item_list.findViewById(R.id.txt_task_pending);
        TextView txt_task_over_due = (TextView) layout_item_list.findViewById(R.id.txt_task_over_due);

        txt_task_total.setText(String.valueOf(item.getTotal_tasks()));
        txt_task_completed.setText(String.valueOf(item.getCompleted_tasks()));
        txt_task_pending.setText(String.valueOf(item.getPending_tasks()));
        txt_task_over_due.setText(String.valueOf(item.getOverdue_tasks()));

        // Counts up to 10000 are shown as plain numbers; larger ones are replaced with
        // Utils.prettyCount's text. For example, 10000 shows as "10000", while 10001 goes through
        // prettyCount.
        if (item.getTotal_tasks() > 10000) {
            txt_task_total.setText(Utils.prettyCount(item.getTotal_tasks()));
        }
        if (item.getCompleted_tasks() > 10000) {
            txt_task_completed.setText(Utils.prettyCount(item.getCompleted_tasks()));
        }
        if (item.getPending_tasks() > 10000) {
            txt_task_pending.setText(Utils.prettyCount(item.getPending_tasks()));
        }
        if (item.getOverdue_tasks() > 10000) {
            txt_task_over_due.setText(Utils.prettyCount(item.getOverdue_tasks()));
        }

        // The tag carries the row's id and title as strings. The click handler reads the id as
        // either the type id or the department id, depending on the step at click time.
        layout_item_list.setTag(new String[]{String.valueOf(item.getId()), item.getTitle()});
        layout_item_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] tag = (String[]) view.getTag();
                // At step 1 the tapped id becomes the chosen type, step goes to 2 and the
                // department list is requested. At step 2 the tapped id becomes the department and
                // the task list screen opens.
                if (step < 2) {
                    department_type_id = String.valueOf(tag[0]);
                    if (step >= 1) {
                        step++;
                        if (step == 2) {
                            CURRENT_URL = "https://tasks.example/api/atrack/mobile-reports/department-by-type-wise-counts";
                            getData();
                        } else {
                            step--;
                        }
                    }
                } else {
                    if (step >= 2) {
                        department_id = String.valueOf(tag[0]);
                    }
                    Intent i = new Intent(TaskCountActivity.this, TaskListCSActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", tag[1]);
                    // Both ids come from getInt in parseJsonFeed, so parsing them back succeeds.
                    // department_type_id was set by the step-1 tap that led to this list.
                    bundle.putInt("department_type_id", Integer.parseInt(department_type_id));
                    bundle.putInt("department_id", Integer.parseInt(department_id));
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        });
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the toolbar's home item with the same logic as the back handlers, and
            // consumes the event in both branches.
            case android.R.id.home:
                if (step > 1) {
                    if (step == 2) {
                        step--;
                        CURRENT_URL = "https://tasks.example/api/atrack/mobile-reports/department-type-wise-counts";
                        getData();
                    }
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCrouton(int color, String text) {

        // setting message
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        // color is a color resource id, resolved here to a color value. The crouton is attached to
        // crouton_view rather than shown over the whole window.
        layoutCroutonText.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(text);
        // Any crouton still showing is cancelled first, so repeated failures replace the message
        // instead of queueing several.
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();

    }

    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi networks are checked. A null NetworkInfo counts as disconnected,
        // and a connection still being set up counts as connected.
        NetworkInfo mMobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean connectedMobile = false, connectedWifi = false;
        if (mMobile != null)
            connectedMobile = mMobile.isConnectedOrConnecting();
        if (mWifi != null)
            connectedWifi = mWifi.isConnectedOrConnecting();
        return (connectedMobile || connectedWifi);
    }

    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_task_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_main_task_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * msg is not shown anywhere; the empty panel displays its own layout content unchanged.
     */
    public void showEmpty(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_task_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after rows have been added, so the list panel is never revealed while it is
     * being rebuilt.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_task_counter.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

}
