package common.ui.res.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int livetv_event_info_unavailable = R.string.livetv_event_info_unavailable;
    public static final int share = R.string.share;
    public static final int share_no_suitable_options = R.string.share_no_suitable_options;

    private AppStrings() {
    }
}
