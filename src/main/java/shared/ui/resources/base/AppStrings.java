package shared.ui.resources.base;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int nav_more = R.string.nav_more;

    private AppStrings() {
    }
}
