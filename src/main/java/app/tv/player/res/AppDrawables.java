package app.tv.player.res;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_player_ffwd_round_android = R.drawable.ic_player_ffwd_round_android;
    public static final int ic_player_rew_round_android = R.drawable.ic_player_rew_round_android;
    public static final int ic_settings_tv_white = R.drawable.ic_settings_tv_white;

    private AppDrawables() {
    }
}
