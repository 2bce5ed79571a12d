package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class StyleRes {
    public static final int CatchUpCardStyle = R.style.CatchUpCardStyle;
    public static final int TextCardStyle = R.style.TextCardStyle;

    private StyleRes() {
    }
}
