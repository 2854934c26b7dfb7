/*
 * Shows a refreshable list of either bazars or markets for the signed-in user, fetched from a
 * backend, with the kind chosen by the launch intent's extras. onCreate reads the "bazar" or
 * "market" key to pick the adapter, endpoint and title, wires swipe-to-refresh, the retry and
 * refresh buttons and the floating add buttons, then calls getData. getData posts the stored user
 * id with Volley. On success, the matching parser rebuilds the list that backs the adapter and
 * switches the screen among the progress, list, empty and error states through the show methods.
 * The add buttons open AddBazarMarketActivity for a result, and a returned "refresh" flag reloads
 * the list.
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.allelor.adapters.BazarListAdapter;
import com.allelor.adapters.MarketListAdapter;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Bazar;
import com.allelor.data.Market;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The is_bazar and is_market flags, set once in onCreate, decide which adapter, endpoint, parser
 * and add button this screen uses for its whole lifetime.
 */
public class InspectionExtraListActivity extends AppCompatActivity {

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar, subtitle_actionBar;
    private RecyclerView bazar_recycler_view;
    private LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;

    private LinearLayout layout_error, layout_progress, layout_empty;
    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private ImageView empty_icon, error_icon;
    private SwipeRefreshLayout refreshLayout;

    private BazarListAdapter bazarListAdapter;
    /**
     * Passed to BazarListAdapter in onCreate; parseJsonFeed_bazar clears and refills this same
     * list object and then notifies the adapter, so the list is never reassigned.
     */
    private ArrayList<Bazar> bazar_list = new ArrayList<Bazar>();

    private SharedPreferences pref;

    private FloatingActionMenu fab_menu_inspection;
    private FloatingActionButton fab_bazar, fab_market, fab_shop;

    private MarketListAdapter marketListAdapter;
    private ArrayList<Market> market_list = new ArrayList<Market>();

    private String district_id = "";
    private String tehsil_id = "";

    /**
     * Set only from the launch extras in onCreate and read by getData's response listener and
     * show_fab to route the response and show the matching add button.
     */
    private boolean is_bazar = false;
    private boolean is_market = false;
    private boolean is_shop = false;

    /**
     * Endpoint that getData posts to; it stays empty unless the intent carries a "bazar" or
     * "market" key.
     */
    private String URL = "";


    //Layout for Crouton
    private RelativeLayout crouton_view;
    private Crouton crouton;

    //Request Code for the add bazar/market screen
    public static int RESULT_CODE_ADD = 12;
    private RelativeLayout layout_actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_extra_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        // Holds the signed-in user's id, which getData sends as the request's only parameter.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If both keys were present, the market block runs second, so the market URL and title
            // win while both flags stay true.
            if (bundle.containsKey("bazar")) {
                is_bazar = true;
                bazarListAdapter = new BazarListAdapter(this, bazar_list);
                URL = "https://backend.example/api/inspectionsv2/bazar/list";
                title_actionBar.setText("Bazars");
            }

            if (bundle.containsKey("market")) {
                is_market = true;
                marketListAdapter = new MarketListAdapter(this, market_list);
                URL = "https://backend.example/api/inspectionsv2/market/list";
                title_actionBar.setText("Markets");
            }


        }


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking the layout as refreshing before getData makes getData skip the
                // full-screen progress layout, so the current list stays visible during a pull.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        //Initializations
        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);

        btnRetry = findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry and empty-refresh both reload; since the swipe layout is not refreshing
                // here, getData first swaps in the progress layout.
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
        empty_icon = findViewById(R.id.empty_icon);
        crouton_view = findViewById(R.id.crouton_layout);

        bazar_recycler_view = (RecyclerView) findViewById(R.id.inspection_recycler_view);
        bazar_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // linearLayoutManager is assigned further down in onCreate, before any scroll
                // event can fire. Pull-to-refresh is allowed only while row 0 is completely
                // visible, so a downward drag in the middle of the list scrolls instead of
                // reloading.
                int firstVisibleItemPosition = linearLayoutManager
                        .findFirstCompletelyVisibleItemPosition();

                if (firstVisibleItemPosition == 0) {
                    // enable swipe refresh if it is fully scrolled up
                    refreshLayout.setEnabled(true);
                } else {
                    // disable swipe refresh if it is not fully scrolled up
                    refreshLayout.setEnabled(false);
                }
            }
        });
        bazar_recycler_view.setHasFixedSize(true);
        bazar_recycler_view.setNestedScrollingEnabled(false);
        // Only one adapter ends up attached; when both flags are set, the market adapter replaces
        // the bazar one.
        if (is_bazar) {
            bazar_recycler_view.setAdapter(bazarListAdapter);
        }
        if (is_market) {
            bazar_recycler_view.setAdapter(marketListAdapter);
        }
        linearLayoutManager = new LinearLayoutManager(this);
        bazar_recycler_view.setLayoutManager(linearLayoutManager);

        // Stays disabled until a parser shows a non-empty list and re-enables it; after that, the
        // scroll listener toggles it.
        refreshLayout.setEnabled(false);

        //Initialize Fab
        fab_menu_inspection = findViewById(R.id.fab_menu_inspection);
        fab_bazar = findViewById(R.id.fab_btn_new_bazar);
        fab_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes with animation before the add screen opens; the boolean extra
                // tells AddBazarMarketActivity which kind of record to create, and the request
                // code routes its result to onActivityResult.
                fab_menu_inspection.close(true);
                Intent intent = new Intent(InspectionExtraListActivity.this, AddBazarMarketActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("bazar", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_CODE_ADD);
            }
        });

        fab_market = findViewById(R.id.fab_btn_new_market);
        fab_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu_inspection.close(true);
                Intent intent = new Intent(InspectionExtraListActivity.this, AddBazarMarketActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("market", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_CODE_ADD);
            }
        });

        fab_shop = findViewById(R.id.fab_btn_new_shop);


        // The first load runs only after every view and flag above is set, because getData and its
        // callbacks read them.
        getData();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Listening over result of Add Bazar Market Activity
        if (requestCode == RESULT_CODE_ADD) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getBoolean("refresh")) {
                        refreshLayout.setRefreshing(true);
                        getData();
                    }

                }


            }
        }
    }

    public void getData() {
        Log.i("URL", "" + URL);
        // A pull-to-refresh already shows its own spinner, so the progress layout is shown only
        // for the first load, retry and empty-refresh.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        // Volley delivers these listeners on the main thread, so they update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The add button menu appears only once a response or error has arrived, and only
                // the button matching the current kind is made visible.
                show_fab();
                if (response != null) {
                    Log.i("response", response);
                    // The response goes to the parser for the current kind; with both flags set,
                    // it would pass through both parsers.
                    if (is_bazar) {
                        parseJsonFeed_bazar(response);
                    }
                    if (is_market) {
                        parseJsonFeed_market(response);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // A network failure or timeout stops the spinner, shows the error layout with its
                // retry button and pops a crouton with the same message.
                error.printStackTrace();
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
                show_fab();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST body carries only user_id; when no id is stored, an empty string is
                // sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is off so each load reaches the server. The policy gives a 100000 ms initial
        // timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object like {"error":false,"data":[...]} whose entries each have id, title,
     * shops_count and a bazar that is either an object with id and title or null. Any missing key
     * or wrong type throws JSONException, which ends in the error layout.
     */
    private void parseJsonFeed_market(String response) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        JSONObject object;

        try {
            jsonObject = new JSONObject(response);

            boolean errorFlag = jsonObject.getBoolean("error");
            if (!errorFlag) {
                jsonArray = jsonObject.getJSONArray("data");
                // The list is cleared only after the error flag reads false, so a response with
                // error true leaves the old entries in the list.
                market_list.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);

                    Market market = new Market();
                    market.setId(object.getInt("id"));
                    market.setTitle(object.getString("title"));
                    // isNull is true for both a missing key and a JSON null, and in either case
                    // the market keeps no bazar.
                    if (!object.isNull("bazar")) {
                        JSONObject bazarobject = object.getJSONObject("bazar");
                        Bazar bazar = new Bazar();
                        bazar.setId(bazarobject.getInt("id"));
                        bazar.setTitle(bazarobject.getString("title"));
                        market.setBazar(bazar);
                    } else {
                        market.setBazar(null);
                    }
                    market.setShops_count(object.getInt("shops_count"));
                    market_list.add(market);
                }
                // For example, "data":[] leaves the list empty and shows the empty layout, while
                // two entries show the list and allow pull-to-refresh again.
                if (market_list.size() > 0) {
                    marketListAdapter.notifyDataSetChanged();
                    showList();
                    refreshLayout.setEnabled(true);
                } else {
                    if (is_market) {
                        showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                    }

                }
            } else {
                // A server-reported error is shown as the empty state, not the error layout with
                // its retry button.
                if (is_market) {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            }

        } catch (JSONException e) {
            // Malformed or unexpected JSON is shown to the user the same way as a failed
            // connection.
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * Called after every response and error; makes the menu visible with just the add button for
     * the current kind.
     */
    private void show_fab() {
        fab_menu_inspection.setVisibility(View.VISIBLE);
        if (is_bazar)
            fab_bazar.setVisibility(View.VISIBLE);
        if (is_market)
            fab_market.setVisibility(View.VISIBLE);
        if (is_shop)
            fab_shop.setVisibility(View.VISIBLE);
    }

    /**
     * Same response shape as the market feed, but each entry needs id, title, market_count,
     * latitude and longitude; the coordinates are read and stored as strings. Any missing field
     * aborts the whole parse into the error layout.
     */
    private void parseJsonFeed_bazar(String response) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        JSONObject object;

        try {
            jsonObject = new JSONObject(response);

            boolean errorFlag = jsonObject.getBoolean("error");
            if (!errorFlag) {
                jsonArray = jsonObject.getJSONArray("data");
                bazar_list.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);

                    Bazar bazar = new Bazar();
                    bazar.setId(object.getInt("id"));
                    bazar.setTitle(object.getString("title"));
                    bazar.setMarket_count(object.getInt("market_count"));
                    bazar.setLatitude(object.getString("latitude"));
                    bazar.setLongitude(object.getString("longitude"));
                    bazar_list.add(bazar);


                }
                if (bazar_list.size() > 0) {
                    // The adapter was built with bazar_list, so notifying it after the in-place
                    // refill redraws the rows.
                    bazarListAdapter.notifyDataSetChanged();
                    showList();
                    refreshLayout.setEnabled(true);
                } else {
                    if (is_bazar) {
                        showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                    }

                }
            } else {
                if (is_bazar) {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    private void showCrouton(int color, String message) {
        // The message view is inflated fresh on each call, tinted with the given color resource
        // and filled with the text.
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView textView = view.findViewById(R.id.txtInfoCrouton);
        textView.setText(message);
        // Cancelling the previous crouton first means only the latest message is shown, instead of
        // messages queuing up.
        if (crouton != null) {
            crouton.cancel();
        }
        // The crouton is attached inside crouton_view rather than at the top of the window.
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting; a null
     * NetworkInfo for a type counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConn = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean isWifiConn = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return isMobileConn || isWifiConn;
    }

    /**
     * Each of the four show methods leaves exactly one of the progress, error, list and empty
     * views visible and hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        bazar_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * The message goes into the error text above the retry button.
     */
    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        bazar_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Shows the given drawable as the empty-state icon and clears the icon's background drawable.
     */
    public void showEmpty(int resource, String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        bazar_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(resource);
        empty_icon.setBackgroundDrawable(null);
    }

    /**
     * Called by the parsers only after they fill a non-empty list and notify the adapter.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        bazar_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button in the toolbar closes the screen, the same as btn_menu_actionBar; every
        // other menu item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // close this activity and return to the previous activity (if there is any)
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
