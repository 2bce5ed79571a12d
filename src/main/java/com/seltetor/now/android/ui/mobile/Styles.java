package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class Styles {
    public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;

    private Styles() {
    }
}
