/*
 * Shows an officer's complaints as rows. Each row splits the complaint date into day, month and
 * year and shows the id, details, category, status text and number of pending days. Each bind
 * picks a status background from words in the status text and tags the row with the complaint id.
 * A tap reads that tag and opens ComplaintDetailActivity with the id under the key complaint_id.
 * The adapter keeps the caller's list and reads it by position.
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

import androidx.annotation.NonNull;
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

public class OfficerComplaintListAdapter extends RecyclerView.Adapter<OfficerComplaintListAdapter.MyViewHolder> {

    private ArrayList<Complaint> compList;
    private Context context;
    private View view;
    private LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_complaint_item;
        TextView txt_comp_month, txt_comp_date, txt_comp_year;
        TextView txt_comp_id;
        TextView txt_comp_details, txt_comp_category;
        TextView txt_comp_status, txt_no_of_days;
        /**
         * The status view's background as inflated, saved per holder before any bind so it can be
         * put back when a status matches none of the known words.
         */
        Drawable default_status_bg;

        private MyViewHolder(View view) {
            super(view);
            layout_complaint_item = view.findViewById(R.id.layout_complaint_item);
            txt_comp_month = layout_complaint_item.findViewById(R.id.txt_comp_month);
            txt_comp_date = layout_complaint_item.findViewById(R.id.txt_comp_date);
            txt_comp_year = layout_complaint_item.findViewById(R.id.txt_comp_year);
            txt_comp_id = layout_complaint_item.findViewById(R.id.txt_comp_id);
            txt_comp_details = layout_complaint_item.findViewById(R.id.txt_comp_details);
            txt_comp_category = layout_complaint_item.findViewById(R.id.txt_comp_category);
            txt_comp_status = layout_complaint_item.findViewById(R.id.txt_comp_status);
            txt_no_of_days = layout_complaint_item.findViewById(R.id.txt_no_of_days);
            default_status_bg = txt_comp_status.getBackground();
        }
    }

    public OfficerComplaintListAdapter(Context context, ArrayList<Complaint> compList) {
        this.compList = compList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The RecyclerView's own context replaces the constructor's, and the click handler later
        // starts the detail activity from it.
        context = parent.getContext();
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_officer_complaint, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Complaint complaint = compList.get(position);

        // parsing date
        SimpleDateFormat dfm_input = new SimpleDateFormat("yyyy-MM-dd");
        // The date must be yyyy-MM-dd. On a ParseException the three date views are cleared.
        try {
            Date date = dfm_input.parse(complaint.getComplaint_date());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // DAY_OF_MONTH starts at 1 and MONTH at 0, so month indexes Utils.months directly,
            // with January at index 0. A day of 7 is padded to 07, while 12 is shown as is.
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

        // Concatenation turns the id into text whatever its type, so id 42 shows as "ID: 42".
        holder.txt_comp_id.setText("ID: " + complaint.getComplaint_id());

        holder.txt_comp_details.setText(complaint.getComplaint_details());

        holder.txt_comp_category.setText(complaint.getComplaint_category());

        holder.txt_comp_status.setText(complaint.getComplaint_status_text());

        // The checks run in order. A status containing both "received" and "resolved" gets the
        // received background. A status matching none gets the layout's original background.
        if (complaint.getComplaint_status_text().toLowerCase().contains("received")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("assigned")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("resolved")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        } else {
            // Without this reset, a recycled holder would keep the coloured background of the row
            // it showed before.
            holder.txt_comp_status.setBackground(holder.default_status_bg);
        }

        // Prefixing an empty string turns the day count into text, so setText never reads the
        // number as a resource id.
        holder.txt_no_of_days.setText("" + complaint.getPending_days());

        // The id is stored on the view as a one-element String array. The handler reads it from
        // the view it is given, so it opens whichever complaint is bound to the row when the tap
        // happens.
        holder.layout_complaint_item.setTag(new String[]{String.valueOf(complaint.getComplaint_id())});
        holder.layout_complaint_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] complaint_id = (String[]) view.getTag();

                Intent intent = new Intent(context, ComplaintDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("complaint_id", complaint_id[0]);
                intent.putExtras(bundle);
                // Starts the detail screen from the context taken in onCreateViewHolder.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return compList.size();
    }

}
