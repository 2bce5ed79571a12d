package common.ui.res.values;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int item_livetvchannels = R.layout.item_livetvchannels;
    public static final int item_livetvchannels_grid = R.layout.item_livetvchannels_grid;

    private AppLayouts() {
    }
}
