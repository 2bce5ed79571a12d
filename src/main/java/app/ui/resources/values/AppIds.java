package app.ui.resources.values;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int dstv_background = R.id.dstv_background;
    public static final int toolbar = R.id.toolbar;

    private AppIds() {
    }
}
