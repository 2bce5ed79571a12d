package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class Colors {
    public static final int app_primary_color = R.color.app_primary_color;
    public static final int device_management_color_green = R.color.device_management_color_green;
    public static final int device_management_color_orange = R.color.device_management_color_orange;
    public static final int device_management_color_red = R.color.device_management_color_red;
    public static final int dstv_palette_yellow = R.color.dstv_palette_yellow;

    private Colors() {
    }
}
