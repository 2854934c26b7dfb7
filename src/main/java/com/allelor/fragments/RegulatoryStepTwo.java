/*
 * State lives in three id-to-title maps, two parent-to-children multimaps and three picked ids.
 * The load chain fills the maps, and each picker reads the multimap under the id picked one level
 * up, so choices must go bazar, then market, then shop, and a pick higher up resets everything
 * below it. Every request goes through post, which drops replies arriving after detach. List-load
 * failures go to the error panel, while business-item failures only raise a crouton.
 * validate_fields and the three panel methods are public so the host activity can use them.
 */
package com.allelor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.data.BusinessItem;
import com.allelor.kpgov.NewRegulatoryInspectionActivity;
import com.allelor.kpgov.R;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of NewRegulatoryInspectionActivity: the inspected shop, picked as bazar, then market,
 * then shop, and the shop's business items that were checked. It loads bazars, markets and shops
 * (in that order) and then shows the host's step-two buttons.
 */
public class RegulatoryStepTwo extends Fragment {

    /**
     * Base address: post appends each endpoint path, such as "bazars" or "shop/list", to it.
     */
    private static final String URL_INSPECTIONS = "https://inspections.portal.example/api/inspectionsv2/";

    /**
     * The crouton currently shown, kept so the next showCrouton can cancel it first.
     */
    private Crouton crouton;
    /**
     * Container view in which croutons are displayed.
     */
    private RelativeLayout crouton_view;
    private LinearLayout layout_error, layout_progress;
    private LinearLayout layout_main_step_two, layout_business_items;
    private TextView txtError, txt_bazar, txt_market, txt_shop;
    /**
     * Read by userParams for the user id, so it must be set before any request is made.
     */
    private SharedPreferences pref;

    /**
     * The list_* maps go from server id (as a string) to title. bazar_market and market_shop map a
     * parent id to its children's ids. The picked ids are null until chosen.
     */
    private LinkedHashMap<String, String> list_bazar = new LinkedHashMap<>();
    /**
     * A LinkedHashMap keeps server order for the bazar picker. A repeated id overwrites its title
     * but keeps its first position.
     */
    private LinkedHashMap<String, String> list_markets = new LinkedHashMap<>();
    private LinkedHashMap<String, String> list_shop = new LinkedHashMap<>();
    /**
     * ArrayListMultimap keeps each parent's child ids in arrival order. get on a parent with no
     * children returns an empty collection, never null, which pick turns into the "No ... found"
     * crouton.
     */
    private Multimap<String, String> bazar_market = ArrayListMultimap.create();
    private Multimap<String, String> market_shop = ArrayListMultimap.create();
    /**
     * show_market, show_shop and validate_fields test these for null to enforce the pick order.
     */
    private String bazar_id, market_id, shop_id;

    /**
     * Replaced rather than cleared whenever the shop changes. Its identity is what lets
     * get_business_items drop replies meant for an earlier shop.
     */
    private List<BusinessItem> businessItemList = new ArrayList<>();

    public RegulatoryStepTwo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_regulatory_step_two, container, false);

        // Must come before getData below, because userParams reads the user id from pref.
        pref = getActivity().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        crouton_view = (RelativeLayout) layoutView.findViewById(R.id.crouton_layout);
        layout_error = (LinearLayout) layoutView.findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) layoutView.findViewById(R.id.layout_progress);
        Button btnRetry = (Button) layoutView.findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole chain from bazars, and getData clears every list first.
                getData();
            }
        });
        txtError = (TextView) layoutView.findViewById(R.id.error_text);
        layout_main_step_two = (LinearLayout) layoutView.findViewById(R.id.layout_main_step_two);
        layout_business_items = (LinearLayout) layoutView.findViewById(R.id.layout_business_items);
        txt_bazar = (TextView) layoutView.findViewById(R.id.txt_bazar);
        txt_market = (TextView) layoutView.findViewById(R.id.txt_market);
        txt_shop = (TextView) layoutView.findViewById(R.id.txt_shop);

        // Each row and its arrow button open the same picker.
        View.OnClickListener pickerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.layout_bazar || id == R.id.btn_drop_bazar) {
                    show_bazar();
                } else if (id == R.id.layout_market || id == R.id.btn_drop_market) {
                    show_market();
                } else {
                    // Only the six ids registered below get this listener, so the two left over,
                    // the shop row and its arrow button, land here.
                    show_shop();
                }
            }
        };
        int[] pickers = {R.id.layout_bazar, R.id.btn_drop_bazar, R.id.layout_market, R.id.btn_drop_market,
                R.id.layout_shop, R.id.btn_drop_shop};
        for (int picker : pickers) {
            layoutView.findViewById(picker).setOnClickListener(pickerListener);
        }

        // Called last, after every view is found, because showProgress and the reply handlers
        // touch these layouts.
        getData();

        return layoutView;
    }

    /**
     * Load chain: bazars, then markets, then shops; the form is shown once the shops arrive. Any
     * failure shows the error panel with Retry.
     */
    private void getData() {
        // Hides the form while loading, so no picker can be opened on half-filled lists.
        showProgress();
        // Clearing is needed on Retry. ArrayListMultimap keeps duplicates, so reloading without
        // clearing would list every market and shop twice in the pickers.
        list_bazar.clear();
        list_markets.clear();
        list_shop.clear();
        bazar_market.clear();
        market_shop.clear();
        // Expects an object whose "bazars" array holds items with id and title.
        post("bazars", userParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray bazars = new JSONObject(response).getJSONArray("bazars");
                    for (int i = 0; i < bazars.length(); i++) {
                        JSONObject obj = bazars.getJSONObject(i);
                        // An int id such as 7 becomes the key "7". pick parses it back with
                        // Integer.parseInt when building the dialog items.
                        list_bazar.put(String.valueOf(obj.getInt("id")), obj.getString("title"));
                    }
                    // Markets are requested only after bazars parse, so any failure stops the
                    // chain at that point.
                    get_markets();
                } catch (JSONException e) {
                    // A malformed reply or a missing key ends in the same error panel as a network
                    // failure.
                    e.printStackTrace();
                    load_failed();
                }
            }
        }, loadErrorListener);
    }

    private void get_markets() {
        post("markets", userParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray markets = new JSONObject(response).getJSONArray("markets");
                    for (int i = 0; i < markets.length(); i++) {
                        JSONObject obj = markets.getJSONObject(i);
                        // The market's own id, used both as its key in list_markets and as a child
                        // entry under its bazar.
                        String id = String.valueOf(obj.getInt("id"));
                        list_markets.put(id, obj.getString("title"));
                        // A market without a bazar cannot be reached from the bazar picker.
                        if (!obj.isNull("bazar")) {
                            bazar_market.put(String.valueOf(obj.getJSONObject("bazar").getInt("id")), id);
                        }
                    }
                    // Shops are loaded last, and only they reveal the form.
                    get_shops();
                } catch (JSONException e) {
                    e.printStackTrace();
                    load_failed();
                }
            }
        }, loadErrorListener);
    }

    private void get_shops() {
        post("shop/list", userParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    // An error flag from the server is treated like a connection failure.
                    if (resObj.getBoolean("error")) {
                        load_failed();
                        return;
                    }
                    JSONArray shops = resObj.getJSONArray("data");
                    for (int i = 0; i < shops.length(); i++) {
                        JSONObject obj = shops.getJSONObject(i);
                        String id = String.valueOf(obj.getInt("id"));
                        list_shop.put(id, obj.getString("title"));
                        // Each shop must carry a market object. If it is missing or null,
                        // getJSONObject throws and the whole load fails.
                        market_shop.put(String.valueOf(obj.getJSONObject("market").getInt("id")), id);
                    }
                    // Shown only once all three lists are filled. The next line casts the host, so
                    // this fragment must live in NewRegulatoryInspectionActivity.
                    showAddForm();
                    ((NewRegulatoryInspectionActivity) getActivity()).show_step_two_btns();
                } catch (JSONException e) {
                    e.printStackTrace();
                    load_failed();
                }
            }
        }, loadErrorListener);
    }

    /**
     * Loads the checklist of the picked shop: the reply's "items" object holds an "items" array of
     * {id, title}. Each item starts unchecked.
     */
    private void get_business_items() {
        // Clears the old checklist at once, so checks from the previous shop never show beside the
        // new one.
        layout_business_items.removeAllViews();
        businessItemList = new ArrayList<>();
        // Captures this request's list. If the user picks another shop or resets the shop before
        // the reply, businessItemList is a different object and the late reply is ignored. For
        // example, pick shop A, then shop B: A's reply sees its list is no longer current and
        // returns.
        final List<BusinessItem> requestList = businessItemList;
        Map<String, String> params = new HashMap<>();
        // Non-null here, because this runs only from the shop pick callback.
        params.put("shop_id", shop_id);
        post("regulatory/inspections/business_items_history", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (requestList != businessItemList) {
                    return;
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    // This endpoint reports success as the int 1, unlike the error boolean of
                    // shop/list.
                    if (jObj.getInt("success") != 1) {
                        showCrouton(R.color.not_connected, "Unable to get business items, try again");
                        return;
                    }
                    // The array sits two levels down: the "items" object holds the "items" array.
                    JSONArray items = jObj.getJSONObject("items").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject obj = items.getJSONObject(i);
                        // Final so the checkbox listener can capture the same object that is
                        // stored in the list.
                        final BusinessItem businessItem = new BusinessItem();
                        businessItem.setId(obj.getInt("id"));
                        businessItem.setTitle(obj.getString("title"));
                        businessItemList.add(businessItem);
                        CheckBox checkBox = new CheckBox(getActivity());
                        checkBox.setText(businessItem.getTitle());
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Mirrors every toggle into the stored item, so businessItemList
                                // always reflects the visible checks.
                                businessItem.setCheck(isChecked);
                            }
                        });
                        layout_business_items.addView(checkBox);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showCrouton(R.color.not_connected, "Unable to get business items, try again");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a crouton: the form stays up, and picking the shop again reissues this
                // request.
                showCrouton(R.color.not_connected, "Unable to get business items, try again");
            }
        });
    }

    private Map<String, String> userParams() {
        // A fresh map on each call. An unset user id is sent as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
        return params;
    }

    /**
     * POSTs params to URL_INSPECTIONS + path. Replies that arrive after the fragment has left its
     * activity are dropped.
     */
    private void post(String path, final Map<String, String> params, final Response.Listener<String> listener,
                      final Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_INSPECTIONS + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isAdded guards the listeners, which use getActivity and views that are gone
                // after detach. A null body is dropped silently.
                if (response != null && isAdded()) {
                    Log.i("response", response);
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failures after detach are only logged, not shown.
                if (isAdded()) {
                    errorListener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so params is sent as it is at
                // that moment.
                Log.i("params", params.toString());
                return params;
            }
        };
        // Not cached, so each load fetches current lists.
        stringRequest.setShouldCache(false);
        // 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shared by the three list loads. As a field initializer it is already set when onCreateView
     * first calls getData.
     */
    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            load_failed();
        }
    };

    private void load_failed() {
        // Shows both the error panel with Retry and a crouton with the same text.
        showError("Unable to connect");
        showCrouton(R.color.not_connected, "Unable to connect");
    }

    /**
     * Opens a searchable list of the given ids with their titles, or a crouton when there are none.
     */
    private void pick(String what, Collection<String> ids, Map<String, String> titles, OnSearchItemSelected onSelected) {
        List<SearchListItem> items = new ArrayList<>();
        for (String id : ids) {
            // The ids come from getInt, so they always parse. For markets and shops the title
            // comes from the matching list map.
            items.add(new SearchListItem(Integer.parseInt(id), titles.get(id)));
        }
        if (items.isEmpty()) {
            // For example, what "Market" gives "No market found", and the dialog title below
            // becomes "Select Market".
            showCrouton(R.color.not_connected, "No " + what.toLowerCase() + " found");
            return;
        }
        SearchableDialog searchableDialog = new SearchableDialog(getActivity(), items, "Select " + what);
        searchableDialog.setOnItemSelected(onSelected);
        searchableDialog.show();
    }

    private void show_bazar() {
        pick("Bazar", list_bazar.keySet(), list_bazar, new OnSearchItemSelected() {
            @Override
            public void onClick(int position, SearchListItem searchListItem) {
                // The int id turns back into the string key used by bazar_market.
                bazar_id = String.valueOf(searchListItem.getId());
                txt_bazar.setText(searchListItem.getTitle());
                // A new bazar invalidates the market, the shop and its checklist.
                market_id = null;
                txt_market.setText("Select market");
                clear_shop();
            }
        });
    }

    private void show_market() {
        if (bazar_id == null) {
            Toast.makeText(getActivity(), "Select bazar first", Toast.LENGTH_LONG).show();
            return;
        }
        // Only markets filed under the picked bazar are offered. A bazar with none gives the "No
        // market found" crouton.
        pick("Market", bazar_market.get(bazar_id), list_markets, new OnSearchItemSelected() {
            @Override
            public void onClick(int position, SearchListItem searchListItem) {
                market_id = String.valueOf(searchListItem.getId());
                txt_market.setText(searchListItem.getTitle());
                // Picking any market, even the same one again, resets the shop and its checklist.
                clear_shop();
            }
        });
    }

    private void show_shop() {
        if (market_id == null) {
            Toast.makeText(getActivity(), "Select market first", Toast.LENGTH_LONG).show();
            return;
        }
        pick("Shop", market_shop.get(market_id), list_shop, new OnSearchItemSelected() {
            @Override
            public void onClick(int position, SearchListItem searchListItem) {
                shop_id = String.valueOf(searchListItem.getId());
                txt_shop.setText(searchListItem.getTitle());
                // Every shop pick, even of the same shop, reloads the checklist with all items
                // unchecked.
                get_business_items();
            }
        });
    }

    private void clear_shop() {
        shop_id = null;
        txt_shop.setText("Select shop");
        // A new list object makes any in-flight items reply for the old shop fail the identity
        // check and be dropped.
        businessItemList = new ArrayList<>();
        layout_business_items.removeAllViews();
    }

    private void showCrouton(int color, String message) {
        // This local name hides the field, so the field is reached below through
        // this.crouton_view.
        View crouton_view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) crouton_view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = (TextView) crouton_view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);
        // Cancels the previous crouton so messages replace one another instead of queuing.
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(getActivity(), crouton_view, this.crouton_view);
        crouton.show();
    }

    /**
     * showProgress, showError and showAddForm each leave exactly one of the three panels visible.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.GONE);
    }

    public void showError(String message) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);
        layout_main_step_two.setVisibility(View.GONE);
    }

    public void showAddForm() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_main_step_two.setVisibility(View.VISIBLE);
    }

    /**
     * True when bazar, market and shop are picked; otherwise a toast names the first missing one.
     */
    public boolean validate_fields() {
        // The first null in the order bazar, market, shop names the toast. For example, with only
        // a bazar picked it shows "Select market". Checked business items are not required.
        String missing = bazar_id == null ? "Select bazar" : market_id == null ? "Select market"
                : shop_id == null ? "Select shop" : null;
        if (missing != null) {
            Toast.makeText(getActivity(), missing, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
