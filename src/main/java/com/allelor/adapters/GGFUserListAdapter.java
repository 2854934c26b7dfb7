/*
 * Shows GGFItem rows as data points, each with a submitted date and value, plus an optional
 * loading footer at the end of the same list. A blank GGFItem added by addLoadingFooter stands in
 * for the footer, and isLoadingAdded makes getItemViewType report the last position as LOADING.
 * The host adds pages with addAll, wraps each load in addLoadingFooter and removeLoadingFooter,
 * and calls showRetry on failure. Tapping the footer's error view clears it and calls
 * PaginationAdapterCallback.retryPageLoad.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.GGFItem;
import com.allelor.kpgov.R;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.UserDetails;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GGFUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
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
     * The context must implement PaginationAdapterCallback, or this cast throws
     * ClassCastException.
     */
    public GGFUserListAdapter(Context context) {
        this.context = context;
        this.mCallback = (PaginationAdapterCallback) context;
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The context is replaced by the parent's context, and the inflater is fetched once and
        // reused.
        context = parent.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        switch (viewType) {
            case ITEM:
                View v1 = inflater.inflate(R.layout.layout_item_user_gff, parent, false);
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
        // At the footer position this returns the blank placeholder, so the lookup succeeds before
        // the view type is checked.
        final GGFItem ggfItem = list.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder mViewholderUser = (MyViewHolder) holder;
                mViewholderUser.setIsRecyclable(false);
                mViewholderUser.txt_data_point_title.setText(ggfItem.getData_point_title());

                //to show date
                if(ggfItem.getSubmitted_date().equals("null")){
                    // A date equal to the text "null" means nothing was submitted: the submission
                    // block is hidden and the no-data label is shown.
                    mViewholderUser.layout_submit_data.setVisibility(View.GONE);
                    mViewholderUser.txt_no_data.setVisibility(View.VISIBLE);
                } else {
                    mViewholderUser.txt_submitted_date.setText(ggfItem.getSubmitted_date());
                    mViewholderUser.layout_submit_data.setVisibility(View.VISIBLE);
                    mViewholderUser.txt_no_data.setVisibility(View.GONE);
                }

                //to show value
                if(ggfItem.getSubmitted_value().equals("NULL") || ggfItem.getSubmitted_date().equals("null")){
                    // This check runs after the date check and sets the same two views, so its
                    // result decides what shows. Example: a real date with the value "NULL" still
                    // ends with the block hidden, and the date text set above stays in the hidden
                    // view.
                    mViewholderUser.layout_submit_data.setVisibility(View.GONE);
                    mViewholderUser.txt_no_data.setVisibility(View.VISIBLE);
                } else {
                    // Reached only when both the date and the value are present, so the block
                    // shows both texts.
                    mViewholderUser.txt_submitted_value.setText(ggfItem.getSubmitted_value());
                    mViewholderUser.layout_submit_data.setVisibility(View.VISIBLE);
                    mViewholderUser.txt_no_data.setVisibility(View.GONE);
                }

                mViewholderUser.layout_item_user_ggf_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case LOADING:
//                pagination loader
                LoadingVH loadingVH = (LoadingVH) holder;
                // When showRetry has set the flag, the error text replaces the spinner; otherwise
                // the spinner is shown again.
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
        // Example: five rows plus the footer give size 6, so only position 5 is LOADING.
        return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    public void add(GGFItem r) {
        list.add(r);
        // Only the new index is notified, so existing rows are not rebound.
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
     * Resets the footer flag, then removes index 0 until the list is empty.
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
     * Drops the last entry by position, so the footer must still be last; run this before the next
     * page is appended.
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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_item_user_ggf;
        LinearLayout layout_item_user_ggf_click;
        TextView txt_data_point_title;
        TextView txt_submitted_date;
        TextView txt_submitted_value;
        LinearLayout layout_submit_data;
        TextView txt_no_data;

        private MyViewHolder(View itemView) {
            super(itemView);
            layout_item_user_ggf = itemView.findViewById(R.id.layout_item_user_ggf);
            layout_item_user_ggf_click = itemView.findViewById(R.id.layout_item_user_ggf_click);
            txt_data_point_title = itemView.findViewById(R.id.txt_data_point_title);
            txt_submitted_date = itemView.findViewById(R.id.txt_submitted_date);
            txt_submitted_value = itemView.findViewById(R.id.txt_submitted_value);
            layout_submit_data = itemView.findViewById(R.id.layout_submit_data);
            txt_no_data = itemView.findViewById(R.id.txt_no_data);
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
