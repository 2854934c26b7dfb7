/*
 * Parses a hearing timeline passed in as a JSON array string through the launching intent and
 * renders it as a scrollable list of hearing cards, grouped under year headers. onCreate wires the
 * views and hands the stored JSON to getData, which rebuilds the whole list in one pass and then
 * switches between the progress, error, empty and list panels through the show* methods. Each JSON
 * entry becomes a RevenueCaseHearing with two attendance sheets, and that model feeds
 * generate_hearing_detail_layout, which in turn builds one member row per attendee with
 * get_members_log. Refresh, retry and the empty-state button all re-parse the same stored string,
 * so no data is fetched here.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.data.AttendenceMember;
import com.allelor.data.RevenueAttendenceSheet;
import com.allelor.data.RevenueCaseHearing;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevenueCaseHearingActivity extends AppCompatActivity {

    //...ActionBar
    private RelativeLayout layout_actionBar;
    /**
     * Cleared to an empty title in onCreate; this screen shows no action bar text.
     */
    private TextView title_actionBar;
    /**
     * Acts as a back button: clicking it finishes the activity.
     */
    private ImageButton btn_menu_actionBar;

    //... Errors and messages layout
    private LinearLayout layout_empty, layout_progress, layout_error;
    /**
     * btnRefresh sits in the empty panel and btnRetry in the error panel; both re-run getData on
     * the stored JSON.
     */
    private Button btnRefresh, btnRetry;
    private ScrollView scrollView;
    /**
     * Receives the message passed to showError.
     */
    private TextView txtError;
    /**
     * Its image is replaced by showEmpty with the drawable resource it is given.
     */
    private ImageView emptyIcon;

    //... Crouton
    private Crouton crouton;
    /**
     * Container the Crouton is attached to, so messages appear inside this layout rather than over
     * the whole window.
     */
    private RelativeLayout crouton_view;

    //...SwipeRefreshLayout
    private SwipeRefreshLayout refreshLayout;

    /**
     * Parent of every header and detail card; getData empties it with removeAllViews before each
     * rebuild so refreshing does not duplicate rows.
     */
    private LinearLayout layout_main_case_hearing;

    private SharedPreferences pref;
    private LayoutInflater inflater;
    /**
     * Raw JSON read from the "hearing_timeline" extra; kept so refresh and retry can parse it
     * again. Empty when the extra is missing.
     */
    private String hearing_timeline_json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_case_hearing);

        Toolbar toolbar = findViewById(R.id.toolbar);

        layout_actionBar = findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        title_actionBar = findViewById(R.id.title_actionBar);
        title_actionBar.setText("");


        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The listener below reads refreshLayout, which is assigned further down in onCreate,
        // before any scroll event can be dispatched.
        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Pull-to-refresh is allowed only at the very top of the scroll view, so a
                // downward swipe in the middle of the list scrolls the content instead of starting
                // a refresh.
                if (scrollView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);

                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting refreshing first makes getData skip showProgress, so only the swipe
                // spinner shows while the list is rebuilt.
                refreshLayout.setRefreshing(true);
                getData(hearing_timeline_json);

            }
        });

        layout_error = findViewById(R.id.layout_error);
        layout_progress = findViewById(R.id.layout_progress);
        layout_empty = findViewById(R.id.layout_empty);

        btnRetry = findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(hearing_timeline_json);
            }
        });

        btnRefresh = findViewById(R.id.empty_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(hearing_timeline_json);
            }
        });
        txtError = findViewById(R.id.error_text);
        emptyIcon = findViewById(R.id.empty_icon);
        crouton_view = findViewById(R.id.crouton_layout);

        layout_main_case_hearing = (LinearLayout) findViewById(R.id.layout_main_case_hearing);

        // With no extras at all the empty panel is shown. An intent with extras but no
        // "hearing_timeline" key passes "" to getData, and new JSONArray("") throws, so that case
        // reaches the error panel instead.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hearing_timeline_json = bundle.getString("hearing_timeline", "");
            getData(hearing_timeline_json);
        } else {
            showEmpty(R.drawable.icon_empty_layout_new, "No hearing timeline found");
        }
    }

    /**
     * The parameter shadows the field of the same name; every caller passes the field, so each
     * call re-parses the string received at launch.
     */
    private void getData(String hearing_timeline_json) {

        // The full-screen progress panel is shown only when this is not a swipe refresh, keeping
        // the list visible under the spinner during pull-to-refresh.
        if (!refreshLayout.isRefreshing())
            showProgress();

        String hearing_timeLine = hearing_timeline_json;

        Log.i("array",hearing_timeline_json);

        try {

            // Any missing key or wrong type in any entry throws JSONException and aborts the whole
            // parse. Cards already added before the failure stay in the container, but showError
            // hides it.
            JSONArray hearing_timeline_array = new JSONArray(hearing_timeLine);
            List<RevenueCaseHearing> entries = new ArrayList<RevenueCaseHearing>();

            // Year of the previous entry, used to decide whether a new year header is needed.
            String yearHold="";
            layout_main_case_hearing.removeAllViews();

            for (int i = 0; i < hearing_timeline_array.length(); i++) {
                JSONObject jsonObject = hearing_timeline_array.getJSONObject(i);

                //Hearing object
                RevenueCaseHearing caseHearing = new RevenueCaseHearing();

                //Add hearing date
                caseHearing.setHearing_date(jsonObject.getString("hearing_date"));

                //Add Presiding Officer
                caseHearing.setPresiding_officer(jsonObject.getString("presiding_officer"));

                //Add Stage
                caseHearing.setStage(jsonObject.getString("stage"));

                //Add next hearing date
                if (!jsonObject.getString("next_hearing_date").equals("null") && !jsonObject.getString("next_hearing_date").isEmpty())
                    caseHearing.setNext_hearing_date("Next Hearing Date: " + Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", jsonObject.getString("next_hearing_date")));
                else
                    caseHearing.setNext_hearing_date("Next Hearing Date: N/A");

                //Add Order sheet
                if (!jsonObject.getString("order_sheet").equals("null") && !jsonObject.getString("order_sheet").isEmpty())
                    caseHearing.setOrder_sheet(jsonObject.getString("order_sheet"));
                else
                    caseHearing.setOrder_sheet("N/A");

                // Both attendance sheets are required objects; getJSONObject throws if either is
                // absent or null, which sends the parse to the error path.
                JSONObject attendance_sheets_object = jsonObject.getJSONObject("attendance_sheets");
                JSONObject by_party_attendance_sheets_object = attendance_sheets_object.getJSONObject("by_party_attendance_sheets");
                JSONObject against_party_attendance_sheets_object = attendance_sheets_object.getJSONObject("against_party_attendance_sheets");

                //By party AttendanceSheet
                RevenueAttendenceSheet revenueAttendenceSheet_by_party = new RevenueAttendenceSheet();
                // Builds the by-party sheet: its title and one AttendenceMember per element of its
                // "attendance" array, in array order.
                revenueAttendenceSheet_by_party.setTitle(by_party_attendance_sheets_object.getString("title"));

                ArrayList<AttendenceMember> attendenceMembers_by_party = new ArrayList<>();
                JSONArray attendance_by_party_array = by_party_attendance_sheets_object.getJSONArray("attendance");

                for (int j = 0; j < attendance_by_party_array.length(); j++) {

                    JSONObject attendenceOBJ = attendance_by_party_array.getJSONObject(j);

                    //Add Members
                    AttendenceMember attendenceMember = new AttendenceMember();
                    attendenceMember.setName(attendenceOBJ.getString("name"));
                    attendenceMember.setFather_name(attendenceOBJ.getString("father_name"));
                    attendenceMember.setPresent_type(attendenceOBJ.getString("attendance_status"));

                    attendenceMembers_by_party.add(attendenceMember);
                }

                revenueAttendenceSheet_by_party.setMembers(attendenceMembers_by_party);
                caseHearing.setRevenueAttendenceSheet_byParty(revenueAttendenceSheet_by_party);


                //Against party AttendanceSheet
                RevenueAttendenceSheet revenueAttendenceSheet_against_party = new RevenueAttendenceSheet();
                // Same construction for the against-party sheet; an empty "attendance" array
                // yields an empty member list, which the card later renders as a single "No data"
                // row.
                revenueAttendenceSheet_against_party.setTitle(against_party_attendance_sheets_object.getString("title"));

                ArrayList<AttendenceMember> attendenceMembers_against_party = new ArrayList<>();
                JSONArray attendance_against_party_array = against_party_attendance_sheets_object.getJSONArray("attendance");

                for (int j = 0; j < attendance_against_party_array.length(); j++) {

                    JSONObject attendenceOBJ = attendance_against_party_array.getJSONObject(j);

                    //Add Members
                    AttendenceMember attendenceMember = new AttendenceMember();
                    attendenceMember.setName(attendenceOBJ.getString("name"));
                    attendenceMember.setFather_name(attendenceOBJ.getString("father_name"));
                    attendenceMember.setPresent_type(attendenceOBJ.getString("attendance_status"));

                    attendenceMembers_against_party.add(attendenceMember);
                }

                revenueAttendenceSheet_against_party.setMembers(attendenceMembers_against_party);
                caseHearing.setRevenueAttendenceSheet_againstParty(revenueAttendenceSheet_against_party);


                //String years
                String year = String.valueOf(Utils.getYear(caseHearing.getHearing_date(), "yyyy-MM-dd"));

                //Generate Header
                if(i==0 || !yearHold.equals(year) )
                    layout_main_case_hearing.addView(generateHearingHeaderLayout(this,year));

                //Generate detail
                layout_main_case_hearing.addView(generate_hearing_detail_layout(this, caseHearing));

                // Added only after its views are in the container, so the list size equals the
                // number of cards shown.
                entries.add(caseHearing);
                yearHold=year;

            }

            // entries is used only to tell a non-empty timeline from an empty array.
            // The refresh spinner is cleared once parsing finishes, whether or not any entry was
            // parsed.
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            // An empty JSON array "[]" parses without error and lands on the empty panel rather
            // than the list.
            if (entries.size() > 0) {
                showList();
            } else
                showEmpty(R.drawable.icon_empty_layout_new, "No data for hearing timeline");


        } catch (JSONException e) {
            e.printStackTrace();

            // The spinner is cleared on the error path too, otherwise a failed pull-to-refresh
            // would leave it running.
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            // The message is shown both in the error panel and as a transient Crouton.
            showError("Unable to parse timeline, try again");

            showCrouton(R.color.not_connected, "Unable to parse timeline, try again");
        }

    }


    /**
     * Inflates one year header row and sets its text to the given year string. It uses the passed
     * context's inflater rather than the inflater field.
     */
    private View generateHearingHeaderLayout(Context context,String year) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.layout_item_case_hearing_header, null);

        LinearLayout layout_header_container = rowView.findViewById(R.id.layout_case_hearing_header_main);

        TextView txt_case_hearing_header_year = layout_header_container.findViewById(R.id.txt_case_hearing_header_year);
        txt_case_hearing_header_year.setText(year);

        return rowView;
    }



    /**
     * Inflates one hearing card and fills it from the model. The hearing date is split into day,
     * month and year through Utils with the yyyy-MM-dd pattern, and each party's members are
     * appended as numbered rows into that party's container.
     */
    private View generate_hearing_detail_layout(Context context, RevenueCaseHearing modal) {

        View rowView = inflater.inflate(R.layout.layout_item_case_hearing_detail, null);

        LinearLayout hearing_history_row = (LinearLayout) rowView.findViewById(R.id.hearing_history_row);

        TextView txt_month = hearing_history_row.findViewById(R.id.txt_month);
        // The month label uses a font loaded from the app assets on every call, so each card
        // creates its own Typeface.
        txt_month.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold.ttf"));

        TextView txt_date = hearing_history_row.findViewById(R.id.txt_date);
        TextView txt_year = hearing_history_row.findViewById(R.id.txt_year);

        // Day and year come back from Utils as values and are turned into strings here; the month
        // is used as returned.
        txt_date.setText(String.valueOf(Utils.getDate(modal.getHearing_date(), "yyyy-MM-dd")));
        txt_month.setText(Utils.getMonth(modal.getHearing_date(), "yyyy-MM-dd"));
        txt_year.setText(String.valueOf(Utils.getYear(modal.getHearing_date(), "yyyy-MM-dd")));

        TextView txt_case_hearing_presiding_officer = hearing_history_row.findViewById(R.id.txt_case_hearing_presiding_officer);
        txt_case_hearing_presiding_officer.setText(modal.getPresiding_officer());

        TextView txt_case_hearing_stage = hearing_history_row.findViewById(R.id.txt_case_hearing_stage);
        txt_case_hearing_stage.setText(modal.getStage());

        TextView txt_case_hearing_next_date = hearing_history_row.findViewById(R.id.txt_case_hearing_next_date);
        txt_case_hearing_next_date.setText(modal.getNext_hearing_date());

        TextView txt_case_hearing_order_sheet = hearing_history_row.findViewById(R.id.txt_case_hearing_order_sheet);
        // The order sheet text is hidden only when it equals "" or "null"; any other value is
        // shown.
        if(modal.getOrder_sheet().equals("") || modal.getOrder_sheet().equals("null"))
        txt_case_hearing_order_sheet.setVisibility(View.GONE);
        else {
            txt_case_hearing_order_sheet.setText(modal.getOrder_sheet());
            txt_case_hearing_order_sheet.setVisibility(View.VISIBLE);
        }


        TextView txt_by_party_title = hearing_history_row.findViewById(R.id.txt_by_party_title);
        TextView txt_against_party_title = hearing_history_row.findViewById(R.id.txt_against_party_title);

        // Each sheet's title is taken as given from its "title" field.
        txt_by_party_title.setText(modal.getRevenueAttendenceSheet_byParty().getTitle());
        txt_against_party_title.setText(modal.getRevenueAttendenceSheet_againstParty().getTitle());

        LinearLayout layout_case_by_party = hearing_history_row.findViewById(R.id.layout_case_by_party);
        LinearLayout layout_case_against_party = hearing_history_row.findViewById(R.id.layout_case_against_party);

        ArrayList<AttendenceMember> attendenceMemberArrayList_by_party = modal.getRevenueAttendenceSheet_byParty().getMembers();

        //By Party attendence
        if(attendenceMemberArrayList_by_party.size()>0) {
            for (int i = 0; i < attendenceMemberArrayList_by_party.size(); i++) {
                layout_case_by_party.addView(get_members_log(this, String.valueOf(i + 1) + ".", attendenceMemberArrayList_by_party.get(i).getName(), attendenceMemberArrayList_by_party.get(i).getPresent_type()));

            }
        }else
            layout_case_by_party.addView(get_members_log(this, "", "No data", ""));


        //Against Party attendence
        ArrayList<AttendenceMember> attendenceMemberArrayList_against_party = modal.getRevenueAttendenceSheet_againstParty().getMembers();

        // Same numbering and "No data" fallback for the against-party members.
        if (attendenceMemberArrayList_against_party.size() > 0) {
            for (int i = 0; i < attendenceMemberArrayList_against_party.size(); i++) {
                layout_case_against_party.addView(get_members_log(this, String.valueOf(i + 1) + ".", attendenceMemberArrayList_against_party.get(i).getName(), attendenceMemberArrayList_against_party.get(i).getPresent_type()));
            }
        }else
            layout_case_against_party.addView(get_members_log(this, "", "No data", ""));


        return rowView;
    }


    /**
     * Builds one attendee row from a serial label, a name and an attendance status. The status is
     * shown with its first letter upper-cased and the rest lower-cased.
     */
    private View get_members_log(Context context, String sNo, String name, String present_type) {


        View rowView = inflater.inflate(R.layout.layout_txt_case_appeals, null);

        LinearLayout layout_appeal_log = (LinearLayout) rowView.findViewById(R.id.layout_appeal_log);
        TextView txt_case_appeals = layout_appeal_log.findViewById(R.id.txt_case_appeals);
        TextView txt_case_appeals_sno = layout_appeal_log.findViewById(R.id.txt_case_appeals_sno);
        TextView txt_case_appeals_secondary = layout_appeal_log.findViewById(R.id.txt_case_appeals_secondary);

        txt_case_appeals_sno.setText(sNo);
        txt_case_appeals.setText(name);

        if(!present_type.isEmpty()){
            // "PRESENT" becomes "P" plus "resent", giving "Present", and "absent" becomes
            // "Absent". The isEmpty guard keeps substring(0,1) from throwing on "".
            String present_type_0 = present_type.substring(0,1).toUpperCase();
            String present_type_1 = present_type.substring(1).toLowerCase();
            txt_case_appeals_secondary.setText(present_type_0+present_type_1);
        }

        // The status view is made visible even when the status is empty, in which case it keeps
        // whatever text the layout defines.
        txt_case_appeals_secondary.setVisibility(View.VISIBLE);

        return rowView;
    }



    /**
     * The first argument is a color resource id used as the banner background.
     */
    private void showCrouton(int red, String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View croutonView = inflater.inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) croutonView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(red));
        TextView text = (TextView) croutonView.findViewById(R.id.txtInfoCrouton);
        text.setText(msg);

        // Any Crouton still showing is cancelled first, so only one message is on screen at a
        // time.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(this, croutonView, crouton_view);
        crouton.show();

    }

    /**
     * Reports true when either the mobile or the Wi-Fi network is connected or connecting. A null
     * NetworkInfo for a type counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobile = false, isWifi = false;

        if (null != mobNetInfo) {
            isMobile = mobNetInfo.isConnectedOrConnecting();
        }
        if (null != wifiNetInfo) {
            isWifi = wifiNetInfo.isConnectedOrConnecting();
        }
        if (isWifi || isMobile)
            return true;


        return false;
    }

    /**
     * Each show* method sets all four panels, so exactly one of progress, error, empty or list is
     * visible after any call.
     */
    public void showProgress() {

        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_case_hearing.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String msg) {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_main_case_hearing.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * Swaps in the given drawable and removes the icon's background drawable.
     */
    public void showEmpty(int resource, String msg) {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_case_hearing.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(resource);
        emptyIcon.setBackgroundDrawable(null);
    }

    public void showList() {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_case_hearing.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home button behaves like the custom menu button and finishes the activity;
        // other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
