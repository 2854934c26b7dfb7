/*
 * Binds a paged list of complaints that carry citizen feedback, showing each one's date, id,
 * feedback text, resolution and satisfaction badges and star rating, and opens
 * ComplaintDetailCSActivity with those values when a row is tapped. The host context must
 * implement PaginationAdapterCallback. The host appends pages with addAll and shows or hides a
 * trailing loading row with addLoadingFooter and removeLoadingFooter. That footer is a blank
 * ComplaintData stored as the list's last element, and the isLoadingAdded flag is what makes
 * getItemViewType treat that last position as LOADING. showRetry switches the footer between a
 * spinner and an error message whose retry tap calls back to the host.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.ComplaintData;
import com.allelor.kpgov.ComplaintDetailCSActivity;
import com.allelor.kpgov.R;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ComplaintListSatisfiedCSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in onCreateViewHolder by the parent's context, which the row click listener then
     * uses to start the detail activity.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor's context cast to PaginationAdapterCallback; a context that does not
     * implement it makes the constructor throw ClassCastException.
     */
    private PaginationAdapterCallback mCallback;

    /**
     * Last error text passed to showRetry; kept when later calls pass null, and shown by the
     * footer only while retryPageLoad is true.
     */
    private String errorMsg;
    /**
     * Holds the complaint rows plus, while isLoadingAdded is true, one blank placeholder at the
     * end for the footer.
     */
    private ArrayList<ComplaintData> list = new ArrayList<>();
    /**
     * True from addLoadingFooter until removeLoadingFooter or clear; while true the last position
     * binds as the loading row.
     */
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;
    private SharedPreferences pref;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public ComplaintListSatisfiedCSAdapter(Context context) {
        this.context = context;
        mCallback = (PaginationAdapterCallback) context;
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        context = parent.getContext();
        View v;

        // The inflater is fetched once and reused for every later holder.
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case ITEM:
                v = inflater.inflate(R.layout.layout_item_complaint_two, parent, false);
                vh = new MyViewHolder(v);
                break;
            case LOADING:
                v = inflater.inflate(R.layout.layout_item_loading, parent, false);
                vh = new LoadingVH(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the view type is known, so at the footer position this is the blank
        // placeholder, which the LOADING branch never reads.
        final ComplaintData complaint = list.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder cvh = (MyViewHolder) holder;

                // The date must be yyyy-MM-dd. On a ParseException the three date views are
                // cleared.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = dateFormat.parse(complaint.getComplaint_date());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int month = cal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);

                    // Calendar.MONTH is zero-based, so month index 2 picks the third entry of
                    // Utils.months_short, and a day of 5 is padded to show as "05".
                    cvh.txt_comp_date.setText(day < 10 ? "0" + day : day + "");
                    cvh.txt_comp_month.setText(Utils.months_short[month]);
                    cvh.txt_comp_year.setText(year + "");

                } catch (ParseException e) {
                    e.printStackTrace();
                    cvh.txt_comp_date.setText("");
                    cvh.txt_comp_month.setText("");
                    cvh.txt_comp_year.setText("");
                }

                cvh.txt_comp_id.setText("ID: "+complaint.getId());
                cvh.txt_feedback_details.setText(complaint.getCitizen_feedback());
                cvh.txt_resolution_status.setText("  " + complaint.getResolution_status() + "  ");
                cvh.txt_satisfaction_status.setText("  " + complaint.getSatisfaction_status() + "  ");

                // Checked in order, case-insensitively: a status containing "not" gets the
                // escalated background, else one containing "partially" gets the in-process one,
                // and everything else, including an empty string, gets the resolved one. Because
                // "not" is tested first, "Not partially resolved" counts as not resolved.
                if(complaint.getResolution_status().toLowerCase().contains("not"))
                    cvh.txt_resolution_status.setBackgroundResource(R.drawable.bg_super_escalated_status);
                else if(complaint.getResolution_status().toLowerCase().contains("partially"))
                    cvh.txt_resolution_status.setBackgroundResource(R.drawable.bg_inprocess_status);
                else
                    cvh.txt_resolution_status.setBackgroundResource(R.drawable.bg_resolved_status);

                // Any value containing "no" anywhere, such as "No" or "Not satisfied", counts as
                // not satisfied. Both branches replace the text set from getSatisfaction_status
                // above, so the badge always reads one of the two fixed labels.
                if(complaint.getSatisfaction_status().toLowerCase().contains("no")) {
                    cvh.txt_satisfaction_status.setBackgroundResource(R.drawable.bg_super_escalated_status);
                    cvh.txt_satisfaction_status.setText("  Not satisfied  ");
                }

                else {
                    cvh.txt_satisfaction_status.setBackgroundResource(R.drawable.bg_resolved_status);
                    cvh.txt_satisfaction_status.setText("  Satisfied  ");
                }

                // Both badges get white text on every bind, whatever the status.
                cvh.txt_resolution_status.setTextColor(Color.WHITE);
                cvh.txt_satisfaction_status.setTextColor(Color.WHITE);

                cvh.rateComp_stars.setRating(complaint.getRating_star());

                // The tag carries only the id; the click listener reads the rest of the extras
                // from the complaint captured when this row was bound.
                cvh.layout_complaint_item.setTag(new String[]{String.valueOf(complaint.getId())});

                cvh.layout_complaint_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] temp = (String[]) v.getTag();
                        String comp_id = temp[0];

                        // Uses the context field, which onCreateViewHolder last set to a parent's
                        // context.
                        Intent complaintIntent = new Intent(context, ComplaintDetailCSActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("complaint_id", comp_id);
                        bundle.putBoolean("feedback", true);
                        bundle.putInt("rating", complaint.getRating_star());
                        bundle.putString("resolution_status", complaint.getResolution_status());
                        bundle.putString("satisfaction_status", complaint.getSatisfaction_status());
                        bundle.putString("citizen_remarks", complaint.getCitizen_feedback());
                        complaintIntent.putExtras(bundle);
                        context.startActivity(complaintIntent);
                    }
                });

                break;

            case LOADING:
                final LoadingVH loadingVH = (LoadingVH) holder;
                // retryPageLoad is set through showRetry. When it is true the spinner is hidden
                // and the error text shows errorMsg, or a generic message if no message was ever
                // given.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.avi.setVisibility(View.GONE);
                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    "An unexpected error occurred"
                    );

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.avi.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be LOADING, and only while isLoadingAdded is true. With 10
        // complaints plus a footer, position 10 is LOADING and positions 0 to 9 are ITEM.
        return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void add(ComplaintData cd) {
        list.add(cd);
        // Each element is announced separately, so addAll of n items triggers n insert
        // notifications at consecutive end positions.
        notifyItemInserted(list.size() - 1);
    }

    public void addAll(List<ComplaintData> complaintDataList) {
        for (ComplaintData complaint : complaintDataList) {
            add(complaint);
        }
    }

    /**
     * Unlike clear, this leaves isLoadingAdded as it was.
     */
    public void removeAll() {
        if (list.size() > 0) {
            // iterate over a copy, remove() modifies the list
            for (ComplaintData cd : new ArrayList<>(list)) {
                remove(cd);
            }
        }
    }

    public void remove(ComplaintData cd) {

        // indexOf matches by equals, so only the first equal element is removed; an element not in
        // the list is ignored.
        int position = list.indexOf(cd);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Resets the footer flag first, then removes position 0 until the list is empty, notifying
     * each removal.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new ComplaintData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // This assumes the footer is still the last element; on an empty list getItem(-1) throws
        // IndexOutOfBoundsException.
        int position = list.size() - 1;
        ComplaintData complaint = getItem(position);

        // The placeholder is a non-null ComplaintData, so this is false only when a null was added
        // as the last row.
        if (complaint != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ComplaintData getItem(int position) {
        return list.get(position);
    }

    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        // Rebinds the last position so the footer switches between the spinner and the error
        // layout.
        notifyItemChanged(list.size() - 1);

        // A null message keeps the previous one rather than clearing it.
        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Footer row holder; a tap on either the retry button or the whole error layout does the same
     * thing.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;
        private AVLoadingIndicatorView avi;

        public LoadingVH(View itemView) {
            super(itemView);

            avi = itemView.findViewById(R.id.avi);
            mRetryBtn = itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    // The footer is reset to the spinner before the host is asked to reload, so a
                    // second failure needs another showRetry(true, ...) call to show the error
                    // again.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_complaint_item;
        TextView txt_comp_month, txt_comp_date, txt_comp_year, txt_comp_id,
                txt_feedback_details, txt_resolution_status, txt_satisfaction_status;
        RatingBar rateComp_stars;

        private MyViewHolder(View itemView) {
            super(itemView);

            // The remaining views are looked up inside layout_complaint_item, so they must be its
            // descendants in layout_item_complaint_two.
            layout_complaint_item = itemView.findViewById(R.id.layout_complaint_item);

            txt_comp_month = layout_complaint_item.findViewById(R.id.txt_comp_month);
            txt_comp_date = layout_complaint_item.findViewById(R.id.txt_comp_date);
            txt_comp_year = layout_complaint_item.findViewById(R.id.txt_comp_year);
            txt_comp_id = layout_complaint_item.findViewById(R.id.txt_comp_id);
            txt_feedback_details = layout_complaint_item.findViewById(R.id.txt_feedback);
            txt_resolution_status = layout_complaint_item.findViewById(R.id.txt_resolution_status);
            txt_satisfaction_status = layout_complaint_item.findViewById(R.id.txt_satisfaction_status);

            rateComp_stars = layout_complaint_item.findViewById(R.id.rateComp_stars);
        }
    }

}
