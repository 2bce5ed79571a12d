package app.ui.mobile.res;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int expanded_controller = R.menu.expanded_controller;

    private AppLayouts() {
    }
}
