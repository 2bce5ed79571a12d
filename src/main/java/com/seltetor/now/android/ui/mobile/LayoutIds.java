/*
 * Int constants, one per layout resource, each equal to the R.layout field of the same name. The
 * values suit any API that takes a layout id, such as LayoutInflater.inflate or setContentView.
 * The class holds nothing but these finals and a private constructor, so it has no instances and
 * no state beyond the ids it copies from R.
 */
package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class LayoutIds {
    /**
     * Each initializer refers to its R field by name, so deleting or renaming a layout file makes
     * this line fail to compile. After a rename, the constant and its R field should be changed
     * together so the two names keep matching one to one.
     */
    public static final int activity_alias_edit_profile = R.layout.activity_alias_edit_profile;
    public static final int activity_catchup = R.layout.activity_catchup;
    public static final int activity_channel_ui = R.layout.activity_channel_ui;
    public static final int activity_channels = R.layout.activity_channels;
    public static final int activity_edit_profile = R.layout.activity_edit_profile;
    public static final int activity_faq = R.layout.activity_faq;
    public static final int activity_home_device = R.layout.activity_home_device;
    public static final int activity_kids = R.layout.activity_kids;
    public static final int activity_kids_video_detail = R.layout.activity_kids_video_detail;
    public static final int activity_kids_welcome = R.layout.activity_kids_welcome;
    public static final int activity_logout = R.layout.activity_logout;
    public static final int activity_manage_devices = R.layout.activity_manage_devices;
    public static final int activity_manage_reminders = R.layout.activity_manage_reminders;
    public static final int activity_otp_verification = R.layout.activity_otp_verification;
    public static final int activity_profile_delete = R.layout.activity_profile_delete;
    public static final int activity_search_results = R.layout.activity_search_results;
    public static final int activity_select_profile = R.layout.activity_select_profile;
    public static final int activity_selfservice = R.layout.activity_selfservice;
    /**
     * Resource ids can change from build to build, so none of these values should be written to
     * storage or compared against a number saved by an older build; keep the name and read the
     * constant again.
     */
    public static final int activity_settings = R.layout.activity_settings;
    public static final int activity_showmax = R.layout.activity_showmax;
    public static final int activity_terms_and_conditions = R.layout.activity_terms_and_conditions;
    public static final int activity_third_party = R.layout.activity_third_party;
    public static final int activity_tvguide_grid = R.layout.activity_tvguide_grid;
    public static final int activity_tvguide_list = R.layout.activity_tvguide_list;
    public static final int activity_watchlists = R.layout.activity_watchlists;
    /**
     * Being a plain int, a layout id can be passed where a drawable, string or colour id is
     * expected and still compile; the mismatch only shows as a resource error at runtime, so these
     * constants belong only where a layout id is wanted.
     */
    public static final int audio_language_adapter_item = R.layout.audio_language_adapter_item;
    public static final int autoplay_try_this_fragment_ui = R.layout.autoplay_try_this_fragment_ui;
    public static final int autoplay_try_this_item_ui = R.layout.autoplay_try_this_item_ui;
    public static final int browse_filter_collapsible_item = R.layout.browse_filter_collapsible_item;
    public static final int browse_filter_radiogroup_item = R.layout.browse_filter_radiogroup_item;
    public static final int browse_filter_subsection_item = R.layout.browse_filter_subsection_item;
    public static final int channel_browse_card_extended_item_dialog = R.layout.channel_browse_card_extended_item_dialog;
    public static final int channel_genre_item = R.layout.channel_genre_item;
    public static final int custom_layout_tab_text = R.layout.custom_layout_tab_text;
    public static final int device_man_logged_in_fragment = R.layout.device_man_logged_in_fragment;
    public static final int exo_playback_control_view_centred = R.layout.exo_playback_control_view_centred;
    public static final int fragment_alias_edit_profile = R.layout.fragment_alias_edit_profile;
    public static final int fragment_audio_language = R.layout.fragment_audio_language;
    public static final int fragment_card_list = R.layout.fragment_card_list;
    /**
     * The list is alphabetical except for the two episodes_ entries, which sit after
     * fragment_card_list. Order has no effect on any value, so a new entry can go anywhere, though
     * placing it alphabetically keeps lookups by eye simple.
     */
    public static final int episodes_fragment = R.layout.episodes_fragment;
    public static final int episodes_list_item_layout = R.layout.episodes_list_item_layout;
    public static final int fragment_catchup_container = R.layout.fragment_catchup_container;
    public static final int fragment_channel_ui = R.layout.fragment_channel_ui;
    public static final int fragment_downloads_current_device = R.layout.fragment_downloads_current_device;
    public static final int fragment_downloads_other_devices = R.layout.fragment_downloads_other_devices;
    public static final int fragment_edit_profile = R.layout.fragment_edit_profile;
    public static final int fragment_home_devices = R.layout.fragment_home_devices;
    public static final int fragment_kids_browse = R.layout.fragment_kids_browse;
    public static final int fragment_livetvchannels = R.layout.fragment_livetvchannels;
    public static final int fragment_logout = R.layout.fragment_logout;
    public static final int fragment_logout_not_loggedin = R.layout.fragment_logout_not_loggedin;
    public static final int fragment_manage_reminders = R.layout.fragment_manage_reminders;
    public static final int fragment_not_logged_in = R.layout.fragment_not_logged_in;
    /**
     * Each field here is final and set once when the class is initialized, so code that reads it
     * always gets the same id for the life of the process.
     */
    public static final int fragment_playback_settings = R.layout.fragment_playback_settings;
    public static final int fragment_player = R.layout.fragment_player;
    public static final int fragment_profile_delete = R.layout.fragment_profile_delete;
    public static final int fragment_profile_selection_mobile = R.layout.fragment_profile_selection_mobile;
    public static final int fragment_search_results = R.layout.fragment_search_results;
    public static final int fragment_settings_webview = R.layout.fragment_settings_webview;
    public static final int fragment_streaming_quality = R.layout.fragment_streaming_quality;
    public static final int fragment_third_party_tech = R.layout.fragment_third_party_tech;
    public static final int fragment_tv_guide_grid = R.layout.fragment_tv_guide_grid;
    public static final int fragment_tv_guide_listview = R.layout.fragment_tv_guide_listview;
    public static final int fragment_watchlist = R.layout.fragment_watchlist;
    public static final int godzilla_activity = R.layout.godzilla_activity;
    public static final int kids_pin_activity = R.layout.kids_pin_activity;
    public static final int list_item_bouquet = R.layout.list_item_bouquet;
    public static final int list_item_catchup_video = R.layout.list_item_catchup_video;
    public static final int list_item_editorial_catchup = R.layout.list_item_editorial_catchup;
    public static final int list_item_reminder = R.layout.list_item_reminder;
    public static final int list_item_watchlist_see_all = R.layout.list_item_watchlist_see_all;
    /**
     * A new layout needs its own line here, named like the resource file and set from R.layout,
     * before code can refer to it through this class; until then only R itself has the id.
     */
    public static final int load_state_layout = R.layout.load_state_layout;
    public static final int mobile_avatar_item = R.layout.mobile_avatar_item;
    public static final int mobile_profile_grid = R.layout.mobile_profile_grid;
    public static final int mobile_profile_linear = R.layout.mobile_profile_linear;
    public static final int more_like_this_fragment = R.layout.more_like_this_fragment;
    public static final int more_like_this_item_layout = R.layout.more_like_this_item_layout;
    public static final int more_like_this_list_item = R.layout.more_like_this_list_item;
    public static final int mydstv_show_alert_fragment = R.layout.mydstv_show_alert_fragment;
    public static final int player_channel_browse_card_item = R.layout.player_channel_browse_card_item;
    public static final int show_pages_activity = R.layout.show_pages_activity;
    public static final int show_pages_activity_movies = R.layout.show_pages_activity_movies;
    public static final int show_pages_activity_tv_shows = R.layout.show_pages_activity_tv_shows;
    public static final int streaming_quality_adapter_item = R.layout.streaming_quality_adapter_item;
    public static final int tv_guide_channel_genre_item = R.layout.tv_guide_channel_genre_item;
    public static final int video_detail_poster_grid = R.layout.video_detail_poster_grid;
    /**
     * Two constants hold the same value only if their R fields do, so an id read from here
     * identifies one layout and can be compared with == against another.
     */
    public static final int video_detail_poster_grid_seasons = R.layout.video_detail_poster_grid_seasons;

    /**
     * Private so the class is never instantiated; being final as well, it cannot be extended to
     * add more ids.
     */
    private LayoutIds() {
    }
}
