/*
 * Lets the user edit a sub-task: it loads the tag, deliverable and CS-task choices from a server,
 * fills the form from the launching Intent's extras, and posts the edited sub-task as JSON.
 * onCreate wires the listeners and calls getData. getData's success handler fills three
 * id-to-title maps, shows the form and only then calls fill_form, so the prefill can turn stored
 * ids into titles. Choices return as display text: dialog picks through onItemClickDialog, tags
 * through onActivityResult, and dates through DatePickerDialog callbacks. On submit the titles are
 * mapped back to ids and request_edit_subtask runs. Its reply triggers getDashboardData, which
 * opens SubTaskActivity with task counts and closes this screen.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.allelor.custom_views.RowLayout;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.SingleChoiceDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SingleChoiceDialogListener so that the single-choice dialogs opened by showCsTasks
 * and showDeliverables can report the picked item back through onItemClickDialog.
 */
public class EditSubTaskActivity extends AppCompatActivity implements SingleChoiceDialogFragment.SingleChoiceDialogListener{
    /**
     * User preferences. USER_ID_ATS is read for every request and for the submitted JSON, and
     * getDashboardData writes the refresh_ats_db flag here.
     */
    private SharedPreferences pref;
    /**
     * layout_progress, layout_error and layout_new_task are the three screen states. showProgress,
     * showError and showAddForm each make exactly one of them visible.
     */
    private LinearLayout layout_new_task, layout_error, layout_progress,layout_cs_directions,layout_deliverables,layout_assign_date,layout_due_date;
    /**
     * Shared between request_edit_subtask, which creates and shows it, and getDashboardData, which
     * dismisses it. The second method therefore depends on the first having run.
     */
    private CustomProgressDialogFragment progressDialog;
    private Crouton crouton;
    private RowLayout layout_tags;
    private DatePickerDialog datePickerDialog;
    private AppCompatButton btn_add_task;
    /**
     * Each map goes from server id to display title. LinkedHashMap keeps the server's order, so
     * the index a dialog reports matches the position in values(). getData only puts entries, so
     * repeating it with the same ids overwrites entries rather than duplicating them.
     */
    private LinkedHashMap<String,String> list_cs_tasks = new LinkedHashMap<>(), list_deliverables = new LinkedHashMap<>(),list_tags = new LinkedHashMap<>();
    /**
     * Raw tags array from the last getData response, passed as a string to MultiCheckListActivity.
     * It is null until a response has been parsed.
     */
    private JSONArray tagsArray;
    /**
     * Index of the item last picked in each dialog, handed back to the dialog when it opens again.
     * They start at -1 and are set only in onItemClickDialog.
     */
    private int cs_task_checked_id = -1,deliverable_checked_id = -1;
    /**
     * Holds tag ids, the keys of list_tags, not titles. addTags turns each id into its title, and
     * the list is sent as-is in the "tags" JSON field.
     */
    private ArrayList<String> selected_tags = new ArrayList<>();
    private RelativeLayout crouton_view;
    private TextInputLayout inputLayout_task_title,inputLayout_task_detail;
    private EditText txt_task_title,txt_task_detail;
    private TextView txt_cs_task,txt_deliverable,txt_assign_date,txt_due_date;
    private ImageButton btn_add_tags,btn_drop_cs_task,btn_drop_deliverable,btn_drop_assign_date,btn_drop_due_date;
    /**
     * Set at submit time from the displayed titles. cs_task_id is assigned only when link_type is
     * 2, so otherwise it keeps its current value, which is null until a CS submit.
     */
    private String cs_task_id = null,deliverable_id = null;
    private TextView txtError;
    private Button btnRetry,btnRefresh;
    private static int USER_CODE = 22;
    /**
     * Request code for the tag picker; onActivityResult handles only this code.
     */
    private static int TAG_CODE = 11;
    /**
     * link_type is 1 for own direction and 2 for CS direction, kept in step by the radio group
     * listener. user_type stays 1 here and is always sent as the string "1".
     */
    private int link_type = 1,user_type = 1;
    private RadioGroup rbtn_group_cs_own_direction;
    /**
     * Extras of the launching Intent, possibly null. fill_form reads the prefill values from it,
     * and submit reads activity_id.
     */
    private Bundle b;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sub_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        b = getIntent().getExtras();

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        rbtn_group_cs_own_direction = (RadioGroup) findViewById(R.id.rbtn_group_cs_own);
        // Keeps link_type and the CS-task row in step. Choosing own direction hides the row and
        // sets 1; choosing CS direction shows it and sets 2. fill_form's setChecked also fires
        // this listener.
        rbtn_group_cs_own_direction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtn_own_direction) {
                    link_type = 1;
                    layout_cs_directions.setVisibility(View.GONE);
                } else if (checkedId == R.id.rbtn_cs_direction) {
                    layout_cs_directions.setVisibility(View.VISIBLE);
                    link_type = 2;
                }
            }
        });
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        layout_new_task = (LinearLayout) findViewById(R.id.layout_add_subtask);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry reruns the whole load, including the progress view and a fresh request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);
        inputLayout_task_title = (TextInputLayout) findViewById(R.id.inputLayout_task_title);
        inputLayout_task_detail = (TextInputLayout) findViewById(R.id.inputLayout_task_detail);
        txt_task_title = (EditText) findViewById(R.id.txt_task_title);
        txt_task_detail = (EditText) findViewById(R.id.txt_task_detail);
        txt_cs_task = (TextView) findViewById(R.id.txt_cs_task);
        txt_deliverable = (TextView) findViewById(R.id.txt_deliverable);
        txt_assign_date = (TextView) findViewById(R.id.txt_assign_date);
        txt_due_date = (TextView) findViewById(R.id.txt_due_date);

        layout_cs_directions = (LinearLayout) findViewById(R.id.layout_cs_direction);
        // The whole row and its drop-down button (set below) both open the same picker, so either
        // tap behaves the same.
        layout_cs_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCsTasks();
            }
        });
        layout_deliverables = (LinearLayout) findViewById(R.id.layout_deliverable);
        layout_deliverables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeliverables();
            }
        });
        layout_assign_date = (LinearLayout) findViewById(R.id.layout_assign_date);
        layout_assign_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssignDateDialog();
            }
        });
        layout_due_date = (LinearLayout) findViewById(R.id.layout_due_date);
        layout_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDueDateDialog();
            }
        });
        btn_drop_cs_task = (ImageButton) findViewById(R.id.btn_drop_cs_task);
        btn_drop_cs_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCsTasks();
            }
        });

        btn_drop_deliverable= (ImageButton) findViewById(R.id.btn_drop_deliverable);
        btn_drop_deliverable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeliverables();
            }
        });

        btn_drop_assign_date=(ImageButton) findViewById(R.id.btn_drop_assign_date);
        btn_drop_assign_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssignDateDialog();
            }
        });
        btn_drop_due_date= (ImageButton) findViewById(R.id.btn_drop_due_date);
        btn_drop_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDueDateDialog();
            }
        });

        btn_add_tags = (ImageButton) findViewById(R.id.btn_add_tags);
        // Sends the full tag list as JSON plus is_prev. When tags are already chosen, it also
        // sends their ids under "previous" with is_prev set to true. The result returns through
        // onActivityResult with TAG_CODE.
        btn_add_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditSubTaskActivity.this, MultiCheckListActivity.class);
                Bundle b = new Bundle();
                b.putString("list",tagsArray.toString());
                b.putString("tag","tags");
                b.putBoolean("is_prev",false);
                if(selected_tags.size() > 0){
                    b.putStringArrayList("previous",selected_tags);
                    b.putBoolean("is_prev",true);
                }
                intent.putExtras(b);
                startActivityForResult(intent, TAG_CODE);
            }
        });
        layout_tags = (RowLayout) findViewById(R.id.layout_items_tags);
        btn_add_task = (AppCompatButton) findViewById(R.id.btn_add_task);
        // The checks run in order and the first failure shows its message and returns, so one tap
        // reports at most one problem. A pick field counts as unset while its TextView still shows
        // the exact placeholder text compared here. Detail is checked last, after the date fields.
        btn_add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validate_task_title()) {
                    return;
                } else if (selected_tags.size() == 0) {
                    Snackbar.make(crouton_view, "Select tags", Snackbar.LENGTH_LONG).show();
                    return;
                }else if(txt_deliverable.getText().toString().equals("Select deliverable")){
                    Snackbar.make(crouton_view, "Select task deliverable", Snackbar.LENGTH_LONG).show();
                    return;
                }else if(txt_assign_date.getText().toString().equals("Select assign date")){
                    Snackbar.make(crouton_view, "Select task assignment date", Snackbar.LENGTH_LONG).show();
                    return;
                }else if(txt_due_date.getText().toString().equals("Select due date")){
                    Snackbar.make(crouton_view, "Select task due date", Snackbar.LENGTH_LONG).show();
                    return;
                }else if (!validate_task_detail()) {
                    return;
                }
                // The CS-task title is mapped back to its id only when CS direction is chosen.
                if(link_type == 2){
                    cs_task_id = Utils.getKeyFromValue(list_cs_tasks,txt_cs_task.getText().toString()).toString();
                }
                // Looks up the deliverable's id in list_deliverables from the displayed title
                // through Utils.getKeyFromValue, then takes its string form.
                deliverable_id = Utils.getKeyFromValue(list_deliverables,txt_deliverable.getText().toString()).toString();
                Log.i("assign_date",txt_assign_date.getText().toString());
                Log.i("due_date",txt_due_date.getText().toString());

                // Values have mixed types: activity_id and user_id are ints, tags is the ArrayList
                // of ids, and the rest are strings. JSONObject wraps them, and the whole object
                // becomes one "data" form field in request_edit_subtask.
                HashMap<String,Object> params = new HashMap<>();
                params.put("activity_id",b.getInt("activity_id"));
                params.put("parent_id","1");
                params.put("title",txt_task_title.getText().toString());
                params.put("tags",selected_tags);
                params.put("link_type",String.valueOf(link_type));
                params.put("cs_task_id",cs_task_id);
                params.put("user_type",String.valueOf(user_type));
                params.put("deliverable_id",deliverable_id);
                // Each date text is passed to Utils.formattedDateFromString together with the
                // "MMMM dd, yyyy" display pattern and the "yyyy-MM-dd" pattern. The display
                // pattern is the same one the pickers write and showAssignDateDialog parses.
                params.put("assignment_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_assign_date.getText().toString()));
                params.put("due_date", Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd",txt_due_date.getText().toString()));
                params.put("description",txt_task_detail.getText().toString());
                // Needs a numeric user id stored in preferences; Integer.parseInt throws
                // NumberFormatException on anything else.
                params.put("user_id",Integer.parseInt(pref.getString(UserDetails.USER_ID_ATS,"")));
                JSONObject jsonObject = new JSONObject(params);
                Log.i("params",jsonObject.toString());
                request_edit_subtask(EditSubTaskActivity.this, jsonObject.toString());

            }
        });

        getData();
    }
    /**
     * Shows a non-cancellable progress dialog and POSTs the JSON string as the "data" field. On
     * success the dialog stays up, because getDashboardData continues the flow and dismisses it.
     * On failure it is dismissed with no message.
     */
    private void request_edit_subtask(final Context context, final String param_data){
        progressDialog = CustomProgressDialogFragment.newInstance("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "add_task_dialog");
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/atrack/activities/store_task",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any non-null body counts as success; the body is only logged and is not
                        // checked.
                        if (response != null) {
                            Log.i("add_sub_task_response",response);
                            getDashboardData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("data", param_data);
                params.put("from_mobile", "1");
                return params;
            }
        };

        // Caching is off so each submit reaches the server. The 20000 ms timeout uses Volley's
        // default retry count and backoff multiplier.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }
    /**
     * Runs only after request_edit_subtask succeeds and uses the progress dialog it opened. No
     * custom retry policy is set, so Volley's default applies.
     */
    private void getDashboardData(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/employees/portal/v1/dashboard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        if (response1 != null) {
                            Log.i("dashboard_response", response1);

                            try {
                                JSONObject jsonObject = new JSONObject(response1);
                                JSONArray sub_tasks = jsonObject.getJSONArray("sub_tasks");

                                int completed = 0, total = 0,pending = 0;
                                // Only a non-empty sub_tasks list dismisses the progress dialog,
                                // opens SubTaskActivity and closes this screen. An empty list
                                // leaves this activity as it is.
                                if (sub_tasks.length() > 0) {
                                    total = sub_tasks.length();
                                    // A task counts as completed only when "assigned" is nonzero
                                    // and "status_f" equals 0; every other task is skipped. For
                                    // example, tasks {assigned 1, status_f 0}, {assigned 0,
                                    // status_f 0} and {assigned 1, status_f 2} give total 3,
                                    // completed 1 and pending 2.
                                    for (int i = 0; i < sub_tasks.length(); i++) {
                                        JSONObject task = sub_tasks.getJSONObject(i);
                                        if (task.getInt("assigned") == 0) {
                                            continue;
                                        } else if (task.getInt("status_f") != 0) {
                                            continue;
                                        } else {
                                            completed += 1;
                                        }
                                    }
                                    progressDialog.dismiss();
                                    pending = total-completed;
                                    Intent intent = new Intent(EditSubTaskActivity.this, SubTaskActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("total_subtasks", total);
                                    b.putInt("completed_subtasks",completed);
                                    b.putInt("pending_subtasks",pending);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    // commit() writes the refresh flag synchronously, so it is
                                    // stored before this activity finishes.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("refresh_ats_db",true);
                                    editor.commit();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                showCrouton(R.color.not_connected, "Unable to connect");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                return params;
            }
        };
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }
    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Only an exactly empty string fails, so text made only of spaces passes. On success the
     * earlier error is cleared by disabling it.
     */
    private boolean validate_task_title() {
        if (txt_task_title.getText().toString().equals("")) {
            inputLayout_task_title.setError("Task title required");
            requestFocus(txt_task_title);
            return false;
        } else {
            inputLayout_task_title.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Same rule as the title check, applied to the detail field and its input layout.
     */
    private boolean validate_task_detail() {
        if (txt_task_detail.getText().toString().equals("")) {
            inputLayout_task_detail.setError("Task detail required");
            requestFocus(txt_task_detail);
            return false;
        } else {
            inputLayout_task_detail.setErrorEnabled(false);
        }
        return true;
    }
    private void showDeliverables(){
        // Lists titles in server order with the last picked index preselected. The "deliverables"
        // tag tells onItemClickDialog which field to update.
        SingleChoiceDialogFragment alertDialog = SingleChoiceDialogFragment.newInstance("Select Deliverable", list_deliverables.values().toArray(new CharSequence[list_deliverables.size()]), deliverable_checked_id,"deliverables");
        alertDialog.show(getSupportFragmentManager(), "deliverables");
    }
    /**
     * Opens on today's date, or on the displayed assign date when one is set and parses. On a
     * ParseException it falls back to today. SimpleDateFormat here uses the default locale's month
     * names.
     */
    private void showAssignDateDialog() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        if(!txt_assign_date.getText().toString().equals("Select assign date")) {
            try {
                now.setTime(sdf.parse(txt_assign_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String year_date = String.valueOf(year);
                        String month_date = Utils.months[monthOfYear];
                        String day_date = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            day_date = "0" + day_date;
                        }
                        txt_assign_date.setText(month_date + " " + day_date + ", " + year_date);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.show(getFragmentManager(), "date_assign");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAG_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra("result");
                // Makes a fresh copy of the returned ids, so selected_tags does not share the list
                // returned by the Intent.
                selected_tags = new ArrayList<>(result.size());
                selected_tags.addAll(result);
                // Clears the old chips first so the row shows exactly the new selection, in the
                // order it was returned.
                layout_tags.removeAllViews();
                for(int i = 0;i<result.size();i++){
                    Log.i("id",result.get(i));
                    layout_tags.addView(addTags(this,result.get(i)));
                }
            } else if(resultCode == RESULT_CANCELED){
                Log.i("result","cancelled");
                if(data != null && data.getStringExtra("message") != null){
                    Toast.makeText(getApplicationContext(),data.getStringExtra("message"),Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Builds one tag chip whose label is the tag's title; tapping it shows the title in a toast.
     * The id must be a key of list_tags, filled by getData, because a missing key gives null and
     * toString then throws.
     */
    private View addTags(Context ctx, String id) {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.layout_items_list_row, null);
        LinearLayout layout_relative = (LinearLayout) v.findViewById(R.id.layout_item);
        layout_relative.setClickable(true);
        layout_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),list_tags.get(id).toString(),Toast.LENGTH_LONG).show();
            }
        });
        TextView txt_title = (TextView) layout_relative.findViewById(R.id.txt_title);
        txt_title.setText(list_tags.get(id).toString());
        return v;
    }
    /**
     * Opens the due-date picker on the displayed assign date. setMinDate blocks any earlier day,
     * so the due date cannot come before the assignment date. If parsing fails, the picker opens
     * on the current time and that becomes the minimum.
     */
    private void showDueDateDialog() {
        if(txt_assign_date.getText().equals("Select assign date")){
            Snackbar.make(crouton_view, "Select task assign date", Snackbar.LENGTH_LONG).show();
            return;
        }
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            now.setTime(sdf.parse(txt_assign_date.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String year_date = String.valueOf(year);
                        String month_date = Utils.months[monthOfYear];
                        String day_date = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            day_date = "0" + day_date;
                        }
                        txt_due_date.setText(month_date + " " + day_date + ", " + year_date);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setMinDate(now);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.show(getFragmentManager(), "date_due");
    }
    private void showCsTasks() {
        // Lists CS-task titles in server order with the last picked index preselected; the
        // "cs_tasks" tag routes the result in onItemClickDialog.
        SingleChoiceDialogFragment alertDialog = SingleChoiceDialogFragment.newInstance("CS Tasks", list_cs_tasks.values().toArray(new CharSequence[list_cs_tasks.size()]), cs_task_checked_id,"cs_tasks");
        alertDialog.show(getSupportFragmentManager(), "cs_tasks");
    }
    /**
     * Switches to the progress view and loads the choice lists. getJSONArray throws when any of
     * "tags", "deliverables" or "cs_tasks" is missing, which goes to the catch block. If all three
     * arrays are empty, the error view is shown instead of the form.
     */
    public void getData() {
        showProgress();
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/activities/sub_task_extra_mobile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                tagsArray = jsonObject.getJSONArray("tags");
                                JSONArray list_deliverables_array = jsonObject.getJSONArray("deliverables");
                                JSONArray list_cs_tasks_array = jsonObject.getJSONArray("cs_tasks");

                                if(tagsArray.length() > 0  || list_deliverables_array.length() > 0 || list_cs_tasks_array.length() > 0){
                                    if(tagsArray.length() > 0){
                                        for(int i = 0;i<tagsArray.length();i++){
                                            JSONObject obj = tagsArray.getJSONObject(i);
                                            list_tags.put(obj.getString("tag_id"),obj.getString("tag_title"));
                                        }
                                    }

                                    if(list_deliverables_array.length() > 0){
                                        for(int i=0;i<list_deliverables_array.length();i++){
                                            JSONObject obj = list_deliverables_array.getJSONObject(i);
                                            list_deliverables.put(obj.getString("deliverable_id"),obj.getString("deliverable_title"));
                                        }
                                    }
                                    if(list_cs_tasks_array.length() > 0){
                                        for(int i=0;i<list_cs_tasks_array.length();i++){
                                            JSONObject obj = list_cs_tasks_array.getJSONObject(i);
                                            list_cs_tasks.put(obj.getString("task_id"),obj.getString("task_title"));
                                        }
                                    }
                                    // Puts the first CS-task title in the field as the default
                                    // choice. The CS-direction radio button is shown only when at
                                    // least one CS task exists.
                                    if(list_cs_tasks.size() > 0) {
                                        CharSequence[] cs_tasks = list_cs_tasks.values().toArray(new CharSequence[list_cs_tasks.size()]);
                                        txt_cs_task.setText(cs_tasks[0]);
                                        RadioButton cs_direction = (RadioButton) findViewById(R.id.rbtn_cs_direction);
                                        cs_direction.setVisibility(View.VISIBLE);
                                    }else {
                                        RadioButton cs_direction = (RadioButton) findViewById(R.id.rbtn_cs_direction);
                                        cs_direction.setVisibility(View.GONE);
                                    }
                                    // The form is shown before fill_form, and fill_form needs
                                    // list_tags and list_cs_tasks loaded to turn ids into titles.
                                    showAddForm();
                                    fill_form();
                                }else{
                                    showError("Unable to connect");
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
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Authenticates with the IPMS_AUTHENTICATION pair, unlike the other two requests,
                // which send PUBLIC_KEY and HASH.
                params.put("public_key",UserDetails.IPMS_AUTHENTICATION[0]);
                params.put("hash",UserDetails.IPMS_AUTHENTICATION[1]);
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS,""));
                return params;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Copies the values passed by the caller into the form. Title, detail and both dates are set
     * even when their extras are absent, and the deliverable only when present. Tag chips are
     * appended to what layout_tags already holds.
     */
    private void fill_form(){
        if(b != null){
            String activity_id = String.valueOf(b.getInt("activity_id"));
            String title = b.getString("title");
            String detail = b.getString("detail");
            String assign_date = b.getString("assign_date");
            String due_date = b.getString("due_date");
            String deliverable = b.getString("deliverable");

            txt_task_title.setText(title);
            txt_task_detail.setText(detail);
            if(deliverable != null)
                txt_deliverable.setText(deliverable);
            txt_assign_date.setText(assign_date);
            txt_due_date.setText(due_date);

            String[] tags = b.getStringArray("tags");
            if(tags != null) {
                selected_tags = new ArrayList<>();
                for (int i = 0; i < tags.length; i++) {
                    selected_tags.add(tags[i]);
                    layout_tags.addView(addTags(EditSubTaskActivity.this, tags[i]));
                }
            }
            String cs_task_id = b.getString("cs_task_id");
            // Checking the CS radio button fires the group listener, which sets link_type to 2 and
            // shows the CS row. The stored id must be a key of list_cs_tasks for the title lookup
            // to succeed.
            if(cs_task_id != null){
                RadioButton rbtn_cs = (RadioButton) findViewById(R.id.rbtn_cs_direction);
                rbtn_cs.setChecked(true);
                txt_cs_task.setText(list_cs_tasks.get(cs_task_id).toString());
            }
        }
    }
    /**
     * Shows one message bar over crouton_view, colored by the given color resource. Any bar still
     * showing is cancelled first, so only the latest message stays on screen.
     */
    private void showCrouton(int id, String message) {
        View inflatedView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) inflatedView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(id));
        TextView txtInfoCrouton = (TextView) inflatedView.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, inflatedView, crouton_view);
        crouton.show();
    }
    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting, and
     * false when neither exists or is up.
     */
    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        Boolean isMobileConn = false;
        Boolean isWifiConn = false;

        isMobileConn = networkInfo != null && networkInfo.isConnectedOrConnecting();

        isWifiConn = wifi != null && wifi.isConnectedOrConnecting();
        return isMobileConn || isWifiConn;
    }
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_new_task.setVisibility(View.GONE);
    }

    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_new_task.setVisibility(View.GONE);
    }

    /**
     * Leaves all three panels hidden; the message text is not displayed.
     */
    public void showEmpty(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_task.setVisibility(View.GONE);
    }

    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_new_task.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClickDialog(CharSequence item, int checkedItem, String tag) {
        if(tag.equals("cs_tasks")){
            txt_cs_task.setText(item.toString());
            cs_task_checked_id = checkedItem;
        }
        if(tag.equals("deliverables")){
            txt_deliverable.setText(item.toString());
            deliverable_checked_id = checkedItem;
        }
    }
}
