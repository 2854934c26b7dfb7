/*
 * Shows one activity fetched from a server: its banner (title, description, creator, due date),
 * tags, an attachments button and a list of its tasks, each of which opens a detail screen.
 * onCreate reads the activity_id extra, binds the views and calls getData. getData posts form
 * parameters through the app-wide Volley queue. A successful body goes to parseJsonFeed, which
 * fills the banner and builds rows through generate_tag_layout and generate_task_item_layout.
 * showProgress, showError and showList switch between the progress, error and list panels, and
 * failures also raise a crouton banner.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Activity;
import com.allelor.data.Attachment;
import com.allelor.data.Tag;
import com.allelor.data.Task;
import com.allelor.data.User;
import com.allelor.main.AppController;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.allelor.others.UserDetails.ACTIVITY_ARRAY;
import static com.allelor.others.UserDetails.ATTACHMENT_ARRAY;
import static com.allelor.others.UserDetails.ATTACHMENT_ARRAY_NAME;
import static com.allelor.others.UserDetails.HASH;
import static com.allelor.others.UserDetails.PUBLIC_KEY;
import static com.allelor.others.UserDetails.TAG_ARRAY;
import static com.allelor.others.UserDetails.TAG_ARRAY_NAME;
import static com.allelor.others.UserDetails.TASK_ARRAY;
import static com.allelor.others.UserDetails.TASK_ARRAY_NAME;
import static com.allelor.others.UserDetails.TASK_USER_ARRAY;
import static com.allelor.others.UserDetails.TASK_USER_ARRAY_NAME;
import static com.allelor.others.UserDetails.USER_ID_ATS;
import static com.allelor.others.UserDetails.USER_PREFERENCES;

/**
 * Screen that loads and displays a single activity and its tasks; every load, whether first, retry
 * or swipe refresh, goes through getData.
 */
public class TaskActivity extends AppCompatActivity {
	/**
	 * User preferences; the stored user id is read here both for the request parameters and for
	 * deciding which tasks get a check mark.
	 */
	private SharedPreferences pref;

	private RelativeLayout crouton_view;
	/**
	 * The crouton currently shown, if any, kept so that showCrouton can cancel it before showing
	 * the next one.
	 */
	private Crouton crouton;
	private Button btnRetry, btnRefresh;
	private LinearLayout layout_error, layout_progress, layout_task_list, layout_due_date;
	private FrameLayout layout_banner;
	private ScrollView scrollView;
	private SwipeRefreshLayout refreshLayout;
	private TextView txtError, txt_activity_title, txt_Activity_description, txt_activity_created_by, txt_activity_due_date;
	private RowLayout layout_tag;
	private List<Task> taskList;

	/**
	 * Id of the activity to show, taken from the launching intent; it stays null when the intent
	 * has no extras.
	 */
	private String activity_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra key must match the one the launching screen puts in its intent.
			activity_id = extras.getString("activity_id");
		}

		// The action bar is non-null here because setSupportActionBar was just called with the
		// toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pref = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
		layout_error = findViewById(R.id.layout_error);
		layout_progress = findViewById(R.id.layout_progress);
		scrollView = findViewById(R.id.scrollablContent);
		// Swipe-to-refresh is enabled only while the content is scrolled to the very top, so a
		// downward drag in the middle of the list scrolls instead of reloading. refreshLayout is
		// assigned a few lines later, but this listener only runs on scroll events, after onCreate
		// has finished.
		scrollView.getViewTreeObserver()
				.addOnScrollChangedListener(
						new ViewTreeObserver.OnScrollChangedListener() {
							@Override
							public void onScrollChanged() {
								if (scrollView.getScrollY() == 0)
									refreshLayout.setEnabled(true);
								else
									refreshLayout.setEnabled(false);
							}
						});
		crouton_view = findViewById(R.id.crouton_layout);
		btnRetry = findViewById(R.id.error_retry);
		// Retry reruns the whole load; since no swipe refresh is active, getData shows the full
		// progress panel.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		txtError = findViewById(R.id.error_text);
		refreshLayout = findViewById(R.id.swipe_home_all_tasks);
		refreshLayout.setColorSchemeResources(
				R.color.colorPrimary,
				R.color.colorPrimaryDark,
				R.color.colorPrimaryDark);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks the layout as refreshing before getData so that getData sees it and keeps
				// the pull spinner instead of switching to the progress panel.
				refreshLayout.setRefreshing(true);
				getData();
			}
		});
		layout_task_list = findViewById(R.id.layout_task_list);
		layout_banner = findViewById(R.id.layout_banner);
		layout_due_date = findViewById(R.id.layout_due_date);
		txt_activity_title = findViewById(R.id.txt_activity_title);
		txt_Activity_description = findViewById(R.id.txt_activity_description);
		txt_activity_created_by = findViewById(R.id.txt_activity_created_by);
		txt_activity_due_date = findViewById(R.id.txt_activity_due_date);
		layout_tag = findViewById(R.id.layout_tag);

		// First load; it must come after every findViewById above, because getData and its
		// callbacks use those fields.
		getData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the POST request and returns at once; the listeners later stop the spinner and either
	 * parse the body or show the error panel plus a crouton.
	 */
	public void getData() {
		//show progress
		if (!refreshLayout.isRefreshing())
			showProgress();

		// Creating volley request obj
		StringRequest taskRequest = new StringRequest(Request.Method.POST,
				"https://tasks-server.example/api/employees/portal/v1/activities/users",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						//hide progress
						if (refreshLayout.isRefreshing())
							refreshLayout.setRefreshing(false);

						// The body is handed to parseJsonFeed, whose catch turns malformed JSON
						// into the error panel.
						if (response != null) {
							parseJsonFeed(response);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure stops the spinner, shows the error panel with its
				// retry button and flashes a crouton.
				error.printStackTrace();
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
				//show error
				showError("Unable to connect");
				showCrouton(R.color.not_connected, "Unable to connect");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("public_key", PUBLIC_KEY);
				params.put("hash", HASH);
				params.put("user_id", pref.getString(USER_ID_ATS, ""));
				params.put("activity_id", activity_id);

				return params;
			}
		};

		// Caching is off so every retry or refresh reaches the server instead of replaying an old
		// response.
		taskRequest.setShouldCache(false);

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(taskRequest);
	}

	/**
	 * Parses the activity json and fills the banner,
	 * tags, attachments and task list views
	 */
	private void parseJsonFeed(String response) {
		try {
			Log.i("response", response);
			// Parse json array
			JSONArray jsonResponse = new JSONArray(response);
			// Each call builds a fresh list, so a refresh starts from an empty one.
			taskList = new ArrayList<>();

			// Old task rows and dividers are removed first so that a refresh does not append a
			// second copy of the list.
			layout_task_list.removeAllViews();
			layout_banner.setVisibility(View.VISIBLE);
			layout_due_date.setVisibility(View.VISIBLE);
			// creating json obj
			JSONObject JsonObj = jsonResponse.getJSONObject(0);

			Activity activity = new Activity();
			activity.setActivity_id(JsonObj.getInt(ACTIVITY_ARRAY[0]));
			// org.json returns the text "null" for a JSON null, so a missing parent is stored as
			// -1 instead of failing in getInt.
			if (JsonObj.getString(ACTIVITY_ARRAY[1]).equals("null"))
				activity.setActivity_parent_id(-1);
			else
				activity.setActivity_parent_id(JsonObj.getInt(ACTIVITY_ARRAY[1]));

			activity.setActivity_title(JsonObj.getString(ACTIVITY_ARRAY[2]));
			activity.setActivity_description(JsonObj.getString(ACTIVITY_ARRAY[3]));
			activity.setActivity_user_id(JsonObj.getInt(ACTIVITY_ARRAY[4]));
			activity.setActivity_due_date(JsonObj.getString(ACTIVITY_ARRAY[5]));

			txt_activity_title.setText(activity.getActivity_title());
			txt_Activity_description.setText(activity.getActivity_description());
			txt_activity_created_by.setText(Utils.getIPMSUserTitle(this, String.valueOf(activity.getActivity_user_id())));
			txt_activity_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMMM dd, yyyy", activity.getActivity_due_date()));

			// A due date that does not parse as yyyy-MM-dd leaves strDate null, so the text keeps
			// its default color. A parsed date means midnight local time at the start of that day,
			// so an activity due today already counts as passed and turns red.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = null;
			try {
				strDate = sdf.parse(activity.getActivity_due_date());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// check if due date is already passed, show red if yes
			if (strDate != null && System.currentTimeMillis() > strDate.getTime()) {
				//activity already passed due date
				txt_activity_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
			}

			JSONArray jsonArray = JsonObj.getJSONArray(TAG_ARRAY_NAME);
			List<Tag> lstTags = new ArrayList<>();
			// An empty tag array is replaced by one placeholder tag titled "No tag" with id -1, so
			// the tag row is never empty.
			if (jsonArray.length() == 0) {
				Tag t = new Tag();
				t.setTag_id(-1);
				t.setTag_title("No tag");
				lstTags.add(t);
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tagObject = jsonArray.getJSONObject(i);

					Tag t = new Tag();
					t.setTag_id(tagObject.getInt(TAG_ARRAY[0]));
					t.setTag_title(tagObject.getString(TAG_ARRAY[1]));
					lstTags.add(t);
				}
			}
			activity.setActivity_tags_list(lstTags);
			//generate attachments
			JSONArray jsonAttachemntArray = JsonObj.getJSONArray(ATTACHMENT_ARRAY_NAME);
			List<Attachment> lstAttachment = new ArrayList<>();

			// Each attachment takes its title from ATTACHMENT_ARRAY[1] and its file from
			// ATTACHMENT_ARRAY[3]; index 2 is not read.
			for (int i = 0; i < jsonAttachemntArray.length(); i++) {
				JSONObject aObject = jsonAttachemntArray.getJSONObject(i);

				Attachment at = new Attachment();
				at.setAttachment_id(aObject.getInt(ATTACHMENT_ARRAY[0]));
				at.setAttachment_title(aObject.getString(ATTACHMENT_ARRAY[1]));
				at.setAttachment_file(aObject.getString(ATTACHMENT_ARRAY[3]));
				lstAttachment.add(at);
			}

			activity.setActivity_attachments(lstAttachment);
			// The attachments section and its click handler are set up only when at least one
			// attachment exists.
			if (activity.getActivity_attachments().size() > 0) {
				LinearLayout layout_task_attachments = findViewById(R.id.layout_task_attachments);
				layout_task_attachments.setVisibility(View.VISIBLE);
				LinearLayout btn_show_attachments = findViewById(R.id.btn_show_attachments);
				// On tap, the titles and paths are copied into two parallel lists whose entries
				// match by index, then passed to AttachmentActivity with is_comment false.
				btn_show_attachments.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//create intent for activity attachment
						ArrayList<String> lstTitles = new ArrayList<>();
						ArrayList<String> lstPaths = new ArrayList<>();

						for (int i = 0; i < activity.getActivity_attachments().size(); i++) {
							lstTitles.add(activity.getActivity_attachments().get(i).getAttachment_title());
							lstPaths.add(activity.getActivity_attachments().get(i).getAttachment_file());
						}
						// set all attachments to intent
						Intent attachmentIntent = new Intent(TaskActivity.this, AttachmentActivity.class);
						Bundle b = new Bundle();
						b.putStringArrayList("titles", lstTitles);
						b.putStringArrayList("paths", lstPaths);
						b.putBoolean("is_comment", false);
						attachmentIntent.putExtras(b);


						startActivity(attachmentIntent);
					}
				});

				TextView txt_attachments_counts = findViewById(R.id.txt_attachments_counts);
				txt_attachments_counts.setText(String.valueOf(activity.getActivity_attachments().size()));

				// The label is singular only for exactly one: 1 gives "1 Attachment", 3 gives "3
				// Attachments".
				if (activity.getActivity_attachments().size() == 1) {
					txt_attachments_counts.setText(
							String.valueOf(activity.getActivity_attachments().size()) + " Attachment");
				} else {
					txt_attachments_counts.setText(
							String.valueOf(activity.getActivity_attachments().size()) + " Attachments");
				}
			}

			//generate tag list

			generate_tag_layout(this, layout_tag, activity.getActivity_tags_list());


			///////////////////////
			// Parse Tasks
			///////////////////////
			JSONArray tasks_array = JsonObj.getJSONArray(TASK_ARRAY_NAME);
			// Each task object becomes a Task with its per-user entries, and then one inflated row
			// in layout_task_list.
			for (int i = 0; i < tasks_array.length(); i++) {
				JSONObject taskObject = tasks_array.getJSONObject(i);

				Task t = new Task();
				t.setTask_id(taskObject.getInt(TASK_ARRAY[0]));
				t.setTask_parent_id(taskObject.getInt(TASK_ARRAY[1]));
				t.setTask_title(taskObject.getString(TASK_ARRAY[2]));
				t.setTask_description(taskObject.getString(TASK_ARRAY[3]));
				t.setTask_user_id(taskObject.getInt(TASK_ARRAY[4]));
				t.setTask_due_date(taskObject.getString(TASK_ARRAY[5]));

				JSONArray task_users_array = taskObject.getJSONArray(TASK_USER_ARRAY_NAME);
				List<User> lstUsers = new ArrayList<>();

				for (int j = 0; j < task_users_array.length(); j++) {
					JSONObject userTaskObject = task_users_array.getJSONObject(j);

					User u = new User();
					u.setActivity_id(userTaskObject.getInt(TASK_USER_ARRAY[1]));
					u.setUser_id(userTaskObject.getInt(TASK_USER_ARRAY[2]));
					u.setTask_status(userTaskObject.getInt(TASK_USER_ARRAY[3]));
					u.setTask_completion_date(userTaskObject.getString(TASK_USER_ARRAY[4]));
					lstUsers.add(u);
				}

				t.setTask_users(lstUsers);
				// The task's user entries are checked against the stored user id, and the result
				// decides whether the row shows the completed check icon.
				boolean is_show_checked = Utils.check_user_status(this, t.getTask_users(),
						pref.getString(USER_ID_ATS, ""));
				layout_task_list.addView(generate_task_item_layout(this, t, is_show_checked));

				// add divider line between two items
				if (tasks_array.length() > 1) {
					if (i < (tasks_array.length() - 1)) {
						View v = new View(this);
						// Each divider is a plain view 0.8dp high, spanning the width minus 20dp
						// margins on the left and right.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								(int) Utils.convertDpToPixel(0.8f, this));
						lp.setMargins(
								(int) Utils.convertDpToPixel(20, this),
								0,
								(int) Utils.convertDpToPixel(20, this),
								0);
						v.setLayoutParams(lp);
						v.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
						layout_task_list.addView(v);
						Log.i("line", "added");
					}
				}
			}
			// The list panel is shown only after every task parsed. A JSONException partway
			// through leaves the rows built so far in the hidden list and shows the error panel
			// instead.
			showList();
		} catch (JSONException e) {
			e.printStackTrace();
			showError("Unable to connect, try again");
			showCrouton(R.color.not_connected, "Unable to connect, try again");
		}
	}

	/**
	 * Clears the tag row, then inflates one layout_tag view per tag and sets its text to the tag
	 * title.
	 */
	private void generate_tag_layout(Context ctx, RowLayout layout, List<Tag> lstTags) {
		layout.removeAllViews();
		for (int i = 0; i < lstTags.size(); i++) {
			LayoutInflater tagInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewTag = tagInflater.inflate(R.layout.layout_tag, null);
			LinearLayout tag_layout = viewTag.findViewById(R.id.layout_tag_item);
			TextView mytxt = tag_layout.findViewById(R.id.txt_tag);
			mytxt.setText(lstTags.get(i).getTag_title());
			layout.addView(viewTag);
		}
	}

	/**
	 * Builds one task row: title, a due date in "MMMM dd, yyyy" form that turns red once the date
	 * has passed, an optional check icon, and a click that opens TaskDetailActivity.
	 */
	public View generate_task_item_layout(Context ctx, Task t, boolean is_show_checked) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_item_task, null);
		LinearLayout layout_task_item =
				v.findViewById(R.id.layout_task_item);
		ImageView img_completed = layout_task_item.findViewById(R.id.img_completed);
		TextView txt_task_title = layout_task_item.findViewById(R.id.txt_task_title);
		TextView txt_task_due_date = layout_task_item.findViewById(R.id.txt_task_due_date);
		// The check icon is only set when true; otherwise the image keeps whatever the row layout
		// defines.
		if (is_show_checked)
			img_completed.setImageResource(R.drawable.ic_check_completed);
		txt_task_title.setText(t.getTask_title());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date strDate = null;
		try {
			strDate = sdf.parse(t.getTask_due_date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// check if due date is already passed, show red if yes
		if (strDate != null && System.currentTimeMillis() > strDate.getTime()) {
			//task already passed due date
			txt_task_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
		}
		txt_task_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd",
				"MMMM dd, yyyy", t.getTask_due_date()));
		// The task id is kept on the row as a one-element String array; the click listener reads
		// index 0 and sends it as the "task_id" string extra.
		layout_task_item.setTag(new String[]{String.valueOf(t.getTask_id())});

		layout_task_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] info = (String[]) v.getTag();
				Intent taskIntent = new Intent(TaskActivity.this, TaskDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("task_id", info[0]);
				taskIntent.putExtras(b);
				startActivity(taskIntent);
			}
		});

		return v;
	}

	/**
	 * Inflates a text banner with the given color resource and message. Any crouton still showing
	 * is cancelled first, so only the latest message appears, attached to crouton_view.
	 */
	private void showCrouton(int color, String msg) {
		View viewCrouton = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
		LinearLayout croutonLayout = viewCrouton.findViewById(R.id.layoutCroutonText);
		croutonLayout.setBackgroundColor(getResources().getColor(color));
		TextView txtInfo = viewCrouton.findViewById(R.id.txtInfoCrouton);
		txtInfo.setText(msg);
		if (crouton != null)
			crouton.cancel();

		crouton = Crouton.make(this, viewCrouton, crouton_view);
		crouton.show();
	}

	//Check connection state
	public boolean isConnected() {
		ConnectivityManager connMgr =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfoWiFi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isMobile = false, isWiFi = false;

		if (networkInfoMobile != null)
			isMobile = networkInfoMobile.isConnectedOrConnecting();

		if (networkInfoWiFi != null)
			isWiFi = networkInfoWiFi.isConnectedOrConnecting();

		if (isMobile || isWiFi)
			return true;

		return false;
	}

	/**
	 * Progress, error and list panels are switched together, so each of these three methods leaves
	 * exactly one of them visible.
	 */
	public void showProgress() {
		layout_progress.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_task_list.setVisibility(View.GONE);
	}

	/**
	 * Shows the error panel with the given text; its retry button calls getData again.
	 */
	public void showError(String error_description) {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
		txtError.setText(error_description);
		layout_task_list.setVisibility(View.GONE);
	}

	public void showList() {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_task_list.setVisibility(View.VISIBLE);
	}
}
