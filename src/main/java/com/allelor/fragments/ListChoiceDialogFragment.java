/*
 * Shows a titled list of choices and hands the picked item to the host activity along with the
 * caller's tag. newInstance stores the title, items and tag. onCreateDialog builds a
 * MaterialDialog list whose selection callback closes the dialog and forwards the item's text.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class ListChoiceDialogFragment extends DialogFragment {

    public static ListChoiceDialogFragment newInstance(String title, CharSequence[] items, String tag) {

        ListChoiceDialogFragment fragment = new ListChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequenceArray("items", items);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getArguments().getString("title"));
        builder.titleColor(getResources().getColor(R.color.colorTitle));
        builder.contentColor(getResources().getColor(R.color.colorContent));
        // The items array is read from the bundle on each build, so a recreated dialog shows the
        // same choices.
        builder.items(getArguments().getCharSequenceArray("items"));

        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                // Dismissing before the callback means the dialog is already closing when the host
                // reacts to the choice, for example by opening another dialog.
                dialog.dismiss();

                // The host must implement ListChoiceDialogListener. There is no onAttach check
                // here, so a host that does not implement it fails with ClassCastException only
                // when an item is selected.
                ListChoiceDialogListener listener = (ListChoiceDialogListener) getActivity();
                listener.onItemClickDialog(text, getArguments().getString("tag"));

            }
        });

        return builder.build();
    }

    public interface ListChoiceDialogListener {
        void onItemClickDialog(CharSequence text, String tag);
    }
}
