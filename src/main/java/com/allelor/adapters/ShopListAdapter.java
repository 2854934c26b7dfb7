/*
 * Shows shops as rows with the shop title and the titles of its bazar and market. Each row's
 * detail button reports the bound position back to the hosting ShopListActivity, which decides
 * what follows. The adapter itself starts no activity.
 */
package com.allelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Shop;
import com.allelor.kpgov.R;
import com.allelor.kpgov.ShopListActivity;

import java.util.ArrayList;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.MyViewHolder> {

    private ArrayList<Shop> shopList;
    private LayoutInflater inflater;
    private View view;
    private Context context;

    public ShopListAdapter(Context context, ArrayList<Shop> shopItems) {
        this.shopList = shopItems;
        this.context = context;
    }

    @Override
    public ShopListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's, and the click handler below checks this
        // one for ShopListActivity.
        context = parent.getContext();

        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.layout_item_shop, parent, false);
        return new ShopListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShopListAdapter.MyViewHolder holder, final int position) {
        final Shop shop = shopList.get(position);

        holder.txt_title.setText(shop.getTitle());
        // getBazar() and getMarket() must not return null, because their titles are read directly.
        holder.txt_bazar.setText(shop.getBazar().getTitle());
        holder.txt_market.setText(shop.getMarket().getTitle());
        // The shop id is stored as the first element of a String array in the row layout's tag.
        holder.layout_shop_item.setTag(new String[]{String.valueOf(shop.getId())});

        holder.btn_shop_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ShopListActivity host gets the callback, and in any other context the
                // button does nothing. The position passed is the one from this bind and is not
                // read again at click time.
                if (context instanceof ShopListActivity) {
                    ((ShopListActivity) context).onShopItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_shop_item;
        TextView txt_title;
        TextView txt_bazar;
        TextView txt_market;
        AppCompatButton btn_shop_detail;

        private MyViewHolder(View view) {
            super(view);
            layout_shop_item = (RelativeLayout) view.findViewById(R.id.layout_shop_item);
            txt_title = (TextView) layout_shop_item.findViewById(R.id.txt_shop_title);
            txt_bazar = (TextView) layout_shop_item.findViewById(R.id.txt_bazar);
            txt_market = (TextView) layout_shop_item.findViewById(R.id.txt_market);
            btn_shop_detail = (AppCompatButton) layout_shop_item.findViewById(R.id.btn_shop_detail);
        }
    }
}
