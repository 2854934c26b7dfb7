/*
 * Builds a revenue officer's case dashboard entirely from the launching intent's extras, with no
 * other data source. getData copies court, department and case counts into a RevenueUser, writes
 * them into the count views, draws a two-ring DecoView chart of disposed against total cases, and
 * wires four status tiles that each open RevenueCaseListActivity. onCreate must bind every view
 * field before its closing getData call, because getData and the show* panel switchers dereference
 * those fields. The show* methods toggle which one of four panels (progress, error, empty,
 * content) is visible, and getData ends with showList. Swipe refresh and the retry and refresh
 * buttons all rerun getData on the same extras.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.RevenueUser;
import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class RevenueOfficeDashboardActivity extends AppCompatActivity {

	/**
	 * Holds the crouton currently on screen so showCrouton can cancel it before showing a new one.
	 */
	private Crouton crouton;
	private DecoView my_cases_decorview;
	private LinearLayout layout_error;
	private LinearLayout layout_progress;
	private LinearLayout layout_empty;
	private LinearLayout layout_revenue;

	private Button btnRetry;
	private Button btnRefresh;
	private TextView txtError;
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout crouton_view;
	private ImageView emptyIcon;
	private ScrollView scrollView;

	private SharedPreferences pref;
	private RelativeLayout layout_actionBar;
	private ImageButton btn_menu_actionBar;
	private TextView title_actionBar, subtitle_actionBar;

	/**
	 * Both ids start at 0 and are overwritten by getData; the tile listeners read them when
	 * tapped, not when created.
	 */
	private int court_id = 0;
	private int department_id = 0;

	/**
	 * Replaced by a fresh object on each getData call; the tile listeners read this field at click
	 * time, so they always use the latest extras.
	 */
	private RevenueUser user;
	private TextView title_officer;

	private LinearLayout layout_my_case;
	private LinearLayout layout_pendency_breakup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_revenue_officer_dashboard);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// actionbar
		btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
		// The custom action bar's menu button closes the dashboard instead of opening a menu.
		btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_actionBar = (TypefaceTextView) findViewById(R.id.title_actionBar);
		subtitle_actionBar = (TypefaceTextView) findViewById(R.id.subtitle_actionBar);
		// end actionbar

		Bundle bundle = getIntent().getExtras();

		pref = getSharedPreferences(UserDetails.USER_PREFERENCES,
				Context.MODE_PRIVATE);
		scrollView = (ScrollView) findViewById(R.id.scrollablContent);
		// Swipe-to-refresh is enabled only when the content is scrolled to the very top, so a
		// downward drag mid-page scrolls instead of refreshing. refreshLayout is assigned a few
		// lines later, but the listener only fires after onCreate returns, by which time it is
		// bound.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						int scrollY = scrollView.getScrollY();
						if (scrollY == 0)
							refreshLayout.setEnabled(true);
						else
							refreshLayout.setEnabled(false);
					}
				});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
		refreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// getData runs synchronously on the UI thread, so the spinner is switched off as
				// soon as it returns.
				refreshLayout.setRefreshing(true);
				getData();
				refreshLayout.setRefreshing(false);
			}
		});

		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

		btnRetry = (Button) findViewById(R.id.error_retry);
		// Retry and refresh both rebuild the dashboard from the unchanged intent extras.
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
		emptyIcon = (ImageView) findViewById(R.id.empty_icon);
		crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
		my_cases_decorview = (DecoView) findViewById(R.id.mycases_decorview);

		title_officer = (TextView) findViewById(R.id.txt_title_officer);
		layout_revenue = (LinearLayout) findViewById(R.id.layout_revenue);

		layout_my_case = (LinearLayout) findViewById(R.id.layout_my_case);
		layout_pendency_breakup = (LinearLayout) findViewById(R.id.layout_pendency_breakup);

		// fill the dashboard from the intent extras
		getData();

	}

	/**
	 * Reads everything from the intent extras; when there are no extras nothing is updated and the
	 * panels keep their layout defaults. Bundle.getInt yields 0 for any absent key, so missing
	 * counts show as 0.
	 */
	private void getData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			court_id = bundle.getInt("court_id");
			department_id = bundle.getInt("dept_id");

			// user details
			user = new RevenueUser();
			user.setUser_id(bundle.getInt("user_id"));
			user.setUser_title(bundle.getString("user_title"));
			user.setTotal_cases(bundle.getInt("total_cases"));
			user.setPending_cases(bundle.getInt("pending_cases"));
			user.setSuspended_cases(bundle.getInt("suspended_cases"));
			user.setInappeal_cases(bundle.getInt("inappeal_cases"));
			user.setDispose_off_cases(bundle.getInt("dispose_off_cases"));

			// The four pendency buckets are copied in order, one through four, and later shown in
			// the matching pendency views.
			user.setPending_one(bundle.getInt("pending_one"));
			user.setPending_two(bundle.getInt("pending_two"));
			user.setPending_three(bundle.getInt("pending_three"));
			user.setPending_four(bundle.getInt("pending_four"));

			// title_officer
			title_officer.setText(user.getUser_title().toUpperCase()
					+ " DASHBOARD");

			// layout my cases
			TextView txt_total_cases = (TextView) findViewById(R.id.txt_total_my_cases);
			TextView txt_inprogress = (TextView) findViewById(R.id.txt_my_case_inprogress);
			TextView txt_suspended = (TextView) findViewById(R.id.txt_my_case_suspended);
			TextView txt_inappeal = (TextView) findViewById(R.id.txt_my_case_inappeal);
			TextView txt_dispose = (TextView) findViewById(R.id.txt_my_case_dispose_off);

			txt_total_cases.setText(String.valueOf(user.getTotal_cases()));
			txt_inprogress.setText(String.valueOf(user.getPending_cases()));
			txt_suspended.setText(String.valueOf(user.getSuspended_cases()));
			txt_inappeal.setText(String.valueOf(user.getInappeal_cases()));
			txt_dispose.setText(String.valueOf(user.getDispose_off_cases()));

			// decoview
			if (user.getTotal_cases() > 0)
				dashboard_my_cases_status(user.getTotal_cases(),
						user.getDispose_off_cases());

			// Made visible here so the section appears only once its counts have been filled.
			layout_my_case.setVisibility(View.VISIBLE);

			// layout pendency breakup
			TextView txt_one = (TextView) findViewById(R.id.txt_case_pendency_one);
			// Pending counts one to four go, in that order, to the pendency views with ids one to
			// four, whatever the local variable names suggest.
			TextView txt_three = (TextView) findViewById(R.id.txt_case_pendency_two);
			TextView txt_five = (TextView) findViewById(R.id.txt_case_pendency_three);
			TextView txt_morethan_five = (TextView) findViewById(R.id.txt_case_pendency_four);

			txt_one.setText(String.valueOf(user.getPending_one()));
			txt_three.setText(String.valueOf(user.getPending_two()));
			txt_five.setText(String.valueOf(user.getPending_three()));
			txt_morethan_five.setText(String.valueOf(user.getPending_four()));

			layout_pendency_breakup.setVisibility(View.VISIBLE);

			// status tiles open the case list for that status
			FrameLayout layout_inprogress = (FrameLayout) findViewById(R.id.layout_my_case_inprogress);
			FrameLayout layout_suspend = (FrameLayout) findViewById(R.id.layout_my_case_suspended);
			FrameLayout layout_inappeal = (FrameLayout) findViewById(R.id.layout_my_case_inappeal_cases);
			FrameLayout layout_disposed_off = (FrameLayout) findViewById(R.id.layout_my_case_dispose_off);

			// Each tile opens the case list with a string status code and a title: in-progress
			// sends "1", suspended "2", in-appeal "3" and disposed-off "4". All four also pass
			// officer true plus the current court, department and user ids.
			layout_inprogress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent inprogress_intent = new Intent(
							RevenueOfficeDashboardActivity.this,
							RevenueCaseListActivity.class);
					Bundle bundle_inprogress = new Bundle();
					bundle_inprogress.putString("status", "1");
					bundle_inprogress.putBoolean("officer", true);
					bundle_inprogress.putInt("court_id", court_id);
					bundle_inprogress.putInt("dept_id", department_id);
					bundle_inprogress.putInt("user_id", user.getUser_id());
					bundle_inprogress.putString("title", "In-progress");
					inprogress_intent.putExtras(bundle_inprogress);
					startActivity(inprogress_intent);
				}
			});

			layout_suspend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent suspend_intent = new Intent(
							RevenueOfficeDashboardActivity.this,
							RevenueCaseListActivity.class);
					Bundle bundle_suspend = new Bundle();
					bundle_suspend.putString("status", "2");
					bundle_suspend.putBoolean("officer", true);
					bundle_suspend.putInt("court_id", court_id);
					bundle_suspend.putInt("dept_id", department_id);
					bundle_suspend.putInt("user_id", user.getUser_id());
					bundle_suspend.putString("title", "Suspended");
					suspend_intent.putExtras(bundle_suspend);
					startActivity(suspend_intent);
				}
			});

			layout_inappeal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent inappeal_intent = new Intent(
							RevenueOfficeDashboardActivity.this,
							RevenueCaseListActivity.class);
					Bundle bundle_inappeal = new Bundle();
					bundle_inappeal.putString("status", "3");
					bundle_inappeal.putBoolean("officer", true);
					bundle_inappeal.putInt("court_id", court_id);
					bundle_inappeal.putInt("dept_id", department_id);
					bundle_inappeal.putInt("user_id", user.getUser_id());
					bundle_inappeal.putString("title", "In-appeal");
					inappeal_intent.putExtras(bundle_inappeal);
					startActivity(inappeal_intent);
				}
			});

			layout_disposed_off.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent disposed_off_intent = new Intent(
							RevenueOfficeDashboardActivity.this,
							RevenueCaseListActivity.class);
					Bundle bundle_disposed_off = new Bundle();
					bundle_disposed_off.putString("status", "4");
					bundle_disposed_off.putBoolean("officer", true);
					bundle_disposed_off.putInt("court_id", court_id);
					bundle_disposed_off.putInt("dept_id", department_id);
					bundle_disposed_off.putInt("user_id", user.getUser_id());
					bundle_disposed_off.putString("title", "Disposed-off");
					disposed_off_intent.putExtras(bundle_disposed_off);
					startActivity(disposed_off_intent);
				}
			});

			// Switches the visible panel to the filled dashboard content.
			showList();
		}
	}

	/**
	 * Draws two concentric arcs over the same range 0 to total: a gray background ring of width 20
	 * filled to total after 30 ms, then a ring of width 19 filled to disposed after 80 ms. For
	 * total 40 and disposed 10 the inner ring covers a quarter of the circle. deleteAll runs first
	 * so repeated refreshes do not stack extra series.
	 */
	public void dashboard_my_cases_status(float total, float disposed) {

		// Both series start hidden and only appear when their DecoEvent animates them in.
		SeriesItem totalSeries = new SeriesItem.Builder(getResources().getColor(
				R.color.gray_total_decoview)).setRange(0, total, 0)
				.setLineWidth(20f).setInitialVisibility(false).build();

		my_cases_decorview.deleteAll();
		int totalIndex = my_cases_decorview.addSeries(totalSeries);

		SeriesItem diposed_series = new SeriesItem.Builder(getResources().getColor(
				R.color.color_normal_task))
				.setRange(0, total, 0).setLineWidth(19f)
				.setInitialVisibility(false).build();
		// addSeries returns the index that the matching DecoEvent must target to animate this
		// ring.
		int seriesIndex_case_disposed = my_cases_decorview
				.addSeries(diposed_series);

		DecoEvent totalEvent = new DecoEvent.Builder(total).setIndex(
				totalIndex).setDelay(30).build();
		my_cases_decorview.addEvent(totalEvent);

		DecoEvent event2 = new DecoEvent.Builder(disposed).setIndex(
				seriesIndex_case_disposed).setDelay(80).build();

		my_cases_decorview.addEvent(event2);

	}

	/**
	 * color is a color resource id, resolved through getResources, not a raw ARGB value.
	 */
	private void showCrouton(int color, String message) {
		View croutonView = this.getLayoutInflater().inflate(
				R.layout.crouton_text_info, null);

		LinearLayout layout_crouton = (LinearLayout) croutonView
				.findViewById(R.id.layoutCroutonText);
		layout_crouton.setBackgroundColor(getResources().getColor(color));

		TextView textInfo = (TextView) croutonView
				.findViewById(R.id.txtInfoCrouton);
		textInfo.setText(message);

		// Cancelling the previous crouton first keeps at most one crouton from this method on
		// screen in crouton_layout.
		if (crouton != null)
			crouton.cancel();

		// The crouton is attached to crouton_layout rather than the window top, so it appears
		// inside that container.
		crouton = Crouton.make(this, croutonView, crouton_view);
		crouton.show();
	}

	/**
	 * Reports true when the mobile or Wi-Fi network is connected or still connecting; a null
	 * NetworkInfo for either type counts as disconnected, and other network types are not checked.
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNWInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNWInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobile = mobileNWInfo != null && mobileNWInfo.isConnectedOrConnecting();
		boolean wifi = wifiNWInfo != null && wifiNWInfo.isConnectedOrConnecting();
		return mobile || wifi;
	}

	/**
	 * Each panel switcher sets all four panels explicitly, so exactly one of progress, error,
	 * empty and content ends up visible whatever the previous state.
	 */
	public void showProgress() {
		layout_progress.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.GONE);
	}

	/**
	 * Only this panel carries a message; the text replaces whatever the error view showed before.
	 */
	public void showError(String text) {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
		txtError.setText(text);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.GONE);
	}

	/**
	 * drawable is a drawable resource id; the icon's background is cleared so only the image
	 * shows.
	 */
	public void showEmpty(int drawable, String text) {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.GONE);
		layout_empty.setVisibility(View.VISIBLE);
		emptyIcon.setImageResource(drawable);
		emptyIcon.setBackgroundDrawable(null);
	}

	public void showList() {
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_revenue.setVisibility(View.VISIBLE);
		layout_empty.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's home/up item closes the activity; every other item falls through to the
		// default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
