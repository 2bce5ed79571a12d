package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class StyleIds {
    public static final int KidsTheme_Green = R.style.KidsTheme_Green;
    public static final int KidsTheme_Orange = R.style.KidsTheme_Orange;
    public static final int KidsTheme_Red = R.style.KidsTheme_Red;
    public static final int KidsTheme_Teal = R.style.KidsTheme_Teal;

    private StyleIds() {
    }
}
