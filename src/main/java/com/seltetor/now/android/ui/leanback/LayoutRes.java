/*
 * Gives this package one place to reach layout resource ids: each static final int field copies
 * the R.layout id of the same name when the class is initialised. Card views and adapters pass
 * these ids to LayoutInflater.inflate, and the private constructor leaves the fields as the only
 * way in.
 */
package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class LayoutRes {
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_tv_profile_delete = R.layout.activity_tv_profile_delete;
    public static final int activity_tv_profile_edit = R.layout.activity_tv_profile_edit;
    public static final int activity_tv_profile_selection = R.layout.activity_tv_profile_selection;
    public static final int activity_video_detail2 = R.layout.activity_video_detail2;
    /**
     * Every field is a plain int with no resource-type annotation, so passing one where a string
     * or drawable id is expected still compiles and only shows up when the resource is looked up.
     */
    public static final int fragment_radio_list_preference = R.layout.fragment_radio_list_preference;
    public static final int fragment_try_this = R.layout.fragment_try_this;
    public static final int fragment_tv_channels = R.layout.fragment_tv_channels;
    public static final int fragment_tv_grid_customisable = R.layout.fragment_tv_grid_customisable;
    public static final int fragment_tv_profile_delete = R.layout.fragment_tv_profile_delete;
    public static final int fragment_tv_profile_edit = R.layout.fragment_tv_profile_edit;
    public static final int fragment_tv_profile_selection = R.layout.fragment_tv_profile_selection;
    public static final int fragment_tv_settings_about = R.layout.fragment_tv_settings_about;
    public static final int fragment_tv_settings_current_device = R.layout.fragment_tv_settings_current_device;
    public static final int fragment_tv_settings_device_management = R.layout.fragment_tv_settings_device_management;
    public static final int fragment_tv_settings_register_device = R.layout.fragment_tv_settings_register_device;
    public static final int fragment_tv_settings_remove_device = R.layout.fragment_tv_settings_remove_device;
    public static final int fragment_tv_settings_signout = R.layout.fragment_tv_settings_signout;
    public static final int fragment_tv_settings_video_quality = R.layout.fragment_tv_settings_video_quality;
    public static final int fragment_tv_watchlist_grid = R.layout.fragment_tv_watchlist_grid;
    public static final int fragment_video_detail_fragment2 = R.layout.fragment_video_detail_fragment2;
    public static final int leanback_web_activity = R.layout.leanback_web_activity;
    public static final int multi_line_radio_button_adapter_item = R.layout.multi_line_radio_button_adapter_item;
    public static final int navigation_item = R.layout.navigation_item;
    public static final int other_editorials_group_item = R.layout.other_editorials_group_item;
    public static final int single_line_radio_button_adapter_item = R.layout.single_line_radio_button_adapter_item;
    public static final int tv_avatar = R.layout.tv_avatar;
    /**
     * MoreCardView inflates this for position 3 and then looks up tv_browse_wide_text_card_title
     * in it, so that id must stay in this layout.
     */
    public static final int tv_browse_wide_view_card = R.layout.tv_browse_wide_view_card;
    public static final int tv_catchup_card = R.layout.tv_catchup_card;
    public static final int tv_catchup_categorycard = R.layout.tv_catchup_categorycard;
    public static final int tv_channel_browse_card_extended_item_dialog = R.layout.tv_channel_browse_card_extended_item_dialog;
    /**
     * ChannelBrowseAdapter inflates this without attaching it to the parent. Its holder looks up
     * eleven view ids in it and sets listeners on two of them in its constructor, so each of those
     * ids must exist here.
     */
    public static final int tv_channel_browse_card_item = R.layout.tv_channel_browse_card_item;
    public static final int tv_channel_browse_fragment = R.layout.tv_channel_browse_fragment;
    /**
     * ChannelCardView inflates this into itself and builds a ChannelAdapter.ChannelViewHolder over
     * the result, then makes that holder's container non-focusable.
     */
    public static final int tv_channel_card = R.layout.tv_channel_card;
    public static final int tv_channel_genre_item = R.layout.tv_channel_genre_item;
    /**
     * EpisodeCardView expects channel_no and main_image ids in this layout, and writes the card
     * title into the channel_no view.
     */
    public static final int tv_episode_card = R.layout.tv_episode_card;
    public static final int tv_filter_option_button = R.layout.tv_filter_option_button;
    public static final int tv_navigation_menu = R.layout.tv_navigation_menu;
    public static final int tv_profile = R.layout.tv_profile;
    /**
     * SeeAllCardView inflates only this layout and binds nothing, so what the card shows comes
     * from the layout alone.
     */
    public static final int tv_see_all_card = R.layout.tv_see_all_card;
    public static final int tv_settings_items_list_row = R.layout.tv_settings_items_list_row;
    public static final int tv_settings_layout_items = R.layout.tv_settings_layout_items;
    public static final int tv_settings_list_item_user_devices = R.layout.tv_settings_list_item_user_devices;
    public static final int tv_settings_video_quality_list_row = R.layout.tv_settings_video_quality_list_row;
    /**
     * MoreCardView uses this for positions 0 and 2 and for any value outside 0 to 3, and looks up
     * tv_text_card_title in it.
     */
    public static final int tv_text_card = R.layout.tv_text_card;
    public static final int tv_video_detail_item = R.layout.tv_video_detail_item;
    /**
     * MoreCardView uses this only for position 1, paired with the tv_wide_text_card_title id.
     */
    public static final int tv_wide_text_card = R.layout.tv_wide_text_card;

    private LayoutRes() {
    }
}
