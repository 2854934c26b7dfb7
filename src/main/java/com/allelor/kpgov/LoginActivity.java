/*
 * Runs the sign-in screen: the user picks personnel number, CNIC or username as the identifier,
 * enters a password, and the values are checked on screen before being posted through a Retrofit
 * API. When the reply succeeds, the user's profile is written into the USER_PREFERENCES store and
 * MainDashboardActivity is opened. A radio group sets the loginUsingCNIC and loginUsingUsername
 * flags, which decide which field is shown, validated and sent. A connectivity receiver,
 * registered in onCreate and unregistered in onDestroy, keeps isConnected current and shows
 * banners through showCrouton. JSON-parsing paths write the same preference keys, and each success
 * path ends in startDashboardActivity.
 */
package com.allelor.kpgov;

import static com.allelor.others.UserDetails.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.api.API;
import com.allelor.api.RetrofitClient;
import com.allelor.data.login.LoginResponse;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.Hashing;
import com.shaubert.maskedinput.MaskedEditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements InfoDialogListener so parseJsonFeed can show InfoDialogFragment with this activity as
 * its host; the OK callback at the bottom takes no action.
 */
public class LoginActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {

    /**
     * Holds the banner currently shown, so showCrouton can cancel it before showing the next one
     * and banners never stack.
     */
    private Crouton crouton;
    /**
     * Parent view into which each banner is inserted by Crouton.make.
     */
    private RelativeLayout crouton_view;

    /**
     * Two sets of inputs live side by side: the plain-named fields report errors through
     * TextInputLayout, while the "_new" fields report through the two lbl_error labels. The
     * sign-in button reads only the "_new" fields.
     */
    private EditText txt_personal_no, txt_password, txt_username, txt_pno_new, txt_password_new, txt_username_new;
    /**
     * Masked CNIC inputs; the checks compare getTextFromMask() length with 13, the number of '#'
     * slots in the mask set in onCreate.
     */
    private MaskedEditText txt_cnic_no, txt_cnic_new;
    private TextInputLayout inputLayout_personalNo, inputLayout_password, inputLayout_cnic, inputLayout_username;
    private LinearLayout layoutPersonalNo, layoutCNICNo, layoutUsername, newLayoutPersonnelNo, newLayoutCnic, newLayoutUsername;
    /**
     * lbl_error_pno_cnic_username is shared by all three identifier modes, so every identifier
     * watcher and the radio listener clear it.
     */
    private TextView lbl_error_pno_cnic_username, lbl_error_password;
    private Button btn_signin, btn_signin_new;
    private ImageButton btn_show_password;
    /**
     * Opened at the end of onCreate; read in requestLogin for PLAYER_ID and in
     * startDashboardActivity for the welcome name.
     */
    private SharedPreferences pref;
    private RadioGroup radioGroupLoginUsing;
    private InfoDialogFragment infoDialogFragment;

    private CustomProgressDialogFragment progressDialogFragment;
    /**
     * Reassigned on every requestLogin call from RetrofitClient.getInstance.
     */
    private API apiInterface;

    /**
     * isConnected is written only by the connectivity receiver. isFirsttime turns true at the
     * first disconnected broadcast, and from then on a reconnect shows a "Connected" banner.
     */
    private boolean isConnected = false, isFirsttime = false;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Both false means personnel-number mode. The radio listener sets both flags on every change,
     * so at most one of them is true.
     */
    private boolean loginUsingCNIC = false, loginUsingUsername = false;

    /**
     * Created once in onCreate, configured and shown in requestLogin, and dismissed in both
     * Retrofit callbacks.
     */
    KProgressHUD progressHUD;

    /**
     * Binds every view, attaches the watchers and click handlers, registers the connectivity
     * receiver, then opens preferences. The listeners read fields bound here, so they rely on
     * onCreate having finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        progressHUD = KProgressHUD.create(this);
        // Starts with the keyboard hidden; requestFocus switches the mode to ALWAYS_VISIBLE once a
        // field with an error takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_view);

        inputLayout_personalNo = (TextInputLayout) findViewById(R.id.inputLayout_personalNo);
        inputLayout_password = (TextInputLayout) findViewById(R.id.inputLayout_password);

        inputLayout_cnic = (TextInputLayout) findViewById(R.id.inputLayout_cnic);
        inputLayout_username = (TextInputLayout) findViewById(R.id.inputLayout_username);

        txt_personal_no = (EditText) findViewById(R.id.txt_personal_no);
        txt_cnic_no = (MaskedEditText) findViewById(R.id.txt_cnic);
        txt_username = (EditText) findViewById(R.id.txt_username);

        txt_pno_new = (EditText) findViewById(R.id.txt_personal_no_new);
        // Any edit to the personnel number hides a stale identifier error, so the label only
        // reflects the last press of sign-in.
        txt_pno_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lbl_error_pno_cnic_username.setText("");
                lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);
            }
        });
        //Cnic 00000-0000000-0
        txt_cnic_new = findViewById(R.id.txt_cnic_new);
        // Sets 13 digit slots grouped 5-7-1. That count is why the CNIC checks treat fewer than 13
        // characters from getTextFromMask as incomplete.
        txt_cnic_new.setMask("#####-#######-#");
        // Clears the shared identifier error as soon as the CNIC text changes, as the other
        // identifier watchers do.
        txt_cnic_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                lbl_error_pno_cnic_username.setText("");
                lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);
            }
        });
        txt_username_new = (EditText) findViewById(R.id.txt_username_new);
        // Same clearing rule for the username field in the newer layout.
        txt_username_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lbl_error_pno_cnic_username.setText("");
                lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);
            }
        });
        txt_password_new = (EditText) findViewById(R.id.txt_password_new);
        // Unlike the identifier watchers, this one re-runs full validation on each edit. Erasing
        // the password therefore shows "Password required" at once and pulls focus back to the
        // field.
        txt_password_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePassword_new();
            }
        });


        txt_password = (EditText) findViewById(R.id.txt_password);
        // Live validation for the older password field, which reports through
        // inputLayout_password.
        txt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePassword();
            }
        });
        btn_show_password = (ImageButton) findViewById(R.id.btn_show_password);

        // Toggles visibility of txt_password_new only. The field counts as masked when its
        // transformation is the shared PasswordTransformationMethod instance, and the button icon
        // is swapped to match.
        btn_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (txt_password_new.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {

                    txt_password_new.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    btn_show_password.setImageResource(R.drawable.password_hide_new);
                    // Puts the cursor at the end of the text after the transformation changes, so
                    // typing continues after the last character.
                    txt_password_new.setSelection(txt_password_new.getText().length());

                } else {
                    txt_password_new.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    btn_show_password.setImageResource(R.drawable.password_show_new);
                    txt_password_new.setSelection(txt_password_new.getText().length());
                }
            }
        });

        // Validates the older username field on every edit; an empty value sets the
        // TextInputLayout error and takes focus.
        txt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUsername();
            }
        });

        txt_pno_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lbl_error_pno_cnic_username.setText("");
                lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);
            }
        });

        // The layout_* containers wrap the older fields and the layout_textfield_* containers wrap
        // the "_new" fields. The radio listener toggles both sets together.
        layoutPersonalNo = (LinearLayout) findViewById(R.id.layout_personal_no);
        layoutCNICNo = (LinearLayout) findViewById(R.id.layout_cnic_no);
        layoutUsername = (LinearLayout) findViewById(R.id.layout_username);

        newLayoutPersonnelNo = (LinearLayout) findViewById(R.id.layout_textfield_pno);
        newLayoutCnic = (LinearLayout) findViewById(R.id.layout_textfield_cnic);
        newLayoutUsername = (LinearLayout) findViewById(R.id.layout_textfield_username);

        lbl_error_pno_cnic_username = (TextView) findViewById(R.id.lbl_pno_cnic_username_error);
        lbl_error_password = (TextView) findViewById(R.id.lbl_password_error);

        btn_signin = (Button) findViewById(R.id.btn_signin);
        btn_signin_new = (Button) findViewById(R.id.btn_signin_new);
        // Sign-in runs a fixed order: check the identifier for the current mode, then the
        // password, then call requestLogin. Each failed check sets its label and returns before
        // any network call.
        btn_signin_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Personnel-number mode; whitespace-only input counts as empty because of trim().
                if (!loginUsingCNIC && !loginUsingUsername) {

                    if (txt_pno_new.getText().toString().trim().isEmpty()) {
                        lbl_error_pno_cnic_username.setText("Personnel No required");
                        lbl_error_pno_cnic_username.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        lbl_error_pno_cnic_username.setText("");
                        lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);

                    }

                }


                if (loginUsingCNIC) {
                    // Spaces are stripped, so an empty result means no digit was entered and the
                    // more specific "Complete CNIC required" message is shown.
                    String cnic = txt_cnic_new.getTextFromMask().toString().replace(" ", "");
                    if (cnic.equals("")) {
                        lbl_error_pno_cnic_username.setText("Complete CNIC required");
                        lbl_error_pno_cnic_username.setVisibility(View.VISIBLE);
                        requestFocus(txt_cnic_new);
                        return;
                    } else if (txt_cnic_new.getTextFromMask().toString().length() < 13) {
                        lbl_error_pno_cnic_username.setText("Full digits of CNIC required");
                        lbl_error_pno_cnic_username.setVisibility(View.VISIBLE);
                        requestFocus(txt_cnic_new);

                        return;
                    } else {
                        lbl_error_pno_cnic_username.setText("");
                        lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);

                    }

                }

                // Username mode uses the same trim-based emptiness rule as personnel mode.
                if (loginUsingUsername) {
                    if (txt_username_new.getText().toString().trim().isEmpty()) {
                        lbl_error_pno_cnic_username.setText("Username required");
                        lbl_error_pno_cnic_username.setVisibility(View.VISIBLE);
                        requestFocus(txt_username_new);

                        return;
                    } else {
                        lbl_error_pno_cnic_username.setText("");
                        lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);

                    }
                }


                // The password is checked only after the identifier, so an identifier error is
                // shown first. A blank password also sets lbl_error_password and takes focus.
                if (!validatePassword_new()) {
                    return;
                }


                // Every mode passes its value as the same user_id argument. The CNIC is taken with
                // getText() rather than getTextFromMask(), so the value sent is the field's own
                // text, not the value counted above. The password is sent untrimmed.
                if (loginUsingCNIC) {
                    requestLogin(txt_cnic_new.getText().toString(), txt_password_new.getText().toString());
                } else if (loginUsingUsername) {
                    requestLogin(txt_username_new.getText().toString(), txt_password_new.getText().toString());
                } else {
                    requestLogin(txt_pno_new.getText().toString(), txt_password_new.getText().toString());
                }


            }
        });

        radioGroupLoginUsing = (RadioGroup) findViewById(R.id.rbtnGrouploginUsing);
        // Each change clears the shared error, resets both mode flags, shows the matching
        // container in both layout sets, hides the others, clears TextInputLayout errors on hidden
        // fields and focuses the older field for the chosen mode.
        radioGroupLoginUsing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                lbl_error_pno_cnic_username.setText("");
                lbl_error_pno_cnic_username.setVisibility(View.INVISIBLE);

                // Personnel number: both flags false, which the sign-in handler treats as the
                // default mode.
                if (checkedId == R.id.rbtnPersonalNo) {

                    loginUsingCNIC = false;
                    loginUsingUsername = false;
                    layoutPersonalNo.setVisibility(View.VISIBLE);
                    layoutCNICNo.setVisibility(View.GONE);
                    layoutUsername.setVisibility(View.GONE);

                    newLayoutPersonnelNo.setVisibility(View.VISIBLE);
                    newLayoutCnic.setVisibility(View.GONE);
                    newLayoutUsername.setVisibility(View.GONE);

                    inputLayout_cnic.setErrorEnabled(false);
                    inputLayout_username.setErrorEnabled(false);
                    txt_personal_no.requestFocus();

                } else if (checkedId == R.id.rbtnCnicNo) {

                    loginUsingCNIC = true;
                    loginUsingUsername = false;

                    layoutPersonalNo.setVisibility(View.GONE);
                    layoutCNICNo.setVisibility(View.VISIBLE);
                    layoutUsername.setVisibility(View.GONE);

                    newLayoutPersonnelNo.setVisibility(View.GONE);
                    newLayoutCnic.setVisibility(View.VISIBLE);
                    newLayoutUsername.setVisibility(View.GONE);

                    inputLayout_personalNo.setErrorEnabled(false);
                    inputLayout_username.setErrorEnabled(false);

                    txt_cnic_no.requestFocus();

                } else if (checkedId == R.id.rbtnUsername) {

                    loginUsingCNIC = false;
                    loginUsingUsername = true;
                    layoutPersonalNo.setVisibility(View.GONE);
                    layoutCNICNo.setVisibility(View.GONE);
                    layoutUsername.setVisibility(View.VISIBLE);

                    newLayoutPersonnelNo.setVisibility(View.GONE);
                    newLayoutCnic.setVisibility(View.GONE);
                    newLayoutUsername.setVisibility(View.VISIBLE);

                    inputLayout_personalNo.setErrorEnabled(false);
                    inputLayout_cnic.setErrorEnabled(false);
                    txt_username.requestFocus();

                }
            }
        });


        // Recomputes connectivity on every CONNECTIVITY_ACTION broadcast and records the result in
        // isConnected.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // Only mobile and Wi-Fi networks are examined, and getNetworkInfo may return null
                // for a type the device lacks, hence the null checks. Other network types leave
                // the flags false.
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isMobileConnected = false, isWifiConnected = false;

                // isConnectedOrConnecting counts a link that is still being set up as connected.
                if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                    isMobileConnected = true;
                }
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    isWifiConnected = true;
                }
                if (isMobileConnected || isWifiConnected) {
                    // For example, a start while online shows no banner and sets isConnected to
                    // true. Going offline shows the red banner and sets isFirsttime. Coming back
                    // shows the green "Connected" banner.
                    if (isFirsttime) {
                        showCrouton(R.color.connected, "Connected");
                    }
                    LoginActivity.this.isConnected = true;
                } else {
                    // The offline banner is shown on every disconnected broadcast, including the
                    // first.
                    showCrouton(R.color.not_connected, "No Internet Connection");
                    LoginActivity.this.isConnected = false;
                    if (!isFirsttime) {
                        isFirsttime = true;
                    }

                }
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
        // state, which sets isConnected without waiting for a change.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Opened last; no listener reads pref until the user acts, by which time it is set.
        pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
    }

    /**
     * Returns true when there is no connection, after showing the offline banner, and false when
     * connected, so a true result means the check failed.
     */
    private boolean performValidation() {
        if (!isConnected) {
            showCrouton(R.color.not_connected, "No Network! Connect to Internet");
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only input counts as empty. setErrorEnabled(false) removes both the error text
     * and the space reserved for it.
     */
    private boolean validatePersonalNo() {
        if (txt_personal_no.getText().toString().trim().isEmpty()) {
            inputLayout_personalNo.setError("Personal No required");
            requestFocus(txt_personal_no);
            return false;
        } else {
            inputLayout_personalNo.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same two-stage rule as the sign-in handler's CNIC check (no digits, then fewer than 13),
     * applied to the older field and reported through inputLayout_cnic.
     */
    private boolean validateCnic() {
        String cnic = txt_cnic_no.getTextFromMask().toString().replace(" ", "");
        if (cnic.equals("")) {
            inputLayout_cnic.setError("Complete CNIC required");
            requestFocus(txt_cnic_no);
            return false;
        } else if (txt_cnic_no.getTextFromMask().toString().length() < 13) {
            inputLayout_cnic.setError("Full digits of CNIC required");
            requestFocus(txt_cnic_no);
            return false;
        } else {
            inputLayout_cnic.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Called on each edit of txt_username, so an empty field shows its error and keeps focus while
     * typing.
     */
    private boolean validateUsername() {
        if (txt_username.getText().toString().trim().isEmpty()) {
            inputLayout_username.setError("Username required");
            requestFocus(txt_username);
            return false;
        } else {
            inputLayout_username.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Trim-based emptiness check for the older password field; a valid value clears its
     * TextInputLayout error.
     */
    private boolean validatePassword() {
        if (txt_password.getText().toString().trim().isEmpty()) {
            inputLayout_password.setError("Password required");
            requestFocus(txt_password);
            return false;
        } else {
            inputLayout_password.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returns false and shows the label for an empty or whitespace-only password, and true after
     * hiding the label. It is used both by the live watcher and by the sign-in handler.
     */
    private boolean validatePassword_new() {
        if (txt_password_new.getText().toString().trim().isEmpty()) {
            lbl_error_password.setText("Password required");
            lbl_error_password.setVisibility(View.VISIBLE);
            requestFocus(txt_password_new);
            return false;
        } else {
            lbl_error_password.setText("");
            lbl_error_password.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * requestFocus() returns false when the view cannot take focus, for example when it is hidden.
     * In that case the keyboard mode is left unchanged.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the identifier, the password and the stored PLAYER_ID (an empty string if none was
     * ever saved) to the login endpoint, then maps a successful reply into preferences.
     */
    private void requestLogin(String user_id, String user_password) {

        // Not cancellable, so the dim overlay stays until one of the two callbacks dismisses it.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        apiInterface = RetrofitClient.getInstance("https://hr-portal.example/api/employees/portal/v1/").getMyApi();
        Call<LoginResponse> call = apiInterface.login(user_id, user_password, pref.getString(PLAYER_ID, ""));
        // Runs the call asynchronously; Retrofit on Android delivers both callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                progressHUD.dismiss();

                // body() is null for non-2xx replies or an empty body; that case gets a generic
                // message, while a server-flagged error shows the server's own message.
                LoginResponse res = response.body();
                if (res == null || res.getError()) {
                    showCrouton(R.color.not_connected, res == null ? "Login failed, try again" : res.getMessage());
                } else {

                    // Session window stored as yyyy-MM-dd: the login date is today and the logout
                    // date is ten days later. Adding to DAY_OF_YEAR rolls past month and year
                    // ends, so day 360 of a 365-day year gives day 5 of the next year.
                    SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
                    Date currentDate = new Date();
                    Calendar c = Calendar.getInstance();
                    c.setTime(currentDate);
                    c.add(Calendar.DAY_OF_YEAR, 10);
                    Date newDate = c.getTime();
                    String loginString = mdformat.format(currentDate);
                    String logoutString = mdformat.format(newDate);

                    LoginResponse.LoginData data = res.getData();
                    // With no data object, nothing is stored and no screen change happens; the
                    // overlay was already dismissed above.
                    if (data != null) {

                        LoginResponse.CurrentServiceHistory historyObj = data.getCurrentServiceHistory();
                        LoginResponse.Designation designationObj = null;
                        LoginResponse.Department departmentObj = null;

                        // Designation and department come from the current service history. If
                        // that is missing, they come from the first entry of the full history. If
                        // both are absent, the defaults below remain.
                        if (historyObj != null) {
                            designationObj = historyObj.getDesignation();
                            departmentObj = historyObj.getDepartment();
                        } else if (!data.getServiceHistory().isEmpty()) {
                            designationObj = data.getServiceHistory().get(0).getDesignation();
                            departmentObj = data.getServiceHistory().get(0).getDepartment();
                        }

                        // Fallbacks written to preferences when no designation or department is
                        // found: "N/A" for titles and 0 for ids.
                        String designationTitle = "N/A";
                        int designationId = 0, departmentId = 0;

                        String departmentTitle = "N/A";

                        if (designationObj != null) {
                            designationId = designationObj.getDesignationId();
                            designationTitle = designationObj.getDesignationTitle();
                            Log.i("Designation", designationTitle + "");
                        }

                        if (departmentObj != null) {
                            departmentId = departmentObj.getId();
                            departmentTitle = departmentObj.getTitle();
                            Log.i("Department", departmentTitle + "");
                        }


                        data.getServiceHistory();
                        String imageString = data.getPhoto();
                        String jwt_token = data.getJwtToken();
                        // This local pref opens the same file as the field, so the name committed
                        // here is what startDashboardActivity reads back.
                        SharedPreferences pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();

                        // Stores whatever LoginData.toString() returns, alongside the individual
                        // keys below.
                        editor.putString(USER_ARRAY, data.toString());

                        editor.putString(USER_ID, data.getUserId() + "");
                        editor.putString(USER_PERSONNEL_NO, data.getPersonnelNumber());
                        editor.putString(USER_SERVICE_GROUP_ID, data.getServiceGroupId());
                        editor.putString(USER_NAME, data.getName());
                        editor.putString(USER_FATHER_NAME, data.getFatherName());
                        editor.putString(USER_DISTRICT, data.getDistrict().getTitle());
                        editor.putString(USER_DOB, data.getDob());
                        editor.putString(USER_MOBILE, data.getMobile());
                        editor.putString(USER_CNIC, data.getCnic());
                        editor.putString(USER_JOINING_DATE, data.getJoiningDate());
                        editor.putString(USER_PRESENT_ADDRESS, data.getPresentAddress());
                        editor.putString(USER_PERMANENT_ADDRESS, data.getPermanentAddress());
                        editor.putString(USER_EMAIL, data.getEmail());
                        editor.putString(USER_STATUS, data.getStatus());
                        editor.putString(USER_CURRENT_DESIGNATION, designationTitle);
                        editor.putString(USER_CURRENT_DESIGNATION_ID, designationId + "");
                        editor.putString(USER_CURRENT_POSTED, departmentTitle);
                        editor.putString(USER_CURRENT_POSTED_DEPARTMENT_ID, departmentId + "");
                        editor.putString(USER_IMAGE, imageString);
                        editor.putString(JWT_TOKEN, jwt_token);
                        editor.putString(LOGIN_USER_NAME, data.getUsername());
                        // Stores the typed password run through MD5 and then SHA1 via Hashing,
                        // taken from the request argument rather than from the reply.
                        editor.putString(USER_PASSWORD, Hashing.SHA1(Hashing.MD5(user_password)));
                        editor.putString(USER_CALCUALTED_SERVICE, data.getCalculatedService());
                        // String.valueOf turns a null list into the text "null" rather than
                        // failing.
                        editor.putString(ALL_USERS_IPMS_JSON, String.valueOf(data.getAllUsers()));
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the element type of the list. The JSON is then
                        // reparsed into a JSONArray; if that fails, only SERVICE_HISTORY is left
                        // out and the other keys are still committed.
                        String hisroryArrayJson = gson.toJson(data.getServiceHistory(), new TypeToken<ArrayList<LoginResponse.ServiceHistory>>() {
                        }.getType());

                        try {
                            JSONArray serviceHistoryJsonArray = new JSONArray(hisroryArrayJson);
                            editor.putString(SERVICE_HISTORY, serviceHistoryJsonArray.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The ATS id and name are written only when an ipms user is present;
                        // otherwise any values already in preferences stay as they were.
                        if (data.getIpmsUser() != null) {
                            LoginResponse.IpmsUser ipmsUser = data.getIpmsUser();
                            int user_id_ats = ipmsUser.getId();
                            String user_name_ats = ipmsUser.getTitle();

                            editor.putString(USER_ID_ATS, user_id_ats + "");
                            editor.putString(USER_NAME_ATS, user_name_ats);

                        }

                        editor.putString(USER_LOGIN_DATETIME, loginString);
                        editor.putString(USER_LOGOUT_DATETIME, logoutString);

                        editor.putBoolean(IS_USER_LOGIN, true);
                        // commit() writes synchronously, so the stored profile, including
                        // USER_NAME for the welcome toast, is on disk before the dashboard starts.
                        editor.commit();

                        startDashboardActivity();

                    }
                }
            }

            // Called for transport failures and response-conversion errors; the overlay is
            // dismissed and a generic banner is shown.
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressHUD.dismiss();
                // String.valueOf keeps a null exception message from reaching Log.e as null.
                Log.e("error_login", String.valueOf(t.getMessage()));
                showCrouton(R.color.not_connected, "Login failed, try again");

            }
        });
    }

    /**
     * Maps a raw JSON reply into the same preference keys as requestLogin. Every required key is
     * read before the editor is created, and any JSONException skips the commit, so a malformed
     * reply stores nothing and shows the exception message.
     */
    private void parseJsonFeed_(JSONObject response) {

        progressHUD.dismiss();

        try {
            // getBoolean throws when "error" is missing, which lands in the catch block below.
            boolean error = response.getBoolean("error");
            if (error) {
                showCrouton(R.color.not_connected, response.getString("message"));
            } else {

                JSONObject jsonObj = response.getJSONObject("data");

                String user_id = jsonObj.getString("employee_id");
                String pNo = jsonObj.getString("personnel_number");
                String service_gp_id = jsonObj.getString("service_group_id");
                String name = jsonObj.getString("name");
                String father_name = jsonObj.getString("father_name");
                String district = jsonObj.getJSONObject("district").getString("title");
                String dob = jsonObj.getString("dob");
                String mobile = jsonObj.getString("mobile");
                String cnic_no = jsonObj.getString("cnic");
                String joining_date = jsonObj.getString("joining_date");
                String present_address = jsonObj.getString("present_address");
                String permanent_address = jsonObj.getString("permanent_address");
                String email = jsonObj.getString("email");
                String user_status = jsonObj.getString("status");
                // Unlike requestLogin, designation defaults to an empty string while department
                // keeps "N/A" and "0".
                String designation = "";
                String designation_id = "";
                String department = "N/A";
                String department_id = "0";

                SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(currentDate);
                c.add(Calendar.DAY_OF_YEAR, 10);
                Date newDate = c.getTime();
                String loginString = mdformat.format(currentDate);
                String logoutString = mdformat.format(newDate);

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case keeps the defaults.
                boolean isnull = jsonObj.isNull("current_service_history");
                if (!isnull) {
                    JSONObject historyObj = jsonObj.getJSONObject("current_service_history");
                    JSONObject acObj_desig = historyObj.getJSONObject("designation");
                    if (acObj_desig != null) {
                        designation = acObj_desig.getString("designation_title");
                        designation_id = acObj_desig.getString("designation_id");
                    }

                    boolean isDNull = historyObj.isNull("department");
                    if (isDNull != true) {
                        JSONObject acObj_dpt = historyObj.getJSONObject("department");
                        if (acObj_dpt != null) {
                            department = acObj_dpt.getString("title");
                            department_id = acObj_dpt.getString("id");
                        } else {
                            department = "";
                            department_id = "";
                        }
                    }
                }

                // service_history is required here and is stored below exactly as received.
                JSONArray hisoryArray = jsonObj.getJSONArray("service_history");

                String imageString = jsonObj.getString("photo");
                String jwt_token = jsonObj.getString("jwt_token");
                SharedPreferences pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString(USER_ARRAY, jsonObj.toString());

                editor.putString(USER_ID, user_id);
                editor.putString(USER_PERSONNEL_NO, pNo);
                editor.putString(USER_SERVICE_GROUP_ID, service_gp_id);
                editor.putString(USER_NAME, name);
                editor.putString(USER_FATHER_NAME, father_name);
                editor.putString(USER_DISTRICT, district);
                editor.putString(USER_DOB, dob);
                editor.putString(USER_MOBILE, mobile);
                editor.putString(USER_CNIC, cnic_no);
                editor.putString(USER_JOINING_DATE, joining_date);
                editor.putString(USER_PRESENT_ADDRESS, present_address);
                editor.putString(USER_PERMANENT_ADDRESS, permanent_address);
                editor.putString(USER_EMAIL, email);
                editor.putString(USER_STATUS, user_status);
                editor.putString(USER_CURRENT_DESIGNATION, designation);
                editor.putString(USER_CURRENT_DESIGNATION_ID, designation_id);
                editor.putString(USER_CURRENT_POSTED, department);
                editor.putString(USER_CURRENT_POSTED_DEPARTMENT_ID, department_id);
                editor.putString(USER_IMAGE, imageString);
                editor.putString(JWT_TOKEN, jwt_token);
                editor.putString(SERVICE_HISTORY, hisoryArray.toString());

                // ipms_user is optional; when present, its id and title are stored as the ATS pair
                // before the single commit.
                boolean userisnull = jsonObj.isNull("ipms_user");
                if (!userisnull) {
                    JSONObject ipmsUserObj = jsonObj.getJSONObject("ipms_user");
                    String user_id_ats = ipmsUserObj.getString("id");
                    String user_name_ats = ipmsUserObj.getString("title");

                    editor.putString(USER_ID_ATS, user_id_ats);
                    editor.putString(USER_NAME_ATS, user_name_ats);
                }

                editor.putString(USER_LOGIN_DATETIME, loginString);
                editor.putString(USER_LOGOUT_DATETIME, logoutString);

                editor.putBoolean(IS_USER_LOGIN, true);
                editor.commit();


                startDashboardActivity();


            }
        } catch (JSONException e) {
            progressHUD.dismiss();
            showCrouton(R.color.not_connected, e.getMessage());
        }
    }

    /**
     * Dispatches on the integer "success" field. 0 shows a banner, 2 and 3 show an error dialog
     * with the server message, and 1 takes the first element of the detail array and starts the
     * second lookup. Any other value does nothing.
     */
    private void parseJsonFeed(String response) {
        try {

            Log.i("response", response);
            JSONObject jObj = new JSONObject(response);
            int success = jObj.getInt("success");
            switch (success) {
                case 0:
                    showCrouton(R.color.not_connected, jObj.getString("message"));

                    break;
                case 3:
                    progressDialogFragment.dismiss();
                    infoDialogFragment = InfoDialogFragment.newInstance("Error", jObj.getString("message"));
                    infoDialogFragment.show(getSupportFragmentManager(), "info_dialog");

                    break;
                case 2:
                    progressDialogFragment.dismiss();
                    infoDialogFragment = InfoDialogFragment.newInstance("Error", jObj.getString("message"));
                    infoDialogFragment.show(getSupportFragmentManager(), "info_dialog");
                    break;
                case 1:
                    // success
                    JSONArray detailArray = jObj.getJSONArray(USER_DEAITL_JSON_ARRAY);
                    // Only the first detail object is used; an empty array throws and is handled
                    // by the catch.
                    JSONObject detailObj = detailArray.getJSONObject(0);
                    // Indices 22 and 23 of USER_DETAIL_ARRAY are the same keys
                    // doIpmsRequestForUserID later stores as department and designation ids.
                    String dept_id = detailObj.getString(USER_DETAIL_ARRAY[22]);
                    String desig_id = detailObj.getString(USER_DETAIL_ARRAY[23]);

                    doIpmsRequestForUserID(detailObj, dept_id, desig_id);


                    break;
            }

        } catch (JSONException e) {
            progressDialogFragment.dismiss();
            showCrouton(R.color.not_connected, e.getMessage());
        }
    }

    /**
     * Second step of the JSON login: posts the department and designation ids to look up the
     * matching user. It then merges that reply with the detail object from the first reply into
     * preferences, using login and logout times supplied by the server instead of computing them.
     */
    private void doIpmsRequestForUserID(final JSONObject jsonObj, final String department_id, final String designation_id) {

        Log.i("department", department_id);
        Log.i("designation", designation_id);

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://hr-portal.example/api/users/id_by_dept_desig", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialogFragment.dismiss();
                if (response != null) {

                    Log.i("response", response);

                    try {

                        JSONObject jObj = new JSONObject(response);
                        // The presence of "current_user" decides success; without it the generic
                        // failure banner is shown and nothing is stored.
                        if (jObj.has("current_user")) {
                            JSONObject user_obj = jObj.getJSONArray(ATS_USER_ARRAY_NAME).getJSONObject(0);
                            String user_id = user_obj.getString(ATS_USER_ARRAY[0]);
                            String user_name = user_obj.getString(ATS_USER_ARRAY[1]);

                            // The full user list from this reply is stored as JSON text under
                            // ALL_USERS_IPMS_JSON.
                            JSONArray all_user = jObj.getJSONArray(IPMS_ALL_USERS_ARRAY_NAME);
                            String users_ipms_list = all_user.toString();

                            Log.i("user id", user_id);
                            Log.i("user title", user_name);

                            Log.i("all users", users_ipms_list);

                            // All profile fields come from the first reply's detail object, not
                            // from this response; a missing key throws before commit, so nothing
                            // is stored.
                            String user_id_ = jsonObj.getString(USER_DETAIL_ARRAY[0]);
                            String pNo = jsonObj.getString(USER_DETAIL_ARRAY[1]);
                            String service_group_id = jsonObj.getString(USER_DETAIL_ARRAY[2]);
                            String service_group_parent = jsonObj.getString(USER_DETAIL_ARRAY[3]);
                            String service_group_title_ext = jsonObj.getString(USER_DETAIL_ARRAY[4]);
                            String service_group_title = jsonObj.getString(USER_DETAIL_ARRAY[5]);
                            String service_group_parent_id = jsonObj.getString(USER_DETAIL_ARRAY[6]);
                            String name = jsonObj.getString(USER_DETAIL_ARRAY[7]);
                            String loginUserName = jsonObj.getString("username");
                            String father_name = jsonObj.getString(USER_DETAIL_ARRAY[8]);
                            String district = jsonObj.getString(USER_DETAIL_ARRAY[9]);
                            String dob = jsonObj.getString(USER_DETAIL_ARRAY[10]);
                            String mobile = jsonObj.getString(USER_DETAIL_ARRAY[11]);
                            String cnic_no = jsonObj.getString(USER_DETAIL_ARRAY[12]);
                            String joining_date = jsonObj.getString(USER_DETAIL_ARRAY[13]);
                            String present_address = jsonObj.getString(USER_DETAIL_ARRAY[14]);
                            String permanent_address = jsonObj.getString(USER_DETAIL_ARRAY[15]);
                            String email = jsonObj.getString(USER_DETAIL_ARRAY[16]);
                            String password = jsonObj.getString(USER_DETAIL_ARRAY[17]);
                            String user_status = jsonObj.getString(USER_DETAIL_ARRAY[18]);
                            String designation = jsonObj.getString(USER_DETAIL_ARRAY[19]);
                            String department = jsonObj.getString(USER_DETAIL_ARRAY[20]);
                            String calculatedService = jsonObj.getString(USER_DETAIL_ARRAY[21]);
                            String department_id = jsonObj.getString(USER_DETAIL_ARRAY[22]);
                            String designation_id = jsonObj.getString(USER_DETAIL_ARRAY[23]);
                            String imageString = jsonObj.getString(USER_DETAIL_ARRAY[24]);

                            String loginDateTime = jsonObj.getString("login_date_time");
                            String logoutDateTime = jsonObj.getString("logout_date_time");

                            SharedPreferences pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(USER_ID, user_id_);
                            editor.putString(USER_PERSONNEL_NO, pNo);
                            editor.putString(USER_SERVICE_GROUP_ID, service_group_id);
                            editor.putString(USER_SERVICE_GROUP_PARENT, service_group_parent);
                            editor.putString(USER_SERVICE_GROUP_TITLE_EXT, service_group_title_ext);
                            editor.putString(USER_SERVICE_GROUP_TITLE, service_group_title);
                            editor.putString(USER_SERVICE_GROUP_PARENT_ID, service_group_parent_id);
                            editor.putString(USER_NAME, name);
                            editor.putString(LOGIN_USER_NAME, loginUserName);
                            editor.putString(USER_FATHER_NAME, father_name);
                            editor.putString(USER_DISTRICT, district);
                            editor.putString(USER_DOB, dob);
                            editor.putString(USER_MOBILE, mobile);
                            editor.putString(USER_CNIC, cnic_no);
                            editor.putString(USER_JOINING_DATE, joining_date);
                            editor.putString(USER_PRESENT_ADDRESS, present_address);
                            editor.putString(USER_PERMANENT_ADDRESS, permanent_address);
                            editor.putString(USER_EMAIL, email);
                            editor.putString(USER_PASSWORD, password);
                            editor.putString(USER_STATUS, user_status);
                            editor.putString(USER_CURRENT_DESIGNATION, designation);
                            editor.putString(USER_CURRENT_DESIGNATION_ID, designation_id);
                            editor.putString(USER_CURRENT_POSTED, department);
                            editor.putString(USER_CURRENT_POSTED_DEPARTMENT_ID, department_id);
                            editor.putString(USER_CALCUALTED_SERVICE, calculatedService);
                            editor.putString(USER_IMAGE, imageString);

                            editor.putString(USER_LOGIN_DATETIME, loginDateTime);
                            editor.putString(USER_LOGOUT_DATETIME, logoutDateTime);

                            editor.putString(ALL_USERS_IPMS_JSON,users_ipms_list);

                            editor.putString(USER_ID_ATS, user_id);
                            editor.putString(USER_NAME_ATS, user_name);

                            editor.putBoolean(IS_USER_LOGIN,true);
                            // Synchronous commit before navigation, for the same reason as in
                            // requestLogin.
                            editor.commit();

                            startDashboardActivity();

                        } else {
                            showCrouton(R.color.not_connected, "Login failed, try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        showCrouton(R.color.not_connected, "Login failed, try again");

                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();

                progressDialogFragment.dismiss();

                showCrouton(R.color.not_connected, "Login failed, try again");

            }
        }) {
            // Volley sends this map as a form-encoded POST body: the two IPMS_AUTHENTICATION
            // values plus both ids.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("public_key", IPMS_AUTHENTICATION[0]);
                params.put("hash", IPMS_AUTHENTICATION[1]);
                params.put("department_id", department_id);
                params.put("designation_id", designation_id);

                return params;
            }
        };

        // Caching is off, so each attempt reaches the server. The timeout starts at 25 seconds,
        // with Volley's default retry count and backoff multiplier.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Stores the 25 profile fields named by USER_DETAIL_ARRAY from an already-parsed object.
     * Unlike the other paths, it writes no session dates, ATS ids or login username, and a missing
     * key shows a connection message with nothing committed.
     */
    public void login_success_from_hr(JSONObject jsonObj) {
        try {
            String user_id = jsonObj.getString(USER_DETAIL_ARRAY[0]);
            String pNo = jsonObj.getString(USER_DETAIL_ARRAY[1]);
            String service_group_id = jsonObj.getString(USER_DETAIL_ARRAY[2]);
            String service_group_parent = jsonObj.getString(USER_DETAIL_ARRAY[3]);
            String service_group_title_ext = jsonObj.getString(USER_DETAIL_ARRAY[4]);
            String service_group_title = jsonObj.getString(USER_DETAIL_ARRAY[5]);
            String service_group_parent_id = jsonObj.getString(USER_DETAIL_ARRAY[6]);
            String name = jsonObj.getString(USER_DETAIL_ARRAY[7]);
            String father_name = jsonObj.getString(USER_DETAIL_ARRAY[8]);
            String district = jsonObj.getString(USER_DETAIL_ARRAY[9]);
            String dob = jsonObj.getString(USER_DETAIL_ARRAY[10]);
            String mobile = jsonObj.getString(USER_DETAIL_ARRAY[11]);
            String cnic_no = jsonObj.getString(USER_DETAIL_ARRAY[12]);
            String joining_date = jsonObj.getString(USER_DETAIL_ARRAY[13]);
            String present_address = jsonObj.getString(USER_DETAIL_ARRAY[14]);
            String permanent_address = jsonObj.getString(USER_DETAIL_ARRAY[15]);
            String email = jsonObj.getString(USER_DETAIL_ARRAY[16]);
            String password = jsonObj.getString(USER_DETAIL_ARRAY[17]);
            String user_status = jsonObj.getString(USER_DETAIL_ARRAY[18]);
            String designation_title = jsonObj.getString(USER_DETAIL_ARRAY[19]);
            String department = jsonObj.getString(USER_DETAIL_ARRAY[20]);
            String calculatedService = jsonObj.getString(USER_DETAIL_ARRAY[21]);
            String department_id = jsonObj.getString(USER_DETAIL_ARRAY[22]);
            String designation_id = jsonObj.getString(USER_DETAIL_ARRAY[23]);
            String imageString = jsonObj.getString(USER_DETAIL_ARRAY[24]);

            SharedPreferences pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(USER_ID, user_id);
            editor.putString(USER_PERSONNEL_NO, pNo);
            editor.putString(USER_SERVICE_GROUP_ID, service_group_id);
            editor.putString(USER_SERVICE_GROUP_PARENT, service_group_parent);
            editor.putString(USER_SERVICE_GROUP_TITLE_EXT, service_group_title_ext);
            editor.putString(USER_SERVICE_GROUP_TITLE, service_group_title);
            editor.putString(USER_SERVICE_GROUP_PARENT_ID, service_group_parent_id);
            editor.putString(USER_NAME, name);
            editor.putString(USER_FATHER_NAME, father_name);
            editor.putString(USER_DISTRICT, district);
            editor.putString(USER_DOB, dob);
            editor.putString(USER_MOBILE, mobile);
            editor.putString(USER_CNIC, cnic_no);
            editor.putString(USER_JOINING_DATE, joining_date);
            editor.putString(USER_PRESENT_ADDRESS, present_address);
            editor.putString(USER_PERMANENT_ADDRESS, permanent_address);
            editor.putString(USER_EMAIL, email);
            editor.putString(USER_PASSWORD, password);
            editor.putString(USER_STATUS, user_status);
            editor.putString(USER_CURRENT_DESIGNATION, designation_title);
            editor.putString(USER_CURRENT_DESIGNATION_ID, designation_id);
            editor.putString(USER_CURRENT_POSTED, department);
            editor.putString(USER_CURRENT_POSTED_DEPARTMENT_ID, department_id);
            editor.putString(USER_CALCUALTED_SERVICE, calculatedService);
            editor.putString(USER_IMAGE, imageString);

            editor.putBoolean(IS_USER_LOGIN,true);
            editor.commit();

            startDashboardActivity();

        } catch (JSONException e) {
            showCrouton(R.color.not_connected, "Unable to connect, try again");

        }
    }

    /**
     * Greets the user by the stored name (an empty string if absent). finish() removes the login
     * screen, so Back from the dashboard does not return here.
     */
    private void startDashboardActivity() {
        Toast.makeText(getApplicationContext(), "Welcome, " + pref.getString(USER_NAME, ""), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainDashboardActivity.class));
        finish();
    }

    /**
     * Unregisters the receiver registered in onCreate; both happen once per activity instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Inflates a new banner view for each message, tints it with the given colour resource, and
     * cancels any banner still showing so only the newest one is visible.
     */
    private void showCrouton(int color, String text) {
        View croutonView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView txtCrouton = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        txtCrouton.setText(text);

        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();
    }

    /**
     * The info dialog's OK needs no follow-up; dismissing the dialog is enough.
     */
    @Override
    public void onInfoDialogOkClick() {

    }

}
