package app.player.autoplay.res;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int auto_play_player_overlay = R.layout.auto_play_player_overlay;

    private AppLayouts() {
    }
}
