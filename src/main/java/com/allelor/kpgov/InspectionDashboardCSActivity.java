/*
 * Shows an inspection dashboard. It posts two authentication values to a server endpoint and
 * parses the JSON reply into provincial totals and a sum across divisions. These fill the header
 * counters, a stacked ring chart and one tappable summary row. getData is the single fetch path,
 * called on create, from the retry and refresh buttons and from swipe-to-refresh. Its callbacks
 * pick one of four panels through the show methods. The JSON of the divisional array is kept in a
 * field between the response and the row's click handler, which forwards it to
 * InspectionCountActivity.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.InspectionItem;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDashboardCSActivity extends AppCompatActivity {

    private SharedPreferences pref;
    /**
     * The four panels are switched by showProgress, showError, showEmpty and showList so that
     * exactly one of them is visible at a time. layout_main_inspection holds the counters, the
     * chart and the divisional row.
     */
    private LinearLayout layout_progress, layout_empty, layout_error,layout_main_inspection;
    private RelativeLayout crouton_view;
    private ScrollView scrollView;
    private TextView txtError;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the generated divisional row. It is cleared at the start of each successful parse, so
     * repeated refreshes replace the row instead of stacking copies.
     */
    private LinearLayout layout_main_divisional;
    private DecoView inspection_decorview;
    private Button btnRetry, btnRefresh;
    /**
     * JSON text of the last divisional_counts array received. It is empty until the first
     * successful parse and is replaced on every later one. The row's click handler reads it at
     * click time.
     */
    private String json_divisions_array="";
    /**
     * The crouton currently shown, if any, kept so that showCrouton can cancel it before showing
     * the next one.
     */
    private Crouton crouton;

    private ImageButton btn_menu_actionBar;
    private TextView subtitle_actionBar, title_actionBar;
    private RelativeLayout layout_actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires every view and listener first and starts the fetch last, so the response callbacks
        // always find their views assigned.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspection_dashboard_cs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Init actionBar elements;
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        // The toolbar menu button acts as back and simply closes this screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();


        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        //Initialize views...
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);


        //Add ScrollChanged Listener..
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY(); // For ScrollView

                if (scrollY == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button) findViewById(R.id.error_retry);
        // Both the retry button on the error panel and the refresh button on the empty panel rerun
        // the full fetch, which shows the progress panel.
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
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking the layout as refreshing before getData makes getData skip showProgress.
                // The current content stays visible under the spinner instead of being swapped for
                // the progress panel.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });


        layout_main_inspection = (LinearLayout) findViewById(R.id.layout_inspections);

        layout_main_divisional = (LinearLayout) findViewById(R.id.layout_main_divisional);

        inspection_decorview = (DecoView) findViewById(R.id.inspection_decorview);

        title_actionBar.setText("Inspection");
        subtitle_actionBar.setText("All");
        subtitle_actionBar.setVisibility(View.VISIBLE);

        //Send request for Available data from server
        getData();

    }


    /**
     * Builds a form-encoded POST and hands it to the shared Volley queue from AppController, then
     * returns at once. All view updates happen later in the response or error listener.
     */
    public void getData() {
        // A swipe refresh already shows its own spinner, so the full-screen progress panel is used
        // only for first loads and button retries.
        if (!refreshLayout.isRefreshing())
            showProgress();


        StringRequest dataRequest = new StringRequest(Request.Method.POST, "https://inspections.example/api/inspectionsv2/provincial-dashboard", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped whatever the outcome of the parse.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                if (response != null) {
                    Log.i("response", response);

                    try {
                        JSONObject mainObject = new JSONObject(response);

                        //Check if required data received
                        if (!mainObject.getBoolean("error")) {
                            layout_main_divisional.removeAllViews();

                            JSONArray data_array = mainObject.getJSONArray("data");
                            // The reply's data array must hold the provincial object at index 0
                            // and the divisional group object at index 1.
                            JSONObject provincial = data_array.getJSONObject(0);

                            JSONObject item_regulatory = provincial.getJSONObject("regulatory");
                            JSONObject item_administrative = provincial.getJSONObject("administrative");
                            int regulatory = item_regulatory.getInt("total_inspections");
                            int administrative = item_administrative.getInt("total_inspections");
                            // For example, regulatory 120 and administrative 80 give a total of
                            // 200.
                            int total = regulatory + administrative;


                            // This item only feeds the header counters and the chart; it is never
                            // added as a row.
                            InspectionItem provincial_divisional_item = new InspectionItem();
                            provincial_divisional_item.setId(11);
                            provincial_divisional_item.setTitle("Provincial inspections");
                            provincial_divisional_item.setTotal_inspections(total);
                            provincial_divisional_item.setAdministrative_inspections(administrative);
                            provincial_divisional_item.setRegulatory_inspections(regulatory);


                            TextView provincial_total_inspections = (TextView) findViewById(R.id.txt_total_inspections);
                            TextView administrative_inspections = (TextView) findViewById(R.id.txt_administrative_inspections);
                            TextView regulatory_inspections = (TextView) findViewById(R.id.txt_regulatory_inspections);

                            provincial_total_inspections.setText(provincial_divisional_item.getTotal_inspections() + "");
                            // Only values strictly above 10000 are replaced with Utils.prettyCount
                            // output, so 10000 is shown as plain digits and 10001 is not.
                            if (provincial_divisional_item.getTotal_inspections() > 10000) {
                                provincial_total_inspections.setText(Utils.prettyCount(provincial_divisional_item.getTotal_inspections()));
                            }
                            administrative_inspections.setText(provincial_divisional_item.getAdministrative_inspections() + "");
                            if (provincial_divisional_item.getAdministrative_inspections() > 10000) {
                                administrative_inspections.setText(Utils.prettyCount(provincial_divisional_item.getAdministrative_inspections()));
                            }
                            regulatory_inspections.setText(provincial_divisional_item.getRegulatory_inspections() + "");
                            if (provincial_divisional_item.getRegulatory_inspections() > 10000) {
                                regulatory_inspections.setText(Utils.prettyCount(provincial_divisional_item.getRegulatory_inspections()));
                            }

                            // Because total is regulatory plus administrative, this test fails
                            // only when regulatory is negative or the sum overflows. In that case
                            // the chart keeps whatever it showed before.
                            if (provincial_divisional_item.getTotal_inspections() >= provincial_divisional_item.getAdministrative_inspections()) {
                                //Prepare Chart
                                dashboard_task_types(provincial_divisional_item.getTotal_inspections(), provincial_divisional_item.getAdministrative_inspections(), provincial_divisional_item.getRegulatory_inspections());

                            }


                            JSONObject groups = data_array.getJSONObject(1);
                            JSONArray divisional_array = groups.getJSONArray("divisional_counts");
                            // The same array is serialized back to text so it can be passed
                            // through an Intent bundle when the row is tapped.
                            json_divisions_array = groups.getJSONArray("divisional_counts").toString();


                            int administrative_total = 0;
                            int regulatory_total = 0;

                            // Sums every division's administrative and regulatory totals. For
                            // example, divisions with administrative 5 and 7 and regulatory 3 and
                            // 4 give 12, 7 and a total of 19. An empty array yields a row of
                            // zeros.
                            for (int c = 0; c < divisional_array.length(); c++) {
                                JSONObject main_div = divisional_array.getJSONObject(c);

                                JSONObject counts_div = main_div.getJSONObject("counts");

                                JSONObject item_admin_import = counts_div.getJSONObject("administrative");
                                JSONObject item_imports_regulatory = counts_div.getJSONObject("regulatory");

                                administrative_total += item_admin_import.getInt("total_inspections");
                                regulatory_total += item_imports_regulatory.getInt("total_inspections");

                            }

                            int total_final = administrative_total + regulatory_total;


                            InspectionItem divisional_div = new InspectionItem();
                            divisional_div.setId(12);
                            divisional_div.setTitle("Divisional inspections");
                            divisional_div.setTotal_inspections(total_final);
                            divisional_div.setAdministrative_inspections(administrative_total);
                            divisional_div.setRegulatory_inspections(regulatory_total);


                            // Exactly one summary row is added per successful response; after this
                            // the main panel is made visible.
                            layout_main_divisional.addView(generateList(InspectionDashboardCSActivity.this, divisional_div));


                            //Show list....
                            showList();


                        } else {
                            // The server reported an error, so the same message goes to both the
                            // transient crouton and the persistent error panel.
                            showCrouton(R.color.not_connected, "Invalid response from server, try again");
                            showError("Invalid response from server, try again");
                        }
                    } catch (JSONException e) {
                        // By this point the divisional area may already be cleared. showError
                        // hides the whole main panel, so no half-filled content shows.
                        e.printStackTrace();
                        showCrouton(R.color.not_connected, "Invalid response from server, try again");
                        showError("Invalid response from server, try again");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection failures and timeouts end here once the retry policy is used up. The
                // spinner is stopped before the error panel is shown.
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                showError("Unable to connect, try again");
                showCrouton(R.color.not_connected, "Unable to connect, try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, read from the first two entries of
                // UserDetails.IPMS_AUTHENTICATION.
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.IPMS_AUTHENTICATION[0]);
                params.put("hash", UserDetails.IPMS_AUTHENTICATION[1]);

                // Only the parameter names are logged, never the credentials
                Log.i("params", params.keySet().toString());
                return params;
            }
        };

        // Caching is off, so every refresh reaches the server instead of replaying an earlier
        // reply.
        dataRequest.setShouldCache(false);
        // Set the retry policy to 50 seconds with one retry
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest);
    }


    /**
     * Inflates one count row for the given item, fills in its title and three counts with the same
     * above-10000 formatting as the header, and makes the row open InspectionCountActivity.
     */
    private View generateList(Context context, final InspectionItem group) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View generatedView = li.inflate(R.layout.layout_item_inspection_count, null);

        LinearLayout layout_item_inspection = (LinearLayout) generatedView.findViewById(R.id.layout_item_inspection);

        ((TextView) layout_item_inspection.findViewById(R.id.txt_district_name)).setText(group.getTitle());


        TextView txt_total_inspections = (TextView) layout_item_inspection.findViewById(R.id.txt_total_inspections);
        TextView txt_administrative_inspections = (TextView) layout_item_inspection.findViewById(R.id.txt_administrative_inspections);
        TextView txt_regulatory_inspections = (TextView) layout_item_inspection.findViewById(R.id.txt_regulatory_inspections);

        txt_total_inspections.setText(String.valueOf(group.getTotal_inspections()));
        if (group.getTotal_inspections() > 10000) {
            txt_total_inspections.setText(Utils.prettyCount(group.getTotal_inspections()));
        }
        txt_administrative_inspections.setText(String.valueOf(group.getAdministrative_inspections()));
        if (group.getAdministrative_inspections() > 10000) {
            txt_administrative_inspections.setText(Utils.prettyCount(group.getAdministrative_inspections()));
        }

        txt_regulatory_inspections.setText(String.valueOf(group.getRegulatory_inspections()));
        if (group.getRegulatory_inspections() > 10000) {
            txt_regulatory_inspections.setText(Utils.prettyCount(group.getRegulatory_inspections()));
        }


        // The handler reads json_divisions_array when tapped, not when the row is built, so it
        // passes the array from the latest successful response.
        layout_item_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inspection = new Intent(InspectionDashboardCSActivity.this, InspectionCountActivity.class);

                Bundle args = new Bundle();
                args.putString("data", json_divisions_array);
                inspection.putExtras(args);
                startActivity(inspection);
            }
        });


        return generatedView;

    }


    /**
     * Draws a stacked ring. A background track animates to the full total; the series drawn on top
     * animates to its own count while the one beneath runs to the total. The visible remainder of
     * the lower series therefore equals its own count.
     */
    public void dashboard_task_types(float total, float administrative, float regulatory) {
        // Clearing existing series first keeps refreshes from piling new arcs onto old ones.
        inspection_decorview.deleteAll();
        SeriesItem seriesItem1 = new SeriesItem.Builder(getResources().getColor(R.color.color_tile_icon_opac))
                .setRange(0, total, 0)
                .setLineWidth(15f)
                .setInitialVisibility(false)
                .build();


        // The background track fills the whole ring because it is animated to the total below.
        int backIndex = inspection_decorview.addSeries(seriesItem1);

        SeriesItem administrativeSeries = new SeriesItem.Builder(getResources().getColor(R.color.color_red_tile))
                .setRange(0, total, 0)
                .setLineWidth(14f)
                .setInitialVisibility(false)
                .build();
        SeriesItem regulatorySeries = new SeriesItem.Builder(getResources().getColor(R.color.color_blue_title_x))
                .setRange(0, total, 0)
                .setLineWidth(13f)
                .setInitialVisibility(false)
                .build();
        // series1Index always refers to the administrative series, series2Index to the regulatory one;
        // the larger value is added first so it is drawn underneath
        int series1Index=0;
        int series2Index=0;

        // The three branches cover every ordering of the two counts. Equality adds the series in
        // the same order as the administrative-larger case.
        if (administrative > regulatory) {

            series1Index = inspection_decorview.addSeries(administrativeSeries);
            series2Index = inspection_decorview.addSeries(regulatorySeries);
        } else if (administrative < regulatory) {

            series2Index = inspection_decorview.addSeries(regulatorySeries);
            series1Index = inspection_decorview.addSeries(administrativeSeries);
        } else if (administrative == regulatory) {
            series1Index = inspection_decorview.addSeries(administrativeSeries);
            series2Index = inspection_decorview.addSeries(regulatorySeries);

        }


        // Example: administrative 70 and regulatory 30 give a total of 100. The lower
        // administrative arc runs to 100 and the upper regulatory arc to 30, leaving 70 of
        // administrative colour showing.
        if (administrative > regulatory) {
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(backIndex).setDelay(50).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(series1Index).setDelay(100).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(regulatory).setIndex(series2Index).setDelay(200).build());
        } else if (administrative < regulatory) {
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(backIndex).setDelay(50).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(administrative).setIndex(series1Index).setDelay(100).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(series2Index).setDelay(200).build());
        }else if (administrative == regulatory) {
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(backIndex).setDelay(50).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(total).setIndex(series1Index).setDelay(100).build());
            inspection_decorview.addEvent(new DecoEvent.Builder(total/2f).setIndex(series2Index).setDelay(200).build());
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item closes the screen. The superclass is still called afterwards and
        // its result is returned.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a coloured text banner and shows it inside crouton_view. Any banner still on screen
     * is cancelled first, so quick repeated errors do not queue up.
     */
    private void showCrouton(int bcolor, String text) {

        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(bcolor));
        TextView txtText = (TextView) view.findViewById(R.id.txtInfoCrouton);
        txtText.setText(text);

        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(InspectionDashboardCSActivity.this, view, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or still connecting; a
     * null NetworkInfo counts as not in use.
     */
    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileUsed = mobile != null && mobile.isConnectedOrConnecting();
        boolean isWifiUsed = wifi != null && wifi.isConnectedOrConnecting();

        return isMobileUsed || isWifiUsed;
    }


    /**
     * Each show method sets all four panels, making one visible and the other three GONE, so
     * calling them in any order leaves exactly one panel showing.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_inspection.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Besides switching panels, this writes the message into the error text shown under the retry
     * button.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);

        txtError.setText(error);
        layout_main_inspection.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        layout_main_inspection.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after a successful parse, once the counters, chart and divisional row are filled
     * in.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_inspection.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

}
