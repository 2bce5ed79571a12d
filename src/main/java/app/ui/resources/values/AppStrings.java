package app.ui.resources.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int unavailable = R.string.unavailable;

    private AppStrings() {
    }
}
