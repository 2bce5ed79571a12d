package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class DrawableIds {
    public static final int ic_logo_dstvnow_leanback = R.drawable.ic_logo_dstvnow_leanback;
}
