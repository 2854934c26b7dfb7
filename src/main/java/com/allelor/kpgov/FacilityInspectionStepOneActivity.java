/*
 * Loads the officer list from the server, then shows a form for the first step of an
 * administrative inspection: title, description, inspection date and one or more officers.
 * Officers are chosen in MultiCheckListActivity, and the returned ids are shown as rows using the
 * id-to-title map built during the load. On a valid submit, the form is posted and the returned
 * inspection id is saved in shared preferences before the second step is opened for a result. When
 * the second step reports success, this screen passes a refresh flag to its own caller and closes.
 * Three panels (progress, error, form) are switched so that one is visible at a time.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.RowLayout;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityInspectionStepOneActivity extends AppCompatActivity {

    // Typeface
    private Typeface customTypeface_semiBold;

    // Progress HUD
    private KProgressHUD progressHUD;

    // Preferences
    private SharedPreferences pref;

    // ActionBar
    private ImageButton btn_menu_actionBar;
    private TypefaceTextView title_actionBar;
    private RelativeLayout layout_actionBar;

    // View
    private RelativeLayout crouton_view;
    private Crouton crouton;

    private LinearLayout layout_error;
    private TextView txtError;
    private Button btnRetry, btnRefresh;

    private LinearLayout layout_progress;
    private LinearLayout layout_main_step_one;

    private RowLayout layout_items_officers;
    private ImageButton btn_add_officers;
    /**
     * Request codes used by onActivityResult to tell the officer picker result apart from the
     * second step's result.
     */
    private static int SERVICES_CODE = 11, STEP_TWO_CODE = 12;
    /**
     * Officer ids, as strings, returned by the picker; the whole list is replaced on each pick and
     * sent back to the picker as the previous selection.
     */
    private ArrayList<String> selected_officers = new ArrayList<>();
    /**
     * Officer titles in the order the server sent them, filled alongside list_officers.
     */
    private String[] officers;

    /**
     * Maps each officer id, as a string, to its title; LinkedHashMap keeps server order, and a
     * repeated load overwrites entries with the same id.
     */
    private LinkedHashMap<String, String> list_officers = new LinkedHashMap<String, String>();

    private TextInputLayout inputLayout_title, inputLayout_desc;

    private LinearLayout layout_inspection_date;
    private TextView txt_inspection_date;
    private ImageButton btn_drop_inspection_date;
    private EditText txt_title, txt_desc;
    /**
     * Raw officers array from the load, passed whole to the picker as a JSON string.
     */
    private JSONArray officersArray;
    private DatePickerDialog datePickerDialog;

    private AppCompatButton btn_save_next;

    /**
     * Wires every view and listener first, then calls getData, which shows the progress panel
     * until the officer list arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_inspection_step_one);
        Toolbar toolbar = findViewById(R.id.toolbar);

        customTypeface_semiBold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf");

        progressHUD = KProgressHUD.create(this);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        // Keeps the keyboard hidden on entry; requestFocus switches the mode to always visible
        // once a field is flagged.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);

        layout_inspection_date = (LinearLayout) findViewById(R.id.layout_inspection_date);
        layout_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_dialog();
            }
        });
        btn_drop_inspection_date = (ImageButton) findViewById(R.id.btn_drop_inspection_date);
        btn_drop_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_dialog();
            }
        });
        txt_inspection_date = (TextView) findViewById(R.id.txt_inspection_date);


        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reruns the full load, including the switch back to the progress panel.
                getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);

        layout_main_step_one = (LinearLayout) findViewById(R.id.layout_main_step_one);

        layout_items_officers = (RowLayout) findViewById(R.id.layout_items_officers);
        btn_add_officers = (ImageButton) findViewById(R.id.btn_add_officers);
        btn_add_officers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the full officer list, a tag and is_prev; the previous selection
                // is attached and is_prev set to true only when at least one officer is already
                // chosen.
                Intent intent = new Intent(FacilityInspectionStepOneActivity.this, MultiCheckListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("list", officersArray.toString());
                bundle.putString("tag", "officers");
                bundle.putBoolean("is_prev", false);
                if (selected_officers.size() > 0) {
                    bundle.putStringArrayList("previous", selected_officers);
                    bundle.putBoolean("is_prev", true);
                }

                intent.putExtras(bundle);
                startActivityForResult(intent, SERVICES_CODE);
            }
        });

        inputLayout_title = (TextInputLayout) findViewById(R.id.inputLayout_inspection_title);
        inputLayout_title.setTypeface(customTypeface_semiBold);
        inputLayout_desc = (TextInputLayout) findViewById(R.id.inputLayout_inspection_desc);
        inputLayout_desc.setTypeface(customTypeface_semiBold);

        txt_title = (EditText) findViewById(R.id.txt_inspection_title);
        txt_title.setTypeface(customTypeface_semiBold);
        txt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validating after every edit clears the error as soon as text appears and reshows
                // it, with focus, when the field is emptied.
                validate_title();
            }
        });

        txt_desc = (EditText) findViewById(R.id.txt_inspection_desc);
        txt_desc.setTypeface(customTypeface_semiBold);
        txt_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate_details();
            }
        });


        btn_save_next = (AppCompatButton) findViewById(R.id.btn_save_next_facility_inspection);
        btn_save_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in form order: title, date, officers, description. Only the first
                // failure is reported, so a missing description is flagged only after the other
                // three pass.
                if (!validate_title()) {
                    return;
                } else if (txt_inspection_date.getText().toString().equals("Select date")) {
                    Toast.makeText(getApplicationContext(), "Select date of inspection", Toast.LENGTH_LONG).show();
                } else if (selected_officers.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Select inspection officers", Toast.LENGTH_SHORT).show();
                } else if (!validate_details()) {
                    return;
                } else {
                    request_submit_step_one();
                }
            }
        });

        getData();
    }

    /**
     * Shows a non-cancellable spinner, then posts the form. A response with error false stores
     * data.id under INSPECTION_FACILITY_ID_STEP_ONE and opens the second step. An error flag,
     * unparsable JSON or a network failure shows a red crouton instead.
     */
    private void request_submit_step_one() {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://portal.example/api/inspectionsv2/administrative/inspections/step1/create",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the null and parse checks, so the spinner closes
                        // whether or not the body can be parsed.
                        progressHUD.dismiss();
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean error = jsonResponse.getBoolean("error");
                                if (!error) {
                                    JSONObject resp = jsonResponse.getJSONObject("data");
                                    String facility_id = resp.getString("id");
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE, facility_id);
                                    // commit writes synchronously, so the stored id is in place
                                    // before the next activity is started.
                                    editor.commit();

                                    Intent intent = new Intent(FacilityInspectionStepOneActivity.this, FacilityInspectionStepTwoActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivityForResult(intent, STEP_TWO_CODE);
                                } else {
                                    showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // LinkedHashMap keeps the fields in insertion order in both the request body and
                // the log.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("title", txt_title.getText().toString());
                params.put("description", txt_desc.getText().toString());

                // The label is written by show_date_dialog in the "MMMM dd, yyyy" shape and is
                // converted here using the yyyy-MM-dd pattern for the server.
                String inspection_date = Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", txt_inspection_date.getText().toString());
                params.put("inspection_date", inspection_date);
                // officer ids as a comma-separated list without brackets or spaces
                params.put("officers[]", selected_officers.toString().replaceAll("[ \\[ \\] ]", ""));

                // With ids 3 and 7 selected, the list prints as "[3, 7]", and the character class
                // strips spaces and brackets to send officers[] as "3,7".
                Log.i("params", params.toString());
                return params;
            }
        };

        // Volley caching is turned off. Each attempt waits up to 20 seconds, and the library's
        // default retry count and backoff multiplier apply.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only a completely empty title fails. Text made only of spaces, such as "  ", passes.
     */
    private boolean validate_title() {
        if (txt_title.getText().toString().equals("")) {
            inputLayout_title.setError("Title required");
            requestFocus(txt_title);
            return false;
        } else {
            // setErrorEnabled(false) removes both the message and the space reserved for it under
            // the field.
            inputLayout_title.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Uses the same rule as validate_title, applied to the description field and its layout.
     */
    private boolean validate_details() {
        if (txt_desc.getText().toString().equals("")) {
            inputLayout_desc.setError("Description required");
            requestFocus(txt_desc);
            return false;
        } else {
            inputLayout_desc.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's "result" list replaces the selection, and the officer rows are rebuilt from
        // scratch.
        if (requestCode == SERVICES_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra("result");

                // Copying into a new list keeps the selection separate from the ArrayList read out
                // of the intent.
                selected_officers = new ArrayList<>(result.size());
                selected_officers.addAll(result);

                // Clearing first stops rows from earlier picks from piling up alongside the new
                // ones.
                layout_items_officers.removeAllViews();
                for (int i = 0; i < result.size(); i++) {
                    Log.i("id", result.get(i));
                    layout_items_officers.addView(addOfficers(FacilityInspectionStepOneActivity.this, result.get(i)));
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("result", "cancelled");
                if (data != null && data.getStringExtra("message") != null) {
                    Toast.makeText(getApplicationContext(), data.getStringExtra("message"), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Only success from the second step unwinds this screen; any other result leaves the form
        // open with its values.
        if (requestCode == STEP_TWO_CODE) {
            if (resultCode == RESULT_OK) {
                // The caller receives refresh set to true with RESULT_OK, and finish then closes
                // this step.
                final Intent mIntent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putBoolean("refresh", true);
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);

                finish();
            }
        }
    }

    /**
     * Inflates one officer row whose label is the title looked up in list_officers, so the load
     * must have filled the map before rows are built; tapping the row shows the same title in a
     * toast.
     */
    private View addOfficers(Context context, final String officerId) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.layout_items_list_row, null, false);
        LinearLayout layout_item = (LinearLayout) v.findViewById(R.id.layout_item);
        layout_item.setClickable(true);
        layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), list_officers.get(officerId).toString(), Toast.LENGTH_LONG).show();
            }
        });

        TextView txt = (TextView) layout_item.findViewById(R.id.txt_title);
        txt.setText(list_officers.get(officerId).toString());

        return v;
    }

    /**
     * Posts only the user id. The reply must contain an officers array of objects with id and
     * title, which fills officersArray, officers and list_officers before the form is shown. A
     * parse or network failure shows the error panel with Retry and a crouton.
     */
    private void getData() {
        showProgress();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://portal.example/api/inspectionsv2/adm-general-info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                officersArray = jsonResponse.getJSONArray("officers");
                                officers = new String[officersArray.length()];
                                for (int i = 0; i < officersArray.length(); i++) {
                                    JSONObject resp = officersArray.getJSONObject(i);
                                    // The numeric id is turned into a string key so it matches the
                                    // string ids that come back from the picker.
                                    int id = resp.getInt("id");
                                    String title = resp.getString("title");

                                    officers[i] = title;
                                    list_officers.put(String.valueOf(id), title);
                                }
                                showAddForm();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showError("Unable to connect");
                                showCrouton(R.color.not_connected, "Unable to connect");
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        // Same no-cache setting, 20-second timeout and default retry policy as the submit request.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds a custom crouton with the given background color resource and message, inside
     * crouton_view.
     */
    private void showCrouton(int resource, String mssg) {
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(resource));
        TextView txt = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txt.setText(mssg);

        // Cancelling the current crouton means only the newest message is shown instead of
        // messages queuing up.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(FacilityInspectionStepOneActivity.this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting; a null
     * NetworkInfo counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobileConnected = false;
        if (mobileInfo != null) {
            if (mobileInfo.isConnectedOrConnecting())
                mobileConnected = true;
        }

        boolean wifiConnected = false;
        if (wifiInfo != null) {
            if (wifiInfo.isConnectedOrConnecting())
                wifiConnected = true;
        }

        return mobileConnected || wifiConnected;
    }

    /**
     * showProgress, showError and showAddForm each set all three panels, so exactly one is visible
     * after any call.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_one.setVisibility(View.GONE);
    }

    /**
     * The message text is set only here, so the error panel shows whatever the last failure passed
     * in.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_main_step_one.setVisibility(View.GONE);
    }

    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_one.setVisibility(View.VISIBLE);
    }

    private void show_date_dialog() {
        // The picker opens on today's date.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");


        now.setTime(new Date());
        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Builds the label from the month name in Utils.months at the zero-based
                        // month index, a two-digit day and the year. Day 5 becomes "05", keeping
                        // the label in the shape the submit request parses.
                        String y = String.valueOf(year);
                        String m = Utils.months[monthOfYear];
                        String d = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            d = "0" + d;
                        }
                        txt_inspection_date.setText(m + " " + d + ", " + y);
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // Capping at today stops future inspection dates from being picked.
        datePickerDialog.setMaxDate(now);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        datePickerDialog.show(getFragmentManager(), "inspection_date_dialog");
    }


    /**
     * The home item closes the screen the same way the toolbar menu button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
