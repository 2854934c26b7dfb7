/*
 * Loads a user's regulatory inspection records from a server with a Volley POST and shows them in
 * a RecyclerView. The JSON reply is parsed into RegulatoryFunction objects, which go into one list
 * that is handed to the adapter. The screen then switches between progress, error, empty and list
 * panels. If the launching intent carries extras, the records for the passed user_id are shown and
 * the add menu stays hidden. Otherwise the stored user id is used, and the menu appears after each
 * reply. Returning with RESULT_OK from either step screen reloads the list.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.allelor.adapters.RegulatoryInspectionListAdapter;
import com.allelor.data.RegulatoryFunction;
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

public class RegulatoryFunctionListActivity extends AppCompatActivity {

    private RelativeLayout layout_actionBar;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private TextView txtError;
    private ImageView error_icon, empty_icon;
    private Button btnRetry, btnRefresh;
    private RelativeLayout crouton_view;
    private Crouton crouton;
    private FloatingActionButton fab_new_regulatory_inspection;
    private FloatingActionMenu fab_menu_regulatory_inspection;

    private RegulatoryInspectionListAdapter regulatoryInspectionListAdapter;
    /**
     * The same instance is passed to the adapter and is cleared and refilled in place by
     * parseJsonFeed, never reassigned. The position-based handlers below index into it.
     */
    private ArrayList<RegulatoryFunction> regulatoryFunctions_list = new ArrayList<>();

    private RecyclerView regulatory_function_recycler_view;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Both codes
     * lead to the same reload.
     */
    public static int STEP_ONE_CODE = 1;
    public static int STEP_TWO_CODE = 2;

    private SharedPreferences pref;
    /**
     * An empty string means the screen shows the signed-in user's own records. If extras exist but
     * lack the user_id key, this becomes null, which fails every "".equals check and so takes the
     * other-user branch.
     */
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulatory_function_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Read for the stored user id in getParams and written with the chosen record id in
        // onAddMoreClick.
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);

        title_actionBar.setText("Regulatory Functions");

        // The custom action bar button only closes the screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Turning the spinner on before getData makes getData skip the full-screen progress panel,
        // so the current list stays visible during a swipe refresh. Both response paths turn the
        // spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        //Initialising the layouts
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry and refresh run getData with no spinner active, so the progress panel replaces the
        // error or empty panel.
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
        empty_icon = (ImageView) findViewById(R.id.empty_icon);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        regulatory_function_recycler_view = (RecyclerView) findViewById(R.id.regulatory_inspection_recycler_view);

        // Pull-to-refresh is allowed only while item 0 is fully visible, so a downward swipe
        // mid-list scrolls instead of reloading. When no item is fully visible the position is
        // NO_POSITION (-1), which also disables it. linearLayoutManager is assigned further down
        // in onCreate, before any layout pass can fire this callback.
        regulatory_function_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        regulatory_function_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        regulatory_function_recycler_view.setHasFixedSize(true);
        regulatory_function_recycler_view.setNestedScrollingEnabled(false);
        regulatoryInspectionListAdapter = new RegulatoryInspectionListAdapter(this, regulatoryFunctions_list);
        regulatory_function_recycler_view.setAdapter(regulatoryInspectionListAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        regulatory_function_recycler_view.setLayoutManager(linearLayoutManager);

        fab_menu_regulatory_inspection = (FloatingActionMenu) findViewById(R.id.fab_menu_regulatory_inspection);

        fab_new_regulatory_inspection = (FloatingActionButton) findViewById(R.id.fab_btn_new_regulatory_function);
        // Closes the floating menu with animation, then opens step one for a result, so a
        // successful return reloads the list.
        fab_new_regulatory_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu_regulatory_inspection.close(true);
                Intent intent = new Intent(RegulatoryFunctionListActivity.this, RegulatoryInspectionStepOneActivity.class);
                startActivityForResult(intent, STEP_ONE_CODE);
            }
        });

        // Any extras switch the screen to viewing the passed user's records. Hiding the menu here
        // sticks, because show_fab runs only when user_id is empty.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            user_id = bd.getString("user_id");
            fab_menu_regulatory_inspection.setVisibility(View.GONE);
        }

        // Initial load. No spinner is active yet, so the progress panel is shown.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both step codes react only to RESULT_OK, and any other result leaves the list untouched.
        // getData only queues the request, so the scroll to the top acts on the list as it is now,
        // before the reply arrives.
        if (requestCode == STEP_ONE_CODE) {
            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                getData();
                regulatory_function_recycler_view.smoothScrollToPosition(0);
            }
        } else if (requestCode == STEP_TWO_CODE) {
            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                getData();
                regulatory_function_recycler_view.smoothScrollToPosition(0);
            }
        }
    }

    private void getData() {
        // A swipe refresh already shows its own spinner, so the full-screen progress panel is used
        // only for the first load and for retry or refresh clicks.
        if (!refreshLayout.isRefreshing())
            showProgress();

        // Volley delivers both listeners on the main thread, which is why they can change views
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/inspectionsv2/regulatory/inspections/list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // In own-records mode, the add menu is revealed after every reply, on success and
                // on failure alike.
                if ("".equals(user_id))
                    show_fab();

                // A null body leaves the panels as they were. Only a non-null body is parsed.
                if (response != null) {
                    Log.i("response", response);
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the error panel and a brief crouton banner with
                // the same text.
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");

                if ("".equals(user_id))
                    show_fab();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this when it builds the form body. Own-records mode posts the
                // stored USER_ID_ATS value, defaulting to an empty string if none is saved.
                // Otherwise it posts the user_id from the extras.
                if ("".equals(user_id))
                    params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                else
                    params.put("user_id", user_id);

                Log.i("params", params.toString());
                return params;
            }
        };

        //Disabling the cache
        strReq.setShouldCache(false);

        //Changing the timeout duration
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects an object shaped like {"error": bool, "data": [...]}. An error flag of true shows
     * the empty panel, not the error panel. Any missing key or wrong type throws JSONException and
     * shows the error panel. If that happens mid-loop, the list keeps the entries parsed so far,
     * but the adapter is not notified and the list view stays hidden.
     */
    private void parseJsonFeed(String response) {
        try {
            JSONObject response_object = new JSONObject(response);
            //If the request was successful
            if (!response_object.getBoolean("error")) {
                JSONArray resp = response_object.getJSONArray("data");

                // Cleared before filling, so each reload replaces the records rather than
                // appending to them.
                regulatoryFunctions_list.clear();
                for (int i = 0; i < resp.length(); i++) {

                    JSONObject parent_obj = resp.getJSONObject(i);

                    RegulatoryFunction regulatoryFunction = new RegulatoryFunction();
                    regulatoryFunction.setId(parent_obj.getInt("id"));
                    regulatoryFunction.setTitle(parent_obj.getString("title"));
                    regulatoryFunction.setDate(parent_obj.getString("inspection_date"));
                    regulatoryFunction.setShops_inspected(parent_obj.getInt("inspections"));
                    regulatoryFunction.setTotal_inspections(parent_obj.getInt("inspections"));
                    regulatoryFunction.setCreated_by(parent_obj.getString("created_by"));

                    regulatoryFunction.setTotal_fir(parent_obj.getInt("firs"));
                    regulatoryFunction.setTotal_fine_imposed(parent_obj.getInt("fine"));
                    regulatoryFunction.setTotal_warning_issued(parent_obj.getInt("warnings"));
                    regulatoryFunction.setTotal_business_sealed(parent_obj.getInt("sealings"));
                    regulatoryFunction.setTotal_imprisonment(parent_obj.getInt("imprisonments"));

                    // Each officer is an object, and only its title is kept. An empty array gives
                    // an empty list, which onItemClick later turns into "N/A".
                    JSONArray officers_array = parent_obj.getJSONArray("officers");
                    List<String> officers_list = new ArrayList<>();
                    for (int j = 0; j < officers_array.length(); j++) {
                        officers_list.add(officers_array.getJSONObject(j).getString("title"));
                    }
                    regulatoryFunction.setOfficers(officers_list);

                    regulatoryFunctions_list.add(regulatoryFunction);
                }

                // The adapter is notified only when there are records to show. Refresh is
                // re-enabled here because the scroll listener may have disabled it while the list
                // was scrolled.
                if (regulatoryFunctions_list.size() > 0) {
                    regulatoryInspectionListAdapter.notifyDataSetChanged();
                    showList();
                    refreshLayout.setEnabled(true);
                } else
                    showEmpty(R.drawable.ic_inspection_menu, "No records found");

            } else {
                showEmpty(R.drawable.ic_inspection_menu, "No records found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * pos must be a valid index into regulatoryFunctions_list, or get throws
     * IndexOutOfBoundsException. Packs one record into a bundle for the detail screen, with the id
     * sent as a string.
     */
    public void onItemClick(int pos) {
        RegulatoryFunction regulatoryFunction = regulatoryFunctions_list.get(pos);
        Bundle bd = new Bundle();
        bd.putString("title", regulatoryFunction.getTitle());

        // Joins officer names with ", " and skips the separator after the last one. For example,
        // three names A, B and C give "A, B, C", and a single name gives just that name.
        String officers = "";
        for (int i = 0; i < regulatoryFunction.getOfficers().size(); i++) {
            officers += regulatoryFunction.getOfficers().get(i);
            if (i < regulatoryFunction.getOfficers().size() - 1)
                officers += ", ";
        }
        if (officers.isEmpty())
            bd.putString("officers", "N/A");
        else
            bd.putString("officers", officers);

        // Converts the server's yyyy-MM-dd date into dd-MMM-yyyy for display, using the shared
        // Utils helper.
        bd.putString("date", Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", regulatoryFunction.getDate()));
        bd.putInt("total_inspection", regulatoryFunction.getTotal_inspections());
        bd.putInt("total_fir", regulatoryFunction.getTotal_fir());
        bd.putInt("total_imprisonment", regulatoryFunction.getTotal_imprisonment());
        bd.putInt("total_business_sealed", regulatoryFunction.getTotal_business_sealed());
        bd.putInt("total_warning_issed", regulatoryFunction.getTotal_warning_issued());
        bd.putInt("total_fine_imposed", regulatoryFunction.getTotal_fine_imposed());
        bd.putString("inspection_id", String.valueOf(regulatoryFunction.getId()));

        Intent regulatory_function_detail_activity = new Intent(this, RegulatoryFunctionDetailActivity.class);
        regulatory_function_detail_activity.putExtras(bd);
        startActivity(regulatory_function_detail_activity);
    }

    /**
     * Both the menu and its button are set visible, since either may have been hidden.
     */
    private void show_fab() {
        fab_menu_regulatory_inspection.setVisibility(View.VISIBLE);
        fab_new_regulatory_inspection.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a custom banner view coloured by the given resource. Any banner still showing is
     * cancelled first, so at most one is on screen. The banner is attached inside crouton_view
     * rather than the whole window.
     */
    private void showCrouton(int colorResourceId, String message) {
        View customToastroot = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) customToastroot.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources()
                .getColor(colorResourceId));
        TextView txtInfoCrouton = (TextView) customToastroot.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        if (crouton != null) {
            crouton.cancel();

        }
        crouton = Crouton.make(this, customToastroot, crouton_view);
        crouton.show();
    }

    /**
     * Checks only the mobile and Wi-Fi network types. A null NetworkInfo counts as not connected,
     * and "connecting" already counts as connected, so either type being up or coming up returns
     * true.
     */
    public boolean isConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        connected = nInfo != null && nInfo.isConnectedOrConnecting();
        nInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connected = connected || (nInfo != null && nInfo.isConnectedOrConnecting());
        return connected;
    }

    /**
     * Each of the four panel methods leaves exactly one of progress, error, list or empty visible
     * and hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        regulatory_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String error_string) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error_string);
        regulatory_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(int icon, String empty_string) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        regulatory_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);

        // Sets the empty-state icon and clears any background drawable behind it.
        empty_icon.setImageResource(icon);
        empty_icon.setBackgroundDrawable(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        regulatory_function_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes the screen, the same as the custom back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the chosen record's id under INSPECTION_ID_STEP_ONE before step two is started. commit
     * writes synchronously, so the value is stored by the time startActivityForResult runs. A
     * RESULT_OK return under STEP_TWO_CODE reloads the list.
     */
    public void onAddMoreClick(int pos) {
        RegulatoryFunction regulatoryFunction = regulatoryFunctions_list.get(pos);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UserDetails.INSPECTION_ID_STEP_ONE, String.valueOf(regulatoryFunction.getId()));
        editor.commit();
        Intent intent = new Intent(RegulatoryFunctionListActivity.this, RegulatoryInspectionStepTwoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, STEP_TWO_CODE);
    }
}
