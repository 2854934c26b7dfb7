/*
 * Lists regulatory inspections. Each row shows a title, the number of shops inspected, the
 * inspection date split into day, month and year, and who created it. A tap on the row or on its
 * add-more button is passed back, with the row position, to a hosting
 * RegulatoryFunctionListActivity through onItemClick or onAddMoreClick. The add-more button is
 * hidden when the user preference IS_CS is true. Those preferences are fetched once in the
 * constructor from the context passed in, so that context must not be null.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allelor.data.RegulatoryFunction;
import com.allelor.kpgov.R;
import com.allelor.kpgov.RegulatoryFunctionListActivity;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegulatoryInspectionListAdapter extends RecyclerView.Adapter<RegulatoryInspectionListAdapter.MyViewHolder> {

    private ArrayList<RegulatoryFunction> rfList;
    private Context context;
    private View view;
    private LayoutInflater inflater;
    private SharedPreferences pref;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_rf_item;
        LinearLayout layout_rf_item_click;
        TextView txt_title, txt_shop_count;
        TextView txt_month, txt_date, txt_year;
        TextView txt_created_by;
        LinearLayout btn_add_more;

        private MyViewHolder(View view) {
            super(view);
            layout_rf_item = view.findViewById(R.id.layout_rf_item);
            layout_rf_item_click = view.findViewById(R.id.layout_rf_item_click);
            txt_title = layout_rf_item.findViewById(R.id.txt_title);
            txt_shop_count = layout_rf_item.findViewById(R.id.txt_shop_count);
            txt_month = layout_rf_item.findViewById(R.id.txt_month);
            txt_date = layout_rf_item.findViewById(R.id.txt_date);
            txt_year = layout_rf_item.findViewById(R.id.txt_year);
            txt_created_by = layout_rf_item.findViewById(R.id.txt_created_by);
            btn_add_more = layout_rf_item.findViewById(R.id.btn_add_more);
        }
    }

    public RegulatoryInspectionListAdapter(Context context, ArrayList<RegulatoryFunction> rfList) {
        this.rfList = rfList;
        this.context = context;
        this.pref = context.getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The RecyclerView's context replaces the constructor's here, and the click handlers test
        // it to decide whether to call back into the activity.
        context = parent.getContext();
        if (inflater == null)
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_item_regulatory_function, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RegulatoryFunction rf = rfList.get(position);

        holder.txt_title.setText(rf.getTitle());
        holder.txt_shop_count.setText(String.valueOf(rf.getShops_inspected()));

        // parsing date
        SimpleDateFormat dfm_input = new SimpleDateFormat("yyyy-MM-dd");
        // The date must be yyyy-MM-dd. On a parse failure the date views are cleared.
        try {
            Date date = dfm_input.parse(rf.getDate());
            Log.i("d", date.toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // MONTH counts from 0, so it indexes Utils.months directly. The day is padded, so 5
            // shows as 05 while 21 is left alone.
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            holder.txt_date.setText(day < 10 ? "0" + day : day + "");
            holder.txt_month.setText(Utils.months[month]);
            holder.txt_year.setText(year + "");
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txt_date.setText("");
            holder.txt_month.setText("");
            holder.txt_year.setText("");
        }

        holder.txt_created_by.setText(rf.getCreated_by());

        holder.layout_rf_item_click.setTag(new String[]{String.valueOf(rf.getId())});
        holder.layout_rf_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed is the one captured when this row was bound. Under any
                // context other than RegulatoryFunctionListActivity, the tap does nothing.
                if (context instanceof RegulatoryFunctionListActivity) {
                    ((RegulatoryFunctionListActivity) context).onItemClick(position);
                }
            }
        });

        holder.btn_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same bind-time position and the same activity check as the row
                // tap, but calls the add-more handler.
                if (context instanceof RegulatoryFunctionListActivity) {
                    ((RegulatoryFunctionListActivity) context).onAddMoreClick(position);
                }
            }
        });

        // Visibility is set in both branches so a recycled row does not keep the other state. A
        // missing IS_CS entry counts as false, which shows the button.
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

}
