/*
 * Re-exports colour resource ids from the app's R for the leanback screens, one constant per
 * colour, each named exactly as its resource.
 */
package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class ColorRes {
    /**
     * These are resource ids, not colour values; resolve them through a Context or Resources
     * before setting a colour on a view, or the id itself is used as the colour.
     */
    public static final int android_tv_event_status_indicator_inactive_background = R.color.android_tv_event_status_indicator_inactive_background;
    public static final int android_tv_text_color = R.color.android_tv_text_color;
    public static final int android_tv_text_color_inactive = R.color.android_tv_text_color_inactive;
    public static final int app_primary_color = R.color.app_primary_color;
    public static final int black = R.color.black;
    public static final int dstv_palette_grey_button = R.color.dstv_palette_grey_button;
    public static final int dstv_palette_transparent_black = R.color.dstv_palette_transparent_black;
    /**
     * Each transparent_black entry is a separate resource; nothing here derives one from another.
     */
    public static final int transparent_black = R.color.transparent_black;
    public static final int transparent_black_30 = R.color.transparent_black_30;
    public static final int transparent_black_50 = R.color.transparent_black_50;
    public static final int transparent_black_70 = R.color.transparent_black_70;
    public static final int tv_live_tv_item_focused_background = R.color.tv_live_tv_item_focused_background;
    public static final int tv_live_tv_item_unfocused_background = R.color.tv_live_tv_item_unfocused_background;
    public static final int tv_playback_settings_background = R.color.tv_playback_settings_background;
    public static final int tv_playback_settings_sub_tittle_color = R.color.tv_playback_settings_sub_tittle_color;
    public static final int tv_secondary_text_colour = R.color.tv_secondary_text_colour;
    public static final int white = R.color.white;

    /**
     * Prevents instances of this constants holder.
     */
    private ColorRes() {
    }
}
