// Stand-in for the PopupDialog library: an alert dialog with a heading, a description and buttons.
package com.saadahmedsoft.popupdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.saadahmedsoft.popupdialog.listener.OnDialogButtonClickListener;

public class PopupDialog {

    private final Context context;
    private Styles style = Styles.STANDARD;
    private String heading, description, positiveText, negativeText, dismissText;
    private int icon, positiveBackground, positiveTextColor, negativeBackground, negativeTextColor;
    private boolean cancelable;

    private PopupDialog(Context context) {
        this.context = context;
    }

    public static PopupDialog getInstance(Context context) {
        return new PopupDialog(context);
    }

    public PopupDialog setStyle(Styles style) {
        this.style = style;
        return this;
    }

    public PopupDialog setHeading(String heading) {
        this.heading = heading;
        return this;
    }

    public PopupDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public PopupDialog setPopupDialogIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PopupDialog setPositiveButtonText(String text) {
        positiveText = text;
        return this;
    }

    public PopupDialog setPositiveButtonBackground(int drawable) {
        positiveBackground = drawable;
        return this;
    }

    public PopupDialog setPositiveButtonTextColor(int color) {
        positiveTextColor = color;
        return this;
    }

    public PopupDialog setNegativeButtonText(String text) {
        negativeText = text;
        return this;
    }

    public PopupDialog setNegativeButtonBackground(int drawable) {
        negativeBackground = drawable;
        return this;
    }

    public PopupDialog setNegativeButtonTextColor(int color) {
        negativeTextColor = color;
        return this;
    }

    public PopupDialog setDismissButtonText(String text) {
        dismissText = text;
        return this;
    }

    // STANDARD shows the positive and negative buttons, SUCCESS and FAILED the dismiss button.
    public void showDialog(final OnDialogButtonClickListener listener) {
        // The stub builds a platform AlertDialog, using system icons for SUCCESS and FAILED,
        // instead of the library's own popup layouts.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(heading)
                .setMessage(description)
                .setCancelable(cancelable)
                .setIcon(icon != 0 ? icon : style == Styles.SUCCESS ? android.R.drawable.ic_dialog_info
                        : style == Styles.FAILED ? android.R.drawable.ic_dialog_alert : 0);
        if (style == Styles.STANDARD) {
            builder.setPositiveButton(positiveText != null ? positiveText : "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onPositiveClicked((Dialog) d);
                }
            }).setNegativeButton(negativeText != null ? negativeText : "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onNegativeClicked((Dialog) d);
                }
            });
        } else {
            builder.setNeutralButton(dismissText != null ? dismissText : "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onDismissClicked((Dialog) d);
                }
            });
        }
        AlertDialog dialog = builder.show();
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveBackground, positiveTextColor);
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeBackground, negativeTextColor);
    }

    private void style(Button button, int background, int textColor) {
        if (button == null) {
            return;
        }
        if (background != 0) {
            button.setBackgroundResource(background);
        }
        if (textColor != 0) {
            button.setTextColor(ContextCompat.getColor(context, textColor));
        }
    }
}
