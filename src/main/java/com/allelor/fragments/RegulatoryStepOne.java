/*
 * Runs the first step of a new regulatory inspection. When its view is created it POSTs the stored
 * user id, turns the returned officers object into a title array and an id-to-title map, and lets
 * the user pick an inspection date. The screen moves between progress, error and form panels
 * through showProgress, showError and showAddForm. On success it also asks the hosting
 * NewRegulatoryInspectionActivity to show its step-one buttons. The activity can then call
 * validate_fields to check that a date was chosen.
 */
package com.allelor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allelor.custom_views.RowLayout;
import com.allelor.kpgov.NewRegulatoryInspectionActivity;
import com.allelor.kpgov.R;
import com.allelor.main.AppController;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link RegulatoryStepOne#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegulatoryStepOne extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach;
     * onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    private Unbinder unbinder;

    private DatePickerDialog datePickerDialog;
    private TextView txt_inspection_date;

    private ImageButton btn_drop_inspection_date;
    private ImageButton btn_add_officers;

    private LinearLayout layout_inspection_date;
    private RowLayout layout_items_officers;

    /**
     * The crouton currently shown, kept so that showCrouton can cancel it before showing the next
     * one.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private LinearLayout layout_error, layout_progress;
    private LinearLayout layout_main_step_one;
    private Button btnRetry, btnRefresh;
    private TextView txtError;
    private SharedPreferences pref;

    /**
     * Officers as {id, title} objects, rebuilt as a new array on each successful response.
     */
    private JSONArray officersArray;

    private ArrayList<String> selected_officers = new ArrayList<>();

    /**
     * Officer titles, in the same order as officersArray.
     */
    private String[] officers;
    /**
     * Officer id (as a string) mapped to its title, with insertion order following officersArray.
     * It is not cleared between responses, so an id that comes again overwrites its title in its
     * first position.
     */
    private LinkedHashMap<String, String> list_officers = new LinkedHashMap<>();

    public RegulatoryStepOne() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegulatoryStepOne.
     */

    public static RegulatoryStepOne newInstance(String param1, String param2) {
        // Arguments set through setArguments are restored when the framework recreates the
        // fragment, which it does through the empty constructor.
        RegulatoryStepOne fragment = new RegulatoryStepOne();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.fragment_regulatory_step_one, container, false);

        // Read later by getParams, which takes the user id from these preferences when the request
        // body is built.
        pref = getActivity().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
        layout_inspection_date = (LinearLayout) layoutView.findViewById(R.id.layout_inspection_date);
        // Tapping either the date row or its drop-down button opens the same picker.
        layout_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_dialog();
            }
        });
        btn_drop_inspection_date = (ImageButton) layoutView.findViewById(R.id.btn_drop_inspection_date);
        btn_drop_inspection_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_dialog();
            }
        });
        txt_inspection_date = (TextView) layoutView.findViewById(R.id.txt_inspection_date);

        crouton_view = (RelativeLayout) layoutView.findViewById(R.id.crouton_layout);

        layout_error = (LinearLayout) layoutView.findViewById(R.id.layout_error);
        layout_progress = (LinearLayout) layoutView.findViewById(R.id.layout_progress);
        btnRetry = (Button) layoutView.findViewById(R.id.error_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        txtError = (TextView) layoutView.findViewById(R.id.error_text);
        layout_main_step_one = (LinearLayout) layoutView.findViewById(R.id.layout_main_step_one);
        layout_items_officers = (RowLayout) layoutView.findViewById(R.id.layout_items_officers);
        btn_add_officers = (ImageButton) layoutView.findViewById(R.id.btn_add_officers);
        btn_add_officers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs each time the view is created, so the officer data is fetched again whenever the
        // view is rebuilt.
        getData();

        return layoutView;
    }

    /**
     * Posts the user id. On a parsable reply it fills officersArray, officers and list_officers,
     * then shows the form. A JSON error shows the error panel and a crouton in the not_connected
     * color; this covers a missing "officers" object, a value that is not a string, or an id that
     * is not an integer. A network failure shows the same panel and crouton, but only while the
     * fragment is still attached. A null response string leaves the progress panel up.
     */
    private void getData() {

        showProgress();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://inspections.portal.example/api/inspectionsv2/general-info", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {

                    Log.i("response", response);

                    try {

                        JSONObject json_general_response = new JSONObject(response);
                        JSONObject json_officers = json_general_response.getJSONObject("officers");
                        officersArray = new JSONArray();

                        // The officers object maps id -> title; flatten it into an array of {id, title}
                        for (Iterator<String> i = json_officers.keys(); i.hasNext(); ) {

                            // Example: {"12":"Chief","7":"Deputy"} becomes
                            // [{"id":"12","title":"Chief"},{"id":"7","title":"Deputy"}], in the
                            // order keys() returns them.
                            String officers_id = i.next();
                            String officers_title = json_officers.getString(officers_id);
                            JSONObject json_officers_new = new JSONObject();
                            json_officers_new.put("id", officers_id);
                            json_officers_new.put("title", officers_title);
                            officersArray.put(json_officers_new);

                        }

                        officers = new String[officersArray.length()];
                        for (int i = 0; i < officersArray.length(); i++) {

                            JSONObject json_this = officersArray.getJSONObject(i);
                            // getInt turns the numeric string "12" into 12, so list_officers gets
                            // the key "12". A key such as "A1" makes getInt throw, which lands in
                            // the catch block and leaves officers and list_officers partly filled.
                            int id = json_this.getInt("id");
                            String title = json_this.getString("title");
                            officers[i] = title;
                            list_officers.put(String.valueOf(id), title);
                        }

                        showAddForm();

                        // The cast below requires the host to be a
                        // NewRegulatoryInspectionActivity; this check skips it when the fragment
                        // was detached while the request was in flight.
                        if (getActivity() == null) {
                            return;
                        }
                        ((NewRegulatoryInspectionActivity) getActivity()).show_step_one_btns();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("Unable to connect");
                        showCrouton(R.color.not_connected, "Unable to connect");
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                // getResources in showCrouton needs an attached fragment, so a failure that
                // arrives after detachment is dropped here.
                if (getActivity() == null) {
                    return;
                }
                showError("Unable to connect");
                showCrouton(R.color.not_connected, "Unable to connect");

            }
        }) {
            // Volley calls this when it builds the form-encoded POST body; a user id that was
            // never stored is sent as an empty string.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                Log.i("params", params.toString());
                return params;
            }
        };

        // With caching off, every view creation reaches the server. Each attempt waits up to 20000
        // ms, and Volley's default retry count and backoff multiplier apply.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    private void showCrouton(int color, String message) {

        // The local crouton_view shadows the field: the inflated layout is the message, while
        // this.crouton_view is the container it is shown in.
        View crouton_view = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) crouton_view.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(color));
        TextView txtInfoCrouton = (TextView) crouton_view.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(message);

        // Cancel any earlier message so that a new one replaces it instead of waiting behind it.
        if (crouton != null)
            crouton.cancel();

        crouton = Crouton.make(getActivity(), crouton_view, this.crouton_view);
        crouton.show();

    }

    /**
     * True when the mobile or Wi-Fi network is connected or connecting. Other transport types are
     * not checked, and a null NetworkInfo for a type counts as not connected.
     */
    public boolean isConnected() {

        ConnectivityManager connectivity_manager = (ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile_network_info = connectivity_manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifi_network_info = connectivity_manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean m_connected = mobile_network_info != null
                && mobile_network_info.isConnectedOrConnecting();

        boolean w_connected = wifi_network_info != null
                && wifi_network_info.isConnectedOrConnecting();

        return m_connected || w_connected;

    }

    /**
     * showProgress, showError and showAddForm each set all three panels, so after any of them
     * exactly one of progress, error and form is visible.
     */
    public void showProgress() {

        layout_progress.setVisibility(View.VISIBLE);

        layout_error.setVisibility(View.GONE);
        layout_main_step_one.setVisibility(View.GONE);

    }

    public void showError(String message) {

        layout_progress.setVisibility(View.GONE);

        layout_error.setVisibility(View.VISIBLE);
        txtError.setText(message);

        layout_main_step_one.setVisibility(View.GONE);

    }

    public void showAddForm() {

        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);

        layout_main_step_one.setVisibility(View.VISIBLE);

    }

    private void show_date_dialog() {

        // now is the current date: the picker opens on it, and setMinDate(now) below blocks dates
        // before it.
        Calendar now = Calendar.getInstance();
        DateFormat dt_format = new SimpleDateFormat("MMMM dd, yyyy");
        now.setTime(new Date());

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, matching the index into Utils.months. The day is
                // zero-padded, so day 5 shows as "05" and day 12 stays "12". The text reads month,
                // day, a comma, then the year.
                String _year = String.valueOf(year);
                String _month = Utils.months[monthOfYear];
                String _day = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    _day = "0" + _day;
                }

                txt_inspection_date.setText(_month + " " + _day + ", " + _year);

            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(now);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Shown under a fixed tag through the activity's framework FragmentManager, which is the
        // type this show overload takes.
        datePickerDialog.show(getActivity().getFragmentManager(), "inspection_date_dialog");

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * True when an inspection date is picked; otherwise a toast asks for one.
     */
    public boolean validate_fields() {
        // Relies on the date text holding the literal placeholder "Select date" until onDateSet
        // replaces it; any other text counts as a chosen date.
        if (txt_inspection_date.getText().toString().equals("Select date")) {
            Toast.makeText(getActivity(), "Select inspection date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted silently, and mListener stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
