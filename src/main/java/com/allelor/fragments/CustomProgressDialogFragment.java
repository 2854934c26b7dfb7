/*
 * Shows a blocking progress dialog whose content is a custom layout with one line of text.
 * newInstance stores the initial text. onCreateDialog builds the dialog, makes it non-cancellable
 * and keeps the text view, so setProgressText can change the message while the dialog is shown.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class CustomProgressDialogFragment extends DialogFragment {

    MaterialDialog dialog;
    MaterialDialog.Builder maBuilder;
    View customProgView;
    TextView progressText;

    public static CustomProgressDialogFragment newInstance(String progressText) {
        CustomProgressDialogFragment f = new CustomProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("progress_dialog_text", progressText);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        maBuilder = new MaterialDialog.Builder(getActivity());
        maBuilder.customView(R.layout.layout_circular_progress, true);
        dialog = maBuilder.build();
        // Back presses and outside touches are both disabled, so the dialog stays until code
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        customProgView = dialog.getCustomView();
        progressText = (TextView) customProgView.findViewById(R.id.loading_dialog_text);
        progressText.setText(getArguments().getString("progress_dialog_text"));

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_progress_new);

        return dialog;
    }

    /**
     * Requires onCreateDialog to have run, since progressText is assigned only there. The new text
     * is not written to the arguments, so a recreated dialog shows the original text.
     */
    public void setProgressText(String text) {
        progressText.setText(text);
    }
}
