/*
 * Displays the details of one past inspection of an item in a read-only dialog. newInstance copies
 * fields of an InspectionItemHistory into the arguments bundle as strings. onCreateDialog builds
 * the dialog around a custom layout, finds its text views and fills them. It joins the date and
 * time into one line and upper-cases the yes/no style fields.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.data.InspectionItemHistory;
import com.allelor.kpgov.R;

public class ItemHistoryDetailDialogFragment extends DialogFragment {

    /**
     * These fields only carry view references from lookup to setText inside onCreateDialog.
     */
    private TextView txt_date_time;
    private TextView txt_officers;
    private TextView txt_fine;
    private TextView txt_imprisonment;
    private TextView txt_sealed;
    private TextView txt_warning;
    private TextView txt_fir;


    public static ItemHistoryDetailDialogFragment newInstance(InspectionItemHistory itemHistory) {
        ItemHistoryDetailDialogFragment fragment = new ItemHistoryDetailDialogFragment();
        Bundle args = new Bundle();

        // Each getter result is stored as is. onCreateDialog later calls equals on fine and
        // toUpperCase on imprisoned, sealed, warning and fir, so those values must be non-null
        // when the dialog is built.
        args.putString("date", itemHistory.getInspection_date());
        args.putString("time", itemHistory.getInspection_time());
        args.putString("officers", itemHistory.getOfficers());
        args.putString("fine", itemHistory.getFine());
        args.putString("fir", itemHistory.getFir());
        args.putString("warning", itemHistory.getWarning());
        args.putString("sealed", itemHistory.getSealed());
        args.putString("imprisoned", itemHistory.getImprisonment());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("History detail");
        builder.cancelable(true);
        builder.customView(R.layout.layout_item_history_detail, true);
        builder.positiveText("CLOSE");
        builder.positiveColor(getResources().getColor(R.color.colorAccent));

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

            }
        });

        MaterialDialog dialog = builder.build();

        //find textviews
        txt_date_time = (TextView) dialog.findViewById(R.id.txt_date_time);
        txt_officers = (TextView) dialog.findViewById(R.id.txt_officers);
        txt_fine = (TextView) dialog.findViewById(R.id.txt_fine);
        txt_imprisonment = (TextView) dialog.findViewById(R.id.txt_imprisoned);
        txt_sealed = (TextView) dialog.findViewById(R.id.txt_sealed);
        txt_warning = (TextView) dialog.findViewById(R.id.txt_warning);
        txt_fir = (TextView) dialog.findViewById(R.id.txt_fir);

        //set values
        txt_date_time.setText(getArguments().getString("date") + " at " + getArguments().getString("time"));
        txt_officers.setText(getArguments().getString("officers"));

        // A fine stored as the four-letter text "null" is shown as NO. Any other value, including
        // an empty string, is shown unchanged.
        if(getArguments().getString("fine").equals("null")) {
            txt_fine.setText("NO");
        } else {
            txt_fine.setText(getArguments().getString("fine"));
        }
        // Upper-casing uses the default locale, so "yes" shows as YES.
        txt_imprisonment.setText(getArguments().getString("imprisoned").toUpperCase());
        txt_sealed.setText(getArguments().getString("sealed").toUpperCase());
        txt_warning.setText(getArguments().getString("warning").toUpperCase());
        txt_fir.setText(getArguments().getString("fir").toUpperCase());

        return dialog;
    }

}
