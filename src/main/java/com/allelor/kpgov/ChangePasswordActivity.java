/*
 * Lets a signed-in user change their password: three fields are checked as the user types and
 * again on submit, then the new password is posted to the server. The old password is checked
 * locally by hashing the typed text with Hashing.MD5 and then Hashing.SHA1, and comparing the
 * result with the USER_PASSWORD value in shared preferences. The request path takes the stored
 * USER_ID, and its bearer header takes the stored JWT_TOKEN. A progress dialog covers the request.
 * The JSON reply's success code then decides between a snackbar, storing the new hash and closing,
 * or an error dialog.
 */
package com.allelor.kpgov;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.allelor.others.Hashing;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {
    private EditText txt_old_password, txt_new_password, txt_confirm_new_password;
    private TextInputLayout inputLayout_old_password, inputLayout_new_password, inputLayout_confirm_new_password;
    private SharedPreferences pref;
    /**
     * Created afresh for each request in change_password and dismissed by whichever Volley
     * listener runs.
     */
    private CustomProgressDialogFragment progressDialog;
    private CoordinatorLayout coordinator_layout;
    private RelativeLayout crouton_layout;
    /**
     * Remembers the crouton now on screen so showCrouton can cancel it before making the next one.
     */
    private Crouton crouton;
    private boolean isChangePassword = false;
    private AppCompatButton btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The keyboard starts hidden; requestFocus switches this to always visible once a
        // validation error moves focus to a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Private preferences supply the user ID, token and stored password hash read throughout
        // this screen.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        coordinator_layout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        crouton_layout = (RelativeLayout) findViewById(R.id.crouton_layout);


        txt_old_password = (EditText) findViewById(R.id.txt_old_password);
        txt_old_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so the error appears or clears while typing, and clearing
                // the field moves focus back here.
                validate_old_password();
            }
        });
        txt_new_password = (EditText) findViewById(R.id.txt_new_password);
        txt_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate_new_password();
            }
        });
        txt_confirm_new_password = (EditText) findViewById(R.id.txt_new_confirm_password);
        txt_confirm_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only this field's watcher checks that the two new passwords match, so editing
                // the new password alone does not refresh the mismatch error until this field
                // changes or submit is pressed.
                validate_confirm_new_password();
            }
        });
        inputLayout_old_password = (TextInputLayout) findViewById(R.id.inputLayout_old_password);
        inputLayout_new_password = (TextInputLayout) findViewById(R.id.inputLayout_new_password);
        inputLayout_confirm_new_password = (TextInputLayout) findViewById(R.id.inputLayout_new_confirm_password);
        btn_submit = (AppCompatButton) findViewById(R.id.btn_change_password_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: old not empty, old matches the stored hash, new not
                // empty, confirm filled and equal, then network. Each check returns at the first
                // failure after setting its own error, so only one field gets focus. For example,
                // a wrong old password stops here before the new-password fields are judged.
                if (!validate_old_password()) {
                    return;
                }
                if (!valid_old_password()) {
                    return;
                }
                if (!validate_new_password()) {
                    return;
                }
                if (!validate_confirm_new_password()) {
                    return;
                }
                // performValidation returns true when there is no network, so true means stop.
                if (performValidation()) {
                    return;
                }
                // The untrimmed text is sent; the checks above trim only to test for emptiness, so
                // " abc " is posted with its spaces.
                change_password(txt_new_password.getText().toString());
            }
        });
    }

    private void change_password(final String password) {
        progressDialog = CustomProgressDialogFragment.newInstance("Please wait...");
        progressDialog.show(getSupportFragmentManager(), "change_password");
        // If no USER_ID is stored, an empty string is appended and the path ends at the trailing
        // slash.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://ipms.kpdata.gov.pk/api/employees/portal/users/change_password/" + pref.getString(UserDetails.USER_ID,""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners dismiss the dialog, so it closes whether the request
                        // succeeds or fails.
                        progressDialog.dismiss();
                        parseJsonResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Every Volley failure, whether a timeout or an error status, gets this same
                // message; no response body is read on this path.
                showCrouton(R.color.not_connected, "Unable to connect");
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent form-encoded, as getBodyContentType declares, with "password" as the only
                // field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // With no stored token, the header is "Bearer " with nothing after it.
                headers.put("Authorization", "Bearer " + pref.getString(UserDetails.JWT_TOKEN, ""));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setShouldCache(false);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Only success codes 0, 1 and 2 are handled; any other integer leaves the screen unchanged. A
     * reply that is not JSON, or lacks "success" or "message", throws JSONException and shows the
     * catch-block snackbar.
     */
    private void parseJsonResponse(String response) {
        SharedPreferences.Editor edit;
        try {
            Log.i("response", response);
            JSONObject jObj = new JSONObject(response);
            int success = jObj.getInt("success");

            Log.i("resPonSE", String.valueOf(success));
            if (success == 0) {

                Snackbar.make(coordinator_layout, jObj.getString("message"), Snackbar.LENGTH_LONG).show();
            } else if (success == 1) {
                // Under code 1 the hash is committed before "message" is read for the toast. If
                // "message" is missing, the new hash is already stored but the activity stays open
                // and shows the catch snackbar.
                edit = pref.edit();
                //store new password in the same hashed form that valid_old_password compares against

                edit.putString(UserDetails.USER_PASSWORD, Hashing.SHA1(Hashing.MD5(txt_new_password.getText().toString())));

                // commit writes synchronously before finish, so a later valid_old_password check
                // sees the new hash.
                edit.commit();
                Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                finish();
            } else if (success == 2) {
                // onInfoDialogOkClick is empty, so after this dialog the user stays on the form.
                InfoDialogFragment.newInstance("Error", jObj.getString("message")).show(getSupportFragmentManager(), "info");
            }
        } catch (JSONException e) {
            Snackbar.make(coordinator_layout, "Unexpected server response. Password change could not be confirmed.", Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }


    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually accepts focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public boolean validate_old_password() {
        // Whitespace-only input counts as empty.
        if (txt_old_password.getText().toString().trim().isEmpty()) {
            inputLayout_old_password.setError("Old Password required");
            requestFocus(txt_old_password);
            return false;
        } else {
            // Turning the error off clears both the message and the space reserved for it.
            inputLayout_old_password.setErrorEnabled(false);
        }
        return true;
    }


    public boolean valid_old_password() {
        // The raw, untrimmed old password is hashed, so stray spaces make the comparison fail.
        if (!Hashing.SHA1(Hashing.MD5(txt_old_password.getText().toString())).equals(pref.getString(UserDetails.USER_PASSWORD, ""))) {
            inputLayout_old_password.setError("Correct Old Password required");
            requestFocus(txt_old_password);
            return false;
        } else {
            inputLayout_old_password.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validate_new_password() {
        if (txt_new_password.getText().toString().trim().isEmpty()) {
            inputLayout_new_password.setError("New Password required");
            requestFocus(txt_new_password);
            return false;
        } else {
            inputLayout_new_password.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validate_confirm_new_password() {
        // The emptiness test trims, but the match test compares exact text, so "abc" and "abc "
        // pass the first and fail the second.
        if (txt_confirm_new_password.getText().toString().trim().isEmpty()) {
            inputLayout_confirm_new_password.setError("Confirm Password required");
            requestFocus(txt_confirm_new_password);
            return false;
        } else if (!txt_confirm_new_password.getText().toString().equals(txt_new_password.getText().toString())) {
            inputLayout_confirm_new_password.setError("Confirm Password not matched");
            requestFocus(txt_confirm_new_password);
            return false;
        } else {
            inputLayout_confirm_new_password.setErrorEnabled(false);
        }
        return true;
    }

    public boolean performValidation() {
        // Returns true only when offline, after showing the crouton; callers treat true as a
        // reason to stop.
        if (!isConnected()) {
            showCrouton(R.color.not_connected, "No Network! Connect to Internet");
            return true;
        }
        return false;
    }

    private void showCrouton(int color, String text) {
        //If there is a crouton currently being displayed, cancel it first so new one isn't queued
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);

        LinearLayout croutonLayout1 = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        croutonLayout1.setBackgroundColor(getResources().getColor(color));

        //set the text view to display in the crouton
        TextView textView = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        textView.setText(text);

        if (crouton != null) {
            crouton.cancel();
        }
        // Placed inside crouton_layout, the view group given as the third argument, instead of
        // being left to Crouton's default placement.
        crouton = Crouton.make(ChangePasswordActivity.this, croutonView, crouton_layout);
        crouton.show();
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
                (CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi are checked; a network of any other type counts as offline here.
        NetworkInfo mobileNetworkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetoworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConnected = false;
        boolean isWifiConnected = false;
        // A null NetworkInfo for a type counts as not connected. A network that is still
        // connecting counts as connected.
        if (mobileNetworkinfo != null)
            isMobileConnected = mobileNetworkinfo.isConnectedOrConnecting();
        if (wifiNetoworkInfo != null)
            isWifiConnected = wifiNetoworkInfo.isConnectedOrConnecting();
        return isMobileConnected || isWifiConnected;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate simply closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInfoDialogOkClick() {

    }

}
