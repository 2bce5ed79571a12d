package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Dimension resource ids of this module, as the app's R holds them.
 */
public final class DimenRes {
    public static final int tv_settings_text_size = R.dimen.tv_settings_text_size;
    public static final int tv_settings_text_size_enlarged = R.dimen.tv_settings_text_size_enlarged;

    private DimenRes() {
    }
}
