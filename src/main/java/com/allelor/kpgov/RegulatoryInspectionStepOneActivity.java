/*
 * Collects the first step of a regulatory inspection (title, description, inspection date and a
 * set of officers) and posts it to the server before moving on to step two. On start it loads the
 * officer id/title pairs behind a progress view, then shows either the form or an error view with
 * a retry button. Officers are picked in MultiCheckListActivity, and the returned ids are kept in
 * selected_officers and drawn as chips using the id-to-title map filled while loading, so loading
 * has to finish before picking works. Submission runs only after all field checks pass. The
 * returned inspection id is saved to preferences, and when step two reports success this screen
 * passes a refresh flag back to its caller and closes.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegulatoryInspectionStepOneActivity
 * Step one - create inspection
 */
public class RegulatoryInspectionStepOneActivity extends AppCompatActivity {

    // request code - select officers
    private static int SERVICES_CODE=11;
    // request code - create inspection step two
    private static int STEP_TWO_CODE=12;
    // Json objects
    private JSONArray officersArray;
    // officer titles
    private String[] officers;
    // selected officer ids
    private ArrayList<String> selected_officers = new ArrayList<String>();
    // map - officers list
    private LinkedHashMap officers_list = new LinkedHashMap<String, String>();
    // pref
    private SharedPreferences pref;
    // tool bar
    private ImageButton btn_menu_actionBar;
    private RelativeLayout layout_actionBar;
    // error layout retry button
    private Button btnRetry;
    // title action bar
    private TypefaceTextView title_actionBar;
    /**
     * Row container holding one chip per selected officer; onActivityResult rebuilds it from
     * scratch each time the picker returns.
     */
    private RowLayout layout_items_officers;
    /**
     * Opens the officer picker, which is handed officersArray; that array exists only after
     * getData has parsed a response.
     */
    private ImageButton btn_add_officers;

    private TextView txtError;
    /**
     * Runs all form checks, and request_submit_step_one is called only when every one of them
     * passes.
     */
    private AppCompatButton btn_save_next;
    // date picker
    private DatePickerDialog datePickerDialog;
    // linear layouts
    private LinearLayout layout_error,layout_main_step_one,layout_progress,layout_inspection_date;
    // txt fields - inspection title and description
    private EditText txt_desc, txt_title;
    private ImageButton btn_drop_inspection_date;
    /**
     * Holds the chosen date as text in the form 'Month dd, yyyy'. The literal 'Select date' is
     * treated as no date chosen, and the text is parsed back into yyyy-MM-dd when the form is
     * submitted.
     */
    private  TextView txt_inspection_date;
    /**
     * Container that showCrouton attaches every message view to.
     */
    private RelativeLayout crouton_view;
    // inputs
    private TextInputLayout inputLayout_title,inputLayout_desc;
    /**
     * Loaded once from assets and applied to both input layouts and both text fields.
     */
    private Typeface customTypeface_semiBold;
    // crouton
    private Crouton crouton;
    // progress bar
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulatory_inspection_step_one);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Created once here and reused: request_submit_step_one styles and shows it, and the
        // response or error listener of that request dismisses it.
        progressHUD = KProgressHUD.create(RegulatoryInspectionStepOneActivity.this);
        // Private preferences holding the user id sent with both requests and the inspection id
        // saved after a successful create.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        // hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        customTypeface_semiBold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf");

        // toolbar
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);

        // inspection date layout
        layout_inspection_date = (LinearLayout) findViewById(R.id.layout_inspection_date);
        layout_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date row or its drop-down button opens the same picker.
                show_date_dialog();
            }
        });

        // inspection date - drop down btn
        btn_drop_inspection_date = (ImageButton) findViewById(R.id.btn_drop_inspection_date);
        btn_drop_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_dialog();
            }
        });

        // inspection date text
        txt_inspection_date = (TextView) findViewById(R.id.txt_inspection_date);

        // crouton view
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        // view - error
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        // progress
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        // error layout retry btn
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry reruns the whole officer load, which switches the screen back to the progress view
        // first.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retry request
                getData();
            }
        });

        // error layout
        txtError = (TextView) findViewById(R.id.error_text);
        // main layout
        layout_main_step_one = (LinearLayout) findViewById(R.id.layout_main_step_one);

        // officers list
        layout_items_officers = (RowLayout) findViewById(R.id.layout_items_officers);

        // add officers button
        btn_add_officers = (ImageButton) findViewById(R.id.btn_add_officers);
        btn_add_officers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show list of officers
                Intent intent = new Intent(RegulatoryInspectionStepOneActivity.this, MultiCheckListActivity.class);

                Bundle bundle = new Bundle();
                // The picker receives the officers as a JSON array string of {id, title} objects,
                // as built in getData.
                bundle.putString("list", officersArray.toString());
                // officers list
                bundle.putString("tag", "officers");
                // is previous
                bundle.putBoolean("is_prev", false);

                // check if array already exist
                if (selected_officers.size() > 0) {
                    // previously selected officer ids
                    bundle.putStringArrayList("previous", selected_officers);
                    // When officers were picked before, their ids are passed so the picker can
                    // show them as checked; is_prev tells it whether that list is present.
                    bundle.putBoolean("is_prev", true);
                }

                intent.putExtras(bundle);
                // The picker's answer comes back in onActivityResult under SERVICES_CODE.
                startActivityForResult(intent, SERVICES_CODE);
            }
        });

        // title field - title
        inputLayout_title = (TextInputLayout) findViewById(R.id.inputLayout_inspection_title);
        inputLayout_title.setTypeface(customTypeface_semiBold);
        inputLayout_desc = (TextInputLayout) findViewById(R.id.inputLayout_inspection_desc);
        inputLayout_desc.setTypeface(customTypeface_semiBold);
        txt_title = (EditText) findViewById(R.id.txt_inspection_title);
        txt_title.setTypeface(customTypeface_semiBold);
        // Validation runs after every edit, so the error appears or clears while typing, and a
        // field that becomes empty also takes focus.
        txt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                validate_title();
            }
        });
        // description field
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

        // button next - regulatory inspection
        btn_save_next = (AppCompatButton) findViewById(R.id.btn_save_next_regulatory_inspection);
        btn_save_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate inspection title
                if (!validate_title()) {
                    return;
                }
                // The code treats this exact text as meaning no date has been picked; any text
                // written by the date picker differs from it.
                if (txt_inspection_date.getText().toString().equals("Select date")) {
                    Toast.makeText(getApplicationContext(), "Select date of inspection", Toast.LENGTH_LONG).show();
                    return;
                }
                // validate officers
                if(selected_officers.size() == 0){
                    // An empty officer list blocks submission; the list is filled only by an OK
                    // return from the picker.
                    Toast.makeText(getApplicationContext(), "Select inspection officers", Toast.LENGTH_SHORT).show();
                    return;
                }
                // validate details
                if (!validate_details()) {
                    return;
                }

                // Checks run in the order title, date, officers, description, and the first
                // failure ends the click, so only one message appears at a time.
                request_submit_step_one();
            }
        });

        getData();

    }


    /**
     * Submitting step one
     * parameters - user_id, title, description, inspection_date, officers[]
     */
    private void request_submit_step_one() {
        // show progress hud
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        // The HUD shown above is not cancellable, so the form stays blocked until one of the two
        // listeners below dismisses it.
        String requestURL = "https://api.example/api/inspectionsv2/regulatory/inspections/step1/create";
        StringRequest postRequest = new StringRequest(Request.Method.POST, requestURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // close progress hud
                        progressHUD.dismiss();
                        // A null body leaves nothing to parse; the HUD has already been dismissed
                        // on the line above.
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // returned response
                                boolean error = jsonObject.getBoolean("error");
                                // The body must be JSON with a boolean 'error'. False means the
                                // inspection was created, and data.id carries the new inspection
                                // id.
                                if (!error) {
                                    // get inspection id
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String inspection_id = data.getString("id");
                                    // save inspection id to pref
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(UserDetails.INSPECTION_ID_STEP_ONE, inspection_id);
                                    // commit writes synchronously, so the id is stored before step
                                    // two is started a few lines below.
                                    editor.commit();

                                    Intent intent = new Intent(RegulatoryInspectionStepOneActivity.this,RegulatoryInspectionStepTwoActivity.class);
                                    // Step two opens without the transition animation, and its
                                    // result is handled under STEP_TWO_CODE.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivityForResult(intent, STEP_TWO_CODE);

                                } else {
                                    showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                                }
                            } catch (JSONException e) {
                                // A body that is not the expected JSON shape gets the same message
                                // as an error reported by the server.
                                e.printStackTrace();
                                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                            }

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressHUD.dismiss();
                        // Network failures and timeouts end here. The form keeps its input, so the
                        // user can submit again.
                        showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                    }
                }
        ) {

            /**
             * form params
             */
            @Override
            protected Map<String, String> getParams() {
                // LinkedHashMap keeps the form fields in insertion order when they are encoded.
                Map<String, String>  params = new LinkedHashMap <String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("title", txt_title.getText().toString());
                params.put("description", txt_desc.getText().toString());
                // Converts the displayed 'MMMM dd, yyyy' text into yyyy-MM-dd through Utils. The
                // officers entry after this uses the list's printed form: ids 3 and 5 print as [3,
                // 5], and stripping brackets and spaces leaves 3,5.
                params.put("inspection_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", txt_inspection_date.getText().toString()));
                // comma separated officer ids without brackets or spaces
                params.put("officers[]", selected_officers.toString().replaceAll("[ \\[ \\] ]", ""));
                Log.i("params", params.toString());
                return params;
            }

        };
        // Caching is off, so each submit reaches the server.
        postRequest.setShouldCache(false);
        // 20000 ms for the single attempt. Retries are off, so the create POST is sent only once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // AppController's shared queue runs the request asynchronously, and Volley calls the
        // listeners back on the main thread.
        AppController.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * focus the given view and show the keyboard
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns false, marks the title field and focuses it when the field is empty. Any other text,
     * including only spaces, passes and clears the error. Called on each edit and again on submit.
     */
    private boolean validate_title() {
        if (txt_title.getText().toString().equals("")) {
            inputLayout_title.setError( "Title required");
            requestFocus(txt_title);
            return false;
        } else {
            inputLayout_title.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Same rule as validate_title, applied to the description field and its own error message.
     */
    private boolean validate_details() {
        if (txt_desc.getText().toString().equals("")) {
            inputLayout_desc.setError( "Description required");
            requestFocus(txt_desc);
            return false;
        } else {
            inputLayout_desc.setErrorEnabled(false);
        }
        return true;
    }




    /**
     * On activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // selected officers result
        if (requestCode == SERVICES_CODE) {
            // Only a RESULT_OK return replaces the selection; a cancel keeps the previous ids and
            // chips.
            if (resultCode == RESULT_OK) {
                // convert to string array
                ArrayList<String> ids = data.getStringArrayListExtra("result");
                // add to
                selected_officers = new ArrayList<String>(ids.size());
                // The picker's list is copied into a fresh list, so the whole selection is
                // replaced rather than merged with the old one.
                selected_officers.addAll(ids);

                // Old chips are cleared before one chip is added per returned id, which keeps the
                // view matched to selected_officers.
                layout_items_officers.removeAllViews();

                for (int i = 0; i < ids.size(); i++) {
                    Log.i("id", ids.get(i));
                    // Each id must be a key in officers_list, which getData fills from the same
                    // data the picker was given.
                    layout_items_officers.addView(addOfficers(RegulatoryInspectionStepOneActivity.this, ids.get(i)));
                }

            } else if (resultCode == RESULT_CANCELED) {
                Log.i("result", "cancelled");
                // The picker may send back a message when it cancels, and that message is shown
                // only when present.
                if (data != null && data.getStringExtra("message") != null) {
                    Toast.makeText(getApplicationContext(), data.getStringExtra("message"), Toast.LENGTH_LONG).show();
                }
            }
        }

        // create inspection step 2
        if (requestCode == STEP_TWO_CODE) {
            // Success in step two ends the whole flow: the caller gets RESULT_OK with
            // refresh=true, and this screen closes.
            if (resultCode == RESULT_OK) {

                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("refresh", true);
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    /**
     * add officers
     */
    private View addOfficers(Context context, final String id) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; onActivityResult adds the returned view to the RowLayout.
        View item = inflater.inflate(R.layout.layout_items_list_row, null);
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.layout_item);
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chip shows that officer's full title as a toast, looked up by the
                // captured id.
                String txt_title = officers_list.get(id).toString();
                Toast.makeText(getApplicationContext(), txt_title, Toast.LENGTH_LONG).show();
            }
        });
        TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_title.setText(officers_list.get(id).toString());
        return item;
    }

    /**
     * Retrieve all inspection officers
     * params -  user_id
     */
    private void getData() {
        // show progress bar
        showProgress();

        // showProgress, called just above, hides both the form and the error view until this
        // request ends.
        String url = "https://api.example/api/inspectionsv2/general-info";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The response holds an 'officers' object whose keys are officer
                                // ids and whose values are titles; each pair becomes an {id,
                                // title} object for the picker.
                                JSONObject officersObject = jsonObject.getJSONObject("officers");
                                // A new array is made on every load, so a retry does not append to
                                // the previous result.
                                officersArray = new JSONArray();
                                for (Iterator<String> iter = officersObject.keys(); iter.hasNext(); ) {
                                    String key = iter.next();
                                    String title = officersObject.getString(key);
                                    JSONObject object = new JSONObject();
                                    object.put("id", key);
                                    object.put("title", title);
                                    officersArray.put(object);
                                }

                                // Second pass over the built array: it fills the title list and
                                // the id-to-title map that addOfficers reads.
                                officers = new String[officersArray.length()];

                                for (int i = 0; i < officersArray.length(); i++) {

                                    JSONObject obj = officersArray.getJSONObject(i);
                                    // getInt needs each key to be numeric. A key that is not
                                    // numeric throws JSONException and sends the screen to the
                                    // error view, and the map key is the int turned back into a
                                    // string.
                                    int temp_id = obj.getInt("id");
                                    String title = obj.getString("title");
                                    officers[i] = title;
                                    officers_list.put(String.valueOf(temp_id), title);

                                }

                                // The form becomes visible only after every officer has been
                                // parsed.
                                showAddForm();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure shows both the error view with its retry button
                                // and a crouton.
                                showError("Unable to connect");
                                showCrouton(R.color.not_connected, "Unable to connect");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Any network failure or timeout shows the same error view, and Retry
                        // there calls getData again.
                        error.printStackTrace();
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected, "Unable to connect");
                    }
                }
        ) {

            /**
             * form params
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap <String, String>();
                // Only the stored user id is sent, and an empty string is sent when none is
                // stored.
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }

        };
        // disable caching
        postRequest.setShouldCache(false);
        // Each attempt has a 100000 ms timeout and uses Volley's default retry count and backoff,
        // unlike the submit request, which never retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest);

    }


    /**
     * Crouton view
     */
    private void showCrouton(int color, String message) {
        View crouton_view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCrouton = (LinearLayout) crouton_view.findViewById(R.id.layoutCroutonText);
        // The color argument is a colour resource id such as R.color.not_connected, which getColor
        // turns into the colour value.
        layoutCrouton.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = (TextView) crouton_view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);

        // cancel the crouton already shown
        if (crouton != null) {
            // Cancelling the previous crouton means only the newest message is shown.
            crouton.cancel();
        }

        // this.crouton_view is the container field, while the local crouton_view is the inflated
        // message view, so the message is placed inside the container.
        this.crouton = Crouton.make(RegulatoryInspectionStepOneActivity.this, crouton_view, this.crouton_view);
        this.crouton.show();

    }


    /**
     * Method to check Network availability
     * mobile internet or wi-fi.
     */
    public boolean isConnected()
    {
        // Reports true when either the mobile or the Wi-Fi network is connected or connecting. A
        // network type that returns null info counts as not connected.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // check network info
        NetworkInfo mobileConn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiConn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConn = false, isWifiConn = false;

        if (mobileConn != null) {
            isMobileConn = mobileConn.isConnectedOrConnecting();
        }
        if (wifiConn != null) {
            isWifiConn = wifiConn.isConnectedOrConnecting();
        }
        return isMobileConn || isWifiConn;
    }

    /**
     * showProgress
     */
    public void showProgress() {
        // Each of the three state methods shows exactly one of the progress, error and form views
        // and hides the other two.
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_one.setVisibility(View.GONE);
    }

    /**
     * show error
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        // The retry button inside this view calls getData.
        txtError.setText(error);
        layout_main_step_one.setVisibility(View.GONE);
    }

    /**
     * show add form
     */
    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_one.setVisibility(View.VISIBLE);
    }

    /**
     * show date dialog
     */
    private void show_date_dialog() {
        // The picker opens on today's date.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        now.setTime(new Date());

        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String year_temp = String.valueOf(year);
                        // monthOfYear is zero-based, like the Calendar.MONTH value the picker was
                        // opened with, so it indexes Utils.months directly.
                        String month_temp = Utils.months[monthOfYear];
                        String day = String.valueOf(dayOfMonth);
                        // Days below 10 get a leading zero, so day 7 becomes 07, matching the dd
                        // in the format that is parsed at submit.
                        if (dayOfMonth < 10) {
                            day = "0" + day;
                        }
                        // set date text
                        txt_inspection_date.setText(month_temp + " " + day + ", " + year_temp);
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // Today is the latest selectable date, so future dates cannot be chosen.
        datePickerDialog.setMaxDate(now);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.color_primary_new));
        datePickerDialog.show(RegulatoryInspectionStepOneActivity.this.getFragmentManager(), "inspection_date_dialog");
    }


    /**
     * on select action bar button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigation bar back button
        if(item.getItemId() == android.R.id.home) {

            // The toolbar home button closes the screen without setting a result, the same as the
            // custom menu button.
            RegulatoryInspectionStepOneActivity.this.finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
