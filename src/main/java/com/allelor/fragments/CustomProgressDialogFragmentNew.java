/*
 * Shows a blocking progress dialog with a title line and a message line, both taken from the
 * arguments at build time and changeable later through setProgressText. onCreateDialog builds a
 * non-cancellable MaterialDialog from a custom layout. It finds the two text views in that layout
 * and keeps them as fields for later updates.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class CustomProgressDialogFragmentNew extends DialogFragment {

    MaterialDialog dialog;
    MaterialDialog.Builder maBuilder;
    View customProgView;
    TextView title;
    TextView message;

    public static CustomProgressDialogFragmentNew newInstance(String progressText, String progressMessage) {
        CustomProgressDialogFragmentNew f = new CustomProgressDialogFragmentNew();

        Bundle args = new Bundle();
        args.putString("progress_dialog_text", progressText);
        args.putString("progress_dialog_message", progressMessage);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        maBuilder = new MaterialDialog.Builder(getActivity());
        maBuilder.customView(R.layout.layout_circular_progress_new, true);
        dialog = maBuilder.build();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        customProgView = dialog.getCustomView();
        // The title view's id comes from androidx.media's R class, while the message id comes from
        // the app's own R. The layout must declare a view carrying each of these ids.
        title = (TextView) customProgView.findViewById(androidx.media.R.id.title);
        title.setText(getArguments().getString("progress_dialog_text"));
        message = (TextView) customProgView.findViewById(R.id.message);
        message.setText(getArguments().getString("progress_dialog_message"));

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_progress_new);

        return dialog;
    }

    /**
     * Valid only after onCreateDialog has assigned title and message. Both views are updated
     * together, so pass the current title when only the message changes.
     */
    public void setProgressText(String text, String msg) {
        title.setText(text);
        message.setText(msg);
    }
}
