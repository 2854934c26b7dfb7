/*
 * Shows pending complaints as rows. Each row splits the complaint date into day, month and year
 * and shows the id, details, category, status text and the assignee. Binding colours the status by
 * the first of the words received, assigned and resolved found in the status text, and tags the
 * row with the complaint id. Tapping a row opens ComplaintDetailActivity with that id in a Bundle
 * under complaint_id. The caller's list is kept as given and read by position.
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

public class PendingComplaintListAdapter extends RecyclerView.Adapter<PendingComplaintListAdapter.MyViewHolder> {

    private ArrayList<Complaint> compList;
    private Context context;
    private View view;
    private LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_complaint_item;
        TextView txt_comp_month, txt_comp_date, txt_comp_year;
        TextView txt_comp_id;
        TextView txt_comp_details, txt_comp_category;
        TextView txt_comp_status, txt_assign_to;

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
            txt_assign_to = layout_complaint_item.findViewById(R.id.txt_assign_to);
        }
    }

    public PendingComplaintListAdapter(Context context, ArrayList<Complaint> compList) {
        this.compList = compList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // From here on, context is the RecyclerView's context, which the click handler uses to
        // launch the detail activity.
        context = parent.getContext();
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_pending_complaint, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Complaint complaint = compList.get(position);

        // parsing date
        SimpleDateFormat dfm_input = new SimpleDateFormat("yyyy-MM-dd");
        // The date must be yyyy-MM-dd. If parsing fails, the date, month and year views are
        // cleared.
        try {
            Date date = dfm_input.parse(complaint.getComplaint_date());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // MONTH is zero-based, so it indexes Utils.months directly, with January at index 0.
            // The day is padded to two digits, so a day of 3 shows as 03.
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

        // The id is concatenated into text, so an id of 15 is shown as "ID: 15".
        holder.txt_comp_id.setText("ID: " + complaint.getComplaint_id());

        holder.txt_comp_details.setText(complaint.getComplaint_details());

        holder.txt_comp_category.setText(complaint.getComplaint_category());

        holder.txt_comp_status.setText(complaint.getComplaint_status_text());

        // The first matching word wins, in the order received, assigned, resolved. Status text
        // containing none of them gets the layout's background.
        if (complaint.getComplaint_status_text().toLowerCase().contains("received")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("assigned")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_overdue);
        } else if (complaint.getComplaint_status_text().toLowerCase().contains("resolved")) {
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_completed);
        } else {
            // Any other status gets the same background as received. Every branch sets a
            // background, so a recycled row never keeps the colour of the row it showed before.
            holder.txt_comp_status.setBackgroundResource(R.drawable.db_task_bg_total);
        }

        // Concatenating with an empty string turns any value into text. A null assignee shows as
        // the word null.
        holder.txt_assign_to.setText(complaint.getAssign_to() + "");

        // The tag carries the id as a one-element String array, and the handler reads it back from
        // the tapped view rather than from the complaint captured at bind time.
        holder.layout_complaint_item.setTag(new String[]{String.valueOf(complaint.getComplaint_id())});
        holder.layout_complaint_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] complaint_id = (String[]) view.getTag();

                // The intent is built from the context saved in onCreateViewHolder, and the id is
                // the first element of the tag array.
                Intent intent = new Intent(context, ComplaintDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("complaint_id", complaint_id[0]);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return compList.size();
    }

}
