/*
 * Shows a list of Task objects in a RecyclerView, with one inflated row per task.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up the row's title, due-date
 * and container views once. onBindViewHolder then fills those views from the task at the bound
 * position. The adapter keeps the list reference it was given, so getItemCount and binding reflect
 * what that list holds at the time of each call.
 */
package com.allelor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Task;
import com.allelor.kpgov.R;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private List<Task> taskItems;
    private Context context;
    private LayoutInflater inflater;

    public TaskAdapter(Context context, List<Task> taskItems) {
        this.taskItems = taskItems;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, while leaving the RecyclerView to attach the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_item_activity, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        Task taskItem;

        // The position indexes taskItems directly, so it must lie between 0 and getItemCount()
        // minus one.
        taskItem = taskItems.get(i);
        holder.txt_task_title.setText(taskItem.getTask_title());
        holder.txt_task_due_date.setText(taskItem.getTask_due_date());
        // Tag the item layout with the task id
        holder.layout_task_item.setTag(new String[]{String.valueOf(taskItem.getTask_id())});
    }

    @Override
    public int getItemCount() {
        return taskItems.size();
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_task_title, txt_task_due_date;
        RelativeLayout layout_task_item;

        public MyViewHolder(View view) {
            super(view);
            layout_task_item = view.findViewById(R.id.layout_task_item);
            txt_task_title = view.findViewById(R.id.txt_task_title);
            txt_task_due_date = view.findViewById(R.id.txt_task_due_date);
        }
    }
}
