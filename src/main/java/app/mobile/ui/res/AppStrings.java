package app.mobile.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int error_code_str = R.string.error_code_str;

    private AppStrings() {
    }
}
