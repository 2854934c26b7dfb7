/*
 * Shows one complaint's tracking history, using details passed in intent extras. getData parses
 * the stored "tracks" JSON text into a list that mixes year-header items and track items.
 * showTrack then fills the header fields, tints the status badge and hands the list to
 * ComplaintTrackAdapter. onCreate, swipe-to-refresh and the retry button each call getData, and
 * every call parses the same stored string again. The progress, details and error panels are
 * switched by showProgress, showList and showError, and each of these leaves only one panel
 * visible.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.adapters.ComplaintTrackAdapter;
import com.allelor.data.Attachment;
import com.allelor.data.ComplaintData;
import com.allelor.data.ComplaintHistory;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintHistoryCSActivity extends AppCompatActivity {

    private Toolbar toolbar;                            //toolbar object

    private ImageButton btn_menu_actionBar;

    private TextView txt_comp_code, txt_comp_date, txt_comp_status;
    private LinearLayout layout_main_track, layout_no_track;
    private RecyclerView recyclerView_complaintTrack;                  //recyclerview object for list of complaint tracks
    private ComplaintTrackAdapter adapter;             //recyclerview adapter object to display complaint tracks in recyclerview object
    private LinearLayoutManager layoutManager;          //layout manager for recycler view

    private Crouton crouton;                            //crouton object for displaying messages.
    TextView error_text;
    ImageView error_icon;
    SwipeRefreshLayout swipe_home;
    Button error_retry;
    private SharedPreferences pref;                     //app's user preference object
    private RelativeLayout layout_actionBar, crouton_view;
    private TextView title_actionBar, subtitle_actionBar;

    /**
     * Holds the header fields copied from the extras plus the parsed history list; it is created
     * new in onCreate and filled by getData.
     */
    private ComplaintData complaint;
    /**
     * Raw JSON array text taken from the "tracks" extra. If no extras arrive it stays empty, the
     * JSONArray constructor throws, and the error panel is shown.
     */
    private String tracks = "";

    /**
     * Sibling panels; the three show methods below keep exactly one of them visible.
     */
    LinearLayout layout_progress, layout_error, layout_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_history_cs);
        toolbar = findViewById(R.id.toolbar);
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        complaint = new ComplaintData();

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom action bar's menu button acts as back and closes this screen.
                finish();
            }
        });

        title_actionBar = (TextView) findViewById(R.id.title_actionBar);
        title_actionBar.setText("Complaint History");

        subtitle_actionBar = (TextView) findViewById(R.id.subtitle_actionBar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the complaint keeps its defaults. comp_status_color must be text that
            // Color.parseColor accepts, such as "#RRGGBB", because showTrack parses it.
            complaint.setId(extras.getInt("comp_id"));
            complaint.setComplaint_code(extras.getString("comp_code"));
            complaint.setComplaint_date(extras.getString("comp_date"));
            complaint.setComplaint_status(extras.getString("comp_status"));
            complaint.setComplaint_status_color(extras.getString("comp_status_color"));
            tracks = extras.getString("tracks");
        }

        swipe_home = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        swipe_home.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        swipe_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData runs synchronously on the main thread, so the refresh spinner can be
                // cleared right after it returns.
                getData();
                swipe_home.setRefreshing(false);
            }
        });

        error_retry = (Button) findViewById(R.id.error_retry);
        error_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        error_text = (TextView) findViewById(R.id.error_text);
        error_icon = (ImageView) findViewById(R.id.error_icon);

        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_details = (LinearLayout) findViewById(R.id.layout_details);
        layout_main_track = (LinearLayout) findViewById(R.id.layout_main_track);
        layout_no_track = (LinearLayout) findViewById(R.id.layout_no_track);

        //set up the recycler view
        recyclerView_complaintTrack = (RecyclerView) findViewById(R.id.recyclerView_complaintTrack);

        // Nested scrolling is turned off on the list so it scrolls together with its enclosing
        // layout instead of on its own.
        recyclerView_complaintTrack.setHasFixedSize(true);
        recyclerView_complaintTrack.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView_complaintTrack.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(recyclerView_complaintTrack, false);

        txt_comp_code = (TextView) findViewById(R.id.txt_complaint_code);
        txt_comp_date = (TextView) findViewById(R.id.txt_complaint_date);
        txt_comp_status = (TextView) findViewById(R.id.txt_complaint_status);

        getData();
    }

    private void getData() {
        JSONArray respArray;
        try {
            // Any missing key or malformed value below throws JSONException. The whole list is
            // then dropped and the error panel shown instead.
            respArray = new JSONArray(tracks);

            ArrayList<ComplaintHistory> history_list = new ArrayList<>();
            // For an empty array, the empty list is stored and showTrack shows the "no track"
            // layout with the complaint header.
            if (respArray.length() > 0) {
                // year_pre remembers the previous track's year. Tracks from years A, A, B give
                // five items: header, track, track, header, track.
                String year_cur = "";
                String year_pre = "";
                for (int i = 0; i < respArray.length(); i++) {
                    JSONObject obj = respArray.getJSONObject(i);
                    // The year comes back from Utils.getYear and is turned into a String so it can
                    // be compared with equals against year_pre.
                    year_cur = String.valueOf(Utils.getYear(obj.getString("created_at"), "yyyy-MM-dd hh:mm:ss"));
                    // a year header item (type 0) precedes the first track of each year
                    if (i == 0 || !year_pre.equals(year_cur)) {
                        ComplaintHistory item_year = new ComplaintHistory();
                        item_year.setDate(obj.getString("created_at"));
                        item_year.setType(0);
                        history_list.add(item_year);
                    }
                    year_pre = year_cur;

                    ComplaintHistory item_tracks = new ComplaintHistory();
                    // A JSON null in from_user is read by getString as the text "null", so such
                    // tracks are shown as coming from "System".
                    if (obj.getString("from_user").equals("null") || obj.getString("from_user") == null) {
                        item_tracks.setFrom("System");
                    } else {
                        item_tracks.setFrom(obj.getString("from_user"));
                    }
                    item_tracks.setTo(obj.getString("to_user"));
                    item_tracks.setStatus(obj.getString("complaint_status"));
                    item_tracks.setStatus_color(obj.getString("complaint_status_color"));
                    item_tracks.setDate(obj.getString("created_at"));
                    item_tracks.setRemarks(obj.getString("remarks"));
                    item_tracks.setType(1);

                    // The placeholder "null" stays when there are no attachments; otherwise the
                    // first attachment's attachment_path replaces it.
                    item_tracks.setAttachment_path("null");

                    // Each track must carry an "attachments" array, even an empty one, or the
                    // whole parse fails.
                    JSONArray jsonArray_attachments = obj.getJSONArray("attachments");
                    ArrayList<Attachment> attachmentViemModels = new ArrayList<>();
                    if (jsonArray_attachments.length() > 0) {
                        item_tracks.setAttachment_path(jsonArray_attachments.getJSONObject(0).getString("attachment_path"));
                        for (int k = 0; k < jsonArray_attachments.length(); k++) {
                            JSONObject obj_attachment = jsonArray_attachments.getJSONObject(k);
                            Attachment attachment = new Attachment();
                            attachment.setAttachment_title(obj_attachment.getString("title"));
                            attachment.setAttachment_file(obj_attachment.getString("path"));
                            attachment.setAttachment_url(obj_attachment.getString("attachment_url"));

                            attachmentViemModels.add(attachment);
                        }
                        // Both branches set a list, so a track item never has a null attachment
                        // list; it is empty when there are none.
                        item_tracks.setList_attachments(attachmentViemModels);
                    } else {
                        item_tracks.setList_attachments(attachmentViemModels);
                    }

                    history_list.add(item_tracks);
                }

                // The list is stored on the complaint first because showTrack reads it back
                // through getHistory_list.
                complaint.setHistory_list(history_list);

                showTrack(complaint);

            } else {
                complaint.setHistory_list(history_list);
                showTrack(complaint);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached for any parse failure; the retry button then runs getData again on the same
            // text.
            showError("Invalid response from server, try again");
        }
    }

    private void showTrack(ComplaintData complaint_data) {
        // Only switches panels; the details panel is made visible again by showList at the end of
        // this method.
        showProgress();
        txt_comp_code.setText(complaint_data.getComplaint_code());
        txt_comp_date.setText(complaint_data.getComplaint_date());
        txt_comp_status.setText(complaint_data.getComplaint_status());

        // The in-progress background drawable is reused for every status and recoloured by the
        // filter below.
        Drawable mDrawable_status = getResources().getDrawable(R.drawable.bg_style_in_progress);
        // Each colour channel is scaled to a fraction between 0 and 1. For "#FF8000" the factors
        // are 1, about 0.502 and 0.
        float red1 = Color.red(Color.parseColor(complaint_data.getComplaint_status_color())) / 255f;
        float green1 = Color.green(Color.parseColor(complaint_data.getComplaint_status_color())) / 255f;
        float blue1 = Color.blue(Color.parseColor(complaint_data.getComplaint_status_color())) / 255f;
        // The matrix multiplies the drawable's red, green and blue by those factors and leaves
        // alpha unchanged. A white badge background therefore takes the status colour, while white
        // text stays readable on top.
        ColorMatrix cm1 = new ColorMatrix(new float[]{
                red1, 0, 0, 0, 0,
                0, green1, 0, 0, 0,
                0, 0, blue1, 0, 0,
                0, 0, 0, 1, 0});
        mDrawable_status.setColorFilter(new ColorMatrixColorFilter(cm1));
        txt_comp_status.setBackground(mDrawable_status);
        txt_comp_status.setTextColor(Color.WHITE);

        // A new adapter is built on every call, so a refresh replaces the whole list instead of
        // updating the old one.
        if (complaint_data.getHistory_list().size() > 0) {
            adapter = new ComplaintTrackAdapter(this, complaint_data.getHistory_list());
            recyclerView_complaintTrack.setAdapter(adapter);
            recyclerView_complaintTrack.setVisibility(View.VISIBLE);
            layout_main_track.setVisibility(View.VISIBLE);
            layout_no_track.setVisibility(View.GONE);
        } else {
            recyclerView_complaintTrack.setVisibility(View.GONE);
            layout_main_track.setVisibility(View.GONE);
            layout_no_track.setVisibility(View.VISIBLE);
        }

        showList();
    }

    /**
     * Hides progress and details and shows the message in the error panel.
     */
    public void showError(String error) {
        layout_progress.setVisibility(View.GONE);
        layout_details.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);

        error_text.setText(error);
    }

    /**
     * Shows only the progress panel.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_details.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
    }

    /**
     * Shows only the details panel, which holds the header and either the track list or the
     * no-track layout.
     */
    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_details.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar's home item the same way as the menu button, by closing the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
