/*
 * Loads one complaint from the server by its id and shows the complainant, the complaint itself,
 * its attached media and a history timeline grouped by year. getData posts the complaint id, and
 * parseJsonFeed turns the JSON reply into Complaint, Citizen and history rows before
 * show_complaint_data fills the views. The four panel methods (showProgress, showError, showEmpty,
 * showList) each make exactly one of the progress, error, empty and main panels visible. Tapping
 * an audio or video link opens the file if it is already in the public Downloads folder; otherwise
 * it queues a DownloadManager download, and a one-shot broadcast receiver posts a notification
 * when that download finishes. The click handlers write file_url and file_name, downloadAttachment
 * and the receiver read them, and the officer and citizen resolution values come from the
 * launching intent rather than the server.
 */
package com.allelor.kpgov;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.allelor.data.Citizen;
import com.allelor.data.Complaint;
import com.allelor.data.ComplaintHistory;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the InfoDialogFragment listener so the dialog shown when a storage permission is
 * denied can report its OK button back to this activity.
 */
public class ComplaintDetailActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_progress;
    private LinearLayout layout_error;
    private LinearLayout layout_main_comp_details;
    private LinearLayout layout_resolution_status;
    private LinearLayout layout_empty;
    private TextView txtError;
    private SharedPreferences pref;
    private Button btnRetry;
    private Button btnRefresh;
    /**
     * Holds the Crouton currently on screen, so showCrouton can cancel it before showing a new one
     * and messages never stack.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    /**
     * Sent as the only POST parameter of every fetch. It stays the empty string when the activity
     * starts without extras.
     */
    private String complaint_id = "";
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download. The completion receiver
     * compares each broadcast's download id with it, so completions of other downloads are
     * ignored.
     */
    private long myDownloadReference;
    /**
     * Written by the audio or video click handler just before downloadAttachment runs, then read
     * again by the completion receiver for the notification title. A later click overwrites both
     * values.
     */
    private String file_url = "";
    private String file_name = "";
    /**
     * Set only from the boolean "satisfaction" extra. When true, the officer and citizen values
     * below are read from the intent, and parseJsonFeed shows the resolution panel after the
     * complaint data.
     */
    private boolean satisfaction = false;
    /**
     * At most one receiver is registered at a time. It is unregistered and nulled after its own
     * download completes, before a replacement is registered, or in onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * These five values come only from intent extras, never from the server reply, and stay empty
     * unless satisfaction is true.
     */
    private String officer_name = "";
    private String officer_status = "";
    private String officer_remarks = "";
    private String citizen_status = "";
    private String citizen_remarks = "";
    MediaPlayer mediaplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The player is set to the music stream here and is stopped and released in onDestroy.
        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            complaint_id = bundle.getString("complaint_id");
            // getBoolean returns false when the key is absent, so satisfaction is only turned on
            // by an explicit true extra.
            if (bundle.getBoolean("satisfaction")) {
                satisfaction = true;
            }
            if (satisfaction) {
                officer_name = bundle.getString("officer_name");
                officer_status = bundle.getString("officer_status");
                officer_remarks = bundle.getString("officer_remarks");
                citizen_status = bundle.getString("citizen_status");
                citizen_remarks = bundle.getString("citizen_remarks");
            }
        }

        // The action bar exists because setSupportActionBar ran above. Its up arrow is handled in
        // onOptionsItemSelected, which closes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Pull-to-refresh is enabled only while the content is scrolled to the very top, so a
        // downward drag in the middle of the page scrolls the content instead of reloading. The
        // listener reads refreshLayout, which is assigned a few lines below, before any scroll
        // event can arrive.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                if (scrollY == 0) {
                    // reached vertical start of the scrollview
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is set before getData runs, so getData skips showProgress and the
                // current content stays visible while the reload is in flight.
                refreshLayout.setRefreshing(true);
                getData();
            }

        });
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // The retry button on the error panel and the refresh button on the empty panel both just
        // repeat the full fetch.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        btnRefresh = (Button) findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        layout_main_comp_details = (LinearLayout) findViewById(R.id.layout_main_complaint_detail);
        layout_resolution_status = (LinearLayout) findViewById(R.id.layout_resolution_status);
        // The first fetch runs last, after every view field it and its callbacks touch has been
        // bound.
        getData();
    }

    /**
     * Shows the full-screen progress panel only for non-swipe loads, then posts the complaint id.
     * A reply goes to parseJsonFeed, and a network failure shows the error panel plus a red
     * crouton. Both callbacks stop the swipe spinner first, so it never keeps spinning after a
     * reply.
     */
    private void getData() {
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        StringRequest req = new StringRequest(Request.Method.POST, "https://complaints.example/cms/Mobile_APP_Files/getdetails.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A null body skips parsing and leaves whichever panel was already
                        // showing.
                        if (response != null) {
                            parseJsonFeed(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            // Volley calls this to build the form-encoded POST body, which holds only the
            // complaint id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("complaint_id", complaint_id);
                Log.i("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        req.setShouldCache(false);
        // Caching is turned off just above so every fetch, refreshes included, goes to the
        // network. This policy gives each attempt a 30 000 ms timeout, with Volley's default retry
        // count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app-wide queue held by the AppController singleton.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Expects an object with an integer "success", plus a "data" object and a "complaint_history"
     * array when success is 1. Any other success value shows only the error panel. A missing key
     * or wrong type throws JSONException, which shows the error panel and a crouton. Views are
     * filled only after every field has parsed, so a broken reply never leaves a half-filled page
     * behind the error panel.
     */
    private void parseJsonFeed(String jData) {
        try {
            JSONObject main_obj = new JSONObject(jData);
            int success = main_obj.getInt("success");
            if (success == 1) {
                JSONObject complaint_obj = main_obj.getJSONObject("data");
                Complaint complaint = new Complaint();
                // On Android, getString turns a JSON null into the text "null". That is why the
                // location is later compared against that word.
                complaint.setComplaint_id(complaint_obj.getInt("complaint_id"));
                complaint.setComplaint_date(complaint_obj.getString("date_time"));
                complaint.setComplaint_category(complaint_obj.getString("category"));
                complaint.setComplaint_details(complaint_obj.getString("complaint_detail"));
                complaint.setComplaint_location(complaint_obj.getString("complaint_place"));
                complaint.setComplaint_status_text(complaint_obj.getString("status"));
                complaint.setComplaint_status(complaint_obj.getInt("cstatus"));
                complaint.setComplaint_image_one(complaint_obj.getString("photo_one"));
                complaint.setComplaint_image_two(complaint_obj.getString("photo_two"));
                complaint.setComplaint_audio(complaint_obj.getString("audio_record"));
                complaint.setComplaint_video(complaint_obj.getString("video_record"));

                Citizen citizen = new Citizen();
                citizen.setName(complaint_obj.getString("cname"));
                citizen.setCnic(complaint_obj.getString("cnic"));
                citizen.setMobile(complaint_obj.getString("cmobile"));
                citizen.setDistrict(complaint_obj.getString("citizendistrict"));

                JSONArray history_obj = main_obj.getJSONArray("complaint_history");
                List<ComplaintHistory> histories = new ArrayList<>();
                //adding headers
                TextView no_history=(TextView)findViewById(R.id.txt_no_history);
                LinearLayout historyMainLayout=(LinearLayout)findViewById(R.id.layout_history_main);
                // Old history views are cleared first, so a refresh rebuilds the timeline instead
                // of appending a second copy.
                historyMainLayout.removeAllViews();
                // Holds the year of the previous entry, so a year header is added before the first
                // entry and whenever the year changes. Example: dates 2021-03-01, 2021-07-10 and
                // 2022-01-05 give header 2021, two rows, header 2022, one row. Headers only mark
                // changes between neighbours, so if the order returns to an earlier year, that
                // year's header appears again.
                String year = "";
                if (history_obj.length() > 0) {
                    no_history.setVisibility(View.GONE);
                    for (int i = 0; i < history_obj.length(); i++) {
                        JSONObject obj = history_obj.getJSONObject(i);
                        ComplaintHistory complaintHistory = new ComplaintHistory();
                        complaintHistory.setFrom(obj.getString("assignedby"));
                        complaintHistory.setTo(obj.getString("assignedto"));
                        complaintHistory.setRemarks(obj.getString("hisremarks"));
                        complaintHistory.setStatus(obj.getString("status"));
                        complaintHistory.setDate(obj.getString("hisdate"));
                        // The year is turned into a string so it can be compared with equals
                        // against the previous one.
                        String currYear = String.valueOf(Utils.getYear(complaintHistory.getDate(), "yyyy-MM-dd"));
                        if (i == 0 || !year.equals(currYear)) {
                            historyMainLayout.addView(generateHistoryHeaderLayout(this, currYear));
                        }
                        historyMainLayout.addView(generate_history_layout(this, complaintHistory));
                        year = currYear;
                    }
                }else{
                    no_history.setVisibility(View.VISIBLE);
                }
                // show_complaint_data ends by revealing the main panel. The resolution panel is
                // filled afterwards, only for satisfaction launches.
                show_complaint_data(complaint, citizen);
                if(satisfaction){
                    show_resolution_layout();
                }
            } else {
                showError("Unable to connect");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * Copies the intent-supplied officer and citizen values into their views, colours the two
     * status labels by substring and makes the resolution panel visible.
     */
    private void show_resolution_layout() {
        TextView txt_off_name=(TextView)findViewById(R.id.txt_officer_name);
        TextView txt_off_status=(TextView)findViewById(R.id.txt_officer_status);
        TextView txt_cit_status=(TextView)findViewById(R.id.txt_citizen_status);
        TextView txt_off_remarks=(TextView)findViewById(R.id.txt_officer_remarks);
        TextView txt_cit_remarks=(TextView)findViewById(R.id.txt_citizen_remarks);
        txt_off_name.setText(officer_name);
        txt_off_status.setText(officer_status);
        txt_off_remarks.setText(officer_remarks);
        txt_cit_status.setText(citizen_status);
        txt_cit_remarks.setText(citizen_remarks);

        // "Not Resolved" also contains "Resolved", so it is checked first
        if(txt_off_status.getText().toString().contains("Not Resolved")){
            txt_off_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        }else if(txt_off_status.getText().toString().contains("Resolved")){
            txt_off_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }

        // The citizen check tests "Fully Resolved" before "Not Resolved", and any other text keeps
        // the default background. Example: "Partially Resolved" gets no colour here, while the
        // same text in the officer status would match "Resolved" and get the completed colour.
        if(txt_cit_status.getText().toString().contains("Fully Resolved")){
            txt_cit_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }else if(txt_cit_status.getText().toString().contains("Not Resolved")){
            txt_cit_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        }
        // The panel stays hidden unless this method runs, which happens only for satisfaction
        // launches after a successful parse.
        layout_resolution_status.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one year-header row for the history timeline and returns its root view. It is
     * inflated with no parent, so the parent LinearLayout gives it default layout params when
     * addView attaches it.
     */
    private View generateHistoryHeaderLayout(Context context, String year) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_item_comp_track_header, null);
        LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout_comp_track_header_main);
        TextView txt_year=(TextView)layout.findViewById(R.id.txt_comp_header_year);
        txt_year.setText(year);
        return v;
    }

    /**
     * Builds one timeline row. The day, month and year are each read from the "yyyy-MM-dd" history
     * date. The status label is coloured by a case-insensitive substring test in the order
     * received, assigned, resolved, so a text containing both "received" and "resolved" gets the
     * received colour. A status matching none of the three keeps the layout's default background.
     */
    private View generate_history_layout(Context context, ComplaintHistory complaintHistory) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_item_comp_track_detail, null);
        LinearLayout history_layout = (LinearLayout) v.findViewById(R.id.track_history_row);
        TextView txt_date = (TextView) history_layout.findViewById(R.id.txt_date);
        TextView txt_month = (TextView) history_layout.findViewById(R.id.txt_month);
        TextView txt_year = (TextView) history_layout.findViewById(R.id.txt_year);
        txt_date.setText(String.valueOf(Utils.getDate(complaintHistory.getDate(), "yyyy-MM-dd")));
        txt_month.setText(Utils.getMonth(complaintHistory.getDate(), "yyyy-MM-dd"));
        txt_year.setText(String.valueOf(Utils.getYear(complaintHistory.getDate(), "yyyy-MM-dd")));
        TextView txt_status = (TextView) history_layout.findViewById(R.id.txt_comp_status);
        txt_status.setText(complaintHistory.getStatus());
        if (complaintHistory.getStatus().toLowerCase().contains("received")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_total);
        } else if (complaintHistory.getStatus().toLowerCase().contains("assigned")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        } else if (complaintHistory.getStatus().toLowerCase().contains("resolved")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }
        TextView txt_from = (TextView) history_layout.findViewById(R.id.txt_comp_from);
        TextView txt_to = (TextView) history_layout.findViewById(R.id.txt_comp_to);
        txt_from.setText(complaintHistory.getFrom());
        txt_to.setText(complaintHistory.getTo());
        TextView txt_remarks = (TextView) history_layout.findViewById(R.id.txt_comp_remarks);
        txt_remarks.setText(complaintHistory.getRemarks());
        return v;
    }

    /**
     * Fills the citizen and complaint views and wires the media click handlers. It shows or hides
     * the image, audio and video sections depending on whether each file name contains "N/A", and
     * finally calls showList so the main panel appears only once everything is set.
     */
    private void show_complaint_data(final Complaint complaint, Citizen citizen) {
        TextView txt_cit_name = (TextView) findViewById(R.id.txt_citizen_name);
        TextView txt_cit_cnic = (TextView) findViewById(R.id.txt_citizen_cnic);
        TextView txt_cit_mobile = (TextView) findViewById(R.id.txt_citizen_mobile);
        TextView txt_cit_district = (TextView) findViewById(R.id.txt_citizen_district);
        txt_cit_name.setText(citizen.getName());
        txt_cit_cnic.setText(citizen.getCnic());
        txt_cit_mobile.setText(citizen.getMobile());
        txt_cit_district.setText(citizen.getDistrict());

        TextView txt_id = (TextView) findViewById(R.id.txt_comp_id);
        TextView txt_date = (TextView) findViewById(R.id.txt_comp_date);
        TextView txt_category = (TextView) findViewById(R.id.txt_comp_category);
        TextView txt_status = (TextView) findViewById(R.id.txt_comp_status);
        TextView txt_details = (TextView) findViewById(R.id.txt_comp_details);
        TextView txt_location = (TextView) findViewById(R.id.txt_comp_location);
        TextView txt_no_images = (TextView) findViewById(R.id.txt_no_comp_images);
        TextView txt_no_audio = (TextView) findViewById(R.id.txt_no_comp_audio);
        TextView txt_no_video = (TextView) findViewById(R.id.txt_no_comp_video);

        TextView txt_comp_audio_link = (TextView) findViewById(R.id.txt_comp_audio_link);
        // The audio file name rides on the view as a one-element array tag. The click handler
        // reads it back from the clicked view rather than from the complaint object.
        String array_audio[] = {complaint.getComplaint_audio()};
        txt_comp_audio_link.setTag(array_audio);
        txt_comp_audio_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String array_audio[] = (String[]) v.getTag();
                file_url = "https://complaints.example/cms/complaint_media_files/complaint_audios/" + array_audio[0];
                file_name = array_audio[0];
                boolean status_file = false;
                // Only the file name is checked in the public Downloads folder. An existing file
                // is opened directly, and a missing one is downloaded.
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file_name);
                if (f.exists()) {
                    Log.i("status File", "found");
                    status_file = true;
                } else {
                    Log.i("status File", "not found");
                    status_file = false;
                }
                if (!status_file) {
                    // From API 23, WRITE_EXTERNAL_STORAGE must be granted at runtime, so
                    // TedPermission asks first. Granting starts the download, and denial shows an
                    // InfoDialogFragment naming the first denied permission. Older versions grant
                    // it at install, so the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionListener permissionlistener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                downloadAttachment();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                FragmentManager fm = getSupportFragmentManager();
                                InfoDialogFragment dialog = InfoDialogFragment.newInstance("Permission", deniedPermissions.get(0));
                                dialog.show(fm, "permission");
                            }
                        };
                        TedPermission.with(ComplaintDetailActivity.this)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .setPermissionListener(permissionlistener)
                                .check();
                    } else {
                        downloadAttachment();
                    }
                } else {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file_name);
                    Log.i("path", file.getAbsolutePath());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file_name);
                    String extension = file2.getAbsolutePath();
                    String mimetype = Utils.getMimeType(extension);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(ComplaintDetailActivity.this, "kpemployeeportal.provider", file2), mimetype);
                    } else {
                        intent.setDataAndType(Uri.fromFile(file2), mimetype);
                    }
                    // The chooser lets the user pick a viewer. If no app handles the MIME type,
                    // ActivityNotFoundException is caught and a toast is shown instead.
                    Intent ind = Intent.createChooser(intent, "Choose an application to open with:");
                    try {
                        startActivity(ind);
                    }
                    catch (ActivityNotFoundException anf){
                        Toast.makeText(getApplicationContext(), "No app installed for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Works like the audio link, but builds its URL from the videos folder and reads the video
        // file name from its own tag.
        TextView txt_comp_video_link = (TextView) findViewById(R.id.txt_comp_video_link);
        String array_video[] = {complaint.getComplaint_video()};
        txt_comp_video_link.setTag(array_video);
        txt_comp_video_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String array_video[] = (String[]) v.getTag();
                file_url = "https://complaints.example/cms/complaint_media_files/complaint_videos/" + array_video[0];
                file_name = array_video[0];
                boolean status_file = false;
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file_name);
                if (f.exists()) {
                    Log.i("status File", "found");
                    status_file = true;
                } else {
                    Log.i("status File", "not found");
                    status_file = false;
                }
                if (!status_file) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionListener permissionlistener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                downloadAttachment();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                FragmentManager fm = getSupportFragmentManager();
                                InfoDialogFragment dialog = InfoDialogFragment.newInstance("Permission", deniedPermissions.get(0));
                                dialog.show(fm, "permission");
                            }
                        };
                        TedPermission.with(ComplaintDetailActivity.this)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .setPermissionListener(permissionlistener)
                                .check();
                    } else {
                        downloadAttachment();
                    }
                } else {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file_name);
                    Log.i("path", file.getAbsolutePath());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file_name);
                    String extension = file2.getAbsolutePath();
                    String mimetype = Utils.getMimeType(extension);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(ComplaintDetailActivity.this, "kpemployeeportal.provider", file2), mimetype);
                    } else {
                        intent.setDataAndType(Uri.fromFile(file2), mimetype);
                    }
                    Intent ind = Intent.createChooser(intent, "Choose an application to open with:");
                    try {
                        startActivity(ind);
                    }
                    catch (ActivityNotFoundException anf){
                        Toast.makeText(getApplicationContext(), "No app installed for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        LinearLayout layout_comp_image = (LinearLayout) findViewById(R.id.layout_comp_image);
        LinearLayout layout_one = (LinearLayout) findViewById(R.id.layout_image_one);
        LinearLayout layout_two = (LinearLayout) findViewById(R.id.layout_image_two);
        ImageView img_comp_one = (ImageView) findViewById(R.id.comp_image_one);
        img_comp_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!complaint.getComplaint_image_one().contains("N/A")) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(AppController.resolveUrl("https://complaints.example/cms/complaint_media_files/complaint_images/" + complaint.getComplaint_image_one())), "image/*");
                    startActivity(intent);
                }
            }
        });
        ImageView img_comp_two = (ImageView) findViewById(R.id.comp_image_two);
        img_comp_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!complaint.getComplaint_image_two().contains("N/A")) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(AppController.resolveUrl("https://complaints.example/cms/complaint_media_files/complaint_images/" + complaint.getComplaint_image_two())), "image/*");
                    startActivity(intent);
                }
            }
        });
        // The image section appears when at least one of the two images exists. Both slots are
        // hidden first, and each present image then gets its slot shown and is loaded by Glide
        // with a loading placeholder. Example: image one "N/A" and image two a real name shows the
        // section with only slot two. If both are "N/A", the section is hidden and the no-images
        // note is shown.
        if (!complaint.getComplaint_image_one().contains("N/A") || !complaint.getComplaint_image_two().contains("N/A")) {
            layout_comp_image.setVisibility(View.VISIBLE);
            layout_one.setVisibility(View.GONE);
            layout_two.setVisibility(View.GONE);
            if (!complaint.getComplaint_image_one().contains("N/A")) {
                layout_one.setVisibility(View.VISIBLE);
                Glide.with(ComplaintDetailActivity.this)
                        .load("https://complaints.example/cms/complaint_media_files/complaint_images/" + complaint.getComplaint_image_one())
                        .crossFade()
                        .placeholder(R.drawable.loading)
                        .dontAnimate()
                        .into(img_comp_one);
            }
            if (!complaint.getComplaint_image_two().contains("N/A")) {
                layout_two.setVisibility(View.VISIBLE);
                Glide.with(ComplaintDetailActivity.this)
                        .load("https://complaints.example/cms/complaint_media_files/complaint_images/" + complaint.getComplaint_image_two())
                        .crossFade()
                        .placeholder(R.drawable.loading)
                        .dontAnimate()
                        .into(img_comp_two);
            }
        } else {
            layout_comp_image.setVisibility(View.GONE);
            txt_no_images.setVisibility(View.VISIBLE);
        }
        // A present audio file shows its full download URL as the link text. Otherwise the link is
        // hidden and the no-audio note is shown instead.
        if (!complaint.getComplaint_audio().contains("N/A")) {
            txt_comp_audio_link.setVisibility(View.VISIBLE);
            txt_comp_audio_link.setText("https://complaints.example/cms/complaint_media_files/complaint_audios/" + complaint.getComplaint_audio());
        } else {
            txt_comp_audio_link.setVisibility(View.GONE);
            txt_no_audio.setVisibility(View.VISIBLE);
        }

        if (!complaint.getComplaint_video().contains("N/A")) {
            txt_comp_video_link.setVisibility(View.VISIBLE);
            txt_comp_video_link.setText("https://complaints.example/cms/complaint_media_files/complaint_videos/" + complaint.getComplaint_video());
        } else {
            txt_comp_video_link.setVisibility(View.GONE);
            txt_no_video.setVisibility(View.VISIBLE);
        }
        // The int id is concatenated into a String because setText(int) would treat the number as
        // a string resource id.
        txt_id.setText(complaint.getComplaint_id() + "");
        // The server date is reformatted from the "yyyy-MM-dd hh:mm" pattern into the "dd MMM,
        // yyyy hh:mm a" display pattern.
        txt_date.setText(Utils.formattedDateFromString("yyyy-MM-dd hh:mm", "dd MMM, yyyy hh:mm a", complaint.getComplaint_date()));
        txt_category.setText(complaint.getComplaint_category());
        txt_status.setText(complaint.getComplaint_status_text());
        txt_details.setText(complaint.getComplaint_details());
        // When the server sent JSON null for the place, it arrives as the word "null" and the
        // location view keeps its layout default.
        if (!complaint.getComplaint_location().equals("null")) {
            txt_location.setText(complaint.getComplaint_location());
        }
        // Uses the same case-insensitive substring order as the history rows: received, then
        // assigned, then resolved.
        if (complaint.getComplaint_status_text().toLowerCase().contains("received")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_total);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("assigned")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("resolved")) {
            txt_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        }
        showList();
    }

    /**
     * Relies on file_url and file_name having been set by a click handler. It queues the file into
     * the public Downloads folder under that name, visible in the system downloads list, over
     * Wi-Fi or mobile data. A previous receiver is dropped before the new one is registered, so an
     * earlier download still running will finish without this activity's notification.
     */
    private void downloadAttachment() {
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(file_url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setTitle(file_name);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_name);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        myDownloadReference = downloadManager.enqueue(request);
        //intent filter to receive notification once download is complete
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //start listening
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // A one-shot listener for completion broadcasts that acts only when the finished
        // download's id matches myDownloadReference.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -1 fallback covers a broadcast without a download id, so such a broadcast is
                // never treated as this download.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (myDownloadReference == reference) {
                    // From Android O, a notification needs an existing channel. Creating the same
                    // "downloads" id again on later completions does not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                                new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ComplaintDetailActivity.this, "downloads");
                    builder.setSmallIcon(R.mipmap.logo_kp_gov);
                    // The same intent both opens the system Downloads screen right away and
                    // becomes the notification's tap action. FLAG_IMMUTABLE supplies the
                    // mutability flag that Android 12 and later require on PendingIntents.
                    Intent intent1 = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    startActivity(intent1);
                    builder.setContentIntent(PendingIntent.getActivity(ComplaintDetailActivity.this, 0, intent1, PendingIntent.FLAG_IMMUTABLE));
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_kp_gov));
                    builder.setContentTitle(file_name);
                    builder.setContentText("Download completed!");
                    builder.setSubText("Click to open the Downloads Folder!");
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Notification id 0 is reused, so each completed download replaces the
                    // previous notification instead of adding another.
                    manager.notify(0, builder.build());
                    // Unregistering here makes the receiver one-shot, and nulling the field tells
                    // downloadAttachment and onDestroy that nothing is left to unregister.
                    unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Inflates the crouton view, paints it with the given colour resource and sets the message. It
     * cancels any crouton still showing, then shows the new one inside crouton_view.
     */
    private void showCrouton(int resource_id, String text) {
        LayoutInflater inflater = getLayoutInflater();
        View infoCroutonView = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutText = (LinearLayout) infoCroutonView.findViewById(R.id.layoutCroutonText);
        layoutText.setBackgroundColor(getResources().getColor(resource_id));
        TextView txt = (TextView) infoCroutonView.findViewById(R.id.txtInfoCrouton);
        txt.setText(text);
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(ComplaintDetailActivity.this, infoCroutonView, crouton_view);
        crouton.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the media player and unregisters a pending download receiver. A receiver still
        // registered when the activity is destroyed would be reported by Android as leaked.
        super.onDestroy();
        mediaplayer.stop();
        mediaplayer.release();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting. A null
     * NetworkInfo, for example on a device without that radio, counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo_mbl = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfo_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobile = false;
        boolean wifi = false;
        if (netInfo_mbl != null && netInfo_mbl.isConnectedOrConnecting())
            mobile = true;
        if (netInfo_wifi != null && netInfo_wifi.isConnectedOrConnecting())
            wifi = true;
        if (mobile || wifi)
            return true;
        return false;
    }

    /**
     * Hides the content while the first fetch or a retry runs. Swipe refreshes skip it and show
     * only the spinner.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_comp_details.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Used both for network failures and for replies that fail to parse or report a non-1 success.
     * The message text goes into the error panel.
     */
    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_main_comp_details.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showEmpty(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_comp_details.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Called at the end of show_complaint_data, once every field and media section has been
     * filled.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_comp_details.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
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

    @Override
    public void onInfoDialogOkClick() {

    }
}
