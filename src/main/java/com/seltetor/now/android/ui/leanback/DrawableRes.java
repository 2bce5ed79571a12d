/*
 * Re-exports drawable resource ids from the app's R for the leanback screens, each constant named
 * after its drawable.
 */
package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class DrawableRes {
    /**
     * The values are drawable ids, to be passed to setImageResource or resolved through Resources;
     * they are not Drawable objects.
     */
    public static final int add_to_watchlist = R.drawable.add_to_watchlist;
    public static final int added_to_watchlist = R.drawable.added_to_watchlist;
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
    public static final int big_placeholder_16_9 = R.drawable.big_placeholder_16_9;
    public static final int dstv_catch_up_poster_placeholder = R.drawable.dstv_catch_up_poster_placeholder;
    public static final int ic_add_profile_avatar = R.drawable.ic_add_profile_avatar;
    public static final int ic_event_placeholder = R.drawable.ic_event_placeholder;
    public static final int ic_play = R.drawable.ic_play;
    public static final int poster_loading = R.drawable.poster_loading;

    /**
     * Prevents instances of this constants holder.
     */
    private DrawableRes() {
    }
}
