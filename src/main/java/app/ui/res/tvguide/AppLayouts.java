package app.ui.res.tvguide;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int list_item_tv_guide_grid_cell_regular = R.layout.list_item_tv_guide_grid_cell_regular;

    private AppLayouts() {
    }
}
