/*
 * Shows a titled single-choice list and reports the picked item to the hosting activity.
 * newInstance stores the title, items, preselected index and a caller tag in the arguments.
 * onAttach requires the activity to implement SingleChoiceDialogListener. The selection callback
 * dismisses the dialog and passes on the item text, its index and the tag, so one activity can
 * tell several such dialogs apart.
 */
package com.allelor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class SingleChoiceDialogFragment extends DialogFragment {

    public interface SingleChoiceDialogListener {

        void onItemClickDialog(CharSequence item, int which, String tag);

    }

    public SingleChoiceDialogFragment(){

    }

    public static SingleChoiceDialogFragment newInstance(String title, CharSequence[] items, int checked, String tag){

        SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequenceArray("items", items);
        args.putInt("checked", checked);
        args.putString("tag", tag);
        singleChoiceDialogFragment.setArguments(args);

        return singleChoiceDialogFragment;

    }

    /**
     * The check at attach time means the cast in onSelection holds for this same activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof SingleChoiceDialogListener ){

        }else{
            throw new ClassCastException(activity.toString() + " must implement SingleChoiceDialofListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getArguments().getString("title"));
        builder.titleColor(getResources().getColor(R.color.colorTitle));
        builder.contentColor(getResources().getColor(R.color.colorContent));

        builder.items(getArguments().getCharSequenceArray("items"));
        // checked is the index marked as selected when the list opens.
        builder.itemsCallbackSingleChoice(getArguments().getInt("checked"), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The dialog is dismissed before the listener is told, so the listener runs while
                // the dialog is already closing.
                dialog.dismiss();
                ((SingleChoiceDialogListener)getActivity()).onItemClickDialog(text, which, getArguments().getString("tag"));
                return false;
            }
        });

        return builder.build();

    }
}
