/*
 * Shows a checkable list of officers, users, tags or services, parsed from a JSON array, and
 * returns the ids the user checked to the calling activity. onCreate reads the list text, the tag
 * and any previously selected ids from the intent extras (or the list from shared preferences),
 * then starts LongOperation, which parses the JSON into Item objects off the UI thread and adds
 * one row per item when it finishes. Each row toggles the checked flag on its own Item, so
 * item_list holds the selection and getCheckedItems reads it back for the done and back paths.
 * Typing in the search box clears the rows and starts one SearchOperation per matching item. A
 * shared generation counter makes tasks from an earlier keystroke drop their rows.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.allelor.custom_views.RowLayout;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Item;
import com.allelor.others.UserDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCheckListActivity extends AppCompatActivity {

    private RelativeLayout layout_actionBar;
    private ImageButton btn_menu_actionBar, btn_menu_action_actionBar, btn_clear_search;
    private TypefaceTextView title_actionBar;
    private LinearLayout layout_items, layout_no_record;
    /**
     * Container that the remove button built in getRowItem removes a view from, found by the
     * numeric id that getRowItem assigns.
     */
    private RowLayout layout_items_row;

    /**
     * Source of the JSON list under the key "list" when the intent's "list" extra is an empty
     * string.
     */
    private SharedPreferences pref;

    /**
     * json_list is the raw JSON array text. tag picks both the toolbar title and which JSON keys
     * the parser reads: "officers", "users", "tags" or "services".
     */
    private String json_list = "", tag = "";
    /**
     * Parsed items in JSON order. Checked state lives on these Item objects, not on the views, so
     * rows rebuilt during search show the current state. Each parse replaces the list with a new
     * one.
     */
    private ArrayList<Item> item_list = new ArrayList<>();
    private List<String> items_added = new ArrayList<>();
    /**
     * Ids to pre-check, compared as strings against String.valueOf(item.getId()). It stays empty
     * unless the intent sets "is_prev".
     */
    private ArrayList<String> prev_selected = new ArrayList<>();

    private EditText txt_search_item;
    private ProgressBar search_progress;
    /**
     * Gates both creating and dismissing the progress HUD. The two checks must agree, because
     * progressHUD is only assigned when this is true.
     */
    private boolean progress_show = true;
    /**
     * Plural label used in the "No ... selected" message. It stays "" if the tag matches no case
     * in the switch.
     */
    private String item_type = "";
    /**
     * Bumped on every search text change. Each SearchOperation copies it when created and discards
     * its row if it has changed by the time the row is ready.
     */
    private int search_generation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_check_list);

        Toolbar toolbar = findViewById(R.id.toolbar);

        btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
        btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels with a "message" extra only when nothing is checked; otherwise the
                // result bundle is empty.
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                if (getCheckedItems().size() == 0)
                    bundle.putString("message", "No " + item_type + " selected");
                resultIntent.putExtras(bundle);

                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        title_actionBar = findViewById(R.id.title_actionBar);

        btn_menu_action_actionBar = findViewById(R.id.btn_menu_action_actionBar);
        btn_menu_action_actionBar.setVisibility(View.VISIBLE);
        btn_menu_action_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects ids of checked items in item_list order. For example, with ids 3, 7 and
                // 9 where 7 and 9 are checked, "result" is ["7", "9"].
                List<Item> list = getCheckedItems();
                ArrayList<String> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    result.add(String.valueOf(list.get(i).getId()));
                }

                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("result", result);
                resultIntent.putExtras(bundle);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An empty "list" extra means the caller stored the list in preferences instead of
            // passing it.
            if (!bundle.getString("list").equals("")) {
                json_list = bundle.getString("list");
            } else {
                json_list = pref.getString("list", "");
            }

            tag = bundle.getString("tag");
            // A tag matching no case leaves the layout's default title and an empty item_type.
            // Parsing still depends on the tag later.
            switch (tag) {
                case "officers":
                    title_actionBar.setText("Select Officers");
                    item_type = "Officers";
                    break;
                case "users":
                    title_actionBar.setText("Select Users");
                    item_type = "Users";
                    break;
                case "tags":
                    title_actionBar.setText("Select Tags");
                    item_type = "Tags";
                    break;
                case "services":
                    title_actionBar.setText("Select Services");
                    item_type = "Services";
                    break;
            }

            // Replaced only when the caller flags it. Otherwise the empty list means no item
            // starts checked.
            if (bundle.getBoolean("is_prev")) {
                prev_selected = bundle.getStringArrayList("previous");
            }
        }

        layout_items = findViewById(R.id.layout_items);
        layout_no_record = findViewById(R.id.layout_no_record);

        txt_search_item = findViewById(R.id.txt_search_item);
        txt_search_item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Incremented before either branch, so clearing the text also invalidates tasks
                // still pending from the last search.
                search_generation++;
                if (editable.length() > 0) {

                    search_progress.setVisibility(View.VISIBLE);
                    btn_clear_search.setVisibility(View.VISIBLE);

                    // The query and titles are both lowercased, so matching ignores case. For
                    // example, "Ab" becomes "ab", which matches the title "Tabs" as "tabs".
                    String txt = txt_search_item.getText().toString().toLowerCase(Locale.getDefault());
                    Log.i("search", txt);

                    layout_items.removeAllViews();

                    // Show only the items whose title contains the search text
                    boolean found = false;
                    for (Item list : item_list) {
                        if (list.getTitle().toLowerCase().contains(txt)) {
                            found = true;
                            // Each match gets its own task, so rows are added one by one as the
                            // tasks complete rather than inside this loop.
                            new SearchOperation().execute(list);
                        }
                    }

                    // Decided from the loop's match flag, before any of the queued rows have
                    // actually been added.
                    if (!found) {
                        layout_no_record.setVisibility(View.VISIBLE);
                    } else {
                        layout_no_record.setVisibility(View.GONE);
                    }

                    // Hidden right after the loop, so it does not wait for the match rows to
                    // appear.
                    search_progress.setVisibility(View.GONE);
                } else if (editable.length() == 0) {
                    btn_clear_search.setVisibility(View.GONE);
                    layout_no_record.setVisibility(View.GONE);

                    layout_items.removeAllViews();
                    for (int i = 0; i < item_list.size(); i++) {
                        Item item = item_list.get(i);
                        new SearchOperation().execute(item);
                    }
                }
            }
        });

        // The watcher above uses btn_clear_search and search_progress, looked up here and below.
        // It only touches them on a text change, which comes after onCreate has assigned both.
        btn_clear_search = findViewById(R.id.btn_clear_search);
        btn_clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged with length 0, which hides this button
                // and restores the full list.
                txt_search_item.setText("");
            }
        });

        search_progress = findViewById(R.id.search_progress);

        // Starts the parse and first render. The string argument is not read by doInBackground.
        new LongOperation().execute("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key cancels with a boolean "items" extra telling whether anything was
        // checked. The toolbar back buttons send a "message" instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (getCheckedItems().size() == 0) {
                bundle.putBoolean("items", false);
            } else {
                bundle.putBoolean("items", true);
            }
            intent.putExtras(bundle);

            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Parses synchronously and rebuilds the rows for the "tags" and "users" tags only. An empty
     * string or any other tag leaves item_list and the rows unchanged. A JSONException partway
     * keeps the items and rows built so far.
     */
    private void displayList(String json_list) {
        if (!json_list.equals("")) {
            if (tag.equals("tags")) {
                try {
                    JSONArray array = new JSONArray(json_list);
                    item_list = new ArrayList<>(array.length());

                    layout_items.removeAllViews();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        Item item = new Item();
                        item.setId(jsonObject.getString("tag_id"));
                        item.setTitle(jsonObject.getString("tag_title"));
                        item.setIcon(R.drawable.ic_tags);
                        if (prev_selected.contains(String.valueOf(item.getId())))
                            item.setChecked(true);

                        Log.i("id", jsonObject.getString("tag_id"));
                        Log.i("title", jsonObject.getString("tag_title"));

                        item_list.add(item);
                        layout_items.addView(generateListView(this, item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals("users")) {
                try {
                    JSONArray array = new JSONArray(json_list);
                    item_list = new ArrayList<>(array.length());

                    layout_items.removeAllViews();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        Item item = new Item();
                        item.setId(jsonObject.getString("user_id"));
                        item.setTitle(jsonObject.getString("name"));
                        // For users this path reads "name" and "department", and the department is
                        // shown as the row's detail line.
                        item.setDetail(jsonObject.getString("department"));
                        item.setIcon(R.drawable.ic_user_white);
                        if (prev_selected.contains(String.valueOf(item.getId())))
                            item.setChecked(true);

                        Log.i("id", jsonObject.getString("user_id"));
                        Log.i("title", jsonObject.getString("user_title"));

                        item_list.add(item);
                        layout_items.addView(generateListView(this, item));
                    }
                    Log.i("list_size", String.valueOf(item_list.size()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the same checkable row as generateListView, bound to the given Item.
     */
    private View generateUserView(Context context, final Item item) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layout_item_multi_select, null);

        final LinearLayout layout_main_list = rowView.findViewById(R.id.layout_main_list);

        ImageView icon_list = layout_main_list.findViewById(R.id.icon_list);
        icon_list.setImageResource(item.getIcon());

        TextView txt_title = layout_main_list.findViewById(R.id.txt_title);
        txt_title.setText(item.getTitle());

        if (item.getDetail() != null && !item.getDetail().equals("")) {
            TextView txt_detail = layout_main_list.findViewById(R.id.txt_detail);
            txt_detail.setText(item.getDetail());
            txt_detail.setVisibility(View.VISIBLE);
        }

        final ImageView icon_check = layout_main_list.findViewById(R.id.icon_check);
        icon_check.setImageResource(item.isChecked() ? R.drawable.ic_check_completed : R.drawable.ic_check_pending);


        layout_main_list.setTag(new String[]{String.valueOf(item.getId()), String.valueOf(item.getTitle())});
        layout_main_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setChecked(!item.isChecked());
                icon_check.setImageResource(item.isChecked() ? R.drawable.ic_check_completed : R.drawable.ic_check_pending);
            }
        });

        return rowView;
    }

    /**
     * Inflates one checkable row for an Item. The check icon reflects item.isChecked() at build
     * time, and the click listener keeps the Item and the icon in step.
     */
    private View generateListView(Context context, final Item item) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layout_item_multi_select, null);

        final LinearLayout layout_main_list = rowView.findViewById(R.id.layout_main_list);

        ImageView icon_list = layout_main_list.findViewById(R.id.icon_list);
        icon_list.setImageResource(item.getIcon());

        TextView txt_title = layout_main_list.findViewById(R.id.txt_title);
        txt_title.setText(item.getTitle());

        // The detail line is only filled and made visible when the Item has a non-empty detail;
        // otherwise the layout's default visibility stays.
        if (item.getDetail() != null && !item.getDetail().equals("")) {
            TextView txt_detail = layout_main_list.findViewById(R.id.txt_detail);
            txt_detail.setText(item.getDetail());
            txt_detail.setVisibility(View.VISIBLE);
        }

        final ImageView icon_check = layout_main_list.findViewById(R.id.icon_check);
        icon_check.setImageResource(item.isChecked() ? R.drawable.ic_check_completed : R.drawable.ic_check_pending);


        // Stores the id and title on the row as a two-element array. String.valueOf turns a null
        // title into "null".
        layout_main_list.setTag(new String[]{String.valueOf(item.getId()), String.valueOf(item.getTitle())});
        layout_main_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the shared Item, so getCheckedItems and any later rebuilt row see the
                // change.
                item.setChecked(!item.isChecked());
                icon_check.setImageResource(item.isChecked() ? R.drawable.ic_check_completed : R.drawable.ic_check_pending);
            }
        });

        return rowView;
    }

    /**
     * Builds a removable row whose container view id is the item's id parsed as an int. The id
     * must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
     */
    private View getRowItem(Context context, RowLayout layout_items_row, String id, String title, String other) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layout_items_list_row, null);

        LinearLayout layout_item = rowView.findViewById(R.id.layout_item);
        layout_item.setId(Integer.parseInt(id));

        final TextView txt_title = layout_item.findViewById(R.id.txt_title);
        txt_title.setText(title);

        ImageButton btn_remove = layout_item.findViewById(R.id.btn_remove);
        btn_remove.setTag(new String[]{id, other});
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] array_info = (String[]) view.getTag();
                String id = array_info[0];
                String other = array_info[1];
                Log.i("id", id);

                // Finds the row again through the view id assigned above and removes it from
                // layout_items_row.
                MultiCheckListActivity.this.layout_items_row.removeView(findViewById(Integer.parseInt(id)));
            }
        });

        return rowView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }

    /**
     * Returns a new list of the checked items in item_list order. It is empty when nothing is
     * checked or nothing was parsed.
     */
    public List<Item> getCheckedItems() {
        List<Item> resultList = new ArrayList<>();
        for (int i = 0; i < item_list.size(); i++) {
            if (item_list.get(i).isChecked())
                resultList.add(item_list.get(i));
        }
        return resultList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home item behaves like the back button in the toolbar: it cancels, adding a
        // message only when nothing is checked.
        if (id == android.R.id.home) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (getCheckedItems().size() == 0)
                bundle.putString("message", "No " + item_type + " selected");
            intent.putExtras(bundle);

            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        } else if (id == R.id.action_done) {
            List<Item> list = getCheckedItems();
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                result.add(String.valueOf(list.get(i).getId()));
            }

            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("result", result);
            resultIntent.putExtras(bundle);

            setResult(RESULT_OK, resultIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private class LongOperation extends AsyncTask<String, Void, ArrayList<Item>> {

        /**
         * Only assigned when progress_show is true. The HUD is not cancellable, so it stays until
         * onPostExecute dismisses it.
         */
        KProgressHUD progressHUD;

        @Override
        protected void onPreExecute() {
            if (progress_show) {
                progressHUD = KProgressHUD.create(MultiCheckListActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(1)
                        .setDimAmount(0.5f)
                        .show();
            }

            // Clears existing rows on the UI thread before the background parse, so onPostExecute
            // starts from an empty container.
            layout_items.removeAllViews();
        }

        @Override
        protected ArrayList<Item> doInBackground(String... strings) {
            if (!json_list.equals("")) {
                if (tag.equals("tags")) {
                    try {
                        JSONArray array = new JSONArray(json_list);
                        item_list = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Item item = new Item();
                            item.setId(jsonObject.getString("tag_id"));
                            item.setTitle(jsonObject.getString("tag_title"));
                            item.setIcon(R.drawable.ic_tags);
                            if (prev_selected.contains(String.valueOf(item.getId())))
                                item.setChecked(true);

                            Log.i("id", jsonObject.getString("tag_id"));
                            Log.i("title", jsonObject.getString("tag_title"));

                            item_list.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals("services")) {
                    try {
                        JSONArray array = new JSONArray(json_list);
                        item_list = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Item item = new Item();
                            // Services and officers both read "id" and "title". Tags read "tag_id"
                            // and "tag_title". Users read "user_id" and "user_title".
                            item.setId(jsonObject.getString("id"));
                            item.setTitle(jsonObject.getString("title"));
                            item.setIcon(R.drawable.ic_services);
                            if (prev_selected.contains(String.valueOf(item.getId())))
                                item.setChecked(true);

                            Log.i("id", jsonObject.getString("id"));
                            Log.i("title", jsonObject.getString("title"));

                            item_list.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals("officers")) {
                    try {
                        JSONArray array = new JSONArray(json_list);
                        item_list = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setTitle(jsonObject.getString("title"));
                            item.setIcon(R.drawable.ic_user_white);
                            if (prev_selected.contains(String.valueOf(item.getId())))
                                item.setChecked(true);

                            Log.i("id", jsonObject.getString("id"));
                            Log.i("title", jsonObject.getString("title"));

                            item_list.add(item);
                        }
                        Log.i("list_size", String.valueOf(item_list.size()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals("users")) {
                    try {
                        JSONArray array = new JSONArray(json_list);
                        item_list = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Item item = new Item();
                            item.setId(jsonObject.getString("user_id"));
                            item.setTitle(jsonObject.getString("user_title"));
                            item.setIcon(R.drawable.ic_user_white);
                            if (prev_selected.contains(String.valueOf(item.getId())))
                                item.setChecked(true);

                            Log.i("id", jsonObject.getString("user_id"));
                            Log.i("title", jsonObject.getString("user_title"));

                            item_list.add(item);
                        }
                        Log.i("list_size", String.valueOf(item_list.size()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the field itself, so onPostExecute renders the same Item objects that
            // getCheckedItems and search read later.
            return item_list;
        }

        @Override
        protected void onPostExecute(ArrayList<Item> items) {
            // Runs on the UI thread, adding one row per item in list order.
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                layout_items.addView(generateListView(MultiCheckListActivity.this, item));
            }

            // Dismisses the HUD only if onPreExecute created it, matching the same flag.
            if (progress_show) {
                progressHUD.dismiss();
            }
        }
    }

    /**
     * Builds the row for a single item and appends it to layout_items, unless a later text change
     * has rebuilt the list since the task was created. Each search match starts
     * its own task, so every row is added in a separate onPostExecute.
     */
    private class SearchOperation extends AsyncTask<Item, Void, View> {

        /**
         * The field initializer runs when afterTextChanged creates the task. For example, after
         * typing "a" then "ab", tasks from "a" hold 1 while the counter is 2, so their rows are
         * dropped.
         */
        private final int generation = search_generation;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected View doInBackground(Item... items) {
            // Only the first argument is used; every caller passes exactly one Item.
            Item item = items[0];
            View layout = generateListView(MultiCheckListActivity.this, item);
            return layout;
        }

        @Override
        protected void onPostExecute(View layout) {
            // Checked on the UI thread against the current counter, so rows from a superseded
            // search never reach layout_items.
            if (generation != search_generation) {
                return;
            }
            layout_items.addView(layout);
        }
    }
}
