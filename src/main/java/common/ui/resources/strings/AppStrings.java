/*
 * Copies the app R's string ids this module needs into static int constants, so the module's code
 * names them through its own class.
 */
package common.ui.resources.strings;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * aired and video_display_title_formatting also appear in
     * common.app.resources.strings.AppStrings; both read the same R fields, so they hold the same
     * ids.
     */
    public static final int aired = R.string.aired;
    public static final int available_for = R.string.available_for;
    public static final int available_until = R.string.available_until;
    public static final int downloaded_video_title_formatting = R.string.downloaded_video_title_formatting;
    public static final int downloaded_video_title_formatting_for_episode = R.string.downloaded_video_title_formatting_for_episode;
    public static final int expiring_soon = R.string.expiring_soon;
    public static final int hours_abbr = R.string.hours_abbr;
    public static final int live_tv_channel_title_formatting = R.string.live_tv_channel_title_formatting;
    public static final int minutes_abbr = R.string.minutes_abbr;
    public static final int tv_aired = R.string.tv_aired;
    public static final int tv_available_until = R.string.tv_available_until;
    public static final int tv_episode_runtime = R.string.tv_episode_runtime;
    public static final int tv_string_divider = R.string.tv_string_divider;
    public static final int video_display_title_formatting = R.string.video_display_title_formatting;

    /**
     * The private constructor stops instances from being made; only the static constants are used.
     */
    private AppStrings() {
    }
}
