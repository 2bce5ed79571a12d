package shared.resources.tv.base;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int android_tv_title_season_episode_only_formatting = R.string.android_tv_title_season_episode_only_formatting;

    private AppStrings() {
    }
}
