/*
 * Shows an employee's service history as rows grouped under year headers, plus a count of
 * completed service years. On creation it reads a JSON list cached in shared preferences, adds a
 * year header and a detail row per entry to layout_service, and counts the years from the last
 * entry's joining date to today. The retry button instead posts the employee id to the server and
 * builds rows from the JSON reply, removing any rows it added if parsing fails. showProgress,
 * showError and showList decide which of the progress, error and list panels is visible; each load
 * starts with showProgress, and a server status outside 0 to 3 leaves the progress panel showing.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allelor.custom_views.TypefaceTextView;
import com.allelor.data.Attachment;
import com.allelor.data.login.LoginResponse;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements InfoDialogFragment's listener so the error dialog shown by parseJsonFeed can report
 * its OK click back to this activity.
 */
public class ServiceHistoryActivity extends AppCompatActivity implements
		InfoDialogFragment.InfoDialogListener {

	/**
	 * First shows the cached year count from preferences, then the count computed in
	 * getServiceHistory if the start date parses.
	 */
	private TypefaceTextView txt_service_years;
	/**
	 * Private user preferences that hold the cached service history JSON, the employee id sent to
	 * the server and the precomputed service years.
	 */
	private SharedPreferences pref;
	private ImageButton btn_menu_actionBar;
	private RelativeLayout layout_actionBar,crouton_view;
	/**
	 * Only one of these three panels is visible at a time; layout_service is also the container
	 * that year headers and rows are appended to.
	 */
	private LinearLayout layout_error,layout_progress,layout_service;
	private LinearLayout btn_retirement_case;
	private TextView txtError;
	private Button btnRetry,btnRefresh;
	/**
	 * Holds the dialog most recently shown for server status 2 or 3.
	 */
	private InfoDialogFragment infoDialogFragment;

	/**
	 * Kept so showCrouton can cancel the previous message before showing a new one.
	 */
	private Crouton crouton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_history);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		layout_actionBar = (RelativeLayout)findViewById(R.id.layout_actionBar);
		btn_menu_actionBar = (ImageButton)findViewById(R.id.btn_menu_actionBar);
		btn_menu_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pref = this
				.getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
		
		layout_error=(LinearLayout)findViewById(R.id.layout_error);
		layout_progress=(LinearLayout)findViewById(R.id.layout_progress);
		layout_service = (LinearLayout)findViewById(R.id.layout_service);
		btnRetry = (Button)findViewById(R.id.error_retry);
		// Retry fetches from the server rather than re-reading the cached list.
		btnRetry.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		txtError=(TextView)findViewById(R.id.error_text);
		crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
		
		txt_service_years=(TypefaceTextView)findViewById(R.id.txt_service_years);
		
		// Placeholder until getServiceHistory computes a count; a missing key gives an empty
		// number before " year(s)".
		txt_service_years.setText(pref.getString(UserDetails.USER_CALCUALTED_SERVICE, "")+ " year(s)");
		
		btn_retirement_case = (LinearLayout)findViewById(R.id.btn_retirement_case);
		btn_retirement_case.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceHistoryActivity.this, RetirementCaseActivity.class);
				startActivity(intent);
			}
		});
		// Runs only after every view field is bound, since it writes to layout_service,
		// txt_service_years and the three panels.
		getServiceHistory();
	}
	
	/**
	 * Builds the list from the cached JSON without network access; a null or empty list shows the
	 * error panel instead.
	 */
	public void getServiceHistory(){
		showProgress();
		Gson gson=new Gson();
		String serviceHistoryString=pref.getString(UserDetails.SERVICE_HISTORY,"");
		// The TypeToken keeps the element type, which a plain List.class would lose to erasure, so
		// Gson can build ServiceHistory objects.
		Type listType = new TypeToken<List<LoginResponse.ServiceHistory>>(){}.getType();
		List<LoginResponse.ServiceHistory> serviceHistoryList=gson.fromJson(serviceHistoryString,listType);
		if(serviceHistoryList!=null && serviceHistoryList.size()>0){
			String year_="";
			String startServiceDate="";
			for (int i = 0; i <serviceHistoryList.size() ; i++) {
				LoginResponse.ServiceHistory serviceHistory=serviceHistoryList.get(i);

				String joiningDate=serviceHistory.getJoiningDate();
				Log.i("joining date:",joiningDate);

				// the last entry holds the earliest joining date
				if(i==serviceHistoryList.size()-1){
					startServiceDate=joiningDate;
				}
				// Month and year are both read with the same yyyy-MM-dd pattern that is later used
				// to parse the start date.
				String joiningMonth=Utils.getMonth(joiningDate,"yyyy-MM-dd");
				String joiningYear=String.valueOf(Utils.getYear(joiningDate,"yyyy-MM-dd"));
				// Entries with both designation and department fill every field; entries with only
				// one fill the other with an empty string; entries with neither add no row but can
				// still set startServiceDate.
				if(serviceHistory.getDesignation()!=null && serviceHistory.getDepartment()!=null) {
					String designation = serviceHistory.getDesignation().getDesignationTitle();
					String location = serviceHistory.getDepartment().getTitle();
					String details = "";
					if (serviceHistory.getDetails() != null) {
						details = serviceHistory.getDetails();
					}

					// Headers are added whenever the year changes from the previous added row, so
					// years 2015, 2015, 2012, 2015 give headers 2015, 2012, 2015.
					if (i == 0 || !year_.equals(joiningYear)) {
						layout_service.addView(generateHeaderServiceHistory(this, joiningYear));
					}
					layout_service.addView(generateServiceHistory_(this, joiningMonth, joiningYear, designation, location, details));
					// Updated only after a row is added, so skipped entries never trigger or
					// suppress a header.
					year_ = joiningYear;
				}else if(serviceHistory.getDesignation()!=null){
					String designation = serviceHistory.getDesignation().getDesignationTitle();
					String location = "";
					if(serviceHistory.getDepartment()!=null){
						location = serviceHistory.getDepartment().getTitle();
					}
					String details = "";
					if (serviceHistory.getDetails() != null) {
						details = serviceHistory.getDetails();
					}

					if (i == 0 || !year_.equals(joiningYear)) {
						layout_service.addView(generateHeaderServiceHistory(this, joiningYear));
					}
					layout_service.addView(generateServiceHistory_(this, joiningMonth, joiningYear, designation, location, details));
					year_ = joiningYear;
				}else if(serviceHistory.getDepartment()!=null){
					String designation = "";
					if(serviceHistory.getDesignation()!=null){
						designation = serviceHistory.getDesignation().getDesignationTitle();
					}
					String location = serviceHistory.getDepartment().getTitle();
					String details = "";
					if (serviceHistory.getDetails() != null) {
						details = serviceHistory.getDetails();
					}

					if (i == 0 || !year_.equals(joiningYear)) {
						layout_service.addView(generateHeaderServiceHistory(this, joiningYear));
					}
					layout_service.addView(generateServiceHistory_(this, joiningMonth, joiningYear, designation, location, details));
					year_ = joiningYear;
				}
			}
			Log.i("startServiceDate: ",startServiceDate);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Gets the last entry's joining date; a parse failure leaves the cached label text
				// in place but still shows the list.
				Date startDate = format.parse(startServiceDate);
				Date currentDate = new Date();
				int diffYears=getYearsBetweenDates(startDate,currentDate);

				txt_service_years.setText(diffYears + " year(s)");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			showList();
		}else{
			showError("No Service History found");
		}
	}

	/**
	 * Counts whole years by moving the end date back by the start's day-of-year minus one, then
	 * subtracting calendar years. Start 2010-03-01 (day 60) and end 2020-02-15: end moves back 59
	 * days to 2019-12-18, giving 9; an end of 2020-03-05 moves to 2020-01-06, giving 10.
	 */
	public int getYearsBetweenDates(Date startDate, Date endDate) {
		Calendar startCalendar = GregorianCalendar.getInstance();
		Calendar endCalendar = GregorianCalendar.getInstance();
		startCalendar.setTime(startDate);
		endCalendar.setTime(endDate);
		// shift the end date so only completed years are counted
		endCalendar.add(Calendar.DAY_OF_YEAR, (1 - startCalendar.get(Calendar.DAY_OF_YEAR)));
		int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		return diffYear;
	}
	
	/**
	 * Sends an asynchronous form POST with the employee id; Volley delivers the reply or error on
	 * the main thread, where the views are updated.
	 */
	public void getData(){
		showProgress();
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"https://hr-portal.example/api/employees/portal/users/service_history", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// A null reply leaves the progress panel showing.
						if (response != null) {
							parseJsonFeed(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						showError("Unable to connect");
						// Shows both the error panel with its retry button and a transient crouton
						// message.
						showCrouton(R.color.not_connected,"Unable to connect");
					}
				}) {
			@Override
	        protected Map<String, String> getParams() {
	        Map<String, String> params = new HashMap<String, String>();
	        	params.put("employee_id",
	        			pref.getString(UserDetails.USER_ID,""));
	        	
	        	Log.i("params",params.toString());
	        return params;  
	        } 
			
		};
		// Turns off the response cache so each retry goes to the server.
		postRequest.setShouldCache(false);
		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(postRequest);
	}
	
	/**
	 * Reads the success code: 1 builds rows, 2 or 3 show an error panel and a dialog with the
	 * server message, 0 shows an error panel and the message as a crouton. Rows are appended after
	 * any views already in layout_service.
	 */
	private void parseJsonFeed(String response) {
		// Remembered so a failure partway through removes only the rows this call added.
		int rowsBefore = layout_service.getChildCount();
		try {
			Log.i("response",response);
			JSONObject jsonRootObject = new JSONObject(response);
			// A missing or non-numeric success field throws and is handled by the catch below.
			int status=jsonRootObject.getInt("success");
			if(status== 3 || status== 2){
				showError("Unable to connect");
				infoDialogFragment=InfoDialogFragment.newInstance("Error",jsonRootObject.getString("message"));
				infoDialogFragment.show(getSupportFragmentManager(),"info_dialog");
			}else if(status== 1){
				JSONArray jsonArray = jsonRootObject.getJSONArray(UserDetails.USER_SERVICE_HISTORY_JSON_ARRAY);
				
				String year_="";
				// Every listed key must be present; a missing one throws, and the rows added so
				// far are removed.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					
					String month=jsonObject.getString("joining_month");
					String year=jsonObject.getString("joining_year");
					String designation=jsonObject.getString("designation");
					String location=jsonObject.getString("department");
					// org.json returns the text "null" for a JSON null, which
					// generateServiceHistory treats as no details.
					String details=jsonObject.getString("details");
					String baseUrl = jsonObject.getString("attachment_path");
					ArrayList<Attachment> attachments = new ArrayList<Attachment>();
					
					// Only the first notification file becomes an attachment, so the row's link
					// opens that single file.
					JSONArray files=jsonObject.getJSONArray("notification_file");
					if(files.length()>0) {
						JSONObject att_ = files.getJSONObject(0);
						Attachment attachment = new Attachment();
						attachment.setAttachment_title(att_.getString("title"));
						attachment.setAttachment_file(att_.getString("path"));
						attachments.add(attachment);
					}
					
					// Same year grouping as in getServiceHistory, using the year string sent by
					// the server.
					if(i==0 || !year_.equals(year)){
						layout_service.addView(generateHeaderServiceHistory(this, year));
					}
					
					layout_service.addView(generateServiceHistory(this, month,year,designation,location,details,baseUrl,attachments));
					year_=year;
					
				}
				showList();
			}else if(status== 0){
				showError("Unable to connect");
				showCrouton(R.color.not_connected, jsonRootObject.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			layout_service.removeViews(rowsBefore, layout_service.getChildCount() - rowsBefore);
			showCrouton(R.color.not_connected,"Unable to connect");
			showError("No Service History found");
		}
	}

	/**
	 * Inflates a year header with no parent; the caller adds it to layout_service.
	 */
	public View generateHeaderServiceHistory(Context context_, String year_) {
		LayoutInflater mInflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mListContainer = mInflater.inflate(
				R.layout.layout_service_history_header, null);

		LinearLayout mListRowBg = (LinearLayout) mListContainer
				.findViewById(R.id.layout_header_main);
		TextView txt_year = (TextView) mListRowBg.findViewById(R.id.txt_header_year);
		txt_year.setText(year_);
		
		return mListContainer;
	}
	
	/**
	 * Builds one history row whose location and details are rendered as HTML and whose accent
	 * colour is random; a non-empty attachment list adds a link that opens AttachmentActivity.
	 */
	public View generateServiceHistory(final Context context_,String month,String year_,
			String designation,String location,String details,String baseUrl,
			final ArrayList<Attachment> attachments) {
		LayoutInflater mInflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mListContainer = mInflater.inflate(
				R.layout.layout_service_history_detail, null);

		LinearLayout mListRowBg = (LinearLayout) mListContainer
				.findViewById(R.id.service_history_row);
		View layout_color = mListRowBg.findViewById(R.id.layout_color);
		// The three typefaces are loaded from assets again for every row built.
		Typeface font_regular=Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
		Typeface font_bold=Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
		Typeface font_semibold=Typeface.createFromAsset(getAssets(),"fonts/Raleway-SemiBold.ttf");
		
		TextView txt_month = (TextView) mListRowBg.findViewById(R.id.txt_month);
		TextView txt_year = (TextView) mListRowBg.findViewById(R.id.txt_year);
		TextView txt_designation = (TextView) mListRowBg.findViewById(R.id.txt_designation);
		TextView txt_location = (TextView) mListRowBg.findViewById(R.id.txt_location);
		TextView txt_details = (TextView) mListRowBg.findViewById(R.id.txt_details);
		TextView txt_file = (TextView) mListRowBg.findViewById(R.id.txt_file);
		
		// The link shows the first attachment's title underlined through HTML.
		if(attachments.size()>0) {
			txt_file.setVisibility(View.VISIBLE);
			txt_file.setText(Html.fromHtml("<u>"+attachments.get(0).getAttachment_title()+"</u>"));
			txt_file.setClickable(true);
			final String base=baseUrl;
			txt_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Titles and paths are copied into parallel lists at click time, so index i in
					// one matches index i in the other.
					ArrayList<String> titles = new ArrayList<>();
					ArrayList<String> files = new ArrayList<String>();
					for (Attachment att : attachments) {
						titles.add(att.getAttachment_title());
						files.add(att.getAttachment_file());
					}

					Intent intent = new Intent(ServiceHistoryActivity.this, AttachmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("titles", titles);
					bundle.putStringArrayList("paths", files);
					// Index 0 makes AttachmentActivity open the first attachment; path carries the
					// base URL that the file paths are joined to there.
					bundle.putInt("index", Integer.parseInt("0"));
					bundle.putBoolean("cp",true);
					bundle.putString("path", base);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}else{
			txt_file.setVisibility(View.GONE);
		}
		
		txt_month.setText(month);
		txt_month.setTypeface(font_semibold);
		txt_year.setText(year_);
		txt_year.setTypeface(font_semibold);
		txt_designation.setText(designation);
		txt_designation.setTypeface(font_bold);
		// Location and details may contain HTML markup, which Html.fromHtml turns into styled
		// text.
		txt_location.setText(Html.fromHtml(location));
		txt_location.setTypeface(font_regular);
		// An empty string or the text "null" from the server hides the details.
		if(details.equals("") || details.equals("null")){
			txt_details.setVisibility(View.GONE);
		}else{
			txt_details.setVisibility(View.VISIBLE);
		}
		txt_details.setText(Html.fromHtml(details));
		txt_details.setTypeface(font_regular);
		
		// One random index picks both the text colour and the matching circle drawable, so both
		// arrays must keep the same order and length of three.
		String colors_[] = { "#648ce9", "#f9671e", "#00d5c3" };
		int requiredColor=getRandom(3);
		txt_location.setTextColor(Color.parseColor(colors_[requiredColor]));
		
		int drawables_[]={R.drawable.circle_blue,R.drawable.circle_orange,R.drawable.circle_primary};
		int required=drawables_[requiredColor];
		layout_color.setBackgroundResource(required);

		return mListContainer;
	}

	/**
	 * Same row layout as generateServiceHistory but for cached entries, with no attachment link.
	 */
	public View generateServiceHistory_(Context context_,String month,String year_,
										String designation,String location,String details) {
		LayoutInflater mInflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mListContainer = mInflater.inflate(
				R.layout.layout_service_history_detail, null);

		LinearLayout mListRowBg = (LinearLayout) mListContainer
				.findViewById(R.id.service_history_row);
		View layout_color = mListRowBg.findViewById(R.id.layout_color);
		Typeface font_regular=Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
		Typeface font_bold=Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
		Typeface font_semibold=Typeface.createFromAsset(getAssets(),"fonts/Raleway-SemiBold.ttf");

		TextView txt_month = (TextView) mListRowBg.findViewById(R.id.txt_month);
		TextView txt_year = (TextView) mListRowBg.findViewById(R.id.txt_year);
		TextView txt_designation = (TextView) mListRowBg.findViewById(R.id.txt_designation);
		TextView txt_location = (TextView) mListRowBg.findViewById(R.id.txt_location);
		TextView txt_details = (TextView) mListRowBg.findViewById(R.id.txt_details);
		// txt_file is left as the layout defines it, since cached entries carry no attachment.
		TextView txt_file = (TextView) mListRowBg.findViewById(R.id.txt_file);

		txt_month.setText(month);
		txt_month.setTypeface(font_semibold);
		txt_year.setText(year_);
		txt_year.setTypeface(font_semibold);
		txt_designation.setText(designation);
		txt_designation.setTypeface(font_bold);
		txt_location.setText(Html.fromHtml(location));
		txt_location.setTypeface(font_regular);
		if(details.equals("") || details.equals("null")){
			txt_details.setVisibility(View.GONE);
		}else{
			txt_details.setVisibility(View.VISIBLE);
		}
		txt_details.setText(Html.fromHtml(details));
		txt_details.setTypeface(font_regular);

		String colors_[] = { "#648ce9", "#f9671e", "#00d5c3" };
		int requiredColor=getRandom(3);
		txt_location.setTextColor(Color.parseColor(colors_[requiredColor]));

		int drawables_[]={R.drawable.circle_blue,R.drawable.circle_orange,R.drawable.circle_primary};
		int required=drawables_[requiredColor];
		layout_color.setBackgroundResource(required);

		return mListContainer;
	}
	
	/**
	 * Returns a value from 0 to max minus one; max must be positive or Random.nextInt throws
	 * IllegalArgumentException.
	 */
	public static int getRandom(int max){

		Random rand = new Random();

		int random = rand.nextInt(max);
		Log.i("random",String.valueOf(random));

		return random;

	}
	
	/**
	 * resource is a colour resource id used as the message background; the crouton is drawn inside
	 * crouton_view.
	 */
	private void showCrouton(int resource, String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout_text = inflater.inflate(R.layout.crouton_text_info, null);
		LinearLayout layout_ = (LinearLayout) layout_text.findViewById(R.id.layoutCroutonText);
		layout_.setBackgroundColor(getResources().getColor(resource));
		TextView textView = (TextView) layout_text.findViewById(R.id.txtInfoCrouton);
		textView.setText(text);
		textView.setText(text);

		// Cancels the previous message so successive errors replace rather than queue behind each
		// other.
		if (crouton != null)
			crouton.cancel();
		crouton = Crouton.make(ServiceHistoryActivity.this, layout_text,
				crouton_view);
		crouton.show();
	}
	
	/**
	 * True when either the mobile or the Wi-Fi network is connected or still connecting; a missing
	 * network type counts as not connected.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mobile != null && mobile.isConnectedOrConnecting())
				|| (wifi != null && wifi.isConnectedOrConnecting());
	}
	
	/**
	 * Hides both the error panel and the list while a load is running.
	 */
	public void showProgress()
	{
		layout_progress.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		layout_service.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the list, so rows already added stay in layout_service but are not seen.
	 */
	public void showError(String error)
	{
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
		txtError.setText(error);
		layout_service.setVisibility(View.GONE);
	}
	
	public void showList()
	{
		layout_progress.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		layout_service.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button closes the screen like the custom back button.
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
