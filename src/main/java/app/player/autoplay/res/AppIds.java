package app.player.autoplay.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int cancel_button = R.id.cancel_button;
    public static final int episode_title = R.id.episode_title;
    public static final int season_episode_info_tv = R.id.season_episode_info_tv;
    public static final int ten_second_timer = R.id.ten_second_timer;
    public static final int watch_button = R.id.watch_button;

    private AppIds() {
    }
}
