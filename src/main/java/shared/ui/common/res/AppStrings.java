package shared.ui.common.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int search_empty_catchup = R.string.search_empty_catchup;
    public static final int search_empty_tvguide = R.string.search_empty_tvguide;

    private AppStrings() {
    }
}
