/*
 * Shows a paged list of ComplaintData in a RecyclerView, with an optional loading footer at the
 * end that can switch to a retry message. The footer is a blank ComplaintData appended to the same
 * list, and isLoadingAdded marks it, so getItemViewType reports the last position as LOADING only
 * while that flag is set. Callers add pages with addAll, append the footer with addLoadingFooter
 * while loading, and take it off with removeLoadingFooter before adding the next page. A failed
 * load is shown with showRetry, and a retry tap calls the owning context's
 * PaginationAdapterCallback. Tapping a complaint row opens ComplaintDetailCSActivity with its id.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ComplaintListCSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private SharedPreferences pref;
    private LayoutInflater inflater;
    private ArrayList<ComplaintData> list = new ArrayList<>();

    private PaginationAdapterCallback mCallback;
    /**
     * True while the last list entry is the loading footer placeholder rather than a complaint.
     */
    private boolean isLoadingAdded = false;
    /**
     * When true, the footer shows the error layout and retry button instead of the spinner.
     */
    private boolean retryPageLoad = false;

    /**
     * Last non-null message passed to showRetry; it is kept across later calls that pass null.
     */
    private String errorMsg;

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public ComplaintListCSAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // PaginationAdapterCallback.
        this.mCallback = (PaginationAdapterCallback) context;
        this.pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if(inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM:
                View view = inflater.inflate(R.layout.layout_item_complaint, parent, false);
                holder = new MyViewHolder(view);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.layout_item_loading, parent, false);
                holder = new LoadingVH(v2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fetched before the type check, so for the footer this is the blank placeholder, which
        // the LOADING branch does not read.
        ComplaintData data = list.get(position);

        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM:
                MyViewHolder myViewHolder = (MyViewHolder) holder;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date dateObject = dateFormat.parse(data.getComplaint_date());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateObject);

                    // Displaying the date
                    int date = calendar.get(Calendar.DATE);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);

                    myViewHolder.txt_comp_date.setText((date < 10 ? "0" + date : date + ""));
                    // Uses Utils.months_short, indexed by the zero-based month, so March reads
                    // index 2.
                    myViewHolder.txt_comp_month.setText(Utils.months_short[month]);
                    myViewHolder.txt_comp_year.setText(year + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                    myViewHolder.txt_comp_date.setText("");
                    myViewHolder.txt_comp_month.setText("");
                    myViewHolder.txt_comp_year.setText("");
                }
                myViewHolder.txt_comp_id.setText("ID: " + data.getId());
                myViewHolder.txt_comp_details.setText(data.getDetails());
                myViewHolder.txt_comp_category.setText(data.getCategory());

                // A status color on the record takes priority over the fixed status drawables.
                // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
                // other text.
                if(data.getComplaint_status_color() != null) {
                    myViewHolder.txt_comp_status.setText(data.getComplaint_status());
                    Drawable drawable = context.getResources().getDrawable(R.drawable.bg_style_in_progress);

                    // Each channel of the color is scaled to 0..1: for #FF8000, red is 1.0, green
                    // is 128/255 ≈ 0.502 and blue is 0.
                    float normalizedRed = Color.red(Color.parseColor(data.getComplaint_status_color())) / 255f;
                    float normalizedGreen = Color.green(Color.parseColor(data.getComplaint_status_color())) / 255f;
                    float normalizedBlue = Color.blue(Color.parseColor(data.getComplaint_status_color())) / 255f;
                    // The matrix multiplies each channel of the drawable by those factors and
                    // keeps alpha unchanged, so a white shape becomes the status color. For
                    // example, white through #FF8000 comes out as (255, 128, 0).
                    ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                            normalizedRed, 0, 0, 0, 0,
                            0, normalizedGreen, 0, 0, 0,
                            0, 0, normalizedBlue, 0, 0,
                            0, 0, 0, 1, 0});
                    drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                    myViewHolder.txt_comp_status.setBackground(drawable);
                    myViewHolder.txt_comp_status.setTextColor(Color.WHITE);
                }
                else {
                    // Without a color, the status is matched exactly and case-insensitively
                    // against five known values. The text is padded with one space on each side
                    // for new, in-process and resolved, and two spaces for escalated and super
                    // escalated.
                    if(data.getComplaint_status().toLowerCase().equals("new")) {
                        myViewHolder.txt_comp_status.setBackgroundResource(R.drawable.bg_new_status);
                        myViewHolder.txt_comp_status.setText(" " + data.getComplaint_status() + " ");
                    }
                    else if(data.getComplaint_status().toLowerCase().equals("in-process")) {
                        myViewHolder.txt_comp_status.setBackgroundResource(R.drawable.bg_inprocess_status);
                        myViewHolder.txt_comp_status.setText(" " + data.getComplaint_status() + " ");
                    }
                    else if(data.getComplaint_status().toLowerCase().equals("resolved")) {
                        myViewHolder.txt_comp_status.setBackgroundResource(R.drawable.bg_resolved_status);
                        myViewHolder.txt_comp_status.setText(" " + data.getComplaint_status() + " ");
                    }
                    else if(data.getComplaint_status().toLowerCase().equals("escalated")) {
                        myViewHolder.txt_comp_status.setBackgroundResource(R.drawable.bg_escalated_status);
                        myViewHolder.txt_comp_status.setText("  " + data.getComplaint_status() + "  ");
                    }
                    else if(data.getComplaint_status().toLowerCase().equals("super escalated")) {
                        myViewHolder.txt_comp_status.setBackgroundResource(R.drawable.bg_super_escalated_status);
                        myViewHolder.txt_comp_status.setText("  " + data.getComplaint_status() + "  ");
                    }
                }

                // As in the plain complaint list, the id rides on the clickable layout's tag and
                // is read back from the clicked view.
                myViewHolder.layout_complaint_item_click.setTag(new String[] {String.valueOf(data.getId())});
                myViewHolder.layout_complaint_item_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(((String[])view.getTag())[0]);

                        Bundle bundle = new Bundle();
                        bundle.putString("complaint_id", id);

                        //Intent
                        Intent intent = new Intent(context, ComplaintDetailCSActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;

                // retryPageLoad is set through showRetry, which also asks for this footer row to
                // be rebound.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.avi.setVisibility(View.GONE);
                    // Falls back to a generic message when showRetry has never been given one.
                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    "An unexpected error occurred");

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.avi.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the footer. With ten complaints plus the footer, size is 11 and
        // only position 10 is LOADING; with the flag cleared, every row is ITEM.
        return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends at the end and notifies just that one inserted position.
     */
    public void add(ComplaintData data) {
        list.add(data);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * The parameter shadows the field, and add puts each element into the field list, notifying
     * each insert singly. Adding while the footer is present puts items after it, which makes the
     * new last item the LOADING row.
     */
    public void addAll(List<ComplaintData> list) {
        for (ComplaintData data : list) {
            add(data);
        }
    }

    public void removeAll() {
        if(list.size() > 0) {
            // iterate over a copy, since remove() modifies the list
            for (ComplaintData data : new ArrayList<>(list)) {
                remove(data);
            }
        }
    }

    /**
     * indexOf compares with equals and finds the first match, so with duplicates only the first is
     * removed; an absent item is ignored.
     */
    public void remove(ComplaintData data) {
        int position = list.indexOf(data);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the footer flag first so no leftover row is treated as LOADING, then removes from the
     * front one item at a time, notifying each removal.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Counts the footer placeholder too, so a list showing only the footer is not empty.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // The flag must be set so that getItemViewType treats the blank entry appended next as the
        // footer.
        isLoadingAdded = true;
        add(new ComplaintData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Takes the footer to be the last entry; on an empty list, getItem throws
        // IndexOutOfBoundsException.
        int position = list.size() - 1;
        ComplaintData item = getItem(position);

        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ComplaintData getItem(int position) {
        return list.get(position);
    }

    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // Rebinds only the last row, which is the footer while one is shown.
        notifyItemChanged(list.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_complaint_item;
        LinearLayout layout_complaint_item_click;
        TextView txt_comp_date, txt_comp_month, txt_comp_year, txt_comp_id, txt_comp_details, txt_comp_category, txt_comp_status;

        private MyViewHolder(View view) {
            super(view);
            layout_complaint_item = (RelativeLayout) view.findViewById(R.id.layout_complaint_item);
            layout_complaint_item_click = (LinearLayout) view.findViewById(R.id.layout_complaint_item_click);
            txt_comp_month = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_month);
            txt_comp_date = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_date);
            txt_comp_year = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_year);
            txt_comp_id = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_id);
            txt_comp_details = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_details);
            txt_comp_category = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_category);
            txt_comp_status = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_status);
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;
        private AVLoadingIndicatorView avi;

        public LoadingVH(View itemView) {
            super(itemView);

            // Both the retry button and the whole error layout get this holder as click listener,
            // so a tap on either retries.
            avi = (AVLoadingIndicatorView) itemView.findViewById(R.id.avi);
            mRetryBtn = (ImageButton) itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    // Switches the footer back to the spinner before asking the callback to reload
                    // the page.
                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }
}
