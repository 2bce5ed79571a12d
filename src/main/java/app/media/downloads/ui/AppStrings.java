package app.media.downloads.ui;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int downloaded_by = R.string.downloaded_by;

    private AppStrings() {
    }
}
