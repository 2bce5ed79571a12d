/*
 * Builds dialogs three ways: createDialog puts a given view into a custom layout with up to three
 * text buttons, buildDialog returns a styled AlertDialog builder with title and message, and
 * showDialog shows a two-button dialog through that builder. Only showDialog and dismissDialog use
 * instance state. currentDialog holds the last dialog shown, and showing a new one first dismisses
 * it, so each helper instance keeps one such dialog on screen.
 */
package com.seltetor.now.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltetor.now.android.AppComponents;

import modules.common.ui.resources.AppIds;
import modules.common.ui.resources.AppLayouts;
import modules.common.ui.resources.AppStyles;

public class DialogHelper {

    /**
     * Set by showDialog and not cleared on dismiss, so dismissDialog returns true once any dialog
     * has been shown.
     */
    private AlertDialog currentDialog = null;

    /**
     * The content view is added to the layout's content frame, so it must not already have a
     * parent or addView throws IllegalStateException.
     */
    public static Dialog createDialog(Context context, View content, String title, DialogButton button_1, DialogButton button_2, DialogButton button_3) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflate = LayoutInflater.from(content.getContext());
        View view = layoutInflate.inflate(AppLayouts.material_dialog, null);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(AppIds.dialog_content);
        builder.setView(view);
        frameLayout.addView(content);
        // Created before the listeners are attached, so each click lambda can capture the dialog
        // and dismiss it.
        final Dialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(AppIds.dialog_title);
        TextView button_1_View = (TextView) view.findViewById(AppIds.dialog_1);
        TextView button_2_View = (TextView) view.findViewById(AppIds.dialog_2);
        TextView button_3_View = (TextView) view.findViewById(AppIds.dialog_3);
        titleView.setText(title);

        // A null button leaves its slot as the layout defines it. A button with no action gets no
        // click listener, so tapping it neither runs anything nor closes the dialog.
        if (button_1 != null) {
            button_1_View.setText(button_1.text);
            if (button_1.action != null) {
                button_1_View.setOnClickListener(v -> {
                    // Each slot logs a fixed label (Reset, Cancel, Submit for slots 1 to 3)
                    // whatever text the button shows, then runs the action and dismisses.
                    AppComponents.getInstance().getAnalytics().onButtonClicked("", "Reset", "Kids");
                    button_1.action.run();
                    dialog.dismiss();
                });
            }
        }
        if (button_2 != null) {
            button_2_View.setText(button_2.text);
            if (button_2.action != null) {
                button_2_View.setOnClickListener(v -> {
                    AppComponents.getInstance().getAnalytics().onButtonClicked("", "Cancel", "Kids");
                    button_2.action.run();
                    dialog.dismiss();
                });
            }
        }
        if (button_3 != null) {
            button_3_View.setText(button_3.text);
            if (button_3.action != null) {
                button_3_View.setOnClickListener(v -> {
                    AppComponents.getInstance().getAnalytics().onButtonClicked("", "Submit", "Kids");
                    button_3.action.run();
                    dialog.dismiss();
                });
            }
        }
        // On cancel, the first slot in order 1, 2, 3 whose dismissOnCancel is true has its action
        // run, and no later slot is checked. For example, with slot 1 false and slots 2 and 3
        // true, only slot 2's action runs.
        dialog.setOnCancelListener(dialogInterface -> {
            if (button_1 != null && button_1.dismissOnCancel) {
                if(button_1.action != null) {
                    button_1.action.run();
                }
                return;
            }
            if (button_2 != null && button_2.dismissOnCancel) {
                if(button_2.action != null) {
                    button_2.action.run();
                }
                return;
            }
            if (button_3 != null && button_3.dismissOnCancel) {
                if(button_3.action != null) {
                    button_3.action.run();
                }
            }
        });
        return dialog;
    }

    /**
     * Holds a label, an optional action and a flag marking the button whose action also runs when
     * the dialog is cancelled.
     */
    public static class DialogButton {
        public String text;
        public Runnable action;
        public boolean dismissOnCancel;

        public DialogButton(String text, Runnable action, boolean dismissOnCancel) {
            this.text = text;
            this.action = action;
            this.dismissOnCancel = dismissOnCancel;
        }
    }

    public static AlertDialog.Builder buildDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppStyles.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    public boolean dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The listener named onClickListener is attached to the positive button and
     * onPositiveClickListener to the negative one.
     */
    public AlertDialog showDialog(Context context, String title, String message, boolean cancelable, String positiveBtnText, final DialogInterface.OnClickListener onClickListener, String negativeBtnText, final DialogInterface.OnClickListener onPositiveClickListener, final DialogInterface.OnDismissListener onDismissListener,DialogInterface.OnCancelListener onCancelListener) {
        if (currentDialog != null) {
            timber.log.Timber.w("Previous dialog not dismissed: %s - dismissing. Please make sure this is the desired behaviour.", currentDialog);
            currentDialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = buildDialog(context, title, message);
        dialogBuilder.setCancelable(cancelable);
        dialogBuilder.setPositiveButton(positiveBtnText, onClickListener);
        dialogBuilder.setNegativeButton(negativeBtnText, onPositiveClickListener);
        dialogBuilder.setOnDismissListener(onDismissListener);
        dialogBuilder.setOnCancelListener(onCancelListener);

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        // Stored only after show, so a later dismissDialog or showDialog targets this dialog.
        currentDialog = dlg;

        return dlg;
    }
}
