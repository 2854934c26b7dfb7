/*
 * Loads the signed-in user's shops with a Volley POST, turns the JSON reply into Shop objects held
 * in shop_list, and shows them in a RecyclerView through ShopListAdapter. onCreate wires the views
 * and starts the first getData. Later loads come from pull-to-refresh, from the retry and refresh
 * buttons, or from a RESULT_OK return from AddShopActivity that carries a true refresh flag. The
 * show methods switch among the progress, error, empty and list panels. Whether the swipe spinner
 * is already running decides if getData puts up the full-screen progress panel. Tapping a row
 * opens a detail dialog built from the stored Shop.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.allelor.adapters.ShopListAdapter;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Bazar;
import com.allelor.data.Market;
import com.allelor.data.Shop;
import com.allelor.fragments.ShopDetailDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends AppCompatActivity {

    private RecyclerView shop_recycler_view;
    /**
     * Backing list shared with shopListAdapter; parseJsonFeed clears and refills this same object
     * in place, so the adapter never needs a new list reference.
     */
    private ArrayList<Shop> shop_list = new ArrayList<>();
    private ShopListAdapter shopListAdapter;
    private SharedPreferences pref;
    private String district_id = "";
    private String tehsil_id = "";
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private TextView subtitle_actionBar;
    private TextView title_actionBar;
    private ImageButton btn_menu_actionBar;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_empty;
    private Button btnRetry;
    private Button btnRefresh;
    private TextView txtError;
    private ImageView empty_icon;
    private ImageView error_icon;
    private RelativeLayout crouton_view;
    private Crouton crouton;
    private RelativeLayout layout_actionBar;
    /**
     * Request code for the add-shop screen; onActivityResult compares against it before deciding
     * whether to reload.
     */
    public static int RESULT_CODE_ADD = 12;
    private String URL = "";
    private FloatingActionMenu fab_menu_inspection;
    private FloatingActionButton fab_shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_menu_actionBar = (ImageButton)findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopListActivity.this.finish();
            }
        });
        title_actionBar= (TextView)findViewById(R.id.title_actionBar);
        TypefaceTextView title = (TypefaceTextView) findViewById(R.id.title_actionBar);
        title.setText("Shops");
        subtitle_actionBar = (TypefaceTextView)findViewById(R.id.subtitle_actionBar);
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        final Bundle extras = getIntent().getExtras();
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // The spinner is set before the call, so getData sees isRefreshing() true and
                // leaves the current panels on screen instead of switching to the progress panel.
                getData();
            }
        });

        layout_error = (LinearLayout)findViewById(R.id.layout_error);
        layout_progress = (LinearLayout)findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout)findViewById(R.id.layout_empty);
        btnRetry = (Button)findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        btnRefresh = (Button)findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView)findViewById(R.id.error_text);
        empty_icon = (ImageView)findViewById(R.id.empty_icon);
        crouton_view = (RelativeLayout)findViewById(R.id.crouton_layout);

        shop_recycler_view = (RecyclerView)findViewById(R.id.inspection_recycler_view);
        shop_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // linearLayoutManager is assigned further down in onCreate, but scroll callbacks
            // arrive only after onCreate has returned, so it is set by the time this runs.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pull-to-refresh only when the list is scrolled to the top
                if(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        shop_recycler_view.setHasFixedSize(true);
        shop_recycler_view.setNestedScrollingEnabled(false);
        shopListAdapter = new ShopListAdapter(this, shop_list);
        shop_recycler_view.setAdapter(shopListAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        shop_recycler_view.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh starts off and is turned on only after parseJsonFeed shows a non-empty
        // list; from then on the scroll listener toggles it with the list's position.
        refreshLayout.setEnabled(false);


        fab_menu_inspection = (FloatingActionMenu)findViewById(R.id.fab_menu_inspection);
        fab_shop = (FloatingActionButton)findViewById(R.id.fab_btn_new_shop);
        fab_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating menu is collapsed before the add screen opens, so it is closed when
                // the user comes back.
                fab_menu_inspection.close(true);
                Intent intent = new Intent(ShopListActivity.this, AddShopActivity.class);
                // The request code ties the result back to onActivityResult, which reloads only if
                // the add screen returns refresh = true.
                startActivityForResult(intent, RESULT_CODE_ADD);
            }
        });
        getData();
    }

    /**
     * Each call queues one POST, and every successful reply rebuilds shop_list from scratch, so
     * repeated calls replace the rows rather than add to them.
     */
    private void getData() {
        // If the spinner is already running, from a pull or from onActivityResult, the visible
        // panels stay as they are; otherwise the progress panel replaces them.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }

        StringRequest strReq;
        strReq = new StringRequest(Request.Method.POST,
                "https://inspections.example/api/inspectionsv2/shop/list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The success path and the error path both stop the spinner and reveal the
                // floating buttons, so neither outcome leaves the spinner turning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                 show_fab();
                 // A null body skips parsing, which leaves whichever panel was showing, such as
                 // the progress panel, unchanged.
                 if (response != null) {
                    Log.i("response", response);
                    parseJsonFeed(response);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Network failures and timeouts end here: the error panel with its retry button,
                // plus a short banner.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
                show_fab();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from shared preferences when the request is sent, and falls
                // back to an empty string when none is stored.
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());

                return params;
            }

        };
        // With caching off, every reload goes to the server instead of replaying an earlier reply.
        strReq.setShouldCache(false);
        int socketTimeout = 100000;// 100 seconds
        // Each attempt may wait up to 100000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects an object with a boolean error and, when that is false, a data array whose items
     * each hold id, title, description, owner_name, tenant_name, a business_type object with a
     * title, and a market object that nests a bazar object. A missing key or wrong type throws
     * JSONException, which is shown like a connection failure.
     */
    private void parseJsonFeed(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray feedArray = jObj.getJSONArray("data");
                // Cleared before the loop so that a reload replaces the old rows instead of
                // appending to them.
                shop_list.clear();
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject inspectionObj =  feedArray.getJSONObject(i);
                    JSONObject jsonMarket = inspectionObj.getJSONObject("market");
                    JSONObject jsonBazaar = jsonMarket.getJSONObject("bazar");
                    Shop shop = new Shop();
                    shop.setId(inspectionObj.getInt("id"));
                    shop.setTitle(inspectionObj.getString("title"));
                    shop.setDescription(inspectionObj.getString("description"));
                    // A blank name is stored as N/A. For example, owner_name "" becomes "N/A",
                    // while any non-empty string is kept unchanged; tenant_name is handled the
                    // same way.
                    shop.setOwner_name(inspectionObj.getString("owner_name").equals("") ? "N/A" : inspectionObj.getString("owner_name"));
                    shop.setShopkeeper_name(inspectionObj.getString("tenant_name").equals("") ? "N/A" : inspectionObj.getString("tenant_name"));

                    Bazar bazar = new Bazar();
                    bazar.setId(jsonBazaar.getInt("id"));
                    bazar.setTitle(jsonBazaar.getString("title"));
                    shop.setBazar(bazar);

                    Market market = new Market();
                    market.setId(jsonMarket.getInt("id"));
                    market.setTitle(jsonMarket.getString("title"));
                    shop.setMarket(market);

                    // Only the business type's title is kept, not the whole nested object.
                    shop.setShop_type(inspectionObj.getJSONObject("business_type").getString("title"));

                    shop_list.add(shop);
                }

                // An empty data array ends in the same empty panel as error = true.
                if (shop_list.size() > 0) {
                    shopListAdapter.notifyDataSetChanged();
                    showList();
                    // Only a non-empty list enables pull-to-refresh; from the empty or error
                    // panels, reloading goes through their buttons.
                    refreshLayout.setEnabled(true);
                } else {
                    showEmpty(R.drawable.icon_empty_layout_new, "No records found");
                }
            } else {
                showEmpty(R.drawable.icon_empty_layout_new, "No records found");
            }

        } catch (JSONException e) {
            // Malformed JSON shows the same message and banner as a network failure.
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");

        }
    }

    /**
     * Runs after every reply, success or failure, so the add-shop controls become visible once the
     * first load finishes.
     */
    private void show_fab() {
        fab_menu_inspection.setVisibility(View.VISIBLE);
        fab_shop.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen, as btn_menu_actionBar does.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onShopItemClick(int position) {
        // position indexes shop_list directly, the same list the adapter was built with, and every
        // value handed to the dialog was filled in by parseJsonFeed.
        Shop shop = shop_list.get(position);
        FragmentManager fm = getSupportFragmentManager();
        ShopDetailDialogFragment dialogFragment = ShopDetailDialogFragment.newInstance(shop.getTitle(), shop.getDescription(), shop.getBazar().getTitle(), shop.getMarket().getTitle(), shop.getShop_type(), shop.getOwner_name(), shop.getShopkeeper_name());
        dialogFragment.show(fm, "shop_detail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for RESULT_CODE_ADD with RESULT_OK and an extras flag refresh =
        // true. The spinner is turned on first, so getData keeps the list visible while it
        // reloads.
        if(requestCode == ShopListActivity.RESULT_CODE_ADD) {
            if(resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if(null != bundle) {
                    if(bundle.getBoolean("refresh")) {
                        refreshLayout.setRefreshing(true);
                        getData();
                    }
                }
            }
        }
    }

    /**
     * Inflates a one-line banner tinted with state_color and shows it inside crouton_view. Any
     * banner this activity is still showing is cancelled first, so at most one appears at a time.
     */
    private void showCrouton(int state_color, String message) {
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(state_color));
        TextView txtCroutonView = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtCroutonView.setText(message);
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * Treats the device as online when either the mobile or the Wi-Fi network is connected or
     * connecting. A network type the device lacks returns null and counts as offline.
     */
    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting());
        return isConnected;
    }

    /**
     * Each of the four show methods makes exactly one of the progress, error, empty and list views
     * visible and hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        shop_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        shop_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(int image_id, String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        shop_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(image_id);
        // Clearing the background leaves only the given image showing in the empty panel.
        empty_icon.setBackgroundDrawable(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        shop_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
