/*
 * Shows a read-only shop summary in a Material dialog with a single CLOSE button. newInstance
 * stores seven strings in the arguments under fixed keys. onCreateDialog builds the dialog first,
 * then looks up the custom layout's text views in it and fills them from those same keys.
 */
package com.allelor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.kpgov.R;

public class ShopDetailDialogFragment extends DialogFragment {

    /**
     * Bound in onCreateDialog only after build, because the custom view exists only inside the
     * built dialog.
     */
    private TextView txt_shop_title, txt_shop_desc, txt_bazar, txt_market, txt_shop_type, txt_owner_name, txt_shop_keeper_name;

    public ShopDetailDialogFragment() {

    }

    public static ShopDetailDialogFragment newInstance(String shop_title, String shop_description, String shop_bazar, String shop_market, String shop_type, String owner_name, String shopkeeper_name) {

        ShopDetailDialogFragment shopDetailDialogFragment = new ShopDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shop_title", shop_title);
        bundle.putString("shop_desc", shop_description);
        bundle.putString("bazar", shop_bazar);
        bundle.putString("market", shop_market);
        bundle.putString("shop_type", shop_type);
        bundle.putString("owner_name", owner_name);
        bundle.putString("shopkeeper_name", shopkeeper_name);
        shopDetailDialogFragment.setArguments(bundle);
        return shopDetailDialogFragment;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Shop detail");
        builder.cancelable(true);

        // The second argument wraps the custom layout in a scroll view, so long details can still
        // be reached on small screens.
        builder.customView(R.layout.layout_shop_detail, true);

        builder.positiveText("CLOSE");
        builder.positiveColor(getResources().getColor(R.color.colorAccent));

        // The positive callback only defers to the superclass, so CLOSE adds no work of its own.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });

        MaterialDialog materialDialog = builder.build();

        txt_shop_title = (TextView) materialDialog.findViewById(R.id.txt_shop_title);
        txt_shop_desc = (TextView) materialDialog.findViewById(R.id.txt_shop_description);
        txt_bazar = (TextView) materialDialog.findViewById(R.id.txt_bazar);
        txt_market = (TextView) materialDialog.findViewById(R.id.txt_market);
        txt_shop_type = (TextView) materialDialog.findViewById(R.id.txt_shop_type);
        txt_shop_keeper_name = (TextView) materialDialog.findViewById(R.id.txt_shop_keeper_name);
        txt_owner_name = (TextView) materialDialog.findViewById(R.id.txt_owner_name);

        // getArguments must be non-null here, which holds when the fragment comes from
        // newInstance.
        txt_shop_title.setText(getArguments().getString("shop_title"));
        // The description is hidden when it is the text "null", empty, or four characters or
        // fewer. For example, "abcd" is hidden and "abcde" shows as "(abcde)". The key must hold a
        // value, because a null string makes the first equals throw NullPointerException.
        if ((getArguments().getString("shop_desc").equals("null")) || (getArguments().getString("shop_desc").equals("")) || (getArguments().getString("shop_desc").length() <= 4)) {
            txt_shop_desc.setVisibility(View.GONE);
        } else {
            txt_shop_desc.setText("(" + getArguments().getString("shop_desc") + ")");
        }
        txt_bazar.setText(getArguments().getString("bazar"));
        txt_market.setText(getArguments().getString("market"));
        txt_shop_type.setText(getArguments().getString("shop_type"));
        txt_shop_keeper_name.setText(getArguments().getString("shopkeeper_name"));
        txt_owner_name.setText(getArguments().getString("owner_name"));

        return materialDialog;

    }

}
