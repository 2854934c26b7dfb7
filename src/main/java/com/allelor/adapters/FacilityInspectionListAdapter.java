/*
 * Fills a RecyclerView with inspection records, each row showing the title, the number of entities
 * inspected, the date split into day, month name and year, and the creator. Row clicks and
 * add-more clicks pass the bound position to FacilityInspectionListActivity when the adapter's
 * context is one; in any other host they do nothing. The add-more button is hidden whenever the
 * IS_CS flag in the user preferences is true, and that flag is read again on every bind.
 */
package com.allelor.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.AdministrativeFunction;
import com.allelor.kpgov.FacilityInspectionListActivity;
import com.allelor.kpgov.R;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FacilityInspectionListAdapter extends RecyclerView.Adapter<FacilityInspectionListAdapter.MyViewHolder> {
    private ArrayList<AdministrativeFunction> rfList;
    private LayoutInflater inflater;
    private Context context;
    private View view;
    private SharedPreferences pref;

    public FacilityInspectionListAdapter(Context context, ArrayList<AdministrativeFunction> mainList) {
        this.rfList = mainList;
        this.context = context;
        // Preferences are opened once here, and onBindViewHolder reads the IS_CS flag from them
        // for each row.
        pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's, and the click handlers test this one
        // against FacilityInspectionListActivity.
        context = parent.getContext();
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.layout_item_administrative_function, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AdministrativeFunction function = rfList.get(position);
        holder.txt_title.setText(function.getTitle());
        holder.txt_shop_count.setText(String.valueOf(function.getEntities_inspected()));
        // Dates are expected as year-month-day. A value that fails to parse logs a stack trace and
        // blanks the three date views, while the rest of the row still binds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(function.getDate());
            Log.i("d", date.toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // MONTH is zero-based and indexes Utils.months directly. The day is zero-padded, so
            // day 5 shows as 05.
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            holder.txt_date.setText((day < 10 ? ("0" + day) : (day + "")));
            holder.txt_month.setText(Utils.months[month]);
            holder.txt_year.setText("" + year);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txt_date.setText("");
            holder.txt_month.setText("");
            holder.txt_year.setText("");
        }
        holder.txt_created_by.setText(function.getCreated_by());
        // The tag holds the record id in a one-element String array, while the click below passes
        // the position instead.
        holder.layout_rf_item_click.setTag(new String[]{String.valueOf(function.getId())});
        // Both listeners capture the position from this bind, so the activity receives the index
        // the row had when it was bound.
        holder.layout_rf_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof FacilityInspectionListActivity) {
                    ((FacilityInspectionListActivity) context).onItemClick(position);
                }
            }
        });
        holder.btn_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof FacilityInspectionListActivity) {
                    ((FacilityInspectionListActivity) context).onAddMoreClick(position);
                }
            }
        });
        // Visibility is set in both branches because holders are reused across rows.
        if (pref.getBoolean(UserDetails.IS_CS, false)) {
            holder.btn_add_more.setVisibility(View.GONE);
        } else {
            holder.btn_add_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rfList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_rf_item;
        LinearLayout layout_rf_item_click;
        TextView txt_title, txt_shop_count, txt_month, txt_date, txt_year, txt_created_by;
        LinearLayout btn_add_more;

        private MyViewHolder(View view) {
            super(view);
            layout_rf_item = (RelativeLayout) view.findViewById(R.id.layout_rf_item);
            layout_rf_item_click = (LinearLayout) view.findViewById(R.id.layout_rf_item_click);
            // These views are looked up inside layout_rf_item, so their ids must sit under that
            // RelativeLayout in the layout.
            txt_title = (TextView) layout_rf_item.findViewById(R.id.txt_title);
            txt_shop_count = (TextView) layout_rf_item.findViewById(R.id.txt_shop_count);
            txt_month = (TextView) layout_rf_item.findViewById(R.id.txt_month);
            txt_date = (TextView) layout_rf_item.findViewById(R.id.txt_date);
            txt_year = (TextView) layout_rf_item.findViewById(R.id.txt_year);
            txt_created_by = (TextView) layout_rf_item.findViewById(R.id.txt_created_by);
            btn_add_more = (LinearLayout) layout_rf_item.findViewById(R.id.btn_add_more);
        }
    }
}
