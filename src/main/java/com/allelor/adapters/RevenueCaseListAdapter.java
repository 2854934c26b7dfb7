/*
 * Shows a list of revenue cases as rows, each with its number, title, type and a status label
 * whose background color follows keywords in the status text. onCreateViewHolder inflates a row,
 * and MyViewHolder looks up the row's views once. onBindViewHolder fills them from the case at
 * that position in the list given to the constructor, which is stored by reference rather than
 * copied. Tapping a row starts RevenueCaseDetailActivity with the case id in the "case_id" extra.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.RevenueCase;
import com.allelor.kpgov.R;
import com.allelor.kpgov.RevenueCaseDetailActivity;
import com.allelor.others.Utils;

import java.util.ArrayList;

public class RevenueCaseListAdapter extends RecyclerView.Adapter<RevenueCaseListAdapter.MyViewHolder> {

    private ArrayList<RevenueCase> caseList;
    private LayoutInflater inflater;
    private View view;
    private Context context;

    /**
     * The list is kept as given, so the caller's later changes to it are shown once the adapter is
     * notified of them.
     */
    public RevenueCaseListAdapter(Context context, ArrayList<RevenueCase> caseItems) {
        this.caseList = caseItems;
        this.context = context;
    }

    @Override
    public RevenueCaseListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's, and onBindViewHolder then uses it for
        // dp conversion and for starting the detail activity.
        context = parent.getContext();

        // The inflater is fetched once and reused for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.layout_item_revenue_list, parent, false);
        return new RevenueCaseListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RevenueCaseListAdapter.MyViewHolder holder, int position) {
        final RevenueCase revenueCase = caseList.get(position);

        holder.txt_case_no.setText("CASE NUMBER: " + revenueCase.getCase_no());
        holder.txt_case_title.setText(revenueCase.getCase_title());
        holder.txt_case_type.setText(revenueCase.getCase_type());
        // getCase_status() must not return null, because the keyword tests below call
        // toLowerCase() on it.
        holder.txt_case_status.setText(revenueCase.getCase_status());

        // These checks run in this order on the lower-cased status, so the first matching word
        // wins: "Appeal Disposed" gets the purple tile and "Suspended in Progress" the yellow one.
        // A status with none of these words gets the background the layout gave the view.
        if (revenueCase.getCase_status().toLowerCase().contains("progress")) {
            holder.txt_case_status.setBackgroundResource(R.drawable.bg_yellow_tile_new_new);
        } else if (revenueCase.getCase_status().toLowerCase().contains("suspended")) {
            holder.txt_case_status.setBackgroundResource(R.drawable.bg_red_tile_new);
        } else if (revenueCase.getCase_status().toLowerCase().contains("appeal")) {
            holder.txt_case_status.setBackgroundResource(R.drawable.bg_purple_tile_new_new);
        } else if (revenueCase.getCase_status().toLowerCase().contains("disposed")) {
            holder.txt_case_status.setBackgroundResource(R.drawable.bg_green_tile_new_new);
        } else {
            // defaultStatusBackground was captured when the holder was built, so a colored tile
            // left on a recycled row by an earlier case is undone here.
            holder.txt_case_status.setBackground(holder.defaultStatusBackground);
        }

        // Setting a background can replace the view's padding with the drawable's. Padding of 10
        // dp at the sides and 3 dp at the top and bottom is therefore set again after whichever
        // background was chosen above.
        holder.txt_case_status.setPadding((int) Utils.convertDpToPixel(10, context), (int) Utils.convertDpToPixel(3, context),
                (int) Utils.convertDpToPixel(10, context), (int) Utils.convertDpToPixel(3, context));

        holder.layout_revenue_case_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this bind's case, so a recycled row opens the case it was
                // most recently bound to.
                Intent intent = new Intent(context, RevenueCaseDetailActivity.class);
                Bundle bundle = new Bundle();
                // The id is sent as a String by concatenating it with an empty string.
                bundle.putString("case_id", "" + revenueCase.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return caseList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_revenue_case_item;
        LinearLayout layout_revenue_case_item_click;
        TextView txt_case_no;
        TextView txt_case_title;
        TextView txt_case_type;
        TextView txt_case_status;
        /**
         * This is the background the layout gave the status view, read before any bind changes it.
         */
        Drawable defaultStatusBackground;

        private MyViewHolder(View view) {
            super(view);
            layout_revenue_case_item = (RelativeLayout) view.findViewById(R.id.layout_revenue_case_item);
            layout_revenue_case_item_click = (LinearLayout) view.findViewById(R.id.layout_revenue_case_item_click);
            txt_case_no = (TextView) layout_revenue_case_item.findViewById(R.id.txt_revenue_case_no);
            txt_case_title = (TextView) layout_revenue_case_item.findViewById(R.id.txt_revenue_case_title);
            txt_case_type = (TextView) layout_revenue_case_item.findViewById(R.id.txt_revenue_case_type);
            txt_case_status = (TextView) layout_revenue_case_item.findViewById(R.id.txt_revenue_case_status);
            defaultStatusBackground = txt_case_status.getBackground();
        }
    }
}
