/*
 * Shows a list of administrative inspection records fetched from a remote endpoint and lets the
 * user open a record or start a new inspection. getData posts the user ID with Volley, and
 * parseJsonFeed turns the JSON reply into AdministrativeFunction objects. It clears and refills
 * the list that the adapter shares, then picks one of four panels to show: progress, error, empty
 * or list. Data is reloaded from onCreate, from pull-to-refresh, from the retry and refresh
 * buttons, and when either step activity returns RESULT_OK. A "user_id" extra switches the request
 * to that user's records, and while it is set the floating action menu is kept hidden.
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
import com.allelor.adapters.FacilityInspectionListAdapter;
import com.allelor.data.AdministrativeFunction;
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

public class FacilityInspectionListActivity extends AppCompatActivity
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they are
     * public, static and not final, so other code could reassign them.
     */
    public static int STEP_ONE_CODE = 1;
    public static int STEP_TWO_CODE = 2;
    private TextView title_actionBar;

    private ImageButton btn_menu_actionBar;
    private RelativeLayout layout_actionBar;

    /**
     * The adapter built in onCreate holds this same list instance, and parseJsonFeed refills it in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<AdministrativeFunction> facilityFunctions_list = new ArrayList<>();
    private FacilityInspectionListAdapter facilityInspectionListAdapter;

    private RecyclerView facility_function_recycler_view;
    private LinearLayoutManager linearLayoutManager;

    private FloatingActionMenu fab_menu_facility_inspection;
    private FloatingActionButton fab_new_facility_inspection;

    private SharedPreferences pref;

    /**
     * The show* methods keep exactly one of these three panels or the recycler view visible at a
     * time.
     */
    private LinearLayout layout_empty, layout_error, layout_progress;
    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private ImageView empty_icon, error_icon;

    /**
     * The crouton currently on screen, kept so showCrouton can cancel it before showing the next
     * one and messages do not queue up.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stays empty unless the launching intent has extras. Then it takes the "user_id" extra, or ""
     * if that key is absent.
     */
    private String user_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_inspection_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // These preferences supply the signed-in user's ID when no user_id extra was given, and
        // they receive the record ID chosen in onAddMoreClick.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);

        title_actionBar.setText("Administrative Functions");

        // This action bar button closes the screen instead of opening a menu.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking the layout as refreshing before getData makes getData skip the
                // full-screen progress panel, so the current list stays visible during a pull.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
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
        empty_icon = (ImageView) findViewById(R.id.empty_icon);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        facility_function_recycler_view = (RecyclerView) findViewById(R.id.facility_inspection_recycler_view);
        // Pull-to-refresh is allowed only while the first row is completely visible, so scrolling
        // up inside the list does not start a reload. linearLayoutManager is assigned further down
        // in onCreate, before any layout or scroll can happen.
        facility_function_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        facility_function_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        facility_function_recycler_view.setHasFixedSize(true);
        facility_function_recycler_view.setNestedScrollingEnabled(false);
        // The adapter gets this activity and the shared list; rows change only when parseJsonFeed
        // notifies it.
        facilityInspectionListAdapter = new FacilityInspectionListAdapter(this, facilityFunctions_list);
        facility_function_recycler_view.setAdapter(facilityInspectionListAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        facility_function_recycler_view.setLayoutManager(linearLayoutManager);
        fab_menu_facility_inspection = (FloatingActionMenu) findViewById(R.id.fab_menu_facility_inspection);
        fab_new_facility_inspection = (FloatingActionButton) findViewById(R.id.fab_btn_new_facility_function);
        // Closes the menu with animation, then opens step one for a result; a RESULT_OK return
        // reloads the list.
        fab_new_facility_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_menu_facility_inspection.close(true);
                Intent intent = new Intent(FacilityInspectionListActivity.this, FacilityInspectionStepOneActivity.class);
                startActivityForResult(intent, STEP_ONE_CODE);
            }
        });

        // Any extras at all hide the menu. If the extras lack "user_id", user_id stays "", so
        // show_fab makes the menu visible again once the first response or error arrives.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            user_id = data.getString("user_id", "");
            fab_menu_facility_inspection.setVisibility(View.GONE);
        }

        // The first load shows the progress panel, because the refresh layout is not refreshing
        // yet.
        getData();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes get the same handling: on RESULT_OK reload and scroll to the top. Any
        // other result code leaves the list as it is.
        if (requestCode == STEP_ONE_CODE){
            if (resultCode == RESULT_OK){
                refreshLayout.setRefreshing(true);
                getData();

                // This runs right after the request is queued, before new data arrives, so it
                // scrolls the rows already loaded.
                facility_function_recycler_view.smoothScrollToPosition(0);
            }
        }else if (requestCode == STEP_TWO_CODE){
            if (resultCode == RESULT_OK){
                refreshLayout.setRefreshing(true);
                getData();

                facility_function_recycler_view.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Queues one asynchronous POST; the listeners below are the only place where the refresh
     * indicator stops and the panels change after loading.
     */
    private void getData(){
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/inspectionsv2/administrative/inspections/list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // stop the swipe-to-refresh indicator
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }

                // The floating action menu comes back only when the list shows the signed-in
                // user's own records.
                if (user_id.isEmpty()){
                    show_fab();
                }

                // A null body changes no panel, so the progress panel would stay visible.
                if (response != null){
                    Log.i("response", response);
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                // The error panel's retry button calls getData again.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");

                if (user_id.isEmpty()){
                    show_fab();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the url
                Map<String, String> params = new HashMap<String, String>();
                // An empty user_id means "my records" and falls back to the stored ID; otherwise
                // the ID from the extras is sent. A missing preference sends an empty string.
                if (user_id.isEmpty()){
                    params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                }else{
                    params.put("user_id", user_id);
                }

                Log.i("params", params.toString());

                return params;
            }
        };

        // Caching is turned off so each reload goes to the server. Each attempt waits up to 30
        // seconds, with Volley's default retry count and backoff multiplier.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the app-wide queue; Volley delivers the callbacks on the main
        // thread, so they can touch views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects an object with a boolean "error" and a "data" array of records. A missing key or a
     * type mismatch anywhere throws JSONException and shows the error panel.
     */
    private void parseJsonFeed(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // "error": true shows the empty panel without clearing the list; the old rows stay in
            // memory but are hidden.
            if (!jsonObject.getBoolean("error")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The list is cleared before the loop. If a later item throws, the list keeps only
                // the items parsed before it while the error panel is shown.
                facilityFunctions_list.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // jsonObject is reused to hold the current record; the outer object is no
                    // longer needed.
                    jsonObject = jsonArray.getJSONObject(i);

                    AdministrativeFunction mFunction = new AdministrativeFunction();
                    mFunction.setId(jsonObject.getInt("id"));
                    mFunction.setTitle(jsonObject.getString("title"));
                    mFunction.setDescription(jsonObject.getString("description"));
                    mFunction.setDate(jsonObject.getString("inspection_date"));

                    mFunction.setEntities_inspected(jsonObject.getInt("entities_inspected"));

                    // org.json's getString returns the text "null" for a JSON null, so
                    // {"action_performed": null} becomes "N/A", while a real string is kept as is.
                    if (!jsonObject.getString("action_performed").equals("null")){
                        mFunction.setAction_details(jsonObject.getString("action_performed"));
                    }else{
                        mFunction.setAction_details("N/A");
                    }

                    mFunction.setCreated_by(jsonObject.getString("created_by"));

                    // Each officer entry is an object, and only its "title" is kept; an empty
                    // array gives an empty list, which onItemClick later shows as "N/A".
                    JSONArray officers_json_array = jsonObject.getJSONArray("officers");
                    List<String> officers = new ArrayList<>();

                    for (int jj = 0; jj < officers_json_array.length(); jj++){
                        officers.add(officers_json_array.getJSONObject(jj).getString("title"));
                    }

                    JSONArray action_officers_json_array = jsonObject.getJSONArray("action_officers");
                    List<String> action_officers = new ArrayList<>();

                    for (int jj = 0; jj < action_officers_json_array.length(); jj++){
                        action_officers.add(action_officers_json_array.getJSONObject(jj).getString("title"));
                    }

                    mFunction.setAction_officers(action_officers);
                    mFunction.setOfficers(officers);

                    // A non-empty array is stored as its JSON text for the detail screen, and []
                    // is stored as "" rather than "[]".
                    JSONArray json_entities = jsonObject.getJSONArray("inspected_entities");
                    if (json_entities.length() > 0){
                        mFunction.setJson_entities(json_entities.toString());
                    }else {
                        mFunction.setJson_entities("");
                    }

                    JSONArray json_attachments = jsonObject.getJSONArray("attachments");
                    if (json_attachments.length() > 0){
                        mFunction.setJson_attachments(json_attachments.toString());
                    }else{
                        mFunction.setJson_attachments("");
                    }

                    facilityFunctions_list.add(mFunction);
                }

                // The adapter is notified only when there are rows; an empty "data" array shows
                // the empty panel instead.
                if (facilityFunctions_list.size() > 0) {
                    facilityInspectionListAdapter.notifyDataSetChanged();

                    showList();
                    // Pull-to-refresh is enabled again, since the scroll listeners may have
                    // disabled it.
                    refreshLayout.setEnabled(true);

                } else {
                    showEmpty(R.drawable.ic_inspection_menu, "No records found");
                }

            }else{
                showEmpty(R.drawable.ic_inspection_menu, "No records found");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }

    }

    /**
     * Copies the record at position into string extras for the detail screen. Position must be a
     * valid index in the current list, or get throws.
     */
    public void onItemClick(int position){
        //processing data for passing
        AdministrativeFunction selectedFunction = facilityFunctions_list.get(position);
        //passing to the activity by extras
        Bundle bundle = new Bundle();

        bundle.putString("title", selectedFunction.getTitle());
        bundle.putString("description", selectedFunction.getDescription());
        bundle.putString("total_entities", String.valueOf(selectedFunction.getEntities_inspected()));

        //processing officers
        String officer_list = "";
        // Joins titles with ", " and no trailing separator; for example, ["A", "B", "C"] becomes
        // "A, B, C", and an empty list becomes "" and then "N/A".
        for (int oo = 0; oo < selectedFunction.getOfficers().size(); oo++){
            officer_list += selectedFunction.getOfficers().get(oo);
            if (oo < selectedFunction.getOfficers().size() - 1){
                officer_list += ", ";
            }
        }

        if (officer_list.isEmpty()){
            bundle.putString("officers", "N/A");
        }else{
            bundle.putString("officers", officer_list);
        }

        //processing action officers
        String officer_action_list = "";
        // Same joining as for officers, applied to action officers.
        for (int oo = 0; oo < selectedFunction.getAction_officers().size(); oo++){
            officer_action_list += selectedFunction.getAction_officers().get(oo);
            if (oo < selectedFunction.getAction_officers().size() - 1){
                officer_action_list += ", ";
            }
        }

        if (officer_action_list.equals("")){
            bundle.putString("action_officers", "N/A");
        }else{
            bundle.putString("action_officers", officer_action_list);
        }

        bundle.putString("action_performed", selectedFunction.getAction_details());

        // Reformats the server's yyyy-MM-dd date into dd-MMM-yyyy using
        // Utils.formattedDateFromString.
        bundle.putString("date", Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", selectedFunction.getDate()));

        bundle.putString("inspection_id", String.valueOf(selectedFunction.getId()));

        //facility details
        bundle.putString("entities", selectedFunction.getJson_entities());
        //facility attachments
        bundle.putString("attachments", selectedFunction.getJson_attachments());

        Intent intent = new Intent(this, FacilityFunctionDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows both the menu and its single button.
     */
    private void show_fab(){
        fab_menu_facility_inspection.setVisibility(View.VISIBLE);
        fab_new_facility_inspection.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a custom view with the given background color and message, and cancels any crouton
     * still showing so only the newest one is displayed in crouton_view.
     */
    private void showCrouton(int color, String message){
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        ((LinearLayout)croutonView.findViewById(R.id.layoutCroutonText)).setBackgroundColor(getResources().getColor(color));
        ((TextView)croutonView.findViewById(R.id.txtInfoCrouton)).setText(message);

        if(crouton != null){
            crouton.cancel();
        }

        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * Returns true if the mobile or Wi-Fi network is connected or connecting. A network type the
     * device lacks gives null and counts as not connected.
     */
    public boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean m = false, w = false;

        if(mobile!=null){
            m = mobile.isConnectedOrConnecting();
        }

        if(wifi!=null){
            w = wifi.isConnectedOrConnecting();
        }

        return m || w;
    }

    /**
     * Used only for a first load or a button-triggered load; pull-to-refresh and result reloads
     * skip it.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        facility_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String errorMsg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(errorMsg);
        facility_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Sets the icon and clears its background; the panel's refresh button calls getData.
     */
    public void showEmpty(int icon, String errorMsg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        facility_function_recycler_view.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(icon);
        empty_icon.setBackgroundDrawable(null);
    }

    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        facility_function_recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar home item closes the screen, like the action bar button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the chosen record's ID under the step-one preference key, then opens step two for a
     * result. commit writes synchronously, so the value is saved before the next activity starts.
     */
    public void onAddMoreClick(int position){
        //processing data for passing
        AdministrativeFunction selectedFunction = facilityFunctions_list.get(position);

        SharedPreferences.Editor pref_editor = pref.edit();
        pref_editor.putString(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE, String.valueOf(selectedFunction.getId()));
        pref_editor.commit();

        Intent intent = new Intent(this, FacilityInspectionStepTwoActivity.class);
        // Step two opens without a transition animation, and a RESULT_OK return reloads this list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, STEP_TWO_CODE);
    }
}
