package app.common.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int error_editorials_no_stream_url = R.string.error_editorials_no_stream_url;

    private AppStrings() {
    }
}
