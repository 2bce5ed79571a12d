package app.ui.mobile.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int media_route_menu_item = R.id.media_route_menu_item;

    private AppIds() {
    }
}
