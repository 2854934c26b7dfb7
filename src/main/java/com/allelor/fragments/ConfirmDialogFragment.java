/*
 * Asks a yes/no question and reports the answer, together with the caller's tag, to a listener the
 * caller sets. newInstance stores the title, detail, tag and cancel flag in the arguments.
 * setOnYesClickListener must be called before a button is pressed, because both callbacks call the
 * listener directly. The tag lets one listener tell several confirm dialogs apart.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The listener is held only in memory, not in the arguments bundle, so it is not restored when
     * the fragment is recreated. The caller must set it again.
     */
    ConfirmDialogListener listener;

    public static ConfirmDialogFragment newInstance(String title, String detail, String tag, boolean cancelable) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("detail", detail);
        args.putString("tag", tag);
        args.putBoolean("cancel", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnYesClickListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getArguments().getString("title"));
        builder.titleColor(getResources().getColor(R.color.colorTitle));
        builder.content(getArguments().getString("detail"));
        builder.contentColor(getResources().getColor(R.color.colorContent));
        builder.positiveText("YES");
        builder.negativeText("NO");

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The tag from the arguments is passed back unchanged. For example,
                // newInstance(..., "delete", ...) makes YES call onConfirmYes("delete").
                listener.onConfirmYes(getArguments().getString("tag"));
                getDialog().dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                listener.onConfirmNo(getArguments().getString("tag"));
                getDialog().dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        // Only the dialog object is made non-cancellable here; the fragment's own cancelable flag
        // is left as it is.
        dialog.setCancelable(getArguments().getBoolean("cancel"));
        return dialog;
    }


    public interface ConfirmDialogListener {
        void onConfirmYes(String tag);
        void onConfirmNo(String tag);
    }
}
