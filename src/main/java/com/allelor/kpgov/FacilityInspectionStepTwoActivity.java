/*
 * Drives the second step of a facility inspection: the user picks a function type, one entity
 * under that function, an inspection time and remarks, then posts them to the server. On create,
 * getData fetches the function types and swaps the progress layout for the form. Choosing a
 * function type clears the entity and calls getEntities, which fills the entity list. Submitting
 * posts the choices together with the inspection id kept in shared preferences, then opens step
 * three for a result. An OK result from step three, or pressing back, closes this screen with a
 * "refresh" flag set to true.
 */
package com.allelor.kpgov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityInspectionStepTwoActivity extends AppCompatActivity {

    private RelativeLayout layout_actionBar;

    /**
     * Request code passed to startActivityForResult for step three; onActivityResult only reacts
     * to results carrying this code.
     */
    private static int STEP_THREE_CODE = 13;
    private ImageButton btn_menu_actionBar, btn_drop_entities, btn_drop_function_type, btn_drop_time;
    private TypefaceTextView title_actionBar;
    private RelativeLayout crouton_view;
    private Crouton crouton;
    private LinearLayout layout_error, layout_progress, layout_main_step_two;
    /**
     * Function id (as a string) to title, in server order. put replaces an entry with the same id,
     * so a retried getData does not duplicate ids.
     */
    private LinkedHashMap<String, String> list_function_types = new LinkedHashMap<String, String>();
    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private SharedPreferences pref;
    private String[] function_types, entities;
    private EditText txt_remarks;
    private TextInputLayout inputLayout_remarks;
    private TextView txt_time;
    private KProgressHUD progressHUD;
    private SearchableDialog searchableDialog;
    /**
     * Items shown by the function type dialog, rebuilt on each successful getData; while empty,
     * show_function_type shows a message instead of a dialog.
     */
    private List<SearchListItem> functionTypeListItems = new ArrayList<>();
    private Typeface customTypeface_semiBold;
    private AppCompatButton btn_next;
    private LinearLayout layout_function_type, layout_entities, layout_time;
    private TextView txt_function_type, txt_entity;

    /**
     * Entity id (as a string) to title for the currently chosen function type. At submit time the
     * selected title is mapped back to its id through this map, so two entities with the same
     * title cannot be told apart by title alone.
     */
    private LinkedHashMap<String, String> list_entities = new LinkedHashMap<String, String>();
    /**
     * Holds the entities response converted from an object keyed by id into an array of {id,
     * title} objects, so it can be read by index.
     */
    private JSONArray entitiesArray;
    /**
     * Items shown by the entity dialog. A new function type choice replaces this with an empty
     * list until getEntities gets its response.
     */
    private List<SearchListItem> entitiesListItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_inspection_step_two);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        progressHUD = KProgressHUD.create(this);

        // Holds the user id and the step-one inspection id that every request here reads.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        // Keeps the keyboard hidden when the screen opens; requestFocus later switches this mode
        // to always visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        customTypeface_semiBold = Typeface.createFromAsset(FacilityInspectionStepTwoActivity.this.getAssets(), "fonts/Raleway-SemiBold.ttf");

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);

        // Retry shown on the error layout simply runs getData again, which resets the view to the
        // progress layout.
        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);

        layout_main_step_two = (LinearLayout) findViewById(R.id.layout_main_step_two);

        layout_function_type = findViewById(R.id.layout_function_type);
        layout_function_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_function_type();
            }
        });

        layout_entities = findViewById(R.id.layout_entities);
        // Entities depend on the chosen function, so the entity picker is refused until a function
        // type has been picked.
        layout_entities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txt_function_type.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select function type", Toast.LENGTH_SHORT).show();
                } else {
                    show_entities();
                }
            }
        });

        btn_drop_function_type = findViewById(R.id.btn_drop_function_type);
        btn_drop_function_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_function_type();
            }
        });

        btn_drop_entities = findViewById(R.id.btn_drop_entity);
        btn_drop_entities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txt_function_type.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select function type", Toast.LENGTH_SHORT).show();
                } else {
                    show_entities();
                }
            }
        });

        txt_function_type = findViewById(R.id.txt_function_type);
        txt_entity = findViewById(R.id.txt_entity);

        layout_time = findViewById(R.id.layout_inspection_time);
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_time_picker_dialog();
            }
        });

        txt_time = findViewById(R.id.txt_inspection_time);
        btn_drop_time = findViewById(R.id.btn_drop_inspection_time);
        btn_drop_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_time_picker_dialog();
            }
        });

        inputLayout_remarks = (TextInputLayout) findViewById(R.id.inputLayout_inspection_remarks);
        inputLayout_remarks.setTypeface(customTypeface_semiBold);

        txt_remarks = (EditText) findViewById(R.id.txt_inspection_remarks);
        txt_remarks.setTypeface(customTypeface_semiBold);
        // Remarks are checked on every edit, so the "Remarks required" error appears as soon as
        // the field becomes empty and clears once text is typed.
        txt_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate_remarks();
            }
        });

        btn_next = findViewById(R.id.btn_save_next_facility_inspection);
        // Checks run in order: function type, entity, time, remarks. Only the first failing one is
        // reported, and the request is sent only when all pass.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_function_type.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select function type", Toast.LENGTH_SHORT).show();
                } else if (txt_entity.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Select entity", Toast.LENGTH_SHORT).show();
                } else if (txt_time.getText().toString().equals("Select time")) {
                    Toast.makeText(getApplicationContext(), "Select inspection time", Toast.LENGTH_SHORT).show();
                } else if (!validate_remarks()) {
                    return;
                } else {
                    request_submit_step_two();
                }
            }
        });

        // Loads function types at once; the form stays hidden behind the progress layout until
        // this succeeds.
        getData();

    }

    /**
     * Posts the step-two data and shows a blocking spinner that the user cannot cancel until the
     * request ends. On a response with "error" false it opens step three for a result. An "error"
     * true response, unparsable JSON, or a network error each dismiss the spinner and show "Unable
     * to add inspection, try again". A null response only dismisses the spinner.
     */
    private void request_submit_step_two() {
        progressHUD
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();


        String url = "https://portal.example/api/inspectionsv2/administrative/inspections/inspection_step2_create";
        StringRequest strReq = new StringRequest(
                Method.POST, url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressHUD.dismiss();
                if (response != null) {
                    Log.d("facility_step_two_response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException if "error" is missing or is not a
                            // boolean, and that path shows the same failure message as a server
                            // error.
                            boolean error = jObj.getBoolean("error");
                            if (!error) {

                                Intent intent = new Intent(FacilityInspectionStepTwoActivity.this, FacilityInspectionStepThreeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // The result from step three arrives in onActivityResult under
                                // STEP_THREE_CODE.
                                startActivityForResult(intent, STEP_THREE_CODE);

                            } else {
                                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                        }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
            }
        }

        ) {

            // Volley calls this when building the body, so the values are read from the views at
            // send time, not when the request is created. The LinkedHashMap keeps the fields in
            // the order they are put.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // This id is read from preferences and is sent as an empty string if no value is
                // stored.
                params.put("administrative_inspection_id", pref.getString(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE, ""));
                // The entity id is found by looking up the shown entity title in list_entities,
                // since only the title is kept in the view.
                params.put("administrative_entity_id", Utils.getKeyFromValue(list_entities, txt_entity.getText().toString()).toString());
                params.put("remarks", txt_remarks.getText().toString());
                params.put("inspection_time", txt_time.getText().toString());
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Each attempt waits 20000 ms and is retried once, with Volley's default backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Always returns RESULT_OK with "refresh" true, so the caller reloads even when the user
     * leaves without submitting. Passing 0, 0 to overridePendingTransition turns off the closing
     * animation.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("refresh", true);
        returnIntent.putExtras(mBundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        this.overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * Returns false and marks the field when remarks are exactly empty; text made only of spaces
     * passes. On success it turns the error display off rather than just clearing its text.
     */
    private boolean validate_remarks() {

        if (txt_remarks.getText().toString().equals("")) {
            inputLayout_remarks.setError("Remarks required");
            requestFocus(txt_remarks);
            return false;
        } else {
            inputLayout_remarks.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Opens the time picker at the current hour, minute and second. The final false asks the
     * picker for 12-hour mode, while the callback still gets hourOfDay in the 0 to 23 range.
     */
    private void show_time_picker_dialog() {
        Calendar calendar = Calendar.getInstance();
        Date date2 = new Date();
        calendar.setTime(date2);
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(RadialPickerLayout view,
                                          int hourOfDay, int minute, int second) {
                        String hourString = String.valueOf(hourOfDay);
                        String minuteString = String.valueOf(minute);
                        String secondString = String.valueOf(second);

                        // Each part is zero-padded to two digits, for example hour 9, minute 5,
                        // second 0 becomes "09:05:00". Hour 14 stays "14", so the text is always
                        // in 24-hour form.
                        if (hourOfDay < 10)
                            hourString = "0" + hourOfDay;
                        if (minute < 10)
                            minuteString = "0" + minute;
                        if (second < 10)
                            secondString = "0" + second;

                        String time = hourString + ":" + minuteString + ":"
                                + secondString;
                        txt_time.setText(time);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                false);
        tpd.setAccentColor(getResources().getColor(R.color.color_primary_new));
        tpd.vibrate(false);
        tpd.show(getFragmentManager(), "time_dialog");
    }

    /**
     * Uses the entity items for the current function type. The list is empty right after a new
     * function is chosen and stays empty if getEntities fails, so the user sees "No entities
     * found" instead of an empty dialog.
     */
    private void show_entities() {

        if(!(entitiesListItems.size()>0)){
            showCrouton(R.color.not_connected, "No entities found");
        } else {
            searchableDialog = new SearchableDialog(this, entitiesListItems,"Select Entity");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title",searchListItem.getTitle());
                    txt_entity.setText(searchListItem.getTitle());
                    requestFocus(txt_entity);
                }
            });

            searchableDialog.show();
        }
    }

    /**
     * After a function type is picked, any earlier entity choice is dropped and the entity lists
     * are emptied before the new ones are fetched. This stops an entity from a different function
     * from being submitted.
     */
    private void show_function_type() {
        if(!(functionTypeListItems.size()>0)){
            showCrouton(R.color.not_connected, "No function type found");
        } else {
            searchableDialog = new SearchableDialog(this, functionTypeListItems,"Select Function Type");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title",searchListItem.getTitle());
                    txt_function_type.setText(searchListItem.getTitle());
                    requestFocus(txt_function_type);

                    txt_entity.setText("");
                    txt_entity.setHint("Select entity");

                    // A new list object is assigned, not cleared, because getEntities also assigns
                    // a fresh list when its response arrives.
                    entitiesListItems = new ArrayList<>();
                    list_entities.clear();
                    // The SearchListItem id is the numeric function id taken from getData, sent as
                    // a decimal string.
                    getEntities(String.valueOf(searchListItem.getId()));
                }
            });

            searchableDialog.show();
        }
    }

    /**
     * If the view takes focus, the window's soft input mode changes to always visible. That
     * setting stays in place for the rest of the screen's life.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Fetches the function types for this user and fills functionTypeListItems and
     * list_function_types. Only a parsed response with an "adm_functions" array shows the form. A
     * parse error or network error shows the error layout with Retry plus a crouton. A null
     * response leaves the progress layout showing.
     */
    private void getData() {

        showProgress();

        String url = "https://portal.example/api/inspectionsv2/adm-general-info";
        StringRequest strReq = new StringRequest(
                Method.POST, url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // Each element must have an integer "id" and a string "title". If any
                        // element lacks them, getInt or getString throws, the whole load counts as
                        // a failure, and the form is not shown.
                        JSONArray jsonArray = jObj.getJSONArray("adm_functions");
                        functionTypeListItems = new ArrayList<>();

                        function_types = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String title = jsonObject.getString("title");
                            function_types[i] = title;
                            list_function_types.put(String.valueOf(id), title);
                            functionTypeListItems.add(new SearchListItem(id, title));
                        }
                        // The form is revealed only after every element has been read, so a partly
                        // read list is never offered.
                        showAddForm();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected, "Unable to connect");
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                // Only the user id is sent, and an empty string is used if none is stored.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));

                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Only an OK result from step three matters here. This screen then passes "refresh" true back
     * to its own caller and closes, so finishing step three unwinds through step two. Any other
     * result leaves step two open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // check that step three finished with an OK result
        if (requestCode == STEP_THREE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent returnIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("refresh", true);
                returnIntent.putExtras(mBundle);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Fetches the entities for one function id behind a non-cancellable spinner. The server
     * returns "entities" as an object whose keys are ids and whose values are titles. The lists
     * are rebuilt only when that key exists and parses. A missing key, bad JSON or a network error
     * shows "Unable to get entities, try again" and leaves the lists empty from the function type
     * selection.
     */
    private void getEntities(String function_id) {

        progressHUD
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();


        String url = "https://portal.example/api/inspectionsv2/administrative/inspections/adm_entities";
        StringRequest strReq = new StringRequest(
                Method.POST, url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressHUD.dismiss();
                if (response != null) {
                    Log.d("entities_response", response);
                    try {
                        JSONObject jObj = new JSONObject(response);

                        if(jObj.has("entities")){
                            JSONObject jsonObjectEntities = jObj.getJSONObject("entities");
                            // Copying the object's key/value pairs into an array gives an indexed
                            // list. Keys follow the iteration order of the JSONObject, which
                            // org.json does not promise to keep as sent.
                            entitiesArray = new JSONArray();
                            for (Iterator<String> it = jsonObjectEntities.keys(); it.hasNext(); ) {
                                String key = it.next();
                                String value = jsonObjectEntities.getString(key);
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("id", key);
                                jsonObject1.put("title", value);
                                entitiesArray.put(jsonObject1);
                            }

                            // The lists are cleared again here because a response can arrive after
                            // another selection started a new fetch. With this, the last response
                            // processed is the only one that shows.
                            entities = new String[entitiesArray.length()];
                            entitiesListItems = new ArrayList<>();
                            list_entities.clear();
                            for (int i = 0; i < entitiesArray.length(); i++) {
                                JSONObject jsonObject = entitiesArray.getJSONObject(i);
                                // The id is stored as a string key and read back with getInt,
                                // which parses numeric strings. For example {"entities":{"7":"Ward
                                // A"}} gives an item with id 7 and title "Ward A", and "7" mapped
                                // to "Ward A". A key that is not a number throws and takes the
                                // JSONException path.
                                int id = jsonObject.getInt("id");
                                String title = jsonObject.getString("title");
                                entities[i] = title;
                                list_entities.put(String.valueOf(id), title);
                                entitiesListItems.add(new SearchListItem(id, title));
                            }

                        } else {
                            showCrouton(R.color.not_connected, "Unable to get entities, try again");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCrouton(R.color.not_connected, "Unable to get entities, try again");
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected, "Unable to get entities, try again");
            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("administrative_function_id", function_id);
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Inflates a one-line message view with the given background color and shows it inside
     * crouton_layout.
     */
    private void showCrouton(int res_color, String text) {
        View v = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout_crouton_text = (LinearLayout) v.findViewById(R.id.layoutCroutonText);
        layout_crouton_text.setBackgroundColor((getResources().getColor(res_color)));
        TextView txt_info = (TextView) v.findViewById(R.id.txtInfoCrouton);
        txt_info.setText(text);
        // Any crouton still showing is cancelled first, so only the newest message is visible.
        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(FacilityInspectionStepTwoActivity.this, v, crouton_view);
        crouton.show();
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network reports connected or connecting. If
     * the device reports neither network type, it returns false.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) FacilityInspectionStepTwoActivity.this.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (((mobile != null) && (mobile.isConnectedOrConnecting()))
                || ((wifi != null) && (wifi.isConnectedOrConnecting()))) {
            return true;
        } else
            return false;
    }

    /**
     * The three views below make up one state: only one of progress, error and form is visible at
     * a time, and each of these three methods sets all of them.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.GONE);
    }

    /**
     * Shows the error layout with the given text; its Retry button reloads through getData.
     */
    public void showError(String error_text) {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error_text);
        layout_main_step_two.setVisibility(View.GONE);
    }

    /**
     * Called only once the function types have loaded, so the form never appears with an empty
     * function list after a successful load.
     */
    public void showAddForm() {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar home button closes the screen like back, with its result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it returns the same "refresh"
        // result as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
