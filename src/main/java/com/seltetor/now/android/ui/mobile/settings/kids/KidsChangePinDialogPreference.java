/*
 * Preference that opens a dialog from a preference screen, with both constructors running the same
 * setup.
 */
package com.seltetor.now.android.ui.mobile.settings.kids;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import dstv.shared.ui.res.AppStrings;

public class KidsChangePinDialogPreference extends DialogPreference {
    public KidsChangePinDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButtons(context);
    }

    public KidsChangePinDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupButtons(context);
    }

    /**
     * The labels are assigned first and then replaced by the null title and null button texts, so
     * the last three calls decide what the dialog shows.
     */
    private void setupButtons(Context context) {
        setPositiveButtonText(context.getString(AppStrings.settings_kids_create_pin_set_submit));
        setNegativeButtonText(context.getString(android.R.string.cancel));
        setDialogTitle(null);
        setPositiveButtonText(null);
        setNegativeButtonText(null);
    }
}
