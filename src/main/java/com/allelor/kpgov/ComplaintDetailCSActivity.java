/*
 * Loads one complaint from the server by the id passed in the launching intent and renders its
 * details, attachments and optional citizen feedback. onCreate binds the views, fills the feedback
 * panel from intent extras, wires the pull-to-refresh and retry controls, and then calls getData.
 * getData posts the id with Volley and passes the reply to parseJsonFeed, which builds a
 * ComplaintData and an attachment list and hands them to showDetail. The progress, error and
 * details panels are switched by showProgress, showError and showList, so only one of them is
 * visible at a time. Attachment tiles open AttachmentActivity at their index, and the track button
 * opens ComplaintHistoryCSActivity with the tracks JSON kept from the last reply.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Attachment;
import com.allelor.data.ComplaintData;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InfoDialogFragment.InfoDialogListener so the citizen-remarks dialog opened from the
 * feedback row can call back into this activity. Its OK callback needs no action here.
 */
public class ComplaintDetailCSActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener{

    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private TextView subtitle_actionBar;
    private LinearLayout btn_track_complaint;
    private LinearLayout layout_bottom;
    /**
     * Id read from the "complaint_id" extra. It is the only parameter getData posts, and it stays
     * empty when the intent carries no extras.
     */
    private String complaint_id="";

    private SharedPreferences pref;

    LinearLayout layout_feedback;
    LinearLayout layout_feedback_click;
    private TextView txt_resolution_status;
    private TextView txt_satisfaction_status;
    private RatingBar ratingBar_stars;
    TextView txt_btn_feedback;
    LinearLayout btn_feedback;

    /**
     * Attachments of the last parsed complaint that had at least one attachment.
     * show_attachment_activity builds its lists from this field, so a tile's index is its position
     * here.
     */
    private List<Attachment> attachmentsList = new ArrayList<>();
    private String attachments_json = "";
    /**
     * attachment_path of the first attachment in the last non-empty list. It is forwarded to
     * AttachmentActivity as "path".
     */
    private String attachments_path = "";
    /**
     * Raw JSON text of the reply's "tracks" array. It is forwarded unchanged to the history screen
     * by the track button.
     */
    private String complaint_track_array = "";
    private String history_json = "";
    private String feedbak_json = "";
    private String complaint_status = "";

    LinearLayout layout_details;

    TextView txt_complaint_latitude;
    TextView txt_complaint_longitude;
    TextView txt_complaint_details;
    TextView txt_complaint_category;
    TextView txt_complaint_address;
    TextView txt_complaint_gps_location;

    TextView txt_complaint_country;
    TextView txt_complaint_province;
    TextView txt_complaint_district;
    TextView txt_complaint_tehsil;

    LinearLayout layout_levelone_leveltwo;
    LinearLayout layout_province_district_tehsil;
    LinearLayout layout_country;

    LinearLayout layout_main_attachments;
    LinearLayout layout_no_attachments;
    RowLayout layout_row_files;
    TextView txt_complaint_level_one,txt_complaint_level_two;
    TextView txt_complaint_level_one_urdu,txt_complaint_level_two_urdu;

    SwipeRefreshLayout swipe_home;
    ScrollView scrollView;

    LinearLayout layout_progress;
    LinearLayout layout_error;
    TextView error_text;
    ImageView error_icon;
    Button error_retry;

    private RelativeLayout layout_actionBar;
    private RelativeLayout crouton_view;
    /**
     * Crouton currently on screen, kept so that showCrouton can cancel it before showing a new
     * one.
     */
    private Crouton crouton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail_cs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        // Keeps the soft keyboard closed when the screen opens, because the page only displays
        // data.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        // The toolbar's menu button acts as a back button and closes this screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintDetailCSActivity.this.finish();
            }
        });

        title_actionBar = (TextView) findViewById(R.id.title_actionBar);
        subtitle_actionBar = (TextView) findViewById(R.id.subtitle_actionBar);

        //feedback
        layout_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
        layout_feedback_click = (LinearLayout) findViewById(R.id.layout_feedback_click);
        ratingBar_stars = (RatingBar) findViewById(R.id.rateComp_stars);
        txt_resolution_status = (TextView) findViewById(R.id.txt_resolution_status);
        txt_satisfaction_status = (TextView) findViewById(R.id.txt_satisfaction_status);

        // Without extras, the title and subtitle are not set and the feedback panel stays hidden,
        // but getData still runs with the empty id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            complaint_id = extras.getString("complaint_id");

            title_actionBar.setText("Complaint details");
            subtitle_actionBar.setText("ID: "+complaint_id);
            subtitle_actionBar.setVisibility(View.VISIBLE);

            // The feedback panel is filled only when the caller passes feedback=true along with
            // the "rating", "resolution_status" and "satisfaction_status" extras. Otherwise it
            // keeps its layout visibility.
            if (extras.containsKey("feedback") && extras.getBoolean("feedback")) {
                ratingBar_stars.setRating(extras.getInt("rating"));
                // Each status text is padded with two spaces on each side, so the coloured
                // background reaches past the words.
                txt_resolution_status.setText("  "+extras.getString("resolution_status")+"  ");
                txt_satisfaction_status.setText("  "+extras.getString("satisfaction_status")+"  ");
                // The checks run in this order and match on lowercase text. For example, "Not
                // Resolved" contains "not" and gets the escalated background, "Partially Resolved"
                // gets the in-process background, and any other text, such as "Resolved", gets the
                // resolved background.
                if(extras.getString("resolution_status").toLowerCase().contains("not")){
                    txt_resolution_status.setBackgroundResource(R.drawable.bg_super_escalated_status);
                }
                else if(extras.getString("resolution_status").toLowerCase().contains("partially")){
                    txt_resolution_status.setBackgroundResource(R.drawable.bg_inprocess_status);
                }
                else {
                    txt_resolution_status.setBackgroundResource(R.drawable.bg_resolved_status);
                }

                // Any text containing "no", such as "No" or "Not satisfied", gives the red badge.
                // The text set just above is then replaced with a fixed label, so only these two
                // labels ever show.
                if(extras.getString("satisfaction_status").toLowerCase().contains("no")){
                    txt_satisfaction_status.setBackgroundResource(R.drawable.bg_super_escalated_status);
                    txt_satisfaction_status.setText("  Not satisfied  ");
                }
                else {
                    txt_satisfaction_status.setBackgroundResource(R.drawable.bg_resolved_status);
                    txt_satisfaction_status.setText("  Satisfied  ");
                }

                txt_resolution_status.setTextColor(Color.WHITE);
                txt_satisfaction_status.setTextColor(Color.WHITE);
                layout_feedback.setVisibility(View.VISIBLE);

                // Tapping the feedback row opens a dialog with the "citizen_remarks" extra. The
                // listener reads the extras Bundle captured from onCreate.
                layout_feedback_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InfoDialogFragment.newInstance("Citizen remarks", extras.getString("citizen_remarks"))
                                .show(ComplaintDetailCSActivity.this.getSupportFragmentManager(), "citizen_remarks");
                    }
                });
            }
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Pull-to-refresh is enabled only while the scroll view is at the very top, so a downward
        // drag inside scrolled content scrolls back up instead of starting a reload. The listener
        // reads swipe_home only when a scroll happens, and swipe_home is assigned a few lines
        // below.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY(); // For ScrollView
                if (scrollY == 0) {
                    swipe_home.setEnabled(true);
                } else {
                    swipe_home.setEnabled(false);
                }
            }
        });

        swipe_home = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        swipe_home.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        swipe_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because the spinner is already running, getData finds isRefreshing true and
                // skips showProgress, so the current details stay visible during a pull refresh.
                swipe_home.setRefreshing(true);
                getData();
            }
        });

        error_retry = (Button) findViewById(R.id.error_retry);
        error_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error panel. No refresh spinner is running here, so getData
                // switches to the progress panel.
                getData();
            }
        });

        crouton_view = (RelativeLayout)findViewById(R.id.crouton_layout);
        error_text = (TextView) findViewById(R.id.error_text);
        error_icon = (ImageView) findViewById(R.id.error_icon);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_details = (LinearLayout) findViewById(R.id.layout_details);

        layout_no_attachments = (LinearLayout) findViewById(R.id.layout_no_attachments);
        layout_main_attachments = (LinearLayout) findViewById(R.id.layout_main_attachments);
        layout_row_files = (RowLayout) findViewById(R.id.layout_row_files);

        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        btn_track_complaint = (LinearLayout) findViewById(R.id.btn_track_complaint);

        // The first load runs only after every view used by getData, showProgress, showError and
        // showDetail has been looked up.
        getData();
    }

    /**
     * Starts an asynchronous POST for the complaint. The full-screen progress panel is shown only
     * when the request did not come from a pull refresh. Volley delivers both outcomes on the main
     * thread, so the callbacks can change views directly.
     */
    private void getData(){
        if(!swipe_home.isRefreshing()){
            showProgress();
        }

        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://api.portal.example/api/kpapps/employee-portal/get/dashboard/complaints-details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The refresh spinner is stopped on both the success path and the error path, so a
                // failed pull refresh does not leave it spinning.
                if (swipe_home.isRefreshing()) {
                    swipe_home.setRefreshing(false);
                }
                // Only a non-null body is parsed. Any JSON or field problem inside parseJsonFeed
                // becomes an error panel there.
                if(response!=null) {
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure, timeout or HTTP error shows the error panel with a retry
                // button. It also shows a crouton banner with the same text over the crouton area.
                error.printStackTrace();
                if (swipe_home.isRefreshing()) {
                    swipe_home.setRefreshing(false);
                }
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these entries as the form-encoded POST body. getParams is called
                // when the request is dispatched, so it reads complaint_id as it is at that
                // moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("complaint_id", complaint_id);
                Log.i("params", params.toString());
                return params;
            }
        };

        // Caching is turned off so that every load and refresh reaches the server. Each attempt
        // times out after 30000 ms, with Volley's default retry count and backoff multiplier.
        jsonReq.setShouldCache(false);
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Turns the reply into a ComplaintData and decides the screen state. With "success" 0 it shows
     * an error, with 1 it renders the complaint, and with any other value it leaves the current
     * panel unchanged. Each field is read with getString or getInt, so a missing key throws
     * JSONException and the whole reply is treated as invalid.
     */
    private void parseJsonFeed(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.i("response", jsonObject.toString());
            int success = jsonObject.getInt("success");

            if(success==0){
                showError("Unable to connect, try again");
            }
            else if(success==1) {
                JSONObject json_complaint = jsonObject.getJSONObject("complaint");
                ComplaintData complaintData = new ComplaintData();
                complaintData.setId(json_complaint.getInt("id"));
                complaintData.setComplaint_code(json_complaint.getString("complaint_code"));
                complaintData.setDetails(json_complaint.getString("details"));

                // Reformats the server's "created_at" text from the "yyyy-MM-dd hh:mm:ss" pattern
                // to the "MMM dd, yyyy" pattern for display. The history screen also receives this
                // formatted text.
                String complaint_date = Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss","MMM dd, yyyy",json_complaint.getString("created_at"));
                complaintData.setComplaint_date(complaint_date);

                String complaint_status = json_complaint.getString("complaint_status");
                complaintData.setComplaint_status(complaint_status);
                complaintData.setComplaint_status_color(json_complaint.getString("complaint_status_color"));
                complaintData.setComplaint_type(json_complaint.getString("complaint_type"));

                complaintData.setLevel_one_title(json_complaint.getString("level_one_title"));
                complaintData.setLevel_one_urdu_title(json_complaint.getString("level_one_title_urdu"));
                complaintData.setLevel_two_title(json_complaint.getString("level_two_title"));
                complaintData.setLevel_two_urdu_title(json_complaint.getString("level_two_title_urdu"));

                complaintData.setCategory(json_complaint.getString("category_title"));
                complaintData.setAddress(json_complaint.getString("address"));
                complaintData.setGps_address(json_complaint.getString("gps_address"));
                complaintData.setGps_latitude(json_complaint.getString("gps_latitude"));
                complaintData.setGps_longitude(json_complaint.getString("gps_longitude"));
                complaintData.setCountry(json_complaint.getString("country"));
                complaintData.setProvince(json_complaint.getString("province"));
                complaintData.setDistrict(json_complaint.getString("district"));
                complaintData.setTehsil(json_complaint.getString("tehsil"));
                // Default shared attachment path used when the array is empty. It is replaced by
                // the first attachment's path otherwise.
                complaintData.setAttachments_path("null");

                JSONArray attachments = json_complaint.getJSONArray("attachments");
                ArrayList<Attachment> attchmnts = new ArrayList<>();
                // All attachments are taken to share the path given on the first element. The loop
                // then copies each element's title, file name and URL in array order.
                if(attachments.length()>0) {
                    complaintData.setAttachments_path(attachments.getJSONObject(0).getString("attachment_path"));
                    //create attachments array
                    for(int i=0; i<attachments.length();i++){
                        JSONObject attachment_json = attachments.getJSONObject(i);
                        Attachment attachment = new Attachment();
                        attachment.setAttachment_title(attachment_json.getString("title"));
                        attachment.setAttachment_file(attachment_json.getString("path"));
                        attachment.setAttachment_url(attachment_json.getString("attachment_url"));
                        attchmnts.add(attachment);
                    }

                    complaintData.setAttachments_list(attchmnts);
                    // The activity fields are refreshed only in this branch. After a reply with no
                    // attachments, they keep the values from an earlier reply.
                    this.attachmentsList = complaintData.getAttachments_list();
                    this.attachments_path = complaintData.getAttachments_path();
                }
                else {
                    // An empty list is still set, so that showDetail's size check picks the "no
                    // attachments" panel and never reads a missing list.
                    complaintData.setAttachments_list(attchmnts);
                }

                // The tracks array is kept as a string for the history screen. The bottom bar
                // holding the track button is shown only when there is at least one track entry.
                this.complaint_track_array = jsonObject.getJSONArray("tracks").toString();
                if(jsonObject.getJSONArray("tracks").length()>0) {
                    layout_bottom.setVisibility(View.VISIBLE);
                }
                else {
                    layout_bottom.setVisibility(View.GONE);
                }

                showDetail(complaintData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("Invalid response from server, try again");
        }
    }

    /**
     * Writes every field of the complaint into its TextView and builds the tinted status badge. It
     * then fills or hides the attachment area, rebinds the track button to this complaint and
     * switches to the details panel. Views are looked up by id on each call.
     */
    private void showDetail(final ComplaintData complaint){
        TextView txt_complaint_code = (TextView) findViewById(R.id.txt_complaint_code);
        final TextView txt_comp_date = (TextView) findViewById(R.id.txt_complaint_date);
        TextView txt_complaint_status = (TextView) findViewById(R.id.txt_complaint_status);

        TextView txt_complaint_district = (TextView) findViewById(R.id.txt_complaint_district);
        TextView txt_complaint_tehsil = (TextView) findViewById(R.id.txt_complaint_tehsil);

        TextView txt_complaint_level_one = (TextView) findViewById(R.id.txt_complaint_level_one_title);
        TextView txt_complaint_level_one_urdu = (TextView) findViewById(R.id.txt_complaint_level_one_title_urdu);
        TextView txt_complaint_level_two = (TextView) findViewById(R.id.txt_complaint_level_two_title);
        TextView txt_complaint_level_two_urdu = (TextView) findViewById(R.id.txt_complaint_level_two_title_urdu);

        TextView txt_complaint_category = (TextView) findViewById(R.id.txt_complaint_category);
        TextView txt_complaint_details = (TextView) findViewById(R.id.txt_complaint_details);

        TextView txt_complaint_address = (TextView) findViewById(R.id.txt_complaint_address);
        TextView txt_complaint_gps_location = (TextView) findViewById(R.id.txt_complaint_gps_location);
        TextView txt_complaint_latitude = (TextView) findViewById(R.id.txt_complaint_latitude);
        TextView txt_complaint_longitude = (TextView) findViewById(R.id.txt_complaint_longitude);

        txt_complaint_code.setText(complaint.getComplaint_code());
        txt_comp_date.setText(complaint.getComplaint_date());

        txt_complaint_status.setText(complaint.getComplaint_status());
        // The in-progress badge drawable is recoloured to the server's status colour.
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" text. Each channel is turned into a
        // 0–1 factor: for "#FF8000" the factors are r=1.0, g=128/255≈0.502 and b=0.
        Drawable res = this.getResources().getDrawable(R.drawable.bg_style_in_progress);
        float colorToReplace_r = Color.red(Color.parseColor(complaint.getComplaint_status_color())) / 255f;
        float colorToReplace_g = Color.green(Color.parseColor(complaint.getComplaint_status_color())) / 255f;
        float colorToReplace_b = Color.blue(Color.parseColor(complaint.getComplaint_status_color())) / 255f;
        // A diagonal colour matrix multiplies each pixel's red, green and blue by those factors
        // and keeps alpha. With the example factors, a white pixel becomes (255,128,0), a black
        // pixel stays black, and transparent corners stay transparent.
        ColorMatrix cm = new ColorMatrix(new float[] { colorToReplace_r, 0, 0, 0, 0, 0, colorToReplace_g, 0, 0, 0, 0, 0, colorToReplace_b, 0, 0,
                0, 0, 0, 1, 0, });
        res.setColorFilter(new ColorMatrixColorFilter(cm));
        txt_complaint_status.setBackground(res);
        txt_complaint_status.setTextColor(Color.WHITE);

        txt_complaint_district.setText(complaint.getDistrict());
        txt_complaint_tehsil.setText(complaint.getTehsil());
        txt_complaint_level_one.setText(complaint.getLevel_one_title());
        txt_complaint_level_one_urdu.setText(complaint.getLevel_one_urdu_title());
        txt_complaint_level_two.setText(complaint.getLevel_two_title());
        txt_complaint_level_two_urdu.setText(complaint.getLevel_two_urdu_title());
        txt_complaint_details.setText(complaint.getDetails());
        txt_complaint_category.setText(complaint.getCategory());
        txt_complaint_address.setText(complaint.getAddress());
        txt_complaint_gps_location.setText(complaint.getGps_address());
        txt_complaint_latitude.setText(complaint.getGps_latitude());
        txt_complaint_longitude.setText(complaint.getGps_longitude());

        // Either the tile row or the "no attachments" placeholder is shown, never both.
        if(complaint.getAttachments_list().size()>0) {
            layout_no_attachments.setVisibility(View.GONE);
            layout_main_attachments.setVisibility(View.VISIBLE);
            making_attachments_list(complaint.getAttachments_list());
        }
        else {
            layout_no_attachments.setVisibility(View.VISIBLE);
            layout_main_attachments.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every render, so after a refresh the button
        // always opens the history of the latest complaint and tracks.
        btn_track_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ComplaintDetailCSActivity.this, ComplaintHistoryCSActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("comp_id",complaint.getId());
                extras.putString("comp_code",complaint.getComplaint_code());
                // The date is taken from the TextView, which already holds the formatted date,
                // rather than from the raw server value.
                extras.putString("comp_date",txt_comp_date.getText().toString());
                extras.putString("comp_status",complaint.getComplaint_status());
                extras.putString("comp_status_color",complaint.getComplaint_status_color());
                extras.putString("tracks", complaint_track_array);
                i.putExtras(extras);
                startActivity(i);
            }
        });

        // The details panel is shown only after all fields are filled, so a half-filled screen
        // never appears.
        showList();
    }

    /**
     * Rebuilds the tile row from the list. Clearing first keeps a refresh from adding the tiles a
     * second time. Each tile carries its list index as a string for the click handler.
     */
    private void making_attachments_list(ArrayList<Attachment> attachments){
        layout_row_files.removeAllViews();
        for(int z=0;z<attachments.size(); z++){
            final Attachment attachment = attachments.get(z);

            final String index = String.valueOf(z);
            layout_row_files.addView(generate_file_layout(ComplaintDetailCSActivity.this, attachment,index));
        }
    }

    /**
     * Inflates one attachment tile. Its icon is chosen from the file name's extension, it opens
     * the attachment viewer when tapped, and its remove button is hidden because this screen only
     * views files.
     */
    private View generate_file_layout(Context context, Attachment attachment,final String position){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the RowLayout applies its own layout params when the view
        // is added.
        View view = inflater.inflate(R.layout.layout_file_attached_new, null);

        FrameLayout layout_file = (FrameLayout) view.findViewById(R.id.layout_file);
        layout_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_attachment_activity(position);
            }
        });

        ImageView file_image_icon = (ImageView) layout_file.findViewById(R.id.file_image_icon);

        Log.i("extension", Utils.getExt(attachment.getAttachment_file()));

        // Matching on String is exact and case-sensitive. For example, "pdf" gets the bundled PDF
        // icon, "docx" shares the "doc" icon, and a value not listed falls to the generic file
        // icon.
        switch (Utils.getExt(attachment.getAttachment_file())){
            case "mp3":
                Glide.with(context).load(R.drawable.mp3).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "pdf":
                Glide.with(context).load(R.drawable.pdf).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "doc":
            case "docx":
                Glide.with(context).load(R.drawable.doc).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "xls":
            case "xlsx":
                Glide.with(context).load(R.drawable.xlsx).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "ppt":
                Glide.with(context).load(R.drawable.ppt).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "mp4":
                Glide.with(context).load(R.drawable.mp4).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "jpg":
            case "jpeg":
            case "png":
                // Only image types load the real file, from its URL, with a placeholder until it
                // arrives. CENTER_CROP fills the tile with the picture, while the bundled icons
                // use FIT_CENTER so they are not cut off.
                Glide.with(context).load(attachment.getAttachment_url())
                        .placeholder(R.drawable.img_load_tmp)
                        .into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;

            case "zip":
                Glide.with(context).load(R.drawable.zip).into(file_image_icon);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                // The generic icon is set directly rather than through Glide.
                file_image_icon.setImageResource(R.drawable.file);
                file_image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

        }

        TextView file_name = (TextView) layout_file.findViewById(R.id.file_name);
        file_name.setText(attachment.getAttachment_title());
        // Long titles stay on one line so that every tile keeps the same height.
        file_name.setSingleLine(true);

        ImageView btn_file_remove = (ImageView) layout_file.findViewById(R.id.btn_file_remove);
        // The position is stored as a one-element array in the remove button's tag, and the button
        // is hidden.
        String[] params = {position};
        btn_file_remove.setTag(params);
        btn_file_remove.setVisibility(View.GONE);

        return view;
    }

    /**
     * Opens AttachmentActivity on the whole attachment set, starting at the tapped tile. The
     * titles, "paths" and "urls" lists are built in the same order from attachmentsList, so the
     * same index refers to the same attachment in each of them.
     */
    private void show_attachment_activity(String position){
        ArrayList<String> filenames = new ArrayList<>();
        ArrayList<String> filetype = new ArrayList<>();
        ArrayList<String> file_urls = new ArrayList<>();
        for (Attachment item : this.attachmentsList){
            filenames.add(item.getAttachment_title());
            filetype.add(item.getAttachment_url());
            file_urls.add(item.getAttachment_url());
        }

        Intent i = new Intent(ComplaintDetailCSActivity.this, AttachmentActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("titles", filenames);
        extras.putStringArrayList("paths", filetype);
        // The position string came from String.valueOf of a list index, so parsing it gives back
        // that index. For example, the third tile sends 2.
        extras.putInt("index", Integer.parseInt(position));

        extras.putBoolean("cp", true);
        extras.putString("path", this.attachments_path);
        extras.putStringArrayList("urls", file_urls);

        i.putExtras(extras);
        startActivity(i);
    }

    /**
     * Shows a short coloured banner inside crouton_view. Any banner still on screen is cancelled
     * first, so repeated failures do not queue up several banners.
     */
    private void showCrouton(int color_id, String msg){
        final View alert = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) alert.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color_id));
        TextView txt = (TextView) alert.findViewById(R.id.txtInfoCrouton);
        txt.setText(msg);

        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, alert, crouton_view);
        crouton.show();
    }

    /**
     * Error state: hides the progress and details panels and shows the message, with the retry
     * button, in the error panel.
     */
    public void showError(String error_message){
        layout_progress.setVisibility(View.GONE);
        layout_details.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        error_text.setText(error_message);
    }

    /**
     * Loading state: only the progress panel is visible. getData skips this during a pull refresh.
     */
    public void showProgress(){
        layout_progress.setVisibility(View.VISIBLE);
        layout_details.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
    }

    /**
     * Content state: only the details panel is visible. showDetail calls it after every field has
     * been filled.
     */
    public void showList(){
        layout_progress.setVisibility(View.GONE);
        layout_details.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes the screen, just like the custom menu button. Other
        // items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInfoDialogOkClick() {

    }

}
