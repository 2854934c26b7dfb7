/*
 * Collects one required free-text field, validates it on every edit and on Finish, and POSTs it
 * with the user id and the step-one inspection id, both read from the user preferences. A progress
 * HUD the user cannot dismiss covers the request. Success shows a toast and finishes with the
 * result. Any failure keeps the screen open with a crouton, so the user can tap Finish again.
 */
package com.allelor.kpgov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of an administrative (facility) inspection, started by FacilityInspectionStepTwoActivity
 * for result: sends the action performed for the inspection saved by step one, then returns
 * RESULT_OK with refresh=true so step two closes as well.
 */
public class FacilityInspectionStepThreeActivity extends AppCompatActivity {

    /**
     * Container in which croutons are displayed.
     */
    private RelativeLayout crouton_view;
    /**
     * The last crouton shown, kept so a new one can cancel it first.
     */
    private Crouton crouton;
    private SharedPreferences pref;
    /**
     * Created once here and restyled on each submit.
     */
    private KProgressHUD progressHUD;
    private TextInputLayout inputLayout_action_performed;
    private EditText txt_action_performed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_inspection_step_three);

        progressHUD = KProgressHUD.create(this);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        // The keyboard starts hidden. validate_action_performed may switch it to always visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Typeface customTypeface_semiBold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf");

        // Leaving without saving gives no result, so step two stays open.
        ImageButton btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        inputLayout_action_performed = (TextInputLayout) findViewById(R.id.inputLayout_action_performed);
        inputLayout_action_performed.setTypeface(customTypeface_semiBold);
        txt_action_performed = (EditText) findViewById(R.id.txt_action_performed);
        txt_action_performed.setTypeface(customTypeface_semiBold);
        // Validating after every edit shows the error as soon as the field is emptied and clears
        // it at the first character typed.
        txt_action_performed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate_action_performed();
            }
        });

        AppCompatButton btn_finish = (AppCompatButton) findViewById(R.id.btn_save_finish_facility_inspection);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the field is non-empty.
                if (validate_action_performed()) {
                    request_submit_step_three();
                }
            }
        });
    }

    private void request_submit_step_three() {
        // Not cancellable, so only the response or error callback below can dismiss it.
        progressHUD
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        String url = "https://portal.example/api/inspectionsv2/administrative/inspections/inspection_step_final_create";
        StringRequest strReq = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before any check, so the HUD never stays up after a reply, including a
                // null one, which then shows nothing.
                progressHUD.dismiss();
                if (response != null) {
                    Log.d("facility_step_three_response", response);
                    try {
                        // Success is an error value of false. A missing key throws and shows the
                        // same crouton as a server-reported error.
                        if (!new JSONObject(response).getBoolean("error")) {
                            Toast.makeText(getApplicationContext(), "Data added successfully!", Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("refresh", true);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley asks for the body, so it sends the text as it stands then.
                // LinkedHashMap keeps the logged order fixed.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                // Empty if step one never stored an inspection id.
                params.put("administrative_inspection_id", pref.getString(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE, ""));
                params.put("action_performed", txt_action_performed.getText().toString());
                Log.i("params", params.toString());
                return params;
            }
        };
        strReq.setShouldCache(false);
        // 20 seconds per attempt with one retry, unlike the default count used in the fragment's
        // post.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private boolean validate_action_performed() {
        // Only an exactly empty string fails. A field holding just spaces passes.
        if (txt_action_performed.getText().toString().equals("")) {
            inputLayout_action_performed.setError("Action performed required");
            // The keyboard is forced open only when the field actually took focus.
            if (txt_action_performed.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return false;
        }
        // Removes the error text and the space reserved for it.
        inputLayout_action_performed.setErrorEnabled(false);
        return true;
    }

    private void showCrouton(int res_color, String text) {
        View v = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout_crouton_text = (LinearLayout) v.findViewById(R.id.layoutCroutonText);
        // Background comes from the given color resource, R.color.not_connected at every call
        // here.
        layout_crouton_text.setBackgroundColor(getResources().getColor(res_color));
        TextView txt_info = (TextView) v.findViewById(R.id.txtInfoCrouton);
        txt_info.setText(text);
        if (crouton != null) {
            crouton.cancel();
        }
        // Attached inside crouton_view rather than at the top of the activity.
        crouton = Crouton.make(this, v, crouton_view);
        crouton.show();
    }
}
