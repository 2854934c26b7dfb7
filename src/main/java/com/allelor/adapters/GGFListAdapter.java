/*
 * Feeds a paged RecyclerView with GGFItem rows, each drawn as either a user row or a department
 * row, plus an optional loading footer at the end. The footer is a blank GGFItem appended to the
 * same list, and isLoadingAdded makes getItemViewType treat the last position as LOADING. The host
 * adds pages with addAll, wraps each load in addLoadingFooter and removeLoadingFooter, and calls
 * showRetry when a load fails. Tapping the footer's error view clears the error and asks the
 * PaginationAdapterCallback to load again. Row taps go to GGFListActivity.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.GGFItem;
import com.allelor.kpgov.GGFListActivity;
import com.allelor.kpgov.R;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.UserDetails;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GGFListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as the constructor's context and is replaced by the parent's context in
     * onCreateViewHolder; click handlers cast it to GGFListActivity, and color lookups read its
     * resources.
     */
    private Context context;
    /**
     * Holds the data rows and, while a page loads, one trailing placeholder for the footer;
     * indexes here are adapter positions.
     */
    private ArrayList<GGFItem> list = new ArrayList<>();
    private LayoutInflater inflater;
    private PaginationAdapterCallback mCallback;

    /**
     * Last non-null message passed to showRetry; if none was ever given, the footer shows a fixed
     * fallback text.
     */
    private String errorMsg;
    /**
     * True while the last list entry is the loading placeholder; clear and removeLoadingFooter
     * reset it.
     */
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;
    private SharedPreferences pref;

    private static final int ITEM = 0;
    private static final int LOADING = 1;


    /**
     * The context must implement PaginationAdapterCallback, or this cast throws ClassCastException
     * when the adapter is built.
     */
    public GGFListAdapter(Context context) {
        this.context = context;
        this.mCallback = (PaginationAdapterCallback) context;
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        context = parent.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A view type other than ITEM or LOADING would leave viewHolder null, but getItemViewType
        // only returns those two.
        switch (viewType) {
            case ITEM:
                View v1 = inflater.inflate(R.layout.layout_item_ggf, parent, false);
                MyViewHolder mViewHolder = new MyViewHolder(v1);
                viewHolder = mViewHolder;
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.layout_item_loading, parent, false);
                viewHolder = new LoadingVH(v2);
//                pagination loader
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // At the footer position this fetches the blank placeholder, so the lookup succeeds for
        // both view types.
        final GGFItem ggfItem = list.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                // User rows show the user title and hide the pending section; department rows show
                // the department title and a colored pending count.
                if (ggfItem.isIs_user()) {
                    final MyViewHolder mViewholderUser = (MyViewHolder) holder;
                    mViewholderUser.setIsRecyclable(false);
                    mViewholderUser.txt_department_title.setText(ggfItem.getUser_title());
                    mViewholderUser.txt_district_title.setText(ggfItem.getDistrict_title());
                    mViewholderUser.txt_assigned_total.setText(String.valueOf(ggfItem.getAssigned_total()));
                    mViewholderUser.txt_assigned_with_evidence.setText(String.valueOf(ggfItem.getAssigned_with_evidence()));

                    mViewholderUser.txt_submitted_total.setText(String.valueOf(ggfItem.getSubmit_total()));
                    mViewholderUser.txt_submitted_evidence.setText(String.valueOf(ggfItem.getSubmit_with_evidence()));
                    mViewholderUser.layout_pending_main.setVisibility(View.GONE);

                    // The listener captures this bound item and passes it to
                    // GGFListActivity.onUserItemClick.
                    mViewholderUser.layout_item_ggf_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((GGFListActivity)context).onUserItemClick(ggfItem);
                        }
                    });
                } else {
                    final MyViewHolder mViewholderDept = (MyViewHolder) holder;
                    mViewholderDept.setIsRecyclable(false);
                    mViewholderDept.txt_department_title.setText(ggfItem.getDepartment_title());
                    mViewholderDept.txt_district_title.setText(String.valueOf(ggfItem.getDistrict_title()));
                    mViewholderDept.txt_assigned_total.setText(String.valueOf(ggfItem.getAssigned_total()));
                    mViewholderDept.txt_assigned_with_evidence.setText(String.valueOf(ggfItem.getAssigned_with_evidence()));

                    mViewholderDept.txt_submitted_total.setText(String.valueOf(ggfItem.getSubmit_total()));
                    mViewholderDept.txt_submitted_evidence.setText(String.valueOf(ggfItem.getSubmit_with_evidence()));
                    mViewholderDept.txt_pending.setText(String.valueOf(ggfItem.getPending()));

                    // Pending above zero paints the four counts and the pending cell red, and zero
                    // paints them green. A negative count matches neither branch and leaves the
                    // backgrounds unchanged. Example: pending 3 gives red, and pending 0 gives
                    // green.
                    if(ggfItem.getPending()>0){
                        mViewholderDept.txt_assigned_total.setBackgroundColor(context.getResources().getColor(R.color.red_ggf));
                        mViewholderDept.txt_assigned_with_evidence.setBackgroundColor(context.getResources().getColor(R.color.red_ggf));
                        mViewholderDept.txt_submitted_total.setBackgroundColor(context.getResources().getColor(R.color.red_ggf));
                        mViewholderDept.txt_submitted_evidence.setBackgroundColor(context.getResources().getColor(R.color.red_ggf));

                        mViewholderDept.layout_pending.setBackgroundColor(context.getResources().getColor(R.color.red_ggf));
                    } else if(ggfItem.getPending()==0){
                        mViewholderDept.txt_assigned_total.setBackgroundColor(context.getResources().getColor(R.color.green_ggf));
                        mViewholderDept.txt_assigned_with_evidence.setBackgroundColor(context.getResources().getColor(R.color.green_ggf));
                        mViewholderDept.txt_submitted_total.setBackgroundColor(context.getResources().getColor(R.color.green_ggf));
                        mViewholderDept.txt_submitted_evidence.setBackgroundColor(context.getResources().getColor(R.color.green_ggf));

                        mViewholderDept.layout_pending.setBackgroundColor(context.getResources().getColor(R.color.green_ggf));
                    }

                    mViewholderDept.layout_item_ggf_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((GGFListActivity)context).onDepartmentClick(ggfItem);
                        }
                    });
                }

                break;
            case LOADING:
//                pagination loader
                LoadingVH loadingVH = (LoadingVH) holder;
                // When showRetry has set the flag, the spinner is hidden and the error text is
                // shown; otherwise the spinner is shown again.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.avi.setVisibility(View.GONE);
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
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ten rows plus the footer give size 11, so position 10 is LOADING and positions
        // 0 to 9 are ITEM.
        return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    /**
     * Only the new index is notified, so existing rows are not rebound.
     */
    public void add(GGFItem r) {
        list.add(r);
        notifyItemInserted(list.size() - 1);
    }

    public void addAll(List<GGFItem> results) {
        for (GGFItem result : results) {
            add(result);
        }
    }

    /**
     * Unlike clear, this leaves isLoadingAdded unchanged.
     */
    public void removeAll() {
        if (list.size() > 0) {
            // iterate over a copy, remove() modifies the list
            for (GGFItem a : new ArrayList<>(list)) {
                remove(a);
            }
        }
    }

    /**
     * Removes the first entry equal to r; if nothing matches, nothing changes and no notification
     * is sent.
     */
    public void remove(GGFItem r) {
        int position = list.indexOf(r);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Resets the footer flag, then removes index 0 until the list is empty, notifying each
     * removal.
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


    /**
     * Only the last position is recognised as the footer, so call this after the page's rows have
     * been added.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new GGFItem());
    }

    /**
     * Drops the last entry by position, not by search, so the footer must still be last; run this
     * before addAll appends the next page.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = list.size() - 1;
        GGFItem result = getItem(position);
        if (result != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public GGFItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds the last position, which is the footer while one is shown; a null errorMsg keeps the
     * earlier message.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(list.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * One layout serves both row kinds; onBindViewHolder fills or hides the pending views for each
     * kind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_item_ggf;
        LinearLayout layout_item_ggf_click;
        TextView txt_department_title;
        TextView txt_district_title;
        TextView txt_assigned_total;
        TextView txt_assigned_with_evidence;
        TextView txt_submitted_total;
        TextView txt_submitted_evidence;
        TextView txt_pending;
        RelativeLayout layout_pending;
        LinearLayout layout_pending_main;

        private MyViewHolder(View itemView) {
            super(itemView);
            layout_item_ggf = itemView.findViewById(R.id.layout_item_ggf);
            layout_item_ggf_click = itemView.findViewById(R.id.layout_item_ggf_click);
            txt_department_title = itemView.findViewById(R.id.txt_department_title);
            txt_district_title = itemView.findViewById(R.id.txt_district_title);
            txt_assigned_total = itemView.findViewById(R.id.txt_assigned_total);
            txt_assigned_with_evidence = itemView.findViewById(R.id.txt_assigned_required_evidence);
            txt_submitted_total = itemView.findViewById(R.id.txt_submitted_total);
            txt_submitted_evidence = itemView.findViewById(R.id.txt_submitted_evidence);
            txt_pending = itemView.findViewById(R.id.txt_pending);
            layout_pending = itemView.findViewById(R.id.layout_pending);
            layout_pending_main = itemView.findViewById(R.id.layout_pending_main);
        }
    }

    /**
     * Taps on the retry button and on the whole error layout are both handled.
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
            int id = v.getId();
            if (id == R.id.loadmore_retry || id == R.id.loadmore_errorlayout) {

                // Clears the error first so the footer rebinds with the spinner, then asks the
                // host to reload.
                showRetry(false, null);
                mCallback.retryPageLoad();

            }
        }
    }
}
