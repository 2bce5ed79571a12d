package com.seltetor.now.android.ui;

import com.note.stopwatch.R;

/**
 * Drawable resource ids the card list and editorial rows use, as the app's R holds them.
 */
public final class DrawableIds {
    public static final int dstv_catch_up_poster_placeholder = R.drawable.dstv_catch_up_poster_placeholder;
    public static final int dstv_loading_fallback_placeholder = R.drawable.dstv_loading_fallback_placeholder;
    public static final int ic_event_placeholder = R.drawable.ic_event_placeholder;
    public static final int poster_loading = R.drawable.poster_loading;

    private DrawableIds() {
    }
}
