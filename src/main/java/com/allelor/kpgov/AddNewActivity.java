/*
 * Collects a title, description, due date and tags for a new top-level activity and posts them to
 * the activity store endpoint. The due date can only be filled from a date picker, and tags are
 * chosen in TagsActivity, which keeps them in shared preferences. onResume reads them back to
 * build the label, and the request body reads them again when it is sent. The Create button checks
 * the title and due date before createActivity() posts the form. On success the stored tag
 * selection is cleared and ActivityTrackerActivity is brought forward.
 */
package com.allelor.kpgov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewActivity extends AppCompatActivity {
    private TextInputLayout inputLayout_activity_title, inputLayout_activity_desc;
    private TextView txt_tags;
    private EditText txt_activity_title, txt_activity_desc,txt_activity_due_date;
    private AppCompatButton btn_create_activity;
    private ImageButton btn_drop_due_date;
    private LinearLayout layout_btn_add_tag;
    /**
     * Indexed by the zero-based month from the picker, and the names must match the "MMMM" pattern
     * that getParams uses to parse the due date back.
     */
    private String[] months = { "January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December" };
    private DatePickerDialog datePickerDialog;
    private Crouton crouton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the keyboard hidden when the screen opens, so the form starts without focusing a
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //getting instance of views
        inputLayout_activity_title =  findViewById(R.id.inputLayout_activity_title);
        inputLayout_activity_desc = findViewById(R.id.inputLayout_activity_desc);
        txt_activity_title = findViewById(R.id.txt_activity_title);
        txt_activity_desc = findViewById(R.id.txt_activity_desc);
        txt_activity_due_date =  findViewById(R.id.txt_activity_due_date);
        // Tapping the due date field or the drop button both open the same picker, and the picker
        // is the only place that writes this field.
        txt_activity_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendar();

            }
        });
        btn_drop_due_date = findViewById(R.id.btn_drop_due_date);
        btn_drop_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendar();
            }
        });
        txt_tags = findViewById(R.id.txt_tags);
        layout_btn_add_tag = findViewById(R.id.layout_btn_add_tag);
        layout_btn_add_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TagsActivity stores the chosen tags in shared preferences, and onResume shows
                // them when this screen returns.
                Intent intent = new Intent(
                        AddNewActivity.this , TagsActivity.class);

                startActivity(intent);
            }
        });
        btn_create_activity = (AppCompatButton) findViewById(R.id.btn_create_activity);
        btn_create_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is trimmed, so a title of only spaces is rejected; the due date is not
                // trimmed because only the picker sets its text.
                if (txt_activity_title.getText().toString().trim().equals("")) {
                    inputLayout_activity_title.setError("Activity title required");
                    return;
                }
                // Clears an error left from an earlier failed tap once the title is filled in.
                inputLayout_activity_title.setErrorEnabled(false);
                if (txt_activity_due_date.getText().toString().equals("")) {
                    txt_activity_due_date.setError("Select due date");
                    return;
                }
                createActivity();
            }
        });


    }
    @Override
    protected void onResume() {
        // onResume runs both on first display and on every return from TagsActivity, so the label
        // always reflects the stored selection.
        super.onResume();
        // Shows the tags chosen in TagsActivity.
        List<String> titles = new ArrayList<>();
        JSONArray tags = selectedTags();
        for (int i = 0; i < tags.length(); i++) {
            // Shows the field named by TAG_ARRAY[1] of each stored tag object; an empty selection
            // falls back to "Add tags".
            titles.add(tags.optJSONObject(i).optString(UserDetails.TAG_ARRAY[1]));
        }
        txt_tags.setText(titles.isEmpty() ? "Add tags" : TextUtils.join(", ", titles));
    }

    /**
     * A missing preference becomes "[]" and malformed JSON is replaced by an empty array, so
     * callers always get an array and never null.
     */
    private JSONArray selectedTags() {
        try {
            return new JSONArray(getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE)
                    .getString(TagsActivity.SELECTED_TAGS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Sends the form to the store path as an activity (no parent); on success the activity tracker
     * opens again with the new activity listed.
     */
    private void createActivity() {
        final SharedPreferences pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        final CustomProgressDialogFragment progressDialog = CustomProgressDialogFragment.newInstance("Please wait...");
        // A non-cancelable dialog keeps the user on this screen until the request finishes, so
        // Create cannot be tapped twice.
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "create_activity");
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/atrack/activities/store_task",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject reply = new JSONObject(response);
                            // The reply must carry a boolean "error". If it is missing or the body
                            // is not JSON, a JSONException is thrown and the generic connection
                            // toast is shown.
                            if (reply.getBoolean("error")) {
                                Utils.showToast(AddNewActivity.this, reply.getString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            Utils.showToast(AddNewActivity.this, "Unable to connect, try again");
                            return;
                        }
                        // commit() writes synchronously, so the next new activity starts with no
                        // tags selected.
                        pref.edit().remove(TagsActivity.SELECTED_TAGS).commit();
                        // With CLEAR_TOP, an existing tracker in the back stack has the screens
                        // above it closed and is reused; finish() also removes this form.
                        startActivity(new Intent(AddNewActivity.this, ActivityTrackerActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                Utils.showToast(AddNewActivity.this, "Unable to connect, try again");
            }
        }) {
            // Volley calls this while building the form-encoded POST body, so the fields are read
            // at send time, and "data" carries the whole form as one JSON string.
            @Override
            protected Map<String, String> getParams() {
                JSONObject data = new JSONObject();
                JSONArray tags = new JSONArray();
                JSONArray selected = selectedTags();
                for (int i = 0; i < selected.length(); i++) {
                    // Only the field named by TAG_ARRAY[0] of each selected tag is sent, while
                    // onResume displays TAG_ARRAY[1].
                    tags.put(selected.optJSONObject(i).optString(UserDetails.TAG_ARRAY[0]));
                }
                try {
                    data.put("parent_id", JSONObject.NULL);
                    data.put("title", txt_activity_title.getText().toString());
                    data.put("description", txt_activity_desc.getText().toString());
                    // Converts the picker text back to ISO form, e.g. "March 5, " plus a year Y
                    // becomes "Y-03-05".
                    data.put("due_date", Utils.formattedDateFromString("MMMM d, yyyy", "yyyy-MM-dd",
                            txt_activity_due_date.getText().toString()));
                    data.put("tags", tags);
                    data.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("data", data.toString());
                params.put("from_mobile", "1");
                return params;
            }
        };
        // Caching is turned off, so every submit goes to the server.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    //display calendar to set due date
    public void showCalendar(){
        // This same calendar is the initial selection and the minimum date, so days before today
        // cannot be picked.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // The picker's month is zero-based, so month 2 and day 5 give "March 5, "
                        // followed by the year.
                        String date = months[month]+" " + day +", "+year;
                        txt_activity_due_date.setText(date);
                        // Moves focus off the date field after a pick.
                        btn_drop_due_date.requestFocus();
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
        datePickerDialog.vibrate(false);
        datePickerDialog.setMinDate(now);
        datePickerDialog.show(getFragmentManager(), "date_dialog");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the form without saving anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
