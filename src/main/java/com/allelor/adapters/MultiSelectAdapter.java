/*
 * Shows a checkable list of Item rows, each with a title, an icon and an optional detail line, and
 * lets the list be narrowed by text. Two lists are kept: itemList, the full list from the
 * constructor, and mFilteredList, the list rows are drawn from and counted by. Filtering through
 * getFilter or getFilteredList swaps in a subset of itemList as mFilteredList. Tapping a row flips
 * the checked flag on the Item itself, so getCheckedItems finds checked items in the full list
 * whatever filter is in place.
 */
package com.allelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Item;
import com.allelor.kpgov.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.MyViewHolder> implements Filterable {
    private ArrayList<Item> itemList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor points this at the caller's list, so until a filter runs both fields refer
     * to the same ArrayList.
     */
    private ArrayList<Item> mFilteredList=new ArrayList<>();

    public MultiSelectAdapter(ArrayList<Item> itemList){
        this.itemList=itemList;
        mFilteredList=itemList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context=parent.getContext();
        if(inflater==null)
            inflater=(LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.layout_item_multi_select,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Item item=mFilteredList.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.icon.setImageResource(item.getIcon());

        // A null or empty detail hides the line with GONE so it takes no space, and the VISIBLE
        // branch undoes that on recycled rows.
        if(item.getDetail()!=null &&!item.getDetail().equals("")) {
            holder.txtDetail.setText(item.getDetail());
            holder.txtDetail.setVisibility(View.VISIBLE);
        }
        else {
            holder.txtDetail.setVisibility(View.GONE);
        }

        if(item.isChecked()){
            holder.img_checked.setImageResource(R.drawable.ic_check_completed);
        }
        else{
            holder.img_checked.setImageResource(R.drawable.ic_check_pending);
        }

        // The checked flag is changed on the captured Item and the icon is updated at once. Later
        // binds read the flag back, so the state follows the Item through recycling and filtering.
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setChecked(!item.isChecked());
                if(item.isChecked())
                    holder.img_checked.setImageResource(R.drawable.ic_check_completed);
                else
                    holder.img_checked.setImageResource(R.drawable.ic_check_pending);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon, img_checked;
        private LinearLayout layout_item;
        private TextView txtTitle, txtDetail;

        private MyViewHolder(View view) {
            super(view);

            layout_item = view.findViewById(R.id.layout_main_list);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDetail = view.findViewById(R.id.txt_detail);
            img_checked = view.findViewById(R.id.icon_check);
            icon = view.findViewById(R.id.icon_list);
        }
    }

    /**
     * Matches titles by prefix, case-insensitively, against the trimmed text: " Ap" becomes "ap",
     * which keeps "Apple" but not "Grape". Text of only spaces trims to empty, which every title
     * starts with. No notifyDataSetChanged is called here.
     */
    public ArrayList<Item> getFilteredList(String txt) {
        // a fresh list, since mFilteredList may be the same object as itemList
        mFilteredList = new ArrayList<>();

        if (txt.length() == 0) {
            mFilteredList.addAll(itemList);
        } else {
            final String filterPattern = txt.toString().toLowerCase().trim();
            for (Item item : itemList) {
                if (item.getTitle().toLowerCase().startsWith(filterPattern)) {
                    mFilteredList.add(item);
                }
            }
        }

        return mFilteredList;
    }

    /**
     * Scans itemList, not mFilteredList, so items checked and then hidden by a filter are still
     * returned, in their original order.
     */
    public List<Item> getCheckedItems(){
        List<Item> itemList_checked=new ArrayList<>();
        for(int i=0;i<itemList.size();i++){
            if(itemList.get(i).isChecked())
                itemList_checked.add(itemList.get(i));
        }
        return itemList_checked;
    }

    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString=charSequence.toString().toLowerCase();
                ArrayList<Item> result;
                if(charString.isEmpty()){
                    result=itemList;
                }
                else{
                    ArrayList<Item> filteredList=new ArrayList<>();
                    for(Item item:itemList){
                        if(item.getTitle().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }
                    result=filteredList;
                }
                FilterResults filterResults=new FilterResults();
                filterResults.values=result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence,FilterResults filterResults){
                // Runs on the main thread, where the list is swapped and every row is redrawn.
                mFilteredList=(ArrayList<Item>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
