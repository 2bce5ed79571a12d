package app.shared.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int season_episode_formatting = R.string.season_episode_formatting;

    private AppStrings() {
    }
}
