/*
 * Shows the detail of one regulatory inspection: the header text and summary counts passed in the
 * launching intent appear at once, then a POST request with the inspection id fetches the list of
 * shops inspected. onCreate binds the views and listeners, fills the summary, then calls getData,
 * whose Volley callbacks hand the JSON to parseJsonFeed. That method builds one row per shop
 * through getShopLayout and, for rows with an attachment, a thumbnail through
 * generate_file_layout. The show helpers switch between the progress, error, empty and shop-list
 * panels so only one is visible at a time, and pull-to-refresh and the retry button rerun the same
 * request.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Attachment;
import com.allelor.data.CustomImage;
import com.allelor.fragments.BusinessInspectedDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen opened with the inspection's extras. Between requests it keeps only the inspection id,
 * and each non-empty response rebuilds the shop rows.
 */
public class RegulatoryFunctionDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RelativeLayout layout_actionBar;
    private ImageButton btn_menu_actionBar;
    private TextView title_actionBar;

    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;

    //error layout;
    private LinearLayout layout_error, layout_progress, layout_empty;
    private Button btnRetry;
    private TextView txtError;
    private ImageView empty_icon;
    private RelativeLayout crouton_view;
    private Crouton crouton;
    private SharedPreferences pref;

    /**
     * layout_inspection_shops receives the shop rows and divider lines, and the show helpers drive
     * its visibility. The other layout holds the summary and is made visible once in onCreate.
     */
    private LinearLayout layout_main_regulatory_function_detail, layout_inspection_shops;

    private TextView txt_title, txt_officers, txt_inspection_date, txt_total_inspections, txt_total_fir, txt_total_imprisonment,
            txt_total_business_sealed, txt_total_warning_issued, txt_total_fine_imposed;

    /**
     * Sent as the only POST parameter. It stays empty unless the launching intent carries extras,
     * and then takes whatever getString returns for the key.
     */
    private String inspection_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulatory_function_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
        title_actionBar = (TextView) findViewById(R.id.title_actionBar);

        title_actionBar.setText("Inspection detail");

        // The custom back button in the action bar closes the screen.
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        // Must run before the extras are read below, because the summary TextViews are only looked
        // up here.
        setViews();

        scrollView = (ScrollView) findViewById(R.id.scrollablContent);
        // Pull-to-refresh is allowed only while the content sits at scrollY 0, so a downward drag
        // inside scrolled content scrolls it instead of reloading. The listener reads
        // refreshLayout, which is assigned below; this works because it only fires on later scroll
        // changes.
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
                // Keeping the swipe spinner on makes getData skip the full-screen progress panel,
                // so the current rows stay visible while the reload runs.
                refreshLayout.setRefreshing(true);

                getData();
            }
        });

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
        btnRetry = (Button) findViewById(R.id.error_retry);
        // Retry reruns the request with the same inspection id; the progress panel replaces the
        // error panel because no swipe is in progress.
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
        layout_inspection_shops = (LinearLayout) findViewById(R.id.layout_inspection_shops);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            txt_title.setText(bundle.getString("title"));
            txt_officers.setText(bundle.getString("officers"));
            txt_inspection_date.setText(bundle.getString("date"));

            // Bundle.getInt yields 0 for a missing key, so an absent count shows as 0. The
            // empty-string prefix makes the int text, since setText with a bare int would treat it
            // as a string resource id.
            txt_total_inspections.setText("" + bundle.getInt("total_inspection"));
            txt_total_fir.setText("" + bundle.getInt("total_fir"));
            txt_total_imprisonment.setText("" + bundle.getInt("total_imprisonment"));
            txt_total_business_sealed.setText("" + bundle.getInt("total_business_sealed"));
            txt_total_warning_issued.setText("" + bundle.getInt("total_warning_issed"));
            txt_total_fine_imposed.setText("" + bundle.getInt("total_fine_imposed"));

            inspection_id = bundle.getString("inspection_id");
        }

        layout_main_regulatory_function_detail.setVisibility(View.VISIBLE);
        // Starts disabled. Only the scroll listener turns it back on, and only when the content is
        // at the top.
        refreshLayout.setEnabled(false);

        getData();

    }

    /**
     * Looks up only the summary TextViews that the intent extras fill; the other views are found
     * in onCreate.
     */
    private void setViews() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_officers = (TextView) findViewById(R.id.txt_officers);
        txt_inspection_date = (TextView) findViewById(R.id.txt_inspection_date);

        txt_total_inspections = (TextView) findViewById(R.id.txt_total_inspections);
        txt_total_fir = (TextView) findViewById(R.id.txt_total_fir);
        txt_total_imprisonment = (TextView) findViewById(R.id.txt_total_imprisonment);
        txt_total_business_sealed = (TextView) findViewById(R.id.txt_total_business_sealed);
        txt_total_warning_issued = (TextView) findViewById(R.id.txt_total_warning_issued);
        txt_total_fine_imposed = (TextView) findViewById(R.id.txt_total_fine_imposed);
    }

    private void getData() {
        // During a pull-to-refresh the swipe spinner is the loading indicator. Otherwise the
        // progress panel replaces whichever panel was showing.
        if (refreshLayout.isRefreshing() == false) {
            showProgress();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://portal.example/api/inspectionsv2/regulatory/inspections/inspection_shops", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The swipe spinner stops before parsing, so the panel the parser selects is shown
                // without it.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (response != null) {
                    Log.i("response", response);
                    parseJsonFeed(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout shows the error panel with its retry button in
                // place of the list.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                error.printStackTrace();
                showError("Unable to connect");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("inspection_id", inspection_id);

                Log.i("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // 30 s initial timeout and one retry. With Volley's default multiplier of 1 the timeout
        // doubles for the retry (30 s + 30 s × 1 = 60 s), so onErrorResponse can come about 90 s
        // after sending.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Added to the app-wide queue. Volley delivers both callbacks on the main thread, which is
        // why they can touch views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects an object with a boolean error and a data array of shop objects. A missing key or
     * wrong type throws JSONException and shows the same message as error true; rows appended
     * before the throw stay in the container, which showError hides.
     */
    private void parseJsonFeed(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            boolean error = jsonObj.getBoolean("error");

            // checking for error node in json
            if (error == false) {

                JSONArray jsonArray = jsonObj.getJSONArray("data");

                if (jsonArray.length() > 0) {

                    // Old rows are cleared only when a non-empty array arrives. An empty array
                    // leaves them in the container, hidden by showEmpty.
                    layout_inspection_shops.removeAllViews();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject newsObj = jsonArray.getJSONObject(i);


                        // Every field is kept as a string because the map is both rendered in the
                        // row and passed whole to the details dialog. getString turns numbers into
                        // text and a JSON null into the word null.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("title", newsObj.getString("title"));
                        map.put("fine", newsObj.getString("fine"));
                        map.put("fine_invoice", newsObj.getString("fine_invoice"));
                        map.put("imprisonment", newsObj.getString("imprisonment"));
                        map.put("sealing", newsObj.getString("sealing"));
                        map.put("warning", newsObj.getString("warning"));
                        map.put("show_cause_notice", newsObj.getString("show_cause_notice"));
                        map.put("fir", newsObj.getString("fir"));
                        map.put("police_station", newsObj.getString("police_station"));

                        // attachment is optional. When it is absent, the row's attachment area
                        // keeps the visibility set in its layout.
                        if (newsObj.has("attachment"))
                            map.put("attachment", newsObj.getString("attachment"));


                        // Serial numbers count from 1, so the first shop shows 1.
                        layout_inspection_shops.addView(getShopLayout(this, i + 1, map));

                        // Dividers go only between rows: 3 shops give row, line, row, line, row,
                        // so n shops get n−1 lines and a single shop gets none. Each line is 0.8
                        // dp tall with 20 dp side margins, converted to pixels.
                        if (jsonArray.length() > 1) {
                            if (i < jsonArray.length() - 1) {
                                View lineView = new View(this);
                                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(0.8f, this));
                                lineParams.setMargins((int) Utils.convertDpToPixel(20, this), 0, (int) Utils.convertDpToPixel(20, this), 0);
                                lineView.setLayoutParams(lineParams);
                                lineView.setBackgroundColor(Color.parseColor("#FFEAE9E9"));

                                layout_inspection_shops.addView(lineView);
                                Log.i("line", "added");
                            }
                        }
                    }
                    showList();

                } else {
                    // An empty data array with error false shows the empty panel with the shop
                    // icon.
                    showEmpty(R.drawable.ic_shop, "No shops found");
                }

            } else {
                showError("Unable to connect, try again");
            }

        } catch (JSONException e) {
            showError("Unable to connect, try again");
        }
    }

    /**
     * Builds one row showing the serial number, business title and fine. The clickable area opens
     * a dialog with every field of the shop, and an attachment thumbnail is added when the map
     * holds a usable file value.
     */
    public View getShopLayout(Context context, int sno, HashMap<String, String> map) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout attributes from XML are not applied; the
        // caller's addView supplies default parameters.
        View view = inflater.inflate(R.layout.layout_item_business_inspected, null);
        LinearLayout layout_business_item = (LinearLayout) view.findViewById(R.id.layout_business_item);

        LinearLayout layout_business_item_click = (LinearLayout) layout_business_item.findViewById(R.id.layout_business_item_click);

        TextView txt_sno = (TextView) layout_business_item.findViewById(R.id.txt_sno);
        TextView txt_business = (TextView) layout_business_item.findViewById(R.id.txt_business);
        TextView txt_violation = (TextView) layout_business_item.findViewById(R.id.txt_violation);
        TextView txt_fine = (TextView) layout_business_item.findViewById(R.id.txt_fine);

        //set items
        txt_sno.setText(sno + "");
        txt_business.setText(map.get("title"));

        txt_fine.setText(map.get("fine"));

        layout_business_item_click.setClickable(true);
        // The tag carries this row's own map, so the click handler reads the right shop at click
        // time without capturing loop variables.
        layout_business_item_click.setTag(map);
        layout_business_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = (HashMap<String, String>) v.getTag();

                BusinessInspectedDialogFragment businessDialog = BusinessInspectedDialogFragment.newInstance(map);
                // Back and outside touches do not close the dialog, so it must close itself.
                businessDialog.setCancelable(false);
                businessDialog.show(getSupportFragmentManager(), "business_inspected");

            }
        });

        LinearLayout attachment_layout = (LinearLayout) layout_business_item.findViewById(R.id.attachment_layout);
        RowLayout layout_attachments = (RowLayout) layout_business_item.findViewById(R.id.layout_attachments);

        if (map.containsKey("attachment")) {
            // A JSON null reaches here as the word null and hides the attachment area. Any other
            // value is treated as a file location and gets exactly one thumbnail.
            if (!map.get("attachment").equals("null")) {
                attachment_layout.setVisibility(View.VISIBLE);
                layout_attachments.removeAllViews();

                Attachment attachment = new Attachment();
                attachment.setAttachment_file(map.get("attachment"));

                View file_layout = generate_file_layout(this, attachment);
                layout_attachments.addView(file_layout);

            } else {
                attachment_layout.setVisibility(View.GONE);
            }
        }

        return view;

    }

    /**
     * Builds a thumbnail whose icon depends on the file extension, with a tap that opens the
     * full-screen image viewer on the file location for any file type. The layout's remove button
     * is hidden here.
     */
    private View generate_file_layout(Context context, Attachment attachment) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_file_attached, null);

        FrameLayout layout_file = (FrameLayout) view.findViewById(R.id.layout_file);
        ImageView image_attachment = (ImageView) layout_file.findViewById(R.id.image_attachment);

        layout_file.setClickable(true);
        layout_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CustomImage> images = new ArrayList<>();
                images.add(
                        new CustomImage(attachment.getAttachment_file(), "")
                );

                // The formatter tells the viewer which URL to load for each CustomImage; the list
                // holds only this one attachment.
                new ImageViewer.Builder<>(context, images)
                        .setFormatter(new ImageViewer.Formatter<CustomImage>() {
                            @Override
                            public String format(CustomImage customImage) {
                                return customImage.getUrl();
                            }
                        }).show();
            }
        });
        TextView txt_file_ext = (TextView) layout_file.findViewById(R.id.txt_file_ext);

        // Java compares these strings exactly. Document types get a fixed icon fitted to centre,
        // the three image types are loaded from the file location and cropped to fill, and
        // anything else falls to default, which also prints the extension text.
        switch (Utils.getFileExt(attachment.getAttachment_file())) {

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

            case "ppt":
                image_attachment.setImageResource(R.drawable.ppt);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "xlsx":
                image_attachment.setImageResource(R.drawable.xlsx);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "zip":
                image_attachment.setImageResource(R.drawable.zip);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;

            case "jpg":
            case "jpeg":
            case "png":

                // Glide shows the placeholder until the download finishes, then cross-fades the
                // picture in.
                Glide.with(context)
                        .load(attachment.getAttachment_file())
                        .crossFade()
                        .placeholder(R.drawable.img_load_tmp)
                        .into(image_attachment);

                image_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);

                break;

            default:
                txt_file_ext.setText(Utils.getFileExt(attachment.getAttachment_file()));
                image_attachment.setImageResource(R.drawable.file);
                image_attachment.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }

        ImageButton btnRemoveAttachment = (ImageButton) layout_file.findViewById(R.id.btn_remove_attachment);
        btnRemoveAttachment.setVisibility(View.GONE);

        return view;
    }

    /**
     * Each of the four show methods leaves one of progress, error, list and empty visible and
     * hides the other three.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_shops.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * errorText becomes the message above the retry button.
     */
    public void showError(String errorText) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(errorText);
        layout_inspection_shops.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
    }

    /**
     * res sets the empty-state icon and its background is cleared.
     */
    public void showEmpty(int res, String caption) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_shops.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        empty_icon.setImageResource(res);
        empty_icon.setBackgroundDrawable(null);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_inspection_shops.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen like the custom back button; other items go to
        // the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
