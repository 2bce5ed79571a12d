package shared.core.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int nav_catchup = R.string.nav_catchup;
    public static final int nav_home = R.string.nav_home;
    public static final int nav_livetv = R.string.nav_livetv;
    public static final int nav_my_list = R.string.nav_my_list;
    public static final int nav_search = R.string.nav_search;
    public static final int nav_settings = R.string.nav_settings;

    private AppStrings() {
    }
}
