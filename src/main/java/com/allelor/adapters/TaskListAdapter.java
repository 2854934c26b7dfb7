/*
 * Feeds a RecyclerView with one dashboard card at adapter position 0, followed by task rows and an
 * optional loading footer at the end for paginated loading. Adapter positions map directly onto
 * indices of the task list, and the item count is that list's size. The dashboard card reads its
 * numbers from the first entry of a separate dashboard list. Callers fill the two lists through
 * the add methods and control the footer through addLoadingFooter, removeLoadingFooter and
 * showRetry. Tapping the retry footer hands control back to the hosting screen through
 * PaginationAdapterCallback, and tapping a row or the sub-task panel starts a detail activity.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.allelor.data.Task;
import com.allelor.data.TaskDashboardData;
import com.allelor.data.User;
import com.allelor.kpgov.R;
import com.allelor.kpgov.SubTaskActivity;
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

/**
 * Decides each row's kind from its position and the footer flag alone, so the stored Task objects
 * never carry a type. The footer is a placeholder Task appended to the same list as the real
 * tasks, so it counts toward getItemCount and occupies the last index.
 */
public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type code for position 0, whatever the task list holds there.
     */
    private static final int DASHBOARD = -1;
    /**
     * View-type code for an ordinary task row.
     */
    private static final int ITEM = 0;
    /**
     * View-type code for the pagination footer, returned only for the last position while
     * isLoadingAdded is set.
     */
    private static final int LOADING = 1;

    /**
     * Task rows indexed by adapter position, plus the placeholder footer when one is added. Index
     * 0 sits behind the dashboard slot and is never bound as a task row.
     */
    private ArrayList<Task> list;
    /**
     * Dashboard data; only the entry at index 0 is ever read, so later additions trigger a redraw
     * but do not change what is shown.
     */
    private ArrayList<TaskDashboardData> list_dashboard;
    /**
     * Starts as the constructor's context and is replaced by the RecyclerView parent's context on
     * every onCreateViewHolder call. The holders and click listeners read it at the time they run.
     */
    private Context context;
    /**
     * Created lazily on the first onCreateViewHolder call and reused for every later inflation.
     */
    private LayoutInflater inflater;

    /**
     * True while the last list entry is the placeholder footer; getItemViewType reads it to turn
     * the last position into LOADING.
     */
    private boolean isLoadingAdded;
    /**
     * When true, the footer shows the error text and retry button instead of the spinner.
     */
    private boolean retryPageLoad = false;

    /**
     * The hosting screen, asked to load the failed page again when the user taps the footer's
     * retry controls.
     */
    private PaginationAdapterCallback mCallback;

    /**
     * Last non-null error passed to showRetry; it stays stored even after the retry state is
     * cleared.
     */
    private String errorMsg;
    /**
     * Source of the current user's ids and designation, used for the sub-task role check and for
     * the extras passed to the detail screens.
     */
    private SharedPreferences pref;

    /**
     * The context must implement PaginationAdapterCallback, or the cast below throws
     * ClassCastException when the adapter is constructed.
     */
    public TaskListAdapter(Context context) {
        this.list = new ArrayList<>();
        this.list_dashboard = new ArrayList<>();
        this.context = context;
        isLoadingAdded = false;
        // Casting here binds the adapter's retry behavior to whatever screen created it.
        mCallback = (PaginationAdapterCallback) context;
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // Switching to the parent's context means the holders created next load fonts and
        // resources from the RecyclerView's own context.
        context = parent.getContext();
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        // An unknown view type matches no case, so the method returns null.
        switch (viewType) {
            case DASHBOARD:
                itemView = inflater.inflate(R.layout.layout_task_dashboard_new, parent, false);
                viewHolder = new DashboardHolder(itemView);
                break;

            case ITEM:
                itemView = inflater.inflate(R.layout.layout_item_task, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;

            case LOADING:
                View v2 = inflater.inflate(R.layout.layout_item_loading, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }

        return viewHolder;
    }

    /**
     * Position 0 binds the dashboard and every other position binds from list.get(position). Each
     * row draws from a fresh Task and its first assigned user, so the method keeps no per-row
     * state of its own.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder class, not the view type, so any holder created as
        // DashboardHolder is filled from dashboard data. The dashboard list must hold at least one
        // entry before position 0 is bound, or get(0) throws.
        if (holder instanceof DashboardHolder) {
            final TaskDashboardData taskDashboardData = list_dashboard.get(0);
            DashboardHolder dashboardHolder = (DashboardHolder) holder;
            // Keeps this holder out of the recycled pool. Each bind appends new series and events
            // to its DecoViews and sets clickability only one way, so the card is never handed to
            // another position carrying that state.
            dashboardHolder.setIsRecyclable(false);

            dashboardHolder.txt_total_tasks.setText(String.valueOf(taskDashboardData.getTotal_task()));
            dashboardHolder.txt_common_tasks.setText(String.valueOf(taskDashboardData.getCommon_task()));
            dashboardHolder.txt_special_tasks.setText(String.valueOf(taskDashboardData.getSpecial_task()));
            // Only counts above one get the plural: 0 and 1 both read "Task", and 2 reads "Tasks".
            if (taskDashboardData.getTotal_task() > 1) {
                dashboardHolder.textRemaining.setText("Tasks");
            } else {
                dashboardHolder.textRemaining.setText("Task");
            }

            // The int counts are passed through their string form to reach float, the type the
            // chart ranges and targets take.
            dashboard_task_types(dashboardHolder.task_decorview,
                    Float.parseFloat(String.valueOf(taskDashboardData.getTotal_task())),
                    Float.parseFloat(String.valueOf(taskDashboardData.getSpecial_task())),
                    Float.parseFloat(String.valueOf(taskDashboardData.getCommon_task())));

            dashboardHolder.txt_total_tasks_two.setText(String.valueOf(taskDashboardData.getTotal_task()));
            if (taskDashboardData.getTotal_task() > 1) {
                dashboardHolder.textRemaining_two.setText("Tasks");
            } else {
                dashboardHolder.textRemaining_two.setText("Task");
            }

            dashboardHolder.txt_pending_tasks.setText(String.valueOf(taskDashboardData.getPending_task()));
            dashboardHolder.txt_completed_tasks.setText(String.valueOf(taskDashboardData.getCompleted_task()));

            // The pulse draws attention to the pending count only when there is something pending.
            if (taskDashboardData.getPending_task() > 0)
                Utils.startScaleAnimation(context, dashboardHolder.txt_pending_tasks);

            // Text was already set above, so the final values stay in the views while the counters
            // start from them.
            Utils.startCounters(dashboardHolder.txt_total_tasks, taskDashboardData.getTotal_task());
            Utils.startCounters(dashboardHolder.txt_total_tasks_two, taskDashboardData.getTotal_task());
            Utils.startCounters(dashboardHolder.txt_completed_tasks, taskDashboardData.getCompleted_task());
            Utils.startCounters(dashboardHolder.txt_pending_tasks, taskDashboardData.getPending_task());
            Utils.startCounters(dashboardHolder.txt_common_tasks, taskDashboardData.getCommon_task());
            Utils.startCounters(dashboardHolder.txt_special_tasks, taskDashboardData.getSpecial_task());

            // The second ring compares completed and pending against the same total; its drawing
            // logic lives in dashboard_task_status.
            dashboard_task_status(dashboardHolder.task_decorview_2,
                    Float.parseFloat(String.valueOf(taskDashboardData.getTotal_task())),
                    Float.parseFloat(String.valueOf(taskDashboardData.getCompleted_task())),
                    Float.parseFloat(String.valueOf(taskDashboardData.getPending_task())));


            dashboardHolder.txt_total_pending.setText(String.valueOf(taskDashboardData.getPending_task()));
            // Pending tasks that are not overdue. For example, 7 pending with 3 overdue shows 4
            // here, beside 7 in the total-pending view and 3 in the overdue view.
            dashboardHolder.txt_pending_2.setText(String.valueOf(taskDashboardData.getPending_task() - taskDashboardData.getOverdue_task()));
            dashboardHolder.txt_overdue_2.setText(String.valueOf(taskDashboardData.getOverdue_task()));

            if (taskDashboardData.getPending_task() > 0)
                Utils.startScaleAnimation(context, dashboardHolder.txt_total_pending);

            if (taskDashboardData.getOverdue_task() > 0)
                Utils.startScaleAnimation(context, dashboardHolder.txt_overdue_2);

            Utils.startCounters(dashboardHolder.txt_total_pending, taskDashboardData.getPending_task());
            Utils.startCounters(dashboardHolder.txt_pending_2, taskDashboardData.getPending_task() - taskDashboardData.getOverdue_task());
            Utils.startCounters(dashboardHolder.txt_overdue_2, taskDashboardData.getOverdue_task());

            dashboardHolder.txt_total_subtasks.setText("" + taskDashboardData.getTotal_sub_task());
            dashboardHolder.txt_subtask_completed.setText("" + taskDashboardData.getCompleted_sub_task());
            // Pending sub-tasks are derived, not fetched. For example, 10 total and 4 completed
            // shows 6.
            dashboardHolder.txt_subtask_pending.setText("" +
                    (taskDashboardData.getTotal_sub_task() - taskDashboardData.getCompleted_sub_task()));


            // Clickability is only ever switched on here and never switched back off. Visibility,
            // not clickability, is what finally hides the panel when no sub-tasks exist.
            if (taskDashboardData.getTotal_sub_task() > 0) {
                dashboardHolder.layout_subtasks.setClickable(true);
                dashboardHolder.layout_subtasks_click.setClickable(true);
                dashboardHolder.layout_subtasks.setBackgroundResource(R.drawable.db_icon_selector);
            }

            // Role check against the allowed designation list. The check below overrides the
            // result, so this assignment is never the final one.
            if (Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, "")))
                dashboardHolder.layout_subtasks.setVisibility(View.VISIBLE);
            else
                dashboardHolder.layout_subtasks.setVisibility(View.GONE);

            // The listener captures this bind's dashboard entry, so the extras reflect the counts
            // as they stood when the card was bound.
            dashboardHolder.layout_subtasks_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, SubTaskActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("total_subtasks", taskDashboardData.getTotal_sub_task());
                    b.putInt("completed_subtasks", taskDashboardData.getCompleted_sub_task());
                    b.putInt("pending_subtasks", taskDashboardData.getTotal_sub_task() - taskDashboardData.getCompleted_sub_task());
                    // Sends the stored user id that the task-detail rows also send, so both
                    // screens query with the same user id.
                    b.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                    intent.putExtras(b);
                    context.startActivity(intent);

                }
            });


            // This runs after the role check above and sets the final visibility, so the panel
            // shows only for allowed roles that have sub-tasks.
            if (taskDashboardData.getTotal_sub_task() > 0
                    && Utils.getAllowedRoles_ats().contains(pref.getString(UserDetails.USER_CURRENT_DESIGNATION_ID, "")))
                dashboardHolder.layout_subtasks.setVisibility(View.VISIBLE);
            else
                dashboardHolder.layout_subtasks.setVisibility(View.GONE);

        } else {
            // Read before the type switch, so the LOADING branch also reads the placeholder Task,
            // but never uses it.
            final Task task = list.get(position);

            switch (getItemViewType(position)) {

                case ITEM:
                    final MyViewHolder viewHolder = (MyViewHolder) holder;
                    // Not recyclable because several views change in only some branches: the
                    // due-date text only ever turns to the overdue color and the elapsed-time
                    // panel is only ever made visible. A reused row could otherwise show another
                    // task's state.
                    viewHolder.setIsRecyclable(false);

                    // Only the first assigned user's completion date, assignment date and status
                    // drive the row, so the task's user list must not be empty.
                    final User user = task.getTask_users().get(0);

                    // The completion date arrives as the literal text "null" when it is absent,
                    // which skips the completed-state badges entirely.
                    if (!user.getTask_completion_date().equals("null") && task.is_completed()) {

                        try {

                            // Both timestamps use the same second-resolution pattern, so the
                            // comparison below works to the second.
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.getTask_completion_date());
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date2 = dateFormat.parse(task.getTask_due_date());

                            if (task.is_completed()) {

                                // Finishing even one second before the due time counts as on time
                                // and shows the on-time layout.
                                if (date.before(date2)) {
                                    viewHolder.img_completed.setImageResource(R.drawable.ic_check_completed);
                                    viewHolder.layout_late_completed.setVisibility(View.GONE);
                                    viewHolder.layout_ontime_completed.setVisibility(View.VISIBLE);
                                    viewHolder.layout_last_day_completed.setVisibility(View.GONE);
                                    Log.i("before", "true");
                                } else if (date.after(date2)) {
                                    viewHolder.img_completed.setImageResource(R.drawable.ic_check_complete_late);
                                    viewHolder.layout_late_completed.setVisibility(View.VISIBLE);
                                    viewHolder.layout_ontime_completed.setVisibility(View.GONE);
                                    viewHolder.layout_last_day_completed.setVisibility(View.GONE);
                                    Log.i("before", "false");
                                } else {
                                    // Reached only when completion and due time are the same
                                    // instant to the second, which gets its own last-day badge.
                                    viewHolder.img_completed.setImageResource(R.drawable.ic_completed_ontime);
                                    viewHolder.layout_last_day_completed.setVisibility(View.VISIBLE);
                                    viewHolder.layout_late_completed.setVisibility(View.GONE);
                                    viewHolder.layout_ontime_completed.setVisibility(View.GONE);
                                    Log.i("before", "nill");
                                }

                            }

                        } catch (ParseException e) {
                            // On a parse failure the badges keep whatever state the inflated
                            // layout gives them.
                            e.printStackTrace();
                        }

                    }


                    // Overdue here means the due instant has passed while the first user's status
                    // is still 1.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date due_date = simpleDateFormat.parse(task.getTask_due_date());
                        boolean before = due_date.before(new Date());

                        if (before && user.getTask_status() == 1) {
                            viewHolder.layout_overdue.setVisibility(View.VISIBLE);
                            // The blink animation is attached only while the overdue badge is
                            // visible.
                            viewHolder.layout_overdue.setAnimation(Utils.getBlinkAnimation());
                        } else
                            viewHolder.layout_overdue.setVisibility(View.GONE);

                        // Because the title is set inside this try, a due date that fails to parse
                        // also leaves the title unset.
                        viewHolder.txt_task_title.setText(task.getTask_title());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // The task-level status is compared as the string "1", unlike the user-level
                    // status above, which is an int.
                    if (task.getTask_status().equals("1")) {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String assigned_date = user.getTask_assigned_date();
                        String due_date = task.getTask_due_date();

                        try {
                            // Formatting then reparsing drops the milliseconds, so "now" has the
                            // same second resolution as the parsed assigned and due times.
                            Date current = dateFormat.parse(dateFormat.format(new Date()));
                            Log.i("current", current.toString());

                            Date assigned = dateFormat.parse(assigned_date);
                            Log.i("assign", assigned.toString());

                            Date due = dateFormat.parse(due_date);
                            Log.i("due", due.toString());

                            // The day counts from Utils are only logged; the percentage below is
                            // computed from the millisecond values instead.
                            float total_days = Utils.count_days(assigned, due);
                            Log.i("total_days", String.valueOf(total_days));

                            float days_gone = Utils.count_days(assigned, current);
                            Log.i("days_gone", String.valueOf(days_gone));

                            long assignedInMillis = assigned.getTime();
                            long dueInMillis = due.getTime();
                            long currentInMillis = current.getTime();

                            // Share of the assigned-to-due window already used. For example,
                            // assigned at t, due at t plus 10 days, and now at t plus 4 days gives
                            // 40.0. Double division does not throw when due equals assigned: the
                            // result becomes Infinity, or NaN when "now" also equals it.
                            double time_percentage = ((currentInMillis - assignedInMillis) / ((double) (dueInMillis - assignedInMillis))) * 100;
                            String time_elapsed = Double.toString(time_percentage);

                            // "%.0f" rounds, while the level below truncates, so 84.7 is shown as
                            // "85 % time elapsed" but colored yellow as level 84.
                            viewHolder.txt_elapsed_time.setText(String.format("%.0f", Float.parseFloat(time_elapsed)) + " % time elapsed");

                            // The round trip through String and float truncates toward zero.
                            // Infinity becomes Integer.MAX_VALUE, which reaches the red branch,
                            // and NaN becomes 0.
                            int percent_level = (int) Float.parseFloat(time_elapsed);

                            // Bands: 1–49 green, 50–84 yellow, 85–99 orange, 100 and above red. A
                            // level of 0 or below keeps the drawable the layout already had.
                            if (percent_level >= 1 && percent_level <= 49)
                                viewHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_green));

                            else if (percent_level >= 50 && percent_level <= 84)
                                viewHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_yellow));

                            else if (percent_level >= 85 && percent_level <= 99)
                                viewHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_orange));

                            else if (percent_level >= 100) {
                                // Overrides the rounded text so overrun tasks read a capped value.
                                // A task 150% through its window shows "100% time elapsed".
                                viewHolder.txt_elapsed_time.setText("100% time elapsed");
                                viewHolder.mProgress_timeElapsed.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_red));
                            }
                            viewHolder.mProgress_timeElapsed.setProgress(percent_level);
                            // The panel is made visible only on this path, after a successful
                            // parse of all three dates.
                            viewHolder.layout_elapsed_time.setVisibility(View.VISIBLE);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Parsed again on its own so that a failure here leaves due_date null and
                    // simply skips the coloring below.
                    Date due_date = null;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        due_date = format.parse(task.getTask_due_date());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Compares against the current millisecond, without the status check used for
                    // the overdue badge, so completed tasks past their due time are also colored.
                    if (due_date != null && System.currentTimeMillis() > due_date.getTime())
                        viewHolder.txt_task_due_date.setTextColor(context.getResources().getColor(R.color.fab_btn_color_delete_dark));

                    // The due string is reformatted from the date-only pattern for display; the
                    // time part is not shown.
                    viewHolder.txt_task_due_date.setText(Utils.formattedDateFromString("yyyy-MM-dd", "MMMM dd, yyyy", task.getTask_due_date()));

                    // The id travels on the view's tag, and the listener reads it back from the
                    // clicked view rather than from the bound Task.
                    viewHolder.layout_task_item.setTag(new String[]{String.valueOf(task.getTask_id())});
                    viewHolder.layout_task_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String[] tag = (String[]) v.getTag();

                            Intent intent = new Intent(context, TaskDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("task_id", tag[0]);
                            // The detail screen is opened with completion enabled and the user
                            // list hidden.
                            bundle.putBoolean("show_complete", true);
                            bundle.putBoolean("show_users", false);
                            bundle.putString("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    break;

                // The footer shows either the spinner or the error panel, never both.
                case LOADING:
                    LoadingVH loadingVH = (LoadingVH) holder;
                    if (retryPageLoad) {
                        loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                        loadingVH.avi.setVisibility(View.GONE);
                        // Falls back to the fixed text when showRetry has never received a
                        // non-null message.
                        loadingVH.mErrorTxt.setText(
                                errorMsg != null ?
                                        errorMsg :
                                        "An unexpected error occurred");

                    } else {
                        // Clearing the retry state restores the spinner on the next bind of the
                        // footer.
                        loadingVH.mErrorLayout.setVisibility(View.GONE);
                        loadingVH.avi.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }


    }

    /**
     * Draws the completed/pending ring with three stacked series on one 0..total range. A wide
     * background track fills to total, and the completed and pending series are added in an order
     * set by which count is larger. One of them fills the full ring and the other covers only its
     * own count, so the remainder shows through. For example, total 10, completed 6 and pending 4
     * animate to 10, 10 and 4. Each call adds new series to the DecoView.
     */
    public void dashboard_task_status(DecoView task_decorview_1, float total_task, float completed_task, float pending_task) {
        // Widest series, animated to the full total first as the ring's backdrop.
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#FFFFFF"))
                .setRange(0, total_task, 0)
                .setLineWidth(35f)
                .setInitialVisibility(false)
                .build();
        // Index returned by the view; events below address series by these indices.
        int series1Index = task_decorview_1.addSeries(seriesItem1);

        // The completed series is narrower than the backdrop and wider than the pending series, so
        // the widths alone keep the three rings apart.
        SeriesItem.Builder builder2 = new SeriesItem.Builder(Color.parseColor("#409E5F"))
                .setRange(0, total_task, 0)
                .setLineWidth(26f)
                .setInitialVisibility(false);

        SeriesItem.Builder builder3 = new SeriesItem.Builder(Color.parseColor("#FAC91D"))
                .setRange(0, total_task, 0)
                .setLineWidth(20f)
                .setInitialVisibility(false);

        SeriesItem seriesItem2 = builder2.build();
        SeriesItem seriesItem3 = builder3.build();

        // Both indices are overwritten in every branch, since exactly one of the three comparisons
        // holds for two non-NaN floats.
        int series2Index = 0, series3Index = 0;

        // The larger count's series is added first and so gets the lower index.
        if (completed_task > pending_task) {
            series2Index = task_decorview_1.addSeries(seriesItem2);
            series3Index = task_decorview_1.addSeries(seriesItem3);
        } else if (completed_task < pending_task) {
            series3Index = task_decorview_1.addSeries(seriesItem3);
            series2Index = task_decorview_1.addSeries(seriesItem2);
        } else if (completed_task == pending_task) {
            series2Index = task_decorview_1.addSeries(seriesItem2);
            series3Index = task_decorview_1.addSeries(seriesItem3);
        }


        // When completed wins, the completed series fills the whole ring and pending covers only
        // its count, so the visible completed part equals total minus pending.
        if (completed_task > pending_task) {
            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(30)
                    .build());

            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series2Index)
                    .setDelay(80)
                    .build());

            task_decorview_1.addEvent(new DecoEvent.Builder(pending_task)
                    .setIndex(series3Index)
                    .setDelay(150)
                    .build());
        } else if (completed_task < pending_task) {

            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(30)
                    .build());

            // When pending wins the roles swap: the completed series stops at its count and the
            // pending series fills to total.
            task_decorview_1.addEvent(new DecoEvent.Builder(completed_task)
                    .setIndex(series2Index)
                    .setDelay(80)
                    .build());

            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series3Index)
                    .setDelay(150)
                    .build());
        } else if (completed_task == pending_task) {

            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(30)
                    .build());

            task_decorview_1.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series2Index)
                    .setDelay(80)
                    .build());

            // On a tie the pending series animates to half the total rather than to pending_task,
            // which matches only when the two counts add up to the total. For example, total 8
            // with 4 and 4 gives 4.
            task_decorview_1.addEvent(new DecoEvent.Builder(total_task / 2)
                    .setIndex(series3Index)
                    .setDelay(150)
                    .build());
        }

    }


    /**
     * Same three-series scheme as dashboard_task_status, applied to special against common tasks
     * with slightly longer staggered delays. For example, total 9, special 3 and common 6 animate
     * to 9, 3 and 9.
     */
    public void dashboard_task_types(DecoView task_decorview, float total_task, float special_task, float common_task) {
        // The backdrop track is sized to the total task count, like the ring in
        // dashboard_task_status.
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#FFFFFF"))
                .setRange(0, total_task, 0)
                .setLineWidth(35f)
                .setInitialVisibility(false)
                .build();
        // The backdrop is added before the special and common series, so its index is always the
        // lowest of the three.
        int series1Index = task_decorview.addSeries(seriesItem1);

        SeriesItem.Builder builder2 = new SeriesItem.Builder(Color.parseColor("#E44D59"))
                .setRange(0, total_task, 0)
                .setLineWidth(26f)
                .setInitialVisibility(false);

        SeriesItem.Builder builder3 = new SeriesItem.Builder(Color.parseColor("#50C2F6"))
                .setRange(0, total_task, 0)
                .setLineWidth(20f)
                .setInitialVisibility(false);


        SeriesItem seriesItem2 = builder2.build();
        SeriesItem seriesItem3 = builder3.build();

        int series2Index = 0, series3Index = 0;

        // Whichever of special and common is larger is added first.
        if (special_task > common_task) {
            series2Index = task_decorview.addSeries(seriesItem2);
            series3Index = task_decorview.addSeries(seriesItem3);
        } else if (special_task < common_task) {
            series3Index = task_decorview.addSeries(seriesItem3);
            series2Index = task_decorview.addSeries(seriesItem2);
        } else if (special_task == common_task) {
            series2Index = task_decorview.addSeries(seriesItem2);
            series3Index = task_decorview.addSeries(seriesItem3);
        }

        // Special wins: the special series fills the ring and the common series covers its own
        // count on top.
        if (special_task > common_task) {
            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(50)
                    .build());

            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series2Index)
                    .setDelay(100)
                    .build());

            // The visible special portion is therefore total minus common.
            task_decorview.addEvent(new DecoEvent.Builder(common_task)
                    .setIndex(series3Index)
                    .setDelay(200)
                    .build());
        } else if (special_task < common_task) {

            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(50)
                    .build());

            // Common wins: the special series stops at its own count while the common series fills
            // to total.
            task_decorview.addEvent(new DecoEvent.Builder(special_task)
                    .setIndex(series2Index)
                    .setDelay(100)
                    .build());

            // Here the visible common portion is total minus special.
            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series3Index)
                    .setDelay(200)
                    .build());
        } else if (special_task == common_task) {

            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series1Index)
                    .setDelay(50)
                    .build());

            task_decorview.addEvent(new DecoEvent.Builder(total_task)
                    .setIndex(series2Index)
                    .setDelay(100)
                    .build());

            // On a tie each kind gets half the ring.
            task_decorview.addEvent(new DecoEvent.Builder(total_task / 2)
                    .setIndex(series3Index)
                    .setDelay(200)
                    .build());
        }

    }


    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**************************       TASK LIST     *************************/

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always the dashboard, even when the list's last entry is the footer. For
        // example, a list of 5 with the footer added gives DASHBOARD, ITEM, ITEM, ITEM, LOADING.
        if (position == 0)
            return DASHBOARD;

        else
            return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    /**
     * Appends after any existing entry, including a footer already added, so new tasks should be
     * added while no footer is present.
     */
    public void add(Task task) {
        list.add(task);
        // Notifies with the list index, which is also the adapter position, because positions and
        // indices coincide.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Every add redraws position 0, but binding reads only the first dashboard entry.
     */
    public void add(TaskDashboardData taskDashboardData) {
        list_dashboard.add(taskDashboardData);
        // The dashboard occupies position 0 only while the task list is non-empty, because
        // getItemCount counts tasks alone.
        notifyItemChanged(0);
    }

    /**
     * One insert notification per task, in list order.
     */
    public void addAll(List<Task> task_list) {
        for (Task task : task_list)
            add(task);
    }

    /**
     * The name says task list, but it adds dashboard entries, each triggering a redraw of position
     * 0.
     */
    public void addAll_dashboard(List<TaskDashboardData> task_list) {
        for (TaskDashboardData task : task_list)
            add(task);
    }

    /**
     * Goes through remove(Task), so each row gets its own removal notification.
     */
    public void removeAll() {
        if (list.size() > 0) {
            // iterate over a copy, since remove() modifies the list
            for (Task task : new ArrayList<>(list)) {
                remove(task);
            }
        }
    }

    /**
     * Removes the first entry equal to the task; duplicates are removed one per call. A task not
     * in the list is ignored.
     */
    public void remove(Task task) {
        // Equality follows Task.equals, so an equal but distinct object removes the stored one.
        int position = list.indexOf(task);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the footer flag first, so no position reports LOADING while entries are removed from
     * the front.
     */
    public void clear() {
        isLoadingAdded = false;
        // Repeats until the list is empty, removing the entry at index 0 each time.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * True whenever the task list is empty, regardless of any dashboard entries.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The flag is set before the insert, so the position announced by add already reports LOADING
     * when the RecyclerView asks for its type.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is an empty Task that occupies the last index as the footer slot.
        add(new Task());
    }

    /**
     * Removes whatever entry is last, so it must follow addLoadingFooter; on an empty list,
     * getItem(-1) throws IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = list.size() - 1;
        Task item = getItem(position);

        // Only a null entry at the last index is left in place.
        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * No bounds check; positions outside the list throw IndexOutOfBoundsException.
     */
    public Task getItem(int position) {
        return list.get(position);
    }

    /**
     * Re-binds the last position, which is the footer while one is present.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(list.size() - 1);

        // A null message keeps the previous one, so clearing the retry state does not erase the
        // stored text.
        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Counts tasks plus any footer placeholder; the dashboard adds no extra position.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**************************        LOADING         *************************/
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The spinner shown while a page is loading.
         */
        private AVLoadingIndicatorView avi;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        /**
         * The retry button and the whole error panel share one listener, so tapping anywhere on
         * the error triggers a retry.
         */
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
                    // Back to the spinner before asking for the page again, so a second failure
                    // must call showRetry(true, ...) to show the error.
                    showRetry(false, null);
                    // Reloading the page is left to the hosting screen, which is responsible for
                    // the footer's next state.
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }

    /***********************        DASHBOARD       ********************************/

    public class DashboardHolder extends RecyclerView.ViewHolder {

        /**
         * The onBindViewHolder shown never reads the first three layouts; layout_subtasks carries
         * visibility and background, and layout_subtasks_click carries the tap.
         */
        LinearLayout layout_dashboard_one, layout_dashboard_two,
                layout_dashboard_pending_overdue, layout_subtasks, layout_subtasks_click;
        TextView txt_special_tasks, txt_common_tasks, txt_total_tasks, textRemaining,
                txt_completed_tasks, textRemaining_two, txt_pending_tasks, txt_total_tasks_two,
                txt_total_pending, txt_pending_2, txt_overdue_2, txt_total_subtasks,
                txt_subtask_completed, txt_subtask_pending;
        /**
         * Each chart receives new series on every bind of this holder.
         */
        private DecoView task_decorview, task_decorview_2;

        /**
         * Reads the outer context field, which onCreateViewHolder has just set to the parent's
         * context.
         */
        private DashboardHolder(View itemView) {
            super(itemView);

            // The font is loaded from assets once per holder construction and applied to the count
            // views below.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.ttf");

            // Views are looked up under the inflated dashboard layout, so every id must exist
            // there or the calls on them below throw.
            layout_dashboard_one = itemView.findViewById(R.id.layout_task_one);
            layout_dashboard_two = itemView.findViewById(R.id.layout_task_two);
            layout_dashboard_pending_overdue = itemView.findViewById(R.id.layout_pending_overdue);
            layout_subtasks = itemView.findViewById(R.id.layout_subtasks);
            layout_subtasks_click = itemView.findViewById(R.id.layout_subtasks_click);

            txt_special_tasks = itemView.findViewById(R.id.txt_special_tasks);
            txt_common_tasks = itemView.findViewById(R.id.txt_common_tasks);
            txt_total_tasks = itemView.findViewById(R.id.txt_total_task_1);

            txt_special_tasks.setTypeface(tf);
            txt_common_tasks.setTypeface(tf);
            txt_total_tasks.setTypeface(tf);

            textRemaining = itemView.findViewById(R.id.textRemaining);
            txt_completed_tasks = itemView.findViewById(R.id.txt_completed_tasks);
            textRemaining_two = itemView.findViewById(R.id.textRemaining_two);
            txt_pending_tasks = itemView.findViewById(R.id.txt_pending_tasks);
            txt_total_tasks_two = itemView.findViewById(R.id.txt_total_task_2);

            txt_total_tasks_two.setTypeface(tf);

            txt_total_pending = itemView.findViewById(R.id.txt_task_total_pending);
            txt_total_pending.setTypeface(tf);
            txt_pending_2 = itemView.findViewById(R.id.txt_task_pending);
            txt_pending_2.setTypeface(tf);
            txt_overdue_2 = itemView.findViewById(R.id.txt_task_overdue);
            txt_overdue_2.setTypeface(tf);

            txt_total_subtasks = itemView.findViewById(R.id.txt_total_subtasks);
            txt_total_subtasks.setTypeface(tf);
            txt_subtask_completed = itemView.findViewById(R.id.txt_subtask_completed);
            txt_subtask_completed.setTypeface(tf);
            txt_subtask_pending = itemView.findViewById(R.id.txt_subtask_pending);
            txt_subtask_pending.setTypeface(tf);


            // The two charts filled by dashboard_task_types and dashboard_task_status
            // respectively.
            task_decorview = itemView.findViewById(R.id.task_decorview_1);
            task_decorview_2 = itemView.findViewById(R.id.task_decorview_2);


        }
    }

    /**********************************     LIST ITEM   ************************************/

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row root; it carries the click listener and the task id tag.
         */
        LinearLayout layout_task_item;
        ImageView img_completed, img_calendar, img_arrow;
        TextView txt_task_title, txt_task_due_date;
        LinearLayout layout_overdue;

        /**
         * Three mutually exclusive completion badges: on time, late, and completed exactly at the
         * due time.
         */
        LinearLayout layout_late_completed, layout_ontime_completed, layout_last_day_completed;

        LinearLayout layout_elapsed_time;
        TextView txt_elapsed_time;
        ProgressBar mProgress_timeElapsed;

        /**
         * Each child view is found under layout_task_item rather than the whole row, so it must be
         * a descendant of that layout.
         */
        private MyViewHolder(View itemView) {
            super(itemView);

            layout_task_item = itemView.findViewById(R.id.layout_task_item);
            // Completion icon, swapped according to how the completion time compares with the due
            // time.
            img_completed = layout_task_item.findViewById(R.id.img_completed);

            img_calendar = layout_task_item.findViewById(R.id.img_calendar_two);
            img_arrow = layout_task_item.findViewById(R.id.img_arrow);
            txt_task_title = layout_task_item.findViewById(R.id.txt_task_title);
            txt_task_due_date = layout_task_item.findViewById(R.id.txt_task_due_date);

            layout_overdue = layout_task_item.findViewById(R.id.layout_overdue);

            layout_late_completed = layout_task_item.findViewById(R.id.layout_late_completed);
            layout_ontime_completed = layout_task_item.findViewById(R.id.layout_ontime_completed);
            layout_last_day_completed = layout_task_item.findViewById(R.id.layout_last_day_completed);

            layout_elapsed_time = layout_task_item.findViewById(R.id.layout_time_elapsed);
            txt_elapsed_time = layout_task_item.findViewById(R.id.txt_time_elapsed);
            mProgress_timeElapsed = layout_task_item.findViewById(R.id.elapsed_time_progressBar);


        }
    }

}
