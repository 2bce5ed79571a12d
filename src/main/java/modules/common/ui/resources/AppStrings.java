/*
 * Copies the app R's string ids this module uses into static int constants, so its code names them
 * through its own class.
 */
package modules.common.ui.resources;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * Each constant holds an R.string id, not text; formatting strings still have to be resolved
     * and filled in through Resources.
     */
    public static final int android_tv_season_episode_only_formatting = R.string.android_tv_season_episode_only_formatting;
    public static final int android_tv_season_episode_title_only_formatting = R.string.android_tv_season_episode_title_only_formatting;
    public static final int download_offline_message_no_internet = R.string.download_offline_message_no_internet;
    public static final int download_offline_message_no_internet_title_with_downloads = R.string.download_offline_message_no_internet_title_with_downloads;
    public static final int download_offline_message_no_internet_title_without_downloads = R.string.download_offline_message_no_internet_title_without_downloads;
    public static final int download_offline_message_with_downloads = R.string.download_offline_message_with_downloads;
    public static final int download_offline_message_without_downloads = R.string.download_offline_message_without_downloads;
    public static final int live_tv_channel_time = R.string.live_tv_channel_time;
    public static final int livetv_onnext = R.string.livetv_onnext;
    public static final int livetv_onnow = R.string.livetv_onnow;
    public static final int livetv_watching = R.string.livetv_watching;
    /**
     * nav_catchup, nav_downloads, nav_home, nav_kids, nav_settings and nav_supersport share names
     * with constants in AppDrawables, but as string ids they differ from those drawable ids.
     */
    public static final int nav_catchup = R.string.nav_catchup;
    public static final int nav_downloads = R.string.nav_downloads;
    public static final int nav_home = R.string.nav_home;
    public static final int nav_kids = R.string.nav_kids;
    /**
     * The drawable for this entry is named nav_ic_livetv, not nav_livetv, so the names don't pair
     * one to one.
     */
    public static final int nav_livetv = R.string.nav_livetv;
    public static final int nav_my_list = R.string.nav_my_list;
    public static final int nav_notifications = R.string.nav_notifications;
    public static final int nav_self_service = R.string.nav_self_service;
    public static final int nav_settings = R.string.nav_settings;
    public static final int nav_supersport = R.string.nav_supersport;
    public static final int nav_tvguide = R.string.nav_tvguide;
    public static final int settings_kids_create_pin_match_error = R.string.settings_kids_create_pin_match_error;
    /**
     * This constant and settings_kids_verify_pin_error below are also declared in
     * dstv.shared.ui.res.AppStrings, from the same R fields.
     */
    public static final int settings_kids_verify_pin_entry = R.string.settings_kids_verify_pin_entry;
    public static final int settings_kids_verify_pin_error = R.string.settings_kids_verify_pin_error;

    /**
     * Instances can't be made; only the static ids are used.
     */
    private AppStrings() {
    }
}
