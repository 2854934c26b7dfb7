/*
 * Shows a two-button update prompt and reports the user's choice to the host activity. newInstance
 * packs the title, detail, tag and cancel flag into the arguments bundle so they survive
 * recreation. onAttach rejects any host that does not implement AppUpdateDialogListener, which
 * lets the button callbacks cast getActivity() without checking. onCreateDialog reads the bundle
 * back, builds a MaterialDialog and applies the cancel flag.
 */
package com.allelor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class AppUpdateDialogFragment extends DialogFragment {

    public static AppUpdateDialogFragment newInstance(String title, String detail, String tag, boolean cancelable) {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("detail", detail);
        args.putString("tag", tag);
        args.putBoolean("cancel", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means a wrong host crashes as soon as the fragment is added,
        // rather than later when a button is pressed.
        if (!(activity instanceof AppUpdateDialogListener)) {
            throw new ClassCastException(activity.toString() + " must implement listeners");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getArguments().getString("title"));
        builder.titleColor(getResources().getColor(R.color.colorTitle));
        builder.content(getArguments().getString("detail"));
        builder.contentColor(getResources().getColor(R.color.colorContent));
        builder.positiveText("UPDATE");
        builder.negativeText("LATER");

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // The cast relies on the onAttach check. The listener is fetched at click time, so
                // it is whichever activity currently hosts the fragment.
                AppUpdateDialogListener appUpdateDialogListener = (AppUpdateDialogListener) getActivity();
                appUpdateDialogListener.onUpdateNow();
                getDialog().dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                AppUpdateDialogListener appUpdateDialogListener = (AppUpdateDialogListener) getActivity();
                appUpdateDialogListener.onUpdateLater();
                getDialog().dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        // The flag is set on the fragment, which governs cancelling the DialogFragment, and on the
        // dialog, which covers back presses and touches outside its window. With false, the user
        // has to pick UPDATE or LATER.
        setCancelable(getArguments().getBoolean("cancel"));
        dialog.setCancelable(getArguments().getBoolean("cancel"));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancel"));
        return dialog;
    }

    public interface AppUpdateDialogListener {
        void onUpdateNow();
        void onUpdateLater();
    }
}
