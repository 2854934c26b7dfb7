/*
 * Builds and submits a form for a new sub-task. onCreate binds the widgets and calls getData,
 * which posts for tags, deliverables, CS tasks and two user lists, fills the id-to-title maps and
 * then swaps the progress panel for the form. Tags and users are picked in MultiCheckListActivity
 * and come back as ids through onActivityResult. The deliverable and CS task come from
 * single-choice dialogs that report to onItemClickDialog, and the two dates come from pickers. The
 * add button validates the form, packs it into one JSON string and calls request_add_subtask; on
 * success getDashboardData counts sub-tasks, opens SubTaskActivity, sets a refresh flag and
 * finishes this screen.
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
 * The listeners share state through fields. The maps hold id-to-title pairs from getData, the two
 * selected lists hold ids chosen in MultiCheckListActivity, and link_type, user_type and
 * userWithin mirror the two radio groups.
 */
@SuppressWarnings("deprecation")
public class AddSubTaskActivity extends AppCompatActivity implements
		SingleChoiceDialogFragment.SingleChoiceDialogListener{

	private CustomProgressDialogFragment progressDialog;
	private SharedPreferences pref;
	private DatePickerDialog datePickerDialog;
	private LinearLayout layout_progress,layout_error,layout_new_task,layout_cs_directions,layout_due_date;
	private RowLayout layout_tags,layout_users;
	private LinearLayout layout_assign_date,layout_deliverables;
	private TextView txtError,txt_assign_date,txt_due_date,txt_cs_task,txt_deliverable;
	private RadioGroup rbtn_group_cs_own_direction,rbtn_group_users;
	private AppCompatButton btn_add_task;
	private ImageButton btn_drop_cs_task,btn_drop_deliverable,btn_drop_assign_date,btn_drop_due_date
			,btn_add_tags,btn_add_users;
	private Button btnRetry,btnRefresh;
	private EditText txt_task_title,txt_task_detail;
	private TextInputLayout inputLayout_task_title,inputLayout_task_detail;
	/**
	 * Each map is keyed by id with the title as value. LinkedHashMap keeps the server's order, so
	 * the index a single-choice dialog reports matches the order of the values() array used to
	 * build its items.
	 */
	private LinkedHashMap<String,String> list_cs_tasks = new LinkedHashMap<>();
	private LinkedHashMap<String,String> list_deliverables = new LinkedHashMap<>();
	private LinkedHashMap<String,String> list_tags = new LinkedHashMap<>();
	private LinkedHashMap<String,String> list_users_within = new LinkedHashMap<>();
	private LinkedHashMap<String,String> list_users_out = new LinkedHashMap<>();
	private Crouton crouton;
	private RelativeLayout crouton_view;

	/**
	 * Raw arrays kept from the getData reply. The tag array and one of the two user arrays are
	 * handed on whole to MultiCheckListActivity.
	 */
	private JSONArray tagsArray,usersWithinArray,usersOutArray;
	/**
	 * Index of the row to check when a dialog reopens. The CS task starts at 0 because getData
	 * puts the first task's title into txt_cs_task. The deliverable starts at -1 while its text
	 * still holds the placeholder.
	 */
	private int cs_task_checked_id = 0;
	private int deliverable_checked_id = -1;
	/**
	 * Request codes that let onActivityResult tell the tag picker's result from the user picker's.
	 */
	private static int TAG_CODE = 11;
	private static int USER_CODE = 22;
	private ArrayList<String> selected_tags = new ArrayList<>();
	private ArrayList<String> selected_users = new ArrayList<>();
	/**
	 * link_type is 1 for own direction and 2 for CS direction. user_type is 1 within the
	 * department and 2 across it. userWithin decides which user map names the chips.
	 */
	private boolean userWithin = true;
	private int link_type = 1;
	private int user_type = 1;
	/**
	 * Both ids are filled from the shown titles just before sending; cs_task_id is set only when
	 * link_type is 2.
	 */
	private String cs_task_id = null;
	private String deliverable_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sub_task);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// These preferences supply the user id sent with every request. They also carry the user
		// list to the picker and the refresh flag set after a submit.
		pref = getSharedPreferences(UserDetails.USER_PREFERENCES,MODE_PRIVATE);
		rbtn_group_cs_own_direction = (RadioGroup)findViewById(R.id.rbtn_group_cs_own);
		rbtn_group_cs_own_direction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing CS direction reveals the CS task row and own direction hides it; with
				// link_type 1 the add handler skips the CS task lookup.
				if(checkedId == R.id.rbtn_own_direction){
					link_type = 1;
					layout_cs_directions.setVisibility(View.GONE);
				}
				else if(checkedId == R.id.rbtn_cs_direction){
					layout_cs_directions.setVisibility(View.VISIBLE);
					link_type = 2;
				}
			}
		});
		rbtn_group_users = (RadioGroup)findViewById(R.id.rbtn_group_assigned);
		rbtn_group_users.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selected ids belong to one user list only. Switching between within and across
				// departments therefore drops the chips and ids, since addUsers names chips from
				// the map that matches the current choice.
				layout_users.removeAllViews();
				selected_users.clear();
				if(checkedId == R.id.rbtn_within_dept){
					user_type = 1;
					userWithin = true;
				}
				else if(checkedId == R.id.rbtn_across_dept) {
					user_type = 2;
					userWithin = false;
				}
			}
		});
		crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
		layout_new_task = (LinearLayout) findViewById(R.id.layout_add_subtask);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		btnRetry = (Button) findViewById(R.id.error_retry);
		// Retry reruns the whole load, and getData shows the progress panel again first.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getData();
			}
		});
		txtError = (TextView) findViewById(R.id.error_text);
		inputLayout_task_title = (TextInputLayout)findViewById(R.id.inputLayout_task_title);
		inputLayout_task_detail = (TextInputLayout)findViewById(R.id.inputLayout_task_detail);
		txt_task_title = (EditText)findViewById(R.id.txt_task_title);
		txt_task_detail = (EditText)findViewById(R.id.txt_task_detail);
		txt_cs_task = (TextView)findViewById(R.id.txt_cs_task);
		txt_deliverable = (TextView)findViewById(R.id.txt_deliverable);
		txt_assign_date = (TextView)findViewById(R.id.txt_assign_date);
		txt_due_date = (TextView)findViewById(R.id.txt_due_date);

		layout_cs_directions = (LinearLayout)findViewById(R.id.layout_cs_direction);
		layout_cs_directions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCsTasks();
			}
		});
		layout_deliverables = (LinearLayout)findViewById(R.id.layout_deliverable);
		layout_deliverables.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeliverables();
			}
		});
		layout_assign_date = (LinearLayout)findViewById(R.id.layout_assign_date);
		layout_assign_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAssignDateDialog();
			}
		});
		layout_due_date = (LinearLayout)findViewById(R.id.layout_due_date);
		layout_due_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDueDateDialog();
			}
		});
		btn_drop_cs_task = (ImageButton)findViewById(R.id.btn_drop_cs_task);
		btn_drop_cs_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCsTasks();
			}
		});
		btn_drop_deliverable = (ImageButton)findViewById(R.id.btn_drop_deliverable);
		btn_drop_deliverable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeliverables();
			}
		});
		btn_drop_assign_date = (ImageButton)findViewById(R.id.btn_drop_assign_date);
		btn_drop_assign_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAssignDateDialog();
			}
		});
		btn_drop_due_date = (ImageButton)findViewById(R.id.btn_drop_due_date);
		btn_drop_due_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDueDateDialog();
			}
		});
		btn_add_tags = (ImageButton) findViewById(R.id.btn_add_tags);
		btn_add_tags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSubTaskActivity.this, MultiCheckListActivity.class);
				Bundle bundle = new Bundle();
				// The full tag array travels as a JSON string. When tags are already chosen, their
				// ids go along as "previous" and is_prev becomes true so the picker can start from
				// them.
				bundle.putString("list",tagsArray.toString());
				bundle.putString("tag","tags");
				bundle.putBoolean("is_prev",false);
				if(selected_tags.size()>0){
					bundle.putStringArrayList("previous",selected_tags);
					bundle.putBoolean("is_prev",true);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent,TAG_CODE);
			}
		});
		btn_add_users = (ImageButton)findViewById(R.id.btn_add_users);
		btn_add_users.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSubTaskActivity.this, MultiCheckListActivity.class);
				Bundle bundle = new Bundle();
				// The user array goes into preferences under "list" instead of the bundle, and the
				// bundle's "list" is left empty. commit writes synchronously, so the value is
				// stored before the picker starts.
				SharedPreferences.Editor editor =  pref.edit();
				if(userWithin)
					editor.putString("list", usersWithinArray.toString());
				else
					editor.putString("list", usersOutArray.toString());
				editor.commit();
				bundle.putString("list","");
				bundle.putString("tag","users");
				bundle.putBoolean("is_prev",false);
				if(selected_users.size()>0){
					bundle.putStringArrayList("previous",selected_users);
					bundle.putBoolean("is_prev",true);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent,USER_CODE);
			}
		});
		layout_tags = (RowLayout)findViewById(R.id.layout_items_tags);
		layout_users = (RowLayout)findViewById(R.id.layout_items_users);
		btn_add_task = (AppCompatButton)findViewById(R.id.btn_add_task);
		btn_add_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in screen order and stop at the first failure, so each tap shows at
				// most one message.
				if(!validate_task_title())
					return;
				if(selected_tags.size()==0){
					Snackbar.make(crouton_view, "Select tags", Snackbar.LENGTH_LONG).show();
					return;
				}
				if(selected_users.size()==0){
					Snackbar.make(crouton_view, "Select task users", Snackbar.LENGTH_LONG).show();
					return;
				}
				// The deliverable and both dates count as chosen once their text differs from
				// these placeholder strings, so the strings must match the layout's starting text
				// exactly.
				if(txt_deliverable.getText().toString().equals("Select deliverable")){
					Snackbar.make(crouton_view, "Select task deliverable", Snackbar.LENGTH_LONG).show();
					return;
				}
				if(txt_assign_date.getText().toString().equals("Select assign date")){
					Snackbar.make(crouton_view, "Select task assignment date", Snackbar.LENGTH_LONG).show();
					return;
				}
				if(txt_due_date.getText().toString().equals("Select due date")){
					Snackbar.make(crouton_view, "Select task due date", Snackbar.LENGTH_LONG).show();
					return;
				}
				if(!validate_task_detail())
					return;
				// The shown title and its map are passed to Utils.getKeyFromValue, and the string
				// of the result becomes the id that is sent.
				if(link_type==2){
					cs_task_id = Utils.getKeyFromValue(list_cs_tasks,
							txt_cs_task.getText().toString()).toString();
				}
				deliverable_id = Utils.getKeyFromValue(list_deliverables,
						txt_deliverable.getText().toString()).toString();
				Log.i("assign_date",txt_assign_date.getText().toString());
				Log.i("due_date",txt_due_date.getText().toString());
				// The tag and user lists go in as ArrayLists and become JSON arrays inside the
				// object. Both dates are converted from the shown "MMMM dd, yyyy" pattern to
				// "yyyy-MM-dd".
				Map<String, Object> params = new HashMap<>();
				params.put("parent_id","1");
				params.put("title",txt_task_title.getText().toString());
				params.put("tags",selected_tags);
				params.put("link_type",String.valueOf(link_type));
				params.put("cs_task_id",cs_task_id);
				params.put("user_type",String.valueOf(user_type));
				params.put("activity_users",selected_users);
				params.put("deliverable_id",deliverable_id);
				params.put("assignment_date", Utils.formattedDateFromString("MMMM dd, yyyy","yyyy-MM-dd",
						txt_assign_date.getText().toString()));
				params.put("due_date", Utils.formattedDateFromString("MMMM dd, yyyy","yyyy-MM-dd",
						txt_due_date.getText().toString()));
				params.put("description",txt_task_detail.getText().toString());
				// parseInt needs a numeric id in preferences; the empty default would throw
				// NumberFormatException, and the tap would send nothing.
				params.put("user_id",Integer.parseInt(pref.getString(UserDetails.USER_ID_ATS,"")));
				final JSONObject jsonObject = new JSONObject(params);
				Log.i("params", jsonObject.toString());
				// The whole form goes out as a single JSON string in the "data" form field.
				request_add_subtask(AddSubTaskActivity.this,jsonObject.toString());

			}
		});
		// Loading starts only after every view and listener is bound, because the reply writes
		// txt_cs_task and switches the panels.
		getData();
	}
	private void request_add_subtask(Context context, final String param_data){
		// The dialog can't be cancelled by the user. It is dismissed in the error listener, or in
		// getDashboardData once its reply or error arrives.
		progressDialog = CustomProgressDialogFragment.newInstance("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.show(getSupportFragmentManager(), "add_task_dialog");
		// The body is the form fields built in getParams; the JSON form is only one of them.
		StringRequest strReq = new StringRequest(Request.Method.POST,"https://portal.example/api/atrack/activities/store_task", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.i("add_sub_task_response", response);
					// A successful store does not close the screen. The dashboard request that
					// follows does, so the dialog stays up across both calls.
					getDashboardData();

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				progressDialog.dismiss();
				showCrouton(R.color.not_connected,"Unable to connect");
			}
		}) {

			/**
			 * Passing the request parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("public_key", UserDetails.PUBLIC_KEY);
				params.put("hash", UserDetails.HASH);
				// user_id is sent here as a string and also inside the JSON data as a number.
				params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
				params.put("data", param_data);
				params.put("from_mobile", "1");
				return params;
			}

		};
		// Adding request to request queue
		strReq.setShouldCache(false);
		// Sets a 20 second timeout with the library's default retry count and backoff. Caching is
		// off, so every submit reaches the server.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq);
	}
	private void getDashboardData(){
		// Runs after a successful store to compute the counts for SubTaskActivity, using the same
		// key pair and user id as the store request.
		StringRequest strReq = new StringRequest(Request.Method.POST,"https://portal.example/api/employees/portal/v1/dashboard", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.i("dashboard_response", response);
					try {
						JSONObject object = new JSONObject(response);
						// A sub-task counts as completed when assigned is non-zero and status_f is
						// zero; every other one is pending. For example, 5 sub-tasks with 2
						// matching give total 5, completed 2 and pending 3.
						JSONArray subTasks = object.getJSONArray("sub_tasks");
						// With an empty sub_tasks array, only the dialog is closed and the user
						// stays on the filled form.
						if(subTasks.length()>0){
							int total_subtasks = subTasks.length();
							int completed_subtasks = 0;
							for(int i=0; i<subTasks.length();i++){
								JSONObject task = subTasks.getJSONObject(i);
								if(task.getInt("assigned")!=0 && task.getInt("status_f")==0)
									completed_subtasks++;
							}
							int pending_subtasks = total_subtasks-completed_subtasks;
							// Before leaving, refresh_ats_db is committed as true. finish then
							// drops this form, so going back from SubTaskActivity does not return
							// here.
							progressDialog.dismiss();
							Intent intent = new Intent(AddSubTaskActivity.this, SubTaskActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("total_subtasks",total_subtasks);
							bundle.putInt("completed_subtasks",completed_subtasks);
							bundle.putInt("pending_subtasks",pending_subtasks);
							intent.putExtras(bundle);
							startActivity(intent);
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean("refresh_ats_db",true);
							editor.commit();
							finish();
						}
						else
							progressDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
						showCrouton(R.color.not_connected,"Unable to connect");
					}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				progressDialog.dismiss();
				showCrouton(R.color.not_connected,"Unable to connect");
			}
		}) {

			/**
			 * Passing the request parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("public_key", UserDetails.PUBLIC_KEY);
				params.put("hash", UserDetails.HASH);
				params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
				return params;
			}

		};
		// Adding request to request queue
		strReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strReq);
	}
	/**
	 * The keyboard is forced visible only when the field actually took focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	/**
	 * Only an exactly empty title fails; whitespace passes. On success the error line is cleared.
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
	/**
	 * Items are the deliverable titles in map order, with the last chosen index preselected. The
	 * tag "deliverables" routes the choice in onItemClickDialog.
	 */
	private void showDeliverables(){
		SingleChoiceDialogFragment.newInstance(
				"Select Deliverable",
				list_deliverables.values().toArray(new CharSequence[list_deliverables.size()]),
				deliverable_checked_id,"deliverables").show(getSupportFragmentManager(), "deliverables");
	}
	/**
	 * The picker opens on today, or on the date already shown if it parses; if parsing fails it
	 * stays on today.
	 */
	private void showAssignDateDialog(){
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy");
		if(!txt_assign_date.getText().toString().equals("Select assign date")) {
			try {
				now.setTime(fmt.parse(txt_assign_date.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePickerDialog = DatePickerDialog.newInstance(new datePickerListener(),now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
		datePickerDialog.show(getFragmentManager(), "date_assign");

	}
	/**
	 * Writes the chosen date back in display form. The month name comes from Utils.months by
	 * zero-based index and the day is padded to two digits, so day 5 of month index 2 shows
	 * Utils.months[2], then "05," and the year.
	 */
	class datePickerListener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			String year_val = String.valueOf(year);
			String month_name = Utils.months[monthOfYear];
			String day_val = String.valueOf(dayOfMonth);
			if(dayOfMonth<10)
				day_val = "0"+day_val;
			txt_assign_date.setText(month_name + " " + day_val + ", " + year_val);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On OK, the chosen ids replace the previous selection wholesale and the chips are rebuilt
		// from them.
		if(requestCode == TAG_CODE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> results = data.getStringArrayListExtra("result");
				selected_tags = new ArrayList<>(results.size());
				selected_tags.addAll(results);
				layout_tags.removeAllViews();
				for(int i = 0; i <results.size();i++){
					Log.i("id",results.get(i));
					layout_tags.addView(addTags(this,results.get(i)));
				}
			}
			// A cancelled picker may return a message to show, and the current selection is kept.
			if (resultCode == RESULT_CANCELED) {
				Log.i("result", "cancelled");
				if (data != null && data.getStringExtra("message") != null)
					Toast.makeText(getApplicationContext(), data.getStringExtra("message"), Toast.LENGTH_LONG).show();
			}
		}
		// Users follow the same steps as tags. addUsers names each chip from the map that
		// userWithin selects at this moment.
		if(requestCode == USER_CODE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> results = data.getStringArrayListExtra("result");
				selected_users = new ArrayList<>(results.size());
				selected_users.addAll(results);
				layout_users.removeAllViews();
				for(int i = 0; i <results.size();i++){
					Log.i("id",results.get(i));
					layout_users.addView(addUsers(this,results.get(i)));
				}
			}
			if (resultCode == RESULT_CANCELED) {
				Log.i("result", "cancelled");
				if (data != null && data.getStringExtra("message") != null)
					Toast.makeText(getApplicationContext(), data.getStringExtra("message"), Toast.LENGTH_LONG).show();
			}
		}

	}
	/**
	 * Builds one chip for a tag id. Its text is the title from list_tags, and tapping it shows
	 * that title in a toast, so the id must be a key of list_tags.
	 */
	private View addTags(Context c, final String results) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_items_list_row, null);
		LinearLayout root = (LinearLayout) v.findViewById(R.id.layout_item);
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), list_tags.get(results).toString(), Toast.LENGTH_LONG).show();
			}
		});
		TextView textView = (TextView) root.findViewById(R.id.txt_title);
		textView.setText(list_tags.get(results).toString());
		return v;
	}
	/**
	 * Works like addTags, but takes the name from the within or across map according to
	 * userWithin, both for the text and for the toast.
	 */
	private View addUsers(Context c, final String results) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_items_list_row, null);
		LinearLayout root = (LinearLayout) v.findViewById(R.id.layout_item);
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userWithin)
				Toast.makeText(getApplicationContext(), list_users_within.get(results).toString(), Toast.LENGTH_LONG).show();
				else
				Toast.makeText(getApplicationContext(), list_users_out.get(results).toString(), Toast.LENGTH_LONG).show();
			}
		});
		TextView textView = (TextView) root.findViewById(R.id.txt_title);
		if(userWithin)
		textView.setText(list_users_within.get(results).toString());
		else
		textView.setText(""+list_users_out.get(results));
		return v;
	}
	/**
	 * The due date needs an assign date first. The picker opens on the assign date, and setMinDate
	 * stops any earlier day from being chosen.
	 */
	private void showDueDateDialog() {
		if (txt_assign_date.getText().equals("Select assign date")){
			Snackbar.make(crouton_view, "Select task assign date", Snackbar.LENGTH_LONG)
					.show();
			return;
		}
		Calendar now = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy");
		try {
			now.setTime(fmt.parse(txt_assign_date.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePickerDialog = DatePickerDialog.newInstance(new datePickerListener2(),
				now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setMinDate(now);
		datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
		datePickerDialog.show(getFragmentManager(), "date_due");

	}

	/**
	 * Uses the same formatting as datePickerListener, but writes to the due date field.
	 */
	class datePickerListener2 implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			String year_val = String.valueOf(year);
			String month_name = Utils.months[monthOfYear];
			String day_val = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10)
				day_val = "0" + day_val;
			txt_due_date.setText(month_name + " " + day_val + ", " + year_val);
		}
	}
	/**
	 * Lists the CS task titles in map order with the current index checked; the tag "cs_tasks"
	 * routes the choice.
	 */
	private void  showCsTasks(){
		SingleChoiceDialogFragment.newInstance(
				"CS Tasks",
				list_cs_tasks.values().toArray(new CharSequence[list_cs_tasks.size()]),
				cs_task_checked_id,"cs_tasks").show(getSupportFragmentManager(), "cs_tasks");
	}
	/**
	 * Posts with the UserDetails.IPMS_AUTHENTICATION pair rather than the key and hash the store
	 * request uses. The reply must hold all five arrays, because getJSONArray throws for a missing
	 * one and that ends on the error panel.
	 */
	public void getData(){
		showProgress();
		StringRequest strReq = new StringRequest(Request.Method.POST, "https://portal.example/api/activities/sub_task_extra_mobile", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.i("response", response);
					try {
						JSONObject object = new JSONObject(response);
						tagsArray = object.getJSONArray("tags");
						final JSONArray deliverablesArray = object.getJSONArray("deliverables");
						final JSONArray cs_tasksArray = object.getJSONArray("cs_tasks");
						usersWithinArray = object.getJSONArray("users_within");
						usersOutArray = object.getJSONArray("users_out");
						// The load counts as failed only when all five arrays are empty; a single
						// non-empty list is enough to open the form.
						if(tagsArray.length()<=0&&deliverablesArray.length()<=0
								&&cs_tasksArray.length()<=0&&usersWithinArray.length()<=0&&usersOutArray.length()<=0){
								showError("Unable to connect");
							return;
						}
						// Entries are put by id, so a reload overwrites existing ids instead of
						// adding duplicates.
						if(tagsArray.length()>0){
							for(int i = 0; i<tagsArray.length();i++){
								JSONObject item = tagsArray.getJSONObject(i);
								list_tags.put(item.getString("tag_id"),item.getString("tag_title"));
							}
						}
						if(deliverablesArray.length()>0){
							for(int i=0; i<deliverablesArray.length();i++){
								JSONObject item = deliverablesArray.getJSONObject(i);
								list_deliverables.put(item.getString("deliverable_id"),
										item.getString("deliverable_title"));
							}
						}
						if(cs_tasksArray.length()>0){
							for(int i = 0; i<cs_tasksArray.length();i++){
								JSONObject item = cs_tasksArray.getJSONObject(i);
								list_cs_tasks.put(item.getString("task_id"),item.getString("task_title"));
							}

						}
						if(usersWithinArray.length()>0){
							for(int i = 0; i<usersWithinArray.length();i++){
								JSONObject item = usersWithinArray.getJSONObject(i);
								list_users_within.put(item.getString("user_id")
										,item.getString("user_title"));
							}
						}
						if(usersOutArray.length()>0){
							for(int i = 0; i<usersOutArray.length();i++){
								JSONObject item = usersOutArray.getJSONObject(i);
								list_users_out.put(item.getString("user_id")
										,item.getString("user_title"));
							}
						}
						// When CS tasks exist, the first title is shown by default, which matches
						// cs_task_checked_id 0. When there are none, the CS direction option is
						// hidden.
						if(list_cs_tasks.size()>0){
							CharSequence[] tasks = list_cs_tasks.values().toArray(new CharSequence[list_cs_tasks.size()]);
							txt_cs_task.setText(tasks[0]);
							((RadioButton)findViewById(R.id.rbtn_cs_direction)).setVisibility(View.VISIBLE);
						}
						else
							((RadioButton)findViewById(R.id.rbtn_cs_direction)).setVisibility(View.GONE);
						showAddForm();

					} catch (JSONException e) {
						e.printStackTrace();
						showError("Unable to connect");
						showCrouton(R.color.not_connected,"Unable to connect");
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				showError("Unable to connect");
				showCrouton(R.color.not_connected,"Unable to connect");
			}
		}) {

			/**
			 * Passing the request parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("public_key", UserDetails.IPMS_AUTHENTICATION[0]);
				params.put("hash", UserDetails.IPMS_AUTHENTICATION[1]);
				params.put("user_id", pref.getString(UserDetails.USER_ID_ATS,""));
				return params;
			}

		};
		// Adding request to request queue
		strReq.setShouldCache(false);
		// Uses the same 20 second timeout policy as the store request.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq);
	}
	/**
	 * Cancels any crouton still shown so messages do not pile up, then shows the new one inside
	 * crouton_view with the given background colour.
	 */
	private void showCrouton(int color, String msg){
		View layout = getLayoutInflater().inflate(R.layout.crouton_text_info,null);
		LinearLayout root = (LinearLayout) layout.findViewById(R.id.layoutCroutonText);
		root.setBackgroundColor(getResources().getColor(color));
		TextView textView = (TextView) layout.findViewById(R.id.txtInfoCrouton);
		textView.setText(msg);
		if(crouton!=null)
			crouton.cancel();
		crouton = Crouton.make(this,layout,crouton_view);
		crouton.show();

	}
	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected or connecting.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connecting network also counts as connected.
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mobileNetwork = false;
		boolean wifiNetwork = false;
		if (networkInfo != null
				&& networkInfo.isConnectedOrConnecting() == true)
			mobileNetwork = true;

		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null
				&& networkInfo.isConnectedOrConnecting() == true)
			wifiNetwork = true;
		return mobileNetwork || wifiNetwork;
	}
	/**
	 * The show methods switch among the progress, error and form panels. showError also sets the
	 * message text, and showEmpty hides all three.
	 */
	public void showProgress(){
		layout_progress.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_new_task.setVisibility(View.GONE);
	}
	public void showError(String msg){
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
		txtError.setText(msg);
		layout_new_task.setVisibility(View.GONE);
	}
	public void showEmpty(String msg){
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_new_task.setVisibility(View.GONE);
	}
	public void showAddForm(){
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_new_task.setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The toolbar's up arrow closes the form without sending anything.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both single-choice dialogs call this, and the tag says which one. The title goes into the
	 * matching field, and which is stored so that reopening checks the same row.
	 */
	@Override
	public void onItemClickDialog(CharSequence title, int which, String tag) {
		if(tag.equals("cs_tasks")){
			txt_cs_task.setText(title.toString());
			cs_task_checked_id = which;
		}
		if(tag.equals("deliverables")){
			txt_deliverable.setText(title.toString());
			deliverable_checked_id = which;
		}

	}
}
