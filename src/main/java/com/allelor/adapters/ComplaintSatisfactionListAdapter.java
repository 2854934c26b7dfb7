/*
 * Binds a fixed list of Complaint objects to rows that show the date, id, details and category,
 * plus the official status and the citizen's own resolve status, each status colored by keyword.
 * At bind time each row packs six values into its view's tag. A tap reads them back to start
 * ComplaintDetailActivity with a satisfaction flag. The adapter has no add or remove methods; it
 * reads whatever list the constructor received, so the row count follows that list's size.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Complaint;
import com.allelor.kpgov.ComplaintDetailActivity;
import com.allelor.kpgov.R;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ComplaintSatisfactionListAdapter extends RecyclerView.Adapter<ComplaintSatisfactionListAdapter.MyViewHolder> {

    /**
     * The list given to the constructor, read on every getItemCount and bind.
     */
    private ArrayList<Complaint> compList;
    private Context context;
    private LayoutInflater inflater;
    private View view;

    public ComplaintSatisfactionListAdapter(Context context, ArrayList<Complaint> compList) {
        this.compList = compList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's; the click listener starts the
        // activity with this value.
        context = parent.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.layout_item_complaint_satisfaction, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Complaint complaint = compList.get(position);

        // The date must be yyyy-MM-dd; on a parse failure the date views are cleared.
        // The zero-based Calendar.MONTH indexes Utils.months, and the day is padded, so 5 shows as
        // "05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(complaint.getComplaint_date());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            holder.txt_comp_date.setText(day < 10 ? "0" + day : day + "");
            holder.txt_comp_month.setText(Utils.months[month]);
            holder.txt_comp_year.setText(year + "");

        } catch (ParseException e) {
            e.printStackTrace();
            holder.txt_comp_date.setText("");
            holder.txt_comp_month.setText("");
            holder.txt_comp_year.setText("");
        }

        holder.txt_comp_id.setText("ID: " + complaint.getComplaint_id());
        holder.txt_comp_details.setText(complaint.getComplaint_details());
        holder.txt_comp_category.setText(complaint.getComplaint_category());
        holder.txt_comp_status.setText(complaint.getComplaint_status_text());
        holder.txt_citizen_status.setText(complaint.getCitizen_resolve_status());

        // Matched case-insensitively in this order. A status containing none of these words gets
        // the layout's background. A null status throws NullPointerException.
        if(complaint.getComplaint_status_text().toLowerCase().contains("received"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        else if(complaint.getComplaint_status_text().toLowerCase().contains("assigned"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        else if(complaint.getComplaint_status_text().toLowerCase().contains("resolved"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        else
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);

        // Unlike the status check above, this one is case-sensitive, so "not resolved" in lower
        // case falls to the else branch. A value containing "Not Resolved" gets the overdue
        // background and "Fully Resolved" the completed one. Anything else restores the background
        // the layout had when the holder was created, so a recycled row does not keep a previous
        // row's color.
        if(complaint.getCitizen_resolve_status().contains("Not Resolved"))
            holder.txt_citizen_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        else if(complaint.getCitizen_resolve_status().contains("Fully Resolved"))
            holder.txt_citizen_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        else
            holder.txt_citizen_status.setBackground(holder.citizen_status_bg);

        // Six values in a fixed order; the listener reads them back by index 0 to 5, so both sides
        // must change together.
        holder.layout_complaint_item.setTag(new String[]{String.valueOf(complaint.getComplaint_id()),
                complaint.getComplaint_status_text(), complaint.getCitizen_resolve_status(),
                complaint.getOfficer_remarks(), complaint.getCitizen_remarks(),
                complaint.getOfficer_name()});

        // The listener reads from the view's tag, so it sees the values from the most recent bind
        // of this view.
        holder.layout_complaint_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] temp = (String[]) v.getTag();
                String comp_id = temp[0];
                String comp_status = temp[1];
                String citizen_status =  temp[2];
                String officer_remarks =  temp[3];
                String citizen_remarks =  temp[4];
                String officer_name =  temp[5];

                Intent complaintIntent = new Intent(context, ComplaintDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("complaint_id", comp_id);
                // Besides the id, the detail screen gets the satisfaction flag, both parties'
                // remarks, the officer name and both statuses; officer_status carries the official
                // status text.
                bundle.putBoolean("satisfaction", true);
                bundle.putString("officer_remarks", officer_remarks);
                bundle.putString("citizen_remarks", citizen_remarks);
                bundle.putString("officer_name", officer_name);
                bundle.putString("officer_status", comp_status);
                bundle.putString("citizen_status", citizen_status);
                complaintIntent.putExtras(bundle);
                context.startActivity(complaintIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every element; this adapter has no footer row.
        return compList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_complaint_item;
        TextView txt_comp_month, txt_comp_date, txt_comp_year, txt_comp_id,
                txt_comp_details, txt_comp_category, txt_comp_status, txt_citizen_status;
        /**
         * The citizen status view's background from the inflated layout, read once before any bind
         * changes it and reused as the fallback in onBindViewHolder.
         */
        Drawable citizen_status_bg;

        private MyViewHolder(View itemView) {
            super(itemView);

            layout_complaint_item = itemView.findViewById(R.id.layout_complaint_item);

            // These are looked up inside layout_complaint_item, so they must be its descendants in
            // layout_item_complaint_satisfaction.
            txt_comp_month = layout_complaint_item.findViewById(R.id.txt_comp_month);
            txt_comp_date = layout_complaint_item.findViewById(R.id.txt_comp_date);
            txt_comp_year = layout_complaint_item.findViewById(R.id.txt_comp_year);
            txt_comp_id = layout_complaint_item.findViewById(R.id.txt_comp_id);
            txt_comp_details = layout_complaint_item.findViewById(R.id.txt_comp_details);
            txt_comp_category = layout_complaint_item.findViewById(R.id.txt_comp_category);
            txt_comp_status = layout_complaint_item.findViewById(R.id.txt_comp_status);

            txt_citizen_status = layout_complaint_item.findViewById(R.id.txt_citizen_status);
            citizen_status_bg = txt_citizen_status.getBackground();
        }
    }

}
