/*
 * Loads the tag list with one POST, shows it as a checkable list and writes the checked entries
 * back to preferences when Done is chosen. getData switches to the progress view, and the Volley
 * reply fills the parallel tag_ids and tag_titles lists before calling showList or showError; the
 * error layout's retry button runs getData again. Index i in tag_ids, in tag_titles and in the
 * ListView names the same tag, which is how showList and saveSelectedTags map checked positions to
 * ids. Exactly one of the progress, error and list views is visible after each show method runs.
 */
package com.allelor.kpgov;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkable list of the activity tags (the "tags" array of the task extras request). Done stores
 * the checked tags as a JSON array of {tag_id, tag_title} in the user preferences under
 * SELECTED_TAGS for AddNewActivity, and the list opens with those tags checked.
 */
public class TagsActivity extends AppCompatActivity {

    /**
     * The value is JSON text written by saveSelectedTags; showList reads it back and treats an
     * absent key as an empty array.
     */
    public static final String SELECTED_TAGS = "selected_tags";

    private SharedPreferences pref;
    private RelativeLayout crouton_view;
    /**
     * The crouton now showing, kept so showCrouton can cancel it before showing the next one.
     */
    private Crouton crouton;
    private LinearLayout layout_error, layout_progress;
    private TextView txtError;
    private ListView list_tags;
    /**
     * Filled in server order alongside tag_titles; both lists are cleared and refilled on each
     * successful parse.
     */
    private List<String> tag_ids = new ArrayList<>();
    private List<String> tag_titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Tags");

        // Both the user_id sent with the request and the stored selection come from this
        // preference file.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        txtError = (TextView) findViewById(R.id.error_text);
        Button btnRetry = (Button) findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        list_tags = (ListView) findViewById(R.id.list_tags);
        // Multiple choice mode makes the list keep checked state per position, which showList sets
        // and saveSelectedTags reads.
        list_tags.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The first load starts at once, and the list stays hidden until a reply arrives.
        getData();
    }

    private void getData() {
        // Hides the list and error views before sending, so a retry also starts from the progress
        // view.
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://portal.example/api/activities/sub_task_extra_mobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("response", response);
                    try {
                        // A reply without a tags array, or an entry missing either field, throws
                        // JSONException and goes to the catch below. Example:
                        // {"tags":[{"tag_id":"4","tag_title":"Roads"}]} gives tag_ids ["4"] and
                        // tag_titles ["Roads"].
                        JSONArray tagsArray = new JSONObject(response).getJSONArray(UserDetails.TAG_ARRAY_NAME);
                        // Cleared only after the reply has parsed and its tags array was found, so
                        // a reply without that array leaves the earlier entries in place.
                        tag_ids.clear();
                        tag_titles.clear();
                        for (int i = 0; i < tagsArray.length(); i++) {
                            JSONObject item = tagsArray.getJSONObject(i);
                            tag_ids.add(item.getString(UserDetails.TAG_ARRAY[0]));
                            tag_titles.add(item.getString(UserDetails.TAG_ARRAY[1]));
                        }
                        // An empty array is shown as an error screen, not as an empty list.
                        if (tag_ids.isEmpty()) {
                            showError("No tags found");
                        } else {
                            showList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that does not parse gets the same message and crouton as a
                        // network failure.
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected, "Unable to connect");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Volley sends timeouts that remain after retries, connection failures and non-2xx
                // replies here.
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These go as form fields of the POST body; user_id is an empty string when no ATS
                // user id is stored.
                Map<String, String> params = new HashMap<>();
                params.put("public_key", UserDetails.IPMS_AUTHENTICATION[0]);
                params.put("hash", UserDetails.IPMS_AUTHENTICATION[1]);
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                return params;
            }
        };
        // With caching off, each load and each retry goes to the server.
        strReq.setShouldCache(false);
        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app-wide queue's HTTP stack passes the URL through AppController.resolveUrl before
        // sending.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void showList() {
        // The adapter shows tag_titles by position, so row i matches tag_ids.get(i).
        list_tags.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, tag_titles));
        // Tags stored by an earlier Done start checked; a stored value that does not parse is ignored.
        Set<String> selected = new HashSet<>();
        try {
            // Stored ids are matched by string value. A stored id that the server no longer lists
            // stays unchecked, and the next save drops it because saveSelectedTags writes only
            // listed tags.
            JSONArray stored = new JSONArray(pref.getString(SELECTED_TAGS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                selected.add(stored.getJSONObject(i).getString(UserDetails.TAG_ARRAY[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every position is set, so a reload also clears any checks made before it.
        for (int i = 0; i < tag_ids.size(); i++) {
            list_tags.setItemChecked(i, selected.contains(tag_ids.get(i)));
        }
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        list_tags.setVisibility(View.VISIBLE);
    }

    private void saveSelectedTags() {
        // Built from scratch, so the stored value is replaced rather than merged; with nothing
        // checked it stores "[]".
        JSONArray selected = new JSONArray();
        // Keyed by list position; a position that was never checked reads as false.
        SparseBooleanArray checked = list_tags.getCheckedItemPositions();
        try {
            for (int i = 0; i < tag_ids.size(); i++) {
                if (checked != null && checked.get(i)) {
                    JSONObject tag = new JSONObject();
                    tag.put(UserDetails.TAG_ARRAY[0], tag_ids.get(i));
                    tag.put(UserDetails.TAG_ARRAY[1], tag_titles.get(i));
                    selected.put(tag);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        pref.edit().putString(SELECTED_TAGS, selected.toString()).apply();
    }

    /**
     * showProgress, showError and showList each set all three views, so the order of earlier calls
     * does not matter.
     */
    private void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        list_tags.setVisibility(View.GONE);
    }

    private void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        list_tags.setVisibility(View.GONE);
    }

    private void showCrouton(int color, String message) {
        // color is a color resource id, resolved to a value below.
        View view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView text = (TextView) view.findViewById(R.id.txtInfoCrouton);
        text.setText(message);
        // Cancelling the previous crouton keeps repeated failures from stacking their messages.
        if (crouton != null)
            crouton.cancel();
        // Shown inside crouton_view rather than at the top of the window.
        crouton = Crouton.make(this, view, crouton_view);
        crouton.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without saving, so any checks made here are not stored.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            // Done before the list has loaded keeps the tags stored earlier.
            if (list_tags.getAdapter() != null) {
                saveSelectedTags();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
