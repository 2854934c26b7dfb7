/*
 * Shows a single-button notice that the user must acknowledge, then tells the host activity.
 * onAttach requires the host to implement InfoDialogListener. onCreateDialog builds a
 * MaterialDialog from the title and detail arguments with cancelling turned off, so pressing OK is
 * the only user action that closes it and reaches the listener.
 */
package com.allelor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class InfoDialogFragment extends DialogFragment {

    InfoDialogListener mListener;

    public static InfoDialogFragment newInstance(String title, String detail) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof InfoDialogListener)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement InfoDialogOKListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getArguments().getString("title"));
        builder.titleColor(getResources().getColor(R.color.colorTitle));
        builder.content(getArguments().getString("detail"));
        builder.contentColor(getResources().getColor(R.color.colorContent));
        builder.positiveText("OK");
        // With cancelable and cancel-on-outside-touch both false, back presses and taps outside do
        // nothing. onInfoDialogOkClick is then the one outcome the host has to handle.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // The cast cannot fail for a host that passed the onAttach check.
                InfoDialogListener listener = (InfoDialogListener) getActivity();
                listener.onInfoDialogOkClick();
                getDialog().dismiss();
            }


        });

        return builder.build();
    }

    public interface InfoDialogListener {
        void onInfoDialogOkClick();
    }
}
