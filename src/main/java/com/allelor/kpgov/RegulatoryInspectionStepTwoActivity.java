/*
 * Collects step two of a regulatory shop inspection and posts it to the server. getData starts a
 * chain of POSTs for general info, markets, bazars and shops. The first three responses are saved
 * in SharedPreferences so that a failed call can fall back to them, and parseExtraResponse fills
 * the id-to-title maps and picker lists. The user picks a bazar, then a market, then a shop, and
 * each choice narrows the next list; the shop choice loads that shop's history and item checklist.
 * Submit validates the form and sends one set of fields, either as a Volley form POST or, when a
 * file is attached, as a multipart upload whose outcome arrives through uploadReceiver.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.RowLayout;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Attachment;
import com.allelor.data.BusinessItem;
import com.allelor.data.InspectionItemHistory;
import com.allelor.fragments.ConfirmDialogFragment;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.fragments.ItemHistoryDetailDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing InfoDialogListener lets this activity host the permission-denied
 * InfoDialogFragment. Most state is shared through fields. The parse steps fill the arrays, maps
 * and list items. Each picker writes its choice into a TextView as a title, and submission turns
 * those titles back into server ids. A TextView still showing its "Select ..." placeholder is how
 * the code tells that nothing has been chosen yet.
 */
public class RegulatoryInspectionStepTwoActivity extends AppCompatActivity implements  InfoDialogFragment.InfoDialogListener{
    private ImageButton btn_menu_actionBar;
    private TypefaceTextView title_actionBar;
    private RelativeLayout layout_actionBar;
    /**
     * This preferences file holds the user id and the step-one inspection id that go into every
     * request. It also holds the cached general-info, markets and bazars responses that getData
     * falls back on, and the district fields written by parseExtraResponse.
     */
    private SharedPreferences pref;
    private RelativeLayout crouton_view;
    private Crouton crouton;

    private LinearLayout layout_error,layout_progress;
    private Button btnRetry,btnRefresh;
    private TextView txtError;
    private LinearLayout layout_main_step_two;
    private LinearLayout layout_bazar,layout_market,layout_shop,layout_violation,layout_time;
    private TextView txt_bazar,txt_market,txt_shop,txt_violation,txt_time;
    private ImageButton btn_drop_bazar,btn_drop_market,btn_drop_shop,btn_drop_violation,btn_drop_time;

    private LinearLayout layout_previous_history,layout_inspection_shops,layout_actions,layout_busniess_item_checked,layout_business_items;

    private DatePickerDialog datePickerDialog;
    private TextView txt_inspection_date;
    private ImageButton btn_drop_inspection_date;

    private Typeface customTypeface_semiBold;
    private KProgressHUD progressHUD,progressHUD_upload;
    /**
     * These are the title arrays behind the pickers. markets is replaced by the chosen bazar's
     * markets when a bazar is picked, and shops by the chosen market's shops when a market is
     * picked. show_market and show_shop therefore list only the narrowed set.
     */
    private String[] markets, shops,bazars,violations,police_stations;

    /**
     * Both multimaps map an id string to a title. bazar_market maps a bazar id to that bazar's
     * market titles. market_shop maps a market id to that market's shop titles. They are rebuilt
     * by parseExtraResponse and get_shop_list respectively.
     */
    private Multimap<String,String> market_shop,bazar_market;
    /**
     * Each list_* map has the server id as a string key and the title as its value. The UI keeps
     * only titles, so every request uses Utils.getKeyFromValue on one of these maps to turn the
     * shown title back into the id to send.
     */
    private LinkedHashMap<String, String> list_markets = new LinkedHashMap<>();
    /**
     * This list is rebuilt from markets each time the market picker opens, so its ids are
     * positions starting at 1, not server ids.
     */
    private List<SearchListItem> marketListItems  = new ArrayList<>();

    private LinkedHashMap<String, String> list_bazar = new LinkedHashMap<>();
    private List<SearchListItem> bazarListItems  = new ArrayList<>();

    private LinkedHashMap<String, String> list_shop = new LinkedHashMap<>();
    private List<SearchListItem> shopListItems  = new ArrayList<>();

    private LinkedHashMap<String, String> list_violation = new LinkedHashMap<>();
    private List<SearchListItem> violationListItems  = new ArrayList<>();

    private LinkedHashMap<String, String> list_police_station = new LinkedHashMap<>();
    private List<SearchListItem> policeStationListItems  = new ArrayList<>();

    /**
     * One field is reused for every picker. Each show_* method replaces it with a new dialog that
     * has its own selection listener.
     */
    private SearchableDialog searchableDialog;

    /**
     * This list is replaced with a fresh list for each shop that is picked. Submission reads each
     * item's check flag, id, lab and reference date from it to build the business_items JSON.
     */
    private List<BusinessItem> businessItemList = new ArrayList<>();

    private List<InspectionItemHistory> list_item_history;

    private RadioGroup rbGroupSealed,rbGroupImprisoned,rbGroupWarning,rbShowcausenotice,rbFir,rbFine;
    /**
     * Each value is sent as it stands for its matching parameter. Each starts as "no" and changes
     * only when its radio group's listener fires.
     */
    private String sealed="no",imprisoned="no",warning="no",showcause="no",fir="no",fine="no";
    private LinearLayout layout_police_station,layout_fine;
    private TextView txt_police_station;
    private ImageButton btn_drop_police_station;

    private TextInputLayout inputLayout_fine, inputLayout_invoice, inputLayout_remarks;
    private EditText txt_fine, txt_invoice, txt_remarks;

    private ImageButton btn_add_attachment;
    private RowLayout layout_items_attachment;

    /**
     * The file picker clears this list before adding the chosen file, so it holds at most one
     * attachment. A non-empty list sends the submission down the multipart upload path.
     */
    private List<Attachment> selectedAttachments = new ArrayList<>();
    /**
     * Each picked path is inserted here at attachment_counter, which then increases. Picks are
     * therefore recorded in order even though selectedAttachments is cleared on each pick.
     */
    private List<String> attachment_actual_paths    = new ArrayList<>();
    private int attachment_counter = 0;

    private AppCompatButton btn_submit_regulatory_inspection;
    private UploadRequest request;

    /**
     * This receiver is registered in onResume and unregistered in onPause, so upload progress and
     * results reach this screen only while it is in the foreground.
     */
    private final AbstractUploadServiceReceiver uploadReceiver =
        new AbstractUploadServiceReceiver() {
            @Override
            public void onProgress(String uploadId, int progress) {
                // The progress value drives the ANNULAR_DETERMINATE HUD that
                // add_inspection_with_attachments shows before starting the upload.
                progressHUD_upload.setProgress(progress);
            }

            @Override
            public void onError(String uploadId, Exception exception) {
                // A failed upload dismisses the HUD and shows the exception message. The form
                // stays open, so the user can submit again.
                exception.printStackTrace();
                progressHUD_upload.dismiss();
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }

            // A completion closes the screen as a success unless the HTTP status is not 2xx or
            // the body reports "error": true.
            @Override
            public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                progressHUD_upload.dismiss();
                Log.i("AndroidUploadService",
                    "Upload with ID " + uploadId + " has been completed" +
                        " with HTTP " + serverResponseCode +
                        ". Response from server: " + serverResponseMessage);
                // Only statuses from 200 to 299 pass this first check. For example, 201 passes
                // while 302 or 500 marks the upload as failed.
                boolean failed = serverResponseCode < 200 || serverResponseCode >= 300;
                try {
                    // If the body is not JSON or has no "error" key, the exception is caught and
                    // failed keeps its status-based value. A 200 response with a non-JSON body
                    // therefore still counts as success.
                    failed = failed || new JSONObject(serverResponseMessage).getBoolean("error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (failed) {
                    showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                    return;
                }

                Toast.makeText(getApplicationContext(), "Data added successfully!", Toast.LENGTH_LONG)
                    .show();
                // This result matches the one sent by every other exit from this screen: RESULT_OK
                // with "refresh" set to true, so the calling screen reloads.
                Intent returnIntent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("refresh",true);
                returnIntent.putExtras(b);
                (RegulatoryInspectionStepTwoActivity.this).setResult(RESULT_OK, returnIntent);
                (RegulatoryInspectionStepTwoActivity.this).finish();
            }

        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulatory_inspection_step_two);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This semi-bold face is applied to the fine, invoice and remarks inputs and their
        // TextInputLayout labels.
        customTypeface_semiBold =
            Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-SemiBold.ttf");
        // There are two HUDs: progressHUD spins during Volley calls, and progressHUD_upload shows
        // upload percentage. Keeping them separate lets each path configure and dismiss its own.
        progressHUD = KProgressHUD.create(this);
        progressHUD_upload = KProgressHUD.create(this);

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        // The toolbar back button returns the same refreshed RESULT_OK as the other exits and
        // suppresses the exit animation.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("refresh",true);
                returnIntent.putExtras(b);
                setResult(RESULT_OK, returnIntent);
                (RegulatoryInspectionStepTwoActivity.this).finish();
                overridePendingTransition(0,0);
            }
        });
        title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        // The soft keyboard starts hidden. requestFocus later switches the mode to ALWAYS_VISIBLE
        // once a view takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        crouton_view    = (RelativeLayout) findViewById(R.id.crouton_layout);
        layout_error    = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        btnRetry        = (Button) findViewById(R.id.error_retry);
        // Retry reruns the whole load chain from the general-info request. Partial results from an
        // earlier attempt are not reused, except through the SharedPreferences cache.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        txtError       = (TextView) findViewById(R.id.error_text);
        layout_main_step_two = (LinearLayout) findViewById(R.id.layout_main_step_two);

        layout_bazar = (LinearLayout) findViewById(R.id.layout_bazar);
        // Both the bazar row and its drop arrow open the same picker. The market, shop, violation
        // and time rows below follow the same pattern.
        layout_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_bazar();
            }
        });

        layout_market = (LinearLayout) findViewById(R.id.layout_market);
        layout_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_market();
            }
        });

        layout_shop = (LinearLayout) findViewById(R.id.layout_shop);
        layout_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_shop();
            }
        });

        layout_violation = (LinearLayout) findViewById(R.id.layout_violation);
        layout_violation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_violation();
            }
        });

        layout_time = (LinearLayout) findViewById(R.id.layout_inspection_time);
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_time_picker_dialog();
            }
        });

        txt_bazar              = (TextView) findViewById(R.id.txt_bazar);
        txt_market             = (TextView) findViewById(R.id.txt_market);
        txt_shop               = (TextView) findViewById(R.id.txt_shop);
        txt_violation          = (TextView) findViewById(R.id.txt_violation);
        txt_time               = (TextView) findViewById(R.id.txt_inspection_time);

        btn_drop_bazar     = (ImageButton) findViewById(R.id.btn_drop_bazar);
        btn_drop_bazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_bazar();
            }
        });
        btn_drop_market     = (ImageButton) findViewById(R.id.btn_drop_market);
        btn_drop_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_market();
            }
        });
        btn_drop_shop     = (ImageButton) findViewById(R.id.btn_drop_shop);
        btn_drop_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_shop();
            }
        });

        btn_drop_violation     = (ImageButton) findViewById(R.id.btn_drop_violation);
        btn_drop_violation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_violation();
            }
        });
        btn_drop_time     = (ImageButton) findViewById(R.id.btn_drop_inspection_time);
        btn_drop_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_time_picker_dialog();
            }
        });
        layout_previous_history   = (LinearLayout) findViewById(R.id.layout_previous_history);
        layout_inspection_shops   = (LinearLayout) findViewById(R.id.layout_inspection_shops);
        layout_actions            = (LinearLayout) findViewById(R.id.layout_actions);
        layout_busniess_item_checked = (LinearLayout)findViewById(R.id.layout_busniess_item_checked);
        layout_business_items        = (LinearLayout)findViewById(R.id.layout_business_items);

        rbGroupWarning = (RadioGroup) findViewById(R.id.rbtnGroupWarning);
        // Each radio group writes "yes" only when its Yes button is checked; any other checked id
        // resets the value to "no". The values are read when the request is built.
        rbGroupWarning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnWarningYes) {
                    warning = "yes";
                } else {
                    warning = "no";
                }
            }
        });

        rbGroupSealed = (RadioGroup) findViewById(R.id.rbtnGroupSealed);
        rbGroupSealed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnSealedYes) {
                    sealed = "yes";
                } else {
                    sealed = "no";
                }
            }
        });

        rbGroupImprisoned = (RadioGroup) findViewById(R.id.rbtnGroupImprisoned);
        rbGroupImprisoned.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnImprisonedYes) {
                    imprisoned = "yes";
                } else {
                    imprisoned = "no";
                }
            }
        });

        rbShowcausenotice = (RadioGroup) findViewById(R.id.rbtnGroupShowcause);
        rbShowcausenotice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnShowcauseYes) {
                    showcause = "yes";
                } else {
                    showcause = "no";
                }
            }
        });
        rbFir = (RadioGroup) findViewById(R.id.rbtnGroupFir);
        // Choosing FIR shows the police-station row, and submit then requires a station. Choosing
        // No hides the row and leaves police_station_id out of the request.
        rbFir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnFirYes) {
                    layout_police_station.setVisibility(View.VISIBLE);
                    fir = "yes";
                } else {
                    layout_police_station.setVisibility(View.GONE);
                    fir = "no";
                }
            }
        });
        rbFine = (RadioGroup) findViewById(R.id.rbtnGroupFine);
        // Choosing Fine shows the amount and invoice fields, and submit validates both. Choosing
        // No hides them and omits fine and fine_invoice from the request.
        rbFine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnFineYes) {
                    layout_fine.setVisibility(View.VISIBLE);
                    fine = "yes";
                } else {
                    layout_fine.setVisibility(View.GONE);
                    fine = "no";
                }
            }
        });
        // The FIR and fine listeners above refer to layout_police_station and layout_fine, but
        // those fields are assigned here, after the listeners are attached. This works because the
        // listeners run only when the user changes a radio button, after onCreate has finished.
        layout_police_station   = (LinearLayout)findViewById(R.id.layout_police_station);
        layout_police_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_police_stations();
            }
        });
        layout_fine     = (LinearLayout)findViewById(R.id.layout_fine_imposed);
        txt_police_station = (TextView)findViewById(R.id.txt_police_station);
        btn_drop_police_station = (ImageButton)findViewById(R.id.btn_drop_police_station);
        btn_drop_police_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_police_stations();
            }
        });

        inputLayout_fine = (TextInputLayout)findViewById(R.id.inputLayout_fine_amount);
        inputLayout_fine.setTypeface(customTypeface_semiBold);
        inputLayout_invoice = (TextInputLayout)findViewById(R.id.inputLayout_fine_invoice);
        inputLayout_invoice.setTypeface(customTypeface_semiBold);
        txt_fine = (EditText)findViewById(R.id.txt_fine_amount);
        txt_fine.setTypeface(customTypeface_semiBold);
        // Validating after every edit clears the field error as soon as the text becomes
        // non-empty, and shows the error again if the text is erased.
        txt_fine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate_fine();
            }
        });
        txt_invoice = (EditText)findViewById(R.id.txt_fine_invoice);
        txt_invoice.setTypeface(customTypeface_semiBold);
        txt_invoice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate_fine_invoice();
            }
        });
        inputLayout_remarks = (TextInputLayout)findViewById(R.id.inputLayout_inspection_remarks);
        inputLayout_remarks.setTypeface(customTypeface_semiBold);
        txt_remarks = (EditText)findViewById(R.id.txt_inspection_remarks);
        txt_remarks.setTypeface(customTypeface_semiBold);
        txt_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate_remarks();
            }
        });

        btn_add_attachment = (ImageButton)findViewById(R.id.btn_add_attachment);
        btn_add_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android M onward, storage read access must be granted at runtime before the
                // picker can list files. On older versions it is granted at install, so the picker
                // opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TedPermission.with(RegulatoryInspectionStepTwoActivity.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                openFilePicker();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance("Permission","Enable storage permission");
                                infoDialogFragment.show(RegulatoryInspectionStepTwoActivity.this.getSupportFragmentManager(), "permission");
                            }
                        }).check();

                } else {
                    openFilePicker();
                }
            }
        });
        layout_items_attachment = (RowLayout)findViewById(R.id.layout_items_attachment);
        btn_submit_regulatory_inspection = (AppCompatButton)findViewById(R.id.btn_submit_regulatory_inspection);
        btn_submit_regulatory_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order, and the first failure shows a toast or field error
                // and stops. Each picker is "unset" while its TextView still shows the placeholder
                // text. The police station is checked only when FIR is Yes, and the fine and
                // invoice only when Fine is Yes.
                if(txt_bazar.getText().toString().equals("Select bazar")){
                    Toast.makeText(getApplicationContext(),"Select bazar",Toast.LENGTH_LONG).show();
                }else if(txt_market.getText().toString().equals("Select market")){
                    Toast.makeText(getApplicationContext(),"Select market",Toast.LENGTH_LONG).show();
                }else if(txt_shop.getText().toString().equals("Select shop")){
                    Toast.makeText(getApplicationContext(),"Select shop",Toast.LENGTH_LONG).show();
                }else if(txt_violation.getText().toString().equals("Select violation")){
                    Toast.makeText(getApplicationContext(),"Select violation",Toast.LENGTH_LONG).show();
                }else if(txt_time.getText().toString().equals("Select time")){
                    Toast.makeText(getApplicationContext(),"Select inspection time",Toast.LENGTH_LONG).show();
                }else if(!validate_remarks()){
                    return;
                }else if(rbFir.getCheckedRadioButtonId() == R.id.rbtnFirYes && txt_police_station.getText().toString().equals("Select police station")){
                    Toast.makeText(getApplicationContext(),"Select police station",Toast.LENGTH_LONG).show();
                }else{
                    // The fine amount is validated before the invoice. If the amount is empty, the
                    // method returns and the invoice error is not shown until the amount is filled
                    // in.
                    if(rbFine.getCheckedRadioButtonId() == R.id.rbtnFineYes){
                        if(!validate_fine()){
                            return;
                        }else{
                            if(!validate_fine_invoice()){
                               return;
                            }
                        }
                    }
                    // Only checked items are added to the array. An item with lab 2 and no date
                    // becomes {"item_id":<id>,"lab_id":2}. The date key is missing because
                    // org.json drops a key whose value is null.
                    JSONArray checkArray = new JSONArray();
                    try {
                        for (int i=0; i< businessItemList.size();i++){
                            BusinessItem businessItem = businessItemList.get(i);
                            if(businessItem.isCheck()){
                                JSONObject object = new JSONObject();
                                object.put("item_id",businessItem.getId());
                                // lab holds the picker id as a string, "1" to "3", and is parsed
                                // back to an int here; an item with no lab chosen goes without one.
                                if(businessItem.getLab() != null)
                                    object.put("lab_id",Integer.parseInt(businessItem.getLab()));
                                object.put("reference_date",businessItem.getReference_date());
                                checkArray.put(object);
                            }
                        }
                        Log.i("checklist_array",checkArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any attachment sends the form through the multipart upload service;
                    // otherwise a plain Volley form POST is used. Both paths post the same field
                    // names to the same create URL.
                    if(selectedAttachments.size()>0){
                        add_inspection_with_attachments(checkArray);
                    }else{
                        add_inspection(checkArray);
                    }
                }
            }
        });
        getData();
    }

    /**
     * Registering in onResume pairs with unregistering in onPause, so the receiver is never left
     * attached to a paused activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    /**
     * This method sends the same fields as add_inspection as a multipart POST. Each attachment is
     * added under the "attachment" parameter with a content type chosen from its extension. The
     * outcome arrives later through uploadReceiver, not through this method.
     */
    private void add_inspection_with_attachments(JSONArray checkList) {
        progressHUD_upload.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
            .setCancellable(false)
            .setLabel("Please wait")
            .setAnimationSpeed(1)
            .setDimAmount(0.5f).show();
        String upload_url = "https://inspections.example/api/inspectionsv2/regulatory/inspections/inspection_step2_create";

        // A new random id is created for every upload. The receiver callbacks get it as uploadId
        // and log it on completion.
        request = new UploadRequest(getApplicationContext(), UUID.randomUUID()
            .toString(), upload_url);
        request.setMethod("POST");

        // The user and step-one inspection ids come from preferences. If they are missing, an
        // empty string is sent.
        request.addParameter("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
        request.addParameter("inspection_id",pref.getString(UserDetails.INSPECTION_ID_STEP_ONE,""));
        // The shop and violation are shown as titles, so each is turned back into its id through
        // the matching list_* map before sending.
        request.addParameter("shop_id",Utils.getKeyFromValue(list_shop,txt_shop.getText().toString()).toString());
        request.addParameter("violation_nature_id",    Utils.getKeyFromValue(list_violation,txt_violation.getText().toString()).toString());
        request.addParameter("inspection_time",txt_time.getText().toString());
        request.addParameter("remarks",txt_remarks.getText().toString());
        request.addParameter("warning",warning);
        request.addParameter("sealing",sealed);
        request.addParameter("imprisonment",imprisoned);
        request.addParameter("show_cause_notice",showcause);

        // The fine fields are sent only when Fine is Yes. fir is always sent, but
        // police_station_id is added only when fir is "yes".
        if(fine.equals("yes")){
            request.addParameter("fine",txt_fine.getText().toString());
            request.addParameter("fine_invoice",txt_invoice.getText().toString());
        }
        request.addParameter("fir",fir);
        if(fir.equals("yes")){
            request.addParameter("police_station_id",    Utils.getKeyFromValue(list_police_station,txt_police_station.getText().toString()).toString());
        }
        // business_items is sent as a JSON string and is left out entirely when no item is
        // checked.
        if(checkList.length()>0){
            request.addParameter("business_items",checkList.toString());
        }

        // Each extension picks a content type: jpg, jpeg and png map to image types, and pdf, doc,
        // docx, ppt, pptx and xls map to document types. An extension that matches no branch adds
        // no file. The picker allows only jpg, jpeg and png.
        for (int i=0;i<selectedAttachments.size();i++) {
            String ext = Utils.getFileExt(selectedAttachments.get(i).getAttachment_file());
            if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(), // path to file
                    "attachment", // parameter name containing the file
                    selectedAttachments.get(i).getAttachment_title(), // file name
                    ext.equals("png") ? "image/png" : "image/jpeg"); // content-type
            }
            if(ext.equals("pdf")){
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(), // path to file
                    "attachment", // parameter name containing the file
                    selectedAttachments.get(i).getAttachment_title(), // file name
                    "application/pdf"); // content-type
            }
            if(ext.equals("doc") || ext.equals("docx")){
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(), // path to file
                    "attachment", // parameter name containing the file
                    selectedAttachments.get(i).getAttachment_title(), // file name
                    "application/msword"); // content-type
            }
            if(ext.equals("pptx") || ext.equals("ppt")){
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(), // path to file
                    "attachment", // parameter name containing the file
                    selectedAttachments.get(i).getAttachment_title(), // file name
                    "application/vnd.ms-powerpoint"); // content-type
            }
            if(ext.equals("xlxs") || ext.equals("xls")){
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(), // path to file
                    "attachment", // parameter name containing the file
                    selectedAttachments.get(i).getAttachment_title(), // file name
                    "application/vnd.ms-excel"); // content-type
            }
        }
        // The upload service also shows a system notification, using the app name and the given
        // progress, success and error texts.
        request.setNotificationConfig(R.drawable.ic_stat_icon_notification, getString(R.string.app_name),
            "Uploading File",
            "File Uploaded Successfully!",
            "Error during Uploading Attachment(s)",
            true);
        // If startUpload throws, the HUD is dismissed here because no receiver callback will
        // arrive to dismiss it.
        try {
        UploadService.startUpload(request);
        } catch (Exception exc) {
            progressHUD_upload.dismiss();
            Toast.makeText(getApplicationContext(), "Upload Request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This method posts the form fields without files through Volley. Success is read from the
     * body's "error" flag rather than the HTTP status. Success closes the screen with a refresh
     * result; anything else shows a crouton and keeps the form.
     */
    private void add_inspection(final JSONArray checkList) {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(1)
            .setDimAmount(0.5f)
            .show();

        String inspection_response_url = "https://inspections.example/api/inspectionsv2/regulatory/inspections/inspection_step2_create";
        StringRequest bazarMarketRequest = new StringRequest(Request.Method.POST, inspection_response_url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    progressHUD.dismiss();
                    // A null body dismisses the HUD and shows nothing, so the form just stays
                    // open.
                    if (response != null) {
                        Log.d("response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A body with no boolean "error" key throws JSONException, which shows
                            // the same failure crouton as error being true.
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                Toast.makeText(getApplicationContext(),"Data added successfully!",Toast.LENGTH_LONG).show();
                                Intent returnIntent = new Intent();
                                Bundle b = new Bundle();
                                b.putBoolean("refresh",true);
                                returnIntent.putExtras(b);
                                setResult(RESULT_OK, returnIntent);
                                (RegulatoryInspectionStepTwoActivity.this).finish();
                            } else {
                                showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            showCrouton(R.color.not_connected, "Unable to add inspection, try again");
                        }

                    }
                }
            }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected,"Unable to add inspection, try again");
            }
        })
        {

            // The parameters are built when Volley assembles the request body, from the form state
            // at that point. LinkedHashMap keeps them in insertion order.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
                params.put("inspection_id",pref.getString(UserDetails.INSPECTION_ID_STEP_ONE,""));
                params.put("shop_id",Utils.getKeyFromValue(list_shop,txt_shop.getText().toString()).toString());
                params.put("violation_nature_id",    Utils.getKeyFromValue(list_violation,txt_violation.getText().toString()).toString());
                params.put("inspection_time",txt_time.getText().toString());
                params.put("remarks",txt_remarks.getText().toString());
                params.put("warning",warning);
                params.put("sealing",sealed);
                params.put("imprisonment",imprisoned);
                params.put("show_cause_notice",showcause);

                if(fine.equals("yes")){
                    params.put("fine",txt_fine.getText().toString());
                    params.put("fine_invoice",txt_invoice.getText().toString());
                }
                params.put("fir",fir);
                if(fir.equals("yes")){
                    params.put("police_station_id",    Utils.getKeyFromValue(list_police_station,txt_police_station.getText().toString()).toString());
                }
                if(checkList.length()>0){
                    params.put("business_items",checkList.toString());
                }


                Log.i("param",params.toString());

                return params;
            }

        };


        // Adding request to request queue
        bazarMarketRequest.setShouldCache(false);
        // 20000 ms for the single attempt. Retries are off, so the create POST is sent only once.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        bazarMarketRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(bazarMarketRequest);
    }

    /**
     * The picker allows one file, files only, with the jpg, jpeg and png extensions, and starts in
     * the public Downloads folder.
     */
    private void openFilePicker(){
            DialogProperties properties = new DialogProperties();
            FilePickerDialog dialog = new FilePickerDialog(RegulatoryInspectionStepTwoActivity.this, properties);
            dialog.setTitle("Select a File");
            dialog.setPositiveBtnName("Select");
            dialog.setNegativeBtnName("Cancel");
            // properties is changed after the dialog is constructed. setProperties below passes
            // the finished settings to the dialog.
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            properties.extensions = new String[]{"jpg", "jpeg", "png"};
            properties.offset = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            dialog.setProperties(properties);
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    // Clearing first means a new pick replaces the earlier attachment instead of
                    // adding a second one.
                    selectedAttachments.clear();
                    File single_file        = new File(files[0]);
                    Attachment attachment   = new Attachment();
                    attachment.setAttachment_file(single_file.getAbsolutePath());
                    // The title is the part after the last slash. For example,
                    // /storage/emulated/0/Download/a.jpg gives a.jpg, which becomes the uploaded
                    // file name.
                    attachment.setAttachment_title(single_file.getAbsolutePath().substring(single_file.getAbsolutePath().lastIndexOf("/")+1));
                    selectedAttachments.add(attachment);
                    attachment_actual_paths.add(attachment_counter++,attachment.getAttachment_file());
                    add_attachment_file_layout();
                }
            });
            dialog.show();

    }

    /**
     * The attachment row is rebuilt from scratch each time, so each chip's tag index matches the
     * file's current position in selectedAttachments. An empty list hides the row.
     */
    private void add_attachment_file_layout(){
        if(selectedAttachments.size()>0){
            layout_items_attachment.removeAllViews();
            layout_items_attachment.setVisibility(View.VISIBLE);
            for (int i=0;i<selectedAttachments.size();i++){
                Attachment attachment   = selectedAttachments.get(i);
                layout_items_attachment.addView(generate_file_layout(this,attachment,String.valueOf(i)));
            }
        }else{
            layout_items_attachment.removeAllViews();
            layout_items_attachment.setVisibility(View.GONE);
        }
    }
    /**
     * Builds one attachment chip. The preview depends on the extension, and the remove button
     * carries the list index as a string inside a String[] tag.
     */
    private View generate_file_layout(final Context context, Attachment attachment, String position){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v1 = mInflater.inflate(R.layout.layout_file_attached_inspection, null);
        FrameLayout layout_file  = (FrameLayout) v1.findViewById(R.id.layout_file);

        ImageView image_attachment = (ImageView)layout_file.findViewById(R.id.image_attachment);
        TextView txt_file_ext   = (TextView)layout_file.findViewById(R.id.txt_file_ext);

        // Known document types get a fixed icon fitted to the view. Images are loaded by Glide and
        // center-cropped. Any other extension shows the generic file icon with the extension as
        // text.
        String ext = Utils.getFileExt(attachment.getAttachment_file());
        switch (ext) {
            case "xlsx":
                image_attachment.setImageResource(R.drawable.xlsx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "docx":
                image_attachment.setImageResource(R.drawable.docx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "doc":
                image_attachment.setImageResource(R.drawable.doc);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "ppt":
                image_attachment.setImageResource(R.drawable.ppt);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "pdf":
                image_attachment.setImageResource(R.drawable.pdf);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "png":
            case "jpeg":
            case "jpg":
                Glide.with(context).load(attachment.getAttachment_file()).crossFade().into(image_attachment);
                image_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "zip":
                image_attachment.setImageResource(R.drawable.zip);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                txt_file_ext.setText(Utils.getFileExt(attachment.getAttachment_file()));
                image_attachment.setImageResource(R.drawable.file);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        ImageButton btn_remove_attachment = (ImageButton)layout_file.findViewById(R.id.btn_remove_attachment);
        // The index is stored as a string and parsed back on removal. Because
        // add_attachment_file_layout rebuilds every chip after a removal, the indexes are
        // renumbered from 0 each time.
        btn_remove_attachment.setTag(new String[]{position});
        btn_remove_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String remove_position = ((String[]) view.getTag())[0];
                ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance("Remove",
                    "Remove attachment?", "remove_file",true);
                confirmDialogFragment.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onConfirmYes(String queue) {
                        // The attachment is removed only after the user confirms. The rebuild then
                        // refreshes both the chips and their stored indexes.
                        selectedAttachments.remove(Integer.parseInt(remove_position));
                        add_attachment_file_layout();
                    }

                    @Override
                    public void onConfirmNo(String queue) {

                    }
                });
                confirmDialogFragment.show(RegulatoryInspectionStepTwoActivity.this.getSupportFragmentManager(), "remove_file");
            }
        });

        return v1;
    }

    /**
     * This builds the same chip as generate_file_layout, but it tags the remove button with the
     * chip view and an int position under resource keys. On confirmation it hides that view in
     * place instead of rebuilding the row.
     */
    private View getFileLayout(final Context context, Attachment attachment, int position){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v1 = mInflater.inflate(R.layout.layout_file_attached_inspection, null);
        FrameLayout layout_file  = (FrameLayout) v1.findViewById(R.id.layout_file);
        ImageView image_attachment = (ImageView)layout_file.findViewById(R.id.image_attachment);
        TextView txt_file_ext   = (TextView)layout_file.findViewById(R.id.txt_file_ext);

        String ext = Utils.getFileExt(attachment.getAttachment_file());
        switch (ext) {
            case "xlsx":
                image_attachment.setImageResource(R.drawable.xlsx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "docx":
                image_attachment.setImageResource(R.drawable.docx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "doc":
                image_attachment.setImageResource(R.drawable.doc);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "ppt":
                image_attachment.setImageResource(R.drawable.ppt);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "pdf":
                image_attachment.setImageResource(R.drawable.pdf);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "png":
            case "jpeg":
            case "jpg":
                Glide.with(context).load(attachment.getAttachment_file()).crossFade().into(image_attachment);
                image_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "zip":
                image_attachment.setImageResource(R.drawable.zip);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                txt_file_ext.setText(Utils.getFileExt(attachment.getAttachment_file()));
                image_attachment.setImageResource(R.drawable.file);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        ImageButton btn_remove_attachment = (ImageButton)layout_file.findViewById(R.id.btn_remove_attachment);
        btn_remove_attachment.setTag(R.integer.view_key,layout_file);
        // The position read back here is treated as 1-based when removing, so position 1 removes
        // list index 0.
        btn_remove_attachment.setTag(R.integer.index_key,position);
        btn_remove_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance("Remove attachment?",
                    "Attachment","attachment",true);
                confirmDialogFragment.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onConfirmYes(String queue) {
                        FrameLayout view_to_hide = (FrameLayout)view.getTag(R.integer.view_key);
                        int position    = (int)view.getTag(R.integer.index_key);

                        view_to_hide.setVisibility(View.GONE);
                        if(selectedAttachments.size()>0){
                            // The size check skips the removal when the list is already empty.
                            // attachment_counter is decremented either way.
                            selectedAttachments.remove(position-1);
                        }
                        attachment_counter--;
                    }

                    @Override
                    public void onConfirmNo(String queue) {

                    }
                });
                confirmDialogFragment.show(RegulatoryInspectionStepTwoActivity.this.getSupportFragmentManager(), "attachment");
            }
        });

        return v1;
    }

    /**
     * All three validators share one pattern. Empty text sets the layout error, moves focus there
     * and returns false; otherwise the error is cleared and they return true.
     */
    private boolean validate_remarks() {
        // Only the exact empty string fails, so remarks made of spaces pass this check.
        if (txt_remarks.getText().toString().equals("")) {
            inputLayout_remarks.setError("Remarks required");
            requestFocus(txt_remarks);
            return false;
        } else {
            inputLayout_remarks.setErrorEnabled(false);
            return true;
        }
    }
    private boolean validate_fine() {
        if (txt_fine.getText().toString().equals("")) {
            inputLayout_fine.setError("Fine amount required");
            requestFocus(txt_fine);
            return false;
        } else {
            inputLayout_fine.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validate_fine_invoice() {
        if (txt_invoice.getText().toString().equals("")) {
            inputLayout_invoice.setError("Invoice # required");
            requestFocus(txt_invoice);
            return false;
        } else {
            inputLayout_invoice.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The picker opens at the current hour, minute and second in 12-hour mode. The callback still
     * receives a 0–23 hour and writes HH:mm:ss.
     */
    private void show_time_picker_dialog(){
        // Current Time
        final Calendar c = Calendar.getInstance();
        Date current_date = new Date();
        c.setTime(current_date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                    String hourString = String.valueOf(hourOfDay);
                    String minuteString = String.valueOf(minute);
                    String secondString = String.valueOf(second);
                    String curTime = "";
                    // Each part is padded to two digits. Hour 9, minute 5 and second 0 become
                    // "09:05:00", while 14, 30 and 45 stay "14:30:45". This text replaces the
                    // "Select time" placeholder that submit checks.
                    if (hourOfDay < 10)
                        hourString = "0" + hourOfDay;

                    if (minute < 10)
                        minuteString = "0" + minute;
                    if (second < 10)
                        secondString = "0" + second;

                    curTime = hourString + ":" +  minuteString  + ":" + secondString;
                    txt_time.setText(curTime);
                }
            }, hour, minute,second, false);
        // The accent color comes from the app theme. Vibration on selection is turned off.
        timePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        timePickerDialog.vibrate(false);
        timePickerDialog.show(getFragmentManager(), "time_dialog");
    }

    /**
     * The police-station list is filled by parseExtraResponse. If that list is empty, a crouton is
     * shown instead of an empty dialog.
     */
    private void show_police_stations() {
        if(policeStationListItems.size()>0){
            searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,policeStationListItems,"Select Police Station");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID",String.valueOf(searchListItem.getId()));
                    Log.i("title",searchListItem.getTitle());
                    txt_police_station.setText(searchListItem.getTitle());
                    requestFocus(txt_police_station);
                }
            });
            searchableDialog.show();
        }else{
            showCrouton(R.color.not_connected,"No police station found");
        }
    }

    /**
     * The violation ids in this list are the server ids from parseExtraResponse, but the choice is
     * kept only as a title and mapped back through list_violation when sending.
     */
    private void show_violation() {
        if(violationListItems.size()>0){
            searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,violationListItems,"Select Violation");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID",String.valueOf(searchListItem.getId()));
                    Log.i("title",searchListItem.getTitle());
                    txt_violation.setText(searchListItem.getTitle());
                    requestFocus(txt_bazar);
                }
            });
            searchableDialog.show();
        }else{
            showCrouton(R.color.not_connected,"No violation value found");
        }
    }

    /**
     * A bazar must be chosen first, because markets holds only that bazar's titles after a bazar
     * pick. The dialog list is rebuilt from markets on every opening.
     */
    private void show_market() {
        if(!txt_bazar.getText().toString().equals("Select bazar")){
            int id = 0;
            marketListItems.clear();
            for (int i = 0; i < markets.length; i++) {
                // The ids here are running positions, not server ids. Markets A and B become items
                // 1 and 2. The listener ignores the id and resolves the title through
                // list_markets.
                SearchListItem item_shop = new SearchListItem(++id, markets[i]);
                marketListItems.add(item_shop);
            }
            if(marketListItems.size()>0){
                searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,marketListItems,"Select Market");
                searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                    @Override
                    public void onClick(int position, SearchListItem searchListItem) {
                        Log.i("ID",String.valueOf(searchListItem.getId()));
                        Log.i("title",searchListItem.getTitle());
                        txt_market.setText(searchListItem.getTitle());
                        // The chosen market's id selects its shops from market_shop. The shop text
                        // is reset to its placeholder, so a shop from another market cannot stay
                        // selected.
                        Collection<String> collection = market_shop.get(Utils.getKeyFromValue(list_markets,searchListItem.getTitle()).toString());
                        Object[] objectArray = collection.toArray();
                        shops = new String[0];
                        // Arrays.copyOf with String[].class turns the multimap's Object[] into the
                        // String[] that shops needs.
                        String[] stringArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);
                        shops = stringArray;
                        txt_shop.setText("Select shop");
                        requestFocus(txt_market);
                    }
                });
                searchableDialog.show();
            }else{
                showCrouton(R.color.not_connected,"No market found, add new market");
            }
        }else{
            Toast.makeText(getApplicationContext(),"Select bazar first",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list must be non-empty before opening, because parseExtraResponse fills it. It is then
     * rebuilt from bazars with server ids, so the chosen item's id can key bazar_market directly.
     */
    private void show_bazar() {
        if(bazarListItems.size()>0){
            bazarListItems.clear();
            for (int i = 0; i < bazars.length; i++) {
                // Each title's key is parsed back to an int. For example, list_bazar {"4": "Main"}
                // yields item (4, "Main"), and picking it looks up bazar_market under "4".
                int key = Integer.parseInt(Utils.getKeyFromValue(list_bazar, bazars[i]).toString());
                SearchListItem item_bazar = new SearchListItem(key, bazars[i]);
                Log.i("Bazar ID: ", "" + item_bazar.getId());
                Log.i("Bazar Title: ", item_bazar.getTitle());
                bazarListItems.add(item_bazar);
            }
            searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,bazarListItems,"Select Bazar");
            searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                @Override
                public void onClick(int position, SearchListItem searchListItem) {
                    Log.i("ID",String.valueOf(searchListItem.getId()));
                    Log.i("title",searchListItem.getTitle());
                    // A new bazar hides the history, actions and checklist panels, which belonged
                    // to the previous shop. They reappear only after a shop is picked and
                    // get_business_items succeeds.
                    layout_previous_history.setVisibility(View.GONE);
                    layout_actions.setVisibility(View.GONE);
                    layout_busniess_item_checked.setVisibility(View.GONE);
                    txt_bazar.setText(searchListItem.getTitle());
                    // The id is turned back into a string because bazar_market keys are the string
                    // ids stored by parseExtraResponse.
                    Collection<String> collection = bazar_market.get(String.valueOf(searchListItem.getId()));
                    Object[] objectArray = collection.toArray();
                    markets = new String[0];
                    String[] stringArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);
                    markets = stringArray;
                    txt_market.setText("Select market");
                    txt_shop.setText("Select shop");
                    requestFocus(txt_bazar);
                }
            });
            searchableDialog.show();
        }else{
            showCrouton(R.color.not_connected,"No bazar found, add new");
        }

    }

    /**
     * A market must be chosen first, because shops holds only that market's titles. As with
     * markets, the dialog ids are positions starting at 1.
     */
    private void show_shop() {
        if(!txt_market.getText().toString().equals("Select market")){
            int id = 0;
            shopListItems.clear();
            for (int i = 0; i < shops.length; i++) {
                SearchListItem item_shop = new SearchListItem(++id, shops[i]);
                shopListItems.add(item_shop);
            }

            if(shopListItems.size()>0){
                searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,shopListItems,"Select Shop");
                searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                    @Override
                    public void onClick(int position, SearchListItem searchListItem) {
                        Log.i("ID",String.valueOf(searchListItem.getId()));
                        Log.i("title",searchListItem.getTitle());
                        txt_shop.setText(searchListItem.getTitle());
                        requestFocus(txt_shop);
                        // Picking a shop immediately fetches that shop's history and checklist.
                        // Its id is read back from txt_shop, which is set just before this call.
                        get_business_items();
                    }
                });
                searchableDialog.show();
            }else{
                showCrouton(R.color.not_connected,"No shop found, add new");
            }
        }else{
            Toast.makeText(getApplicationContext(),"Select market first",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * This method posts the chosen shop id. A response with success equal to 1 has two parts: the
     * history array fills the history panel with numbered rows, and items.items fills the
     * checklist with rows that start unchecked, with no lab and no date. Any failure shows a
     * crouton.
     */
    private void get_business_items() {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(1)
            .setDimAmount(0.5f)
            .show();
        String shops_url = "https://inspections.example/api/inspectionsv2/regulatory/inspections/business_items_history";
        StringRequest bazarMarketRequest = new StringRequest(Request.Method.POST, shops_url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    progressHUD.dismiss();
                    if (response != null) {
                        Log.d("add_bazar_market_response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // This endpoint reports success as an int named "success". The create
                            // endpoint uses a boolean "error" instead.
                            int success = jObj.getInt("success");
                            if (success == 1) {

                                JSONArray history_array = jObj.getJSONArray("history");
                                // History and checklist are each replaced by the picked shop's, and
                                // hidden when it has none.
                                    list_item_history   = new ArrayList<InspectionItemHistory>();
                                    layout_inspection_shops.removeAllViews();
                                    for (int a=0;a<history_array.length();a++) {
                                        JSONObject history_object            = history_array.getJSONObject(a);
                                        InspectionItemHistory itemHistory   = new InspectionItemHistory();
                                        // The server date is passed as yyyy-MM-dd and stored in
                                        // the "MMMM dd, yyyy" form for display.
                                        itemHistory.setInspection_date(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",history_object.getString("inspection_date")));
                                        itemHistory.setInspection_time(history_object.getString("inspection_time"));
                                        itemHistory.setOfficers(history_object.getString("officers"));
                                        itemHistory.setFir(history_object.getString("fir"));
                                        itemHistory.setFine(history_object.getString("fine"));
                                        itemHistory.setWarning(history_object.getString("warning"));
                                        itemHistory.setSealed(history_object.getString("sealing"));
                                        itemHistory.setImprisonment(history_object.getString("imprisonment"));
                                        list_item_history.add(itemHistory);
                                        layout_inspection_shops.addView(generate_history_layout(RegulatoryInspectionStepTwoActivity.this,a + 1,itemHistory));
                                    }
                                    if(list_item_history.size()>0){
                                        layout_previous_history.setVisibility(View.VISIBLE);
                                    }else{
                                        layout_previous_history.setVisibility(View.GONE);
                                    }

                                layout_actions.setVisibility(View.VISIBLE);

                                JSONObject businessItemObj       =   jObj.getJSONObject("items");
                                JSONArray itemArray             =   businessItemObj.getJSONArray("items");

                                    businessItemList      =    new ArrayList<BusinessItem>();
                                    layout_business_items.removeAllViews();

                                    for (int a=0;a<itemArray.length();a++) {
                                        JSONObject itemObject       = itemArray.getJSONObject(a);
                                        BusinessItem businessItem   = new BusinessItem();
                                        // Every item starts unchecked, with lab and reference date
                                        // set to null. These are the values submit expects for an
                                        // item the user has not touched.
                                        businessItem.setCheck(false);
                                        businessItem.setId(itemObject.getInt("id"));
                                        businessItem.setTitle(itemObject.getString("title"));
                                        businessItem.setLab(null);
                                        businessItem.setReference_date(null);
                                        businessItemList.add(businessItem);
                                        layout_business_items.addView(generate_business_item_checklist(getApplicationContext(),businessItemList.get(a)));
                                    }
                                    if(businessItemList.size()>0){
                                        layout_busniess_item_checked.setVisibility(View.VISIBLE);
                                    }else{
                                        layout_busniess_item_checked.setVisibility(View.GONE);
                                    }

                            }else {
                                showCrouton(R.color.not_connected,"Unable to get business items, try again");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            showCrouton(R.color.not_connected,"Unable to get business items, try again");
                        }
                    }
                }
            }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                progressHUD.dismiss();
                showCrouton(R.color.not_connected,"Unable to get business items, try again");
            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("shop_id",Utils.getKeyFromValue(list_shop,txt_shop.getText().toString()).toString());
                Log.i("params",params.toString());
                return params;
            }

        };


        // Adding request to request queue
        bazarMarketRequest.setShouldCache(false);
        int socketTimeout = 20000;//20 seconds
        // This lookup keeps Volley's default retry count, unlike the create POST, which sends its
        // request only once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        bazarMarketRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(bazarMarketRequest);
    }

    /**
     * Builds one checklist row bound to its BusinessItem. The lab and date pickers work only while
     * the item is checked, and their results are written straight into the item, which submit then
     * reads.
     */
    private View generate_business_item_checklist(Context context, final BusinessItem item){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v1 = mInflater.inflate(R.layout.layout_item_business_item, null);
        final RelativeLayout layout_business_item   = (RelativeLayout) v1.findViewById(R.id.layout_business_item);

        final TextView txt_checklist_business_item = (TextView) layout_business_item.findViewById(R.id.txt_item);
        txt_checklist_business_item.setText(item.getTitle());

        final LinearLayout layout_lab = (LinearLayout) layout_business_item.findViewById(R.id.layout_lab);
        final LinearLayout layout_referred_date    = (LinearLayout) layout_business_item.findViewById(R.id.layout_referred_date);

        final TextView txt_referred_date    = (TextView) layout_business_item.findViewById(R.id.txt_referred_date);
        final TextView txt_lab = (TextView) layout_business_item.findViewById(R.id.txt_lab);

        layout_lab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lab list is fixed. Items 1 to 3 carry the labels shown, and their ids become
                // the lab_id sent with the item.
                if(item.isCheck()){
                    List<SearchListItem> labsList = new ArrayList<SearchListItem>();
                    labsList.add(new SearchListItem(1,"FSL"));
                    labsList.add(new SearchListItem(2,"PQCB"));
                    labsList.add(new SearchListItem(3,"DTL"));
                    searchableDialog = new SearchableDialog(RegulatoryInspectionStepTwoActivity.this,labsList,"Select Lab");
                    searchableDialog.setOnItemSelected(new OnSearchItemSelected() {
                        @Override
                        public void onClick(int position, SearchListItem searchListItem) {
                            Log.i("ID",String.valueOf(searchListItem.getId()));
                            Log.i("title",searchListItem.getTitle());
                            txt_lab.setText(searchListItem.getTitle());
                            // The lab id is stored as a string, so submit parses it back with
                            // Integer.parseInt.
                            item.setLab(String.valueOf(searchListItem.getId()));
                            requestFocus(txt_lab);
                        }
                    });
                    searchableDialog.show();
                    requestFocus(layout_business_item);
                }else{
                    Toast.makeText(getApplicationContext(),"Please check item first",Toast.LENGTH_SHORT).show();
                }

            }
        });

        layout_referred_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date picker opens on today, and the maximum date is also set to today, so
                // later dates cannot be chosen.
                if(item.isCheck()){
                    // Current Date
                    final Calendar c = Calendar.getInstance();
                    SimpleDateFormat rawDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                    Date current_date = new Date();
                    c.setTime(current_date);
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                                // Despite its name, month_selected receives the year, and
                                // year_selected receives the month name from Utils.months, indexed
                                // by the picker's 0-based month. The text is built as month name,
                                // two-digit day, comma and year; for example, day 7 becomes "07".
                                String month_selected   = String.valueOf(year);
                                String year_selected    = Utils.months[month];
                                String date_selected     = String.valueOf(dayOfMonth);
                                if (dayOfMonth < 10)
                                    date_selected = "0" + date_selected;
                                txt_referred_date.setText(year_selected + " " + date_selected + ", " + month_selected);
                                // The displayed "MMMM dd, yyyy" text is converted to yyyy-MM-dd.
                                // That converted value is what submit sends as reference_date.
                                item.setReference_date(Utils.formattedDateFromString("MMMM dd, yyyy","yyyy-MM-dd",txt_referred_date.getText().toString()));
                            }
                        }, mYear, mMonth, mDay);
                    datePickerDialog.setMaxDate(c);
                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
                    datePickerDialog.show(getFragmentManager(), "inspection_date_dialog");
                }else{
                    Toast.makeText(getApplicationContext(),"Please check item first",Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageView img_cbx       = (ImageView) layout_business_item.findViewById(R.id.img_cbx);
        img_cbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking resets the icon, both labels and the item's lab and date. Stale
                // choices therefore do not reach submit if the item is checked again later.
                if(item.isCheck()){
                    item.setCheck(false);
                    img_cbx.setImageResource(R.drawable.ic_check_pending);
                    txt_lab.setText("Select lab");
                    txt_referred_date.setText("Select date");
                    item.setLab(null);
                    item.setReference_date(null);
                }else{
                    item.setCheck(true);
                    img_cbx.setImageResource(R.drawable.ic_check_completed);
                }
            }
        });

        return v1;
    }

    /**
     * Builds one history row. Tapping it opens a detail dialog for that record. The row shows the
     * serial number, the stored date and time, and the fine.
     */
    private View generate_history_layout(Context context, int serial, final InspectionItemHistory itemHistory){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v1 = mInflater.inflate(R.layout.layout_item_history, null);
        RelativeLayout layout_business_item = (RelativeLayout) v1.findViewById(R.id.layout_business_item);
        LinearLayout layout_business_item_click = (LinearLayout) layout_business_item.findViewById(R.id.layout_business_item_click);
        layout_business_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemHistoryDetailDialogFragment itemHistoryDetailDialogFragment = ItemHistoryDetailDialogFragment.newInstance(itemHistory);
                itemHistoryDetailDialogFragment.show(RegulatoryInspectionStepTwoActivity.this.getSupportFragmentManager(), "item_history_detail");
            }
        });
        TextView txt_sno = (TextView) layout_business_item.findViewById(R.id.txt_sno);
        TextView txt_date_time = (TextView) layout_business_item.findViewById(R.id.txt_date_time);
        TextView txt_fine = (TextView) layout_business_item.findViewById(R.id.txt_fine);

        String formatted_date = Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",itemHistory.getInspection_date());
        String formatted_time = Utils.formattedDateFromString("hh:mm","HH:mm aa",itemHistory.getInspection_time());

        txt_sno.setText(String.valueOf(serial));
        // The date shown is the one get_business_items stored, already in "MMMM dd, yyyy" form,
        // followed by " at " and the raw time.
        txt_date_time.setText(itemHistory.getInspection_date()+" at "+itemHistory.getInspection_time());
        // A JSON null fine reaches this point as the text "null" through getString, so it is shown
        // as 0.
        if(itemHistory.getFine().equals("null")){
            txt_fine.setText("0");
        }else{
            txt_fine.setText(itemHistory.getFine());
        }


        return v1;
    }

    /**
     * The keyboard mode changes only when the view actually takes focus. After that, the keyboard
     * stays shown for the rest of the screen's use.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * This method is the start of the load chain. It shows the progress view and posts the user id
     * for general info. Success caches the raw body and moves on to markets. Failure falls back to
     * the cached general info if there is any; otherwise it shows the error view.
     */
    private void getData() {
        showProgress();
        String url_extra = "https://inspections.example/api/inspectionsv2/general-info";
        StringRequest reqAllShops = new StringRequest(Request.Method.POST, url_extra,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            SharedPreferences.Editor editor = pref.edit();
                            // commit writes synchronously, so the cache is stored before the
                            // markets request starts.
                            editor.putString(UserDetails.EXTRA_INSPECTION, response);
                            editor.commit();
                            get_data_markets(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The fallback skips the remaining network calls and parses the cached general
                // info together with the cached markets and bazars strings.
                if(!pref.getString(UserDetails.EXTRA_INSPECTION,"").equals("")){
                    parseExtraResponse(pref.getString(UserDetails.EXTRA_INSPECTION,""),pref.getString(UserDetails.INSPECTION_MARKETS_LIST,""),pref.getString(UserDetails.INSPECTION_BAZARS_LIST,""));
                }else{
                    showError("Unable to connect");
                    showCrouton(R.color.not_connected, "Unable to connect");
                }

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        reqAllShops.setShouldCache(false);
        // This first request allows 100 seconds, longer than the 20 to 50 seconds used by the
        // later requests in the chain.
        int socketTimeout = 100000;//100 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reqAllShops.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(reqAllShops);
    }

    /**
     * This method fetches the markets array, caches it, and passes it on with the general-info
     * body. If the call fails, the fresh general info is parsed with the cached markets and
     * bazars, and the bazars request is skipped.
     */
    private void get_data_markets(final String extra_response) {
        String url = "https://inspections.example/api/inspectionsv2/markets";
        StringRequest reqAllShops = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                SharedPreferences.Editor editor = pref.edit();
                                // Only the "markets" array is cached, not the whole body.
                                // parseExtraResponse reads it as a bare JSON array.
                                editor.putString(UserDetails.INSPECTION_MARKETS_LIST, obj.getJSONArray("markets").toString());
                                editor.commit();
                                get_data_bazars(extra_response,obj.getJSONArray("markets").toString());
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
                Log.e("error_markets",String.valueOf(error.getMessage()));
                parseExtraResponse(extra_response,pref.getString(UserDetails.INSPECTION_MARKETS_LIST,""),pref.getString(UserDetails.INSPECTION_BAZARS_LIST,""));
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        reqAllShops.setShouldCache(false);
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reqAllShops.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(reqAllShops);
    }
    /**
     * This method fetches the bazars array, caches it, and then parses all three responses
     * together. It is the last network step before parseExtraResponse starts the shop request.
     */
    private void get_data_bazars(final String extra_response, final String markets_response) {
        String url = "https://inspections.example/api/inspectionsv2/bazars";
        StringRequest reqAllShops = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(UserDetails.INSPECTION_BAZARS_LIST, obj.getJSONArray("bazars").toString());
                                editor.commit();
                                parseExtraResponse(extra_response,markets_response,obj.getJSONArray("bazars").toString());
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
                Log.e("error_markets",String.valueOf(error.getMessage()));
                // On failure the cached markets are used, which get_data_markets saved just before
                // calling this method, so they match markets_response. Only the bazars can be
                // older.
                parseExtraResponse(extra_response,pref.getString(UserDetails.INSPECTION_MARKETS_LIST,""),pref.getString(UserDetails.INSPECTION_BAZARS_LIST,""));
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        reqAllShops.setShouldCache(false);
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reqAllShops.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(reqAllShops);
    }

    /**
     * This method parses the three responses into screen state. It stores the district fields,
     * builds the markets, bazars, violations and police-station arrays, maps and list items, and
     * then requests the shop list. Any JSON error shows the error view.
     */
    private void parseExtraResponse(String response, String markets_response, String bazars_response) {
        try {
            JSONObject resObj       =   new JSONObject(response);
            JSONObject districtObj  =   resObj.getJSONObject("district");
            SharedPreferences.Editor editor = pref.edit();
            // These district fields are written to preferences and are not read anywhere else in
            // this activity.
            editor.putString(UserDetails.INSPECTION_DISTRICT_ID, districtObj.getString("id"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_TITLE, districtObj.getString("title"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LATITUDE, districtObj.getString("latitude"));
            editor.putString(UserDetails.INSPECTION_DISTRICT_LONGITUDE, districtObj.getString("longitude"));
            editor.commit();

            JSONArray array_markets = new JSONArray(markets_response);
            markets = new String[array_markets.length()];
            bazar_market    = ArrayListMultimap.create();
            for (int i = 0; i < array_markets.length(); i++) {
                JSONObject obj = array_markets.getJSONObject(i);
                // A market with a bazar is filed under that bazar's id. A market without one still
                // goes into markets and list_markets, but only "N/A" is filed under "0", so that
                // market is not listed under any bazar.
                if(!obj.isNull("bazar")){
                    JSONObject bazar_obj = obj.getJSONObject("bazar");
                    markets[i] = obj.getString("title");
                    list_markets.put(obj.getString("id"),obj.getString("title"));
                    bazar_market.put(bazar_obj.getString("id"),obj.getString("title"));
                }else{
                    markets[i] = obj.getString("title");
                    list_markets.put(obj.getString("id"),obj.getString("title"));
                    bazar_market.put("0","N/A");
                }
            }
            // Each bazar fills bazars, list_bazar and bazarListItems at the same index.
            // show_bazar's non-empty check depends on this list.
            JSONArray array_bazars = new JSONArray(bazars_response);
            bazars = new String[array_bazars.length()];
            for (int i = 0; i < array_bazars.length(); i++) {
                JSONObject obj = array_bazars.getJSONObject(i);
                int id         = obj.getInt("id");
                String title   = obj.getString("title");
                bazars[i] = title;
                list_bazar.put(String.valueOf(id),title);
                SearchListItem bazar = new SearchListItem(id,title);
                bazarListItems.add(bazar);
            }
            JSONArray array_violations = resObj.getJSONArray("violations");
            violations      = new String[array_violations.length()];
            violationListItems.clear();
            for (int j=0; j < array_violations.length();j++) {
                JSONObject obj = array_violations.getJSONObject(j);
                int id         = obj.getInt("id");
                String title   = obj.getString("title");
                violations[j] = title;
                list_violation.put(String.valueOf(id),title);
                SearchListItem bazar = new SearchListItem(id,title);
                violationListItems.add(bazar);
            }
            JSONObject policeStationsObj = resObj.getJSONObject("police_stations");
            JSONArray array_police_stations     = new JSONArray();
            // Police stations arrive as an object that maps id to title. They are copied into an
            // array of {id, title} objects in the order that keys() returns them.
            Iterator<String> iter = policeStationsObj.keys();
            while (iter.hasNext()) {
                // Get key.
                String key = iter.next();
                // Get value with the key.
                String value = policeStationsObj.getString(key);
                // Put value with new key into new array.
                JSONObject temp = new JSONObject();
                temp.put("id",key);
                temp.put("title",value);
                array_police_stations.put(temp);
            }
            police_stations      = new String[array_police_stations.length()];
            policeStationListItems.clear();
            for (int k=0; k < array_police_stations.length();k++) {
                JSONObject obj = array_police_stations.getJSONObject(k);
                // getInt converts a numeric string key, so "12" becomes 12. A non-numeric key
                // throws JSONException and shows the error view.
                int id         = obj.getInt("id");
                String title   = obj.getString("title");
                police_stations[k] = title;
                list_police_station.put(String.valueOf(id),title);
                SearchListItem policeStation = new SearchListItem(id,title);
                policeStationListItems.add(policeStation);
            }
            // The shop list is requested last. Its success is the step that finally shows the
            // form.
            get_shop_list();
        } catch (JSONException e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, "Unable to connect, try again");
            showError("Unable to connect, try again");
        }
    }

    /**
     * Loads bazars from the list endpoint, which reports success as an int. Each bazar is appended
     * to the same arrays and maps as in parseExtraResponse, and then the shop list is requested.
     */
    private void get_bazar_list() {

        String url = "https://inspections.example/api/inspectionsv2/bazar/list";
        StringRequest reqAllShops = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            // loop through each json object
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // A success value other than 1 does nothing, so the view left on
                                // screen stays as it is.
                                if(resObj.getInt("success") == 1){
                                    JSONArray jsonArray = resObj.getJSONArray("data");
                                    bazars = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        int id         = jsonObject.getInt("id");
                                        String title   = jsonObject.getString("title");
                                        bazars[i] = title;
                                        list_bazar.put(String.valueOf(id),title);
                                        SearchListItem bazar = new SearchListItem(id,title);
                                        bazarListItems.add(bazar);
                                    }
                                    get_shop_list();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        reqAllShops.setShouldCache(false);
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reqAllShops.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(reqAllShops);
    }

    /**
     * Loads every shop the user can see into shops, list_shop, shopListItems and market_shop, and
     * then reveals the form. This is the last call in the chain.
     */
    private void get_shop_list() {

        String url = "https://inspections.example/api/inspectionsv2/shop/list";
        StringRequest reqAllShops = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            // loop through each json object
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // If error is true, nothing changes and the progress view stays on
                                // screen. A missing "error" key throws JSONException and shows the
                                // error view.
                                if(!resObj.getBoolean("error")){
                                    JSONArray jsonArray = resObj.getJSONArray("data");
                                    shops = new String[jsonArray.length()];
                                    market_shop     = ArrayListMultimap.create();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        JSONObject marketObj = jsonObject.getJSONObject("market");
                                        int id         = jsonObject.getInt("id");
                                        String title   = jsonObject.getString("title");
                                        shops[i] = title;
                                        list_shop.put(String.valueOf(id),title);
                                        SearchListItem shop = new SearchListItem(id,title);
                                        shopListItems.add(shop);
                                        // Shops are filed under their market's id string.
                                        // show_market finds a market's shops with the id it reads
                                        // from list_markets, so the two sets of ids must match.
                                        market_shop.put(marketObj.getString("id"),title);
                                    }
                                    // This is the one place the load chain reveals the form.
                                    showAddForm();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        reqAllShops.setShouldCache(false);
        int socketTimeout = 50000;//50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reqAllShops.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(reqAllShops);
    }

    /**
     * The result is set before finish so the caller receives the refresh flag. The exit animation
     * is suppressed, and then the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("refresh",true);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        (RegulatoryInspectionStepTwoActivity.this).finish();
        overridePendingTransition(0,0);
        super.onBackPressed();

    }

    /**
     * Inflates the crouton layout, tints its background with the given color resource and shows it
     * over crouton_view.
     */
    private void showCrouton(int COLOR, String INFO) {
        LayoutInflater inflater = getLayoutInflater();
        View cLayout = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout bg_loyout = (LinearLayout) cLayout.findViewById(R.id.layoutCroutonText);
        bg_loyout.setBackgroundColor(getResources().getColor(COLOR));
        TextView cText = (TextView) cLayout.findViewById(R.id.txtInfoCrouton);
        cText.setText(INFO);

        // Any crouton still showing is cancelled, so a new message replaces it instead of queuing
        // behind it.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(RegulatoryInspectionStepTwoActivity.this, cLayout, crouton_view);
        crouton.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting. A null
     * NetworkInfo counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager
                cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConnected = mobileInfo != null &&
                mobileInfo.isConnectedOrConnecting();
        boolean isWifiConnected = wifiInfo != null &&
                wifiInfo.isConnectedOrConnecting();
        return isMobileConnected || isWifiConnected;
    }

    /**
     * showProgress, showError and showAddForm each make exactly one of the progress, error and
     * form views visible and hide the other two.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.GONE);
    }

    public void showError(String error) {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_main_step_two.setVisibility(View.GONE);
    }

    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.VISIBLE);
    }

    /**
     * The home button ends the screen with the same refresh result and no exit animation as the
     * other exits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            Bundle b = new Bundle();
            b.putBoolean("refresh",true);
            returnIntent.putExtras(b);
            setResult(RESULT_OK, returnIntent);
            (RegulatoryInspectionStepTwoActivity.this).finish();
            overridePendingTransition(0,0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Required by InfoDialogListener. The OK button of the permission dialog needs no action here.
     */
    @Override
    public void onInfoDialogOkClick() {

    }
}
