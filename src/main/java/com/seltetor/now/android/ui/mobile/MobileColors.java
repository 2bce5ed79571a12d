package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class MobileColors {
    public static final int android_tv_event_status_indicator_inactive_background = R.color.android_tv_event_status_indicator_inactive_background;
    public static final int app_primary_color = R.color.app_primary_color;
    public static final int black = R.color.black;
    public static final int transparent_black_30 = R.color.transparent_black_30;
    public static final int white = R.color.white;

    private MobileColors() {
    }
}
