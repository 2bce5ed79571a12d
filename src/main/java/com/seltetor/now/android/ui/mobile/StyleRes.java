package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class StyleRes {
    public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    public static final int TrackSelectionDialogThemeOverlay = R.style.TrackSelectionDialogThemeOverlay;

    private StyleRes() {
    }
}
