/*
 * Displays a read-only summary of one business inspection in a dialog with a custom layout.
 * newInstance copies selected entries of a string map into the arguments bundle and renames
 * several keys on the way, for example "imprisonment" becomes "imprisoned" and "sealing" becomes
 * "sealed". onCreateDialog must therefore read the bundle names, not the map names. It builds the
 * dialog first, then looks up the text views inside it and fills them from the bundle.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

import java.util.HashMap;

public class BusinessInspectedDialogFragment extends DialogFragment {

    /**
     * These fields only carry view references from lookup to setText inside onCreateDialog. They
     * point into the most recently built dialog.
     */
    private TextView txt_shop_title;

    private TextView txt_fine;
    private TextView txt_fine_invoice;
    private TextView txt_imprisonment;
    private TextView txt_sealed;
    private TextView txt_warning;
    private TextView txt_show_cause_notice;
    private TextView txt_fir;
    private TextView txt_police_station;

    public static BusinessInspectedDialogFragment newInstance(HashMap<String, String> inspectionValues) {
        BusinessInspectedDialogFragment fragment = new BusinessInspectedDialogFragment();
        Bundle args = new Bundle();

        // A key missing from the map yields null here, and TextView treats a null text as empty,
        // so that field shows blank. Only fine_invoice gets a fallback value.
        args.putString("shop_title", inspectionValues.get("title"));
        args.putString("fine", inspectionValues.get("fine"));
        args.putString("fine_invoice", inspectionValues.get("fine_invoice"));
        args.putString("imprisoned", inspectionValues.get("imprisonment"));
        args.putString("sealed", inspectionValues.get("sealing"));
        args.putString("warning", inspectionValues.get("warning"));
        args.putString("showcause_notice", inspectionValues.get("show_cause_notice"));
        args.putString("fir", inspectionValues.get("fir"));
        args.putString("police_station", inspectionValues.get("police_station"));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Shop detail");
        builder.cancelable(true);
        builder.customView(R.layout.layout_business_inspected_detail, true);
        builder.positiveText("CLOSE");
        builder.positiveColor(getResources().getColor(R.color.colorAccent));

        // The positive handler adds nothing beyond the library's default, so CLOSE performs no
        // extra action.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

            }
        });

        // The views are looked up on the built dialog, which holds the inflated custom layout.
        MaterialDialog dialog = builder.build();

        //find textviews
        txt_shop_title = (TextView) dialog.findViewById(R.id.txt_shop_title);
        txt_fine = (TextView) dialog.findViewById(R.id.txt_fine);
        txt_fine_invoice = (TextView) dialog.findViewById(R.id.txt_fine_invoice);
        txt_imprisonment = (TextView) dialog.findViewById(R.id.txt_imprisoned);
        txt_sealed = (TextView) dialog.findViewById(R.id.txt_sealed);
        txt_warning = (TextView) dialog.findViewById(R.id.txt_warning);
        txt_show_cause_notice = (TextView) dialog.findViewById(R.id.txt_show_cause_notice);
        txt_fir = (TextView) dialog.findViewById(R.id.txt_fir);
        txt_police_station = (TextView) dialog.findViewById(R.id.txt_police_station);

        //set data
        txt_shop_title.setText(getArguments().getString("shop_title"));
        txt_fine.setText(getArguments().getString("fine"));

        // Both null and the empty string show "N/A". For example, an invoice of "" displays N/A,
        // while "123" displays 123.
        if(getArguments().getString("fine_invoice") != null && !getArguments().getString("fine_invoice").equals("")) {
            txt_fine_invoice.setText(getArguments().getString("fine_invoice"));
        } else {
            txt_fine_invoice.setText("N/A");
        }

        txt_imprisonment.setText(getArguments().getString("imprisoned"));
        txt_sealed.setText(getArguments().getString("sealed"));
        txt_warning.setText(getArguments().getString("warning"));
        txt_show_cause_notice.setText(getArguments().getString("showcause_notice"));
        txt_fir.setText(getArguments().getString("fir"));
        txt_police_station.setText(getArguments().getString("police_station"));

        return dialog;
    }
}
