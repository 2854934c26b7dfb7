/*
 * Lets the user edit the full name, username and email kept in the user preferences and send them
 * to a server. onCreate fills the three fields from those preferences and attaches validators that
 * run on every edit. The update button runs the validators, checks connectivity, then calls
 * update_profile, which sends a PUT request. parseJsonResponse acts on the reply's "success" code,
 * and on success writes the edited values back to the same preferences and closes the screen. The
 * pref, progressDialog and crouton fields are shared across these steps.
 */
package com.allelor.kpgov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {
    private EditText txt_fullname, txt_username, txt_email;
    private TextInputLayout layout_user_fullname, layout_user_name, layout_user_email;
    private AppCompatButton btn_change_password, btn_update;
    private View line_email;
    private SharedPreferences pref;
    private CustomProgressDialogFragment progressDialog;
    private RelativeLayout crouton_layout;
    /**
     * Holds the crouton currently shown, so showCrouton can cancel it before showing the next one.
     */
    private Crouton crouton;
    private CoordinatorLayout coordinator_layout;
    private boolean isChangePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same preferences file is read here to fill the fields and written in
        // parseJsonResponse after a successful update.
        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        crouton_layout = (RelativeLayout) findViewById(R.id.crouton_layout);
        coordinator_layout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        btn_change_password = (AppCompatButton) findViewById(R.id.btn_change_password);
        btn_update = (AppCompatButton) findViewById(R.id.btn_update);
        txt_fullname = (EditText) findViewById(R.id.txt_fullname);
        txt_fullname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the programmatic setText calls further down, so
                // an empty field shows its error as soon as it is filled or cleared.
                validate_user_full_name();
            }
        });
        txt_username = (EditText) findViewById(R.id.txt_username);
        txt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate_user_name();
            }
        });
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate_user_email();
            }
        });
        // These lookups must stay before the setText calls below, because setText fires the text
        // watchers and the validators call methods on these layouts.
        layout_user_fullname = (TextInputLayout) findViewById(R.id.inputLayout_fullname);
        layout_user_name = (TextInputLayout) findViewById(R.id.inputLayout_username);
        layout_user_email = (TextInputLayout) findViewById(R.id.inputLayout_email);
        line_email = findViewById(R.id.line_email);

        txt_fullname.setText(pref.getString(UserDetails.USER_NAME, ""));
        // A stored username equal to the literal text "null" is shown as an empty field, which
        // then fails validate_user_name until the user types one.
        txt_username.setText(pref.getString(UserDetails.LOGIN_USER_NAME, "").equals("null") ? "" : pref.getString(UserDetails.LOGIN_USER_NAME, ""));
        txt_email.setText(pref.getString(UserDetails.USER_EMAIL, ""));

        // If the button accepts focus, requestFocus switches the soft input mode to always
        // visible, replacing the hidden mode set at the top of onCreate.
        requestFocus(btn_update);
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(EditProfileActivity.this, ChangePasswordActivity.class);
                startActivity(in);
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in field order and stop at the first failure, so at most one field
                // gets focus per tap; all three must pass before the network check.
                if (!validate_user_full_name())
                    return;
                if (!validate_user_name())
                    return;
                if (!validate_user_email())
                    return;
                // performValidation returns true when there is no connection, so a true result
                // stops the update after showing the offline crouton.
                if (performValidation())
                    return;

                update_profile(txt_fullname.getText().toString(), txt_username.getText().toString(), txt_email.getText().toString());
            }
        });
    }

    /**
     * Returns true when the update must not proceed, currently only when isConnected reports no
     * network.
     */
    public boolean performValidation() {
        if (!isConnected()) {
            showCrouton(R.color.not_connected, "No Network! Connect to Internet");
            return true;
        }
        return false;
    }

    /**
     * Each call inflates a fresh view, tints it with the given color resource and shows it inside
     * crouton_layout. Any crouton still showing is cancelled first, so repeated taps do not queue
     * several messages.
     */
    private void showCrouton(int color_type, String message) {
        LayoutInflater croutonInflate = getLayoutInflater();
        View croutonView_call = croutonInflate.inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCrouton = (LinearLayout) croutonView_call.findViewById(R.id.layoutCroutonText);
        layoutCrouton.setBackgroundColor(getResources().getColor(color_type));
        TextView txt_info_message = (TextView) croutonView_call.findViewById(R.id.txtInfoCrouton);
        txt_info_message.setText(message);
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(EditProfileActivity.this, croutonView_call, crouton_layout);
        crouton.show();
    }

    /**
     * Counts the device as online when the mobile or the Wi-Fi network is connected or connecting.
     * A network type the manager returns as null counts as offline. For example, with Wi-Fi
     * connecting and no mobile info, the result is true.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobile = false, isWifi = false;
        if (mobile != null)
            if (mobile.isConnectedOrConnecting())
                isMobile = true;
        if (wifi != null)
            if (wifi.isConnectedOrConnecting())
                isWifi = true;
        return isMobile || isWifi;
    }

    /**
     * Shows a progress dialog, then queues a PUT to the users endpoint, using the stored user id
     * as the last path segment. Each response path dismisses the dialog before doing anything
     * else, so the dialog never outlives the request.
     */
    private void update_profile(final String full_name, final String username, final String email) {
        progressDialog = CustomProgressDialogFragment.newInstance("Please wait...");
        progressDialog.show(getSupportFragmentManager(), "edit_profile");

        StringRequest strReq = new StringRequest(Request.Method.PUT,
                "https://ipms.example/api/employees/portal/users/" + pref.getString(UserDetails.USER_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseJsonResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any Volley error, including an HTTP error status, shows the same generic
                // message. The server's error body is not parsed.
                showCrouton(R.color.not_connected, "Unable to connect");
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", full_name);
                params.put("username", username);
                params.put("email", email);
                Log.i("params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns no extra headers, so the request carries only what Volley adds itself.
                return new HashMap<String, String>();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Caching is turned off so that each update reaches the server.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Dispatches on the integer "success" field. A value of 0 shows the server message in a
     * snackbar and 2 shows it in an error dialog, while 1 saves the data and closes the screen.
     * Any other value does nothing visible.
     */
    private void parseJsonResponse(String response) {
        try {
            Log.i("response", response);
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("success");
            Log.i("resPonSE", String.valueOf(success));
            if (success == 0) {
                Snackbar snackbar = Snackbar
                        .make(coordinator_layout, jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                snackbar.show();
            } else if (success == 1) {
                // Saves whatever the fields hold now, not the values captured when the request was
                // sent. commit writes synchronously, so the preferences are updated before finish
                // returns to the previous screen.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(UserDetails.USER_NAME, txt_fullname.getText().toString());
                editor.putString(UserDetails.LOGIN_USER_NAME, txt_username.getText().toString());
                editor.putString(UserDetails.USER_EMAIL, txt_email.getText().toString());
                editor.commit();
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                finish();
            } else if (success == 2) {
                InfoDialogFragment infoDailog = InfoDialogFragment.newInstance("Error", jsonObject.getString("message"));
                infoDailog.show(getSupportFragmentManager(), "info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInfoDialogOkClick() {

    }

    /**
     * Moves focus to the view. If that succeeds, the window is set to keep the soft keyboard
     * visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Rejects names that are empty after trimming, so "   " fails and shows the error. Success
     * clears any previous error.
     */
    public boolean validate_user_full_name() {
        if (txt_fullname.getText().toString().trim().isEmpty()) {
            layout_user_fullname.setError("Full Name required");
            requestFocus(txt_fullname);
            return false;
        } else {
            layout_user_fullname.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Uses the same trimmed-emptiness rule as the full name check.
     */
    public boolean validate_user_name() {
        if (txt_username.getText().toString().trim().isEmpty()) {
            layout_user_name.setError("Username required");
            requestFocus(txt_username);
            return false;
        } else {
            layout_user_name.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validate_user_email() {
        if (!txt_email.getText().toString().trim().isEmpty()) {
            if (Patterns.EMAIL_ADDRESS.matcher(txt_email.getText().toString()).matches()) {
                layout_user_email.setErrorEnabled(false);
            } else {
                layout_user_email.setError("Valid email required");
                requestFocus(txt_email);
                return false;
            }
        } else {
            layout_user_email.setError("Email required");
            requestFocus(txt_email);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
