/*
 * Lists Complaint records in a RecyclerView and opens ComplaintDetailActivity for the tapped one.
 * Each row is inflated from layout_item_complaint and its views are cached in MyViewHolder.
 * onBindViewHolder splits the complaint date into day, month name and year, fills the text fields,
 * picks a status background and sets a click handler. The context field is replaced by the
 * RecyclerView's context each time a row is created, and that context starts the detail screen.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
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

public class ComplaintListAdapter extends RecyclerView.Adapter<ComplaintListAdapter.MyViewHolder> {
    private Context context;
    private View view;
    private LayoutInflater inflater;
    private ArrayList<Complaint> compList;

    public ComplaintListAdapter(Context context,  ArrayList<Complaint> compList) {
        this.compList = compList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if(inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.layout_item_complaint, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Complaint complaint = compList.get(position);

        // complaint_date must be in "yyyy-MM-dd" form. If parsing fails, the date views are
        // cleared and the rest of the row is still bound.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads from the start of the string and ignores any trailing text, so a value
            // with a time part after the date still parses.
            Date dateObject = dateFormat.parse(complaint.getComplaint_date());
            // Calendar.getInstance uses the device's default time zone, the same one
            // SimpleDateFormat parsed with, so the day read back matches the string.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObject);

            // Displaying the date
            int date = calendar.get(Calendar.DATE);
            // MONTH is zero-based, so it indexes Utils.months directly: March gives 2.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Pads single-digit days to two characters: day 7 shows as "07", and day 15 stays
            // "15".
            holder.txt_comp_date.setText((date < 10 ? "0" + date : date + ""));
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
        // Status checks are substring matches on the lowercased text, tried in order. "Assigned"
        // gets the overdue background and "Resolved" the completed one, while "Received" and any
        // unmatched text both get the total background.
        if(complaint.getComplaint_status_text().toLowerCase().contains("received"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        else if(complaint.getComplaint_status_text().toLowerCase().contains("assigned"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
         else if(complaint.getComplaint_status_text().toLowerCase().contains("resolved"))
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        else
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);

        // The id travels on the view's tag as a one-element String array, so the listener reads it
        // back from the clicked view instead of from a captured variable.
        holder.layout_complaint_item.setTag(new String[] {String.valueOf(complaint.getComplaint_id())});
        holder.layout_complaint_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the id stored in the tag above; the view passed in is the clicked
                // layout_complaint_item.
                String id = String.valueOf(((String[])view.getTag())[0]);

                Bundle bundle = new Bundle();
                bundle.putString("complaint_id", id);

                //Intent
                Intent intent = new Intent(context, ComplaintDetailActivity.class);
                intent.putExtras(bundle);
                // Starts from the context saved in onCreateViewHolder, which is the RecyclerView's
                // context.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return compList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_complaint_item;
        TextView txt_comp_date, txt_comp_month, txt_comp_year, txt_comp_id, txt_comp_details, txt_comp_category, txt_comp_status;

        private MyViewHolder(View view) {
            super(view);
            // The remaining views are looked up inside layout_complaint_item, so all seven text
            // ids must sit within it.
            layout_complaint_item = (RelativeLayout) view.findViewById(R.id.layout_complaint_item);
            txt_comp_month = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_month);
            txt_comp_date = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_date);
            txt_comp_year = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_year);
            txt_comp_id = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_id);
            txt_comp_details = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_details);
            txt_comp_category = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_category);
            txt_comp_status = (TextView) layout_complaint_item.findViewById(R.id.txt_comp_status);
        }
    }
}
