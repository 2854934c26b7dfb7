/*
 * Collects a compliance-report filter (from date, to date, indicator type, department), posts it
 * to the server, and opens GGFListActivity with the raw response. On creation it loads indicator
 * types, then departments once that succeeds, and only then reveals the form. Any failure in that
 * chain switches to an error panel whose retry button restarts it. Choices are read back from the
 * TextViews' displayed text and turned into ids through the two LinkedHashMaps, which also feed
 * the single-choice dialogs. Department position 0 ("All") selects the department-wide request,
 * and any other position selects the per-user request.
 */
package com.allelor.kpgov;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.SingleChoiceDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to provide data with filters
 * Good Governance Framework
 */
public class GGFActivity extends AppCompatActivity implements SingleChoiceDialogFragment.SingleChoiceDialogListener{

    private LinearLayout layout_to_date, layout_from_date,
            layout_department, layout_indicator_type, layout_ggf_report, layout_progress, layout_error;
    private TextView txt_to_date, txt_from_date, txt_indicator_type, txt_department;
    /**
     * Maps indicator id to title in server order. LinkedHashMap keeps insertion order, so an index
     * into values().toArray equals the position the dialog reports back.
     */
    private LinkedHashMap<String, String> list_indicator_types = new LinkedHashMap<>();
    /**
     * Maps department id to title. The "0" to "All" entry is inserted first in getDepartments, so
     * position 0 in the dialog is always the All entry.
     */
    private LinkedHashMap<String, String> list_departments = new LinkedHashMap<>();
    private TextView title_actionBar, subtitle_actionBar;
    private ImageButton btn_menu_actionBar, btn_drop_indicator_type, btn_drop_department, btn_drop_to_date, btn_drop_from_date;
    private RelativeLayout layout_actionBar, crouton_view;
    private DatePickerDialog datePickerDialog;
    private Button btn_generate, btnRefresh, btnRetry;
    private TextView txtError, txtEmpty;
    private ImageView empty_icon, error_icon;
    /**
     * Passed to the dialogs as the preselected position and updated by onItemClickDialog. The
     * indicator starts at -1, which is not an index of the list. The department starts at 0,
     * matching the "All" text that parseJsonFeed writes before the department list arrives.
     */
    private int indicator_type_check_id = -1, department_check_id = 0;
    private SharedPreferences pref;
    /**
     * Kept so showCrouton can cancel the previous message before showing a new one.
     */
    private Crouton crouton;
    private CustomProgressDialogFragment progressDialogFragment;

    /**
     * One HUD instance shared by both report requests, so a label set on it by one request stays
     * for later calls.
     */
    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggf);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressHUD = KProgressHUD.create(this);

        //initialize the custom action bar
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom action bar's menu button acts as back and closes the screen.
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        title_actionBar.setText("Good Governance Framework");
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);
        subtitle_actionBar.setText("Compliance report");
        subtitle_actionBar.setVisibility(View.VISIBLE);

        // Holds the user id and JWT that every request below reads when it is built.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        //initialize the views
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        layout_ggf_report = (LinearLayout) findViewById(R.id.layout_ggf_report);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retry restarts the whole loading chain from the indicator types, not just the
                // step that failed.
                getIndicatorData();
            }
        });

        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Refresh does the same as retry.
                getIndicatorData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);
        txtEmpty = (TextView) findViewById(R.id.empty_text);
        empty_icon = (ImageView) findViewById(R.id.empty_icon);
        error_icon = (ImageView) findViewById(R.id.error_icon);

        layout_to_date = (LinearLayout) findViewById(R.id.layout_to_date);
        // Each filter row and its drop button open the same picker, so tapping either one behaves
        // identically.
        layout_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToDateDialog();
            }
        });
        layout_from_date = (LinearLayout) findViewById(R.id.layout_from_date);
        layout_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFromDateDialog();
            }
        });
        layout_department = (LinearLayout) findViewById(R.id.layout_department);
        layout_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDepartments();
            }
        });
        layout_indicator_type = (LinearLayout) findViewById(R.id.layout_indicator_type);
        layout_indicator_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIndicatorTypes();
            }
        });

        txt_to_date = (TextView) findViewById(R.id.txt_to_date);
        txt_from_date = (TextView) findViewById(R.id.txt_from_date);
        txt_indicator_type = (TextView) findViewById(R.id.txt_indicator_type);
        txt_department = (TextView) findViewById(R.id.txt_department);

        btn_drop_from_date = (ImageButton) findViewById(R.id.btn_drop_from_date);
        btn_drop_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFromDateDialog();
            }
        });

        btn_drop_to_date = (ImageButton) findViewById(R.id.btn_drop_to_date);
        btn_drop_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToDateDialog();
            }
        });
        btn_drop_indicator_type = (ImageButton) findViewById(R.id.btn_drop_indicator_type);
        btn_drop_indicator_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIndicatorTypes();
            }
        });
        btn_drop_department = (ImageButton) findViewById(R.id.btn_drop_department);
        btn_drop_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDepartments();
            }
        });

        btn_generate = (Button) findViewById(R.id.btn_generate);
        btn_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation compares displayed text against the placeholder strings, because the
                // TextView text is itself the value later converted and sent.
                if (txt_from_date.getText().toString().equals("Select date"))
                    Utils.showToast(getApplicationContext(), "Select from date");
                else if (txt_to_date.getText().toString().equals("Select date"))
                    Utils.showToast(getApplicationContext(), "Select to date");
                else if (txt_indicator_type.getText().toString().equals("Select indicator type"))
                    Utils.showToast(getApplicationContext(), "Select indicator type");
                else {
                    // Position 0 is the "All" department entry, so it uses the department-wide
                    // report; a specific department uses the per-user report.
                    if (department_check_id == 0) {
                        requestGetData();
                    } else {
                        requestGetData_users();
                    }
                }
            }
        });
        // Starts the load chain. The form stays hidden until both lists have been fetched.
        getIndicatorData();
    }

    /**
     * Posts the filters plus the chosen department id and the user id. On success it forwards the
     * raw response with a "users" flag and the department id, so the list screen can tell which
     * report it got.
     */
    private void requestGetData_users() {
        // The HUD is not cancellable, which keeps the user from firing a second request while this
        // one is in flight.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        // POST request; Volley encodes the map from getParams as the form body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://ipms.kpdata.gov.pk/api/employees/portal/v1/sifkp/department-user-pendency", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The HUD is dismissed first in both the success and error paths, so it never
                // stays up after the request ends.
                progressHUD.dismiss();
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putBoolean("users", true);
                    // The bundle carries the dates in their displayed form, while getParams sends
                    // them converted to yyyy-MM-dd.
                    bundle.putString("department_id", Utils.getKeyFromValue(list_departments, txt_department.getText().toString()).toString());
                    bundle.putString("from_date", txt_from_date.getText().toString());
                    bundle.putString("to_date", txt_to_date.getText().toString());
                    bundle.putString("entry_period_id", Utils.getKeyFromValue(list_indicator_types, txt_indicator_type.getText().toString()).toString());
                    Intent i = new Intent(GGFActivity.this, GGFListActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                error.printStackTrace();
                // Volley errors such as timeouts can carry a null message, in which case the
                // crouton text is empty.
                showCrouton(R.color.not_connected, error.getMessage());
            }
        }) {
            /**
             * Passing some request parameters
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The displayed "MMMM dd, yyyy" text is reformatted to yyyy-MM-dd. getParams runs
                // when Volley builds the body, so it reads the views as they are at that moment.
                params.put("from_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_from_date.getText().toString()));
                params.put("to_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_to_date.getText().toString()));
                params.put("entry_period_id", Utils.getKeyFromValue(list_indicator_types, txt_indicator_type.getText().toString()).toString());
                // The department's id is looked up from its displayed title in list_departments.
                params.put("department_id", Utils.getKeyFromValue(list_departments,txt_department.getText().toString()).toString());
                // An empty string is sent if no user id is stored.
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
                Log.i("params_report",params.toString());
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()  throws AuthFailureError {
                // Builds a Bearer header from the stored JWT; with no token stored, the header is
                // "Bearer " with nothing after it.
                String auth = "Bearer " + pref.getString(UserDetails.JWT_TOKEN,"");
                Map<String, String> parentHeaders = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                // Authorization is removed from the parent map before putAll, so the parent
                // headers cannot overwrite the bearer value put just above.
                parentHeaders.remove("Authorization");
                headers.put("Authorization", auth);
                headers.putAll(parentHeaders);
                return headers;
            }

        };
        // Caching is off so each Generate tap reaches the server. The 30-second timeout uses
        // Volley's default retry count and backoff multiplier.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Department-wide report. Same flow as requestGetData_users, but without a department id in
     * the bundle and with "all" sent as the department.
     */
    private void requestGetData() {
        // No label is set here, so the HUD shows whatever label the shared instance was last
        // given.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://ipms.kpdata.gov.pk/api/employees/portal/v1/sifkp/department-wise-pendency", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressHUD.dismiss();
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putString("from_date", txt_from_date.getText().toString());
                    bundle.putString("to_date", txt_to_date.getText().toString());
                    bundle.putString("entry_period_id", Utils.getKeyFromValue(list_indicator_types, txt_indicator_type.getText().toString()).toString());
                    Intent i = new Intent(GGFActivity.this, GGFListActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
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
            /**
             * Passing some request parameters
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_from_date.getText().toString()));
                params.put("to_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_to_date.getText().toString()));
                params.put("entry_period_id", Utils.getKeyFromValue(list_indicator_types, txt_indicator_type.getText().toString()).toString());
                // Always true on the path from the Generate button, so "all" is sent whenever this
                // method is reached from it.
                if (department_check_id == 0)
                    params.put("department_id", "all");
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
                Log.i("params_report",params.toString());
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()  throws AuthFailureError {
                String auth = "Bearer " + pref.getString(UserDetails.JWT_TOKEN,"");
                Map<String, String> parentHeaders = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                parentHeaders.remove("Authorization");
                headers.put("Authorization", auth);
                headers.putAll(parentHeaders);
                return headers;
            }

        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects an object with a boolean "error" and, when that is false, a "data" object holding
     * "title" and a "report_data" array. A true flag, or JSON missing any of these keys, ends in a
     * crouton.
     */
    private void parseDataResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);

            // check for error flag
            if (response.getBoolean("error") == false) {
                JSONObject response_data_obj = response.getJSONObject("data");
                String title = response_data_obj.getString("title");
                int count = response_data_obj.getJSONArray("report_data").length();
            } else {
                showCrouton(R.color.not_connected, "Unable to connect, try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, e.getMessage());
        }
    }

    private void showIndicatorTypes() {
        // Dialog items come from the map values in insertion order. The "indicators" tag comes
        // back through onItemClickDialog, since this activity is the dialog's listener.
        SingleChoiceDialogFragment singleChoiceDialogFragment = SingleChoiceDialogFragment.newInstance("Select Indicator Type",
                list_indicator_types.values()
                        .toArray(new CharSequence[list_indicator_types.size()]),
                indicator_type_check_id, "indicators");
        singleChoiceDialogFragment.show(getSupportFragmentManager(), "indicators");
    }

    private void showDepartments() {
        // Same pattern as the indicator picker, tagged "departments" and preselecting the current
        // department position.
        SingleChoiceDialogFragment singleChoiceDialogFragment = SingleChoiceDialogFragment.newInstance("Select Department",
                list_departments.values()
                        .toArray(new CharSequence[list_departments.size()]),
                department_check_id, "departments");
        singleChoiceDialogFragment.show(getSupportFragmentManager(), "departments");
    }

    /**
     * Get all the compliance report indicator types
     */
    private void getIndicatorData() {
        // Hides both the form and the error panel while the first list loads.
        showProgress();
        // Sends no body parameters, only the auth headers.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://ipms.kpdata.gov.pk/api/employees/portal/v1/sifkp/entry-period-list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    // Parsing is chained into the department request on success.
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Error shows both the persistent error panel (with retry) and a transient
                // crouton.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()  throws AuthFailureError {
                String auth = "Bearer " + pref.getString(UserDetails.JWT_TOKEN,"");
                Map<String, String> parentHeaders = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                parentHeaders.remove("Authorization");
                headers.put("Authorization", auth);
                headers.putAll(parentHeaders);
                return headers;
            }

        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects {"error": false, "data": [{"id", "title"}, ...]} and fills list_indicator_types in
     * server order. On success it moves on to loading departments.
     */
    private void parseJsonFeed(String json) {
        try {
            JSONObject response = new JSONObject(json);

            // check for error flag
            if (response.getBoolean("error") == false) {
                JSONArray response_data = response.getJSONArray("data");
                for (int i = 0; i < response_data.length(); i++) {
                    JSONObject obj = response_data.getJSONObject(i);
                    // Ids are the keys, so a retry that re-fetches the list overwrites existing
                    // entries in place instead of adding duplicates, and LinkedHashMap keeps their
                    // original positions.
                    list_indicator_types.put(obj.getString("id"), obj.getString("title"));
                }
                // Shows "All" ahead of the department list arriving, so the text agrees with
                // department_check_id starting at 0.
                txt_department.setText("All");
               // Departments are fetched only after indicator types succeed, so the form is never
               // shown with an empty indicator list.
               getDepartments();
            } else {
                showError("Unable to connect, try again");
                // Reads the server's "message". If that key is absent, getString throws, and the
                // catch below replaces the panel text with the exception message.
                showCrouton(R.color.not_connected, response.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key lands here, leaving the error panel with retry
            // visible.
            showError(e.getMessage());
        }
    }

    /**
     * Fetches the departments available to the stored user and, on success, reveals the form. This
     * is the last step of the load chain started in onCreate.
     */
    private void getDepartments() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://ipms.kpdata.gov.pk/api/employees/portal/v1/sifkp/compliance-report-departments-by-hi", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject response_object = new JSONObject(response);

                        // check for error flag
                        if (response_object.getBoolean("error") == false) {
                            JSONArray response_data = response_object.getJSONArray("data");
                            //add All by default
                            list_departments.put("0", "All");
                            for (int i = 0; i < response_data.length(); i++) {
                                JSONObject obj = response_data.getJSONObject(i);
                                // A server entry with id "0" would replace the All title in place.
                                list_departments.put(obj.getString("id"), obj.getString("title"));
                            }

                            //show form now
                            showGgfForm();

                        } else {
                            showError("Unable to connect, try again");
                            showCrouton(R.color.not_connected, "Unable to connect, try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            /* passing some request parameters */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server filters departments by this user id; an empty string is sent if none
                // is stored.
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()  throws AuthFailureError {
                String auth = "Bearer " + pref.getString(UserDetails.JWT_TOKEN,"");
                Map<String, String> parentHeaders = super.getHeaders();
                Map<String, String> headers = new HashMap<String, String>();
                parentHeaders.remove("Authorization");
                headers.put("Authorization", auth);
                headers.putAll(parentHeaders);
                return headers;
            }

        };
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Opens the date picker preset to the date currently shown, or to today.
     */
    private void showFromDateDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        // If the shown text can't be parsed with the display pattern, the exception is caught and
        // the calendar stays at today.
        if (!txt_from_date.getText().toString().equals("Select from date"))
        {
            try {
                calendar.setTime(sdf.parse(txt_from_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                String y = String.valueOf(year);
                // The picker's month is zero-based (0 to 11), matching the index into
                // Utils.months.
                String mon = Utils.months[month];
                String d = String.valueOf(day);
                // Pads the day to two digits (7 becomes "07") so the text matches the "dd" in the
                // pattern that this dialog and getParams parse.
                if (day < 10)
                    d = "0" + d;
                String date_selected = mon + " " + d + ", " + y;
                txt_from_date.setText(date_selected);
            }
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(getResources().getColor(R.color.color_primary_new));
        // The distinct tag "date_from" keeps this dialog separate from the to-date dialog in the
        // fragment manager.
        datePickerDialog.show(getFragmentManager(),"date_from");
    }

    /**
     * Mirror of showFromDateDialog for the end date. Both share the datePickerDialog field, so it
     * always refers to the most recently opened picker.
     */
    private void showToDateDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        if (!txt_to_date.getText().toString().equals("Select to date"))
        {
            try {
                calendar.setTime(sdf.parse(txt_to_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                String y = String.valueOf(year);
                String mon = Utils.months[month];
                String d = String.valueOf(day);
                // Same two-digit day padding as the from-date picker.
                if (day < 10)
                    d = "0" + d;
                String date_selected = mon + " " + d + ", " + y;

                txt_to_date.setText(date_selected);
            }
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(getResources().getColor(R.color.color_primary_new));
        datePickerDialog.show(getFragmentManager(),"date_to");
    }

    /**
     * Progress, error and form are treated as mutually exclusive panels; each of these helpers
     * sets all three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_ggf_report.setVisibility(View.GONE);
    }

    /**
     * The error panel holds the retry button wired in onCreate.
     */
    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_ggf_report.setVisibility(View.GONE);
    }

    /**
     * Hides all three panels and only fills the empty-state text and icon.
     */
    public void showEmpty(int icon, String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_ggf_report.setVisibility(View.GONE);
        txtEmpty.setText(msg);
        empty_icon.setImageResource(icon);
    }

    public void showGgfForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_ggf_report.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a custom crouton view with the given background color resource and message, and
     * attaches it to crouton_layout.
     */
    private void showCrouton(int color, String text) {
        LayoutInflater inflater = getLayoutInflater();
        View croutonView = inflater.inflate(R.layout.crouton_text_info, null);
        final LinearLayout layoutCroutonText = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(text);
        // Cancels any crouton still showing so messages replace each other instead of queueing.
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the system home/up item by closing the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog callback. The tag tells the two pickers apart, and the stored position is used to
     * preselect the item next time. For departments, the position also chooses between the two
     * report requests.
     */
    @Override
    public void onItemClickDialog(CharSequence item, int position,String tag) {
        if (tag.equals("indicators")) {
            txt_indicator_type.setText(item.toString());
            indicator_type_check_id = position;
        }
        if (tag.equals("departments")) {
            txt_department.setText(item.toString());
            department_check_id = position;
        }
    }
}
