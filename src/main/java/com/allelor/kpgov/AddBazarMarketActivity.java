/*
 * Collects a new bazar or market record (tehsil, a parent bazar for markets, a title and
 * map-picked coordinates) and posts it to one of two create endpoints, chosen by the launching
 * intent's extras. onCreate wires the views and calls getData. getData loads general info, and
 * parseExtraResponse stores the district in preferences and fills the tehsil map. In market mode
 * get_bazar_list must also succeed before the form appears. Submit validates the inputs, then
 * request_submit posts them and finishes with a refresh result. The id-to-title maps let displayed
 * titles be turned back into the ids sent to the server.
 */
package com.allelor.kpgov;

import android.Manifest;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Bazar;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.SingleChoiceDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the single-choice dialog callback, so the tehsil picker opened by showTehsils reports
 * its selection through onItemClickDialog.
 */
public class AddBazarMarketActivity extends AppCompatActivity implements SingleChoiceDialogFragment.SingleChoiceDialogListener {
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView subtitle_actionBar;
    private RelativeLayout layout_actionBar;
    private LinearLayout layout_progress;
    private LinearLayout layout_error;
    private Button btnRetry;
    private TextView txtError,txt_tehsil,txt_bazar;
    private SharedPreferences pref;
    private LinearLayout layout_tehsil,layout_bazar,layout_new_bazar_market;
    private ImageButton btn_drop_tehsil,btn_drop_bazar;
    private TextInputLayout inputLayout_bazar_market_title;
    private EditText txt_bazar_market_title;
    private AppCompatButton btn_submit;
    /**
     * Create endpoint; it stays empty unless the launching extras hold a "bazar" or "market" key.
     */
    private String URL = "";
    /**
     * Tehsil id to title, filled by parseExtraResponse. Insertion order matters: showTehsils
     * passes the values in this order, and the picked index is kept in tehsil_checked_id.
     */
    private LinkedHashMap<String,String> list_tehsil = new LinkedHashMap<>();
    /**
     * Bazar id to title, filled by get_bazar_list and read only in market mode, to turn the chosen
     * title back into a bazar_id.
     */
    private LinkedHashMap<String,String> list_bazar = new LinkedHashMap<>();
    private Crouton crouton;
    private RelativeLayout crouton_view;
    /**
     * Position of the last chosen tehsil in list_tehsil's value order, handed back to the dialog
     * so it opens with that row checked; -1 means nothing is chosen yet.
     */
    private int tehsil_checked_id = -1;
    private ImageView btn_get_location;
    private TextView txt_latitude,txt_longitude;
    /**
     * Mode flags set from the intent extras. If both keys are present, both flags are true, so
     * validation, messages and toasts fire for both modes.
     */
    private boolean is_bazar = false, is_market = false;
    private Button btnRefresh;
    private CustomProgressDialogFragment progressDialog;
    /**
     * Request code for CustomMapActivity; onActivityResult accepts only results carrying this
     * code.
     */
    private static int RESULT_CODE_LOCATION = 1;
    /**
     * Items for the searchable bazar dialog. The list starts empty and is replaced on each
     * successful get_bazar_list.
     */
    private List<SearchListItem> bazarListItems = new ArrayList<>();
    private int PLACE_PICKER_REQUEST = 1;
    /**
     * Blocking spinner, created in onCreate and shown only while request_submit is in flight.
     */
    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bazar_market);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        progressHUD = KProgressHUD.create(this);

        // Holds the user id, the cached general-info response and the district fields written by
        // parseExtraResponse.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf");
        // The title and endpoint depend on which key the caller put in the extras; with neither
        // key, both flags stay false.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if(extras.containsKey("bazar")){
                is_bazar = true;
                title_actionBar.setText("New Bazar");
                URL = "https://backend.example/api/inspectionsv2/bazar/create";
            }

            // Checked after "bazar", so when both keys are present the market title and endpoint
            // win.
            if(extras.containsKey("market")){
                is_market = true;
                title_actionBar.setText("New Market");
                URL = "https://backend.example/api/inspectionsv2/market/create";
            }
        }
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        layout_new_bazar_market = (LinearLayout) findViewById(R.id.layout_add_bazar_market);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry reruns the whole load chain, from general info through the bazar list in market
        // mode.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);

        layout_tehsil = (LinearLayout) findViewById(R.id.layout_tehsil);
        layout_bazar = (LinearLayout) findViewById(R.id.layout_bazar);
        txt_tehsil = (TextView) findViewById(R.id.txt_tehsil);
        txt_bazar = (TextView) findViewById(R.id.txt_bazar);
        // The row and its arrow button open the same tehsil picker, so a tap anywhere on the row
        // works.
        layout_tehsil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTehsils();
            }
        });
        // The bazar row stays hidden until get_bazar_list succeeds, so only market mode can reach
        // this picker.
        layout_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_bazars();
            }
        });

        btn_drop_tehsil = (ImageButton) findViewById(R.id.btn_drop_tehsil);
        btn_drop_tehsil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTehsils();
            }
        });
        btn_drop_bazar = (ImageButton) findViewById(R.id.btn_drop_bazar);
        btn_drop_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_bazars();
            }
        });




        // title layout
        inputLayout_bazar_market_title = (TextInputLayout) findViewById(R.id.inputLayout_bazar_title);
        txt_bazar_market_title = (EditText) findViewById(R.id.txt_bazar_title);
        txt_bazar_market_title.setTypeface(tf);
        // Validates only when text is present, so typing clears a shown error. Deleting back to
        // empty does not show the error again until submit.
        txt_bazar_market_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    validate_bazar_market_title();
                }
            }
        });

        // submit layout
        btn_submit = (AppCompatButton) findViewById(R.id.btn_add_bazar_market);
        // Checks run in order: bazar (market mode only), tehsil, title, then coordinates. The
        // first failing check shows a message and stops the submit.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_market){
                    // Compares the row's text with the literal placeholder; picking from
                    // show_bazars replaces this text with the chosen title.
                    if(txt_bazar.getText().toString().equals("Select bazar")){
                        Toast.makeText(getApplicationContext(),"Select bazar",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Same placeholder test for the tehsil row, whose text onItemClickDialog replaces.
                if(txt_tehsil.getText().toString().equals("Select tehsil")){
                    Toast.makeText(getApplicationContext(),"Select tehsil",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!validate_bazar_market_title()){
                    return;
                }
                // The submit is blocked only when both fields read exactly "0.0". The fields are
                // bound just below, which works because this listener can only run after onCreate
                // returns.
                if(txt_latitude.getText().toString().equals("0.0") && txt_longitude.getText().toString().equals("0.0")){
                    Toast.makeText(getApplicationContext(),"Tap to get latitude and longitude",Toast.LENGTH_SHORT).show();
                    return;
                }

                request_submit();
            }
        });
        txt_latitude = (TextView) findViewById(R.id.txt_latitude);
        txt_longitude = (TextView) findViewById(R.id.txt_longitude);
        btn_get_location = (ImageView) findViewById(R.id.btn_get_location);
        Utils.startScaleAnimation(this,btn_get_location);
        btn_get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district coordinates come from preferences written by parseExtraResponse.
                // They are read into final locals here so the permission callback can pass them to
                // the map screen as extras.
                final double latitude = Double.parseDouble(pref.getString(UserDetails.INSPECTION_DISTRICT_LATITUDE,""));
                final double longitude = Double.parseDouble(pref.getString(UserDetails.INSPECTION_DISTRICT_LONGITUDE,""));
                // Asks for both fine and coarse location. The map opens only if the permission is
                // granted; a denial shows a toast pointing to settings.
                TedPermission.with(AddBazarMarketActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(AddBazarMarketActivity.this, CustomMapActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putDouble("latitude",latitude);
                                bundle.putDouble("longitude", longitude);
                                bundle.putString("title", pref.getString(UserDetails.INSPECTION_DISTRICT_TITLE,""));
                                intent.putExtras(bundle);
                                // The picked point comes back through onActivityResult under
                                // RESULT_CODE_LOCATION.
                                startActivityForResult(intent,RESULT_CODE_LOCATION);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> arrayList) {
                                Toast.makeText(AddBazarMarketActivity.this, "Enable Location permission from settings", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setGotoSettingButtonText("settings")
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                        .check();
            }
        });

        // The first load starts at creation; the form stays hidden behind the progress panel until
        // the load chain finishes.
        getData();
    }

    /**
     * Builds a fresh dialog from the current bazarListItems on each open. A selection only sets
     * the displayed title; getParams later recovers the id from list_bazar.
     */
    private void show_bazars() {
        SearchableDialog searchableDialog = new SearchableDialog(this, bazarListItems,"Select Bazar");
        searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
            @Override
            public void onClick(int i, SearchListItem searchListItem) {
                txt_bazar.setText(searchListItem.getTitle());
            }
        });
        searchableDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results from the map request are used. Locale.US keeps a dot as the decimal
        // separator whatever the device locale, e.g. 34.0151 becomes "34.015100". These strings
        // are sent as-is in getParams.
        if (requestCode == RESULT_CODE_LOCATION) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    txt_latitude.setText(String.format(Locale.US,"%.6f",bundle.getDouble("latitude")));
                    txt_longitude.setText(String.format(Locale.US,"%.6f",bundle.getDouble("longitude")));
                }
            }
        }
    }

    /**
     * Shows a non-cancellable spinner and posts the form. On success it returns RESULT_OK with
     * refresh=true and finishes. A server error flag, unparsable JSON or a network failure leaves
     * the form open and shows a crouton instead.
     */
    private void request_submit() {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so every response path clears the spinner before
                        // branching.
                        progressHUD.dismiss();
                        if (response != null) {
                            Log.d("response_bazar_market", response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // The response must carry an "error" boolean; a missing key throws
                                // JSONException and takes the failure branch below.
                                boolean error = jObj.getBoolean("error");

                                if (!error) {
                                    if(is_bazar){
                                        Toast.makeText(getApplicationContext(),"Bazar added successfully!",Toast.LENGTH_LONG).show();
                                    }
                                    if(is_market){
                                        Toast.makeText(getApplicationContext(),"Market added successfully!",Toast.LENGTH_SHORT).show();
                                    }
                                    Intent returnIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The "refresh" flag in the result tells the calling screen
                                    // that a new record exists.
                                    bundle.putBoolean("refresh",true);
                                    returnIntent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK,returnIntent);
                                    finish();
                                } else {
                                    if(is_bazar){
                                        showCrouton(R.color.not_connected,"Unable to add bazar, try again");
                                    }
                                    if(is_market){
                                        showCrouton(R.color.not_connected,"Unable to add market, try again");
                                    }

                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                if(is_bazar){
                                    showCrouton(R.color.not_connected,"Unable to add bazar, try again");
                                }
                                if(is_market){
                                    showCrouton(R.color.not_connected,"Unable to add market, try again");
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressHUD.dismiss();
                if(is_bazar){
                    showCrouton(R.color.not_connected,"Unable to add bazar, try again");
                }
                if(is_market){
                    showCrouton(R.color.not_connected,"Unable to add market, try again");
                }

            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("district_id",pref.getString(UserDetails.INSPECTION_DISTRICT_ID,""));
                params.put("tehsil_id",Utils.getKeyFromValue(list_tehsil,txt_tehsil.getText().toString()).toString());
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
                params.put("title",txt_bazar_market_title.getText().toString());
                params.put("latitude",txt_latitude.getText().toString());
                params.put("longitude",txt_longitude.getText().toString());
                // bazar_id is sent only in market mode, resolved from the chosen bazar title
                // through list_bazar.
                if(is_market){
                    params.put("bazar_id",Utils.getKeyFromValue(list_bazar,txt_bazar.getText().toString()).toString());
                }

                Log.i("params",params.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // 20000 ms initial timeout with one retry; with multiplier 1.0 the retry's timeout grows
        // to 40000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Forces the soft keyboard visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * An empty title sets a mode-specific error, focuses the field and returns false. Otherwise
     * the error is cleared and its space removed with setErrorEnabled(false). Whitespace-only text
     * counts as non-empty.
     */
    private boolean validate_bazar_market_title() {
        if (txt_bazar_market_title.getText().toString().equals("")) {
            if(is_bazar){
                inputLayout_bazar_market_title.setError("Bazar name required");
            }
            if(is_market){
                inputLayout_bazar_market_title.setError("Market name required");
            }
            requestFocus(txt_bazar_market_title);
            return false;
        } else {
            inputLayout_bazar_market_title.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Passes the current tehsil titles and the checked index with the tag "tehsils", the same tag
     * onItemClickDialog tests for. Before parseExtraResponse runs, the list is empty.
     */
    private void showTehsils() {
        SingleChoiceDialogFragment ratingDialogFragment = SingleChoiceDialogFragment.newInstance(
                "Select Tehsil", list_tehsil.values().toArray(new CharSequence[list_tehsil.size()]), tehsil_checked_id, "tehsils");
        ratingDialogFragment.show(getSupportFragmentManager(), "tehsils");
    }

    /**
     * Shows the progress panel and posts user_id for general info. A success caches the raw
     * response under EXTRA_INSPECTION and then parses it. A failure parses the cached copy if one
     * exists, otherwise it shows the error panel, so a later failed load still works from the last
     * good response.
     */
    public void getData() {
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example/api/inspectionsv2/general-info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null){
                            Log.i("response",response);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(UserDetails.EXTRA_INSPECTION,response);
                            // commit writes synchronously, so the cache is stored before parsing
                            // begins.
                            editor.commit();

                            parseExtraResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if(!pref.getString(UserDetails.EXTRA_INSPECTION,"").equals("")){
                            parseExtraResponse(pref.getString(UserDetails.EXTRA_INSPECTION,""));
                        }else{
                            // error occured, show crouton layout
                            showError("Unable to connect");
                            showCrouton(R.color.not_connected,"Unable to connect");
                        }
                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
                Log.i("params",params.toString());

                return params;
            }
        };
        strReq.setShouldCache(false);
        // 40000 ms first timeout; the single retry waits up to 80000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects a "district" object with id, title, latitude and longitude, plus a "tehsils" array.
     * District values go to preferences for getParams and the location button. Each tehsil is put
     * into list_tehsil, so an id repeated on a retry overwrites its entry instead of duplicating
     * it. Any missing key shows the error panel.
     */
    private void parseExtraResponse(String response) {
        try {
            final JSONObject jObj = new JSONObject(response);
            // extract district
            JSONObject districtObject = jObj.getJSONObject("district");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(UserDetails.INSPECTION_DISTRICT_ID,districtObject.getString("id"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_TITLE,districtObject.getString("title"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LATITUDE,districtObject.getString("latitude"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LONGITUDE,districtObject.getString("longitude"));
            editor.commit();

            // extract tehsils
            JSONArray tehsils = jObj.getJSONArray("tehsils");
            if(tehsils.length() > 0) {
                for (int i = 0; i < tehsils.length(); i++) {
                    JSONObject object = tehsils.getJSONObject(i);

                    list_tehsil.put(object.getString("id"), object.getString("title"));
                }
            }

            // In market mode the form is shown only after the bazar list arrives; bazar mode sets
            // its hint and shows the form right away.
            if(is_market){
                // add form is loaded in this method as it fills up the bazar list which is required to be shown
                get_bazar_list();
            }else{
                inputLayout_bazar_market_title.setHint("Bazar/Industry Name");
                showAddForm();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // error occured, show crouton layout
            showError("Unable to connect");
            showCrouton(R.color.not_connected,"Unable to connect");
        }
    }

    /**
     * Needs "error" false and a "data" array whose entries each have id, title and market_count. A
     * missing key in any entry fails the whole list with the error panel. On success the form, the
     * bazar row and the "Market Name" hint are shown.
     */
    private void get_bazar_list(){
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example/api/inspectionsv2/bazar/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null){
                            Log.i("response",response);
                            try {
                                final JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.getBoolean("error");
                                // Check for error node in json
                                if (!error) {
                                    // extract bazars
                                    JSONArray bazars = jObj.getJSONArray("data");
                                    // A new list on each success keeps a reload from duplicating
                                    // dialog items, while list_bazar, keyed by id, overwrites its
                                    // entries.
                                    bazarListItems = new ArrayList<>();
                                    for (int i = 0; i < bazars.length(); i++) {
                                        JSONObject jsonObject = bazars.getJSONObject(i);
                                        Bazar bazar = new Bazar();
                                        bazar.setId(jsonObject.getInt("id"));
                                        bazar.setTitle(jsonObject.getString("title"));
                                        bazar.setMarket_count(jsonObject.getInt("market_count"));

                                        list_bazar.put(String.valueOf(bazar.getId()), bazar.getTitle());
                                        bazarListItems.add(new SearchListItem(jsonObject.getInt("id"),jsonObject.getString("title")));
                                    }
                                    // show layout and hide loader
                                    showAddForm();
                                    layout_bazar.setVisibility(View.VISIBLE);
                                    inputLayout_bazar_market_title.setHint("Market Name");
                                } else {
                                    // error occured, show crouton layout
                                    showError("Unable to connect");
                                    showCrouton(R.color.not_connected,"Unable to connect");
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                // error occured, show crouton layout
                                showError("Unable to connect");
                                showCrouton(R.color.not_connected,"Unable to connect");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // error occured, show crouton layout
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected,"Unable to connect, try again");
                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
                Log.i("params",params.toString());

                return params;
            }
        };
        strReq.setShouldCache(false);
        // 30000 ms first timeout; the single retry waits up to 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Inflates the message layout, tints it with the given colour resource and attaches it to
     * crouton_view. Any earlier crouton is cancelled first, so only the latest message stays
     * visible.
     */
    private void showCrouton(int resourceColor, String text) {
        // get crouton view from xml
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        // find views
        LinearLayout croutonLayout = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        croutonLayout.setBackgroundColor(getResources().getColor(resourceColor));
        TextView txtInfo = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtInfo.setText(text);

        // show crouton
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }
    /**
     * Returns true when the mobile or Wi-Fi network is connected or connecting; a null NetworkInfo
     * for a type counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected = false;
        boolean isMobileConnected = false;
        boolean isWifiConnected = false;

        if (mobileNetwork != null) {
            isMobileConnected = mobileNetwork.isConnectedOrConnecting();
        }
        if (wifiNetwork != null) {
            isWifiConnected = wifiNetwork.isConnectedOrConnecting();
        }
        if (isMobileConnected || isWifiConnected) {
            isConnected = true;
        }
        return isConnected;
    }
    /**
     * Each of the first three panel methods leaves exactly one panel visible: progress, error or
     * form.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_new_bazar_market.setVisibility(View.GONE);
    }
    public void showError(String error_text){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error_text);
        layout_new_bazar_market.setVisibility(View.GONE);
    }
    /**
     * Hides all three panels; the text parameter is not shown anywhere.
     */
    public void showEmpty(String error_text){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_bazar_market.setVisibility(View.GONE);
    }
    public void showAddForm(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_bazar_market.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen, like the custom menu button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Only the "tehsils" tag is handled. The title is shown in the row, and its index is kept so
     * showTehsils reopens with it checked.
     */
    @Override
    public void onItemClickDialog(CharSequence item, int which, String requestCode) {
        if (requestCode.equals("tehsils")) {
            txt_tehsil.setText(item.toString());
            tehsil_checked_id = which;
        }
    }
}
