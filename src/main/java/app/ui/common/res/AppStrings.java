package app.ui.common.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int channel_default_id = R.string.channel_default_id;
    public static final int live_tv_genre_all = R.string.live_tv_genre_all;
    public static final int login_error_message = R.string.login_error_message;
    public static final int login_error_title = R.string.login_error_title;

    private AppStrings() {
    }
}
