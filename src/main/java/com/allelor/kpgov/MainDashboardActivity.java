/*
 * Shows the signed-in employee's profile from shared preferences and reveals dashboard tiles
 * according to the stored designation id. On each resume it fires independent Volley and Retrofit
 * requests, and their callbacks fill and slide in counter panels for tasks, file tracking,
 * complaints, revenue, inspections and notifications. onCreate must run first: it binds the views
 * and writes the role flags (IS_CS, IS_COMMISSIONER) that onResume and the tile click handlers
 * read back from the same preferences. Task and file counter replies are cached as JSON in
 * preferences and re-parsed when a later fetch fails. Session expiry and logout both end in a
 * background countdown that clears preferences, stops the notification service and opens the login
 * screen.
 */
package com.allelor.kpgov;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.api.API;
import com.allelor.api.RetrofitClient;
import com.allelor.custom_views.CustomTypefaceSpan;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.ComplaintItem;
import com.allelor.data.complaint.ComplaintCounter;
import com.allelor.data.fts.FTSDashboard;
import com.allelor.data.task.TaskCounter;
import com.allelor.data.task.TaskCounterCS;
import com.allelor.fragments.AppUpdateDialogFragment;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.allelor.services.NotificationService;
import com.saadahmedsoft.popupdialog.PopupDialog;
import com.saadahmedsoft.popupdialog.Styles;
import com.saadahmedsoft.popupdialog.listener.OnDialogButtonClickListener;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class MainDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InfoDialogFragment.InfoDialogListener, AppUpdateDialogFragment.AppUpdateDialogListener {


    /**
     * Step counter for the logout countdown in beginYourTask; performTask pre-increments it, and
     * beginYourTask resets it to 0 before starting the thread. Being static, one value is shared
     * by every instance of this activity.
     */
    private static int myProgress;
    /**
     * Completion listener created by downloadAttachment; it unregisters itself once the matching
     * download id arrives.
     */
    private BroadcastReceiver receiver;
    /**
     * Listens for the in-app "com.app.kpgov.NOTIFY" broadcast; registered in onResume and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver notifyReceiver;
    private BroadcastReceiver receiverNotificationClicked;
    private BroadcastReceiver receiverDownloadComplete;
    /**
     * Download address of the newer build, written by check_update when an update is reported and
     * read by downloadAttachment; it stays empty until an update check succeeds.
     */
    private String URL_APP_APK = "";
    private SharedPreferences pref;
    private CircleImageView imageView, profile_image;
    private TextView txt_user_fullname, txt_user_email;
    private TypefaceTextView txt_user_name, txt_service_years, txt_total_pendency, txt_summary_pendency, txt_note_pendency, txt_others_pendency;
    private TextView txt_user_desigantion, txt_user_current_posted;
    private LinearLayout layout_service_history_main;
    private LinearLayout layout_service;
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private Button btnRetry;
    private TextView txtError;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private LinearLayout btn_retirement_case, btn_notifications, btn_service_history, btn_activity_tracker, btn_file_tracking, btn_district_lookup, btn_complaint, btn_revenue, btn_inspection, btn_ggf, btn_knowledgebase;
    private LinearLayout btn_main_activity_tracking, btn_main_file_tracking, btn_main_complaints, btn_main_revenue, btn_main_inspection, btn_main_ggf, btn_main_service_history, layout_profile_view;
    private PopupDialog customProgressDialog;
    private KProgressHUD progressHUD;
    private CustomProgressDialogFragment progressDialog;
    private DecoView budget_decorview;
    /**
     * Loop guard for the countdown thread; it takes the value returned by performTask, so the loop
     * stops once myProgress reaches 100.
     */
    private int progressStatus = 0;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so runnables
     * posted from the countdown thread can touch views and start activities.
     */
    private Handler myHandler = new Handler();
    private API apiInterface;
    private WebView webView;
    private TextView txtBudget_total, txtBudget_release, txtBudget_exp;
    private LinearLayout layout_notification_ats;
    private TextView txt_notification_ats_count;
    private LinearLayout layout_task_counter_dashboard, layout_complaint_counter_dashboard, layout_knowledgebase_counter_dashboard, layout_revenue_counter_dashboard, layout_inspection_counter_dashboard, layout_fts_counter_dashboard;
    private ImageButton btn_menu_actionBar;
    private RelativeLayout layout_file_admin_dept_pending, layout_file_estt_dept_pending, layout_file_cs_pending;
    private Button btnRefresh;
    /**
     * is_animate is true between the end of onCreate's role setup and the next onPause, and the
     * counter callbacks play the slide-down animation only while it is set. is_dashboard_show is
     * mirrored into preferences under "is_db_show".
     */
    private boolean is_animate = false, is_dashboard_show = false;
    /**
     * Snapshot of the selected department's complaint counts, rebuilt on each successful
     * get_counters_complaint reply, with all feedback counts set to zero.
     */
    private ComplaintItem complaintItem;
    /**
     * Filled by get_counters_complaint; the complaint tile treats an empty title as "counters not
     * loaded yet" and refetches instead of opening the dashboard.
     */
    private String title = "", department_id = "";
    /**
     * File-tracking totals set by parseResponse_ftsCounters and passed as extras when the file
     * tracking tile opens FileTrackingActivity.
     */
    private int total_pendency = 0, total_summary_pendency = 0, total_note_pendency = 0, total_other_pendency = 0, total_in = 0, total_out = 0;
    /**
     * Becomes true once file-tracking counts or an error reply have been handled; until then the
     * file tracking tile refetches instead of navigating.
     */
    private boolean is_fts_data = false;

    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; the completion receiver compares it with each
     * broadcast so that other apps' downloads are ignored.
     */
    private long myDownloadReference;
    /**
     * JSON copies of the last displayed task and file-tracking replies; they are written to
     * preferences so the panels can be refilled when a later request fails.
     */
    private String responseOffline_task = null, responseOffline_fts = null, responseOffline_citizenPortal = null;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // One progress overlay is created here and reused by every session-expiry, update-check
        // and logout path, so each of them restyles it before showing it.
        progressHUD = KProgressHUD.create(this);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, and syncState aligns the
        // icon with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        setUpFont_menuItem(navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view index 0 is the only header used; tapping anywhere on it opens the profile
        // editor.
        View header = navigationView.getHeaderView(0);
        header.setOnClickListener(v -> openEditProfileActivity());
        // Kept as a field but each dialog below is built with its own PopupDialog.getInstance
        // call.
        customProgressDialog = PopupDialog.getInstance(this);
        imageView = header.findViewById(R.id.imageView);
        txt_user_fullname = header.findViewById(R.id.nav_header_txt_user_fullname);
        txt_user_email = header.findViewById(R.id.nav_header_txt_user_email);
        // Must be assigned before the click handlers and receivers below run, because they all
        // read role flags and ids from this preferences file.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);


        // Custom toolbar button that opens the left drawer when it is closed and closes it when it
        // is open.
        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        profile_image = findViewById(R.id.profile_image);
        // The same stored image address is loaded into the dashboard avatar and the drawer header
        // avatar; the default profile drawable is shown as placeholder while loading.
        Glide.with(this).load(pref.getString(UserDetails.USER_IMAGE, "")).crossFade().placeholder(R.drawable.default_profile).dontAnimate().into(profile_image);
        Glide.with(this).load(pref.getString(UserDetails.USER_IMAGE, "")).crossFade().placeholder(R.drawable.default_profile).dontAnimate().into(imageView);
        txt_user_name = findViewById(R.id.txt_user_fullname);
        txt_user_desigantion = findViewById(R.id.txt_user_designation);
        txt_user_current_posted = findViewById(R.id.txt_user_current_posted);
        txt_service_years = findViewById(R.id.txt_service_years);
        txt_user_name.setText(pref.getString(UserDetails.USER_NAME, ""));
        txt_user_desigantion.setText(pref.getString(UserDetails.USER_CURRENT_DESIGNATION, ""));
        txt_user_current_posted.setText(pref.getString(UserDetails.USER_CURRENT_POSTED, ""));
        // The stored service length is shown with a unit suffix appended, so a stored "12"
        // displays as "12 year(s)".
        txt_service_years.setText(pref.getString(UserDetails.USER_CALCUALTED_SERVICE, "") + " year(s)");
        layout_service_history_main = findViewById(R.id.service_history_layout_main);
        layout_service = findViewById(R.id.layout_service);
        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        // Retry reruns getData, which switches the service-history area back to the progress state
        // before the new request.
        btnRetry = findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        txtError = findViewById(R.id.error_text);
        crouton_view = findViewById(R.id.crouton_view);
        btn_retirement_case = findViewById(R.id.btn_retirement_case);
        btn_retirement_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, RetirementCaseActivity.class);
                startActivity(intent);
            }
        });
        btn_notifications = findViewById(R.id.btn_notifications);
        btn_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        btn_service_history = findViewById(R.id.btn_service_history);
        btn_service_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, ServiceHistoryActivity.class);
                startActivity(intent);
            }
        });
        btn_activity_tracker = findViewById(R.id.btn_activity_tracker);
        btn_activity_tracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CS users go to the aggregated task count screen; everyone else opens their own
                // task list, keyed by their ATS user id.
                if (pref.getBoolean(UserDetails.IS_CS, false)) {
                    Intent intent = new Intent(MainDashboardActivity.this, TaskCountActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainDashboardActivity.this, TaskListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        btn_file_tracking = findViewById(R.id.btn_file_tracking);
        btn_file_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until file counts have been handled, a tap starts a fetch and only shows a
                // toast; a later tap, after the reply has set is_fts_data, opens the file screen
                // with the six totals.
                if (!is_fts_data) {
                    Utils.showToast(getApplicationContext(), "Fetching data, please wait...");
                    getTodayInOutFTS();
                } else {
                    Intent intent = new Intent(MainDashboardActivity.this, FileTrackingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("total", total_pendency);
                    bundle.putInt("summary", total_summary_pendency);
                    bundle.putInt("note", total_note_pendency);
                    bundle.putInt("other", total_other_pendency);
                    bundle.putInt("total_in", total_in);
                    bundle.putInt("total_out", total_out);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        btn_district_lookup = findViewById(R.id.btn_district_lookup);
        btn_district_lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, DistrictLookupActivity.class);
                startActivity(intent);
            }
        });
        btn_complaint = findViewById(R.id.btn_complaint);
        btn_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CS users open the department-wide complaint dashboard directly; other users need
                // the title and department id from get_counters_complaint, and a tap before those
                // arrive triggers the fetch again.
                if (pref.getBoolean(UserDetails.IS_CS, false)) {
                    Intent intent = new Intent(MainDashboardActivity.this, ComplaintCSDashboardActivity.class);
                    Bundle bundle = new Bundle();
                    startActivity(intent);
                } else {
                    if (title.equals("")) {
                        Utils.showToast(getApplicationContext(), "Fetching data, please wait...");
                        get_counters_complaint();
                    } else {
                        Intent intent = new Intent(MainDashboardActivity.this, ComplaintDashboardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("department_id", department_id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        btn_ggf = findViewById(R.id.btn_ggf);
        btn_ggf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, GGFActivity.class);
                startActivity(intent);
            }
        });
        btn_knowledgebase = findViewById(R.id.btn_knowledgebase);
        btn_knowledgebase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, KnowledgebaseListActivity.class);
                startActivity(intent);
            }
        });
        btn_revenue = findViewById(R.id.btn_revenue);
        btn_revenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CS users enter revenue case tracking with step 1 in the extras; others open the
                // plain revenue case screen.
                if (pref.getBoolean(UserDetails.IS_CS, false)) {
                    Intent intent = new Intent(MainDashboardActivity.this, RevenueCaseTrackingCSActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("step", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainDashboardActivity.this, RevenueCaseActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_inspection = findViewById(R.id.btn_inspection);
        btn_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CS users open the CS inspection dashboard, all others the regular inspection
                // screen.
                if (pref.getBoolean(UserDetails.IS_CS, false)) {
                    Intent intent = new Intent(MainDashboardActivity.this, InspectionDashboardCSActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainDashboardActivity.this, InspectionActivity.class);
                    startActivity(intent);
                }
            }
        });

        btn_main_service_history = findViewById(R.id.btn_main_service_history);

        layout_profile_view = findViewById(R.id.layout_profile_view);
        // This listener only fires while the card is clickable, which the role check below enables
        // for designations in the hide list.
        layout_profile_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDashboardActivity.this, ServiceHistoryActivity.class);
                startActivity(intent);
            }
        });

        // For designations in this list the service history tile is hidden, and the profile card
        // becomes clickable with a hint text, so history stays reachable through the card; for all
        // others the tile is shown and the card is not clickable.
        if (Utils.hideServiceHistory_roles().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
            btn_main_service_history.setVisibility(View.GONE);
            findViewById(R.id.txt_tap_service_history).setVisibility(View.VISIBLE);
            layout_profile_view.setClickable(true);
        } else {
            btn_main_service_history.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_tap_service_history).setVisibility(View.GONE);
            layout_profile_view.setClickable(false);
        }

        btn_main_activity_tracking = findViewById(R.id.btn_main_activity_tracker);
        btn_main_file_tracking = findViewById(R.id.btn_main_file_tracking);
        btn_main_complaints = findViewById(R.id.btn_main_complaints);
        btn_main_revenue = findViewById(R.id.btn_main_revenue);
        btn_main_inspection = findViewById(R.id.btn_main_inspection);
        btn_main_ggf = findViewById(R.id.btn_main_ggf);

        layout_task_counter_dashboard = findViewById(R.id.layout_task_counter_dashboard);
        layout_complaint_counter_dashboard = findViewById(R.id.layout_complaint_counter_dashboard);
        layout_knowledgebase_counter_dashboard = findViewById(R.id.layout_knowledgebase_counter_dashboard);
        layout_revenue_counter_dashboard = findViewById(R.id.layout_revenue_counter_dashboard);
        layout_inspection_counter_dashboard = findViewById(R.id.layout_inspection_counter_dashboard);
        layout_fts_counter_dashboard = findViewById(R.id.layout_fts_counter_dashboard);
        txt_total_pendency = findViewById(R.id.txt_fts_pendency_total);
        txt_summary_pendency = findViewById(R.id.txt_fts_pendency_summary);
        txt_note_pendency = findViewById(R.id.txt_fts_pendency_note);
        txt_others_pendency = findViewById(R.id.txt_fts_pendency_other);

        // Role decision tree keyed on the stored designation id. ATS-allowed roles get per-feature
        // checks, CS roles get a fixed tile set and IS_CS set true, and any other role gets every
        // tile hidden and IS_CS set false. The first branch does not write IS_CS, so whatever
        // value is already stored stays in place.
        if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
            activityTracking(true);
            // This call is provisional: the file-tracking role check further down decides the
            // final visibility of this tile.
            fileTracking(true);


            // District lookup roles also mark the user as commissioner in preferences; commit
            // writes synchronously, so later reads in this run see the new flag.
            if (Utils.getAllowedRoles_distLookup().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                districtLookup(true);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(UserDetails.IS_COMMISSIONER, true);
                editor.commit();
            } else {
                districtLookup(false);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(UserDetails.IS_COMMISSIONER, false);
                editor.commit();
            }


            // Each of the following checks toggles one tile independently, so a designation can
            // appear in any combination of the feature lists.
            if (Utils.getAllowedRoles_complaints().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                complaintMenu(true);
            } else {
                complaintMenu(false);
            }

            if (Utils.getAllowedRoles_ggf().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                ggfMenu(true);
            } else {
                ggfMenu(false);
            }


            if (Utils.getAllowedRoles_fileTracking().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                fileTracking(true);
            } else {
                fileTracking(false);
            }

            if (Utils.getAllowedRoles_revenue().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                revenue(true);
            } else {
                revenue(false);
            }

            if (Utils.getAllowedRoles_inspection().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                inspection(true);
            } else {
                inspection(false);
            }
        } else if (Utils.getAllowedRoles_cs_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
            activityTracking(true);
            fileTracking(false);
            districtLookup(false);
            inspection(true);
            complaintMenu(true);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(UserDetails.IS_CS, true);
            editor.commit();
        } else {
            activityTracking(false);
            fileTracking(false);
            districtLookup(false);
            complaintMenu(false);
            revenue(false);
            inspection(false);
            ggfMenu(false);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(UserDetails.IS_CS, false);
            editor.commit();
        }

        // Revenue and inspection visibility is recomputed after the tree, so these checks have the
        // final say. For example, a designation in the revenue list but in neither ATS list is
        // hidden in the else branch above and then shown again here.
        if (Utils.getAllowedRoles_revenue().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, "")) || Utils.getAllowedRoles_cs_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
            revenue(true);
        } else {
            revenue(false);
        }

        if (Utils.getAllowedRoles_inspection().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, "")) || Utils.getAllowedRoles_cs_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
            inspection(true);
        } else {
            inspection(false);
        }

        // Set last so that the first round of counter callbacks triggered by onResume slides the
        // panels in.
        is_animate = true;


        layout_notification_ats = findViewById(R.id.layout_notification_ats);
        txt_notification_ats_count = findViewById(R.id.txt_notification_ats_count);

        // The count is read from preferences rather than from the intent, so the broadcast only
        // signals that the stored value changed. The stored value must be a decimal integer
        // string, since Integer.parseInt is applied to it. An empty value leaves the badge as it
        // is, zero hides it, and a positive number shows it with that number.
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("key")) {
                    // hasExtra above guarantees the key exists, so the returned string is not null
                    // unless the extra was put with a null value.
                    if (intent.getExtras().getString("key").equals("ats")) {
                        if (!pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, "").equals("")) {
                            if (Integer.parseInt(pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, "")) > 0) {
                                layout_notification_ats.setVisibility(View.VISIBLE);
                                txt_notification_ats_count.setText(pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, ""));
                            } else {
                                layout_notification_ats.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        };

        // The service is started only when Utils reports it is not running, so recreating the
        // activity does not start a second copy.
        if (!Utils.isMyServiceRunning(this, NotificationService.class)) {
            Intent pushNotificationIntent = new Intent(this, NotificationService.class);
            startService(pushNotificationIntent);
        }
    }

    /**
     * Walks every top-level drawer item and one level of submenu items, tinting icons with the
     * primary colour and setting a bold font on each title. Deeper submenus are not visited.
     */
    private void setUpFont_menuItem(NavigationView navigationView) {

        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem, "fonts/Raleway-Bold.ttf");
                    Drawable icon = subMenuItem.getIcon();
                    if (icon != null) {
                        // mutate gives this icon its own drawable state, so the colour filter does
                        // not spread to other places that share the same drawable resource.
                        icon.mutate();
                        icon.setColorFilter(getResources().getColor(R.color.color_primary_new), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            Drawable icon = mi.getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.color_primary_new), PorterDuff.Mode.SRC_ATOP);
            }

            applyFontToMenuItem(mi, "fonts/Raleway-Bold.ttf");
        }
    }

    /**
     * Each of these helpers switches one dashboard tile between VISIBLE and GONE; GONE also
     * removes the tile's space from the layout.
     */
    public void activityTracking(boolean is_view) {
        if (is_view) {
            btn_main_activity_tracking.setVisibility(View.VISIBLE);
        } else {
            btn_main_activity_tracking.setVisibility(View.GONE);
        }
    }

    public void fileTracking(boolean is_view) {
        if (is_view) {
            btn_main_file_tracking.setVisibility(View.VISIBLE);
        } else {
            btn_main_file_tracking.setVisibility(View.GONE);
        }
    }

    public void ggfMenu(boolean is_view) {
        if (is_view) {
            btn_main_ggf.setVisibility(View.VISIBLE);
        } else {
            btn_main_ggf.setVisibility(View.GONE);
        }
    }

    /**
     * District lookup is a drawer row with a separate divider line, so both views are toggled
     * together.
     */
    public void districtLookup(boolean is_view) {
        if (is_view) {
            btn_district_lookup.setVisibility(View.VISIBLE);
            findViewById(R.id.line_district_lookup).setVisibility(View.VISIBLE);
        } else {
            btn_district_lookup.setVisibility(View.GONE);
            findViewById(R.id.line_district_lookup).setVisibility(View.GONE);
        }
    }

    public void revenue(boolean is_view) {
        if (is_view) {
            btn_main_revenue.setVisibility(View.VISIBLE);
        } else {
            btn_main_revenue.setVisibility(View.GONE);
        }
    }

    public void inspection(boolean is_view) {
        if (is_view) {
            btn_main_inspection.setVisibility(View.VISIBLE);
        } else {
            btn_main_inspection.setVisibility(View.GONE);
        }
    }

    public void complaintMenu(boolean is_view) {
        if (is_view) {
            btn_main_complaints.setVisibility(View.VISIBLE);
        } else {
            btn_main_complaints.setVisibility(View.GONE);
        }
    }


    /**
     * CS-only inspection totals: POSTs the app key and hash, then reads the first element of
     * "data" with its "regulatory" and "administrative" sections. The panel is shown when the
     * combined count is positive and hidden on zero or on an error flag. JSON errors are only
     * logged and leave the panel as it was.
     */
    private void get_counters_inspection_cs() {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://core.example/api/inspectionsv2/provincial-dashboard", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        boolean error = jsonObj.getBoolean("error");
                        if (!error) {

                            JSONObject data = jsonObj.getJSONArray("data").getJSONObject(0);
                            JSONObject regulatory = data.getJSONObject("regulatory");
                            JSONObject administrative = data.getJSONObject("administrative");
                            int regulatory_total = regulatory.getInt("total_inspections");
                            int administrative_total = administrative.getInt("total_inspections");
                            // Sum of both categories; for example 12 regulatory and 5
                            // administrative inspections give 17, which becomes the headline
                            // total.
                            int cases_total = regulatory_total + administrative_total;

                            if (cases_total > 0) {
                                TextView txt_total = findViewById(R.id.txt_total_inspections);
                                TextView txt_insp_admin = findViewById(R.id.txt_administrative_inspections);
                                TextView txt_insp_regulatory = findViewById(R.id.txt_regulatory_inspections);
                                txt_total.setText(String.valueOf(cases_total));
                                txt_insp_admin.setText(String.valueOf(administrative_total));
                                txt_insp_regulatory.setText(String.valueOf(regulatory_total));
                                layout_inspection_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_inspection_counter_dashboard, MainDashboardActivity.this);
                                }
                            } else {
                                layout_inspection_counter_dashboard.setVisibility(View.GONE);
                            }
                        } else {
                            layout_inspection_counter_dashboard.setVisibility(View.GONE);
                            Log.i("errorResponse", response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            // Volley calls this when it builds the form-encoded POST body, so the values are read
            // at send time rather than when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                // only the parameter names are logged, the values are credentials
                Log.i("params", params.keySet().toString());
                return params;
            }
        };

        // Caching is disabled so each resume fetches fresh counts; the policy gives a 30 second
        // timeout and one retry, which means at most two attempts.
        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * CS task counters through Retrofit. On HTTP 200 with a body, a positive total fills the four
     * task fields and shows the panel, and a zero total hides it. On 401 the session-expiry flow
     * starts; other codes and transport failures only show a toast.
     */
    private void get_counters_ats_cs(String user_id) {
        // The Retrofit client is requested for this base address each time, so this call replaces
        // apiInterface, which other fetches also overwrite.
        apiInterface = RetrofitClient.getInstance("https://core.example/api/atrack/").getMyApi();

        Call<TaskCounterCS> call = apiInterface.taskCounters_cs(UserDetails.PUBLIC_KEY, UserDetails.HASH, user_id);

        call.enqueue(new Callback<TaskCounterCS>() {
            @Override
            public void onResponse(Call<TaskCounterCS> call, retrofit2.Response<TaskCounterCS> response) {
                // The status code of the raw HTTP response decides the branch, independently of
                // the body parsing.
                if (response.raw().code() == 200) {
                    if (response.body() != null) {
                        TaskCounterCS task = response.body();
                        if (task != null) {
                            int total = task.getTotal();
                            if (total > 0) {
                                TextView txt_total = findViewById(R.id.txt_task_total);
                                TextView txt_pending = findViewById(R.id.txt_task_pending);
                                TextView txt_over_due = findViewById(R.id.txt_task_over_due);
                                TextView txt_completed = findViewById(R.id.txt_task_completed);
                                txt_total.setText(String.valueOf(task.getTotal()));
                                txt_pending.setText(String.valueOf(task.getInProgress()));
                                txt_over_due.setText(String.valueOf(task.getOverdue()));
                                txt_completed.setText(String.valueOf(task.getCompleted()));

                                // Counts above 10000 are replaced by the compact form from
                                // Utils.prettyCount. In-progress and overdue arrive as strings and
                                // are parsed first, while total and completed are already
                                // integers.
                                if (task.getTotal() > 10000) {
                                    txt_total.setText(Utils.prettyCount(task.getTotal()));
                                }
                                if (Integer.parseInt(task.getInProgress()) > 10000) {
                                    txt_pending.setText(Utils.prettyCount(Integer.parseInt(task.getInProgress())));
                                }
                                if (Integer.parseInt(task.getOverdue()) > 10000) {
                                    txt_over_due.setText(Utils.prettyCount(Integer.parseInt(task.getOverdue())));
                                }
                                if (task.getCompleted() > 10000) {
                                    txt_completed.setText(Utils.prettyCount(task.getCompleted()));
                                }
                                // A positive overdue count makes the field blink; clearing the
                                // animation otherwise stops a blink left over from an earlier
                                // refresh.
                                if (Integer.parseInt(task.getOverdue()) > 0) {
                                    txt_over_due.setAnimation(Utils.getBlinkAnimation());
                                } else {
                                    txt_over_due.setAnimation(null);
                                }
                                layout_task_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_task_counter_dashboard, MainDashboardActivity.this);
                                }
                            } else {
                                layout_task_counter_dashboard.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (response.raw().code() == 401) {
                    // Expiry path: a crouton, then a non-cancellable overlay, then
                    // Utils.beginSessionExpired_new with 20 as its first argument and the shared
                    // overlay.
                    showCrouton(R.color.not_connected, "Session expired");
                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(1)
                            .setDimAmount(.5f)
                            .setLabel("Session expired...")
                            .show();
                    Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                } else {
                    Utils.showToast(getApplicationContext(), response.message());
                }

            }

            @Override
            public void onFailure(Call<TaskCounterCS> call, Throwable t) {
                Utils.showToast(getApplicationContext(), t.getMessage());
            }
        });
    }

    /**
     * Non-CS task counters through Retrofit with the stored JWT as a bearer token. A 200 reply is
     * first checked for an expired-token message and a positive status, either of which starts the
     * session-expiry flow. Otherwise the body is parsed. Any other status or a transport failure
     * falls back to the cached task reply, if one exists.
     */
    private void get_counters(String user_id) {
        apiInterface = RetrofitClient.getInstance("https://core.example/api/employees/portal/v1/").getMyApi();
        // With no stored token the header becomes "Bearer " followed by nothing, and the server
        // decides how to answer.
        String jwt_token = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
        Call<TaskCounter> call = apiInterface.taskCounters(jwt_token);

        call.enqueue(new Callback<TaskCounter>() {
            @Override
            public void onResponse(Call<TaskCounter> call, retrofit2.Response<TaskCounter> response) {
                Log.i("responseRetro", response.message());
                if (response.raw().code() == 200) {
                    if (response.body() != null) {
                        TaskCounter counter = response.body();

                        // Case-insensitive substring match, so any message containing "token is
                        // expired" in any letter case starts the logout.
                        if (counter.getMessage().toLowerCase().contains("token is expired")) {
                            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .setAnimationSpeed(1)
                                    .setDimAmount(.5f)
                                    .setLabel("Token expired, logging out...")
                                    .show();
                            Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                        }
                        // A positive status value is treated as an expired session; only zero or
                        // negative statuses reach the parser.
                        if (counter.getStatus() > 0) {
                            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .setAnimationSpeed(1)
                                    .setDimAmount(.5f)
                                    .setLabel("Session expired...")
                                    .show();
                            Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                        } else {
                            parseResponse_taskCounters(response.body());
                        }
                    }
                } else if (response.raw().code() == 401) {
                    showCrouton(R.color.not_connected, "Session expired");
                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(1)
                            .setDimAmount(.5f)
                            .setLabel("Session expired...")
                            .show();
                    Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                } else {
                    // The toast prefixes the HTTP reason phrase with "task URL:" so a
                    // task-endpoint failure can be told apart from other fetches' errors.
                    Toast.makeText(getApplicationContext(), "task URL: " + response.raw().message(), Toast.LENGTH_LONG).show();
                    // The last good reply cached by parseResponse_taskCounters is deserialised and
                    // shown again; with nothing cached the panel stays as it was.
                    if (!pref.getString(UserDetails.RESPONSE_OFFLINE_TASK, "").isEmpty()) {
                        parseResponse_taskCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_TASK, ""), TaskCounter.class));
                    }
                }

            }

            @Override
            public void onFailure(Call<TaskCounter> call, Throwable t) {
                Log.e("error", t.getMessage());
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                if (!pref.getString(UserDetails.RESPONSE_OFFLINE_TASK, "").isEmpty()) {
                    parseResponse_taskCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_TASK, ""), TaskCounter.class));
                }
            }
        });
    }

    //parse response for task counters
    private void parseResponse_taskCounters(TaskCounter counter) {
        boolean res_error = counter.getError();
        if (!res_error) {
            TaskCounter.Data data = counter.getData();
            if (data != null) {
                String totalTask = data.getTotalTasks();
                String completedTask = data.getCompletedTasks();
                String pendingTask = data.getPendingTasks();
                String overdueTask = data.getOverdueTasks();
                if (Integer.parseInt(totalTask) > 0) {
                    TextView txt_total = findViewById(R.id.txt_task_total);
                    TextView txt_pending = findViewById(R.id.txt_task_pending);
                    TextView txt_over_due = findViewById(R.id.txt_task_over_due);
                    TextView txt_completed = findViewById(R.id.txt_task_completed);
                    txt_total.setText(totalTask);
                    // Pending is shown without the overdue part: for example pending "10" with
                    // overdue "3" displays 7, while overdue shows 3 separately.
                    txt_pending.setText(String.valueOf(Integer.parseInt(pendingTask) - Integer.parseInt(overdueTask)));
                    txt_over_due.setText(overdueTask);
                    txt_completed.setText(completedTask);
                    if (Integer.parseInt(overdueTask) > 0) {
                        txt_over_due.setAnimation(Utils.getBlinkAnimation());
                    } else {
                        txt_over_due.setAnimation(null);
                    }

                    layout_task_counter_dashboard.setVisibility(View.VISIBLE);
                    // Serialises the whole reply so the fallback paths can rebuild the same
                    // TaskCounter with Gson.
                    responseOffline_task = new Gson().toJson(counter);
                    if (is_animate) {
                        Utils.setLayoutAnimSlidedownfromtop(layout_task_counter_dashboard, this);
                    }
                } else {
                    layout_task_counter_dashboard.setVisibility(View.GONE);
                }
                // When the total is zero this writes the previously held value, or null if none
                // was ever set, and a null putString removes the key from preferences.
                pref.edit().putString(UserDetails.RESPONSE_OFFLINE_TASK, responseOffline_task).commit();
            }
        }
    }

    //parse response for fts counter
    private void parseResponse_ftsCounters(FTSDashboard ftsDashboard) {
        FTSDashboard.FTSData data = ftsDashboard.getData();
        total_pendency = Integer.parseInt(data.getTotalPendency());
        total_summary_pendency = Integer.parseInt(data.getSummaryPending());
        total_note_pendency = Integer.parseInt(data.getNotePending());
        total_other_pendency = data.getOtherPending();
        total_in = Integer.parseInt(data.getTotalIn());
        total_out = Integer.parseInt(data.getTotalOut());
        txt_total_pendency.setText(data.getTotalPendency() + "");
        txt_summary_pendency.setText(data.getSummaryPending() + "");
        txt_note_pendency.setText(data.getNotePending() + "");
        txt_others_pendency.setText(data.getOtherPending() + "");
        layout_fts_counter_dashboard.setVisibility(View.VISIBLE);
        responseOffline_fts = new Gson().toJson(ftsDashboard);
        is_fts_data = true;
        if (is_animate) {
            Utils.setLayoutAnimSlidedownfromtop(layout_fts_counter_dashboard, this);
        }
        // The reply is cached on every call, including calls that are already replaying the cached
        // copy.
        pref.edit().putString(UserDetails.RESPONSE_OFFLINE_FTS, responseOffline_fts).commit();
    }

    /**
     * Volley version of the task counter fetch: a GET with the bearer token in the header. It
     * applies the same expired-token check as get_counters, and treats the mere presence of a
     * "status" key as an expired session. On success it fills the panel the same way as
     * parseResponse_taskCounters but writes no offline cache.
     */
    private void get_counters_(String user_id) {
        String url = "https://core.example/api/employees/portal/v1/dashboard";
        StringRequest req = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // getString throws when "message" is absent, and the catch below then
                        // skips the rest of the reply without showing anything.
                        if (jsonObj.getString("message").toLowerCase().contains("token is expired")) {
                            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .setAnimationSpeed(1)
                                    .setDimAmount(.5f)
                                    .setLabel("Token expired, logging out...")
                                    .show();
                            Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                        }
                        // Presence of the key is enough, whatever its value; only replies without
                        // "status" go on to the error flag and the counts.
                        if (jsonObj.has("status")) {
                            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .setAnimationSpeed(1)
                                    .setDimAmount(.5f)
                                    .setLabel("Session expired...")
                                    .show();
                            Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                        } else {
                            boolean error = jsonObj.getBoolean("error");
                            if (!error) {
                                JSONObject data = jsonObj.getJSONObject("data");
                                String totalTask = data.getString("total_tasks");
                                String completedTask = data.getString("completed_tasks");
                                String pendingTask = data.getString("pending_tasks");
                                String overdueTask = data.getString("overdue_tasks");
                                if (Integer.parseInt(totalTask) > 0) {
                                    TextView txt_total = findViewById(R.id.txt_task_total);
                                    TextView txt_pending = findViewById(R.id.txt_task_pending);
                                    TextView txt_over_due = findViewById(R.id.txt_task_over_due);
                                    TextView txt_completed = findViewById(R.id.txt_task_completed);
                                    txt_total.setText(totalTask);
                                    // Same derivation as the Retrofit path: pending minus overdue,
                                    // for example 10 and 3 give 7.
                                    txt_pending.setText(String.valueOf(Integer.parseInt(pendingTask) - Integer.parseInt(overdueTask)));
                                    txt_over_due.setText(overdueTask);
                                    txt_completed.setText(completedTask);
                                    if (Integer.parseInt(overdueTask) > 0) {
                                        txt_over_due.setAnimation(Utils.getBlinkAnimation());
                                    } else {
                                        txt_over_due.setAnimation(null);
                                    }

                                    layout_task_counter_dashboard.setVisibility(View.VISIBLE);
                                    if (is_animate) {
                                        Utils.setLayoutAnimSlidedownfromtop(layout_task_counter_dashboard, MainDashboardActivity.this);
                                    }
                                } else {
                                    layout_task_counter_dashboard.setVisibility(View.GONE);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A null networkResponse means no HTTP reply arrived (for example a timeout or no
                // connection), which only shows a generic toast; HTTP errors other than 401 are
                // only logged.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        showCrouton(R.color.not_connected, "Session expired");
                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .setAnimationSpeed(1)
                                .setDimAmount(.5f)
                                .setLabel("Session expired...")
                                .show();
                        Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds the headers from scratch: any inherited Authorization entry is removed
                // first, so the later putAll of the inherited headers cannot overwrite the bearer
                // token put just before it.
                String jwt_token = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
                Map<String, String> header = super.getHeaders();
                Map<String, String> params = new HashMap<String, String>();
                header.remove("Authorization");
                params.put("Authorization", jwt_token);
                params.putAll(header);
                return params;
            }
        };

        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Complaint counters from the legacy endpoint, posted with the ATS id as "ipms_id". A success
     * value of 1 with "all" above zero fills the four complaint fields; any other success value or
     * a zero total hides the panel. The counts arrive as strings and are shown as received.
     */
    private void get_counters_complaint(String user_id) {
        StringRequest req = new StringRequest(Request.Method.POST,
                "http://legacy.example/cms/Mobile_APP_Files/getcounters.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int success = jsonObj.getInt("success");
                        if (success == 1) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            String all = data.getString("all");
                            String newData = data.getString("new");
                            String pending = data.getString("pending");
                            String res = data.getString("res");
                            if (Integer.parseInt(all) > 0) {
                                TextView txt_total = findViewById(R.id.txt_comp_total);
                                TextView txt_new = findViewById(R.id.txt_comp_new);
                                TextView txt_assigned = findViewById(R.id.txt_comp_assigned);
                                TextView txt_resolved = findViewById(R.id.txt_comp_resolved);
                                txt_total.setText(all);
                                txt_new.setText(newData);
                                txt_assigned.setText(pending);
                                txt_resolved.setText(res);

                                layout_complaint_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_complaint_counter_dashboard, MainDashboardActivity.this);
                                }

                            } else {
                                layout_complaint_counter_dashboard.setVisibility(View.GONE);
                            }
                        } else {
                            layout_complaint_counter_dashboard.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Loads the service history: shows the progress state, POSTs the employee id and hands the raw
     * reply to parseJsonFeed; a network error switches to the error state and shows a crouton.
     */
    public void getData() {
        showProgress();
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://core.example/api/employees/portal/users/service_history", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    parseJsonFeed(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("employee_id", pref.getString(UserDetails.USER_ID, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

// Adding request to request queue
        req.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Creates the typeface from assets on every call and spans it over the full title; the
     * inclusive span flags also cover text inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi, String fontName) {
        Typeface font = Typeface.createFromAsset(getAssets(), fontName);
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this activity adds no items to the toolbar
        // overflow.
        return true;
    }

    @Override
    protected void onPause() {
        // Stops the slide-in animation for replies that arrive while the activity is in the
        // background, and records in preferences that the dashboard is no longer in front.
        super.onPause();
        is_animate = false;
        is_dashboard_show = false;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_db_show", is_dashboard_show);
        editor.commit();
    }

    /**
     * Parses the service history reply by its success code. 1 renders the rows grouped by year; 2
     * or 3 show the error state plus a dialog with the server message; 0 shows the error state
     * plus a crouton. Other codes change nothing. Any exception, including a missing key, ends in
     * the "No Service History found" state.
     */
    private void parseJsonFeed(String response) {
        try {
            Log.i("response", response);
            JSONObject jObj = new JSONObject(response);
            int success = jObj.getInt("success");
            if (success == 1) {
                JSONArray array = jObj.getJSONArray(UserDetails.USER_SERVICE_HISTORY_JSON_ARRAY);

                // Tracks the year of the previous row. The i == 0 test below guarantees a header
                // before the first row even if that row's year equals this initial value.
                String joining_year = "";
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String joining_month = object.getString("joining_month");
                    String joining_year_new = object.getString("joining_year");
                    String designation = object.getString("designation");
                    String department = object.getString("department");
                    String details = object.getString("details");

                    // a year header is added whenever the joining year changes
                    if (i == 0 || !joining_year.equals(joining_year_new)) {
                        // Headers appear where the year changes between consecutive rows: years
                        // 2010, 2010, 2015 produce headers before the first and third rows. Rows
                        // are not re-sorted, so a year that reappears later gets a second header.
                        layout_service.addView(generateHeaderServiceHistory(this, joining_year_new));
                    }

                    // Rows are appended to the existing children of layout_service; nothing here
                    // removes earlier rows.
                    layout_service.addView(generateServiceHistory(this, joining_month, joining_year_new, designation, department, details));

                    joining_year = joining_year_new;
                }
                showList();
            } else if (success == 3 || success == 2) {
                showError("Unable to connect");

                // getString throws when "message" is missing, which falls through to the catch
                // block and replaces the state with the no-history text.
                String message = jObj.getString("message");
                PopupDialog.getInstance(this)
                        .setStyle(Styles.FAILED)
                        .setHeading("Error")
                        .setDescription(message)
                        .setDismissButtonText("OK")
                        .showDialog(new OnDialogButtonClickListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                dialog.dismiss();
                            }
                        });
            } else if (success == 0) {
                showError("Unable to connect");
                String message = jObj.getString("message");
                showCrouton(R.color.not_connected, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showCrouton(R.color.not_connected, "Unable to connect");
            showError("No Service History found");
        }
    }

    /**
     * Inflates one year header row without a parent and sets its year text; the caller attaches it
     * to the list.
     */
    public View generateHeaderServiceHistory(Context context, String year) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_service_history_header, null);

        LinearLayout linearLayout = v.findViewById(R.id.layout_header_main);
        TextView txt_year = linearLayout.findViewById(R.id.txt_header_year);
        txt_year.setText(year);

        return v;
    }

    /**
     * Inflates one history row. The details line is hidden when its text is empty. A random index
     * picks a matching pair from the two parallel colour arrays, so both arrays must stay as long
     * as the bound passed to getRandom.
     */
    public View generateServiceHistory(Context context, String month, String year, String designation, String location, String details) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_service_history_detail, null);

        LinearLayout linearLayout = v.findViewById(R.id.service_history_row);

        View layout_color = linearLayout.findViewById(R.id.layout_color);
        TextView txt_month = linearLayout.findViewById(R.id.txt_month);
        TextView txt_year = linearLayout.findViewById(R.id.txt_year);
        TextView txt_designation = linearLayout.findViewById(R.id.txt_designation);
        TextView txt_location = linearLayout.findViewById(R.id.txt_location);
        TextView txt_details = linearLayout.findViewById(R.id.txt_details);
        // Change the value of the loaded view
        txt_month.setText(month);
        txt_year.setText(year);
        txt_designation.setText(designation);
        txt_location.setText(location);
        if (details.equals("")) {
            txt_details.setVisibility(View.GONE);
        } else {
            txt_details.setVisibility(View.VISIBLE);
        }
        txt_details.setText(details);
        String[] colorArray = {"#648ce9", "#f9671e", "#00d5c3"};
        int[] drawableArray = {R.drawable.circle_blue, R.drawable.circle_orange, R.drawable.circle_primary};
        // The index is random, so the colour of the same row can differ between loads; 3 must
        // equal the length of colorArray and drawableArray.
        int position = getRandom(3);
        txt_location.setTextColor(Color.parseColor(colorArray[position]));
        layout_color.setBackgroundResource(drawableArray[position]);

        return v;
    }

    /**
     * Returns a value from 0 to max - 1 using a new Random per call; max must be positive, or
     * Random.nextInt throws IllegalArgumentException.
     */
    public static int getRandom(int max) {
        Random rand = new Random();
        int n = rand.nextInt(max);
        Log.i("random", String.valueOf(n));
        return n;
    }

    /**
     * Inflates a coloured message bar and shows it inside crouton_view, cancelling any crouton
     * already showing so only the latest message is visible.
     */
    private void showCrouton(int color, String message) {

        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout linearLayoutText = view.findViewById(R.id.layoutCroutonText);
        // color is a colour resource id, resolved here to the actual colour value.
        linearLayoutText.setBackgroundColor(getResources().getColor(color));
        TextView txtInfo = view.findViewById(R.id.txtInfoCrouton);

        txtInfo.setText(message);
        if (crouton != null) {
            crouton.cancel();
            crouton = null;
        }

        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }


    /**
     * Reports true when the mobile or Wi-Fi network is connected or still connecting, checking the
     * two network types separately.
     */
    public boolean isConnected() {

        boolean connected = false;

        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((nInfo != null && nInfo.isConnectedOrConnecting()) || (wInfo != null && wInfo.isConnectedOrConnecting())) {
            connected = true;
        } else {
            connected = false;
        }

        return connected;
    }

    /**
     * showProgress, showError and showList each make exactly one of the progress, error and list
     * views visible and hide the other two.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_service.setVisibility(View.GONE);
    }

    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_service.setVisibility(View.GONE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_service.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the budget ring: a full background arc sized to max, then blue and red arcs whose end
     * values are their own amounts on the same scale. The three events animate each series to its
     * value; for example max 100, blue 60 and red 25 fill 60 % and 25 % of the ring.
     */
    private void addingBudgetSeries(float max, float blue, float red) {

        SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.bg_budget_circle))
                .setRange(0, max, max)
                .setLineWidth(10f)
                .build();

        // addSeries returns the index that the matching DecoEvent must target, so each series is
        // added before its event.
        int series1Index = budget_decorview.addSeries(seriesItem);

        SeriesItem seriesItem1 = new SeriesItem.Builder(getResources().getColor(R.color.color_blue_tile))
                .setRange(0, max, blue)
                .setLineWidth(10f)
                .build();

        int series2Index = budget_decorview.addSeries(seriesItem1);

        SeriesItem seriesItem2 = new SeriesItem.Builder(getResources().getColor(R.color.color_red_tile))
                .setRange(0, max, red)
                .setLineWidth(10f)
                .build();

        int series3Index = budget_decorview.addSeries(seriesItem2);

        budget_decorview.addEvent(new DecoEvent.Builder(max)
                .setIndex(series1Index)
                .build());

        budget_decorview.addEvent(new DecoEvent.Builder(blue)
                .setIndex(series2Index)
                .build());

        budget_decorview.addEvent(new DecoEvent.Builder(red)
                .setIndex(series3Index)
                .build());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onResume.
        unregisterReceiver(notifyReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registered as not exported, so only broadcasts sent from within this app reach the badge
        // updater.
        ContextCompat.registerReceiver(this, notifyReceiver, new IntentFilter("com.app.kpgov.NOTIFY"), ContextCompat.RECEIVER_NOT_EXPORTED);

        txt_user_fullname.setText(pref.getString(UserDetails.USER_NAME, ""));
        txt_user_email.setText(pref.getString(UserDetails.USER_EMAIL, ""));

        // The stored logout date is compared with the current time. A date equal to today parses
        // to midnight at its start, so it already counts as past and starts the logout. A missing
        // or malformed value throws ParseException, which is only logged.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = f.parse(pref.getString(UserDetails.USER_LOGOUT_DATETIME, ""));
            if (d.before(new Date())) {
                progressDialog = CustomProgressDialogFragment.newInstance("Session expired. Logging out...");
                progressDialog.show(getSupportFragmentManager(), "progress");
                // A 30 ms step over 100 steps gives roughly 3 seconds of countdown before
                // preferences are cleared and the login screen opens.
                beginYourTask(30);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // CS users get the CS task, inspection and department complaint counters. Everyone else
        // gets personal tasks, revenue when their role allows it, the stored notification badge,
        // personal complaint counters and file tracking when their role allows it.
        if (pref.getBoolean(UserDetails.IS_CS, false)) {
            get_counters_ats_cs(pref.getString(UserDetails.USER_ID_ATS, ""));
            get_counters_inspection_cs();
            get_counters_complaint_cs();
        } else {
            get_counters(pref.getString(UserDetails.USER_ID_ATS, ""));

            if (Utils.getAllowedRoles_revenue().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                get_counters_revenue(pref.getString(UserDetails.USER_ID_ATS, ""));
            }

            //for ats specific menu option for kp app
            if (!pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, "").equals("")) {
                // Same badge rule as notifyReceiver: a positive stored count shows the badge with
                // that number, zero hides it, and an empty value leaves it unchanged.
                if (Integer.parseInt(pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, "")) > 0) {
                    layout_notification_ats.setVisibility(View.VISIBLE);
                    txt_notification_ats_count.setText(pref.getString(UserDetails.NOTIFICATION_COUNTER_ATS, ""));
                } else {
                    layout_notification_ats.setVisibility(View.GONE);
                }

            }

            get_counters_complaint();

            if (Utils.getAllowedRoles_fileTracking().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, ""))) {
                getTodayInOutFTS();
            }
        }


        // Notification counts are fetched for every role, outside the CS branch.
        get_counters_knowledgebase(pref.getString(UserDetails.USER_ID_ATS, ""));

        is_dashboard_show = true;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_db_show", is_dashboard_show);
        editor.commit();

        // Silent check: only an available update produces a dialog; "no update" and failures stay
        // hidden.
        check_update(false);
    }

    /**
     * File-tracking counters through Retrofit with the bearer token. Successful replies are
     * parsed. Error replies either start the session-expiry flow, when the message mentions a
     * missing or expired token, or fall back to the cached reply with a toast. A transport failure
     * clears is_fts_data and then replays the cache, which sets the flag again when a cache
     * exists.
     */
    public void getTodayInOutFTS() {

        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");
        Date startTime = Calendar.getInstance().getTime();
        String jwt_token = "Bearer " + pref.getString(UserDetails.JWT_TOKEN, "");
        apiInterface = RetrofitClient.getInstance("https://core.example/api/employees/portal/v1/fts/").getMyApi();
        Call<FTSDashboard> call = apiInterface.ftsDashboardCounters(jwt_token);

        call.enqueue(new Callback<FTSDashboard>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<FTSDashboard> call, retrofit2.Response<FTSDashboard> response) {
                Log.i("status_code", response.code() + "" );
                // The error body is decoded only for unsuccessful replies, and only here, because
                // the later branches reuse errorReply instead of reading the body again.
                FTSDashboard errorReply = response.isSuccessful() ? null : errorBody(response);
                if (response.code() == 200) {
                    if (response.body() != null) {
                        FTSDashboard ftsDashboard = response.body();
                        Date endTime = Calendar.getInstance().getTime();
                        long timeDiff = endTime.getTime() - startTime.getTime();
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);

                        // The reply's own error flag is checked even on HTTP 200; an error flag
                        // marks the data as handled and replays the cached counts, if any.
                        if (!ftsDashboard.getError()) {
                            parseResponse_ftsCounters(response.body());
                        } else {
                            Log.i("response", response.message());
                            is_fts_data = true;
                            if (!pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, "").isEmpty()) {
                                parseResponse_ftsCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, ""), FTSDashboard.class));
                            }
                            Toast.makeText(MainDashboardActivity.this, "Error fetching FTS data, try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (errorReply != null && !errorReply.getMessage().contains("Data not found")) {
                    FTSDashboard ftsDashboard = errorReply;
                    // Both messages are matched in lower case, so letter case in the server text
                    // does not matter.
                    if (ftsDashboard.getMessage().toLowerCase().contains("token not found") || ftsDashboard.getMessage().toLowerCase().contains("token expired") ) {
                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .setAnimationSpeed(1)
                                .setDimAmount(.5f)
                                .setLabel("Token expired, logging out...")
                                .show();
                        Utils.beginSessionExpired_new(20, MainDashboardActivity.this, progressHUD);
                    } else {
                        is_fts_data = true;
                        Log.i("response", response.message());
                        if (!pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, "").isEmpty()) {
                            parseResponse_ftsCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, ""), FTSDashboard.class));
                        }
                        Toast.makeText(MainDashboardActivity.this, "Error fetching FTS data, try again", Toast.LENGTH_SHORT).show();
                    }
                } else if (response.errorBody() != null) {
                    is_fts_data = true;
                    Log.i("response", response.message());
                    if (!pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, "").isEmpty()) {
                        parseResponse_ftsCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, ""), FTSDashboard.class));
                    }
                    Toast.makeText(MainDashboardActivity.this, "Error fetching FTS data, try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<FTSDashboard> call, Throwable t) {
                Log.e("error_fts", t.getMessage());
                // Cleared so the next tile tap refetches; when a cached reply exists,
                // parseResponse_ftsCounters sets the flag back to true.
                is_fts_data = false;
                if (!pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, "").isEmpty()) {
                    parseResponse_ftsCounters(new Gson().fromJson(pref.getString(UserDetails.RESPONSE_OFFLINE_FTS, ""), FTSDashboard.class));
                }
            }
        });
    }

    /**
     * Decodes the error body as an FTSDashboard; any failure, including a missing body or
     * malformed JSON, returns null so the caller's null check skips that branch.
     */
    private static FTSDashboard errorBody(retrofit2.Response<FTSDashboard> response) {
        try {
            return new Gson().fromJson(response.errorBody().string(), FTSDashboard.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * CS complaint totals: POSTs the ATS id and sums the subordinate department rows whose type id
     * is 19 or 17. The panel is shown when the combined total is positive and hidden on zero or on
     * a JSON error. A success value other than 1 leaves the panel untouched.
     */
    private void get_counters_complaint_cs() {
        String url = "https://complaints.example/api/kpapps/employee-portal/get/dashboard-by-department";
        StringRequest req = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int success = jsonObj.getInt("success");
                        if (success == 1) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("subordinate_department_counts");
                            int department_total_complaints = 0, department_new_complaints = 0, department_in_process_complaints = 0, department_resolved_complaints = 0;
                            int department_total_complaints_17 = 0, department_new_complaints_17 = 0, department_in_process_complaints_17 = 0, department_resolved_complaints_17 = 0;
                            int department_feedback_total = 0, department_feedback_resolved = 0, department_feedback_not_resolved = 0, department_feedback_partially_resolved = 0, department_feedback_satisfied = 0, department_feedback_unsatisfied = 0;
                            // counts are summed separately for department types 19 and 17
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Rows with any other department_type_id are skipped entirely; the
                                // feedback totals from both types accumulate into the same
                                // variables.
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.getInt("department_type_id") == 19) {
                                    department_total_complaints = department_total_complaints + object.getInt("department_total_complaints");
                                    department_new_complaints = department_new_complaints + object.getInt("department_new_complaints");
                                    department_in_process_complaints = department_in_process_complaints + object.getInt("department_in_process_complaints");
                                    department_resolved_complaints = department_resolved_complaints + object.getInt("department_resolved_complaints");
                                    department_feedback_total = department_feedback_total + object.getInt("department_feedback_total");
                                    department_feedback_resolved = department_feedback_resolved + object.getInt("department_feedback_resolved");
                                    department_feedback_not_resolved = department_feedback_not_resolved + object.getInt("department_feedback_not_resolved");
                                    department_feedback_partially_resolved = department_feedback_partially_resolved + object.getInt("department_feedback_partially_resolved");
                                    department_feedback_satisfied = department_feedback_satisfied + object.getInt("department_feedback_satisfied");
                                    department_feedback_unsatisfied = department_feedback_unsatisfied + object.getInt("department_feedback_unsatisfied");
                                }
                                if (object.getInt("department_type_id") == 17) {
                                    department_total_complaints_17 = department_total_complaints_17 + object.getInt("department_total_complaints");
                                    department_new_complaints_17 = department_new_complaints_17 + object.getInt("department_new_complaints");
                                    department_in_process_complaints_17 = department_in_process_complaints_17 + object.getInt("department_in_process_complaints");
                                    department_resolved_complaints_17 = department_resolved_complaints_17 + object.getInt("department_resolved_complaints");
                                    department_feedback_total = department_feedback_total + object.getInt("department_feedback_total");
                                    department_feedback_resolved = department_feedback_resolved + object.getInt("department_feedback_resolved");
                                    department_feedback_not_resolved = department_feedback_not_resolved + object.getInt("department_feedback_not_resolved");
                                    department_feedback_partially_resolved = department_feedback_partially_resolved + object.getInt("department_feedback_partially_resolved");
                                    department_feedback_satisfied = department_feedback_satisfied + object.getInt("department_feedback_satisfied");
                                    department_feedback_unsatisfied = department_feedback_unsatisfied + object.getInt("department_feedback_unsatisfied");
                                }
                            }

                            // Each displayed figure adds the two type sums: for example type-19
                            // rows with totals 30 and 20 plus a type-17 row with 15 give a total
                            // of 65.
                            int total = department_total_complaints + department_total_complaints_17;
                            int all_new = department_new_complaints + department_new_complaints_17;
                            int pending = department_in_process_complaints + department_in_process_complaints_17;
                            int complete = department_resolved_complaints + department_resolved_complaints_17;

                            if (total > 0) {
                                TextView txt_total = findViewById(R.id.txt_comp_total);
                                TextView txt_new = findViewById(R.id.txt_comp_new);
                                TextView txt_assigned = findViewById(R.id.txt_comp_assigned);
                                TextView txt_resolved = findViewById(R.id.txt_comp_resolved);
                                txt_total.setText(String.valueOf(total));
                                txt_new.setText(String.valueOf(all_new));
                                txt_assigned.setText(String.valueOf(pending));
                                txt_resolved.setText(String.valueOf(complete));

                                layout_complaint_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_complaint_counter_dashboard, MainDashboardActivity.this);
                                }

                            } else {
                                layout_complaint_counter_dashboard.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        layout_complaint_counter_dashboard.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Personal complaint counters through Retrofit. On success it stores the selected department's
     * title and id for the complaint tile, builds complaintItem with zero feedback counts, and
     * shows the four counts when the total is positive. A success value other than 1 changes
     * nothing, and other HTTP codes or failures only toast.
     */
    private void get_counters_complaint() {
        apiInterface = RetrofitClient.getInstance("https://complaints.example/api/kpapps/employee-portal/").getMyApi();
        Call<ComplaintCounter> call = apiInterface.complaintCounters(pref.getString(UserDetails.USER_ID_ATS, ""));
        call.enqueue(new Callback<ComplaintCounter>() {
            @Override
            public void onResponse(Call<ComplaintCounter> call, retrofit2.Response<ComplaintCounter> response) {
                if (response.raw().code() == 200) {
                    if (response.body() != null) {
                        ComplaintCounter counter = response.body();
                        if (counter.getSuccess() == 1) {
                            ComplaintCounter.SelectedDepartmentCounts data = counter.getData().getSelectedDepartmentCounts();
                            // Setting title here is what lets a later tap on the complaint tile
                            // open ComplaintDashboardActivity instead of refetching.
                            title = data.getDepartmentTitle();
                            department_id = String.valueOf(data.getDepartmentId());
                            int department_total_complaints = data.getDepartmentTotalComplaints();
                            int department_new_complaints = data.getDepartmentNewComplaints();
                            int department_in_process_complaints = data.getDepartmentInProcessComplaints();
                            int department_resolved_complaints = data.getDepartmentResolvedComplaints();

                            complaintItem = new ComplaintItem();
                            complaintItem.setTotal_complaints(department_total_complaints);
                            complaintItem.setNew_complaints(department_new_complaints);
                            complaintItem.setIn_process_complaints(department_in_process_complaints);
                            complaintItem.setResolved_complaints(department_resolved_complaints);
                            complaintItem.setTotal_feedbacks(0);
                            complaintItem.setResolved_feedbacks(0);
                            complaintItem.setNot_resolved_feedbacks(0);
                            complaintItem.setPartially_feedbacks(0);
                            complaintItem.setSatisfied_feedbacks(0);
                            complaintItem.setUnsatisfied_feedbacks(0);

                            if (department_total_complaints > 0) {
                                TextView txt_total = findViewById(R.id.txt_comp_total);
                                TextView txt_new = findViewById(R.id.txt_comp_new);
                                TextView txt_assigned = findViewById(R.id.txt_comp_assigned);
                                TextView txt_resolved = findViewById(R.id.txt_comp_resolved);
                                txt_total.setText(String.valueOf(department_total_complaints));
                                txt_new.setText(String.valueOf(department_new_complaints));
                                txt_assigned.setText(String.valueOf(department_in_process_complaints));
                                txt_resolved.setText(String.valueOf(department_resolved_complaints));

                                layout_complaint_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_complaint_counter_dashboard, MainDashboardActivity.this);
                                }

                            } else {
                                layout_complaint_counter_dashboard.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    Utils.showToast(getApplicationContext(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ComplaintCounter> call, Throwable t) {
                Utils.showToast(getApplicationContext(), t.getMessage());
            }
        });
    }

    /**
     * Revenue case counts, posted with the ATS id; the first element of data.myCounts supplies the
     * five counts. The panel is shown when the total is positive and hidden on zero or a non-1
     * success value.
     */
    private void get_counters_revenue(String user_id) {
        apiInterface = RetrofitClient.getInstance("https://core.example/api/").getMyApi();
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://core.example/api/revts/my-cases-counts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int success = jsonObj.getInt("success");
                        if (success == 1) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("myCounts");
                            // Only the first element is read, so an empty myCounts array throws
                            // JSONException and leaves the panel unchanged.
                            JSONObject cases_object = jsonArray.getJSONObject(0);
                            int total = cases_object.getInt("total");
                            int inProgress = cases_object.getInt("inProgress");
                            int suspended = cases_object.getInt("suspended");
                            int inAppeal = cases_object.getInt("inAppeal");
                            int disposedOff = cases_object.getInt("disposedOff");

                            if (total > 0) {
                                TextView txt_total = findViewById(R.id.txt_total_cases);
                                TextView txt_in_progress = findViewById(R.id.txt_revenue_inprogress);
                                TextView txt_suspended = findViewById(R.id.txt_revenue_suspended);
                                TextView txt_inappeal = findViewById(R.id.txt_revenue_inappeal);
                                TextView txt_disposedoff = findViewById(R.id.txt_revenue_disposed_off);
                                txt_total.setText(String.valueOf(total));
                                txt_in_progress.setText(String.valueOf(inProgress));
                                txt_suspended.setText(String.valueOf(suspended));
                                txt_inappeal.setText(String.valueOf(inAppeal));
                                txt_disposedoff.setText(String.valueOf(disposedOff));

                                layout_revenue_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_revenue_counter_dashboard, MainDashboardActivity.this);
                                }
                            } else {
                                layout_revenue_counter_dashboard.setVisibility(View.GONE);
                            }
                        } else {
                            layout_revenue_counter_dashboard.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Notification counts, posted with the ATS user id and the stored player id. The first element
     * of "data" supplies total, new and opened counts, and the panel is shown when the total is
     * positive.
     */
    private void get_counters_knowledgebase(String user_id) {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://core.example/api/gov-notifications/my-notifications-counts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int success = jsonObj.getInt("success");
                        if (success == 1) {
                            JSONArray data = jsonObj.getJSONArray("data");
                            JSONObject object = data.getJSONObject(0);
                            int total_notifications = object.getInt("total_notifications");
                            int new_notifications = object.getInt("new_notifications");
                            int opened_notifications = object.getInt("opened_notifications");

                            if (total_notifications > 0) {
                                TextView txt_total = findViewById(R.id.txt_knowledgebase_total);
                                TextView txt_new = findViewById(R.id.txt_knowledgebase_new);
                                TextView txt_opened = findViewById(R.id.txt_knowledgebase_opened);
                                txt_total.setText(String.valueOf(total_notifications));
                                txt_new.setText(String.valueOf(new_notifications));
                                txt_opened.setText(String.valueOf(opened_notifications));

                                layout_knowledgebase_counter_dashboard.setVisibility(View.VISIBLE);
                                if (is_animate) {
                                    Utils.setLayoutAnimSlidedownfromtop(layout_knowledgebase_counter_dashboard, MainDashboardActivity.this);
                                }
                            } else {
                                layout_knowledgebase_counter_dashboard.setVisibility(View.GONE);
                            }
                        } else {
                            layout_knowledgebase_counter_dashboard.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("player_id", pref.getString(UserDetails.PLAYER_ID, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        req.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 30000;
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the update description through AppUpdaterUtils and compares it with the installed
     * build. With is_progress_show true (drawer "update" item) the overlay is shown and the user
     * sees every outcome. With false (onResume) only an available update produces a dialog.
     */
    private void check_update(boolean is_progress_show) {

        if (is_progress_show) {
            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(.5f)
                    .show();
        }


        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(MainDashboardActivity.this)
                .setUpdateFrom(UpdateFrom.JSON)
                .setUpdateJSON("https://updates.example/update.json")
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {

                        if (is_progress_show) {
                            progressHUD.dismiss();
                        }

                        if (update != null) {
                            Log.d("Latest Version", update.getLatestVersion());
                            Log.d("Latest Version Code", update.getLatestVersionCode().toString());
                            Log.d("Release notes", update.getReleaseNotes());
                            Log.d("URL", update.getUrlToDownload().toString());
                            Log.d("Is update available?", Boolean.toString(isUpdateAvailable));
                            if (isUpdateAvailable) {
                                // Stored so downloadAttachment can fetch the same build later.
                                URL_APP_APK = update.getUrlToDownload().toString();
                                PopupDialog.getInstance(MainDashboardActivity.this)
                                        .setStyle(Styles.STANDARD)
                                        .setHeading("New update available")
                                        .setPopupDialogIcon(R.drawable.icon_app_update_new)
                                        .setDescription("New version is available. Download the latest update to enjoy new features, improvements and bug fixes.\n\n" + Html.fromHtml("<b>" + "Release " + update.getLatestVersion() + "</b>").toString() + "\n" + update.getReleaseNotes())
                                        .setPositiveButtonText("UPDATE")
                                        .setNegativeButtonText("LATER")
                                        .showDialog(new OnDialogButtonClickListener() {
                                            @Override
                                            public void onPositiveClicked(Dialog dialog) {
                                                super.onPositiveClicked(dialog);
                                                dialog.dismiss();
                                                Intent goToMarket = new Intent();
                                                goToMarket.setAction(Intent.ACTION_VIEW);
                                                // Opens the app-store listing for this package
                                                // rather than downloading the build directly.
                                                goToMarket.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
                                                startActivity(goToMarket);
                                            }

                                            @Override
                                            public void onNegativeClicked(Dialog dialog) {
                                                super.onNegativeClicked(dialog);
                                                dialog.dismiss();
                                            }
                                        });

                            } else {
                                if (is_progress_show) {
                                    PopupDialog.getInstance(MainDashboardActivity.this)
                                            .setStyle(Styles.SUCCESS)
                                            .setHeading("No update available")
                                            .setDescription("You've the latest version of this app installed")
                                            .setDismissButtonText("OK")
                                            .showDialog(new OnDialogButtonClickListener() {
                                                @Override
                                                public void onDismissClicked(Dialog dialog) {
                                                    super.onDismissClicked(dialog);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                        Log.d("AppUpdater Error", "Something went wrong");
                        if (is_progress_show) {
                            progressHUD.dismiss();
                            PopupDialog.getInstance(MainDashboardActivity.this)
                                    .setStyle(Styles.FAILED)
                                    .setHeading("Update")
                                    .setDescription("Unable to connect to server, try again")
                                    .setDismissButtonText("OK")
                                    .showDialog(new OnDialogButtonClickListener() {
                                        @Override
                                        public void onDismissClicked(Dialog dialog) {
                                            super.onDismissClicked(dialog);
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
        appUpdaterUtils.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings id is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_logout) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            logout();
        }
        if (id == R.id.nav_update) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            check_update(true);
        }

        return true;
    }

    private void openEditProfileActivity() {
        Intent intent = new Intent(MainDashboardActivity.this, EditProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the logout countdown on a background thread. It sleeps mDelay ms per step until
     * progressStatus reaches 100, so mDelay 30 gives about 3 seconds. It then posts the logout to
     * the main thread, because clearing state, stopping the service and starting an activity must
     * run there.
     */
    public void beginYourTask(int mDelay) {
        myProgress = 0;

        new Thread(new Runnable() {
            public void run() {
                // counts up to 100 with a short sleep per step, then logs out
                while (progressStatus < 100) {

                    // progressStatus takes the incremented myProgress, so the loop ends on the
                    // step that returns 100.
                    progressStatus = performTask();

                    myHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                }

                myHandler.post(new Runnable() {
                    public void run() {
                        // Clears every key in the user preferences file, including the role flags
                        // and the cached counter replies, before the login screen starts.
                        getApplicationContext().getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE).edit().clear().commit();
                        Intent stopIntent = new Intent(MainDashboardActivity.this, NotificationService.class);
                        stopService(stopIntent);
                        // The same overlay shown by the session-expiry and logout paths is
                        // dismissed just before leaving.
                        progressHUD.dismiss();
                        Intent intent = new Intent(MainDashboardActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // finish removes the dashboard so back from the login screen does not
                        // return here.
                        finish();
                    }
                });
            }

            private int performTask() {
                try {
                    // An interrupt only cuts this step's sleep short; the counter still advances,
                    // so the countdown keeps going.
                    Thread.sleep(mDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ++myProgress;
            }

        }).start();
    }

    /**
     * Asks for confirmation; confirming shows the overlay and starts the same 30 ms per step
     * countdown used for an expired logout date, while cancelling only closes the dialog.
     */
    private void logout() {
        PopupDialog.getInstance(this)
                .setStyle(Styles.STANDARD)
                .setHeading("Logout")
                .setDescription("Are you sure you want to logout?")
                .setPopupDialogIcon(R.drawable.icon_dialog_logout_new)
                .setCancelable(true)
                .setPositiveButtonBackground(R.drawable.btn_login_new)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonText("Logout")
                .setNegativeButtonBackground(R.drawable.btn_secondary_new)
                .setNegativeButtonTextColor(R.color.color_secondary_new)
                .setNegativeButtonText("Cancel")
                .showDialog(new OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .setAnimationSpeed(1)
                                .setDimAmount(.5f)
                                .show();
                        beginYourTask(30);

                    }

                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);
                    }
                });
    }

    /**
     * Callback from the update dialog fragment; opens the store listing for this package, like the
     * UPDATE button.
     */
    @Override
    public void onUpdateNow() {
        Intent goToMarket = new Intent();
        goToMarket.setAction(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
        startActivity(goToMarket);
    }

    @Override
    public void onUpdateLater() {
    }

    @Override
    public void onInfoDialogOkClick() {
    }

    /**
     * Queues a download of URL_APP_APK into the public Downloads folder as kp_gov.apk over mobile
     * or Wi-Fi, then registers a receiver for download completion. URL_APP_APK is filled by
     * check_update, so that check has to report an update before this runs.
     */
    public void downloadAttachment() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri myUri = Uri.parse(URL_APP_APK);
        DownloadManager.Request request1 = new DownloadManager.Request(myUri);
        request1.setTitle("KP_GOV.apk");
        request1.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "kp_gov.apk");
        request1.setVisibleInDownloadsUi(true);
        request1.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        myDownloadReference = downloadManager.enqueue(request1);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Matching on the stored id ignores completion broadcasts for other downloads.
                if (myDownloadReference == reference) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MainDashboardActivity.this);
                    builder.setSmallIcon(R.mipmap.logo_kp_gov);

                    Intent intent1 = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    // Opens the system downloads view immediately; the same intent also backs the
                    // notification, so tapping it later opens the view again.
                    startActivity(intent1);

                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions,
                    // and nothing here needs to change the intent afterwards.
                    PendingIntent pendingIntent = PendingIntent.getActivity(MainDashboardActivity.this, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);

                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_kp_gov));
                    builder.setContentTitle("kp_gov.apk");
                    builder.setContentText("Download completed!");
                    builder.setSubText("Click to open the Downloads Folder!");

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses notification id 0, so a later completed download replaces this
                    // notification instead of adding another.
                    notificationManager.notify(0, builder.build());
                    // The receiver unregisters itself after the matching download, so each call to
                    // downloadAttachment handles one completion.
                    unregisterReceiver(receiver);
                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }
}
