package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class ColorIds {
    public static final int app_primary_color = R.color.app_primary_color;
}
