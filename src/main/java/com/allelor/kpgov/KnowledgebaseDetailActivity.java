/*
 * Shows the details of one notification, whose id comes from the "notification_id" extra of the
 * launching intent. onCreate finds the views and wires the listeners, then calls getData, which
 * POSTs the stored user id and the notification id. The response goes through parseJsonFeed, which
 * builds a NotificationDetail, and then to showNotificationDetail, which fills the text views and
 * the attachments button. showProgress, showError and showList switch between the progress, error
 * and main panels, and the toolbar is shown only with the main panel. Pull-to-refresh and the
 * retry button both run the same request again.
 */
package com.allelor.kpgov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.data.Attachment;
import com.allelor.data.NotificationDetail;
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

public class KnowledgebaseDetailActivity extends AppCompatActivity
{
    private TextView txtError;
    private Button btnRetry;
    private Button btnRefresh;
    LinearLayout layout_progress;
    LinearLayout layout_error;
    private RelativeLayout layout_main;
    private ScrollView scrollView;
    private LinearLayout layout_toolbar;
    private ImageButton btn_close;

    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences pref;

    /**
     * Keeps "" when the intent has no extras, and becomes null if the extras lack the key; in both
     * cases onCreate shows the error panel and sends no request.
     */
    private String notification_id = "";
    /**
     * The crouton now on screen, kept so showCrouton can cancel it before it shows the next one.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledgebase_detail);

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notification_id = extras.getString("notification_id");
        }

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        scrollView=(ScrollView) findViewById(R.id.scrollablContent);
        // Swipe-to-refresh works only while the scroll view is at the very top (scrollY == 0). A
        // downward drag on scrolled content then scrolls the content back instead of starting a
        // reload.
        scrollView.getViewTreeObserver().addOnScrollChangedListener( new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                if (scrollView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        btnRetry = (Button)findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        txtError = (TextView) findViewById(R.id.error_text);

        layout_main = (RelativeLayout)findViewById(R.id.layout_main);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home_all_tasks);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag is set before getData runs. getData then sees isRefreshing()
                // and skips the full-screen progress panel, so the swipe spinner is the only
                // loading indicator.
                refreshLayout.setRefreshing(true);
                getData();
            }
        });

        layout_toolbar = (LinearLayout) findViewById(R.id.layout_toolbar);
        btn_close=(ImageButton) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a usable id no request is sent, because the details endpoint needs one.
        if(notification_id != null && !notification_id.isEmpty()) {
            getData();
        }
        else
        {
            showError("An error occurred, try again");
        }
    }



    private void getData()
    {
        // During a swipe refresh the current content stays visible. Only the first load and a
        // retry from the error panel switch to the progress panel.
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/gov-notifications/my-notifications-details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The spinner is stopped before parsing, so neither the success path nor the error
                // path of parseJsonFeed leaves it running.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    parseJsonFeed(response);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows both the error panel, whose retry button calls getData
                // again, and a short crouton banner in the not_connected colour.
                error.printStackTrace();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                    showError("Unable to connect");
                    showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",pref.getString(UserDetails.USER_ID_ATS, ""));
                params.put("notification_id",notification_id);
                Log.i("params",params.toString());
                return params;
            }

        };
        // Caching is off, so every load and refresh asks the server again instead of returning an
        // earlier cached reply.
        jsonReq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Expects an object with "success", "base_path" and a "data" array, and uses only the first
     * element of "data". base_path is read before success is checked, so a reply without it lands
     * in the catch block even when success is not 1. An empty data array, or any missing field,
     * raises JSONException, and the error panel is shown.
     */
    private void parseJsonFeed(String Response) {
        NotificationDetail notificationDetail;
        try {
            JSONObject response = new JSONObject(Response);
            int success = response.getInt("success");
            // Kept aside and later passed to the attachment screen as the "path" extra.
            String base_path=response.getString("base_path");
            if (success == 1) {
                JSONArray feedArray = response.getJSONArray("data");
                JSONObject notification_details = feedArray.getJSONObject(0);
                JSONObject notification_category = notification_details.getJSONObject("category");
                notificationDetail = new NotificationDetail();
                notificationDetail.setId(notification_details.getInt("id"));
                notificationDetail.setNotification_type(notification_details.getString("notification_type"));
                notificationDetail.setCategory(notification_category.getString("title"));
                notificationDetail.setTitle(notification_details.getString("title"));
                notificationDetail.setDescription(notification_details.getString("description"));
                notificationDetail.setPublish_date(notification_details.getString("created_at"));
                notificationDetail.setIssue_date(notification_details.getString("issue_date"));

                //Start Attachments
                JSONArray notification_attachments = notification_details.getJSONArray("attachments");
                // Each attachment needs "id", "title" and "file". An empty attachments array gives
                // an empty list, and showNotificationDetail then hides the attachments section.
                List<Attachment> attachmentList = new ArrayList<>();
                for (int j = 0; j < notification_attachments.length(); j++) {
                    JSONObject attachment_detail = notification_attachments.getJSONObject(j);
                    Attachment attachment = new Attachment();
                    attachment.setAttachment_id(attachment_detail.getInt("id"));
                    attachment.setAttachment_title(attachment_detail.getString("title"));
                    attachment.setAttachment_file(attachment_detail.getString("file"));

                    attachmentList.add(attachment);
                }
                notificationDetail.setAttachmentList(attachmentList);
                //End Attachments

                showNotificationDetail(notificationDetail,base_path);
            } else {
                showError("An error occurred, try again");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("An error occurred, try again");
        }

    }

    /**
     * Fills the fixed views of the layout from the parsed detail. It sets up the attachments
     * section only when there is at least one attachment, and switches to the main panel last.
     */
    private void showNotificationDetail(final NotificationDetail notificationDetail, final String path) {
        TextView txt_kb_publish_date = (TextView)findViewById(R.id.txt_kb_publish_date);
        TextView txt_kb_category=(TextView)findViewById(R.id.txt_kb_category);
        TextView txt_kb_title=(TextView)findViewById(R.id.txt_kb_title);
        TextView txt_kb_privacy = (TextView)findViewById(R.id.txt_kb_privacy);
        TextView txt_kb_issue_date=(TextView)findViewById(R.id.txt_kb_issue_date);
        TextView txt_kb_description=(TextView)findViewById(R.id.txt_kb_description);

        LinearLayout layout_kb_attachments=(LinearLayout) findViewById(R.id.layout_kb_attachments);
        LinearLayout btn_show_attachments = (LinearLayout) findViewById(R.id.btn_show_attachments);

        // The notification type is shown upper-cased in the privacy label.
        txt_kb_privacy.setText(notificationDetail.getNotification_type().toUpperCase());
        // created_at is formatted twice through Utils.formattedDateFromString. The first call uses
        // the date-only input pattern and a long month-name output; the second uses the full
        // date-time input pattern and an "hh:mm a" output. The two results are joined with " at ".
        txt_kb_publish_date.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",notificationDetail.getPublish_date())+" at "+Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss","hh:mm a",notificationDetail.getPublish_date()));
        txt_kb_category.setText(notificationDetail.getCategory());
        txt_kb_title.setText(notificationDetail.getTitle());
        txt_kb_issue_date.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyy",notificationDetail.getIssue_date()));
        txt_kb_description.setText(notificationDetail.getDescription());
        // The label is pluralised by count: one attachment shows "1 Attachment", three show "3
        // Attachments".
        if (notificationDetail.getAttachmentList().size()>0) {
            TextView txt_attachments_count=(TextView)findViewById(R.id.txt_attachments_counts);
            txt_attachments_count.setText(String.valueOf(notificationDetail.getAttachmentList().size()));
            if(notificationDetail.getAttachmentList().size()==1)
                txt_attachments_count.setText( String.valueOf(notificationDetail.getAttachmentList().size()) + " Attachment");
            else
                txt_attachments_count.setText( String.valueOf(notificationDetail.getAttachmentList().size()) + " Attachments");

            // titles and paths are filled in the same loop order, so index k in each list refers
            // to the same attachment. The listener captures the final notificationDetail and path,
            // so it always opens the data shown when it was set.
            btn_show_attachments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> titles = new ArrayList<String>();
                    ArrayList<String> paths = new ArrayList<String>();

                    for (int k = 0; k < notificationDetail.getAttachmentList().size(); k++) {
                        titles.add(notificationDetail.getAttachmentList().get(k).getAttachment_title());
                        paths.add(notificationDetail.getAttachmentList().get(k).getAttachment_file());
                    }

                    Intent intent = new Intent(KnowledgebaseDetailActivity.this, AttachmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("titles", titles);
                    bundle.putStringArrayList("paths", paths);
                    // Both flags are passed as true, along with the base path from the response,
                    // for the attachment screen to read.
                    bundle.putBoolean("is_comment",true);
                    bundle.putBoolean("kb",true);
                    bundle.putString("path",path);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            // The section is shown only after its count label and click handler are ready. With no
            // attachments it is GONE and takes no space.
            layout_kb_attachments.setVisibility(View.VISIBLE);
        }
        else
        {
            layout_kb_attachments.setVisibility(View.GONE);
        }

        // The switch to the main panel comes only after every view has been filled, so half-filled
        // content is never shown.
        showList();
    }
    /**
     * Inflates the banner layout, then sets its background from the colour resource and its text.
     * It cancels any earlier crouton, so at most one banner from this screen is on show, and
     * attaches the new one to crouton_view.
     */
    private void showCrouton(int color, String text)
    {
        View info = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonInfo = (LinearLayout) info.findViewById(R.id.layoutCroutonText);
        layoutCroutonInfo.setBackgroundColor(getResources().getColor(color));
        TextView info_text = (TextView) info.findViewById(R.id.txtInfoCrouton);

        info_text.setText(text);

        if(crouton!=null)crouton.cancel();
        crouton = Crouton.make(this, info, crouton_view);
        crouton.show();
    }
    /**
     * Returns true if either the mobile or the wifi network reports connected or connecting. A
     * null NetworkInfo for a type counts as not connected.
     */
    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = false;
        if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting())
            isConnected = true;
        if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())
            isConnected = true;

        return  isConnected;
    }
    /**
     * showProgress, showError and showList each set all four views, so exactly one of the
     * progress, error and main panels is visible after any of these calls.
     */
    public void showProgress()
    {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main.setVisibility(View.GONE);
        // The toolbar is INVISIBLE rather than GONE, so it keeps its space and the layout does not
        // shift when content appears.
        layout_toolbar.setVisibility((View.INVISIBLE));
    }
    public void showError(String error)
    {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(error);
        layout_main.setVisibility(View.GONE);
        layout_toolbar.setVisibility(View.INVISIBLE);
    }
    public void showList()
    {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main.setVisibility(View.VISIBLE);
        layout_toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up action closes the screen, as the close button does.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
