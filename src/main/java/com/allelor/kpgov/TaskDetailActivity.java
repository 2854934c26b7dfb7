/*
 * Loads one task from the portal API by the id passed in the launching intent, shows its details,
 * deliverable rules, attachments, tags, assignees, comments and a live due-date countdown, and
 * lets the user mark it complete, open it for editing, add task attachments or post comments.
 * getData sends the authorised GET, and parseJsonFeed rebuilds the Task model, fills the views and
 * then calls showList. Comments go out one of two ways: text-only through a Volley POST
 * (sendComment), or with files through the upload service (sendComment_attachment), whose result
 * comes back to uploadReceiver. Both paths clear the composer and reload with getData(true) on
 * success. selectedAttachments and attachment_counter are shared by the file picker, the remove
 * buttons and the send button, and is_task_completed is shared by completeTask, the parser and the
 * countdown thread.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Attachment;
import com.allelor.data.Comment;
import com.allelor.data.Deliverable;
import com.allelor.data.Tag;
import com.allelor.data.Task;
import com.allelor.data.User;
import com.allelor.fragments.ConfirmDialogFragment;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.ListChoiceDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.TimeDifference;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ListChoiceDialogListener so that a list dialog shown with the tag "attachment" can
 * open the same file picker as the attach button.
 */
public class TaskDetailActivity extends AppCompatActivity implements ListChoiceDialogFragment.ListChoiceDialogListener {

    private LinearLayout layout_error, layout_progress;
    private SharedPreferences pref;
    private Button btnRetry, btnRefresh;
    private TextView txtError, txt_task_cs_directions;
    private RelativeLayout layout_main;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    // Action bar
    private ImageButton btn_close, btn_task_complete, btn_task_edit, btn_task_delete, btn_add_task_attachment;
    // Task elements
    private TextView txt_task_ref_no, txt_task_title, txt_task_description, txt_task_created_by,
            txt_task_due_date, txt_task_completion_date, txt_deliverables, txt_task_expired_on;
    private LinearLayout layout_toolbar, layout_completed_on, layout_task_expires_in,
            layout_task_expired, layout_task_created_by;
    private EditText txt_comment;
    private ImageButton btn_action_attach, btn_action_send;
    /**
     * Files chosen for the comment being written. The send button passes this same list to the
     * outgoing Comment, and both success paths clear it.
     */
    private List<Attachment> selectedAttachments = new ArrayList<>();
    private List<String> attachment_actual_paths = new ArrayList<>();
    /**
     * Number of picked files still attached to the comment. openFilePicker raises it and each
     * remove button lowers it. A value of zero sends the comment as a plain form POST instead of a
     * multipart upload.
     */
    private int attachment_counter = 0;
    /**
     * Container for the rendered comment rows. parseJsonFeed empties it before every rebuild so
     * that reloads do not stack duplicates.
     */
    LinearLayout layout_comments;
    LinearLayout layout_comment_file, layout_write_comment;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private CustomProgressDialogFragment progressDialogFragment;
    /**
     * Task id from the "task_id" extra. It is put into every API path and passed on to the
     * attachment screen.
     */
    String activity_id;
    /**
     * Set from the assignee list on each parse and by a successful completeTask call. The
     * countdown thread stops looping once this is true.
     */
    private boolean is_task_completed = false;
    /**
     * Defaults to true when the extra is absent. False hides the complete button, shows the
     * add-attachment button, makes the creator row inert and lists the sub-task users.
     */
    private boolean show_completed = true;
    private boolean show_users = false;
    /**
     * Raw JSON text of the task's assignee array. It stays empty until a load succeeds, and the
     * creator row opens the user list only when it is non-empty.
     */
    private String usersJSONArray = "";
    /**
     * Comma-separated file types allowed by the task's deliverable. When empty, the file picker
     * falls back to its default extension list.
     */
    private String deliverableTypes = "";

    /**
     * Request codes that let onActivityResult tell a return from the attachment screen (123) apart
     * from a return from the edit screen (124).
     */
    private static int ATTACHMENT_CODE = 123;
    private static int EDIT_TASK_CODE = 124;
    /**
     * Model rebuilt by every successful parse. The edit button and the attachments button read it,
     * so they depend on a load having completed.
     */
    private Task task;
    /**
     * Holds the task passed to the multipart comment upload.
     */
    private Task task_obj;
    /**
     * Countdown thread for the current load. It is interrupted before a replacement is started and
     * again in onDestroy.
     */
    private Thread t;
    /**
     * Multipart request for the current comment upload. Each call to sendComment_attachment gives
     * it a fresh random UUID as the upload id.
     */
    private UploadRequest request;
    private static int PICK_FILE_REQUEST = 1;
    /**
     * Optional id of the assignee being viewed. When non-empty, it replaces the logged-in id in
     * the completion check and changes which actions are shown.
     */
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        // Reads the launch options. With no extras, activity_id stays null and the default
        // visibility flags apply.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activity_id = bundle.getString("task_id");
            show_completed = bundle.getBoolean("show_complete");
            show_users = bundle.getBoolean("show_users");

            if (bundle.getString("user_id") != null) {
                user_id = bundle.getString("user_id");
            }
        }

        // Preferences hold the logged-in user id, the JWT sent as a bearer token, and the flag
        // that marks the user as a CS user.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        // Error and Progress views declaration
        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);

        scrollView = findViewById(R.id.scrollablContent);
        // Pull-to-refresh is enabled only while the ScrollView is at the very top. Otherwise
        // scrolling back up through long content would trigger a reload midway.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() == 0) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                });
        crouton_view = findViewById(R.id.crouton_layout);

        btnRetry = findViewById(R.id.error_retry);
        // Retry reloads without scrolling. getData shows the progress view again because no
        // refresh spinner is active.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false);
            }
        });

        txtError = findViewById(R.id.error_text);
        layout_main = findViewById(R.id.layout_main);
        layout_write_comment = findViewById(R.id.layout_write_comment);
        layout_comments = findViewById(R.id.layout_comments);


        refreshLayout = findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        // The spinner is set before getData runs, so getData keeps the current content on screen
        // and does not swap in the full progress view.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData(false);
            }
        });

        txt_task_ref_no = findViewById(R.id.txt_task_ref_no);
        txt_task_title = findViewById(R.id.txt_task_title);
        txt_task_cs_directions = findViewById(R.id.txt_task_cs_directions);
        txt_task_description = findViewById(R.id.txt_task_description);
        txt_task_created_by = findViewById(R.id.txt_task_created_by);
        txt_task_due_date = findViewById(R.id.txt_task_due_date);
        txt_deliverables = findViewById(R.id.txt_deliverables);

        layout_toolbar = (LinearLayout) findViewById(R.id.layout_toolbar);
        layout_completed_on = (LinearLayout) findViewById(R.id.layout_completed_on);
        txt_task_completion_date = findViewById(R.id.txt_task_completion_date);

        btn_close = findViewById(R.id.btn_close);
        // The close button simply ends the activity. Any countdown thread is interrupted in
        // onDestroy.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_task_complete = findViewById(R.id.btn_complete);
        btn_add_task_attachment = (ImageButton) findViewById(R.id.btn_add_task_attachment);
        // Long press shows a hint toast and returns false, so the long press is not consumed.
        btn_add_task_attachment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "Add Attachments", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Opens the attachment screen for this task. onActivityResult reloads only if that screen
        // returns RESULT_OK with "refresh" set to true.
        btn_add_task_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskDetailActivity.this, TaskAttachmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity_id", activity_id);
                intent.putExtras(bundle);
                startActivityForResult(intent, ATTACHMENT_CODE);
            }
        });

        // When completion is hidden, the add-attachment button takes its place in the toolbar.
        if (!show_completed) {
            btn_task_complete.setVisibility(View.GONE);
            btn_add_task_attachment.setVisibility(View.VISIBLE);
        }

        btn_task_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible completion row means the task is already done, so the confirm dialog
                // is not offered again.
                if (layout_completed_on.getVisibility() != View.VISIBLE) {
                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("Task Complete", "Continue?", "task_complete", true);
                    dialogFragment.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                        @Override
                        public void onConfirmYes(String tag) {
                            if (tag.equals("task_complete")) {
                                // Completes the task for the logged-in user, not for any user id
                                // passed in the intent.
                                completeTask(pref.getString(UserDetails.USER_ID_ATS, ""), activity_id);
                            }
                        }

                        @Override
                        public void onConfirmNo(String tag) {
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "task_complete");
                }
            }
        });

        btn_task_edit = (ImageButton) findViewById(R.id.btn_edit);
        btn_task_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the edit screen's extras from the loaded task model, so this button
                // relies on parseJsonFeed having already set task.
                Intent intent = new Intent(TaskDetailActivity.this, EditSubTaskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activity_id", task.getTask_id());
                bundle.putString("title", task.getTask_title());
                bundle.putString("detail", task.getTask_description());

                // Tags are passed as string ids. For tags with ids 3 and 7 the extra is ["3","7"].
                // The extra is omitted when there are no tags.
                if (task.getTask_tags().size() > 0) {
                    List<Tag> listOfTags = task.getTask_tags();
                    String[] stringArray = new String[listOfTags.size()];
                    for (int i = 0; i < listOfTags.size(); i++) {
                        stringArray[i] = String.valueOf(listOfTags.get(i).getTag_id());
                    }
                    bundle.putStringArray("tags", stringArray);
                }
                // The API sends absent values as the text "null", so each optional field is
                // checked against that string before it is added.
                if (!task.getDeliverable_id().equals("null")) {
                    bundle.putString("deliverable", task.getDeliverable().getTitle());
                }
                // Dates are reformatted from the API's yyyy-MM-dd form to the long "MMMM dd, yyyy"
                // form before they are handed to the edit screen.
                if (!task.getTask_assignment_date().equals("null")) {
                    bundle.putString("assign_date", Utils.formattedDateFromString("yyyy-MM-dd",
                            "MMMM dd, yyyy", task.getTask_assignment_date()));
                }
                if (!task.getTask_due_date().equals("null")) {
                    bundle.putString("due_date", Utils.formattedDateFromString("yyyy-MM-dd",
                            "MMMM dd, yyyy", task.getTask_due_date()));
                }
                if (task.getCs_task_id() != null) {
                    bundle.putString("cs_task_id", task.getCs_task_id());
                }
                intent.putExtras(bundle);
                // Any return from the edit screen triggers a reload, whatever its result code.
                startActivityForResult(intent, EDIT_TASK_CODE);
            }
        });
        btn_task_delete = (ImageButton) findViewById(R.id.btn_delete);

        layout_task_expires_in = (LinearLayout) findViewById(R.id.layout_task_expires_in);
        layout_task_expired = (LinearLayout) findViewById(R.id.layout_task_expired);
        txt_task_expired_on = (TextView) findViewById(R.id.txt_task_expired_on);

        // Comment addition
        txt_comment = (EditText) findViewById(R.id.txt_comment);
        btn_action_attach = (ImageButton) findViewById(R.id.btn_action_attach);
        btn_action_send = (ImageButton) findViewById(R.id.btn_action_send);
        btn_action_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so no request or upload is started while both
                // mobile and Wi-Fi are down.
                if (isConnected()) {
                    Log.i("counter", String.valueOf(attachment_counter));

                    Task task = new Task();
                    List<Comment> comments = new ArrayList<>();
                    Comment comment = new Comment();
                    // An empty box is sent as the literal text "null". When comments are rendered,
                    // that text is hidden, and a comment with neither text nor attachments is not
                    // shown.
                    if (!txt_comment.getText().toString().equals("")) {
                        comment.setComment(txt_comment.getText().toString());
                    } else {
                        comment.setComment("null");
                    }
                    // The logged-in id is stored as text in preferences and parsed to an int here.
                    // The comment's date is the device's current local time in yyyy-MM-dd
                    // HH:mm:ss.
                    comment.setComment_user_id(Integer.parseInt(pref.getString(UserDetails.USER_ID_ATS, "")));
                    comment.setComment_date_time(new SimpleDateFormat
                            ("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                    comments.add(comment);
                    // The comment holds the live selectedAttachments list, not a snapshot, so
                    // removals made before sending are reflected.
                    comment.setComment_attachments(selectedAttachments);
                    task.setTask_comments(comments);

                    // The counter picks the transport: zero uses the plain POST, and any picked
                    // file uses the multipart upload service.
                    if (attachment_counter == 0) {
                        sendComment(task);
                    } else {
                        sendComment_attachment(task);
                    }
                } else {
                    // With no network the draft text and attachments are left untouched, so the
                    // user can retry.
                    showCrouton(R.color.not_connected, "Unable to connect, try again");
                }
            }
        });

        btn_action_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
            }
        });

        // Show Send Button when there is text
        txt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button appears as soon as there is text. It hides on an empty box only
                // if no files are attached, so an attachment-only comment can still be sent.
                if (s.length() > 0) {
                    btn_action_send.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && selectedAttachments.size() == 0) {
                    btn_action_send.setVisibility(View.GONE);
                }
            }
        });

        layout_comment_file = findViewById(R.id.layout_comment_file);
        layout_task_created_by = (LinearLayout) findViewById(R.id.layout_task_created_by);
        // Tapping the creator row opens the assignee list using the raw JSON saved by the last
        // load.
        layout_task_created_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!usersJSONArray.equals("")) {
                    Log.i("users", usersJSONArray);
                    Intent intent = new Intent(TaskDetailActivity.this, UserListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("users", usersJSONArray);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                Log.i("users", usersJSONArray);
            }
        });

        // Whether the creator row is clickable follows show_completed. Removing the background
        // also removes the pressed-state feedback.
        if (!show_completed) {
            layout_task_created_by.setClickable(false);
            layout_task_created_by.setBackgroundResource(0);
        } else {
            layout_task_created_by.setClickable(true);
            layout_task_created_by.setBackgroundResource(R.drawable.db_icon_selector);
        }

        // First load. The full progress view shows because the refresh spinner is not active yet.
        getData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The attachment screen's result must carry a boolean "refresh" extra. A cancelled result
        // is only logged.
        if (requestCode == ATTACHMENT_CODE) {
            if (resultCode == RESULT_OK) {
                boolean is_refresh = data.getBooleanExtra("refresh", false);
                if (is_refresh) {
                    refreshLayout.setRefreshing(true);
                    getData(false);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("result", "cancelled");
            }
        } else if (requestCode == EDIT_TASK_CODE) {
            // The spinner is started before getData so that the screen keeps its content during
            // the reload after editing.
            refreshLayout.setRefreshing(true);
            getData(false);
        }
    }

    /**
     * Marks the task completed for the given user with an authorised GET and updates the
     * completion UI in place without reloading.
     */
    private void completeTask(String user_id, String activity_id) {
        progressDialogFragment = CustomProgressDialogFragment.newInstance("Please wait...");
        progressDialogFragment.show(getSupportFragmentManager(), "complete");

        // The response is JSON with a boolean "error" and, on failure, a "message" that is shown
        // in a crouton.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://portal.example/api/employees/portal/v1/activities/" + activity_id + "/users/" + user_id + "/completed",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialogFragment.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                layout_completed_on.setVisibility(View.VISIBLE);
                                // The shown completion date is the device's current date, not a
                                // value returned by the server.
                                String completion_date_time = new SimpleDateFormat("MMMM dd, yyyy")
                                        .format(Calendar.getInstance().getTime());
                                txt_task_completion_date.setText("on " + completion_date_time);
                                btn_task_complete.setImageResource(R.drawable.ic_tick_white);
                                btn_task_complete.setBackgroundResource(R.drawable.circle_green);
                                layout_task_expires_in.setVisibility(View.GONE);
                                // Setting the flag ends the countdown thread's loop within about
                                // one second, and the countdown row is hidden just above.
                                is_task_completed = true;
                            } else {
                                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialogFragment.dismiss();
                showCrouton(R.color.not_connected, "Unable to complete task, try again");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Any Authorization entry from the base headers is removed, so the bearer token
                // from preferences is the only one sent. The remaining base headers are then
                // copied in.
                String token = "Bearer ".concat(pref.getString(UserDetails.JWT_TOKEN, ""));
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", token);
                headers.putAll(params);
                return headers;
            }
        };
        // Caching is off so that completion is always sent to the server and never answered from
        // Volley's cache.
        stringRequest.setShouldCache(false);
        Log.i("request", stringRequest.getUrl() + "\n" + stringRequest.toString());
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The upload receiver listens only between onResume and onPause, so progress and result
        // events that arrive while the activity is paused are not delivered to it.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        uploadReceiver.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop so that it does not keep posting UI updates after the activity
        // is gone.
        if (t != null) t.interrupt();
    }

    /**
     * Sends the comment text and the selected files as one multipart POST through the background
     * upload service. Progress and the outcome arrive in uploadReceiver.
     */
    private void sendComment_attachment(Task task) {
        task_obj = task;

        progressDialogFragment = CustomProgressDialogFragment.newInstance("Please wait...");
        // The progress dialog cannot be cancelled. Only uploadReceiver or a failure to start the
        // upload dismisses it.
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(getSupportFragmentManager(), "attachments");

        String serverUrlString = "https://portal.example/api/employees/portal/v1/activities/"
                + activity_id + "/users/" + pref.getString(UserDetails.USER_ID_ATS, "")
                + "/comment";
        request = new UploadRequest(getApplicationContext(), UUID.randomUUID().toString(), serverUrlString);
        request.setMethod("POST");
        // Only the first comment in the task is sent. The send button always builds a list with
        // exactly one comment.
        request.addParameter("comment", task.getTask_comments().get(0).getComment());

        // The upload service does not go through the Volley header override, so the bearer token
        // is added directly here.
        request.addHeader("Authorization", "Bearer " + pref.getString(UserDetails.JWT_TOKEN, ""));

        // Each file is sent under the repeated "attachments[]" field with a MIME type chosen from
        // its extension. For example, "report.docx" is sent as the Word open-XML type. A file
        // whose extension matches none of these branches is left out of the request.
        for (int i = 0; i < selectedAttachments.size(); i++) {
            String fileExt = Utils.getFileExt(selectedAttachments.get(i).getAttachment_file());
            if (fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("png")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), fileExt.equals("png") ? "image/png" : "image/jpeg");
            }
            if (fileExt.equals("pdf")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), "application/pdf");
            }
            if (fileExt.equals("doc") || fileExt.equals("docx")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), fileExt.equals("docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");
            }
            if (fileExt.equals("pptx") || fileExt.equals("ppt")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), fileExt.equals("pptx") ? "application/vnd.openxmlformats-officedocument.presentationml.presentation" : "application/vnd.ms-powerpoint");
            }
            if (fileExt.equals("xlsx") || fileExt.equals("xls")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), fileExt.equals("xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/vnd.ms-excel");
            }
            if (fileExt.equals("zip")) {
                request.addFileToUpload(selectedAttachments.get(i).getAttachment_file(),
                        "attachments[]", selectedAttachments.get(i).getAttachment_title(), "application/zip");
            }

        }

        // The upload service also posts its own notification, with separate texts for progress,
        // success and error.
        request.setNotificationConfig(
                R.mipmap.logo_kp_gov, getString(R.string.app_name),
                "Uploading Attachment(s)",
                "Attachment(s) Uploaded Successfully!",
                "Error during Uploading Attachment(s)", false);

        // If the service refuses the request, the dialog is closed here, because no receiver
        // callback will follow.
        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
            progressDialogFragment.dismiss();
            Toast.makeText(getApplicationContext(), "Upload Request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives events from the upload service for uploads started by sendComment_attachment and
     * drives the progress dialog that method created.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
            // Shows the percentage the service reports. A progress of 40 reads "Uploading..."
            // followed by "40%" on the next line.
            progressDialogFragment.setProgressText("Uploading...\n" + progress + "%");
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            exception.printStackTrace();
            progressDialogFragment.dismiss();
            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
            // The server body is parsed as JSON whatever the HTTP code is. An "error" flag set to
            // true shows the server's message, and an unparsable body shows the parser's message.
            progressDialogFragment.dismiss();
            Log.i("AndroidUploadService", "Upload with ID " + uploadId + " has been " +
                    "completed with HTTP " + serverResponseCode + ". Response from server: " + serverResponseMessage);

            try {
                JSONObject jsonObject = new JSONObject(serverResponseMessage);
                if (!jsonObject.getBoolean("error")) {
                    Toast.makeText(getApplicationContext(), "Comment added successfully!", Toast.LENGTH_LONG).show();

                    Log.i("response_comment", jsonObject.toString());
                    Utils.showToast(TaskDetailActivity.this, jsonObject.getString("message"));

                    // The composer is reset on the UI thread: the text, file previews, selected
                    // list and counter are all cleared before the refreshing reload, which also
                    // scrolls.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            txt_comment.setText("");
                            layout_comments.requestFocus();
                            layout_comment_file.removeAllViews();
                            selectedAttachments.clear();
                            attachment_counter = 0;

                            refreshLayout.setRefreshing(true);
                            getData(true);
                        }
                    });
                } else {
                    showCrouton(R.color.not_connected, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showCrouton(R.color.not_connected, e.getMessage());
            }

        }
    };

    /**
     * Posts a text-only comment as a form field named "comment". On success it clears the composer
     * and reloads like the upload path.
     */
    private void sendComment(final Task task) {

        progressDialogFragment = CustomProgressDialogFragment.newInstance("Sending comment...");
        progressDialogFragment.show(getSupportFragmentManager(), "comment");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://portal.example/api/employees/portal/v1/activities/" + activity_id + "/users/" + pref.getString(UserDetails.USER_ID_ATS, "") + "/comment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialogFragment.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {

                                Log.i("response_comment", jsonObject.toString());
                                Utils.showToast(TaskDetailActivity.this, jsonObject.getString("message"));

                                // The composer reset and reload are posted to the ScrollView's
                                // queue, so they run on the UI thread after this callback returns.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txt_comment.setText("");
                                        layout_comments.requestFocus();
                                        layout_comment_file.removeAllViews();
                                        selectedAttachments.clear();

                                        refreshLayout.setRefreshing(true);
                                        getData(true);
                                    }
                                });
                            } else {
                                showCrouton(R.color.not_connected, jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            showCrouton(R.color.not_connected, e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialogFragment.dismiss();
                Utils.showToast(TaskDetailActivity.this, error.getMessage());
                showCrouton(R.color.not_connected, "Unable to send comment, try again");
            }
        }) {
            // Volley sends these as a form-encoded body. The text may be the literal "null" when
            // only the box was empty.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comment", task.getTask_comments().get(0).getComment());
                Log.i("params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = "Bearer ".concat(pref.getString(UserDetails.JWT_TOKEN, ""));
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", token);
                headers.putAll(params);
                Log.i("token_jwt", headers.toString());
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        // First attempt waits 5000 ms, with one retry. With a backoff multiplier of 1, the retry's
        // timeout grows by 5000 × 1 to 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the preview tile for a picked file, with an icon or image thumbnail and a remove
     * button that undoes the pick.
     */
    private View getFileLayout(Context mContext, final Attachment attachment, int index) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_file_attached, null);

        FrameLayout layout_file = (FrameLayout) view.findViewById(R.id.layout_file);
        ImageView file = layout_file.findViewById(R.id.image_attachment);
        TextView txt_file_ext = layout_file.findViewById(R.id.txt_file_ext);

        // Known document types get their own icon. Images are loaded from their local path and
        // cropped to fill the tile. Anything else gets a generic icon labelled with its extension.
        String extension = Utils.getFileExt(attachment.getAttachment_file());
        switch (extension) {

            case "doc":
                file.setImageResource(R.drawable.doc);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "pdf":
                file.setImageResource(R.drawable.pdf);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "ppt":
                file.setImageResource(R.drawable.ppt);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "zip":
                file.setImageResource(R.drawable.zip);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "docx":
                file.setImageResource(R.drawable.docx);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "xlsx":
                file.setImageResource(R.drawable.xlsx);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "jpg":
            case "png":
            case "jpeg":
                Glide.with(mContext).load(attachment.getAttachment_file())
                        .crossFade().into(file);
                file.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;

            default:
                txt_file_ext.setText(Utils.getFileExt(attachment.getAttachment_file()));
                file.setImageResource(R.drawable.file);
                file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        ImageButton btn_remove_attachment = layout_file.findViewById(R.id.btn_remove_attachment);
        // The tile and its index are stored on the button under separate resource-id keys, so the
        // click handler can find its own tile.
        btn_remove_attachment.setTag(R.integer.view_key, layout_file);
        btn_remove_attachment.setTag(R.integer.index_key, index);
        btn_remove_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout layout_file = (FrameLayout) v.getTag(R.integer.view_key);
                // The tile is hidden, not removed, so the container's other child views keep their
                // positions.
                layout_file.setVisibility(View.GONE);
                // Remove by object, positions shift after earlier removals
                selectedAttachments.remove(attachment);
                // Lowers the count that the send button uses to choose the upload path. When it
                // reaches zero, a remaining comment goes out as a plain POST.
                attachment_counter--;

                // The send button hides only if the text is blank once spaces are stripped. For
                // example, "   " counts as empty.
                if (attachment_counter == 0) {
                    if (txt_comment.getText().toString().replace(" ", "").equals("")) {
                        btn_action_send.setVisibility(View.GONE);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the task by id. The scroll flag is passed through to parseJsonFeed to decide whether
     * to restore the scroll position after rebuilding.
     */
    public void getData(final boolean scroll) {
        // A visible refresh spinner means the reload was started by a swipe, a return from another
        // screen or a posted comment, so the current content stays on screen instead of the full
        // progress view.
        if (!refreshLayout.isRefreshing())
            showProgress();

        String url = "https://portal.example/api/employees/portal/v1/activities/" + activity_id;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before parsing so that it does not keep spinning
                        // if parsing fails.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        if (response != null) {
                            parseJsonFeed(scroll, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // A network failure replaces the whole screen with the error view and also shows a
                // crouton. The retry button calls getData again.
                showError("Unable to connect");

                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = "Bearer ".concat(pref.getString(UserDetails.JWT_TOKEN, ""));
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                params.remove("Authorization");
                headers.put("Authorization", token);
                headers.putAll(params);
                return headers;
            }
        };

        // No caching and the same 5000 ms, single-retry policy as the comment POST, so every
        // reload reflects the server's current state.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The payload is expected as {"error": false, "data": {...}}. When error is true, the server's
     * message is shown in the error view and a crouton. A malformed payload is logged; the error
     * view replaces a progress view still showing, otherwise the screen stays as it was.
     */
    private void parseJsonFeed(boolean scroll, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.getBoolean("error")) {
                // Existing comment rows are cleared first, because both the list and the
                // empty-state view are added again below.
                layout_comments.removeAllViews();

                JSONObject resultObjects = jsonObject.getJSONObject("data");

                // A fresh Task replaces the old one, so no field from a previous load carries
                // over.
                task = new Task();

                task.setTask_id(resultObjects.getInt(UserDetails.TASK_ARRAY[0]));
                task.setTask_title(resultObjects.getString(UserDetails.TASK_ARRAY[2]));
                task.setTask_description(resultObjects.getString(UserDetails.TASK_ARRAY[3]));

                task.setTask_user_id(resultObjects.getInt(UserDetails.TASK_ARRAY[4]));
                task.setTask_assignment_date(resultObjects.getString("assignment_date"));
                // A due time of exactly midnight is moved to the end of that day. For example,
                // "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd 23:59:59", so the task stays open all
                // through its due date.
                task.setTask_due_date(resultObjects.getString(UserDetails.TASK_ARRAY[5]).replace("00:00:00", "23:59:59"));

                // The CS directions line is shown only for tasks that carry a cs_task_id. Its
                // title may include HTML, which is rendered.
                if (!resultObjects.getString("cs_task_id").equals("null")) {
                    task.setCs_task_id(resultObjects.getString("cs_task_id"));
                    JSONObject jsonObject_cs_task = resultObjects.getJSONObject("cs_directions");

                    String title = jsonObject_cs_task.getString("title");
                    txt_task_cs_directions.setText(Html.fromHtml("<b>CS Directions:</b> " + title));
                    txt_task_cs_directions.setVisibility(View.VISIBLE);
                }

                int task_user_id = task.getTask_user_id();
                Integer.parseInt(pref.getString(UserDetails.USER_ID_ATS, ""));
                // The deliverable block is read only when deliverable_id is not the text "null".
                // It sets the allowed file types and whether the attach button is shown.
                task.setDeliverable_id(resultObjects.getString("deliverable_id"));
                if (!task.getDeliverable_id().equals("null")) {
                    JSONObject deliverable = resultObjects.getJSONObject("deliverable");
                    Log.i("deliverable", deliverable.toString());

                    Deliverable deliverableObj = new Deliverable();
                    deliverableObj.setId(deliverable.getInt("id"));
                    deliverableObj.setTitle(deliverable.getString("title"));
                    deliverableObj.setRequired_attachment(deliverable.getInt("required_attach"));
                    deliverableObj.setDescription(deliverable.getString("description"));
                    deliverableObj.setAttachment_type(deliverable.getString("attachment_type"));

                    txt_deliverables.setVisibility(View.VISIBLE);
                    // When the attachment type is the text "null", the deliverable line is hidden.
                    // Otherwise it names the deliverable in bold and lists the allowed formats.
                    if (deliverableObj.getAttachment_type().equals("null")) {
                        txt_deliverables.setVisibility(View.GONE);
                    } else {
                        txt_deliverables.setText(Html.fromHtml("Deliverable: <b>" + deliverableObj.getTitle() +
                                "</b> (only " + deliverableObj.getAttachment_type() + " formats are allowed)"));
                    }

                    // A required_attach value of 2 hides the attach button, so comments on such
                    // tasks can carry text only. Any other value shows it.
                    if (deliverableObj.getRequired_attachment() == 2) {
                        btn_action_attach.setVisibility(View.GONE);
                    } else {
                        btn_action_attach.setVisibility(View.VISIBLE);
                    }

                    deliverableTypes = deliverableObj.getAttachment_type();
                    task.setDeliverable(deliverableObj);
                }


                // The task's own attachments are kept on the model for the attachments screen.
                // Only the id, title and file path are read.
                JSONArray resultArrayAttachment = resultObjects.getJSONArray(UserDetails.ATTACHMENT_ARRAY_NAME);
                List<Attachment> attachmentList = new ArrayList<>();
                Attachment attachmentObject;
                for (int i = 0; i < resultArrayAttachment.length(); i++) {
                    JSONObject result = resultArrayAttachment.getJSONObject(i);
                    attachmentObject = new Attachment();

                    attachmentObject.setAttachment_id(result.getInt(UserDetails.ATTACHMENT_ARRAY[0]));
                    attachmentObject.setAttachment_title(result.getString(UserDetails.ATTACHMENT_ARRAY[1]));
                    attachmentObject.setAttachment_file(result.getString(UserDetails.ATTACHMENT_ARRAY[3]));
                    attachmentList.add(attachmentObject);
                }

                task.setTask_attachments(attachmentList);
                // The attachments section and its click handler are set only when there is at
                // least one file. The handler reads task at click time, so it always sees the
                // latest load.
                if (task.getTask_attachments().size() > 0) {
                    LinearLayout layout_task_attachments = (LinearLayout) findViewById(R.id.layout_task_attachments);
                    layout_task_attachments.setVisibility(View.VISIBLE);
                    LinearLayout btn_show_attachments = (LinearLayout) findViewById(R.id.btn_show_attachments);
                    btn_show_attachments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> titles = new ArrayList<>();
                            ArrayList<String> paths = new ArrayList<>();
                            for (int i = 0; i < task.getTask_attachments().size(); i++) {
                                titles.add(task.getTask_attachments().get(i).getAttachment_title());
                                paths.add(task.getTask_attachments().get(i).getAttachment_file());
                            }

                            Intent intent = new Intent(TaskDetailActivity.this, AttachmentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("titles", titles);
                            bundle.putStringArrayList("paths", paths);
                            bundle.putBoolean("is_comment", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    TextView attachments_count = findViewById(R.id.txt_attachments_counts);
                    attachments_count.setText(String.valueOf(task.getTask_attachments().size()));

                    // Singular or plural label. For example, 1 reads "1 Attachment" and 3 reads "3
                    // Attachments".
                    if (task.getTask_attachments().size() == 1) {
                        attachments_count.setText(String.valueOf(task.getTask_attachments().size()) + " Attachment");
                    } else {
                        attachments_count.setText(String.valueOf(task.getTask_attachments().size()) + " Attachments");
                    }
                }
                // Tags become clickable chips in the row layout. The row is emptied first so that
                // a reload does not repeat chips.
                List<Tag> tagsList = new ArrayList<>();
                Tag tagObject;
                JSONArray resultArrayTags = resultObjects.getJSONArray(UserDetails.TAG_ARRAY_NAME);
                Log.i("tags", resultArrayTags.toString());
                for (int i = 0; i < resultArrayTags.length(); i++) {
                    JSONObject result = resultArrayTags.getJSONObject(i);

                    tagObject = new Tag();
                    tagObject.setTag_id(result.getInt(UserDetails.TAG_ARRAY[0]));
                    tagObject.setTag_title(result.getString(UserDetails.TAG_ARRAY[1]));
                    tagsList.add(tagObject);
                }
                task.setTask_tags(tagsList);
                if (task.getTask_tags().size() > 0) {
                    LinearLayout layout_task_tags = (LinearLayout) findViewById(R.id.layout_task_tags);
                    RowLayout custom_layout = (RowLayout) findViewById(R.id.layout_task_tags_parent);
                    custom_layout.removeAllViews();
                    for (int i = 0; i < task.getTask_tags().size(); i++) {
                        custom_layout.addView(addTags(TaskDetailActivity.this, task.getTask_tags().get(i)));
                    }
                    layout_task_tags.setVisibility(View.VISIBLE);
                }
                task.setTask_type_id(resultObjects.getInt("type_id"));

                // Reference number from the id and type. For example, id 42 with type_id 1 gives
                // "T42C", and any other type gives "T42S".
                String ref_no = "T" + String.valueOf(task.getTask_id());
                ref_no = (task.getTask_type_id() == 1) ? ref_no + "C" : ref_no + "S";
                txt_task_ref_no.setText(Html.fromHtml("<b>Ref. No: </b>" + ref_no));

                txt_task_title.setText(task.getTask_title());
                // The description is hidden when it is empty or the text "null". Otherwise web
                // URLs in it are turned into clickable links.
                if (task.getTask_description().equals("")
                        || task.getTask_description().equals("null") || task.getTask_description() == null) {
                    txt_task_description.setVisibility(View.GONE);
                } else {
                    txt_task_description.setText(
                            Html.fromHtml("<b>Description: </b>" + task.getTask_description()));
                    txt_task_description.setVisibility(View.VISIBLE);
                    Linkify.addLinks(txt_task_description, Linkify.WEB_URLS);
                    txt_task_description.setLinksClickable(true);
                }

                if (!task.getTask_due_date().equals("null")) {
                    txt_task_due_date.setText(Utils.formattedDateFromString(
                            "yyyy-MM-dd",
                            "MMMM dd, yyy",
                            task.getTask_due_date()
                    ));
                }

                // The due date is parsed with seconds, which the earlier midnight replacement
                // keeps. A due time already in the past turns the date text red.
                if (!task.getTask_due_date().equals("null")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_task_created_at = null;
                    try {
                        date_task_created_at = format.parse(task.getTask_due_date());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long milliseconds = date_task_created_at.getTime();

                    if (System.currentTimeMillis() > milliseconds) {
                        txt_task_due_date.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
                    }
                } else {
                    txt_task_due_date.setVisibility(View.INVISIBLE);
                }


                // The creator shows as "You" for the logged-in user. Otherwise the name comes from
                // parent.user.title.
                if (task.getTask_user_id() == Integer.parseInt(pref.getString(UserDetails.USER_ID_ATS, ""))) {
                    txt_task_created_by.setText("You");
                } else {
                    JSONObject JsonObject_task_created_by = resultObjects.getJSONObject("parent");
                    JSONObject jsonObject_user_task_created_by = JsonObject_task_created_by.getJSONObject("user");
                    txt_task_created_by.setText(jsonObject_user_task_created_by.getString("title"));
                }

                // comments
                JSONArray resultArrayComments = resultObjects.getJSONArray(UserDetails.COMMENT_ARRAY_NAME);
                // Each comment keeps its id, author id, text, author name from user.title and
                // timestamp. The attachments array is optional per comment.
                List<Comment> listComments = new ArrayList<>();
                Comment commentObj;
                String comment_user_name;

                if (resultArrayComments.length() > 0) {
                    for (int i = 0; i < resultArrayComments.length(); i++) {
                        JSONObject result = resultArrayComments.getJSONObject(i);

                        commentObj = new Comment();
                        commentObj.setComment_id(result.getInt(UserDetails.COMMENT_ARRAY[0]));
                        commentObj.setComment_user_id(result.getInt(UserDetails.COMMENT_ARRAY[1]));
                        commentObj.setComment(result.getString(UserDetails.COMMENT_ARRAY[2]));

                        JSONObject jsonObject_user = result.getJSONObject("user");
                        comment_user_name = jsonObject_user.getString("title");

                        commentObj.setComment_user_name(comment_user_name);
                        commentObj.setComment_date_time(result.getString(UserDetails.COMMENT_ARRAY[3]));
                        if (result.has(UserDetails.ATTACHMENT_ARRAY_NAME)) {
                            JSONArray resultArrayCommentAttachment = result.getJSONArray(UserDetails.ATTACHMENT_ARRAY_NAME);
                            List<Attachment> list = new ArrayList<>();
                            Attachment commentAttachmentObj;
                            for (int j = 0; j < resultArrayCommentAttachment.length(); j++) {
                                JSONObject commentAttachmentObject = resultArrayCommentAttachment.getJSONObject(j);

                                commentAttachmentObj = new Attachment();
                                commentAttachmentObj.setAttachment_id(commentAttachmentObject.getInt(UserDetails.ATTACHMENT_ARRAY[0]));
                                commentAttachmentObj.setAttachment_title(commentAttachmentObject.getString(UserDetails.ATTACHMENT_ARRAY[1]));
                                commentAttachmentObj.setAttachment_file(commentAttachmentObject.getString(UserDetails.ATTACHMENT_ARRAY[3]));
                                list.add(commentAttachmentObj);
                            }
                            commentObj.setComment_attachments(list);
                        }


                        listComments.add(commentObj);
                    }
                }

                task.setTask_comments(listComments);
                // With no comments, a centred "No recent comments" placeholder is shown instead of
                // an empty container.
                if (task.getTask_comments().size() > 0) {
                    generateCommentLayout(this, layout_comments, task.getTask_comments());
                } else {
                    layout_comments.addView(generateCommentEmpty(this, "No recent comments"));
                    layout_comments.setGravity(Gravity.CENTER_VERTICAL);
                }

                // Assignees are read into the model, where the completion check looks up the
                // viewed user's status and completion date.
                JSONArray taskUserObjectsArray = resultObjects.getJSONArray(UserDetails.TASK_USER_ARRAY_NAME);
                User user;
                List<User> users = new ArrayList<>();
                for (int i = 0; i < taskUserObjectsArray.length(); i++) {
                    JSONObject userObj = taskUserObjectsArray.getJSONObject(i);

                    user = new User();
                    user.setActivity_id(userObj.getInt(UserDetails.TASK_USER_ARRAY[1]));
                    user.setUser_id(userObj.getInt(UserDetails.TASK_USER_ARRAY[2]));

                    JSONObject jsonObject_user = userObj.getJSONObject("user");
                    userObj.getJSONObject("status");

                    user.setUser_title(jsonObject_user.getString("title"));
                    user.setTask_status(userObj.getInt(UserDetails.TASK_USER_ARRAY[3]));
                    user.setTask_completion_date(userObj.getString(UserDetails.TASK_USER_ARRAY[4]));

                    users.add(user);
                }
                task.setTask_users(users);

                if (users.size() > 0) {
                    JSONArray usersArray = new JSONArray(users.toString());
                    // The raw array text, not the model list, is what the creator row hands to the
                    // user list screen.
                    usersJSONArray = taskUserObjectsArray.toString();
                    Log.i("array_user", usersArray.toString());

                    // Only screens opened with show_completed false list each assignee with their
                    // status. The list is cleared first because reloads rebuild it.
                    if (!show_completed) {
                        LinearLayout layout_subtask_users = (LinearLayout) findViewById(R.id.layout_subtask_users);
                        findViewById(R.id.line_subtask_users).setVisibility(View.VISIBLE);
                        layout_subtask_users.setVisibility(View.VISIBLE);
                        LinearLayout layout_subtask_users_list = (LinearLayout) findViewById(R.id.layout_subtask_users_list);
                        layout_subtask_users_list.removeAllViews();
                        for (int i = 0; i < taskUserObjectsArray.length(); i++) {
                            JSONObject userObj = taskUserObjectsArray.getJSONObject(i);

                            user = new User();
                            user.setActivity_id(userObj.getInt("activity_id"));
                            user.setUser_id(userObj.getInt("user_id"));
                            user.setUser_title(userObj.getJSONObject("user").getString("title"));
                            user.setTask_status(userObj.getInt("status_id"));
                            user.setTask_completion_date(userObj.getString("completed_at"));

                            layout_subtask_users_list.addView(
                                    generate_users_layout(TaskDetailActivity.this, user)
                            );

                            // A thin divider, 0.8 dp high with 20 dp side margins, goes between
                            // entries only. For three users, dividers follow entries 0 and 1 and
                            // none follows the last one.
                            if (taskUserObjectsArray.length() > 1) {
                                if (i < taskUserObjectsArray.length() - 1) {
                                    View view = new View(TaskDetailActivity.this);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            (int) Utils.convertDpToPixel(0.8f, TaskDetailActivity.this));
                                    params.setMargins((int) Utils.convertDpToPixel(20, TaskDetailActivity.this), 0, (int) Utils.convertDpToPixel(20, TaskDetailActivity.this), 0);
                                    view.setLayoutParams(params);
                                    view.setBackgroundColor(Color.parseColor("#FFEAE9E9"));

                                    layout_subtask_users_list.addView(view);
                                    Log.i("line", "added");
                                }
                            }
                        }
                    }
                }


                // showList makes the comment box visible, so the role checks below must run after
                // it to hide the box where needed.
                showList();
                // task visibility

                if (!user_id.equals("")) {
                    // When a specific assignee id was passed, the viewer is the creator if it
                    // matches the task's creator id. The creator cannot complete or comment here,
                    // while any other id can do both. The add-attachment button is hidden in both
                    // cases.
                    layout_write_comment.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(user_id) == task_user_id) {
                        btn_task_complete.setVisibility(View.GONE);
                        layout_write_comment.setVisibility(View.GONE);
                    } else {
                        btn_task_complete.setVisibility(View.VISIBLE);
                        layout_write_comment.setVisibility(View.VISIBLE);
                    }
                    btn_add_task_attachment.setVisibility(View.GONE);
                }


                // CS users can neither complete nor comment
                if (pref.getBoolean(UserDetails.IS_CS, false)) {
                    // Runs last so that the CS rule overrides the choices above.
                    btn_task_complete.setVisibility(View.GONE);
                    layout_write_comment.setVisibility(View.GONE);
                }


                // check completed status
                is_task_completed = Utils.check_user_status(TaskDetailActivity.this, task.getTask_users(), !user_id.equals("") ? user_id : pref.getString(UserDetails.USER_ID_ATS, ""));

                // The completion row shows the assignee's completion date and time, both derived
                // from the same date string. The complete button turns into a green tick.
                if (is_task_completed) {
                    String completion_date = Utils.check_user_task_completion_date(TaskDetailActivity.this, task.getTask_users(), !user_id.equals("") ? user_id : pref.getString(UserDetails.USER_ID_ATS, ""));

                    layout_completed_on.setVisibility(View.VISIBLE);
                    txt_task_completion_date.setText("on " + Utils.formattedDateFromString(
                            "yyyy-MM-dd",
                            "MMMM dd, yyyy",
                            completion_date) + " at " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss",
                            "hh:mm a",
                            completion_date));
                    btn_task_complete.setImageResource(R.drawable.ic_tick_white);
                    btn_task_complete.setBackgroundResource(R.drawable.circle_green);
                }

                // Only reloads after a posted comment restore the scroll. The position y is saved
                // before a jump to the top, then restored if the jump moved the view.
                if (scroll) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int y = scrollView.getScrollY();
                            scrollView.fullScroll(View.FOCUS_UP);

                            if (y != scrollView.getScrollY()) {
                                scrollView.scrollTo(0, y);
                            }
                        }
                    });
                }

                // Stops the previous load's countdown before deciding whether to start a new one,
                // so two threads never update the same views.
                if (t != null) t.interrupt();
                // A task already past its due date shows the expired message straight away and
                // gets no countdown thread.
                if (Utils.is_expired(task.getTask_due_date())) {
                    layout_task_expired.setVisibility(View.VISIBLE);
                    txt_task_expired_on.setText("Task expired on " + Utils.formattedDateFromString(
                            "yyyy-MM-dd",
                            "MMMM dd, yyyy",
                            task.getTask_due_date()
                    ) + " " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm", "hh:mm a", task.getTask_due_date()));
                } else {

                    if (!is_task_completed) {

                        // Ticks once per second off the UI thread and posts each display update to
                        // the UI thread. It ends when interrupted, including during sleep, or when
                        // is_task_completed becomes true.
                        t = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    if (is_task_completed) {
                                        layout_task_expires_in.setVisibility(View.GONE);
                                    }

                                    while (!isInterrupted() && !is_task_completed) {
                                        Thread.sleep(1000);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Recomputes the time left as weeks, days, hours,
                                                    // minutes and seconds, from now to the due date, on
                                                    // every tick.
                                                    Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(task.getTask_due_date());
                                                    Date date2 = new Date();
                                                    String[] diff = printDifference(date2, date1);

                                                    TextView txt_weeks_count = findViewById(R.id.txt_weeks_count);
                                                    TextView txt_days_count = findViewById(R.id.txt_days_count);
                                                    TextView txt_hours_count = findViewById(R.id.txt_hours_count);
                                                    TextView txt_minutes_count = findViewById(R.id.txt_minutes_count);
                                                    TextView txt_seconds_count = findViewById(R.id.txt_seconds_count);

                                                    txt_weeks_count.setText(diff[0]);
                                                    txt_days_count.setText(diff[1]);
                                                    txt_hours_count.setText(diff[2]);
                                                    txt_minutes_count.setText(diff[3]);
                                                    txt_seconds_count.setText(diff[4]);

                                                    LinearLayout layout_weeks = findViewById(R.id.layout_weeks);
                                                    LinearLayout layout_days = findViewById(R.id.layout_days);
                                                    LinearLayout layout_hours = findViewById(R.id.layout_hours);
                                                    LinearLayout layout_minutes = findViewById(R.id.layout_minutes);
                                                    LinearLayout layout_seconds = findViewById(R.id.layout_seconds);

                                                    // Once now is not before the due time, the countdown
                                                    // row is swapped for the expired message. The thread
                                                    // keeps ticking until it is interrupted or the task
                                                    // is completed.
                                                    if (!date2.before(date1)) {
                                                        layout_task_expired.setVisibility(View.VISIBLE);
                                                        txt_task_expired_on.setText("Task has expired on " + Utils.formattedDateFromString(
                                                                "yyyy-MM-dd",
                                                                "MMMM dd, yyyy",
                                                                task.getTask_due_date()
                                                        ) + " on " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm", "hh:mm a", task.getTask_due_date()));
                                                        // Once the due time is reached, the countdown
                                                        // is swapped for the expired message.
                                                        layout_task_expires_in.setVisibility(View.GONE);
                                                    } else {
                                                        // The countdown row is re-shown on every tick,
                                                        // unless completion was recorded in the meantime.
                                                        layout_task_expires_in.setVisibility(View.VISIBLE);
                                                        if (is_task_completed) {
                                                            layout_task_expires_in.setVisibility(View.GONE);
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (InterruptedException ignored) {
                                }
                            }
                        };

                        t.start();

                    }
                }
            } else {
                showError(jsonObject.getString("message"));

                showCrouton(R.color.not_connected, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (layout_progress.getVisibility() == View.VISIBLE) {
                showError("Unable to load task");
            }
        }
    }

    /**
     * Builds one tag chip. Tapping it shows the full tag title in a toast.
     */
    private View addTags(Context mContext, final Tag tag) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_items_list_row, null);

        LinearLayout layout_item = (LinearLayout) view.findViewById(R.id.layout_item);
        layout_item.setClickable(true);
        layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), tag.getTag_title(), Toast.LENGTH_LONG).show();
            }
        });
        TextView txt_title = layout_item.findViewById(R.id.txt_title);
        txt_title.setText(tag.getTag_title());

        return view;
    }

    /**
     * Builds one assignee row. Status 1 shows an orange "Pending" label, and status 2 shows a
     * green "Completed" label with the completion date and time. Any other status leaves the
     * layout's defaults.
     */
    private View generate_users_layout(Context mContext, final User user) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_item_user, null);

        LinearLayout layout_main_user = view.findViewById(R.id.layout_main_user);

        TextView txt_task_user = layout_main_user.findViewById(R.id.txt_task_user);
        LinearLayout layout_task_status = layout_main_user.findViewById(R.id.layout_task_status);
        TextView txt_task_status = layout_main_user.findViewById(R.id.txt_task_status);
        final TextView txt_completed_on = layout_main_user.findViewById(R.id.txt_completed_on);

        txt_task_user.setText(user.getUser_title());

        if (user.getTask_status() == 1) {
            txt_task_status.setText("Pending");
            layout_task_status.setBackgroundResource(R.drawable.bg_label_orange);
            txt_completed_on.setVisibility(View.GONE);
        } else if (user.getTask_status() == 2) {
            txt_task_status.setText("Completed");
            layout_task_status.setBackgroundResource(R.drawable.bg_label_green);
            txt_completed_on.setVisibility(View.VISIBLE);
            txt_completed_on.setText("on " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "MMMM dd, yyy hh:mm a", user.getTask_completion_date()));
        }

        return view;
    }

    /**
     * Splits the span from startDate to endDate into weeks, days, hours, minutes and seconds, each
     * as zero-padded text, for the five countdown fields.
     */
    public String[] printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // These products are computed in int arithmetic. The largest, 604,800,000 ms for a week,
        // is still within the int range.
        long weeksInMilli = 7 * 24 * 60 * 60 * 1000;
        long daysInMilli = 24 * 60 * 60 * 1000;
        long hoursInMilli = 60 * 60 * 1000;
        long minutesInMilli = 60 * 1000;
        long secondsInMilli = 1000;

        // Each unit takes what fits and passes on the remainder. For example, 9 days 5 h 3 min 7 s
        // gives "01", "02", "05", "03", "07".
        long elapsedWeeks = different / weeksInMilli;
        different = different % weeksInMilli;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        String[] output = new String[5];
        output[0] = (elapsedWeeks < 10) ? "0" + elapsedWeeks : String.valueOf(elapsedWeeks);
        output[1] = (elapsedDays < 10) ? "0" + elapsedDays : String.valueOf(elapsedDays);
        output[2] = (elapsedHours < 10) ? "0" + elapsedHours : String.valueOf(elapsedHours);
        output[3] = (elapsedMinutes < 10) ? "0" + elapsedMinutes : String.valueOf(elapsedMinutes);
        output[4] = (elapsedSeconds < 10) ? "0" + elapsedSeconds : String.valueOf(elapsedSeconds);

        return output;
    }

    /**
     * Inflates the placeholder row with the given text, used when a task has no comments.
     */
    private View generateCommentEmpty(Context mContext, String text) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_comment_empty, null);

        LinearLayout linearLayout = view.findViewById(R.id.layout_empty);
        TextView empty_text = linearLayout.findViewById(R.id.empty_text);
        empty_text.setText(text);

        return view;
    }

    /**
     * Inflates one row per comment into the given container. Each row has its author, text, a
     * relative or dated timestamp, and a list of tappable attachment names.
     */
    private void generateCommentLayout(Context mContext, LinearLayout linearLayout, List<Comment> comments) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        Comment comment;
        TextView txt_comment_created_by, txt_comment_text, txt_comment_time, createdByLabel;
        LinearLayout layout_comment_attachment;
        LayoutInflater inflater;
        for (int i = 0; i < comments.size(); i++) {
            View view = layoutInflater.inflate(R.layout.layout_item_comment, null);

            LinearLayout layout_main_comment = view.findViewById(R.id.layout_main_comment);

            createdByLabel = layout_main_comment.findViewById(R.id.txt_i_comment_created_by);
            txt_comment_created_by = layout_main_comment.findViewById(R.id.txt_comment_created_by);
            txt_comment_text = layout_main_comment.findViewById(R.id.txt_comment_text);
            txt_comment_time = layout_main_comment.findViewById(R.id.txt_comment_time);
            layout_comment_attachment = layout_main_comment.findViewById(R.id.layout_comment_attachment);
            layout_comment_attachment.setOrientation(LinearLayout.VERTICAL);


            comment = comments.get(i);
            Log.i("comment_id", "" + comment.getComment_id());
            Utils.getIPMSUserTitle(this, String.valueOf(comment.getComment_user_id()));
            txt_comment_created_by.setText(comment.getComment_user_name());


            // For attachments
            inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < comment.getComment_attachments().size(); j++) {
                final View view_attachment = inflater.inflate(R.layout.layout_item_comment_attachment, null);
                LinearLayout layout_item_attachment = (LinearLayout) view_attachment.findViewById(R.id.layout_item_attachment);

                TextView tv = layout_item_attachment.findViewById(R.id.txt_comment_attachment_name);

                // fetching data
                Attachment commentAttachmentObj = comment.getComment_attachments().get(j);

                // The first matching state wins, so pressed and focused must come before the empty
                // array, which matches any state and supplies the normal colour.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                };

                int[] colors = new int[]{
                        getResources().getColor(R.color.attachment_state_pressed),
                        getResources().getColor(R.color.attachment_state_pressed),
                        getResources().getColor(R.color.attachment_state_normal)
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);

                tv.setFocusable(true);
                tv.setClickable(true);
                tv.setTextColor(colorStateList);
                // The view's tag carries the attachment's title and path, so the click handler
                // opens the viewer for just that file with "is_comment" set to true.
                tv.setTag(new String[]{commentAttachmentObj.getAttachment_title(), commentAttachmentObj.getAttachment_file()});
                tv.setText(commentAttachmentObj.getAttachment_title());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] data = (String[]) view.getTag();
                        ArrayList<String> titles = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();

                        titles.add(data[0]);
                        paths.add(data[1]);

                        Intent intent = new Intent(TaskDetailActivity.this, AttachmentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("titles", titles);
                        bundle.putStringArrayList("paths", paths);
                        bundle.putBoolean("is_comment", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                layout_comment_attachment.addView(layout_item_attachment);
            }

            if (comment.getComment_attachments().size() > 0) {
                layout_comment_attachment.setVisibility(View.VISIBLE);
            }
            // Text-less comments are sent as the literal "null", so that value is hidden rather
            // than shown.
            if (comment.getComment().equals("null")) {
                txt_comment_text.setVisibility(View.GONE);
            }
            txt_comment_text.setText(comment.getComment());


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(comment.getComment_date_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {

                Log.i("days", String.valueOf(Utils.daysBetween(date, new Date())));
                // Whole days since the comment choose the format: 1 gives "Yesterday at" with the
                // time, and 2 to 6 give the weekday name with the time.
                switch ((int) Utils.daysBetween(date, new Date())) {
                    case 1:
                        txt_comment_time.setText("Yesterday at " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", comment.getComment_date_time()));
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        txt_comment_time.setText(Utils.dayName(comment.getComment_date_time(), "yyyy-MM-dd")
                                + " at " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", comment.getComment_date_time()));
                        break;

                }

                // Under a day, including a timestamp slightly in the future, a relative
                // description from TimeDifference is shown instead.
                if (Utils.daysBetween(date, new Date()) < 1) {
                    txt_comment_time.setText(new TimeDifference(new Date(), date).getDifferenceString());
                }

                // Older than six days, a short date and the time are shown. For example, a comment
                // from ten days ago reads like "MMM dd, yy at hh:mm a".
                if (Utils.daysBetween(date, new Date()) > 6) {
                    txt_comment_time.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMM dd, yy", comment.getComment_date_time())
                            + " at " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", comment.getComment_date_time()));
                }

            }


            // A row is added only if it has real text or at least one attachment, so an empty
            // "null" comment does not appear.
            if (!comment.getComment().equals("null") || comment.getComment_attachments().size() > 0) {
                linearLayout.addView(view);
            }
        }
    }

    /**
     * Shows a coloured banner in the crouton container with the given background colour resource
     * and message.
     */
    private void showCrouton(int color_id, String message) {
        LayoutInflater layoutInflater = this.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.crouton_text_info, null);

        LinearLayout linearLayout = view.findViewById(R.id.layoutCroutonText);
        linearLayout.setBackgroundColor(getResources().getColor(color_id));
        TextView textView = view.findViewById(R.id.txtInfoCrouton);
        textView.setText(message);

        // Any banner still showing is cancelled first, so at most one crouton is visible at a
        // time.
        if (crouton != null) {
            crouton.cancel();
        }

        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * Treats the device as online when mobile or Wi-Fi is connected or still connecting. Other
     * network types are not checked.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo_mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfo_wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean is_mobile_connect_state = false;
        boolean is_wifi_connect_state = false;

        if (networkInfo_mobile != null && networkInfo_mobile.isConnectedOrConnecting())
            is_mobile_connect_state = true;
        if (networkInfo_wifi != null && networkInfo_wifi.isConnectedOrConnecting())
            is_wifi_connect_state = true;

        return is_mobile_connect_state || is_wifi_connect_state;
    }


    /**
     * Full-screen loading state. Content, comment box and error view are hidden, and the toolbar
     * is made invisible but keeps its space.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main.setVisibility(View.GONE);
        layout_write_comment.setVisibility(View.GONE);

        layout_toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Error state showing the message with a retry button. Content and comment box are hidden,
     * like in showProgress.
     */
    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_main.setVisibility(View.GONE);
        layout_write_comment.setVisibility(View.GONE);

        layout_toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Content state. It also shows the comment box, which parseJsonFeed may hide again afterwards.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main.setVisibility(View.VISIBLE);
        layout_write_comment.setVisibility(View.VISIBLE);

        layout_toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClickDialog(CharSequence text, String tag) {
        if (tag.equals("attachment")) {
            openFilePicker();
        }
    }

    /**
     * Opens a single-file picker limited to the deliverable's allowed types when they are set, or
     * to the default list of document, image and zip types otherwise.
     */
    private void openFilePicker() {
        DialogProperties properties = new DialogProperties();
        FilePickerDialog dialog = new FilePickerDialog(TaskDetailActivity.this, properties);
        if (!deliverableTypes.equals("")) {
            dialog.setTitle("Select a File" + "\n" + Html.fromHtml("<small>(" + deliverableTypes + ")</small>"));
        } else {
            dialog.setTitle("Select a File");
        }
        dialog.setPositiveBtnName("Select");
        dialog.setNegativeBtnName("Cancel");
        // The properties object is changed after the dialog is built. The changes take effect
        // through setProperties below.
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        String[] typeList = null;
        if (!deliverableTypes.equals("")) {
            typeList = deliverableTypes.split(",");
            Log.i("extensions", typeList.toString());
        }

        properties.extensions = new String[]{"pdf", "doc", "docx", "jpg", "jpeg", "png", "pptx", "ppt", "xlsx", "zip"};

        // A deliverable list such as "pdf,docx" replaces the default list entirely, so only those
        // two extensions can be picked.
        if (!deliverableTypes.equals("")) properties.extensions = typeList;

        // Browsing starts in the public Downloads directory.
        properties.offset = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        dialog.setProperties(properties);
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // Single-selection mode means only the first path is used. The title is the file
                // name after the last "/".
                File file = new File(files[0]);
                Attachment attachment = new Attachment();
                attachment.setAttachment_file(file.getAbsolutePath());
                attachment.setAttachment_title(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));

                selectedAttachments.add(attachment);
                // The path is stored at the counter's old value, and the tile gets the value after
                // it is raised. For the first pick, the path goes to position 0 and the tile gets
                // index 1.
                attachment_actual_paths.add(attachment_counter++, attachment.getAttachment_file());

                // The preview tile appears and the send button is shown, so an attachment-only
                // comment can be sent even with an empty text box.
                layout_comment_file.addView(getFileLayout(TaskDetailActivity.this,
                        attachment, attachment_counter));

                layout_comment_file.setVisibility(View.VISIBLE);
                btn_action_send.setVisibility(View.VISIBLE);
            }
        });

        dialog.show();
    }


}
