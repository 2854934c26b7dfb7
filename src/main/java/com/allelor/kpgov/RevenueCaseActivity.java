/*
 * Loads revenue case counts for the user whose id is stored in shared preferences and shows them
 * as a dashboard. The data comes from two chained Volley POST requests. onCreate wires the views
 * and calls getData. A successful counts response goes through parseJsonFeed, which fills the
 * personal and district sections and draws their rings, and then getData_pendency fetches the
 * pendency breakup. The four show* methods switch between the progress, error, empty and content
 * states; each one makes exactly one of those four layouts visible. Tapping a status tile opens
 * RevenueCaseListActivity with that status code and a title.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevenueCaseActivity extends AppCompatActivity {

	private RelativeLayout layout_actionBar;
	private ImageButton btn_menu_actionBar;
	private TextView title_actionBar;
	/**
	 * Holds the crouton currently on screen so that showCrouton can cancel it before showing the
	 * next message.
	 */
	private Crouton crouton;
	private SwipeRefreshLayout refreshLayout;
	private ScrollView scrollView;
	private LinearLayout layout_error, layout_empty, layout_progress, layout_revenue, layout_my_case,
			layout_district_division_case, layout_pendency_breakup;
	private Button btnRetry, btnRefresh;
	private TextView txtError;
	private ImageView emptyIcon;
	private RelativeLayout crouton_view;
	private DecoView my_cases_decorview, district_cases_decorview;
	/**
	 * Holds the user preferences; every request reads the user id from here, and the district
	 * heading reads the designation id.
	 */
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue_case);
		
		Toolbar toolbar = findViewById(R.id.toolbar);

		Bundle b = getIntent().getExtras();
		pref = getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
		layout_actionBar = findViewById(R.id.layout_actionBar);
		btn_menu_actionBar = findViewById(R.id.btn_menu_actionBar);
		title_actionBar = findViewById(R.id.title_actionBar);
		btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RevenueCaseActivity.this.finish();
			}

		});

		scrollView = findViewById(R.id.scrollablContent);

		// Swipe-to-refresh is enabled only while the content is scrolled to the very top, so a
		// downward drag inside scrolled content scrolls it back up instead of starting a reload.
		// refreshLayout is assigned further down, but this listener only runs on scroll events,
		// which come after onCreate has finished.
		scrollView.getViewTreeObserver()
				.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (scrollView.getScrollY() == 0)
							refreshLayout.setEnabled(true);
						else
							refreshLayout.setEnabled(false);

					}
				});

		refreshLayout = findViewById(R.id.swipe_home);
		refreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner stays on, so getData skips the full-screen progress layout and
				// the content remains visible during the reload.
				refreshLayout.setRefreshing(true);
				getData();
			}
		});

		layout_error = findViewById(R.id.layout_error);
		layout_progress = findViewById(R.id.layout_progress);
		layout_empty = findViewById(R.id.layout_empty);
		btnRetry = findViewById(R.id.error_retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		btnRefresh = findViewById(R.id.empty_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		txtError = findViewById(R.id.error_text);
		emptyIcon = findViewById(R.id.empty_icon);

		crouton_view = findViewById(R.id.crouton_layout);

		my_cases_decorview = findViewById(R.id.mycases_decorview);

		district_cases_decorview = findViewById(R.id.districtcases_decorview);

		layout_revenue = findViewById(R.id.layout_revenue);
		layout_my_case = findViewById(R.id.layout_my_case);
		layout_pendency_breakup = findViewById(R.id.layout_pendency_breakup);
		layout_district_division_case = findViewById(R.id.layout_district_division_case);
		// Starts the first load as soon as every view field has been assigned; the request
		// callbacks use these fields.
		getData();

	}

	private void getData() {
		// A pull-to-refresh already shows its own spinner, so the progress layout is shown only
		// for the first load and for retry or refresh button presses.
		if (!refreshLayout.isRefreshing())
			showProgress();

		StringRequest strReq = new StringRequest(Method.POST,
				"https://portal.example/api/revts/my-cases-counts",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stops the swipe spinner before parsing, whether or not the data turns
						// out to be usable.
						if (refreshLayout.isRefreshing())
							refreshLayout.setRefreshing(false);

						if (response != null) {
							// The pendency request is sent only after the counts have been parsed,
							// so both requests are never in flight at the same time from one load.
							parseJsonFeed(response);
							getData_pendency();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Stops the swipe spinner on failure; calling setRefreshing(false) when no
						// refresh is running has no visible effect.
						refreshLayout.setRefreshing(false);
						showError("Unable to connect");
						showCrouton(R.color.not_connected,
								"Unable to connect");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				// If no user id is stored, an empty ipms_id is posted and the server's reply
				// decides what is shown.
				params.put("ipms_id",
						pref.getString(UserDetails.USER_ID_ATS, ""));
				Log.i("params", params.toString());

				return params;
			}

		};

		// Caching is turned off so that every load and pull-to-refresh goes to the network and
		// never replays an earlier response.
		strReq.setShouldCache(false);

		// Uses a 30000 ms timeout and one retry with a backoff multiplier of 1.0. Volley adds
		// timeout times multiplier to the timeout on a retry, so the second attempt waits 60000
		// ms, about 90 s in the worst case.
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));

		// Adding request to the queue
		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * Fetches the four age buckets of pending cases for the same user and fills the breakup
	 * section. Failures here only show a crouton and leave the counts dashboard as it is.
	 */
	private void getData_pendency() {
		// Creating volley request for the pendency breakup data
		StringRequest strReq = new StringRequest(Method.POST,
				"https://portal.example/api/revts/my-pendency-breakup",
				new Response.Listener<String>() {

					@Override
					public void onResponse(
							String response) {
						if (response != null) {
							Log.i("response", response);
							try {
								JSONObject responsee = new JSONObject(response);
								// When success is anything other than 1, nothing changes and the
								// breakup section keeps its current visibility.
								if (responsee.getInt("success") == 1) {
									JSONObject data_pendency = responsee
											.getJSONObject("data");

									// getString throws JSONException if any of the four keys is
									// missing, so a partial object shows the crouton and fills
									// none of the fields.
									String less_than_3 = data_pendency
											.getString("less_than_3_months");
									String grater_than_3 = data_pendency
											.getString("more_than_3_months");
									String grater_than_6 = data_pendency
											.getString("more_than_6_months");
									String grater_than_1_year = data_pendency
											.getString("more_than_1_year");

									TextView txt_case_pendency_one = findViewById(R.id.txt_case_pendency_one);
									TextView txt_case_pendency_two = findViewById(R.id.txt_case_pendency_two);
									TextView txt_case_pendency_three = findViewById(R.id.txt_case_pendency_three);
									TextView txt_case_pendency_four = findViewById(R.id.txt_case_pendency_four);

									txt_case_pendency_one.setText(less_than_3);
									txt_case_pendency_two.setText(grater_than_3);
									txt_case_pendency_three.setText(grater_than_6);
									txt_case_pendency_four
											.setText(grater_than_1_year);

									// Nothing in this class hides this section again, so after one
									// successful load it stays visible through later refreshes.
									layout_pendency_breakup.setVisibility(View.VISIBLE);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								showCrouton(R.color.not_connected,
										"Unable to get pendency break of cases");
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						error.printStackTrace();
						showCrouton(R.color.not_connected,
								"Unable to get pendency break of cases");
					}

				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("ipms_id",
						pref.getString(UserDetails.USER_ID_ATS, ""));
				Log.i("params", params.toString());

				return params;
			}

		};

		strReq.setShouldCache(false);

		strReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));

		// Adding request to the queue
		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * Parses the counts response into two sections, the user's own cases and the wider district or
	 * division cases. A section is shown only when its total is above zero. At the end the content
	 * is shown if at least one section is visible, and the empty state otherwise. Any missing key,
	 * wrong type, empty array or body that is not JSON lands in the catch block and shows the
	 * error state.
	 */
	private void parseJsonFeed(String response) {
		Log.i("response", response);
		try {
			JSONObject jobj = new JSONObject(response);
			// getInt also accepts a numeric string such as "1", and it throws if success is
			// absent.
			if (jobj.getInt("success") == 1) {

				// Made visible before parsing, but the show* call at the end decides the final
				// state of this layout.
				layout_revenue.setVisibility(View.VISIBLE);
				JSONObject dataObj = jobj
						.getJSONObject("data");
				JSONArray mycaans_array = dataObj.getJSONArray("myCounts");
				// Only the first element of myCounts is read; an empty array throws here and leads
				// to the error state.
				JSONObject mycases_object = mycaans_array.getJSONObject(0);
				// my cases data
				int my_cases_total = mycases_object.getInt("total");
				int my_cases_in_progress = mycases_object.getInt("inProgress");
				int my_cases_suspended = mycases_object.getInt("suspended");
				int my_cases_in_appeal = mycases_object.getInt("inAppeal");
				int my_cases_dispose_off = mycases_object.getInt("disposedOff");
				// With a zero total the section is hidden and no ring is drawn. The ring therefore
				// never gets an empty 0..0 range.
				if (my_cases_total > 0) {
					TextView txt_total_my_cases = findViewById(R.id.txt_total_my_cases);
					TextView txt_my_case_inprogress = findViewById(R.id.txt_my_case_inprogress);
					TextView txt_my_case_suspended = findViewById(R.id.txt_my_case_suspended);
					TextView txt_my_case_inappeal = findViewById(R.id.txt_my_case_inappeal);
					TextView txt_my_case_dispose_off = findViewById(R.id.txt_my_case_dispose_off);

					Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
					txt_total_my_cases.setTypeface(type);
					txt_total_my_cases.setText(String.valueOf(my_cases_total));
					txt_my_case_inprogress.setText(String
							.valueOf(my_cases_in_progress));
					txt_my_case_suspended.setText(String
							.valueOf(my_cases_suspended));
					txt_my_case_inappeal.setText(String
							.valueOf(my_cases_in_appeal));
					txt_my_case_dispose_off.setText(String
							.valueOf(my_cases_dispose_off));

					// For example, total 40 with disposedOff 10 shows "40" in the bold font and
					// makes this section visible before its ring is drawn.
					layout_my_case.setVisibility(View.VISIBLE);

					// my cases data onclick

					FrameLayout layout_my_case_inprogress = findViewById(R.id.layout_my_case_inprogress);
					FrameLayout layout_my_case_suspended = findViewById(R.id.layout_my_case_suspended);
					FrameLayout layout_my_case_inappeal_cases = findViewById(R.id.layout_my_case_inappeal_cases);
					FrameLayout layout_my_case_dispose_off = findViewById(R.id.layout_my_case_dispose_off);

					// The listeners are attached again on every successful load;
					// setOnClickListener replaces the previous one, so repeated refreshes do not
					// open the list more than once.
					layout_my_case_inprogress
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(RevenueCaseActivity.this,
											RevenueCaseListActivity.class);
									Bundle b = new Bundle();
									// The status code and title travel as String extras, and each
									// tile sends its own pair: 1 In-progress, 2 Suspended, 3
									// In-appeal, 4 Disposed-off.
									b.putString("status", "1");
									b.putString("title", "In-progress");

									i.putExtras(b);
									startActivity(i);

								}

							});

					layout_my_case_suspended
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(RevenueCaseActivity.this,
											RevenueCaseListActivity.class);
									Bundle b = new Bundle();
									b.putString("status", "2");
									b.putString("title", "Suspended");
									i.putExtras(b);
									startActivity(i);

								}

							});

					layout_my_case_inappeal_cases
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(RevenueCaseActivity.this,
											RevenueCaseListActivity.class);
									Bundle b = new Bundle();
									b.putString("status", "3");
									b.putString("title", "In-appeal");
									i.putExtras(b);
									startActivity(i);

								}

							});

					layout_my_case_dispose_off
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(RevenueCaseActivity.this,
											RevenueCaseListActivity.class);
									Bundle b = new Bundle();
									b.putString("status", "4");
									b.putString("title", "Disposed-off");
									i.putExtras(b);
									startActivity(i);

								}

							});

					// end my cases onclick
					dashboard_my_cases_status(my_cases_total, my_cases_dispose_off );

				} else
					layout_my_case.setVisibility(View.GONE);
				// end my cases data
				JSONArray district_cases_array = dataObj
						.getJSONArray("additional_counts");
				// Read the same way as myCounts, first element only; an empty additional_counts
				// array throws and also drops the already filled personal section into the error
				// state.
				JSONObject district_cases_object = district_cases_array
						.getJSONObject(0);
				// district cases data
				int district_cases_total = district_cases_object
						.getInt("total");
				int district_cases_in_progress = district_cases_object
						.getInt("inProgress");
				int district_cases_suspended = district_cases_object
						.getInt("suspended");
				int district_cases_in_appeal = district_cases_object
						.getInt("inAppeal");
				int district_cases_dispose_off = district_cases_object
						.getInt("disposedOff");
				if (district_cases_total > 0) {
					TextView txt_total_district_cases = findViewById(R.id.txt_total_district_cases);
					TextView txt_district_inprogress = findViewById(R.id.txt_district_inprogress);
					TextView txt_district_suspended = findViewById(R.id.txt_district_suspended);
					TextView txt_district_inappeal = findViewById(R.id.txt_district_inappeal);
					TextView txt_district_dispose_off = findViewById(R.id.txt_district_dispose_off);

					Typeface type = Typeface.createFromAsset(getAssets(),
							"fonts/Raleway-Bold.ttf");
					txt_total_district_cases.setTypeface(type);
					txt_total_district_cases.setText(String
							.valueOf(district_cases_total));
					txt_district_inprogress.setText(String
							.valueOf(district_cases_in_progress));
					txt_district_suspended.setText(String
							.valueOf(district_cases_suspended));
					txt_district_inappeal.setText(String
							.valueOf(district_cases_in_appeal));
					txt_district_dispose_off.setText(String
							.valueOf(district_cases_dispose_off));

					TextView txt_district_department = findViewById(R.id.txt_district_department);

					// Sets the heading from the stored designation id. Only the three listed ids
					// set text; any other id keeps whatever text the layout already has.
					if (pref.getString(
							UserDetails.USER_CURRENT_DESIGNATION_ID, "").equals(
							"8"))
						txt_district_department.setText("DEPARTMENT DASHBOARD");
					else if (pref.getString(
							UserDetails.USER_CURRENT_DESIGNATION_ID, "").equals(
							"129"))
						txt_district_department
								.setText("DIVISIONAL DASHBOARD");
					else if (pref.getString(
							UserDetails.USER_CURRENT_DESIGNATION_ID, "").equals(
							"39"))
						txt_district_department.setText("DISTRICT DASHBOARD");

					// Like the personal section, this one is shown only with a positive total,
					// which keeps the ring's range from being 0..0.
					layout_district_division_case.setVisibility(View.VISIBLE);
					dashboard_district_cases_status(district_cases_total,
							district_cases_dispose_off);
				} else
					layout_district_division_case.setVisibility(View.GONE);
				// end district cases data

				if (layout_my_case.getVisibility() == View.VISIBLE
						|| layout_district_division_case.getVisibility() == View.VISIBLE)
					showList();
				else
					showEmpty(R.drawable.ic_revts, "No data found");
			} else {
				// When success is not 1, showEmpty runs next and hides the whole layout_revenue
				// container, so this section is not seen even though it is set to visible.
				layout_district_division_case.setVisibility(View.VISIBLE);
				showEmpty(R.drawable.ic_revts, "No data found");
			}
		} catch (JSONException e) {
			// A parse failure is treated the same way as a network failure: it shows the error
			// layout with Retry and a crouton.
			e.printStackTrace();
			showError("Unable to connect");
			showCrouton(R.color.not_connected, "Unable to connect");
		}

	}

	/**
	 * Draws two arcs on the personal DecoView, both ranging from 0 to total. The grey track
	 * animates to the full total, and the coloured arc animates to the disposed count on top of
	 * it. With total 40 and disposed 10, the coloured arc fills a quarter of the ring. Callers
	 * pass only positive totals.
	 */
	public void dashboard_my_cases_status(float total_, float dispose_off) {
		// 32f / 1.6f makes the track width 20, one more than the 19 of the coloured arc, so a thin
		// edge of track shows around it.
		SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.gray_total_decoview))
				.setRange(0, total_, 0)
				.setLineWidth(32f / 1.6f)
				.setInitialVisibility(false).build();

		// Removes the series from the previous load so that refreshes do not stack extra rings.
		my_cases_decorview.deleteAll();
		int track_total = my_cases_decorview.addSeries(seriesItem);

		SeriesItem series = new SeriesItem.Builder(getResources().getColor(R.color.color_normal_task))
				.setRange(0, total_, 0)
				.setLineWidth(19f)
				.setInitialVisibility(false).build();

		int seriesIndex = my_cases_decorview.addSeries(series);

		// The track starts animating after 30 and the disposed arc after 80, so the disposed arc
		// fills over a full track.
		my_cases_decorview.addEvent(new DecoEvent.Builder(total_).setIndex(track_total).setDelay(30).build());
		my_cases_decorview.addEvent(new DecoEvent.Builder(dispose_off).setIndex(seriesIndex).setDelay(80).build());
	}

	/**
	 * Does the same drawing as dashboard_my_cases_status, using the district view with the
	 * district total and disposed count.
	 */
	public void dashboard_district_cases_status(float total_, float dispose_off) {
		SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.gray_total_decoview))
				.setRange(0, total_, 0)
				.setLineWidth(32f / 1.6f)
				.setInitialVisibility(false).build();

		district_cases_decorview.deleteAll();
		int track_total = district_cases_decorview.addSeries(seriesItem);

		SeriesItem series = new SeriesItem.Builder(getResources().getColor(R.color.color_normal_task))
				.setRange(0, total_, 0)
				.setLineWidth(19f)
				.setInitialVisibility(false).build();

		int seriesIndex = district_cases_decorview.addSeries(series);

		district_cases_decorview.addEvent(new DecoEvent.Builder(total_).setIndex(track_total).setDelay(30).build());
		district_cases_decorview.addEvent(new DecoEvent.Builder(dispose_off).setIndex(seriesIndex).setDelay(80).build());
	}

	/**
	 * Shows a coloured message bar inside crouton_view using a custom inflated layout. The colour
	 * is a color resource id and is resolved here.
	 */
	private void showCrouton(int colour, String message) {
		View view = getLayoutInflater().inflate(R.layout.crouton_text_info,
				null);

		LinearLayout layout_text = view.findViewById(R.id.layoutCroutonText);
		layout_text.setBackgroundColor(getResources().getColor(colour));

		TextView txtCrouton = view.findViewById(R.id.txtInfoCrouton);
		txtCrouton.setText(message);

		// Cancels the previous bar so that a new message replaces it right away instead of queuing
		// behind it; both requests can fail in a row.
		if (crouton != null) {
			crouton.cancel();
			crouton = null;
		}

		crouton = Crouton.make(this, view, crouton_view);
		crouton.show();
	}

	/**
	 * The toolbar's home or up item closes this screen, the same as the custom menu button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected or connecting.
	 * getNetworkInfo returns null on a device without that network type, which is why each one is
	 * null-checked.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobile != null && mobile.isConnectedOrConnecting()
				|| (wifi != null && wifi.isConnectedOrConnecting()))
			return true;
		else
			return false;
	}

	/**
	 * Each show* method sets the same four layouts; only the one it is named after ends up
	 * visible.
	 */
	public void showProgress() {
		layout_progress.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.GONE);
	}

	/**
	 * The message appears above the Retry button, which calls getData again.
	 */
	public void showError(String errorMessage) {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
		txtError.setText(errorMessage);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty state with the given icon. The message argument is not displayed by this
	 * method.
	 */
	public void showEmpty(int iconResId, String message) {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.VISIBLE);

		emptyIcon.setImageResource(iconResId);
		// Clears any background drawable so that only the icon resource is drawn.
		emptyIcon.setBackgroundDrawable(null);
	}

	/**
	 * Shows the revenue content and hides the other three states; the visibility of each section
	 * inside it was set by parseJsonFeed.
	 */
	public void showList() {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.VISIBLE);
		layout_empty.setVisibility(View.GONE);
	}
}
