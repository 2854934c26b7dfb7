/*
 * Feeds a paged task list whose first row is a subtask dashboard with total, completed and pending
 * counts, followed by task rows and, while a page loads, a footer that shows a spinner or a retry
 * message. One list of tasks drives the rows. Entry 0 is a placeholder behind the dashboard, whose
 * numbers come from the first entry of list_dashboard, and the last entry is an empty Task while
 * isLoadingAdded is set. getItemViewType maps positions to the three layouts, and the add, remove
 * and footer methods change the list and notify the RecyclerView. A failed page is shown through
 * showRetry, and tapping retry asks the hosting context, as a PaginationAdapterCallback, to load
 * again.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Task;
import com.allelor.data.TaskDashboardData;
import com.allelor.kpgov.R;
import com.allelor.kpgov.TaskDetailActivity;
import com.allelor.others.PaginationAdapterCallback;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * DASHBOARD is used only for position 0, LOADING for the footer, and ITEM for every other row.
     */
    private static final int DASHBOARD = -1;
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private LayoutInflater inflater;
    private ArrayList<Task> list = new ArrayList<Task>();
    private ArrayList<TaskDashboardData> list_dashboard = new ArrayList<TaskDashboardData>();
    private Context context;
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;
    private PaginationAdapterCallback mCallback;
    private SharedPreferences pref;
    private String errorMsg;


    public SubTaskListAdapter(Context context) {
        this.context = context;
        // The context must implement PaginationAdapterCallback, or this cast throws
        // ClassCastException. Only the footer's retry uses the callback.
        mCallback = (PaginationAdapterCallback) context;
        // These preferences supply the USER_ID_ATS value that is sent when a task row is opened.
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        RecyclerView.ViewHolder viewHolder = null;

        // Only the three types from getItemViewType reach this switch, and any other type would
        // return null.
        switch (viewType) {
            case DASHBOARD:
                View itemDashboard = inflater.inflate(R.layout.layout_task_dashboard_new_subtask, parent, false);
                viewHolder = new DashboardHolder(itemDashboard);
                break;

            case ITEM:
                View itemView = inflater.inflate(R.layout.layout_item_task, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;

            case LOADING:
                View itemLoading = inflater.inflate(R.layout.layout_item_loading, parent, false);
                viewHolder = new LoadingVH(itemLoading);
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DashboardHolder) {
            DashboardHolder holder_dashboard = (DashboardHolder) holder;
            // Recycling is off for the dashboard holder, so it is not handed to another position.
            holder_dashboard.setIsRecyclable(false);
            // list_dashboard must hold an entry before row 0 is bound, or get(0) throws. Entries
            // after the first are never shown.
            TaskDashboardData dashboard = list_dashboard.get(0);

            holder_dashboard.txt_total_subtasks.setText(String.valueOf(dashboard.getTotal_task()));
            holder_dashboard.txt_completed_subtasks.setText(String.valueOf(dashboard.getCompleted_task()));
            holder_dashboard.txt_pending_subtasks.setText(String.valueOf(dashboard.getPending_task()));

            // The texts are first set to their final values, and then Utils.startCounters is
            // called with each view and that same value.
            Utils.startCounters(holder_dashboard.txt_total_subtasks, dashboard.getTotal_task());
            Utils.startCounters(holder_dashboard.txt_completed_subtasks, dashboard.getCompleted_task());
            Utils.startCounters(holder_dashboard.txt_pending_subtasks, dashboard.getPending_task());
            return;
        } else {
            Task task = list.get(position);

            switch (getItemViewType(position)) {
                case ITEM:
                    final MyViewHolder taskHolder = (MyViewHolder) holder;
                    // Recycling is off for task rows. The red due-date color and the progress
                    // drawable are set below but never reset, so they cannot carry over to another
                    // task.
                    taskHolder.setIsRecyclable(false);
                    taskHolder.txt_task_title.setText(task.getTask_title());

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String assigned_formatDateTime = task.getTask_assignment_date();
                    Date assign_date = null;
                    Date current_date = null;
                    Date due_date = null;
                    String due_formatDateTime = task.getTask_due_date();

                    try {
                        // Formatting and then reparsing the current time drops its milliseconds,
                        // which gives it the same whole-second precision as the two parsed dates.
                        String current_formatDateTime = sdf.format(new Date());
                        current_date = sdf.parse(current_formatDateTime);
                        Log.i("current", current_date.toString());
                        assign_date = sdf.parse(assigned_formatDateTime);
                        Log.i("assign", assign_date.toString());
                        due_date = sdf.parse(due_formatDateTime);
                        Log.i("due", due_date.toString());

                        float total_days = Utils.count_days(assign_date, due_date);
                        Log.i("total_days", String.valueOf(total_days));
                        float days_gone = Utils.count_days(assign_date, current_date);
                        Log.i("days_gone", String.valueOf(days_gone));

                        // Worked example: a task assigned 10 days ago and due in 10 days has a
                        // span of 20 days with 10 elapsed. The share is 50.0, so the row reads "50
                        // % time elapsed" in yellow.
                        double elapsedMillis = current_date.getTime() - assign_date.getTime();
                        // When the due time equals the assignment time, the division is by zero. A
                        // positive elapsed time then gives Infinity, which casts to
                        // Integer.MAX_VALUE and shows red, while zero elapsed gives NaN, which
                        // casts to 0.
                        double spanMillis = due_date.getTime() - assign_date.getTime();

                        // share of the assignment-to-due span already elapsed, in percent
                        String divideResult = Double.toString((elapsedMillis / spanMillis)*100);

                        taskHolder.txt_elapsed_time.setText(String.format("%.0f",Float.parseFloat(divideResult)) +" % time elapsed");
                        // The cast truncates, so 49.9 becomes 49 and stays green, and 84.9 becomes
                        // 84 and stays yellow. Values below 1, including the negative share of a
                        // task assigned in the future, match no branch and keep the drawable the
                        // view already has.
                        int max = (int) Float.parseFloat(divideResult);//0 - 100

                        if(max >= 1 && max <= 49){
                            taskHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_green));
                        }else if(max >= 50 && max <= 84){
                            taskHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_yellow));
                        }else if(max >= 85 && max <= 99){
                            taskHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_orange));
                        }else if(max >= 100){
                            taskHolder.txt_elapsed_time.setText("100% time elapsed");
                            taskHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_red));
                        }

                        // The bar gets the truncated share, and ProgressBar clamps any value above
                        // its maximum.
                        taskHolder.mProgress_timeElapsed.setProgress(max);
                        taskHolder.layout_elapsed_time.setVisibility(View.VISIBLE);


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // This parse is separate from the block above, so a bad assignment date there
                    // does not stop the overdue color below.
                    SimpleDateFormat format_due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date due = null;
                    try {
                        due = format_due.parse(task.getTask_due_date());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The color changes only when the due time parsed and lies before now.
                    if (due != null && System.currentTimeMillis() > due.getTime()) {
                        taskHolder.txt_task_due_date.setTextColor(context.getResources().getColor(R.color.fab_btn_color_delete_dark));
                    }

                    taskHolder.txt_task_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMMM dd, yyyy", task.getTask_due_date()));
                    // The task id travels in the row's tag and is read back in the click handler,
                    // so a click opens the task from the latest bind.
                    taskHolder.layout_task_item.setTag(new String[]{String.valueOf(task.getTask_id())});
                    taskHolder.layout_task_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] tag = (String[]) v.getTag();
                            Intent intent = new Intent(context, TaskDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("task_id", tag[0]);
                            // TaskDetailActivity opens with completion shown and the users section
                            // hidden. It also gets the stored USER_ID_ATS value, or an empty
                            // string if none is saved.
                            bundle.putBoolean("show_complete", true);
                            bundle.putBoolean("show_users", false);
                            bundle.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case LOADING:
                    LoadingVH loadingVH = (LoadingVH) holder;

                    // retryPageLoad, set through showRetry, switches the footer between its error
                    // message and the spinner. When no message is stored, a generic one is shown.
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
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the dashboard, even when it is also the last entry while a footer
        // is pending. For example, with three entries and isLoadingAdded set, the positions map to
        // DASHBOARD, ITEM and LOADING.
        return (position == 0) ? DASHBOARD : (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Task d) {
        list.add(d);
        // Each added task gets its own insert notification at its new last index.
        notifyItemInserted(list.size() - 1);
    }

    public void add(TaskDashboardData d) {
        list_dashboard.add(d);
        // The dashboard is drawn in the row at position 0, which list's placeholder entry holds,
        // so the count is unchanged and only that row is rebound.
        notifyItemChanged(0);
    }

    /**
     * Tasks are added one at a time, so a page of n tasks sends n insert notifications.
     */
    public void addAll(List<Task> results) {
        for (Task result : results) {
            add(result);
        }
    }

    public void addAll_dashboard(List<TaskDashboardData> results) {
        for (TaskDashboardData result : results) {
            add(result);
        }
    }

    /**
     * Every entry is removed, the placeholder and footer included, but isLoadingAdded is left as
     * it was.
     */
    public void removeAll(){
        if(list.size() > 0){
            // iterate over a copy, since remove() modifies the list
            for(Task md : new ArrayList<Task>(list)){
                remove(md);
            }
        }
    }

    public void remove(Task r) {
        // indexOf matches by equals and returns the first match, so among equal duplicates the
        // earliest is removed. A task not in the list is ignored.
        int position = list.indexOf(r);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Because the flag is cleared first, no row is typed LOADING while the list drains.
        // list_dashboard is left untouched.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            // Each pass removes the entry at index 0, so the loop runs once per entry and stops
            // when the list is empty.
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        // The dashboard placeholder counts as an item, so this is true only when the list holds no
        // entries at all.
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The flag is set before the add, so when the insert is notified, getItemViewType already
        // reports the new last position as LOADING.
        isLoadingAdded = true;
        add(new Task());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // The last entry is removed without checking that it is the footer, so this should be
        // called only after addLoadingFooter. On an empty list, getItem(-1) throws.
        int position = list.size() - 1;
        Task item = getItem(position);

        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Task getItem(int position) {
        return list.get(position);
    }

    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // Only the footer row is rebound. Binding happens on a later layout pass, so the message
        // stored on the next line is already in place by then. A null errorMsg keeps the previous
        // message.
        notifyItemChanged(list.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder and any footer along with the real tasks.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout_task_item;
        ImageView img_completed;
        ImageView img_calendar;
        ImageView img_arrow;
        TextView txt_task_title;
        TextView txt_task_due_date;
        LinearLayout layout_overdue;
        LinearLayout layout_late_completed;
        LinearLayout layout_ontime_completed;
        LinearLayout layout_last_day_completed;

        LinearLayout layout_elapsed_time;
        TextView txt_elapsed_time;
        ProgressBar mProgress_timeElapsed;


        private MyViewHolder(View view) {
            super(view);
            layout_task_item = (LinearLayout) view.findViewById(R.id.layout_task_item);
            img_completed = (ImageView) layout_task_item.findViewById(R.id.img_completed);
            img_calendar = (ImageView) layout_task_item.findViewById(R.id.img_calendar_two);
            img_arrow = (ImageView) layout_task_item.findViewById(R.id.img_arrow);
            txt_task_title = (TextView) layout_task_item.findViewById(R.id.txt_task_title);
            txt_task_due_date = (TextView) layout_task_item.findViewById(R.id.txt_task_due_date);
            layout_overdue = (LinearLayout) layout_task_item.findViewById(R.id.layout_overdue);
            layout_late_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_late_completed);
            layout_ontime_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_ontime_completed);
            layout_last_day_completed = (LinearLayout) layout_task_item.findViewById(R.id.layout_last_day_completed);
            layout_elapsed_time = (LinearLayout) layout_task_item.findViewById(R.id.layout_time_elapsed);
            txt_elapsed_time = (TextView) layout_task_item.findViewById(R.id.txt_time_elapsed);
            mProgress_timeElapsed = (ProgressBar) layout_task_item.findViewById(R.id.elapsed_time_progressBar);
        }
    }

    public class DashboardHolder extends RecyclerView.ViewHolder {

        private LinearLayout sub_task_counters;
        private LinearLayout layout_subtasks;
        private TextView txt_total_subtasks;
        private TextView txt_completed_subtasks;
        private TextView txt_pending_subtasks;

        private DashboardHolder(View view) {
            super(view);
            sub_task_counters = (LinearLayout) view.findViewById(R.id.sub_task_counters);
            layout_subtasks = (LinearLayout) view.findViewById(R.id.layout_subtasks);
            txt_total_subtasks = (TextView) view.findViewById(R.id.txt_total_subtasks);
            txt_completed_subtasks = (TextView) view.findViewById(R.id.txt_subtask_completed);
            txt_pending_subtasks = (TextView) view.findViewById(R.id.txt_subtask_pending);

        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AVLoadingIndicatorView avi;
        private LinearLayout mErrorLayout;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;

        public LoadingVH(View itemView) {
            super(itemView);

            avi = (AVLoadingIndicatorView) itemView.findViewById(R.id.avi);
            mRetryBtn = (ImageButton) itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The retry button and the error layout both retry. The footer first switches back to
            // the spinner and keeps its last message, and then the host is asked to load the page
            // again.
            if (id == R.id.loadmore_errorlayout || id == R.id.loadmore_retry) {
                showRetry(false, null);
                mCallback.retryPageLoad();
            }
        }
    }

}
