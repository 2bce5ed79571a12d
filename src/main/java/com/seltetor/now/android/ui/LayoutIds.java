/*
 * Re-exports layout resource ids from the app's R under names in this package, so code inflates
 * layouts through LayoutIds rather than R.
 */
package com.seltetor.now.android.ui;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class LayoutIds {
    /**
     * Names mirror the layout file names one to one, so adding a layout means adding a matching
     * line here.
     */
    public static final int activity_channel_prefetch = R.layout.activity_channel_prefetch;
    public static final int card_item_layout = R.layout.card_item_layout;
    public static final int card_item_watchlist_see_all = R.layout.card_item_watchlist_see_all;
    public static final int channel_group_item = R.layout.channel_group_item;
    public static final int continue_watching_card_item_layout = R.layout.continue_watching_card_item_layout;
    public static final int editorial_item_layout = R.layout.editorial_item_layout;
    public static final int load_state_layout = R.layout.load_state_layout;
    public static final int recently_watched_item_layout = R.layout.recently_watched_item_layout;
    public static final int remote_config_activity = R.layout.remote_config_activity;
    public static final int remote_config_fragment = R.layout.remote_config_fragment;
    public static final int remote_config_item = R.layout.remote_config_item;

    /**
     * Prevents instances; the class only holds ids.
     */
    private LayoutIds() {
    }
}
