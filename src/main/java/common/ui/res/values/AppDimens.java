package common.ui.res.values;

import com.note.stopwatch.R;

/**
 * Dimension resource ids of this module, as the app's R holds them.
 */
public final class AppDimens {
    public static final int live_tv_channel_fragment_thumbnail_corner_radius = R.dimen.live_tv_channel_fragment_thumbnail_corner_radius;

    private AppDimens() {
    }
}
