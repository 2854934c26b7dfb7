/*
 * Shows an employee's retirement case as a numbered checklist with a completion percentage.
 * onCreate and the retry and refresh buttons call getData, which posts the stored employee id to
 * the retirement case endpoint through the shared Volley queue. The reply goes to parseJsonFeed,
 * which picks a screen state from the numeric success code; on success it builds one row per
 * checklist entry with generateCheckList. The show methods switch among the progress, error, empty
 * and list panels, and showCrouton adds a short-lived banner. Every view field is bound in
 * onCreate before the first getData call, and the callbacks rely on that.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetirementCaseActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {

    /**
     * Holds the logged-in user's details; getParams reads the employee id from it each time a
     * request is built.
     */
    private SharedPreferences pref;
    /**
     * Four panels, of which the show methods keep exactly one visible at a time.
     */
    private LinearLayout layout_empty, layout_error, layout_progress, layout_retirement_main;
    private RelativeLayout crouton_view;
    private Button btnRetry, btnRefresh;
    private TextView txt_case_progress;
    private LinearLayout layout_checkList;

    /**
     * The banner currently on screen, kept so the next showCrouton can cancel it before showing
     * another.
     */
    private Crouton crouton;
    private TextView txtError, txtEmpty;
    private InfoDialogFragment infoDialogFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retirement_case);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        layout_retirement_main = findViewById(R.id.layout_retirement_main);
        layout_error = findViewById(R.id.layout_error);
        layout_empty = findViewById(R.id.layout_empty);
        layout_progress = findViewById(R.id.layout_progress);
        btnRetry = findViewById(R.id.error_retry);
        // Retry on the error panel and refresh on the empty panel both rerun the whole fetch.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        txtError = findViewById(R.id.error_text);
        txtEmpty = findViewById(R.id.empty_text);

        crouton_view = findViewById(R.id.crouton_layout);

        txt_case_progress = findViewById(R.id.txt_case_progress);
        layout_checkList = findViewById(R.id.layout_checkList);

        // Fetches the case as soon as the views are bound.
        getData();
    }

    private void getData() {
        showProgress();
        // Clears rows from the last load so a retry or refresh does not append a second copy of
        // the checklist.
        layout_checkList.removeAllViews();
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://records.example/api/employees/portal/users/retirement_case",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null reply leaves the progress panel showing, since no show method
                        // runs.
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError("Unable to connect");
                // A network or HTTP failure shows both the error panel and a banner with the same
                // text.
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("employee_id", pref.getString(UserDetails.USER_ID, ""));
                Log.i("params", headers.toString());

                return headers;
            }


        };

        // Turns off Volley's response cache so every load asks the server again.
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    private void parseJsonFeed(String response) {
        try {
            Log.i("response", response);
            JSONObject jsonRootObject = new JSONObject(response);
            int success = jsonRootObject.getInt("success");
            // Reply codes: 3 shows the server message in a dialog over the error panel, 2 shows
            // the message on the empty panel, 1 builds the checklist, and 0 shows the message in a
            // banner. Any other code changes nothing, so the progress panel stays.
            if (success == 3) {
                showError("Unable to connect");
                infoDialogFragment = InfoDialogFragment.newInstance("Error", jsonRootObject.getString("message"));
                infoDialogFragment.show(getSupportFragmentManager(), "info_dialog");

            } else if (success == 2) {
                showEmpty(jsonRootObject.getString("message"));
            } else if (success == 1) {
                // getJSONObject(0) throws on an empty case array, which the catch below turns into
                // the error panel.
                JSONArray array = jsonRootObject.getJSONArray(UserDetails.USER_RETIREMENT_CASE_JSON_ARRAY);
                JSONObject object = array.getJSONObject(0);
                object.getString("case_status_title");

                JSONArray checkList_array = jsonRootObject.getJSONArray("check_lists");
                float total_completed = 0;
                // Kept as float so the division below is not integer division.
                float total_lists = checkList_array.length();
                Log.i("total_lists", String.valueOf(total_lists));

                for (int i = 0; i < checkList_array.length(); i++) {

                    JSONObject checkList_object = checkList_array.getJSONObject(i);
                    String title = checkList_object.getString("title");
                    String description = checkList_object.getString("description");
                    String bank_detail = checkList_object.getString("bank_detail");
                    String check_status = checkList_object.getString("check_status");

                    // A case-insensitive substring test, so any status containing "completed"
                    // counts toward progress.
                    if (check_status.toLowerCase().contains("completed")) {
                        total_completed = total_completed + 1;
                    }


                    // Row numbering starts from the zero-based loop index; generateCheckList adds
                    // one.
                    layout_checkList.addView(generateCheckList(this, i, title, description, bank_detail, check_status));

                }
                Log.i("total_completed", String.valueOf(total_completed));

                // With 2 of 3 entries completed, 2/3*100 = 66.67 and the cast truncates it to 66.
                // An empty check_lists array gives 0/0 = NaN, which casts to 0, so the screen
                // shows "Progress: 0 %".
                float per_ = (total_completed / total_lists) * 100;
                int percentage = (int) (per_);
                txt_case_progress.setText("Progress: " + percentage + " %");
                showList();

            } else if (success == 0) {
                showError("Unable to connect");
                showCrouton(R.color.not_connected, jsonRootObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, "Unable to connect");
            showError("Unable to read retirement case");

        }
    }

    private View generateCheckList(Context context, int no, String title, String description, String bank_detail, String check_status) {
        View main_view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row's own root layout parameters are not applied until
        // addView gives it defaults.
        main_view = inflater.inflate(R.layout.layout_retirement_case_header, null);
        LinearLayout layout_inflate = main_view.findViewById(R.id.main_layout_retirement_case);

        LinearLayout bg_check_status = layout_inflate.findViewById(R.id.bg_check_status);
        ImageView img_check_status = layout_inflate.findViewById(R.id.img_check_status);
        TextView txt_checkStatus = layout_inflate.findViewById(R.id.txt_checkStatus);

        // "pending" is tested first, so a status containing both words is styled as pending but
        // still counted as completed in parseJsonFeed. A status containing neither keeps the
        // layout's default styling.
        if (check_status.toLowerCase().contains("pending")) {
            bg_check_status.setBackgroundResource(R.drawable.bg_uncheck);
            img_check_status.setImageResource(R.drawable.ic_check_false);
            txt_checkStatus.setBackgroundResource(R.drawable.ic_pending);
        } else if (check_status.toLowerCase().contains("completed")) {
            bg_check_status.setBackgroundResource(R.drawable.bg_check);
            img_check_status.setImageResource(R.drawable.ic_check_true);
            txt_checkStatus.setBackgroundResource(R.drawable.ic_completed);
        }

        TextView txt_checkList_title = layout_inflate.findViewById(R.id.txt_checkList_title);
        // Index 0 with title "Forms" reads "1. Forms"; no + 1 is evaluated before the string
        // concatenation.
        txt_checkList_title.setText(no + 1 + ". " + title);
        TextView txt_checkList_details = layout_inflate.findViewById(R.id.txt_checkList_details);
        // Bank details take priority; the description is shown only when bank_detail is exactly
        // empty.
        txt_checkList_details.setText(!bank_detail.equals("") ? bank_detail : description);
        txt_checkStatus.setText(check_status);

        return main_view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Respond to the action bar's Up/Home button
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    private void showCrouton(int color, String message) {
        View layout = getLayoutInflater().inflate(R.layout.crouton_text_info, null);


        LinearLayout layout_main = layout.findViewById(R.id.layoutCroutonText);
        layout_main.setBackgroundColor(getResources().getColor(color));

        TextView txt = layout.findViewById(R.id.txtInfoCrouton);
        txt.setText(message);

        txt.setText(message);
        // Cancelling the previous banner first stops banners from queuing behind each other when
        // errors come in quickly.
        if (crouton != null) {
            crouton.cancel();
        }

        // Shows the banner inside crouton_view instead of at the top of the window.
        crouton = Crouton.make(this, layout, crouton_view);
        crouton.show();
    }

    /**
     * Returns true if either mobile data or Wi-Fi is connected or connecting; a type the device
     * lacks returns null and counts as false.
     */
    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileData = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileData = false, isWifiData = false;
        if (mobileData != null)
            isMobileData = mobileData.isConnectedOrConnecting();
        if (wifiInfo != null)
            isWifiData = wifiInfo.isConnectedOrConnecting();
        return isMobileData || isWifiData;
    }

    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        layout_retirement_main.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        txtError.setText(msg);
        layout_retirement_main.setVisibility(View.GONE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        layout_retirement_main.setVisibility(View.VISIBLE);
    }

    public void showEmpty(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        txtEmpty.setText(msg);
        layout_retirement_main.setVisibility(View.GONE);
    }

    @Override
    public void onInfoDialogOkClick() {

    }
}
