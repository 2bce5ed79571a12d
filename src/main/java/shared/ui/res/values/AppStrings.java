package shared.ui.res.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int livetv_event_info_unavailable = R.string.livetv_event_info_unavailable;
    public static final int livetv_onnext_event_name = R.string.livetv_onnext_event_name;
    public static final int livetv_onnow = R.string.livetv_onnow;
    public static final int livetv_watching = R.string.livetv_watching;

    private AppStrings() {
    }
}
