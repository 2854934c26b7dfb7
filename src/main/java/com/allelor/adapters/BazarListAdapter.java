/*
 * Shows a list of Bazar entries in a RecyclerView, one layout_item_bazar row each.
 * onCreateViewHolder inflates a row and MyViewHolder finds its views once, then onBindViewHolder
 * fills the title and market count for a position. The list is kept by reference, so getItemCount
 * follows its current size.
 */
package com.allelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Bazar;
import com.allelor.kpgov.R;

import java.util.ArrayList;

public class BazarListAdapter extends RecyclerView.Adapter<BazarListAdapter.MyViewHolder> {
    private Context context;
    private View view;
    private LayoutInflater inflater;
    private ArrayList<Bazar> bazarList;

    public BazarListAdapter(Context context,  ArrayList<Bazar> bazarList) {
        this.bazarList = bazarList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Swaps in the RecyclerView's own context in place of the one given to the constructor.
        context = parent.getContext();
        if(inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.layout_item_bazar, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Bazar bazar = bazarList.get(position);

        holder.txt_title.setText(bazar.getTitle());
        // Converted to a String first, since setText with an int would look it up as a string
        // resource id.
        holder.txt_market_count.setText(String.valueOf(bazar.getMarket_count()));
        // Stores the id on the clickable layout as a one-element String array, the same tag form
        // the complaint adapters read back on click.
        holder.layout_bazar_item_click.setTag(new String[] {String.valueOf(bazar.getId())});
        holder.layout_bazar_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return bazarList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_bazar_item;
        LinearLayout layout_bazar_item_click;
        TextView txt_title, txt_market_count;

        private MyViewHolder(View view) {
            super(view);
            layout_bazar_item = (RelativeLayout) view.findViewById(R.id.layout_bazar_item);
            layout_bazar_item_click = (LinearLayout) view.findViewById(R.id.layout_bazar_item_click);
            // Searched inside layout_bazar_item, so both ids must sit within that view.
            txt_title = (TextView) layout_bazar_item.findViewById(R.id.txt_bazar_title);
            txt_market_count = (TextView) layout_bazar_item.findViewById(R.id.txt_market_count);
        }
    }
}
