package app.resources.shared.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int live_tv_channel_time = R.string.live_tv_channel_time;
    public static final int pop_up_menu = R.string.pop_up_menu;

    private AppStrings() {
    }
}
