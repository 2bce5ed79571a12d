/*
 * Gathers the view ids of the live TV event rows from the app's R into one holder for this module.
 * Each field holds the value of the R.id entry of the same name, so layouts and code can share
 * these ids without importing R directly.
 */
package app.mobile.ui.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    /**
     * The fields are sorted by name. Adding new ids in the same order keeps the holder easy to
     * check against R.
     */
    public static final int divider = R.id.divider;
    public static final int event_live_tv_record = R.id.event_live_tv_record;
    public static final int event_live_tv_share = R.id.event_live_tv_share;
    public static final int live_tv_channel_event_poster = R.id.live_tv_channel_event_poster;
    public static final int live_tv_channel_event_poster_play_icon = R.id.live_tv_channel_event_poster_play_icon;
    public static final int live_tv_channel_icon = R.id.live_tv_channel_icon;
    public static final int live_tv_channel_no = R.id.live_tv_channel_no;
    public static final int live_tv_event_episode_meta = R.id.live_tv_event_episode_meta;
    public static final int live_tv_event_episode_synopsis = R.id.live_tv_event_episode_synopsis;
    public static final int live_tv_event_episode_title = R.id.live_tv_event_episode_title;
    public static final int live_tv_event_expand = R.id.live_tv_event_expand;
    public static final int live_tv_event_more = R.id.live_tv_event_more;
    public static final int live_tv_event_progress = R.id.live_tv_event_progress;
    public static final int live_tv_event_season_episode_info = R.id.live_tv_event_season_episode_info;
    public static final int live_tv_event_time_left = R.id.live_tv_event_time_left;
    public static final int live_tv_event_title = R.id.live_tv_event_title;
    public static final int live_tv_record_progress = R.id.live_tv_record_progress;

    /**
     * Private, because the class only holds ids and is never built.
     */
    private AppIds() {
    }
}
