/*
 * Shows a district inspection dashboard. onCreate wires the toolbar buttons, navigation drawer,
 * floating action menu and retry and refresh buttons, then calls getData. getData POSTs a user id
 * through the Volley queue and hands the JSON reply to parseJsonFeed, which fills the count views.
 * showProgress, showError, showEmpty and showList each leave exactly one of four layouts visible.
 * A non-empty user_id from the launching intent hides the floating menu, settings action and
 * drawer, and makes two dashboard tiles open lists for that user.
 */
package com.allelor.kpgov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.allelor.custom_views.CustomTypefaceSpan;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
  /**
   * Opened and closed by the settings button and the settings menu action; locked closed when
   * user_id is given.
   */
  DrawerLayout drawer;
  private ScrollView scrollView;
  /**
   * Holds the last crouton shown, so showCrouton can cancel it before showing a new one.
   */
  private Crouton crouton;
  private RelativeLayout crouton_view;
  private TextView lbl_inspection;
  private RelativeLayout layout_actionBar;
  private ImageButton btn_menu_actionBar;
  private ImageButton btn_setting_actionBar;
  private TextView title_actionBar;
  private TextView subtitle_actionBar;
  private SwipeRefreshLayout refreshLayout;

  private LinearLayout layout_error;
  private LinearLayout layout_progress;
  private LinearLayout layout_empty;
  private LinearLayout layout_dashboard_inspection;
  private Button btnRetry;
  private Button btnRefresh;
  private TextView txtError;
  private ImageView error_icon;
  private ImageView empty_icon;
  /**
   * Read in getParams for the fallback user id, so it must be set before the first getData call.
   */
  private SharedPreferences pref;

  private FloatingActionButton fab_btn_shop;
  private FloatingActionButton fab_btn_market;
  private FloatingActionButton fab_btn_bazar;
  private FloatingActionButton fab_btn_new_regulatory_inspection;
  private FloatingActionButton fab_btn_new_facility_function;
  private FloatingActionMenu fab_menu_inspection_config;
  /**
   * Stays empty unless the launching intent carries "user_id". onCreate, parseJsonFeed,
   * onCreateOptionsMenu and onNavigationItemSelected all branch on whether it is empty.
   */
  private String user_id="";

  /**
   * These two tiles get a click listener and selector background only in onCreate's non-empty
   * user_id branch.
   */
  private LinearLayout btn_regulatory_functions;
  private LinearLayout btn_administrative_inspection;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_inspection);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    drawer = (DrawerLayout) findViewById(R.id.drawer_layout_inspection);
    btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
    btn_setting_actionBar = (ImageButton) findViewById(R.id.btn_setting_actionBar);
    // Toggles the left drawer: opens it when closed, closes it when open.
    btn_setting_actionBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!drawer.isDrawerOpen(Gravity.LEFT)) {
          drawer.openDrawer(Gravity.LEFT);
        } else {
          drawer.closeDrawer(Gravity.LEFT);
        }
      }
    });
    // The menu button finishes the activity rather than opening a menu, returning to the screen
    // below it.
    btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
    subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);


    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    setUpFont_menuItem(navigationView);
    navigationView.setNavigationItemSelectedListener(this);
    pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
    scrollView = (ScrollView) findViewById(R.id.scrollablContent);

    // Swipe-to-refresh is enabled only while the content is scrolled to the very top. Otherwise a
    // downward drag inside scrolled content would start a refresh instead of scrolling back up.
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        if (scrollView.getScrollY() == 0)
          refreshLayout.setEnabled(true);
        else
          refreshLayout.setEnabled(false);

      }
    });

    lbl_inspection = ((TextView) findViewById(R.id.lbl_inspection));

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
    refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
    // Setting refreshing to true before getData makes getData skip showProgress, so the current
    // layout stays visible under the spinner.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshLayout.setRefreshing(true);
        getData();
      }
    });
    // Extras are optional, and user_id falls back to an empty string when absent. A "title" of
    // "north" makes the label read "DISTRICT DASHBOARD (NORTH)".
    Bundle b = getIntent().getExtras();
    if (b != null) {
      user_id = b.getString("user_id", "");
      if (b.containsKey("title"))
        lbl_inspection.setText("DISTRICT DASHBOARD (" + b.getString("title").toUpperCase() + ")");
    }

    layout_error = (LinearLayout) findViewById(R.id.layout_error);
    layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
    layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
    // Retry on the error layout and refresh on the empty layout both simply rerun getData.
    btnRetry = (Button) findViewById(R.id.error_retry);
    btnRetry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getData();
      }
    });
    btnRefresh = (Button) findViewById(R.id.empty_refresh);
    btnRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getData();
      }
    });
    txtError = (TextView) findViewById(R.id.error_text);
    empty_icon = (ImageView) findViewById(R.id.empty_icon);
    crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
    layout_dashboard_inspection = (LinearLayout) findViewById(R.id.layout_dashboard_inspection);
    fab_menu_inspection_config = (FloatingActionMenu) findViewById(R.id.fab_menu_inspection_config);

    // The bazar and market buttons open the same list activity and are told apart only by a true
    // boolean extra, "bazar" or "market". The floating menu is closed with animation first.
    fab_btn_bazar = (FloatingActionButton) findViewById(R.id.fab_btn_bazar);
    fab_btn_bazar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fab_menu_inspection_config.close(true);
        Intent intent = new Intent(InspectionActivity.this, InspectionExtraListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("bazar", true);
        intent.putExtras(b);
        startActivity(intent);
      }
    });
    fab_btn_market = (FloatingActionButton) findViewById(R.id.fab_btn_market);
    fab_btn_market.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fab_menu_inspection_config.close(true);
        Intent intent = new Intent(InspectionActivity.this, InspectionExtraListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("market", true);
        intent.putExtras(b);
        startActivity(intent);
      }
    });
    // Opens the shop list with a "shop" flag, the same extras the drawer's shop item sends.
    fab_btn_shop = (FloatingActionButton) findViewById(R.id.fab_btn_shop);
    fab_btn_shop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fab_menu_inspection_config.close(true);
        Intent intent = new Intent(InspectionActivity.this, ShopListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("shop", true);
        intent.putExtras(b);
        startActivity(intent);
      }
    });

    // These two buttons start their list activities with no extras, so no user_id is forwarded.
    // The floating menu they belong to is hidden whenever user_id is set.
    fab_btn_new_regulatory_inspection = (FloatingActionButton) findViewById(R.id.fab_btn_new_regulatory_function);
    fab_btn_new_regulatory_inspection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fab_menu_inspection_config.close(true);
        Intent intent = new Intent(InspectionActivity.this, RegulatoryFunctionListActivity.class);
        startActivity(intent);

      }
    });
    fab_btn_new_facility_function = (FloatingActionButton) findViewById(R.id.fab_btn_new_facility_function);
    fab_btn_new_facility_function.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fab_menu_inspection_config.close(true);
        Intent intent = new Intent(InspectionActivity.this, FacilityInspectionListActivity.class);
        startActivity(intent);
      }
    });

    btn_regulatory_functions = (LinearLayout) findViewById(R.id.btn_regulatory_functions);
    btn_administrative_inspection = (LinearLayout) findViewById(R.id.btn_administrative_functions);

    // With a user id passed in, the floating menu, settings button and drawer are disabled. The
    // regulatory and administrative tiles become the way to open each list, with the same user_id
    // forwarded as an extra.
    if(!user_id.isEmpty()){
      fab_menu_inspection_config.setVisibility(View.GONE);
      drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      btn_setting_actionBar.setVisibility(View.GONE);

      btn_regulatory_functions.setClickable(true);
      btn_regulatory_functions.setBackgroundResource(R.drawable.db_icon_selector);

      btn_administrative_inspection.setClickable(true);
      btn_administrative_inspection.setBackgroundResource(R.drawable.db_icon_selector);

      btn_regulatory_functions.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(InspectionActivity.this, RegulatoryFunctionListActivity.class);
          Bundle b = new Bundle();
          b.putString("user_id", user_id);
          intent.putExtras(b);
          startActivity(intent);
        }
      });
      btn_administrative_inspection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(InspectionActivity.this, FacilityInspectionListActivity.class);
          Bundle b = new Bundle();
          b.putString("user_id", user_id);
          intent.putExtras(b);
          startActivity(intent);
        }
      });
    }
    // Runs last, after every view field is assigned, because showProgress and the request
    // callbacks touch those views.
    getData();
  }

  private void initialize_dashboard() {

  }

  /**
   * Walks the top-level menu items and one level of their submenus. Each icon is tinted with
   * color_primary_new and each title is given the bold asset font.
   */
  private void setUpFont_menuItem(NavigationView nv) {

    Menu m = nv.getMenu();
    for (int i = 0; i < m.size(); i++) {
      MenuItem mi = m.getItem(i);

      //for applying a font to subMenu ...
      SubMenu subMenu = mi.getSubMenu();
      if (subMenu != null && subMenu.size() > 0) {
        for (int j = 0; j < subMenu.size(); j++) {
          MenuItem subMenuItem = subMenu.getItem(j);
          applyFontToMenuItem(subMenuItem, "fonts/Raleway-Bold.ttf");
          Drawable icon = subMenuItem.getIcon();
          if (icon != null) {
            // mutate gives this item its own drawable state, so the color filter does not spread
            // to other users of the same icon resource.
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.color_primary_new), PorterDuff.Mode.SRC_ATOP);
          }
        }
      }

      //tinting the icon and applying a font to menu item ...
      Drawable icon = mi.getIcon();
      if (icon != null) {
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.color_primary_new), PorterDuff.Mode.SRC_ATOP);
      }
      applyFontToMenuItem(mi, "fonts/Raleway-Bold.ttf");
    }
  }

  /**
   * Wraps the title in a span running from 0 to its full length, so the whole title takes the
   * typeface. The font file is loaded from assets again on every call.
   */
  private void applyFontToMenuItem(MenuItem mi, String fontName) {
    Typeface font = Typeface.createFromAsset(InspectionActivity.this.getAssets(), fontName);
    SpannableString mNewTitle = new SpannableString(mi.getTitle());
    mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    mi.setTitle(mNewTitle);
  }

  /**
   * Shows the progress layout unless a swipe refresh already shows a spinner. It then queues a
   * POST whose callbacks stop the spinner and lead to the dashboard, empty or error layout.
   */
  private void getData() {
    if (!refreshLayout.isRefreshing())
      showProgress();

    String google_url = "https://dashboard-api.example/api/inspectionsv2/dc-dashboard";

    Response.Listener<String> listener = new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        // The spinner is stopped before parsing, so it ends even if parsing falls into the error
        // layout.
        if (refreshLayout.isRefreshing())
          refreshLayout.setRefreshing(false);
        if (response != null) {
          Log.i("response", response);
          parseJsonFeed(response);
        }
      }
    };


    // Any network or HTTP failure stops the spinner and shows both the error layout and a red
    // "Unable to connect" crouton.
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
        if (refreshLayout.isRefreshing())
          refreshLayout.setRefreshing(false);
        showError("Unable to connect");
        showCrouton(R.color.not_connected, "Unable to connect");
      }
    };

    // getParams is called by Volley when it builds the body. An explicit user_id wins; otherwise
    // the id saved in preferences is sent, or an empty string if none was saved.
    StringRequest myRequest = new StringRequest(Request.Method.POST, google_url, listener, errorListener) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if(user_id.isEmpty())
          params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
        else
          params.put("user_id",user_id);
        Log.i("params", params.toString());
        return params;
      }
    };

    // With caching off, each call reaches the server. The first attempt waits 30000 ms, and
    // retries follow Volley's default retry count and backoff multiplier.
    myRequest.setShouldCache(false);
    int socketTimeout = 30000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    myRequest.setRetryPolicy(policy);
    AppController.getInstance().addToRequestQueue(myRequest);
  }


  /**
   * Any missing key or non-numeric value throws JSONException, which jumps to the catch. Views set
   * before the failing key keep their new text, but the error layout hides them.
   */
  private void parseJsonFeed(String response) {
    try {
      JSONObject jsonRootObject = new JSONObject(response);
      boolean error = jsonRootObject.getBoolean("error");
      // The floating menu is shown on every parsed reply, then hidden again when a user id was
      // passed in.
      fab_menu_inspection_config.setVisibility(View.VISIBLE);

      if(!user_id.isEmpty()){
        fab_menu_inspection_config.setVisibility(View.GONE);
      }
      // An "error" of false means "data" holds "regulatory" and "administrative" objects with the
      // counts. True leads to the empty layout.
      if (error == false) {

        JSONObject jsonObject_data = jsonRootObject.getJSONObject("data");

        JSONObject jsonObject_regulatory_inspection = jsonObject_data.getJSONObject("regulatory");
        JSONObject jsonObject_administrative_inspection = jsonObject_data.getJSONObject("administrative");

        int regulatory_inspection_total = jsonObject_regulatory_inspection.getInt("total_inspections");
        int administrative_inspection_total = jsonObject_administrative_inspection.getInt("total_inspections");

        TextView txt_total_inspections = (TextView) findViewById(R.id.txt_total_inspections);

        TextView txt_all_inspection_rf = (TextView) findViewById(R.id.txt_all_inspection_rf);
        TextView txt_all_inspection_af = (TextView) findViewById(R.id.txt_all_inspection_af);

        TextView txt_all_af = (TextView) findViewById(R.id.txt_all_af);
        TextView txt_af_entities = (TextView) findViewById(R.id.txt_af_entities);
        TextView txt_af_action_taken = (TextView) findViewById(R.id.txt_af_action_taken);

        TextView txt_all_rf = (TextView) findViewById(R.id.txt_all_rf);
        TextView txt_rf_firs = (TextView) findViewById(R.id.txt_rf_firs);
        TextView txt_rf_fine = (TextView) findViewById(R.id.txt_rf_fine);
        TextView txt_rf_imprisonment = (TextView) findViewById(R.id.txt_rf_imprisonment);
        TextView txt_rf_sealed = (TextView) findViewById(R.id.txt_rf_sealed);
        TextView txt_rf_warning = (TextView) findViewById(R.id.txt_rf_warning);
        TextView txt_total_shops = (TextView) findViewById(R.id.txt_total_shops);
        TextView txt_bazar_total = (TextView) findViewById(R.id.txt_bazar_total);
        TextView txt_market_total = (TextView) findViewById(R.id.txt_market_total);

        // Java adds the two ints before joining the suffix, so 3 and 4 give "7 Inspections". Above
        // 10000, for example 6000 + 5000 = 11000, the text is replaced by Utils.prettyCount alone,
        // without the suffix.
        txt_total_inspections.setText(regulatory_inspection_total + administrative_inspection_total + " Inspections");
        if (regulatory_inspection_total + administrative_inspection_total > 10000)
          txt_total_inspections.setText(Utils.prettyCount((regulatory_inspection_total + administrative_inspection_total)));

        // Each count below follows the same pattern: plain digits first, then prettyCount when the
        // value is strictly above 10000. A value of exactly 10000 keeps its plain digits.
        txt_all_inspection_rf.setText("" + regulatory_inspection_total);
        if (regulatory_inspection_total > 10000)
          txt_all_inspection_rf.setText(Utils.prettyCount(regulatory_inspection_total));

        txt_all_inspection_af.setText("" + administrative_inspection_total);
        if (administrative_inspection_total > 10000)
          txt_all_inspection_af.setText(Utils.prettyCount(administrative_inspection_total));

        // Unlike the total above, this label keeps its " Total Inspections" suffix after
        // prettyCount.
        txt_all_af.setText(administrative_inspection_total + " Total Inspections");
        if (administrative_inspection_total > 10000)
          txt_all_af.setText(Utils.prettyCount(administrative_inspection_total) + " Total Inspections");

        // The key is read up to three times, once for the text, once for the check and once for
        // prettyCount; each read can throw.
        txt_af_entities.setText("" + jsonObject_administrative_inspection.getInt("total_entities_inpected"));
        if (jsonObject_administrative_inspection.getInt("total_entities_inpected") > 10000)
          txt_af_entities.setText(Utils.prettyCount(jsonObject_administrative_inspection.getInt("total_entities_inpected")));

        txt_af_action_taken.setText("" + jsonObject_administrative_inspection.getInt("total_action_taken"));
        if (jsonObject_administrative_inspection.getInt("total_action_taken") > 10000)
          txt_af_action_taken.setText(Utils.prettyCount(jsonObject_administrative_inspection.getInt("total_action_taken")));


        txt_all_rf.setText(regulatory_inspection_total + " Total Inspections");
        if (regulatory_inspection_total > 10000)
          txt_all_rf.setText(Utils.prettyCount(regulatory_inspection_total) + " Total Inspections");

        txt_rf_firs.setText("" + jsonObject_regulatory_inspection.getInt("total_firs"));
        if (jsonObject_regulatory_inspection.getInt("total_firs") > 10000)
          txt_rf_firs.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_firs")));

        txt_rf_fine.setText("" + jsonObject_regulatory_inspection.getInt("total_fine"));
        if (jsonObject_regulatory_inspection.getInt("total_fine") > 10000)
          txt_rf_fine.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_fine")));

        txt_rf_imprisonment.setText("" + jsonObject_regulatory_inspection.getInt("total_imprisonment"));
        if (jsonObject_regulatory_inspection.getInt("total_imprisonment") > 10000)
          txt_rf_imprisonment.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_imprisonment")));

        txt_rf_sealed.setText("" + jsonObject_regulatory_inspection.getInt("total_sealed"));
        if (jsonObject_regulatory_inspection.getInt("total_sealed") > 10000)
          txt_rf_sealed.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_sealed")));

        txt_rf_warning.setText("" + jsonObject_regulatory_inspection.getInt("total_warning"));
        if (jsonObject_regulatory_inspection.getInt("total_warning") > 10000)
          txt_rf_warning.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_warning")));

        // The " Total Shops" suffix is dropped when prettyCount takes over, so 12000 shops show
        // only prettyCount's text.
        txt_total_shops.setText(jsonObject_regulatory_inspection.getInt("total_shops") + " Total Shops");
        if (jsonObject_regulatory_inspection.getInt("total_shops") > 10000)
          txt_total_shops.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_shops")));

        txt_bazar_total.setText("" + jsonObject_regulatory_inspection.getInt("total_bazars"));
        if (jsonObject_regulatory_inspection.getInt("total_bazars") > 10000)
          txt_bazar_total.setText((Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_bazars"))));

        txt_market_total.setText("" + jsonObject_regulatory_inspection.getInt("total_markets"));
        if (jsonObject_regulatory_inspection.getInt("total_markets") > 10000)
          txt_market_total.setText(Utils.prettyCount(jsonObject_regulatory_inspection.getInt("total_markets")));

        // Reached only after every view is filled, so the dashboard never appears half-updated
        // from this path.
        showList();

      } else {
        showEmpty(R.drawable.ic_db_inspection, "No Dashboard data found");
      }
    } catch (JSONException e) {

      e.printStackTrace();
      showError("Unable to connect");
      showCrouton(R.color.not_connected, "Unable to connect");
    }


  }

  /**
   * Inflates a fresh text view with the given background color. Any crouton still shown is
   * cancelled before the new one appears inside crouton_view, so messages do not queue up.
   */
  private void showCrouton(int color, String text) {
    LayoutInflater li = getLayoutInflater();
    View customView = li.inflate(R.layout.crouton_text_info, null);
    LinearLayout layoutCrouton = (LinearLayout) customView.findViewById(R.id.layoutCroutonText);
    layoutCrouton.setBackgroundColor(getResources().getColor(color));

    TextView txtInfo = (TextView) customView.findViewById(R.id.txtInfoCrouton);
    txtInfo.setText(text);

    if (crouton != null)
      crouton.cancel();
    crouton = Crouton.make(InspectionActivity.this, customView, crouton_view);
    crouton.show();
  }

  /**
   * Returns true when either the mobile or the Wi-Fi network is connected or connecting. A null
   * NetworkInfo for a type counts as not connected.
   */
  public boolean isConnected() {
    ConnectivityManager cm =
            (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    boolean isMobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
    boolean isWifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    return isMobileConnected || isWifiConnected;
  }

  /**
   * Each of the four show methods sets all four layouts, so whichever ran last decides alone what
   * is visible.
   */
  public void showProgress() {
    layout_progress.setVisibility(View.VISIBLE);
    layout_error.setVisibility(View.GONE);
    layout_dashboard_inspection.setVisibility(View.GONE);
    layout_empty.setVisibility(View.GONE);

  }

  public void showError(String text) {
    layout_progress.setVisibility(View.GONE);
    layout_error.setVisibility(View.VISIBLE);
    txtError.setText(text);
    layout_dashboard_inspection.setVisibility(View.GONE);
    layout_empty.setVisibility(View.GONE);
  }

  public void showEmpty(int icon_resource, String text) {
    layout_progress.setVisibility(View.GONE);
    layout_error.setVisibility(View.GONE);
    layout_dashboard_inspection.setVisibility(View.GONE);
    layout_empty.setVisibility(View.VISIBLE);
    empty_icon.setImageResource(icon_resource);
    // Clears any background on the icon, so only the given image resource shows.
    empty_icon.setBackgroundDrawable(null);
  }

  public void showList() {
    layout_progress.setVisibility(View.GONE);
    layout_error.setVisibility(View.GONE);
    layout_dashboard_inspection.setVisibility(View.VISIBLE);
    layout_empty.setVisibility(View.GONE);
  }


  /**
   * The settings action is hidden when user_id is set, matching the locked drawer.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.inspection_menu, menu);
    MenuItem item = menu.findItem(R.id.action_settings);
    if(!user_id.isEmpty()){
      item.setVisible(false);
    }else
      item.setVisible(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();

    // Home finishes the activity, and the settings action toggles the start drawer. Any other item
    // goes to the default handling.
    if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == R.id.action_settings) {
      if (!drawer.isDrawerOpen(Gravity.START)) {
        drawer.openDrawer(Gravity.START);
      } else {
        drawer.closeDrawer(Gravity.START);
      }
      return true;

    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each matching branch closes the drawer, then starts the same list activity and extras as the
   * floating buttons. The regulatory and facility items also forward user_id when it is set.
   * Returning true marks the tapped item as selected.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    if (id == R.id.nav_all_bazars) {
      drawer.closeDrawer(Gravity.START);
      Intent intent = new Intent(InspectionActivity.this, InspectionExtraListActivity.class);
      Bundle b = new Bundle();
      b.putBoolean("bazar", true);
      intent.putExtras(b);
      startActivity(intent);
    }
    if (id == R.id.nav_markets) {
      drawer.closeDrawer(Gravity.START);
      Intent intent = new Intent(InspectionActivity.this, InspectionExtraListActivity.class);
      Bundle b = new Bundle();
      b.putBoolean("market", true);
      intent.putExtras(b);
      startActivity(intent);
    }
    if (id == R.id.nav_shop) {
      drawer.closeDrawer(Gravity.START);
      Intent intent = new Intent(InspectionActivity.this, ShopListActivity.class);
      Bundle b = new Bundle();
      b.putBoolean("shop", true);
      intent.putExtras(b);
      startActivity(intent);
    }
    if (id == R.id.nav_regulatory_inspection) {
      drawer.closeDrawer(Gravity.START);
      Intent intent = new Intent(InspectionActivity.this, RegulatoryFunctionListActivity.class);
      if(!user_id.isEmpty()) {
        Bundle b = new Bundle();
        b.putString("user_id", user_id);
        intent.putExtras(b);
      }
      startActivity(intent);
    }
    if (id == R.id.nav_facility_inspection) {
      drawer.closeDrawer(Gravity.START);
      Intent intent = new Intent(InspectionActivity.this, FacilityInspectionListActivity.class);
      if(!user_id.isEmpty()) {
        Bundle b = new Bundle();
        b.putString("user_id", user_id);
        intent.putExtras(b);
      }
      startActivity(intent);
    }

    return true;
  }
}
