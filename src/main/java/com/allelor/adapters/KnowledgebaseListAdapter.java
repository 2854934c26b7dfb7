/*
 * Lists knowledge base entries held as Notification objects. Each row shows a split publish date,
 * the title, the category, a formatted issue date, and a blinking marker for unviewed entries. The
 * list passed in is stored as given and read directly by getItemCount and onBindViewHolder.
 * Tapping a row opens KnowledgebaseDetailActivity with the entry's id as a string extra.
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

import com.allelor.data.Notification;
import com.allelor.kpgov.KnowledgebaseDetailActivity;
import com.allelor.kpgov.R;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class KnowledgebaseListAdapter extends RecyclerView.Adapter<KnowledgebaseListAdapter.MyViewHolder> {
    private Context context;
    private View view;
    private ArrayList<Notification> kbList;
    private LayoutInflater inflater;

    public KnowledgebaseListAdapter(Context context, ArrayList<Notification> kbList) {
        this.kbList = kbList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's one; the click handler later uses it to
        // start the detail activity.
        context = parent.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.layout_item_kb, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder( @NonNull MyViewHolder holder, int position) {
        Notification kb = kbList.get(position);

        // publish_date must be in yyyy-MM-dd form. If it fails to parse, the three date views are
        // cleared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(kb.getPublish_date());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.DATE is the day of the month, so month_int holds the day; days below 10 get
            // a leading zero, so 7 becomes "07" and 15 stays "15".
            int month_int = cal.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so it indexes Utils.months directly, with 0 for the
            // first month.
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            holder.txt_kb_date.setText(month_int<10? "0"+month_int: month_int+"");
            holder.txt_kb_month.setText(Utils.months[month]);
            holder.txt_kb_year.setText(year+"");
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txt_kb_date.setText("");
            holder.txt_kb_month.setText("");
            holder.txt_kb_year.setText("");
        }

        holder.txt_kb_title.setText(kb.getTitle());
        holder.txt_kb_category.setText(kb.getCategory());
        // The issue date is converted from yyyy-MM-dd to a full month name, day and year form.
        holder.txt_kb_issue_date.setText(Utils.formattedDateFromString("yyyy-MM-dd","MMMM dd, yyyy",kb.getIssue_date()));

        // An entry whose viewed value is 0 shows the label with the blink animation. Any other
        // value clears the animation before hiding the label, because a recycled holder may still
        // carry the blink from an earlier row.
        if(kb.getViewed()==0){
            holder.lbl_viewed.setVisibility(View.VISIBLE);
            holder.lbl_viewed.setAnimation(Utils.getBlinkAnimation(400));
        } else {
            holder.lbl_viewed.clearAnimation();
            holder.lbl_viewed.setVisibility(View.GONE);
        }

        // The id is stored in the view tag as a one-element String array. The click handler reads
        // it back from the clicked view, so it always uses the entry last bound to that holder.
        holder.layout_kb_item.setTag(new String[] {
                String.valueOf(kb.getId())
        });

        holder.layout_kb_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tags = (String[]) v.getTag();
                String notification_id = tags[0];
                Intent in = new Intent(context, KnowledgebaseDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("notification_id", notification_id);
                in.putExtras(bundle);
                context.startActivity(in);
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_kb_item;
        TextView txt_kb_month;
        TextView txt_kb_date;
        TextView txt_kb_year;
        TextView txt_kb_title;
        TextView txt_kb_category;
        TextView txt_kb_issue_date;
        TextView lbl_viewed;

        private MyViewHolder(View itemView) {
            super(itemView);
            layout_kb_item = itemView.findViewById(R.id.layout_kb_item);
            // These views are looked up inside layout_kb_item, so they must be its descendants in
            // layout_item_kb.
            txt_kb_month = layout_kb_item.findViewById(R.id.txt_kb_month);
            txt_kb_date = layout_kb_item.findViewById(R.id.txt_kb_date);
            txt_kb_year = layout_kb_item.findViewById(R.id.txt_kb_year);
            txt_kb_title = layout_kb_item.findViewById(R.id.txt_kb_title);
            txt_kb_category = layout_kb_item.findViewById(R.id.txt_kb_category);
            txt_kb_issue_date = layout_kb_item.findViewById(R.id.txt_kb_issue_date);
            lbl_viewed = layout_kb_item.findViewById(R.id.lbl_viewed);
        }
    }

    @Override
    public int getItemCount() {
        return kbList.size();
    }
}
