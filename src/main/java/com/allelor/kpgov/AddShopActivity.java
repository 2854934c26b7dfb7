/*
 * Registers a new shop. The screen loads lookup data from the server, lets the user pick a bazar,
 * market, ownership type, shop category, service type, services and a map location, then posts the
 * form. Loading runs as a chain of Volley callbacks: getData fetches general info,
 * get_data_markets fetches markets, parseExtraResponse fills the id-to-title maps and dialog
 * lists, and get_bazar_list loads bazars before showAddForm reveals the form. Both the
 * general-info reply and the markets array are cached in SharedPreferences, so a later failed load
 * can continue from the last good copy. Pickers store only the shown titles, and request_add_shop
 * turns them back into ids when it builds its parameters.
 */
package com.allelor.kpgov;

import android.Manifest;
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
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.RowLayout;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.shaubert.maskedinput.MaskedEditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole form state in fields because the Volley callbacks, dialog listeners and
 * onActivityResult all run after onCreate returns and must reach the same lists, maps and views.
 */
public class AddShopActivity extends AppCompatActivity {
    /**
     * The title is set to "New Shop" in onCreate. The subtitle view is only looked up.
     */
    private TextView title_actionBar, subtitle_actionBar;
    private ImageButton btn_menu_actionBar;
    //---------CROUTON----------
    private Crouton crouton;
    /**
     * This is the view group croutons are attached to. showCrouton keeps the last crouton in the
     * crouton field so it can cancel it before showing another.
     */
    private RelativeLayout crouton_view;

    /**
     * Loaded once from assets in onCreate and applied to every input layout and text field below.
     */
    Typeface customTypeface_semiBold;
    /**
     * Raw "services" array from the general-info reply, handed as a string to the multi check list
     * screen. It stays null until parseExtraResponse assigns it.
     */
    private JSONArray servicesArray;

    /**
     * markets first holds every market title from parseExtraResponse. Each bazar pick replaces it
     * with only that bazar's market titles, which show_market then lists. The dialogs draw their
     * entries from the SearchListItem lists below, not from these arrays.
     */
    private String[] markets, ownerships, categories, serviceTypes, services, bazars;
    private Button btnRetry, btnRefresh;
    /**
     * Picker fields hold the chosen title. A placeholder text such as "Select bazar" means nothing
     * is chosen, and the submit check compares against these exact strings.
     */
    private TextView txtError, txt_bazar, txt_market, txt_ownership, txt_shop_category, txt_service_type;
    /**
     * The three panels layout_progress, layout_error and layout_new_shop are switched by
     * showProgress, showError and showAddForm.
     */
    private LinearLayout layout_progress, layout_new_shop, layout_error, layout_bazar, layout_market,
            layout_ownership, layout_shop_category, layout_service_type;
    private CustomProgressDialogFragment progressDialog;
    /**
     * A blocking spinner, shown only while the shop is being submitted.
     */
    KProgressHUD progressHUD;
    private ImageButton btn_drop_bazar, btn_drop_market, btn_drop_ownership, btn_drop_shop_category,
            btn_drop_service_type, btn_add_services;
    private TextInputLayout inputLayout_details, inputLayout_owner_shopkeeper_name, inputLayout_owner_shopkeeper_cnic,
            inputLayout_shop_name, inputLayout_shopkeeper_contact, inputLayout_shopkeeper_ntn, inputLayout_worth;
    private EditText txt_details, txt_owner_shopkeeper_name, txt_shop_name, txt_shopkeeper_contact,
            txt_shopkeeper_ntn, txt_worth;
    private MaskedEditText txt_owner_shopkeeper_cnic;
    private AppCompatButton btn_submit;
    /**
     * Maps market id to title in response order. request_add_shop finds the id for the shown
     * market title here.
     */
    private LinkedHashMap<String, String> list_markets = new LinkedHashMap<String, String>();
    /**
     * A new dialog is built each time a picker opens, and only the latest instance is kept in this
     * field.
     */
    private SearchableDialog searchableDialog;
    /**
     * Rebuilt from markets every time show_market runs.
     */
    private List<SearchListItem> marketListItems = new ArrayList<>();
    /**
     * Filled by get_bazar_list: bazar id to title for the submit lookup, and id/title items for
     * the bazar dialog.
     */
    private LinkedHashMap<String, String> list_bazar = new LinkedHashMap<String, String>();
    private List<SearchListItem> bazarListItems = new ArrayList<>();
    /**
     * The ownership, category and service type pairs are each filled by parseExtraResponse. The
     * map gives the id back for a title at submit time, and the item list feeds the matching
     * dialog.
     */
    private LinkedHashMap<String, String> list_ownership = new LinkedHashMap<String, String>();
    private List<SearchListItem> ownershipListItems = new ArrayList<>();
    private LinkedHashMap<String, String> list_category = new LinkedHashMap<String, String>();
    private List<SearchListItem> categoryListItems = new ArrayList<>();
    private LinkedHashMap<String, String> list_service_type = new LinkedHashMap<String, String>();
    private List<SearchListItem> serviceTypeListItems = new ArrayList<>();
    /**
     * Holds one row per selected service. onActivityResult clears it and rebuilds it after each
     * services pick.
     */
    private RowLayout layout_items_services;
    private ImageView btn_get_location;
    /**
     * Filled from the map screen's result as six-decimal strings and sent to the server exactly as
     * shown.
     */
    private TextView txt_latitude, txt_longitude;
    private SharedPreferences pref;
    /**
     * Maps a bazar id, as a string, to its market titles. Markets whose bazar is null are filed
     * under key "0". Built in parseExtraResponse and read when a bazar is picked.
     */
    private Multimap<String, String> bazar_market;
    /**
     * Service ids returned by the check list screen. The list must be non-empty to submit, and
     * each id is sent as its own service_types parameter.
     */
    private ArrayList<String> selected_services;
    /**
     * Maps service id to title. addServices uses it to label the rows of chosen services.
     */
    private LinkedHashMap<String, String> list_services = new LinkedHashMap<String, String>();
    /**
     * Request code that tells the services picker result apart from the location result, which
     * uses RESULT_CODE_LOCATION.
     */
    private static int SERVICES_CODE = 11;
    private RelativeLayout layout_actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        customTypeface_semiBold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf");

        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });

        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        title_actionBar.setText("New Shop");
        subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);

        progressHUD = KProgressHUD.create(AddShopActivity.this);

        // These private preferences hold the user id sent with every request, the cached replies,
        // and the district centre and title written by parseExtraResponse.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        // Starts empty, so the submit check demands at least one service before sending.
        selected_services = new ArrayList<>();

        //--------------CROUTON------------
        crouton_view = findViewById(R.id.crouton_layout);

        layout_new_shop = findViewById(R.id.layout_add_shop);
        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        btnRetry = findViewById(R.id.error_retry);
        // Retry restarts the whole chain from getData, including the general-info request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = findViewById(R.id.error_text);

        txt_latitude = findViewById(R.id.txt_latitude);
        txt_longitude = findViewById(R.id.txt_longitude);

        btn_get_location = findViewById(R.id.btn_get_location);
        Utils.startScaleAnimation(AddShopActivity.this, btn_get_location);
        btn_get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district centre is stored as strings by parseExtraResponse. It is parsed
                // here, before the permission prompt, so the listener below can capture the values
                // as finals.
                final double latitude = Double.parseDouble(pref.getString(UserDetails.INSPECTION_DISTRICT_LATITUDE, ""));
                final double longitude = Double.parseDouble(pref.getString(UserDetails.INSPECTION_DISTRICT_LONGITUDE, ""));

                // TedPermission asks for fine and coarse location. The map screen opens only on
                // grant, centred on the district and titled with its name, and its pick returns
                // under RESULT_CODE_LOCATION.
                TedPermission.with(AddShopActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(AddShopActivity.this, CustomMapActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putDouble("latitude", latitude);
                                bundle.putDouble("longitude", longitude);
                                bundle.putString("title", pref.getString(UserDetails.INSPECTION_DISTRICT_TITLE, ""));
                                intent.putExtras(bundle);
                                startActivityForResult(intent, RESULT_CODE_LOCATION);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> ar) {
                                // On denial the user only gets a toast. The settings button text
                                // is configured on the builder below.
                                Toast.makeText(AddShopActivity.this, "Enable Location permission from settings", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setGotoSettingButtonText("settings")
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .check();
            }
        });
        // Each picker opens from its whole row and from its drop arrow. Both routes call the same
        // show_ method.
        layout_bazar = findViewById(R.id.layout_bazar);
        layout_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_bazar();
            }
        });
        layout_market = findViewById(R.id.layout_market);
        layout_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_market();
            }
        });
        layout_ownership = findViewById(R.id.layout_ownership);
        layout_ownership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_ownership();
            }
        });
        layout_shop_category = findViewById(R.id.layout_shop_category);
        layout_shop_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_category();
            }
        });
        layout_service_type = findViewById(R.id.layout_service_type);
        layout_service_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_service_type();
            }
        });

        // These text views display the chosen titles and start with the placeholder texts the
        // submit check looks for.
        txt_bazar = findViewById(R.id.txt_bazar);

        txt_market = findViewById(R.id.txt_market);

        txt_ownership = findViewById(R.id.txt_ownership);

        txt_shop_category = findViewById(R.id.txt_shop_category);

        txt_service_type = findViewById(R.id.txt_service_type);
        btn_drop_bazar = findViewById(R.id.btn_drop_bazar);
        btn_drop_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_bazar();
            }
        });
        btn_drop_market = findViewById(R.id.btn_drop_market);
        btn_drop_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_market();
            }
        });
        btn_drop_ownership = findViewById(R.id.btn_drop_ownership);
        btn_drop_ownership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_ownership();
            }
        });
        btn_drop_shop_category = findViewById(R.id.btn_drop_shop_category);
        btn_drop_shop_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_category();
            }
        });
        btn_drop_service_type = findViewById(R.id.btn_drop_service_type);
        btn_drop_service_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_service_type();
            }
        });
        //----------INPUT TEXTS--------
        inputLayout_details = findViewById(R.id.inputLayout_details);
        // Setting the typeface on the TextInputLayout gives its floating hint and error label the
        // same semi-bold font as the field.
        inputLayout_details.setTypeface(customTypeface_semiBold);
        inputLayout_owner_shopkeeper_name = findViewById(R.id.inputLayout_owner_shopkeeper_name);
        inputLayout_owner_shopkeeper_name.setTypeface(customTypeface_semiBold);
        inputLayout_owner_shopkeeper_cnic = findViewById(R.id.inputLayout_owner_shopkeeper_cnic);
        inputLayout_owner_shopkeeper_cnic.setTypeface(customTypeface_semiBold);
        inputLayout_shop_name = findViewById(R.id.inputLayout_shop_name);
        inputLayout_shop_name.setTypeface(customTypeface_semiBold);
        inputLayout_shopkeeper_contact = findViewById(R.id.inputLayout_shopkeeper_contact);
        inputLayout_shopkeeper_contact.setTypeface(customTypeface_semiBold);
        inputLayout_shopkeeper_ntn = findViewById(R.id.inputLayout_shopkeeper_ntn);
        inputLayout_shopkeeper_ntn.setTypeface(customTypeface_semiBold);
        inputLayout_worth = findViewById(R.id.inputLayout_worth);
        inputLayout_worth.setTypeface(customTypeface_semiBold);

        txt_details = findViewById(R.id.txt_details);
        txt_details.setTypeface(customTypeface_semiBold);

        txt_owner_shopkeeper_name = findViewById(R.id.txt_owner_shopkeeper_name);
        txt_owner_shopkeeper_name.setTypeface(customTypeface_semiBold);
        // Validates only once the field holds text, so typing clears an error left by a failed
        // submit. Emptying the field again raises no error until the next submit.
        txt_owner_shopkeeper_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    validate_owner_shopkeeper_name();
                }
            }
        });

        txt_owner_shopkeeper_cnic = findViewById(R.id.txt_owner_shopkeeper_cnic);
        txt_owner_shopkeeper_cnic.setTypeface(customTypeface_semiBold);
        // The mask takes five digits, seven digits and one digit separated by dashes, for example
        // 12345-1234567-1.
        txt_owner_shopkeeper_cnic.setMask("#####-#######-#");

        txt_owner_shopkeeper_cnic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    validate_owner_shopkeeper_cnic();
                }
            }
        });

        txt_shop_name = findViewById(R.id.txt_shop_name);
        txt_shop_name.setTypeface(customTypeface_semiBold);
        txt_shop_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    validate_owner_shop_name();
                }
            }
        });

        // Contact, NTN and worth have no watchers. They are optional and only go into the request
        // when non-empty.
        txt_shopkeeper_contact = findViewById(R.id.txt_shopkeeper_contact);
        txt_shopkeeper_contact.setTypeface(customTypeface_semiBold);

        txt_shopkeeper_ntn = findViewById(R.id.txt_shopkeeper_ntn);
        txt_shopkeeper_ntn.setTypeface(customTypeface_semiBold);

        txt_worth = findViewById(R.id.txt_worth);
        txt_worth.setTypeface(customTypeface_semiBold);

        btn_add_services = findViewById(R.id.btn_add_services);
        btn_add_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the check list with the raw services JSON. When a selection already exists
                // it is passed as "previous" and is_prev becomes true. The result comes back under
                // SERVICES_CODE and replaces selected_services.
                Intent intent = new Intent(AddShopActivity.this, MultiCheckListActivity.class);
                Bundle bundle = new Bundle();
                // This relies on servicesArray, which only parseExtraResponse assigns.
                bundle.putString("list", servicesArray.toString());
                bundle.putString("tag", "services");
                bundle.putBoolean("is_prev", false);
                if (selected_services.size() > 0) {
                    bundle.putStringArrayList("previous", selected_services);
                    bundle.putBoolean("is_prev", true);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, AddShopActivity.SERVICES_CODE);
            }
        });

        btn_submit = findViewById(R.id.btn_add_shop);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in form order and stop at the first failure, each with its own toast.
                // A picker still showing its placeholder counts as unchosen.
                if (txt_bazar.getText().toString().equals("Select bazar")) {
                    Toast.makeText(getApplicationContext(), "Bazar required", Toast.LENGTH_SHORT).show();
                } else if (txt_market.getText().toString().equals("Select market")) {
                    Toast.makeText(getApplicationContext(), "Market required", Toast.LENGTH_SHORT).show();
                } else if (txt_ownership.getText().toString().equals("Select ownership type")) {
                    Toast.makeText(getApplicationContext(), "Ownership type required", Toast.LENGTH_SHORT).show();
                } else if (txt_shop_category.getText().toString().equals("Select shop category")) {
                    Toast.makeText(getApplicationContext(), "Shop category required", Toast.LENGTH_SHORT).show();
                } else if (txt_service_type.getText().toString().equals("Select service type")) {
                    Toast.makeText(getApplicationContext(), "Service type required", Toast.LENGTH_SHORT).show();
                } else if (selected_services.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Tap + to add shop services", Toast.LENGTH_SHORT).show();
                } else {
                    // The three required text fields are checked in turn. The nesting stops at the
                    // first empty one, which gets its inline error and the focus.
                    if (validate_owner_shopkeeper_name()) {
                        if (validate_owner_shopkeeper_cnic()) {
                            if (validate_owner_shop_name()) {
                                // Coordinate texts of "0.0" are treated as no location picked yet.
                                if (!txt_latitude.getText().toString().equals("0.0") || !txt_longitude.getText().toString().equals("0.0")) {
                                    request_add_shop();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Tap to get latitude and longitude", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Looked up here, before any services result can arrive in onActivityResult.
        layout_items_services = findViewById(R.id.layout_items_services);

        // Starts loading: general info, then markets, then bazars.
        getData();
    }

    /**
     * Posts the new shop. When the reply's error flag is false, it returns RESULT_OK with a
     * refresh flag and closes. A reply with error true, bad JSON or a network error keeps the form
     * open with a crouton, so the user can submit again.
     */
    private void request_add_shop() {
        // The HUD cannot be cancelled, so the form is blocked until the success or error listener
        // dismisses it.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        StringRequest shop_request = new StringRequest(Request.Method.POST,
                "https://inspections.example/api/inspectionsv2/shop/create", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so every branch below leaves the HUD closed.
                progressHUD.dismiss();
                if (response != null) {
                    Log.d("shop_response", response);
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // If the "error" key is missing, getBoolean throws JSONException. That
                        // case lands in the catch block and shows the same failure crouton.
                        if (!responseObject.getBoolean("error")) {
                            Toast.makeText(getApplicationContext(), "Shop added successfully!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Sets the refresh flag in the extras handed back to whichever screen
                            // started this one for a result.
                            bundle.putBoolean("refresh", true);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showCrouton(R.color.not_connected, "Unable to add shop, try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCrouton(R.color.not_connected, "Unable to add shop, try again");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected, "Unable to add shop, try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A LinkedHashMap keeps the insertion order, so the logged parameters appear in
                // form order.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("bazar_id", Utils.getKeyFromValue(list_bazar, txt_bazar.getText().toString()).toString());
                params.put("market_id", Utils.getKeyFromValue(list_markets, txt_market.getText().toString()).toString());
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("title", txt_shop_name.getText().toString());
                params.put("latitude", txt_latitude.getText().toString());
                params.put("longitude", txt_longitude.getText().toString());
                params.put("ownership_type_id", Utils.getKeyFromValue(list_ownership, txt_ownership.getText().toString()).toString());
                params.put("shop_category_id", Utils.getKeyFromValue(list_category, txt_shop_category.getText().toString()).toString());
                params.put("business_type_id", Utils.getKeyFromValue(list_service_type, txt_service_type.getText().toString()).toString());
                // One field per id, e.g. ids 3 and 7 go as service_types[0]=3 and service_types[1]=7.
                for (int i = 0; i < selected_services.size(); i++)
                    params.put("service_types[" + i + "]", selected_services.get(i));
                params.put("tenant_name", txt_owner_shopkeeper_name.getText().toString());
                params.put("tenant_cnic", txt_owner_shopkeeper_cnic.getText().toString());
                // Optional fields are added only when non-empty, so they are left out of the body
                // rather than sent blank.
                if (txt_details.getText().toString().length() > 0) {
                    params.put("description", txt_details.getText().toString());
                }
                if (txt_shopkeeper_contact.getText().toString().length() > 0) {
                    params.put("contact_number", txt_shopkeeper_contact.getText().toString());
                }
                if (txt_worth.getText().toString().length() > 0) {
                    params.put("worth", txt_worth.getText().toString());
                }
                if (txt_shopkeeper_ntn.getText().toString().length() > 0) {
                    params.put("tenant_ntn", txt_shopkeeper_ntn.getText().toString());
                }
                Log.i("params", params.toString());
                return params;
            }
        };
        // Caching is turned off so every submit reaches the server.
        shop_request.setShouldCache(false);
        // Uses a 20 second timeout with Volley's default retry count and backoff multiplier.
        shop_request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue from AppController. The response listeners then run
        // back on the main thread.
        AppController.getInstance().addToRequestQueue(shop_request);
    }

    /**
     * Moves focus to the view. Only if the view accepts it does the window's soft input mode
     * switch to keep the keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Every validate_ method follows the same pattern. Empty text sets the inline error on the
     * layout, focuses the field and returns false. Otherwise the error is turned off and it
     * returns true.
     */
    private boolean validate_details() {
        if (txt_details.getText().toString().equals("")) {
            inputLayout_details.setError("Details required");
            requestFocus(txt_details);
            return false;
        } else {
            inputLayout_details.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Called by the name watcher and by the submit check.
     */
    private boolean validate_owner_shopkeeper_name() {
        if (txt_owner_shopkeeper_name.getText().toString().equals("")) {
            inputLayout_owner_shopkeeper_name.setError("Owner/Shopkeeper name required");
            requestFocus(txt_owner_shopkeeper_name);
            return false;
        } else {
            inputLayout_owner_shopkeeper_name.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The check only tests for empty text, not whether the CNIC mask is complete.
     */
    private boolean validate_owner_shopkeeper_cnic() {
        if (txt_owner_shopkeeper_cnic.getText().toString().equals("")) {
            inputLayout_owner_shopkeeper_cnic.setError("Owner/Shopkeeper CNIC required");
            requestFocus(txt_owner_shopkeeper_cnic);
            return false;
        } else {
            inputLayout_owner_shopkeeper_cnic.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_owner_shop_name() {
        if (txt_shop_name.getText().toString().equals("")) {
            inputLayout_shop_name.setError("Shop name required");
            requestFocus(txt_shop_name);
            return false;
        } else {
            inputLayout_shop_name.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_shopkeeper_contact() {
        if (txt_shopkeeper_contact.getText().toString().equals("")) {
            inputLayout_shopkeeper_contact.setError("Shopkeeper contact # required");
            requestFocus(txt_shopkeeper_contact);
            return false;
        } else {
            inputLayout_shopkeeper_contact.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_shopkeeper_ntn() {
        if (txt_shopkeeper_ntn.getText().toString().equals("")) {
            inputLayout_shopkeeper_ntn.setError("Shopkeeper NTN # required");
            requestFocus(txt_shopkeeper_ntn);
            return false;
        } else {
            inputLayout_shopkeeper_ntn.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validate_shop_worth() {
        if (txt_worth.getText().toString().equals("")) {
            inputLayout_worth.setError("Worth required");
            requestFocus(txt_worth);
            return false;
        } else {
            inputLayout_worth.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Opens a searchable dialog over the service types from parseExtraResponse and writes the
     * picked title into txt_service_type. It does nothing while the list is empty, for example
     * before loading finishes.
     */
    private void show_service_type() {
        if (serviceTypeListItems.size() > 0) {
            searchableDialog = new SearchableDialog(AddShopActivity.this, serviceTypeListItems, "Select Service type");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title", searchListItem.getTitle());
                    // Only the title is kept. The id is found again in list_service_type at submit
                    // time.
                    txt_service_type.setText(searchListItem.getTitle());
                    requestFocus(txt_service_type);
                }
            });
            searchableDialog.show();
        }
    }

    /**
     * Works only after a bazar is chosen, because markets then holds just that bazar's market
     * titles.
     */
    private void show_market() {
        if (!txt_bazar.getText().toString().equals("Select bazar")) {
            marketListItems.clear();
            for (int i = 0; i < markets.length; i++) {
                // Dialog ids here are positions counted from 1, not server ids. For example,
                // markets {"A","B"} become items (1,"A") and (2,"B"). The server id is looked up
                // later by title in list_markets.
                SearchListItem l = new SearchListItem(i + 1, markets[i]);
                marketListItems.add(l);
            }

            // The list is empty when the chosen bazar has no markets in bazar_market.
            if (marketListItems.size() > 0) {
                searchableDialog = new SearchableDialog(AddShopActivity.this, marketListItems, "Select Market");
                searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                    @Override
                    public void onClick(int position, SearchListItem searchListItem) {
                        Log.i("ID", String.valueOf(searchListItem.getId()));
                        Log.i("title", searchListItem.getTitle());
                        txt_market.setText(searchListItem.getTitle());
                        requestFocus(txt_market);
                    }
                });
                searchableDialog.show();
            } else {
                showCrouton(R.color.not_connected, "No market found, add new market");
            }
        } else {
            Toast.makeText(getApplicationContext(), "Select bazar first", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the other pickers: a dialog over ownershipListItems, with only the picked title
     * kept.
     */
    private void show_ownership() {
        if (ownershipListItems.size() > 0) {
            searchableDialog = new SearchableDialog(AddShopActivity.this, ownershipListItems, "Select Ownership type");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title", searchListItem.getTitle());
                    txt_ownership.setText(searchListItem.getTitle());
                    requestFocus(txt_ownership);
                }
            });
            searchableDialog.show();
        }
    }

    /**
     * Same flow for shop categories. The id is recovered from list_category when the form is sent.
     */
    private void show_category() {
        if (categoryListItems.size() > 0) {
            searchableDialog = new SearchableDialog(AddShopActivity.this, categoryListItems, "Select Shop category");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title", searchListItem.getTitle());
                    txt_shop_category.setText(searchListItem.getTitle());
                    requestFocus(txt_shop_category);
                }
            });
            searchableDialog.show();
        }
    }

    /**
     * Opens the bazar dialog from bazarListItems, which get_bazar_list fills. Picking a bazar also
     * resets the market choice to fit it.
     */
    private void show_bazar() {

        if (bazarListItems.size() > 0) {
            searchableDialog = new SearchableDialog(AddShopActivity.this, bazarListItems, "Select Bazar");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID", String.valueOf(searchListItem.getId()));
                    Log.i("title", searchListItem.getTitle());
                    txt_bazar.setText(searchListItem.getTitle());

                    // Looks up the picked bazar's market titles by its id as a string. If markets
                    // "A" and "B" are filed under bazar 4, picking bazar 4 gives markets =
                    // {"A","B"} and presets the market field to "A". Guava's multimap returns an
                    // empty collection for an unknown key, which leads to the "Select market"
                    // branch.
                    Object markets_list[] = bazar_market.get(String.valueOf(searchListItem.getId())).toArray();
                    markets = new String[0];
                    // Arrays.copyOf with String[].class turns the Object[] from toArray into the
                    // String[] the field needs.
                    markets = Arrays.copyOf(markets_list, markets_list.length, String[].class);
                    if (markets.length > 0) {
                        txt_market.setText(markets[0]);
                    } else {
                        txt_market.setText("Select market");
                    }

                    requestFocus(txt_bazar);
                }
            });
            searchableDialog.show();
        } else {
            showCrouton(R.color.not_connected, "No bazar found, add new");
        }
    }


    /**
     * First link of the loading chain. It shows the progress panel, posts the user id for general
     * info, caches the raw reply and hands it on to get_data_markets.
     */
    private void getData() {
        showProgress();
        StringRequest data_request = new StringRequest(Request.Method.POST,
                "https://inspections.example/api/inspectionsv2/general-info", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(UserDetails.EXTRA_INSPECTION, response);
                    // commit writes the cache synchronously, so it is stored before the markets
                    // request starts.
                    editor.commit();
                    get_data_markets(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure, a cached general-info reply is parsed with the cached market list
                // instead, and the chain continues to the bazar request. With no cached reply, the
                // error panel and its retry button are shown.
                if (!pref.getString(UserDetails.EXTRA_INSPECTION, "").equals("")) {
                    parseExtraResponse(pref.getString(UserDetails.EXTRA_INSPECTION, ""), pref.getString(UserDetails.INSPECTION_MARKETS_LIST, ""));
                } else {
                    showError("Unable to connect");
                    showCrouton(R.color.not_connected, "Unable to connect");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the user id is sent, so a plain HashMap is enough here.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        data_request.setShouldCache(false);
        // Uses the same 20 second timeout and default retry settings as the other form requests.
        data_request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(data_request);
    }

    /**
     * Second link. It fetches the market list and passes responseMain to parseExtraResponse with
     * the fresh markets array when the reply parses, or with the cached array on a JSON or network
     * error.
     */
    private void get_data_markets(final String responseMain) {
        StringRequest data_request = new StringRequest(Request.Method.POST,
                "https://inspections.example/api/inspectionsv2/markets", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        SharedPreferences.Editor editor = pref.edit();
                        // Caches the markets array as a JSON string so a later failed load can
                        // reuse it.
                        editor.putString(UserDetails.INSPECTION_MARKETS_LIST, jsonObject.getJSONArray("markets").toString());
                        editor.commit();
                        parseExtraResponse(responseMain, jsonObject.getJSONArray("markets").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        parseExtraResponse(responseMain, pref.getString(UserDetails.INSPECTION_MARKETS_LIST, ""));
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors such as timeouts carry no message, and Log rejects a null message
                Log.e("error_markets", String.valueOf(error.getMessage()));
                parseExtraResponse(responseMain, pref.getString(UserDetails.INSPECTION_MARKETS_LIST, ""));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        data_request.setShouldCache(false);
        data_request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(data_request);
    }

    /**
     * Turns the general-info reply and the markets array into the maps, arrays and dialog lists
     * the pickers use, then calls get_bazar_list. A missing key or malformed JSON stops parsing
     * where it occurs and shows the error panel, so the bazar request runs only after a full
     * parse.
     */
    private void parseExtraResponse(String responseString, String marketsString) {
        try {
            int i;
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject district = jsonObject.getJSONObject("district");
            SharedPreferences.Editor editor = pref.edit();
            // Saves the district id, title and centre. The location button reads the title and
            // centre later to open the map.
            editor.putString(UserDetails.INSPECTION_DISTRICT_ID, district.getString("id"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_TITLE, district.getString("title"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LATITUDE, district.getString("latitude"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LONGITUDE, district.getString("longitude"));
            editor.commit();
            JSONArray jsonMarkets = new JSONArray(marketsString);
            JSONObject marketObject;
            markets = new String[jsonMarkets.length()];
            // bazar_market is rebuilt on every parse, while list_markets is added to by id, so a
            // reload overwrites entries with the same id.
            bazar_market = ArrayListMultimap.create();
            for (i = 0; i < jsonMarkets.length(); i++) {
                marketObject = jsonMarkets.getJSONObject(i);
                // A market with a null bazar is filed under "0", so it is offered only for a bazar
                // whose id is 0.
                if (!marketObject.isNull("bazar")) {
                    JSONObject bazarObject = marketObject.getJSONObject("bazar");
                    markets[i] = marketObject.getString("title");
                    list_markets.put(marketObject.getString("id"), marketObject.getString("title"));
                    bazar_market.put(bazarObject.getString("id"), marketObject.getString("title"));
                } else {
                    markets[i] = marketObject.getString("title");
                    list_markets.put(marketObject.getString("id"), marketObject.getString("title"));
                    bazar_market.put("0", marketObject.getString("title"));
                }
            }

            JSONArray jsonOwnership = jsonObject.getJSONArray("ownership_type");
            JSONObject ownership;
            ownerships = new String[jsonOwnership.length()];
            // The dialog list is cleared before refilling so a retry does not repeat entries. The
            // id-keyed map simply overwrites.
            ownershipListItems.clear();
            for (i = 0; i < jsonOwnership.length(); i++) {
                ownership = jsonOwnership.getJSONObject(i);
                int id = ownership.getInt("id");
                String title = ownership.getString("title");
                ownerships[i] = title;
                ownershipListItems.add(new SearchListItem(id, title));
                list_ownership.put(String.valueOf(id), title);
            }

            JSONArray jsonCategories = jsonObject.getJSONArray("shop_category");
            JSONObject category;
            categories = new String[jsonCategories.length()];
            categoryListItems.clear();
            for (i = 0; i < jsonCategories.length(); i++) {
                category = jsonCategories.getJSONObject(i);
                int id = category.getInt("id");
                String title = category.getString("title");
                categories[i] = title;
                categoryListItems.add(new SearchListItem(id, title));
                list_category.put(String.valueOf(id), title);
            }

            // The "business_type" entries feed the service type picker, and their ids go out as
            // business_type_id.
            JSONArray jsonServiceTypes = jsonObject.getJSONArray("business_type");
            JSONObject serviceType;
            serviceTypes = new String[jsonServiceTypes.length()];
            serviceTypeListItems.clear();
            for (i = 0; i < jsonServiceTypes.length(); i++) {
                serviceType = jsonServiceTypes.getJSONObject(i);
                int id = serviceType.getInt("id");
                String title = serviceType.getString("title");
                serviceTypes[i] = title;
                serviceTypeListItems.add(new SearchListItem(id, title));
                list_service_type.put(String.valueOf(id), title);
            }
            // The raw array is kept for the check list screen, while list_services keeps each
            // title by id for labelling the chosen rows.
            servicesArray = jsonObject.getJSONArray("services");
            JSONObject services_object;
            services = new String[servicesArray.length()];
            for (i = 0; i < servicesArray.length(); i++) {
                services_object = servicesArray.getJSONObject(i);
                int id = services_object.getInt("id");
                String title = services_object.getString("title");
                services[i] = title;
                list_services.put(String.valueOf(id), title);
            }
            // Bazars are requested only after every section above has parsed.
            get_bazar_list();
        } catch (JSONException e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, "Unable to connect, try again");
            showError("Unable to connect, try again");
        }
    }

    /**
     * Request code for the map screen, checked in onActivityResult next to SERVICES_CODE.
     */
    private static int RESULT_CODE_LOCATION = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE_LOCATION) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Bundle.getDouble returns 0.0 for a missing key.
                    double latitude = bundle.getDouble("latitude");
                    double longitude = bundle.getDouble("longitude");
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    // For example, 31.5204 is shown and sent as "31.520400".
                    txt_latitude.setText(String.format(Locale.US, "%.6f", latitude));
                    txt_longitude.setText(String.format(Locale.US, "%.6f", longitude));
                }
            }
        } else if (requestCode == SERVICES_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> multi_list = data.getStringArrayListExtra("result");
                // Replaces the previous selection with a copy of the returned ids.
                selected_services = new ArrayList<>(multi_list.size());
                selected_services.addAll(multi_list);
                // Rows are cleared before rebuilding, so the display matches selected_services
                // exactly.
                layout_items_services.removeAllViews();
                for (int i = 0; i < multi_list.size(); i++) {
                    Log.i("id", multi_list.get(i));
                    layout_items_services.addView(addServices(AddShopActivity.this, multi_list.get(i)));
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("result", "cancelled");
                // A cancel may arrive without data. Only a "message" string, when present, is
                // shown as a toast.
                String results = data == null ? null : data.getStringExtra("message");
                if (results != null) {
                    Toast.makeText(getApplicationContext(), "" + data.getStringExtra("message"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds one row for a service id. It inflates the list row layout, labels it with the id's
     * title from list_services, and toasts the full title on tap. Because the row is inflated
     * without a parent, its root layout parameters from XML are not applied.
     */
    private View addServices(Context context, final String results) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_items_list_row, null);

        LinearLayout layout_main = layout.findViewById(R.id.layout_item);
        layout_main.setClickable(true);
        layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), list_services.get(results).toString(), Toast.LENGTH_LONG).show();
            }
        });

        TextView title = layout_main.findViewById(R.id.txt_title);
        title.setText(list_services.get(results).toString());
        return layout;
    }

    /**
     * Last link of the chain. It fetches bazars, fills list_bazar, bazars and bazarListItems, and
     * reveals the form only when at least one bazar exists. An empty list, bad JSON or a network
     * error shows the error panel, whose retry starts again from getData.
     */
    private void get_bazar_list() {
        StringRequest drop_down_request = new StringRequest(Request.Method.POST, "https://inspections.example/api/inspectionsv2/bazars",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                JSONArray bazar_array = responseObject.getJSONArray("bazars");
                                // With an empty bazar list the form stays hidden, because no
                                // market can be chosen without a bazar.
                                if (bazar_array.length() > 0) {
                                    bazars = new String[bazar_array.length()];
                                    for (int i = 0; i < bazar_array.length(); i++) {
                                        JSONObject object = bazar_array.getJSONObject(i);
                                        int id = object.getInt("id");
                                        String title = object.getString("title");
                                        bazars[i] = title;
                                        list_bazar.put(String.valueOf(id), title);
                                        bazarListItems.add(new SearchListItem(id, title));
                                    }
                                    showAddForm();
                                } else {
                                    showError("No bazar found");
                                    showCrouton(R.color.not_connected, "No bazar found, add new");
                                }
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
                showCrouton(R.color.not_connected, "Unable to connect, try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        drop_down_request.setShouldCache(false);
        // The bazar request allows 30 seconds per attempt, longer than the other requests, with
        // the default retry count and backoff.
        drop_down_request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(drop_down_request);
    }

    //----------CROUTON----------
    private void showCrouton(int color, String text) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.crouton_text_info, null);

        // adding custom view to layout
        LinearLayout linearLayout = view.findViewById(R.id.layoutCroutonText);
        linearLayout.setBackgroundColor(getResources().getColor(color));

        TextView txtInfoCrouton = view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(text);

        // creating crouton
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(AddShopActivity.this, view, crouton_view);
        crouton.show();
    }

    /**
     * checking for internet connection
     **/
    public boolean isConnected() {
        ConnectivityManager
                cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobile != null && mobile.isConnectedOrConnecting() || (wifi != null && wifi.isConnectedOrConnecting()))
            return true;
        else
            return false;
    }

    /**
     * showProgress, showError and showAddForm each set all three panels together, so exactly one
     * is visible. showEmpty hides all three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_new_shop.setVisibility(View.GONE);
    }

    /**
     * Puts the message above the retry button, which reruns getData.
     */
    public void showError(String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(text);
        layout_new_shop.setVisibility(View.GONE);
    }

    public void showEmpty(String text) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_shop.setVisibility(View.GONE);
    }

    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_shop.setVisibility(View.VISIBLE);
    }

    /**
     * The Up/Home item closes the screen without a result. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
