/*
 * Shows inspection counts at two levels. The first level lists divisions, parsed from a JSON array
 * passed in the launching intent's "data" extra. Tapping a division fetches its districts with a
 * Volley POST that carries division_id. CURRENT_URL and step together select the level: getData
 * reads CURRENT_URL to choose between a local parse and a network fetch, while generateList and
 * the back and menu handlers read step to choose labels, click behaviour and navigation. Each
 * level clears the row container and adds one row per item, and tapping a district row opens
 * InspectionActivity. The four show* methods each make exactly one of the progress, error, empty
 * and list layouts visible.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.InspectionItem;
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

public class InspectionCountActivity extends AppCompatActivity {

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView subtitle_actionBar;

    /**
     * Raw JSON text taken from the intent's "data" extra. It is parsed again each time the
     * division level is shown, so going back from districts needs no network call.
     */
    private String json_divisional_inspection_array = "";

    private Crouton crouton;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout layout_actionBar, crouton_view;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private LinearLayout layout_main_inspection_counter;

    private Button btnRetry, btnRefresh;
    private TextView txtError;

    private SharedPreferences pref;

    // 1 = list of divisions, 2 = districts of the selected division
    private int step = 1;

    /**
     * Empty means the division level, built from json_divisional_inspection_array. A division
     * row's click sets it to the district endpoint, and the back and menu handlers reset it to
     * empty.
     */
    private String CURRENT_URL = "";

    /**
     * Id of the last tapped division, sent as the only POST parameter. It keeps its value after
     * returning to divisions until another row is tapped.
     */
    private String division_id = "";

    /**
     * Items of the level currently shown, rebuilt from scratch on every parse. Only its size is
     * read, to tell an empty result from a filled one.
     */
    private List<InspectionItem> list_inspections_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_count);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Bundle extras = getIntent().getExtras();

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);

        // Mirrors onBackPressed. At the district level it returns to divisions by clearing
        // CURRENT_URL and reloading; at the division level it closes the activity.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step > 1) {

                    if (step == 2) {
                        CURRENT_URL = "";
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

        layout_main_inspection_counter = (LinearLayout) findViewById(R.id.layout_main_inspection_counter);

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Swipe-to-refresh is enabled only while the content is scrolled to the very top, so a
        // downward drag further down the list scrolls instead of reloading.
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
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

        // Retry reloads whatever level CURRENT_URL points to, so a failed district fetch is
        // retried for the same division_id.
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

        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is set before getData so that getData sees it and skips the
                // full-screen progress layout, leaving the swipe spinner as the only loading
                // indicator.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        CURRENT_URL = "";

        title_actionBar.setText("Inspection");
        subtitle_actionBar.setText("All");
        subtitle_actionBar.setVisibility(View.VISIBLE);

        if (extras != null) {
            // Must be assigned before the getData call below, because the first load parses this
            // string.
            json_divisional_inspection_array = extras.getString("data");
        }

        getData();
    }

    /**
     * Loads the level chosen by CURRENT_URL. When it is non-empty, a POST is queued and its
     * response goes to parseJsonFeed. Otherwise the division rows are rebuilt synchronously from
     * the stored JSON.
     */
    private void getData() {

        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }

        // Set for both paths. The division branch overwrites it with "Divisional wise", so
        // "District wise" stays visible only while a district fetch is pending or after it has
        // been shown.
        subtitle_actionBar.setText("District wise");
        subtitle_actionBar.setVisibility(View.VISIBLE);

        if (CURRENT_URL != "") {

            // Network path for the district level. Both callbacks below stop the swipe spinner, so
            // it cannot keep spinning after either success or failure.
            StringRequest request = new StringRequest(StringRequest.Method.POST, CURRENT_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    // A non-null body goes to parseJsonFeed, which switches step to 2 only once
                    // the "data" array has been found.
                    if (response != null) {
                        Log.i("response", response);

                        parseJsonFeed(response);

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure shows both the error layout with its retry button and a crouton
                    // banner.
                    error.printStackTrace();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showError("Unable to connect");
                    showCrouton(R.color.not_connected, "Unable to connect");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("division_id", division_id);

                    Log.i("params", params.toString());

                    return params;
                }
            };

            // Caching is off, so every tap, retry or refresh reaches the server. Each attempt may
            // take up to 50000 ms, with Volley's default retry count and backoff multiplier.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);

        } else {
            Log.i("data", json_divisional_inspection_array);

            title_actionBar.setText("Inspection");
            subtitle_actionBar.setText("Divisional wise");
            subtitle_actionBar.setVisibility(View.VISIBLE);

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            // Any missing key (counts, regulatory, administrative, total_inspections) or a
            // non-integer count throws JSONException. That hides the list and shows the error
            // layout, even if some rows were already added.
            try {
                JSONArray jsonArray = new JSONArray(json_divisional_inspection_array);

                layout_main_inspection_counter.removeAllViews();
                list_inspections_item = new ArrayList<InspectionItem>();

                // Set before the loop because generateList reads step to choose each row's label
                // ("... division") while the rows are built; their clicks then open districts again.
                step = 1;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    InspectionItem inspectionItem = new InspectionItem();

                    inspectionItem.setId(object.getInt("id"));
                    inspectionItem.setTitle(object.getString("title"));

                    // Divisions carry no user id, so the row tag stores an empty string at index
                    // 1. Only district rows read that slot.
                    inspectionItem.setUser_id("");

                    JSONObject counts = object.getJSONObject("counts");

                    JSONObject regulatory = counts.getJSONObject("regulatory");
                    JSONObject administrative = counts.getJSONObject("administrative");

                    int regulatoryCount = regulatory.getInt("total_inspections");
                    int administrativeCount = administrative.getInt("total_inspections");

                    // Example: a regulatory total of 120 and an administrative total of 45 give a
                    // total of 165.
                    inspectionItem.setTotal_inspections(regulatoryCount + administrativeCount);
                    inspectionItem.setAdministrative_inspections(administrativeCount);
                    inspectionItem.setRegulatory_inspections(regulatoryCount);

                    list_inspections_item.add(inspectionItem);

                    layout_main_inspection_counter.addView(generateList(this, inspectionItem));

                }

                // An empty array is reported through the error layout rather than showEmpty.
                if (list_inspections_item.size() > 0) {
                    showList();
                } else {
                    showError("Invalid response from server, try again");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showError("Invalid response from server, try again");
            }
        }

    }

    /**
     * Parses the district response. It expects an object whose "data" array holds items with id,
     * title, dc_user_id and regulatory/administrative objects placed directly on each item, not
     * under "counts" as at the division level. A JSONException at any point shows the error
     * layout.
     */
    private void parseJsonFeed(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            layout_main_inspection_counter.removeAllViews();
            list_inspections_item = new ArrayList<InspectionItem>();

            JSONArray array = jsonObject.getJSONArray("data");

            // Set only after "data" was found. A response without that key leaves step at 1, so
            // back still closes the activity and division rows stay clickable after a retry.
            step = 2;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                InspectionItem inspectionItem = new InspectionItem();

                inspectionItem.setId(object.getInt("id"));
                inspectionItem.setTitle(object.getString("title"));
                inspectionItem.setUser_id(object.getString("dc_user_id"));

                JSONObject regularity = object.getJSONObject("regulatory");
                JSONObject administrative = object.getJSONObject("administrative");

                // Read as strings because a JSON null here comes back from getString as the text
                // "null". That text is mapped to "0" below. Example: regulatory "30" with
                // administrative null becomes 30 + 0 = 30.
                String total_regularity = regularity.getString("total_inspections");
                String total_administrative = administrative.getString("total_inspections");

                if (total_administrative.equals("null")) {
                    total_administrative = "0";
                }

                if (total_regularity.equals("null")) {
                    total_regularity = "0";
                }

                int total_inspections = Integer.parseInt(total_regularity) +
                        Integer.parseInt(total_administrative);

                // Converting to text and back yields the same int that was just computed.
                inspectionItem.setTotal_inspections(Integer.parseInt(total_inspections + ""));
                inspectionItem.setAdministrative_inspections(Integer.parseInt(total_administrative));
                inspectionItem.setRegulatory_inspections(Integer.parseInt(total_regularity));

                list_inspections_item.add(inspectionItem);

                layout_main_inspection_counter.addView(generateList(this, inspectionItem));

            }

            if (list_inspections_item.size() > 0) {
                showList();
            } else {
                showError("Invalid response from server, try again");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Invalid response from server, try again");
        }

    }

    /**
     * Inflates one row, labels it according to the current step, fills the three counts, tags it
     * with the ids its click needs, and attaches a listener. Callers set step before building
     * rows, so the label chosen here matches the step read when the row is later clicked.
     */
    private View generateList(final Context c, InspectionItem inspectionItem) {

        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View customView = layoutInflater.inflate(R.layout.layout_item_inspection_count, null);

        LinearLayout lytitem = (LinearLayout) customView.findViewById(R.id.layout_item_inspection);

        TextView txt_dist_name = (TextView) lytitem.findViewById(R.id.txt_district_name);

        if (step == 1) {
            txt_dist_name.setText(inspectionItem.getTitle() + " division");
        } else if (step == 2) {
            txt_dist_name.setText("District " + inspectionItem.getTitle());
        }

        TextView txt_total_inspections = (TextView) lytitem.findViewById(R.id.txt_total_inspections);

        TextView txt_inspection_administrative = (TextView) lytitem.findViewById(R.id
                .txt_administrative_inspections);

        TextView txt_inspection_regulatory = (TextView) lytitem.findViewById(R.id
                .txt_regulatory_inspections);

        txt_total_inspections.setText(String.valueOf(inspectionItem.getTotal_inspections()));

        // Counts above 10000 are replaced with the text from Utils.prettyCount. A count of 10000
        // or less stays as plain digits. The same threshold applies to each of the three counts
        // below.
        if (inspectionItem.getTotal_inspections() > 10000) {
            txt_total_inspections.setText(Utils.prettyCount(inspectionItem
                    .getTotal_inspections()));
        }

        txt_inspection_administrative.setText(String.valueOf(inspectionItem
                .getAdministrative_inspections()));

        if (inspectionItem.getAdministrative_inspections() > 10000) {
            txt_inspection_administrative.setText(Utils.prettyCount(inspectionItem
                    .getAdministrative_inspections()));
        }

        txt_inspection_regulatory.setText(String.valueOf(inspectionItem
                .getRegulatory_inspections()));

        if (inspectionItem.getRegulatory_inspections() > 10000) {
            txt_inspection_regulatory.setText(Utils.prettyCount(inspectionItem
                    .getRegulatory_inspections()));
        }

        // The tag holds id, user id and title as strings, so the click handler can read them from
        // the view without keeping a reference to the item.
        lytitem.setTag(new String[]{String.valueOf(inspectionItem.getId()), inspectionItem
                .getUser_id(), inspectionItem.getTitle()});

        lytitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Step is read at click time, not at build time. After a district response
                // arrives, all rows are rebuilt anyway.
                if (step == 1) {
                    String[] tags = (String[]) v.getTag();

                    division_id = tags[0];

                    // Pointing CURRENT_URL at the district endpoint makes getData take the network
                    // path. Step stays 1 until the response is parsed, so another tap during the
                    // fetch queues another request for the newly tapped division.
                    CURRENT_URL = "https://api.example/api/inspectionsv2/divisional-counts";

                    getData();

                } else if (step == 2) {

                    String[] tags = (String[]) v.getTag();

                    // Passes the district's dc_user_id and title. This activity stays at the
                    // district level behind the new screen.
                    Intent inspection_dates_intent = new Intent(InspectionCountActivity.this,
                            InspectionActivity.class);

                    Bundle args = new Bundle();

                    args.putString("user_id", tags[1]);
                    args.putString("title", tags[2]);

                    inspection_dates_intent.putExtras(args);
                    startActivity(inspection_dates_intent);
                }

            }
        });

        return customView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home/up button follows the same two-level rule as onBackPressed and always
        // consumes the event.
        if (item.getItemId() == android.R.id.home) {

            if (step > 1) {

                if (step == 2) {
                    CURRENT_URL = "";
                    getData();
                }

            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // At the district level, back reloads the division list from the stored JSON instead of
        // leaving the activity.
        if (step > 1) {

            if (step == 2) {
                CURRENT_URL = "";
                getData();
            }

        } else {
            finish();
            super.onBackPressed();
        }

    }

    /**
     * Builds a custom crouton view with the given background colour and text, and shows it inside
     * crouton_view rather than at the top of the window. Any crouton still showing is cancelled
     * first, so messages replace each other instead of queueing.
     */
    private void showCrouton(int color, String text) {

        int layoutId = R.layout.crouton_text_info;
        View view = getLayoutInflater().inflate(layoutId, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        linearLayout.setBackgroundColor(getResources().getColor(color));
        TextView info_text = (TextView) view.findViewById(R.id.txtInfoCrouton);
        info_text.setText(text);

        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(InspectionCountActivity.this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected or connecting. If
     * both are null or idle, it returns false.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null
                && wifi.isConnectedOrConnecting());
    }

    /**
     * Used at the start of a load when no swipe refresh is in progress. It hides the rows and any
     * earlier error.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_inspection_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Puts the message in the error text. The retry button in this layout calls getData for the
     * current level.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_main_inspection_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Shows the empty layout, whose refresh button reloads the current level.
     */
    public void showEmpty(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_inspection_counter.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Called after at least one row was added to the container.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_inspection_counter.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

}
