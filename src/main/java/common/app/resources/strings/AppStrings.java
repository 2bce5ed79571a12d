package common.app.resources.strings;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int aired = R.string.aired;
    public static final int video_display_title_formatting = R.string.video_display_title_formatting;

    private AppStrings() {
    }
}
