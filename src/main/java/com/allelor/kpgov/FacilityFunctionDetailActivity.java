/*
 * Shows one inspection's details from data passed in the launching Intent's extras, with no
 * network call in this code. onCreate binds the views and calls getData, which fills the text
 * fields, builds one row per inspected entity from a JSON array string and one tile per attachment
 * from another. The showProgress, showError, showEmpty and showList methods switch which single
 * state panel is visible. Pull-to-refresh and the retry button both re-run getData on the same
 * extras, so they rebuild the screen rather than load anything new. Entity rows open a remarks
 * dialog, and attachment tiles open an image viewer or an outside app.
 */
package com.allelor.kpgov;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Attachment;
import com.allelor.data.CustomImage;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity rows call back into this activity to show remarks in an InfoDialogFragment, so it
 * implements that dialog's listener.
 */
public class FacilityFunctionDetailActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {
    private RelativeLayout layout_actionBar;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;
    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;

    private RowLayout layout_attachments;
    private TextView txt_no_attachments, txtError;
    private TextView txt_title, txt_officers, txt_inspection_date, txt_total_entities, txt_description,
            txt_action_performed, txt_action_officers;
    private ImageView empty_icon;
    /**
     * The progress, error and empty panels and the entities container act as four mutually
     * exclusive states toggled by the show methods.
     */
    private LinearLayout layout_error, layout_progress, layout_empty, layout_main_regulatory_function_detail, layout_inspection_entities;
    private Button btnRetry;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    /**
     * Filled from the "inspection_id" extra each time getData runs.
     */
    private String inspection_id = "";
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_function_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);
        title_actionBar.setText("Inspection detail");
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        // Must run before getData, because getData writes into the text views and attachment row
        // found here.
        setViews();

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Pull-to-refresh only while the content is scrolled to the top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData runs synchronously on the UI thread, so the spinner is switched off
                // again as soon as the rebuild returns.
                refreshLayout.setRefreshing(true);
                getData();
                refreshLayout.setRefreshing(false);
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        txtError = (TextView) findViewById(R.id.error_text);
        empty_icon = (ImageView) findViewById(R.id.empty_icon);

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        layout_main_regulatory_function_detail = (LinearLayout) findViewById(R.id.layout_regulatory_function_detail);
        // These containers must be found before the getData call below, since it clears, fills and
        // shows or hides them.
        layout_inspection_entities = (LinearLayout) findViewById(R.id.layout_inspection_shops);

        // Data comes only from extras, so a launch without extras leaves the fields at their
        // layout defaults.
        if (getIntent().getExtras() != null) {
            getData();
        }

        layout_main_regulatory_function_detail.setVisibility(View.VISIBLE);
        // Refresh starts disabled and is turned on by the scroll listener only once a scroll
        // change reports the content at the top.
        refreshLayout.setEnabled(false);
    }

    private void setViews() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_officers = (TextView) findViewById(R.id.txt_officers);
        txt_inspection_date = (TextView) findViewById(R.id.txt_inspection_date);
        txt_total_entities = (TextView) findViewById(R.id.txt_total_entities);
        txt_description = (TextView) findViewById(R.id.txt_inspection_desc);
        txt_action_performed = (TextView) findViewById(R.id.txt_inspection_action_details);
        txt_action_officers = (TextView) findViewById(R.id.txt_inspection_action_officers);
        layout_attachments = (RowLayout) findViewById(R.id.layout_attachments);
        txt_no_attachments = (TextView) findViewById(R.id.txt_no_attachments);
    }

    /**
     * Copies the plain-text extras straight into their views, then builds the entity and
     * attachment sections from the JSON strings in the "entities" and "attachments" extras. Both
     * sections are cleared before they are rebuilt, so repeated calls from refresh or retry do not
     * duplicate rows. The entity outcome also decides the state panel: a non-empty array leads to
     * showList, while an empty string, an empty array or a parse error leads to showEmpty.
     */
    public void getData() {
        Bundle extras = getIntent().getExtras();
        txt_title.setText(extras.getString("title"));
        txt_description.setText(extras.getString("description"));
        txt_inspection_date.setText(extras.getString("date"));
        txt_total_entities.setText(extras.getString("total_entities"));
        txt_officers.setText(extras.getString("officers"));
        txt_action_officers.setText(extras.getString("action_officers"));
        txt_action_performed.setText(extras.getString("action_performed"));
        inspection_id = extras.getString("inspection_id");

        // An empty string means no entities were sent. Any other value must parse as a JSON array
        // of objects carrying title, type, created_at and remarks.
        if (!extras.getString("entities").equals("")) {
            try {
                JSONArray data_entities = new JSONArray(extras.getString("entities"));
                if (data_entities.length() > 0) {
                    // Cleared only when there are rows to add. On the empty or failure paths the
                    // old rows stay, but the container is hidden by showEmpty.
                    layout_inspection_entities.removeAllViews();
                    for (int i = 0; i < data_entities.length(); i++) {
                        JSONObject entity_obj = data_entities.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("title", entity_obj.getString("title"));
                        hashMap.put("entity_type", entity_obj.getString("type"));
                        // The same created_at string is formatted twice: once through a date-only
                        // input pattern for the day, and once through the full date-time pattern
                        // for the clock time. The two pieces are joined with " at ".
                        hashMap.put("entity_date_time", Utils.formattedDateFromString("yyyy-MM-dd", "MMM dd, yyyy",
                                entity_obj.getString("created_at"))
                                + " at " +
                                Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a",
                                        entity_obj.getString("created_at")));
                        hashMap.put("remarks", entity_obj.getString("remarks"));

                        // The row number shown is one-based, so the first entity, at i = 0, is
                        // labelled 1.
                        layout_inspection_entities.addView(getEntitiesLayout(this, i + 1, hashMap));
                        // Thin divider between entity rows
                        if (data_entities.length() > 1 && i < data_entities.length() - 1) {
                            View view = new View(this);
                            // The divider is 0.8 dp tall and inset 20 dp on each side, with sizes
                            // converted to pixels for the current screen.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, this));
                            params.setMargins((int) Utils.convertDpToPixel(20, this), 0, (int) Utils.convertDpToPixel(20, this), 0);
                            view.setLayoutParams(params);
                            view.setBackgroundColor(Color.parseColor("#FFEAE9E9"));
                            layout_inspection_entities.addView(view);
                            Log.i("line", "added");
                        }
                    }
                    showList();
                } else {
                    showEmpty(R.drawable.ic_market, "No entities inspected");
                }

            } catch (JSONException e) {
                // A missing key or a malformed array abandons the whole section. Rows already
                // added before the failure stay in the hidden container.
                showEmpty(R.drawable.ic_market, "Unable to get entities, try again");
            }
        } else {
            showEmpty(R.drawable.ic_market, "No entities inspected");
        }


        // The attachments extra is either empty or a JSON array of objects whose "attachment"
        // value is the file location used for the thumbnail and for opening the file.
        if (!extras.getString("attachments").isEmpty()) {
            layout_attachments.removeAllViews();
            txt_no_attachments.setVisibility(View.GONE);
            try {
                JSONArray attachments = new JSONArray(extras.getString("attachments"));
                for (int i = 0; i < attachments.length(); i++) {
                    JSONObject attachment_obj = attachments.getJSONObject(i);
                    Attachment attachment = new Attachment();
                    attachment.setAttachment_file(attachment_obj.getString("attachment"));
                    layout_attachments.addView(generate_file_layout(this, attachment));
                }
            } catch (JSONException e) {
                txt_no_attachments.setVisibility(View.VISIBLE);
                txt_no_attachments.setText("Unable to get attachments, try again");
            }

        } else {
            layout_attachments.removeAllViews();
            txt_no_attachments.setVisibility(View.VISIBLE);
            txt_no_attachments.setText("No attachments found!");
        }
    }

    /**
     * Inflates one entity row and fills its serial number, title, type and formatted date-time.
     * The remarks text is stored as a one-element String array in the clickable view's tag, so the
     * shared click listener can read it back from whichever row was tapped.
     */
    public View getEntitiesLayout(Context context, int sno, HashMap<String, String> hashMap) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_entities_inspected, null);
        LinearLayout layout_entity_item = (LinearLayout) view.findViewById(R.id.layout_entity_item);
        LinearLayout layout_entity_item_click = (LinearLayout) layout_entity_item.findViewById(R.id.layout_entity_item_click);
        TextView txt_sno = (TextView) layout_entity_item.findViewById(R.id.txt_sno);
        TextView txt_entity_title = (TextView) layout_entity_item.findViewById(R.id.txt_entity_title);
        TextView txt_entity_type = (TextView) layout_entity_item.findViewById(R.id.txt_entity_type);
        TextView txt_entity_date_time = (TextView) layout_entity_item.findViewById(R.id.txt_entity_date_time);

        txt_sno.setText(sno + "");
        txt_entity_title.setText(hashMap.get("title"));
        txt_entity_type.setText(hashMap.get("entity_type"));
        txt_entity_date_time.setText(hashMap.get("entity_date_time"));
        layout_entity_item_click.setClickable(true);
        layout_entity_item_click.setTag(new String[]{hashMap.get("remarks")});
        layout_entity_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] remarks = (String[]) view.getTag();
                // Remarks that are empty, or that are the literal text "null", are treated as
                // absent, and the dialog shows a fixed fallback message instead.
                if (!remarks[0].isEmpty() && !remarks[0].equals("null")) {
                    InfoDialogFragment newFragment = InfoDialogFragment.newInstance("Remarks", remarks[0]);
                    newFragment.show(getSupportFragmentManager(), "info_dialog");
                } else {
                    InfoDialogFragment newFragment = InfoDialogFragment.newInstance("Remarks", "No remarks found");
                    newFragment.show(getSupportFragmentManager(), "info_dialog");
                }
            }
        });


        return view;
    }

    /**
     * Builds a read-only attachment tile. The extension returned by Utils.getFileExt drives two
     * separate checks: the click action and the thumbnail switch below. Since both compare with
     * exact string equality, only "jpg", "png" and "jpeg" as returned count as images.
     */
    private View generate_file_layout(final Context context, final Attachment attachment) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_file_attached_administrative, null);
        FrameLayout layout_file = (FrameLayout) view.findViewById(R.id.layout_file);
        ImageView image_attachment = (ImageView) layout_file.findViewById(R.id.image_attachment);
        layout_file.setClickable(true);
        layout_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ext = Utils.getFileExt(attachment.getAttachment_file());
                // Anything that is not an image is handed to whatever app handles a VIEW intent on
                // the parsed location. If no app can handle it, the tap is only logged and nothing
                // visible happens.
                if (!ext.equals("jpg") && !ext.equals("png") && !ext.equals("jpeg")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getAttachment_file())));
                    } catch (ActivityNotFoundException e) {
                        Log.i("attachment", "no app to open file");
                    }
                    return;
                }
                // The viewer is given a one-item list, so a tap shows only this attachment, not a
                // gallery of all of them.
                List<CustomImage> images = new ArrayList<>();
                images.add(new CustomImage(attachment.getAttachment_file(), ""));
                // The formatter hands the viewer the attachment URL to load. Only images reach the
                // viewer; other attachment types open in an external app.
                new ImageViewer.Builder<CustomImage>(context, images)
                        .setFormatter(new ImageViewer.Formatter<CustomImage>() {
                            @Override
                            public String format(CustomImage customImage) {
                                return customImage.getUrl();
                            }
                        })
                        .show();
            }
        });
        TextView txt_file_ext = (TextView) layout_file.findViewById(R.id.txt_file_ext);
        // Images are loaded remotely by Glide with a placeholder and cropped to fill the tile.
        // Known document types get a bundled icon fitted inside it. Any other extension shows a
        // generic file icon with the extension written as text.
        switch (Utils.getFileExt(attachment.getAttachment_file())) {
            case "jpg":
            case "png":
            case "jpeg":
                Glide.with(context).load(attachment.getAttachment_file()).crossFade().placeholder(R.drawable.img_load_tmp).into(image_attachment);
                image_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "pdf":
                image_attachment.setImageResource(R.drawable.pdf);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "doc":
                image_attachment.setImageResource(R.drawable.doc);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "docx":
                image_attachment.setImageResource(R.drawable.docx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "xlsx":
                image_attachment.setImageResource(R.drawable.xlsx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "ppt":
                image_attachment.setImageResource(R.drawable.ppt);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "zip":
                image_attachment.setImageResource(R.drawable.zip);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                txt_file_ext.setText(Utils.getFileExt(attachment.getAttachment_file()));
                image_attachment.setImageResource(R.drawable.file);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        ImageButton btn_remove_attachment = (ImageButton) layout_file.findViewById(R.id.btn_remove_attachment);
        // The tile layout includes a remove button, which is hidden here because attachments on
        // this screen cannot be changed.
        btn_remove_attachment.setVisibility(View.GONE);
        return view;
    }

    /**
     * Each show method sets all four state panels, so exactly one of progress, error, entities or
     * empty is visible afterwards. The attachments section is not touched by any of them.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_entities.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(msg);
        layout_inspection_entities.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * The first argument is a drawable resource id that is set as the empty-state icon, and the
     * icon's background is cleared.
     */
    public void showEmpty(int ic_market, String error_msg) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_entities.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(ic_market);
        empty_icon.setBackgroundDrawable(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_entities.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles the toolbar's home/up action the same way as the custom menu button: it simply
        // closes this screen.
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
