/*
 * Shows a list of Market objects in a RecyclerView, one inflated row each, with the market's
 * title, shop count and the title of its bazar. The adapter keeps a reference to the caller's list
 * and reads it by position in both getItemCount and onBindViewHolder.
 */
package com.allelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Market;
import com.allelor.kpgov.R;

import java.util.ArrayList;

public class MarketListAdapter extends RecyclerView.Adapter<MarketListAdapter.MyViewHolder> {

    private ArrayList<Market> marketList;
    private Context context;
    private View view;
    private LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_market_item;
        LinearLayout layout_market_item_click;
        TextView txt_title, txt_shop_count, txt_bazar;

        private MyViewHolder(View view) {
            super(view);
            layout_market_item = view.findViewById(R.id.layout_market_item);
            layout_market_item_click = view.findViewById(R.id.layout_market_item_click);
            txt_title = layout_market_item.findViewById(R.id.txt_market_title);
            txt_shop_count = layout_market_item.findViewById(R.id.txt_shop_count);
            txt_bazar = layout_market_item.findViewById(R.id.txt_bazar);
        }
    }

    public MarketListAdapter(Context context, ArrayList<Market> marketList) {
        this.marketList = marketList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The inflater is looked up only for the first row created and then reused, while context
        // is replaced each time with the parent's context.
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_market, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Market market = marketList.get(position);

        holder.txt_title.setText(market.getTitle());
        // setText given an int looks up a string resource, so the count is turned into text first.
        holder.txt_shop_count.setText(String.valueOf(market.getShops_count()));
        // Both branches set the view visible, so a recycled row shows the bazar line either way,
        // and a market with no bazar shows N/A.
        if(market.getBazar()!=null){
            holder.txt_bazar.setText(market.getBazar().getTitle());
            holder.txt_bazar.setVisibility(View.VISIBLE);
        }
        else{
            holder.txt_bazar.setText("N/A");
            holder.txt_bazar.setVisibility(View.VISIBLE);
        }

        // The click area is tagged with the market id wrapped in a one-element String array, the
        // same tag shape the complaint adapters read back when a row is tapped.
        holder.layout_market_item_click.setTag(new String[]{String.valueOf(market.getId())});
        holder.layout_market_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return marketList.size();
    }

}
