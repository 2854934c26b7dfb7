/*
 * Shows the details of one revenue case, loaded from the server by the case id passed in the
 * launching intent. onCreate reads the id, wires the buttons and the swipe-to-refresh gesture,
 * then calls getData. getData sends a Volley POST request, and parseJsonFeedCase fills every
 * section of the screen from the JSON reply. Four containers (progress, error, empty and content)
 * take turns being visible through the show* methods. The hearings array is stored as a string so
 * the timeline button can pass it on. Appeal rows open another copy of this same screen for the
 * appeal's case id.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between requests the screen keeps only the case id and the hearing timeline JSON in fields; each
 * reload refills the same views in place.
 */
@SuppressWarnings("deprecation")
public class RevenueCaseDetailActivity extends AppCompatActivity {
	
	private RelativeLayout layout_actionBar;
	private ImageButton btn_menu_actionBar;
	private TextView title_actionBar;
	private RelativeLayout crouton_view;
	/**
	 * Holds the message currently on screen, so that showCrouton can cancel it before showing a
	 * new one.
	 */
	private Crouton crouton;
	
	// Page  elements
	private LinearLayout layout_progress, layout_error, layout_empty, layout_main_case_detail;
	private Button btnRetry, btnRefresh;
	private TextView txtError;
	private ImageView emptyIcon;
	/**
	 * Opens the hearing screen, but only after a load has stored a non-empty hearing timeline.
	 */
	private AppCompatButton btn_view_hearing_timeline;
	private ScrollView scrollView;
	/**
	 * The pull gesture is enabled only while the scroll view is at its top.
	 */
	private SwipeRefreshLayout refreshLayout;
	
	//shared preference 
	private SharedPreferences pref;
	
	private View view_case_log;
	/**
	 * Set in onCreate before any request is sent, so the row builders can always use it.
	 */
	private LayoutInflater inflater;
	
	/**
	 * hearing_timeline_json stays empty until a load succeeds.
	 */
	private String case_id, case_no, hearing_timeline_json;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue_case_detail);
		
			// action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
		btn_menu_actionBar = (ImageButton) findViewById(R.id.btn_menu_actionBar);
		title_actionBar = (TextView) findViewById(R.id.title_actionBar);
		// The title is cleared so that no text shows in the custom action bar.
		title_actionBar.setText("");
		
		btn_menu_actionBar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	
		 // Empty defaults mean the timeline button's equals check never meets null before a load.
		 // case_id can still become null below if the extra is missing.
		 case_id = case_no = hearing_timeline_json = "";
		 
		 Bundle extras = getIntent().getExtras();
		 if (extras != null) {
			 case_id = extras.getString("case_id");
		 }
		 
		 // Read later in getParams to get the user id that is sent with each request.
		 pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);
		 inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
			// scroll view
			scrollView = (ScrollView) findViewById(R.id.scrollablContent);
			
			// When the content is scrolled down, refresh is turned off, so dragging upward inside
			// the content scrolls it instead of starting a reload. refreshLayout is assigned
			// below, but this listener only runs after onCreate has finished.
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				public void onScrollChanged() {
					if (scrollView.getScrollY() == 0)
						refreshLayout.setEnabled(true);
					else
						refreshLayout.setEnabled(false);
					}
				});
		
			// Refresh layout
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_home);
			refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
			// Marking the spinner as refreshing before getData makes getData skip the full-screen
			// progress layout, so the current content stays visible under the spinner.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					refreshLayout.setRefreshing(true);
					getData();
				}
			});
		
			layout_error = (LinearLayout) findViewById(R.id.layout_error);
			layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
			layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
			
			// Retry button shown when loading fails
			btnRetry = (Button) findViewById(R.id.error_retry);
			// Retry (error layout) and Refresh (empty layout) both reload the same case.
			btnRetry.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					getData();
				}
			});
		
			// empty_refresh
			btnRefresh = (Button) findViewById(R.id.empty_refresh);
			btnRefresh.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					getData();
				}
			});
		
			txtError = (TextView) findViewById(R.id.error_text);
			emptyIcon = (ImageView) findViewById(R.id.empty_icon);
			
			// CROUTON
			crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
			
			layout_main_case_detail = (LinearLayout) findViewById(R.id.layout_main_case_detail);
			btn_view_hearing_timeline = (AppCompatButton) findViewById(R.id.btn_view_hearing_timeline);
			
			btn_view_hearing_timeline.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				// Passes the raw hearings JSON array text as the "hearing_timeline" extra; the
				// hearing screen parses it itself.
				if (!hearing_timeline_json.equals("")) {
					 Intent iRevenueMyCase = new Intent(RevenueCaseDetailActivity.this, RevenueCaseHearingActivity.class);
					 Bundle mBundle = new Bundle();
					 mBundle.putString("hearing_timeline", hearing_timeline_json);
					 iRevenueMyCase.putExtras(mBundle);
					 startActivity(iRevenueMyCase);
					}
				}
			});
			
			// A missing or empty case id shows the error layout and sends no request.
			if(case_id != null && !case_id.isEmpty()){
	    		getData();
	    	} else{
	    		showError("Unable to connect, try again");
	        }
	}
	
	 /**
	  * Shows the progress layout unless a swipe refresh is running, then posts the user id and
	  * case id. A reply goes to parseJsonFeed; a network failure shows the error layout and a
	  * crouton.
	  */
	 private void getData() {
	     	if(!refreshLayout.isRefreshing()) {
	     		showProgress();
	     	}
	     	
	     	String rest_url = "https://api.example/api/revts/my-case-details";
	         
	          StringRequest case_request = new StringRequest(Request.Method.POST, rest_url, new Response.Listener<String>() {
			      public void onResponse(String response) {
			    	  // The spinner is stopped on both success and failure, so it never keeps
			    	  // spinning after a reply.
			    	  if (refreshLayout.isRefreshing()) {
			    		  refreshLayout.setRefreshing(false);
			    	  }
			    	  
			    	  // A null body is ignored, which leaves whatever layout was already showing.
			    	  if (response != null) {
			    		  parseJsonFeed(response); 
			    	  }
			      }
	          }, new Response.ErrorListener() {
	              public void onErrorResponse(VolleyError error) {
	                  error.printStackTrace();
	                  if (refreshLayout.isRefreshing()) {
	                	  refreshLayout.setRefreshing(false);
	                  }
	                  showError("Unable to connect");
	                  showCrouton(R.color.not_connected,"Unable to connect");
	              }
	          }) {
	              @Override
	              protected Map<String, String> getParams(){
	                  Map<String, String> params = new HashMap<String, String>();
	                  params.put("ipms_id", pref.getString(UserDetails.USER_ID_ATS, ""));
	                  params.put("case_id", case_id);
	                  Log.i("params",params.toString());
	                  return params;
	              }
	          };
	          
	          // Caching is off, so every load, including a swipe refresh, goes to the server.
	          case_request.setShouldCache(false);
	          // Each attempt may take up to 30 seconds, with Volley's default retry count and
	          // backoff multiplier.
	          case_request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	          // Requests go through the app's shared queue, and Volley delivers the callbacks on
	          // the main thread, so the handlers can touch views directly.
	          AppController.getInstance().addToRequestQueue(case_request);
	     }
	 
	  // PARSE JSON FEED
	 	@SuppressWarnings("deprecation")
	 	private void parseJsonFeed(String response) {
	 		
	 		 // Only a body that is not a JSON object is caught here; missing or mistyped fields
	 		 // are caught inside parseJsonFeedCase.
	 		 try {
                parseJsonFeedCase(new JSONObject(response));
	     	 } catch (JSONException e) {
	     		 e.printStackTrace();
	     		 showError("Unable to parse response, try again");
	     		 showCrouton(R.color.not_connected,"Unable to parse response, try again");
	         }
	     	 
	     }
	 	
	 	/**
	 	 * Needs "success" equal to 1 and a "data" object. Any missing key throws a JSONException,
	 	 * which switches to the error layout. showList is called last, so the content becomes
	 	 * visible only when every section has parsed.
	 	 */
	 	private void parseJsonFeedCase(JSONObject jsonObject){
 		 try {
 			 // Any other success value is treated as no record and shows the empty layout.
 			 if(jsonObject.getInt("success") == 1) {
 				 JSONObject revts = jsonObject.getJSONObject("data");
	 				
 				 TextView txt_case_title = (TextView) findViewById(R.id.txt_case_title);
 				 TextView txt_case_no = (TextView) findViewById(R.id.txt_case_no);
 				 TextView txt_case_status = (TextView) findViewById(R.id.txt_case_status);
 				 TextView txt_case_instiution_date = (TextView) findViewById(R.id.txt_case_instiution_date);
 				 TextView txt_case_district = (TextView) findViewById(R.id.txt_case_district);
 				 TextView txt_case_type = (TextView) findViewById(R.id.txt_case_type);
 				 TextView txt_case_category = (TextView) findViewById(R.id.txt_case_category);
 				 TextView txt_case_status_description = (TextView) findViewById(R.id.txt_case_status_description);
 				 
 				 txt_case_title.setText(revts.getString("case_title"));
 				 txt_case_no.setText(revts.getString("case_number"));
 				 // The institution date is changed from the yyyy-MM-dd pattern to dd-MMM-yyyy; the
 				 // other dates on this screen are converted the same way.
 				 txt_case_instiution_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", revts.getString("institution_date")));
 				 txt_case_status.setText(revts.getString("current_status"));
 				 
 				 // Status background by current status
 				 if(txt_case_status.getText().toString().toLowerCase().contains("in process")) {
 					 txt_case_status.setBackgroundResource(R.drawable.bg_inprocess_status);
 				 }else if(txt_case_status.getText().toString().toLowerCase().contains("suspended")) {
 					txt_case_status.setBackgroundResource(R.drawable.bg_red_tile_new);
 				 }else if(txt_case_status.getText().toString().toLowerCase().contains("in appeal")) {
 					txt_case_status.setBackgroundResource(R.drawable.bg_purple_tile_new_new);
 				 }else if(txt_case_status.getText().toString().toLowerCase().contains("disposed off")) {
 					txt_case_status.setBackgroundResource(R.drawable.bg_green_tile_new_new);
 				 }
 				 
 				// Setting a background drawable can replace the view's padding with the drawable's
 				// own, so 10dp horizontal and 3dp vertical padding is applied again, converted to
 				// pixels.
 				txt_case_status.setPadding((int) Utils.convertDpToPixel(10, RevenueCaseDetailActivity.this),
 										    (int) Utils.convertDpToPixel(3, RevenueCaseDetailActivity.this),
 										    (int) Utils.convertDpToPixel(10, RevenueCaseDetailActivity.this),
 										    (int) Utils.convertDpToPixel(3, RevenueCaseDetailActivity.this));
 				 
 				// "Case" is removed from the type text. For example, type "Appeal Case" with
 				// marked_to "X" gives "Marked to X (Appeal )", keeping the space that was before
 				// "Case".
 				txt_case_status_description.setText("Marked to " + revts.getString("marked_to") + " (" + revts.getString("type").replace("Case", "") + ")");
 	            txt_case_district.setText(revts.getString("district_title") + " (" + revts.getString("tehsil_title") + ")");
 	            txt_case_type.setText(revts.getString("type"));
 	            txt_case_category.setText(revts.getString("category"));
 	            
 	            // Show appeal statement if found
 	            TextView txt_appeal_statement = (TextView) findViewById(R.id.txt_appeal_statement);
 	            // The appeal statement and its divider line are shown or hidden together.
 	            if(!revts.getString("appeal_statement").isEmpty()){
 	            	txt_appeal_statement.setVisibility(View.VISIBLE);
 	            	findViewById(R.id.line_appeal_stmt).setVisibility(View.VISIBLE);
 	            	txt_appeal_statement.setText(revts.getString("appeal_statement"));
 	            } else{
 	            	txt_appeal_statement.setVisibility(View.GONE);
 	            	findViewById(R.id.line_appeal_stmt).setVisibility(View.GONE);
 	            }
 	           
 	            // SHOW APPEALS
 	        	LinearLayout layout_case_appeals = (LinearLayout) findViewById(R.id.layout_case_appeals);
 					JSONArray appeals = revts.getJSONArray("appeals");
 					// Rows are numbered from "1.". Each shows the appeal number in bold blue plus
 					// its court, and opens that appeal's case when tapped. With no appeals, one
 					// placeholder row with an empty id is added, and that row cannot be tapped.
 					if(appeals.length() > 0) {
 						layout_case_appeals.removeAllViews();
						for (int x = 0; x < appeals.length(); x++) {
							JSONObject appel_idx = appeals.getJSONObject(x);
							layout_case_appeals.addView(get_appeal_log(this, String.valueOf((x+1))+".", "<b><font color=#0d638f>"+ appel_idx.getString("appeal_number") +"</font></b> in "+appel_idx.getString("court"), appel_idx.getString("appeal_id")));
						}
 					}else{
 						layout_case_appeals.removeAllViews();
 						layout_case_appeals.addView(get_appeal_log(this, "1.", "No appeals against this case yet", ""));
 					}
 				
 				// SHOW STATUS LOG ARRAY <status_logs>		 				 				
				LinearLayout layout_case_status_log = (LinearLayout) findViewById(R.id.layout_case_status_log);
					JSONArray status_logs = revts.getJSONArray("status_logs");
					 
					// Cleared first so that a refresh does not stack rows. An empty status log
					// leaves the section blank, with no placeholder row.
					layout_case_status_log.removeAllViews();
					if(status_logs.length() > 0) {
						for (int x = 0; x < status_logs.length(); x++) {
							JSONObject status_log_idx = status_logs.getJSONObject(x);
							// Builds "title by <b>user</b> on date"; get_status_log renders it as
							// HTML and colours it by keyword.
							layout_case_status_log.addView(get_status_log(this, status_log_idx.getString("title")+" by <b>"+status_log_idx.getString("bu_user")+"</b> on "+Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", status_log_idx.getString("on"))));
						}
					}
					
					// SHOW FORWARDING LOG ARRAY 
					LinearLayout layout_case_forward_log = (LinearLayout) findViewById(R.id.layout_case_forward_log);
					TextView txt_title_forward_log = (TextView) findViewById(R.id.txt_title_forward_log);
					TextView txt_forwarding_history = (TextView) findViewById(R.id.txt_forwarding_history);
					
					JSONArray forwarding_log = revts.getJSONArray("forwarding_logs");
					 
					// The header text, the history label and the divider appear only when there is
					// at least one forwarding entry.
					if(forwarding_log.length() > 0) {
						txt_title_forward_log.setVisibility(View.VISIBLE);
						txt_forwarding_history.setVisibility(View.VISIBLE);
						
						txt_title_forward_log.setText(Html.fromHtml("The case has been marked to <b>" + revts.getString("marked_to") + "</b> on " + Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", revts.getString("marked_date"))));
						findViewById(R.id.line_forward_log).setVisibility(View.VISIBLE);
						layout_case_forward_log.removeAllViews();
						
						for (int x = 0; x < forwarding_log.length(); x++) {
							JSONObject forward_log_idx = forwarding_log.getJSONObject(x);
							// When "from" is empty, the row starts with the marking type. For
							// example, from "A", type "forwarded", to "B" gives "<b>A</b>
							// forwarded to <b>B</b> on …". Without "from", the row reads
							// "Forwarded to <b>B</b> on …" because get_status_log capitalises the
							// first letter.
							layout_case_forward_log.addView(get_status_log(this, !forward_log_idx.getString("from").equals("") ? "<b>" + forward_log_idx.getString("from") + "</b> " + forward_log_idx.getString("marking_type") + " to <b>" + forward_log_idx.getString("to") + "</b> on " + Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", forward_log_idx.getString("marking_date")) : forward_log_idx.getString("marking_type") + " to <b>" + forward_log_idx.getString("to") + "</b> on " + Utils.formattedDateFromString("yyyy-MM-dd", "dd-MMM-yyyy", forward_log_idx.getString("marking_date"))));
						}
					} else {
						txt_title_forward_log.setVisibility(View.GONE);
						txt_forwarding_history.setVisibility(View.GONE);
						layout_case_forward_log.removeAllViews();
						findViewById(R.id.line_forward_log).setVisibility(View.GONE);
					}
		
 				// CASE PARTIES SECTION
					LinearLayout layout_case_by_party = (LinearLayout) findViewById(R.id.layout_case_by_party);
					LinearLayout layout_case_against_party = (LinearLayout) findViewById(R.id.layout_case_against_party);
					TextView txt_by_party_title = (TextView) findViewById(R.id.txt_by_party_title);
					TextView txt_against_party_title = (TextView) findViewById(R.id.txt_against_party_title);
					 
					// "parties" must hold "by_party" and "against_party", and each of them needs a
					// "title" and a "members" array.
					JSONObject reportObj = revts.getJSONObject("parties");
					 
					// PARSE BY PARTY
					JSONObject by_party = reportObj.getJSONObject("by_party");
					txt_by_party_title.setText(by_party.getString("title"));
					
					// PARSE AGAINST PARTY	 
					JSONObject against_party = reportObj.getJSONObject("against_party");
					txt_against_party_title.setText(against_party.getString("title"));
					
					JSONArray by_party_members = by_party.getJSONArray("members");
					if(by_party_members.length() > 0) {
						layout_case_by_party.removeAllViews();
						for (int x = 0; x < by_party_members.length(); x++) {
							JSONObject by_party_idx = by_party_members.getJSONObject(x);
							// A father name of "null" in any letter case, or an empty one, shows
							// the name alone; otherwise the row reads "name s/o father_name".
							if(by_party_idx.getString("father_name").toLowerCase().equals("null") || by_party_idx.getString("father_name").toLowerCase().equals("")){
								layout_case_by_party.addView(get_appeal_log(this, String.valueOf((x+1))+".", by_party_idx.getString("name"), ""));
							} else {
								layout_case_by_party.addView(get_appeal_log(this, String.valueOf((x+1))+".", by_party_idx.getString("name")+" s/o "+by_party_idx.getString("father_name"), ""));
							}
						}
					}else{
						layout_case_by_party.removeAllViews();
						// An empty member list shows a single "-" row instead of a number.
						layout_case_by_party.addView(get_appeal_log(this, "-", "No members found", ""));
					}
				 
 				JSONArray against_party_members = against_party.getJSONArray("members");
 				if(against_party_members.length() > 0) {
 					layout_case_against_party.removeAllViews();
 					for (int x = 0; x < against_party_members.length(); x++) {
 						JSONObject against_party_idx = against_party_members.getJSONObject(x);
 						if(against_party_idx.getString("father_name").toLowerCase().equals("null") || against_party_idx.getString("father_name").toLowerCase().equals("")){
 							layout_case_against_party.addView(get_appeal_log(this, String.valueOf((x+1))+".", against_party_idx.getString("name"), ""));
 						} else {
 							layout_case_against_party.addView(get_appeal_log(this, String.valueOf((x+1))+".", against_party_idx.getString("name")+" s/o "+against_party_idx.getString("father_name"), ""));
 						}
 					}
 				}else{
 					layout_case_against_party.removeAllViews();
 					layout_case_against_party.addView(get_appeal_log(this, "-", "No members found", ""));
 				}
 				
 	           
		        // The hearings are kept as JSON text for the timeline button, and only then is the
		        // content shown.
		        hearing_timeline_json = revts.getJSONArray("hearings").toString();
		        showList();
 			 } else {
                showEmpty(R.drawable.ic_revts, "No record found, try again");
            }
 		} catch (JSONException e) {
	 			e.printStackTrace();
	 			showError("Unable to parse response, try again");
	 			showCrouton(R.color.not_connected,"Unable to parse response, try again");
         }
 	}
	 	
	 	/**
	 	 * Capitalises the first character of the title, so the title must not be empty. It renders
	 	 * the title as HTML and picks a text colour by keyword. Later checks override earlier
	 	 * ones: "Suspended in appeal" matches both "suspended" and "appeal" and ends up with the
	 	 * purple #735f87.
	 	 */
	 	private View get_status_log(Context context, String title){
			 
		 // Capitalize the first letter of the string
		 String data = title;
		 data = data.substring(0, 1).toUpperCase() + data.substring(1);
	    	 // Inflated without a parent; the caller attaches the row with addView.
	    	 View view_case_log = inflater.inflate(R.layout.layout_txt_case_log, null);
	   	 LinearLayout layout_case_log = (LinearLayout) view_case_log.findViewById(R.id.layout_case_log);
	   	 TextView txt_case_log = (TextView) layout_case_log.findViewById(R.id.txt_case_log);
	   	 txt_case_log.setText(Html.fromHtml(data));
	   	 
	   	 if(data.toLowerCase().contains("progress")){
	   		txt_case_log.setTextColor(getResources().getColor(R.color.seconds));
	   	 }
	   	 
	   	 if(data.toLowerCase().contains("suspended")){
		   	txt_case_log.setTextColor(getResources().getColor(R.color.color_red_tile));
		 }
	   	 
	   	 if(data.toLowerCase().contains("appeal")){
	   		txt_case_log.setTextColor(Color.parseColor("#735f87"));
	     }
		 
		 if(data.toLowerCase().contains("disposed")){
		   	txt_case_log.setTextColor(getResources().getColor(R.color.color_normal_task));
		 }
	   	 
	   	 return view_case_log;
	   }
	 	
	 	
	 /**
	  * Builds a numbered row with an HTML title. The case_id parameter hides the field of the same
	  * name and is final so the click listener can capture it. Only a non-empty id makes the row
	  * clickable.
	  */
	 private View get_appeal_log(Context context, String counter, String title, final String case_id){
			 
		View view_case_log = inflater.inflate(R.layout.layout_txt_case_appeals, null);
		LinearLayout layout_appeal_log = (LinearLayout) view_case_log.findViewById(R.id.layout_appeal_log);
		   final TextView txt_case_appeals = (TextView) layout_appeal_log.findViewById(R.id.txt_case_appeals);
		   TextView txt_case_log_sno = (TextView) layout_appeal_log.findViewById(R.id.txt_case_appeals_sno);	   	 
		   
		   txt_case_log_sno.setText(counter);
		   txt_case_appeals.setText(Html.fromHtml(title));
	   	 
		   // Only entries with a case id open that case's details
		   if(!case_id.isEmpty()){
				 	txt_case_appeals.setClickable(true);
				 	txt_case_appeals.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens a new copy of this same screen on top of the back stack;
							// pressing back returns to the current case.
							Intent iRevenueMyCase = new Intent(RevenueCaseDetailActivity.this, RevenueCaseDetailActivity.class);
							 Bundle mBundle = new Bundle();
							 mBundle.putString("case_id", case_id);
							 iRevenueMyCase.putExtras(mBundle);
							 startActivity(iRevenueMyCase);
						}
					});
		   }
		   
	   	 return view_case_log;
	   }
	 
	 
	 // DISPLAY CROUTON	
    @SuppressWarnings("deprecation")
	private void showCrouton(int bg_color, String msg){
    	// Inflates a custom message view with the given background colour and shows it in
    	// crouton_view.
    	View customView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
    	LinearLayout layout_crouton = (LinearLayout) customView.findViewById(R.id.layoutCroutonText);
    	layout_crouton.setBackgroundColor(getResources().getColor(bg_color));
    	TextView txtCrouton = (TextView) customView.findViewById(R.id.txtInfoCrouton);
    	txtCrouton.setText(msg);
    	
    	// Cancelling the previous message means only the latest one is shown, for example when an
    	// error in the request and an error in parsing come close together.
    	if(crouton!=null)
    		crouton.cancel();
    	
    	crouton = Crouton.make(this, customView, crouton_view);
        crouton.show();
	}
    	
    // CHECKS FOR MOBILE OR WIFI CONNECTION
    public boolean isConnected() {
       // Returns true if either the mobile or the Wi-Fi network is connected or still connecting.
       // A network type the device does not report counts as disconnected.
       ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
       NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
       if ((mobile == null || !mobile.isConnectedOrConnecting()) && (wifi == null || !wifi.isConnectedOrConnecting()))
           return false;
       else
            return true;
    }
    	
	 // SHOW PROGRESS LAYOUT
	   public void showProgress() {
	       // Each of the four show* methods makes exactly one of the progress, error, content and
	       // empty containers visible and hides the other three.
	       layout_progress.setVisibility(View.VISIBLE);
	       layout_error.setVisibility(View.GONE);
	       layout_main_case_detail.setVisibility(View.GONE);
	       layout_empty.setVisibility(View.GONE);
	   }
	
	   // SHOW ERROR LAYOUT
	   public void showError(String msg) {
	       layout_progress.setVisibility(View.GONE);
	       layout_error.setVisibility(View.VISIBLE);
	       // The error layout shows the caller's message, such as the connect or parse failure
	       // text.
	       txtError.setText(msg);
	       layout_main_case_detail.setVisibility(View.GONE);
	       layout_empty.setVisibility(View.GONE);
	   }
	
	   // SHOW EMPTY LAYOUT
	   public void showEmpty(int icon, String msg) {
	       layout_progress.setVisibility(View.GONE);
	       layout_error.setVisibility(View.GONE);
	       layout_main_case_detail.setVisibility(View.GONE);
	       layout_empty.setVisibility(View.VISIBLE);
	       
	       emptyIcon.setImageResource(icon);
	       // The background is cleared so that only the given icon is drawn.
	       emptyIcon.setBackgroundDrawable(null);
	   }
	   
	   // SHOW LIST
	   public void showList() {
		   layout_progress.setVisibility(View.GONE);
	       layout_error.setVisibility(View.GONE);
	       // Called only after parseJsonFeedCase has filled every section.
	       layout_main_case_detail.setVisibility(View.VISIBLE);
	       layout_empty.setVisibility(View.GONE);
	   }
	   
	   // BACK BUTTON CLICK EVENT
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		    // The toolbar's home item closes the screen, the same as the custom menu button.
		    switch (item.getItemId()) {
	        	case android.R.id.home:
		            finish();
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
	   }

}
