/*
 * Feeds a RecyclerView with a complaint's history, where each entry's type picks the row: type 0
 * becomes a header showing a year, and type 1 becomes a detail row with sender, receiver, status
 * badge, remarks, date and attachment tiles. getItemViewType and onBindViewHolder switch on the
 * same type, so the holder created for a position is the one the bind casts to. Attachment tiles
 * are rebuilt on every bind, and clicking one starts AttachmentActivity with all of that entry's
 * files and the clicked index. Each time a holder is created, the context field is replaced by the
 * parent's context, and that context later starts the activity.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allelor.custom_views.RowLayout;
import com.allelor.data.Attachment;
import com.allelor.data.ComplaintHistory;
import com.allelor.kpgov.AttachmentActivity;
import com.allelor.kpgov.R;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ComplaintTrackAdapter extends RecyclerView.Adapter{
    /**
     * Set by the constructor and overwritten in onCreateViewHolder with the RecyclerView's
     * context. It is used for resources, tile inflation and starting AttachmentActivity.
     */
    private Context context;
    /**
     * Backing list: the item count, the view type and the binding all read it by adapter position.
     */
    private List<ComplaintHistory> itemList;
    private LayoutInflater inflater;
    private List<ComplaintHistory> mFilteredList = new ArrayList<>();
    private JSONObject productJson;

    public ComplaintTrackAdapter(Context context, ArrayList<ComplaintHistory> itemList) {
        this.context = context;
        this.itemList = itemList;
        mFilteredList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The inflater is fetched on the first call and reused for every later holder.
        if(inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // viewType comes from getItemViewType, which mirrors the entry's type: 0 inflates the year
        // header and 1 inflates the history detail row.
        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.layout_comp_track_history_header,parent,false);
                return new HistoryHeaderViewHolder(headerView);
            case 1:
                View detailView = inflater.inflate(R.layout.layout_comp_track_history_detail,parent,false);
                return new HistoryDetailViewHolder(detailView);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (itemList.get(position).getType()) {
            case 0:
                return 0;
            case 1:
                return 1;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // The type of the entry at position i decides the cast below. Because getItemViewType read
        // the same type, the holder is the matching subclass.
        ComplaintHistory history = itemList.get(i);
        if (history != null) {
            switch (history.getType()) {
                // The header shows only the year taken from the entry's date, using the same
                // pattern the detail rows parse with.
                case 0:
                    ((HistoryHeaderViewHolder) holder).txt_header_year.setText(String.valueOf(Utils.getYear(history.getDate(),"yyyy-MM-dd hh:mm:ss")));
                    break;
                case 1:
                    ((HistoryDetailViewHolder) holder).txt_comp_history_from_user.setText(history.getFrom());
                    ((HistoryDetailViewHolder) holder).txt_comp_history_to_user.setText(history.getTo());
                    // When sender and receiver are equal, the receiver block is hidden so the name
                    // shows once. The else branch restores it because a recycled row may have
                    // hidden it.
                    if (history.getTo().equals(history.getFrom()))
                        ((HistoryDetailViewHolder) holder).layout_comp_history_to_user.setVisibility(View.GONE);
                    else
                        ((HistoryDetailViewHolder) holder).layout_comp_history_to_user.setVisibility(View.VISIBLE);
                    ((HistoryDetailViewHolder) holder).txt_comp_history_status.setText(history.getStatus());
                    ((HistoryDetailViewHolder) holder).txt_comp_history_status.setText(history.getStatus());
                    // The badge background is tinted from status_color, which must be in a form
                    // Color.parseColor accepts, or that call throws.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.bg_style_in_progress);
                    float red = (Color.red(Color.parseColor(history.getStatus_color())) / 255.0f);
                    float green = (Color.green(Color.parseColor(history.getStatus_color())) / 255.0f);
                    float blue = (Color.blue(Color.parseColor(history.getStatus_color())) / 255.0f);
                    // Each colour channel of the drawable is multiplied by the status colour's
                    // channel as a 0–1 fraction, and alpha is kept, so white areas take the status
                    // colour. For #FF8000: red is 255/255 = 1.0, green is 128/255 ≈ 0.502 and blue
                    // is 0, so a white pixel becomes (255, 128, 0).
                    ColorMatrix matrix = new ColorMatrix(new float[]{
                            red, 0, 0, 0, 0,
                            0, green, 0, 0, 0,
                            0, 0, blue, 0, 0,
                            0, 0, 0, 1, 0,});
                    drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
                    ((HistoryDetailViewHolder) holder).txt_comp_history_status.setBackground(drawable);
                    ((HistoryDetailViewHolder) holder).txt_comp_history_remarks.setText(history.getRemarks());
                    // A date that doesn't match the pattern logs a stack trace and leaves the date
                    // views empty, and the rest of the row still binds.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        Date date = format.parse(history.getDate());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar.MONTH is zero-based, so it indexes months_short directly, with
                        // January at 0. The day is padded to two digits: day 7 shows as 07 and day
                        // 15 as 15.
                        int day = calendar.get(Calendar.DATE);
                        int month = calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);
                        ((HistoryDetailViewHolder) holder).txt_comp_history_date.setText((day < 10 ? ("0" + day) : (day + "")));
                        ((HistoryDetailViewHolder) holder).txt_comp_history_month.setText(Utils.months_short[month]);
                        ((HistoryDetailViewHolder) holder).txt_comp_history_year.setText("" + year);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        ((HistoryDetailViewHolder) holder).txt_comp_history_date.setText("");
                        ((HistoryDetailViewHolder) holder).txt_comp_history_month.setText("");
                        ((HistoryDetailViewHolder) holder).txt_comp_history_year.setText("");
                    }

                    // Tiles are built only when this entry has files. Otherwise the whole
                    // attachments block is hidden, so a recycled row cannot show another entry's
                    // tiles.
                    if(history.getList_attachments().size() > 0){
                        making_attachments_list(((HistoryDetailViewHolder) holder).layout_row_officer_attachments,history.getAttachment_path(), history.getList_attachments());
                        ((HistoryDetailViewHolder) holder).layout_officer_attachments.setVisibility(View.VISIBLE);
                    }else{
                        ((HistoryDetailViewHolder) holder).layout_officer_attachments.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the year-header row's views for type 0 entries.
     */
    public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_header_main;
        TextView txt_header_year;
        private HistoryHeaderViewHolder(View view) {
            super(view);
            layout_header_main = view.findViewById(R.id.layout_header_main);
            txt_header_year = view.findViewById(R.id.txt_header_year);
        }
    }

    /**
     * Caches the detail row's views, found once per holder so that binding does no view lookups.
     */
    public class HistoryDetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_history_row;
        TextView txt_comp_history_date,txt_comp_history_month,txt_comp_history_year,
                txt_comp_history_from_user,txt_comp_history_status,txt_comp_history_to_user,
                txt_comp_history_remarks;
        LinearLayout layout_comp_history_from_user,layout_comp_history_to_user,layout_officer_attachments;
        RowLayout layout_row_officer_attachments;
        private HistoryDetailViewHolder(View view) {
            super(view);
            layout_history_row = view.findViewById(R.id.layout_history_row);
            txt_comp_history_date = view.findViewById(R.id.txt_comp_history_date);
            txt_comp_history_month = view.findViewById(R.id.txt_comp_history_month);
            txt_comp_history_year = view.findViewById(R.id.txt_comp_history_year);
            txt_comp_history_from_user = view.findViewById(R.id.txt_comp_history_from_user);
            txt_comp_history_status = view.findViewById(R.id.txt_comp_history_status);
            txt_comp_history_to_user = view.findViewById(R.id.txt_comp_history_to_user);
            layout_comp_history_from_user = view.findViewById(R.id.layout_comp_history_from_user);
            layout_comp_history_to_user = view.findViewById(R.id.layout_comp_history_to_user);
            txt_comp_history_remarks = view.findViewById(R.id.txt_comp_history_remarks);
            layout_officer_attachments = view.findViewById(R.id.layout_officer_attachments);
            layout_row_officer_attachments = view.findViewById(R.id.layout_row_officer_attachments);
        }
    }

    /**
     * Replaces the row's tiles with one per file, in list order. Each tile's index i is the
     * position in this entry's list that its click opens.
     */
    private void making_attachments_list(RowLayout layout_row_attachments, String path, ArrayList<Attachment> list) {
        // Clearing first matters because holders are recycled; without it, tiles from an earlier
        // entry would stay in the row.
        layout_row_attachments.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Attachment attachment = list.get(i);
            // The index is passed as a string and parsed back to an int when the tile is clicked.
            View child_view = generate_file_layout(context, path, attachment, String.valueOf(i), list);
            layout_row_attachments.addView(child_view);
        }

    }

    /**
     * Builds one attachment tile: a click handler, an icon chosen by file extension, the title on
     * a single line, and a hidden remove button.
     */
    private View generate_file_layout(Context contx, final String path, Attachment attachment, final String position, final ArrayList<Attachment> list) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) contx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_file_attached_new, null);
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout_file);
        // The listener captures this tile's position, the entry's path and the whole list, so the
        // activity opens at this file among its siblings.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_attachment_activity(position, path, list);
            }
        });
        ImageView image_icon = (ImageView) layout.findViewById(R.id.file_image_icon);
        Log.i("extension", Utils.getExt(attachment.getAttachment_file()));
        // The extension is matched exactly as Utils.getExt returns it. Image types load the file
        // from its url with a placeholder and crop to fill. The other listed types show a bundled
        // icon fitted inside, and anything else gets the generic file icon set directly.
        switch (Utils.getExt(attachment.getAttachment_file())) {
            case "doc":
            case "docx":
                Glide.with(contx).load(R.drawable.doc).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "xlsx":
            case "xls":
                Glide.with(contx).load(R.drawable.xlsx).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "jpg":
            case "png":
            case "jpeg":
                Glide.with(contx).load(attachment.getAttachment_url())
                        .placeholder(R.drawable.img_load_tmp).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "pdf":
                Glide.with(contx).load(R.drawable.pdf).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "ppt":
                Glide.with(contx).load(R.drawable.ppt).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "mp4":
                Glide.with(contx).load(R.drawable.mp4).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "mp3":
                Glide.with(contx).load(R.drawable.mp3).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "zip":
                Glide.with(contx).load(R.drawable.zip).into(image_icon);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                image_icon.setImageResource(R.drawable.file);
                image_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }


        TextView file_name = (TextView) layout.findViewById(R.id.file_name);
        file_name.setText(attachment.getAttachment_title());
        file_name.setSingleLine(true);
        // The remove button is hidden in this list, but its tag still carries the position in a
        // one-element array.
        ImageView btn_file_remove = (ImageView) layout.findViewById(R.id.btn_file_remove);
        btn_file_remove.setTag(new String[]{position});
        btn_file_remove.setVisibility(View.GONE);
        return view;

    }

    /**
     * Opens AttachmentActivity with the entry's files. The titles, paths and urls lists are
     * filled in one pass, so an index means the same attachment in all three.
     */
    private void show_attachment_activity(String position, String attachments_path, ArrayList<Attachment> attachmentsList) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        for (Attachment aa : attachmentsList) {
            titles.add(aa.getAttachment_title());
            paths.add(aa.getAttachment_url());
            urls.add(aa.getAttachment_url());
        }
        // The bundle carries titles, paths and urls, the clicked index (the third tile gives 2),
        // cp set to true and the entry's attachment path.
        Intent intent = new Intent(context, AttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("titles", titles);
        bundle.putStringArrayList("paths", paths);
        bundle.putInt("index", Integer.parseInt(position));
        bundle.putBoolean("cp", true);
        bundle.putString("path", attachments_path);
        bundle.putStringArrayList("urls", urls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Counts itemList, the same list that getItemViewType and onBindViewHolder index.
        return itemList.size();
    }
}
