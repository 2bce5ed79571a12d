/*
 * Checks four-character PIN entries and shows toasts for entry problems in validateNewPin. It also
 * holds a static dialog reference, shared by all instances, that dismissCurrentDialog closes and
 * clears. As a NavigationUtils subclass, it routes playVideo to the show pages screen through the
 * navigator for the activity passed in.
 */
package com.seltetor.now.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;

import modules.common.ui.resources.AppStrings;

public class PinDialogHelper extends NavigationUtils {

    private static Dialog currentDialog;
    private Context context;

    public PinDialogHelper(Activity activity) {
        super(activity);
        this.context = activity;
    }

    /**
     * Works with no dialog or a hidden one; the reference is cleared either way.
     */
    public static void dismissCurrentDialog() {
        if (currentDialog !=null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    /**
     * Returns true only when both fields hold exactly four characters and match. A mismatch shows
     * the match error and an empty field shows the entry prompt. Two equal non-empty entries of
     * another length, such as 12 and 12, return false with no toast.
     */
    public static boolean validateNewPin(Context context, EditText edtPin, EditText edtConfirmPin) {
        // pin inputs are not null and valid
        if (!TextUtils.isEmpty(edtPin.getText()) && edtPin.getText().length() == 4 && !TextUtils.isEmpty(edtConfirmPin.getText()) && edtConfirmPin.getText().length() == 4) {
            if (!edtPin.getText().toString().equals(edtConfirmPin.getText().toString())) {
                Toast.makeText(context, context.getString(AppStrings.settings_kids_create_pin_match_error), Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        } else {
            // pin inputs are null
            if (!TextUtils.isEmpty(edtPin.getText()) && !TextUtils.isEmpty(edtConfirmPin.getText())) {
                if (!edtPin.getText().toString().equals(edtConfirmPin.getText().toString())) {
                    Toast.makeText(context, context.getString(AppStrings.settings_kids_create_pin_match_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(AppStrings.settings_kids_verify_pin_entry), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Shows no toast; returns true only for a four-character entry whose integer value equals
     * externalPin.
     */
    public static boolean verifyPin(Context context, EditText edtPin, int externalPin) {
        String errorMesage = null;

        // pin inputs are not null and valid
        if (!TextUtils.isEmpty(edtPin.getText()) && edtPin.getText().length() == 4) {
            // Integer.valueOf drops leading zeros, so 0123 matches an externalPin of 123;
            // non-digit text throws NumberFormatException.
            int pin = Integer.valueOf(edtPin.getText().toString());

            if (externalPin == pin) {
                return true;
            }
        } else {
            // pin input is null
            if (TextUtils.isEmpty(edtPin.getText())) {
                errorMesage = context.getString(AppStrings.settings_kids_verify_pin_entry);
            } else {
                errorMesage = context.getString(AppStrings.settings_kids_verify_pin_error);
            }
        }
        return false;
    }

    @Override
    public void playVideo(String url, String title, RequestParamsBuilder outAnalyticsSource) {
        AppComponents.getInstance().getNavigator(context).openShowPages(url, title, true, outAnalyticsSource);
    }

    public interface PinListener {
        void onPinEntered(int externalPin, String Message);

        void showKidsSettingsPrompt();

        void showKidsPinPrompt();
    }
}
