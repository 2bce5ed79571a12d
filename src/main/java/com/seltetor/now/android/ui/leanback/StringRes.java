/*
 * Collects string resource ids in one class: each static final int field copies the R.string id of
 * the same name at class initialisation, and a private constructor leaves the fields as the only
 * way in. ChannelBrowseAdapter uses these ids in two ways. It passes some straight to
 * TextView.setText, which resolves the id itself, and passes others to Context.getString with
 * format arguments.
 */
package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class StringRes {
    /**
     * Fields are sorted by name, matching the R.string names they copy, so keeping that order
     * makes a missing or stray entry easy to spot.
     */
    public static final int add_watchlist_text = R.string.add_watchlist_text;
    public static final int added_watchlist_text = R.string.added_watchlist_text;
    public static final int android_tv_episode_title_formatting = R.string.android_tv_episode_title_formatting;
    public static final int android_tv_season_episode_formatting = R.string.android_tv_season_episode_formatting;
    public static final int android_tv_season_episode_title_formatting = R.string.android_tv_season_episode_title_formatting;
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_management_drm_error = R.string.device_management_drm_error;
    public static final int device_registration_error = R.string.device_registration_error;
    public static final int error_editorials = R.string.error_editorials;
    public static final int error_occurred_alert_title = R.string.error_occurred_alert_title;
    /**
     * Like every field here this is a plain int with no resource-type annotation, so it can be
     * passed where a layout or colour id is expected and the wrong type only surfaces when
     * resolved.
     */
    public static final int live_tv = R.string.live_tv;
    /**
     * Not shown by itself in the channel adapter: when a channel has no next event, it is resolved
     * first and then passed as the argument of livetv_onnext_event_name.
     */
    public static final int livetv_event_info_unavailable = R.string.livetv_event_info_unavailable;
    /**
     * ChannelBrowseAdapter formats this with exactly one argument, either the next event's title
     * or the resolved livetv_event_info_unavailable text, so the string needs one placeholder for
     * that value. The next-event button always gets its text from it.
     */
    public static final int livetv_onnext_event_name = R.string.livetv_onnext_event_name;
    /**
     * Set on a channel card's state badge when the card is not the watched channel, together with
     * the inactive indicator background colour.
     */
    public static final int livetv_onnow = R.string.livetv_onnow;
    /**
     * Chosen over livetv_onnow when a card's channel number equals the adapter's selected channel
     * number, with the app primary colour behind it.
     */
    public static final int livetv_watching = R.string.livetv_watching;
    public static final int login_error = R.string.login_error;
    public static final int login_error_with_error_code = R.string.login_error_with_error_code;
    public static final int network_error = R.string.network_error;
    public static final int network_error_message = R.string.network_error_message;
    public static final int not_logged_in = R.string.not_logged_in;
    public static final int ok = R.string.ok;
    public static final int playback_settings_audio_title = R.string.playback_settings_audio_title;
    public static final int playback_settings_title_format = R.string.playback_settings_title_format;
    public static final int playback_settings_video_title = R.string.playback_settings_video_title;
    /**
     * Holds only the id of the key, so code that needs the key text must resolve it through a
     * Context, like any other string here.
     */
    public static final int preference_key_audio = R.string.preference_key_audio;
    public static final int preference_key_video = R.string.preference_key_video;
    public static final int profile_choose_your_avatar = R.string.profile_choose_your_avatar;
    public static final int profile_edit_empty_name_error = R.string.profile_edit_empty_name_error;
    public static final int profile_edit_your_avatar = R.string.profile_edit_your_avatar;
    public static final int profile_hint_create = R.string.profile_hint_create;
    public static final int profile_hint_delete = R.string.profile_hint_delete;
    public static final int profile_hint_edit_your_name = R.string.profile_hint_edit_your_name;
    public static final int profile_hint_enter_your_name = R.string.profile_hint_enter_your_name;
    public static final int profile_hint_save = R.string.profile_hint_save;
    public static final int profile_selection_add_profile = R.string.profile_selection_add_profile;
    public static final int registration_error = R.string.registration_error;
    public static final int remove_watchlist_text = R.string.remove_watchlist_text;
    public static final int signing_out = R.string.signing_out;
    public static final int signout_success = R.string.signout_success;
    public static final int string_pipe_divider = R.string.string_pipe_divider;
    public static final int tv_catch_up_categories_headings = R.string.tv_catch_up_categories_headings;
    public static final int tv_current_device = R.string.tv_current_device;
    public static final int tv_login_otp_url = R.string.tv_login_otp_url;
    public static final int tv_settings_about = R.string.tv_settings_about;
    public static final int tv_settings_app_version = R.string.tv_settings_app_version;
    public static final int tv_settings_developer = R.string.tv_settings_developer;
    public static final int tv_settings_device_id = R.string.tv_settings_device_id;
    public static final int tv_settings_devices_unregistered = R.string.tv_settings_devices_unregistered;
    public static final int tv_settings_manage_devices = R.string.tv_settings_manage_devices;
    public static final int tv_settings_remove_device_yes = R.string.tv_settings_remove_device_yes;
    public static final int tv_settings_sign_out = R.string.tv_settings_sign_out;
    public static final int tv_settings_video_quality = R.string.tv_settings_video_quality;
    public static final int video_currently_unavailable = R.string.video_currently_unavailable;
    public static final int watch_now = R.string.watch_now;
    public static final int watchlist_progress_adding = R.string.watchlist_progress_adding;
    public static final int watchlist_progress_removing = R.string.watchlist_progress_removing;

    /**
     * Blocks instances, as LayoutRes and StyleRes also do, since all fields are static.
     */
    private StringRes() {
    }
}
