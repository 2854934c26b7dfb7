/*
 * Lists tags, each with a checkbox, and records which tags are checked as tag ids in String form,
 * which the host reads through getChecked_ids. The checked state lives in that list rather than in
 * the views, so each bind restores a row's checkbox from it.
 */
package com.allelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.Tag;
import com.allelor.kpgov.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder> {

    private List<Tag> tagItems;
    /**
     * Holds the ids of checked tags as Strings. An id is added when its box is checked and removed
     * when the box is unchecked.
     */
    private List<String> checked_ids = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public TagAdapter(Context context, List<Tag> tagItems) {
        this.context = context;
        this.tagItems = tagItems;
    }

    @Override
    public TagAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_tag, parent, false);
        return new TagAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagAdapter.MyViewHolder holder, int position) {
        Tag tagItem = tagItems.get(position);
        holder.txt_tag_title.setText(tagItem.getTag_title());
        // The row layout's tag gets a new Tag built from this item's id and title.
        holder.layout_tag_item.setTag(new Tag(tagItem.getTag_id(), tagItem.getTag_title()));
        holder.cbx.setText(tagItem.getTag_title());
        // The old listener must be removed before setChecked. At that moment the checkbox id still
        // belongs to the tag this row showed before, so a live listener would add or remove that
        // tag's id instead.
        holder.cbx.setOnCheckedChangeListener(null);
        holder.cbx.setChecked(checked_ids.contains(String.valueOf(tagItem.getTag_id())));
        // The checkbox id carries the tag id, which the listener reads back through
        // buttonView.getId().
        holder.cbx.setId(tagItem.getTag_id());
        holder.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checked_ids.add(String.valueOf(buttonView.getId()));
                }else{
                    checked_ids.remove(String.valueOf(buttonView.getId()));
                }
            }
        });
    }

    public List<String> getChecked_ids() {
        // This returns the adapter's own list, so checks and unchecks made later still show up in
        // it.
        return checked_ids;
    }

    @Override
    public int getItemCount() {
        return tagItems.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_tag_item;
        TextView txt_tag_title;
        CheckBox cbx;

        public MyViewHolder(View view) {
            super(view);
            layout_tag_item = (LinearLayout) view.findViewById(R.id.layout_item_tag);
            txt_tag_title = (TextView) view.findViewById(R.id.txt_task_title);
            cbx = (CheckBox) view.findViewById(R.id.cbx);
        }

    }
}
