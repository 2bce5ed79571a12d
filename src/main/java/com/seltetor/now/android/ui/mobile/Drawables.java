/*
 * Plain int constants, one per drawable, each holding the value of the R.drawable field with the
 * same name. They carry only ids, so loading the image still needs a Context or Resources.
 */
package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class Drawables {
    /**
     * Each initializer names its R field directly, so removing or renaming a drawable resource
     * makes this class fail to compile, which points to the line to change.
     */
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
    public static final int dstv_catch_up_16by9 = R.drawable.dstv_catch_up_16by9;
    public static final int dstv_catch_up_poster_placeholder = R.drawable.dstv_catch_up_poster_placeholder;
    public static final int dstv_channel_placeholder = R.drawable.dstv_channel_placeholder;
    public static final int dstv_loading_fallback_placeholder = R.drawable.dstv_loading_fallback_placeholder;
    public static final int ic_add_profile_avatar = R.drawable.ic_add_profile_avatar;
    public static final int ic_balloons = R.drawable.ic_balloons;
    public static final int ic_check_circle = R.drawable.ic_check_circle;
    /**
     * Resource ids are not kept stable from one build to the next, so these values should not be
     * stored in preferences or saved data; keep the constant name and look the id up again.
     */
    public static final int ic_download = R.drawable.ic_download;
    public static final int ic_download_completed = R.drawable.ic_download_completed;
    public static final int ic_dstv_logo_mobile = R.drawable.ic_dstv_logo_mobile;
    public static final int ic_edit_profile_button = R.drawable.ic_edit_profile_button;
    public static final int ic_edit_profile_button_done = R.drawable.ic_edit_profile_button_done;
    public static final int ic_error_outline = R.drawable.ic_error_outline;
    public static final int ic_icon_download_failed = R.drawable.ic_icon_download_failed;
    public static final int ic_non_downloadable = R.drawable.ic_non_downloadable;
    public static final int ic_plane = R.drawable.ic_plane;
    public static final int ic_player_scale_default = R.drawable.ic_player_scale_default;
    public static final int ic_player_scale_to_fit = R.drawable.ic_player_scale_to_fit;
    public static final int ic_record = R.drawable.ic_record;
    public static final int ic_share = R.drawable.ic_share;
    public static final int ic_teddy = R.drawable.ic_teddy;
    public static final int ic_warning = R.drawable.ic_warning;
    /**
     * All these fields are plain ints, so nothing stops one being passed where a layout or colour
     * id is expected; the mistake only shows when the resource is loaded at runtime.
     */
    public static final int list_item_divider = R.drawable.list_item_divider;
    public static final int mobile_filter_drawer_bg = R.drawable.mobile_filter_drawer_bg;
    public static final int poster_loading = R.drawable.poster_loading;
    public static final int tv_guide_black = R.drawable.tv_guide_black;
    public static final int watchlist_plus_icon = R.drawable.watchlist_plus_icon;
    public static final int watchlist_tick_icon = R.drawable.watchlist_tick_icon;

    /**
     * The private constructor and the final class leave this as a holder of static fields only.
     */
    private Drawables() {
    }
}
