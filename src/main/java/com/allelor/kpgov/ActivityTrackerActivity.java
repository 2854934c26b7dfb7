/*
 * Loads the signed-in user's activities from a tracker web service and shows each one as a
 * tappable row in a scrollable list. onCreate wires the toolbar, panels, swipe-to-refresh and
 * floating menu, then calls getData. getData posts the credentials through the shared Volley
 * queue, and the callbacks hand the body to parseJsonFeed, which builds Activity and Tag objects,
 * inflates rows and ends in showList. Network or JSON failures switch to the error panel and show
 * a crouton banner. showProgress, showError and showList toggle the same three panels, so exactly
 * one of them is visible after each call.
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
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.allelor.data.Activity;
import com.allelor.data.Tag;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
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

public class ActivityTrackerActivity extends AppCompatActivity {
    private String user_id="";

    private LinearLayout layout_progress;
    private RelativeLayout crouton_view;
    /**
     * Holds the banner currently on screen so showCrouton can cancel it before showing a new one.
     */
    private Crouton crouton;
    /**
     * Preferences store that getData reads the user id from on every request.
     */
    private SharedPreferences pref;

    private ScrollView scrollView;
    private LinearLayout layout_error;
    private TextView txtError;
    private Button btnRefresh;
    private Button btnRetry;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_activity_list;

    /**
     * Rebuilt as a fresh list on every successful parse, so it holds only the latest response's
     * activities.
     */
    private List<Activity> activityList;

    private FloatingActionMenu fab_menu;
    private FloatingActionButton fab_btn_new_activity, fab_btn_new_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_tracker);
        //======ToolBar======
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //======Preferences======
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        //=========Layout==========
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        scrollView = (ScrollView)findViewById(R.id.scrollablContent);
        // Swipe-to-refresh is enabled only while the scroll view sits at the very top, so a
        // downward drag further down the list scrolls the content instead of starting a reload.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() == 0)
                            refreshLayout.setEnabled(true);
                        else
                            refreshLayout.setEnabled(false);

                    }
                });
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry repeats the same request; getData shows the progress panel again because no swipe
        // refresh is running.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home_all_activities);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        // The spinner is turned on explicitly, and the response or error callback turns it off
        // again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_activity_list = (LinearLayout) findViewById(R.id.layout_activity_list);

        //=============FAB===========
        fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fab_btn_new_activity = (FloatingActionButton) findViewById(R.id.fab_btn_new_activity);
        fab_btn_new_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu.close(true);
                // Opens the add-activity screen; the list does not reload by itself when the user
                // returns here.
                Intent newActivityIntent = new Intent(ActivityTrackerActivity.this, AddNewActivity.class);
                startActivity(newActivityIntent);
            }
        });

        fab_btn_new_task = (FloatingActionButton) findViewById(R.id.fab_btn_new_task);
        fab_btn_new_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu.close(true);
            }
        });

        // The first load runs as soon as the views exist, so the progress panel is the first state
        // the user sees.
        getData();
    }

    /**
     * Sends a POST request whose success path parses the body and whose failure path shows the
     * error state. Volley calls both listeners on the main thread, so they can update views
     * directly.
     */
    public void getData(){
        // During a swipe refresh the swipe spinner alone signals loading, so the list stays
        // visible instead of being replaced by the progress panel.
        if(!refreshLayout.isRefreshing())
            showProgress();

        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://tracker.example/api/atrack/activities",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before parsing so it also stops when parsing
                        // fails and switches to the error panel.
                        if(refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        if (response != null){
                            parseJsonFeed(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if(refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        // The panel and the banner show the same text, so the message stays
                        // visible after the banner goes away.
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected,"Unable to connect");


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("public_key", UserDetails.PUBLIC_KEY);
                params.put("hash", UserDetails.HASH);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        // Caching is off, so every refresh or retry reaches the server rather than replaying an
        // earlier response.
        myReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(myReq);
    }

    /**
     * Expects a top-level JSON array with one object per activity. Any JSONException, including a
     * non-array body, sends the screen to the error panel. Rows added before the failure stay in
     * the container, but the container is hidden.
     */
    private void parseJsonFeed(String response) {
        try {
            Log.i("response", response);
            JSONArray arrayFeed = new JSONArray(response);

            activityList = new ArrayList<Activity>();
            // Clearing old rows first keeps a refresh from appending a second copy of the list.
            layout_activity_list.removeAllViews();

            for (int i = 0; i < arrayFeed.length(); i++) {
                JSONObject objectFeed = arrayFeed.getJSONObject(i);

                Activity activity = new Activity();
                activity.setActivity_id(objectFeed.getInt(UserDetails.ACTIVITY_ARRAY[0]));
                // A parent id that comes back as the text "null", as a JSON null does through
                // getString, is stored as -1. Otherwise it is read as an integer.
                if(objectFeed.getString(UserDetails.ACTIVITY_ARRAY[1]).equals("null")){
                    activity.setActivity_parent_id(-1);
                }else{
                    activity.setActivity_parent_id(
                            objectFeed.getInt(UserDetails.ACTIVITY_ARRAY[1]));
                }
                activity.setActivity_title(objectFeed.getString(UserDetails.ACTIVITY_ARRAY[2]));
                activity.setActivity_description(objectFeed.getString(UserDetails.ACTIVITY_ARRAY[3]));
                activity.setActivity_user_id(objectFeed.getInt(UserDetails.ACTIVITY_ARRAY[4]));
                activity.setActivity_due_date(objectFeed.getString(UserDetails.ACTIVITY_ARRAY[5]));
                //=======Tags MultiDimensionalArray======
                JSONArray tags = objectFeed.getJSONArray(UserDetails.TAG_ARRAY_NAME);
                List<Tag> tagList = new ArrayList<Tag>();
                // An activity with no tags still gets a one-element list holding a placeholder tag
                // with id -1 titled "No tag", so the tag list is never empty.
                if(tags.length()==0){
                    Tag tag = new Tag();
                    tag.setTag_id(-1);
                    tag.setTag_title("No tag");
                    tagList.add(tag);
                    activity.setActivity_tags_list(tagList);
                }
                else {
                    for(int j=0; j<tags.length(); j++){
                        JSONObject tagObject = tags.getJSONObject(j);
                        Tag tag = new Tag();
                        // The tag id is read as a string and then parsed. A non-numeric value
                        // throws NumberFormatException, which the JSONException handler below does
                        // not catch.
                        tag.setTag_id(Integer.parseInt(tagObject.getString(UserDetails.TAG_ARRAY[0])));
                        tag.setTag_title(tagObject.getString(UserDetails.TAG_ARRAY[1]));

                        tagList.add(tag);
                        activity.setActivity_tags_list(tagList);
                    }
                }

                layout_activity_list.addView(generate_activity_item_layout(this,activity));
                // A divider is added after every row except the last. With three activities,
                // dividers follow rows 0 and 1, giving two in total; with one activity none is
                // added.
                if(arrayFeed.length()>1 &&  i < arrayFeed.length()-1){
                    View ruler = new View (this);
                    // The divider is 0.8 dp tall and inset 20 dp on each side, with the dp values
                    // converted to pixels for this device.
                    LinearLayout.LayoutParams rulerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Utils.convertDpToPixel((float)0.8,this));
                    rulerLP.setMargins((int)Utils.convertDpToPixel(20,this),0,(int)Utils.convertDpToPixel(20,this),0);
                    ruler.setLayoutParams(rulerLP);
                    ruler.setBackgroundColor(Color.parseColor("#FFEAE9E9"));

                    layout_activity_list.addView(ruler);
                    Log.i("line","added");
                }
            }
            showList();
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Unable to connect");
            showCrouton(R.color.not_connected, "Unable to connect");
        }
    }

    /**
     * Inflates a coloured text banner and attaches it to the crouton container. Any banner still
     * showing is cancelled first, so repeated errors never stack.
     */
    private void showCrouton(int color, String massage){
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView text = (TextView)view.findViewById(R.id.txtInfoCrouton);
        text.setText(massage);
        if(crouton != null )
            crouton.cancel();
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    /**
     * Reports true when either the mobile or the Wi-Fi network is connected or still connecting. A
     * network type with no info object counts as disconnected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobile = false, wifi = false;
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting())
            mobile = true;
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting())
            wifi = true;

        return mobile || wifi;
    }

    /**
     * Hides the error panel and the list container; the scroll view itself is left visible.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_activity_list.setVisibility(View.GONE);
    }

    public void showError(String error){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_activity_list.setVisibility(View.GONE);

    }

    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_activity_list.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one row view from the activity's title, creator and due date. A click listener on the
     * row opens the task screen for that activity.
     */
    public View generate_activity_item_layout(Context context, Activity activity){

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View feedView = li.inflate(R.layout.layout_item_activity, null);

        LinearLayout layout = (LinearLayout) feedView.findViewById(R.id.layout_activity_item);
        TextView txtTitle = (TextView) layout.findViewById(R.id.txt_activity_title);
        TextView txtCreatedBy = (TextView) layout.findViewById(R.id.txt_activity_created_by);
        TextView txtDueDate = (TextView) layout.findViewById(R.id.txt_activity_due_date);

        txtTitle.setText(activity.getActivity_title());
        // The creator is looked up from the numeric user id converted to a string.
        txtCreatedBy.setText(Utils.getIPMSUserTitle(this,String.valueOf(activity.getActivity_user_id())));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            // The due date must match yyyy-MM-dd. If it does not, convertedDate stays null and the
            // overdue colouring is skipped.
            convertedDate = sdf.parse(activity.getActivity_due_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Overdue items are shown in the warning colour
        if(convertedDate != null && System.currentTimeMillis() > convertedDate.getTime())
            txtDueDate.setTextColor(getResources().getColor(R.color.fab_btn_color_delete_dark));
        // The date is reformatted from yyyy-MM-dd into a month-and-day form, so "2024-03-05" would
        // read like "Mar 05".
        txtDueDate.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMM dd", activity.getActivity_due_date()));

        // The activity id is stored on the row view as a one-element string array, and the click
        // handler reads it back from the clicked view.
        layout.setTag(new String[]{String.valueOf(activity.getActivity_id())});
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tag = (String[]) v.getTag();
                Intent intent = new Intent(ActivityTrackerActivity.this
                        , TaskActivity.class);
                Bundle bundle = new Bundle();
                // The task screen receives the id as a string extra under the key "activity_id".
                bundle.putString("activity_id", tag[0]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return feedView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen, which returns the user to whatever screen
        // opened it.
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }
       return super.onOptionsItemSelected(item);
    }
}
