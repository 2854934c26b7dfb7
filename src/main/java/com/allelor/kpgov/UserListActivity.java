/*
 * Shows the users assigned to a task by parsing a JSON array string passed in the intent's "users"
 * extra, and makes no network request. onCreate wires the views, stores that string and calls
 * getData. getData turns each element into a User, inflates one row per user with a thin separator
 * between rows, and switches to the list panel. Retry, the empty-state refresh button and
 * pull-to-refresh all re-parse the same stored string, so they redraw the list rather than fetch
 * new data. The show methods keep exactly one of the progress, error, empty and list panels
 * visible.
 */
package com.allelor.kpgov;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.data.User;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This activity shows the users of an assigned task.
 */
public class UserListActivity extends AppCompatActivity {

    private ImageButton btn_menu_actionBar;
    private TextView txt_toolbar_title;

    private SharedPreferences pref;

    private LinearLayout layout_user_list;
    private LinearLayout layout_error;
    private LinearLayout layout_progress;
    private LinearLayout layout_empty;

    private ScrollView scrollView;
    private RelativeLayout crouton_view;
    private Crouton crouton;

    private SwipeRefreshLayout refreshLayout;

    private Button btnRetry;
    private Button btnRefresh;
    private TextView txtError;

    /**
     * Raw JSON array text from the intent. It stays empty when there are no extras, which makes
     * getData show the empty panel.
     */
    private String usersJSONArray = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        Toolbar toolbar = findViewById(R.id.toolbar);

        pref = this.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        txt_toolbar_title = findViewById(R.id.txt_toolbar_title);
        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            usersJSONArray = extras.getString("users");
            // The title is set only when extras are present.
            txt_toolbar_title.setText("Task Users");
        }

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);
        layout_user_list = findViewById(R.id.layout_user_list);

        scrollView = findViewById(R.id.scrollablContent);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only at the top of the scroll range, so a downward
                // drag lower in the list scrolls it instead.
                if (scrollView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });

        crouton_view = findViewById(R.id.crouton_layout);

        btnRetry = findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(usersJSONArray);
            }
        });

        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(usersJSONArray);
            }
        });
        txtError = findViewById(R.id.error_text);

        refreshLayout = findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData parses synchronously, so the spinner is turned on and off within this
                // one call.
                refreshLayout.setRefreshing(true);
                getData(usersJSONArray);
                refreshLayout.setRefreshing(false);
            }
        });
        getData(usersJSONArray);
    }

    /**
     * Method to parse the string as JSON Array and then add views to the desired layouts.
     * @param json string format.
     */
    public void getData(String json) {

        // An empty string goes straight to the empty panel, and any other text is parsed as a JSON
        // array.
        if (json.equals("")) {
            showEmpty("No users found");
        } else if (!json.equals("")) {
            try {
                JSONArray users_array = new JSONArray(json);
                // Clearing first keeps repeated refreshes from duplicating rows.
                layout_user_list.removeAllViews();
                for (int i = 0; i < users_array.length(); i++) {
                    JSONObject anObject = users_array.getJSONObject(i);

                    User aUser = new User();
                    // Each element needs integer activity_id, user_id and status_id, a nested
                    // "user" object with a "title" string, and a "completed_at" string. One
                    // missing or mistyped field throws and switches the whole view to the error
                    // state, hiding rows already added.
                    aUser.setActivity_id(anObject.getInt("activity_id"));
                    aUser.setUser_id(anObject.getInt("user_id"));
                    aUser.setTask_status(anObject.getInt("status_id"));

                    JSONObject user_object = anObject.getJSONObject("user");
                    aUser.setUser_title(user_object.getString("title"));

                    aUser.setTask_completion_date(anObject.getString("completed_at"));

                    layout_user_list.addView(generate_users_layout(this, aUser));
                    // A separator follows every row except the last, so three users give row,
                    // line, row, line, row.
                    if (users_array.length() > 1 && i < users_array.length() - 1) {
                        View line = new View(this);

                        // Apply layout params in code
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) Utils.convertDpToPixel(0.8f, this));
                        lineParams.setMargins((int) Utils.convertDpToPixel(20.0f, this), 0,
                                (int) Utils.convertDpToPixel(20.0f, this), 0);
                        line.setLayoutParams(lineParams);
                        // Fixed opaque ARGB color for the separator.
                        line.setBackgroundColor(Color.parseColor("#FFEAE9E9"));

                        layout_user_list.addView(line);
                        Log.i("line", "added");
                    }
                }
                // The list panel is shown even for an empty array "[]", which leaves it with no
                // rows rather than showing the empty panel.
                showList();
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        } else {
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * Method that generates the partial views to be added to desired layouts.
     * @param context context used to inflate the layout.
     * @param aUser user whose task status is shown.
     * @return single static layout view.
     */
    private View generate_users_layout(Context context, User aUser) {
        // Inflated with a null root, so the row takes the container's default layout params when
        // added.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View user_layout = inflater.inflate(R.layout.layout_item_user, null);

        LinearLayout main_user_layout = user_layout.findViewById(R.id.layout_main_user);

        TextView txt_task_user = main_user_layout.findViewById(R.id.txt_task_user);
        LinearLayout layout_task_status = main_user_layout.findViewById(R.id.layout_task_status);
        TextView txt_task_status = main_user_layout.findViewById(R.id.txt_task_status);
        TextView txt_completed_on = main_user_layout.findViewById(R.id.txt_completed_on);

        txt_task_user.setText(aUser.getUser_title());
        // Status 1 shows a Pending label with no completion line. Status 2 shows a Completed label
        // and a formatted completion time. Any other value leaves the label text, background and
        // completion line as inflated from the layout.
        if (aUser.getTask_status() == 1) {
            txt_task_status.setText("Pending");
            layout_task_status.setBackgroundResource(R.drawable.bg_label_orange_new);
            txt_completed_on.setVisibility(View.GONE);
        } else if (aUser.getTask_status() == 2) {
            txt_task_status.setText("Completed");
            layout_task_status.setBackgroundResource(R.drawable.bg_label_green_new);
            txt_completed_on.setVisibility(View.VISIBLE);
            // Converts completed_at from the server's "yyyy-MM-dd HH:mm:ss" form into a
            // month-name, 12-hour display form, prefixed with "on ".
            String task_completed_on = "on " + Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "MMMM dd, yyy hh:mm a", aUser.getTask_completion_date());
            txt_completed_on.setText(task_completed_on);
        }

        return user_layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to show a Crouton.
     * @param backgroundColor resource id value of color.
     * @param text text to be shown inside crouton.
     */
    private void showCrouton(int backgroundColor, String text) {
        // Inflate the same layout as the Crouton
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout msg_layout = view.findViewById(R.id.layoutCroutonText);
        msg_layout.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView msg_text_view = view.findViewById(R.id.txtInfoCrouton);
        msg_text_view.setText(text);

        // Cancelling the previous crouton keeps repeated parse failures from stacking messages.
        if (crouton != null)
            crouton.cancel();

        // Attaching to crouton_view shows the message inside that layout rather than at the top of
        // the window.
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * @return true if mobile data or wifi is connected or connecting.
     */
    public boolean isConnected() {
        // Returns true when either the mobile or the wifi network is connected or connecting, and
        // a null NetworkInfo counts as not connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return mobile || wifi;
    }

    /**
     * Method to show the fetching data progress.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_user_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Method to show the error results.
     *
     * @param errorMsg Error message to be shown instead of results.
     */
    public void showError(String errorMsg){
        // Shown when the stored JSON cannot be parsed, alongside a crouton with the same text.
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(errorMsg);
        layout_user_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Method to show empty view.
     *
     * @param emptyMsg message for the empty state (not displayed).
     */
    public void showEmpty(String emptyMsg){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_user_list.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Method to show the list of users.
     */
    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        // Only the user list is left visible, and it holds whatever rows the last successful parse
        // added.
        layout_user_list.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }
}
