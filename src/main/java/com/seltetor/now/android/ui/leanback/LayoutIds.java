package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class LayoutIds {
    public static final int tv_progress_bar_layout = R.layout.tv_progress_bar_layout;
    public static final int tv_retry_screen = R.layout.tv_retry_screen;

    private LayoutIds() {
    }
}
