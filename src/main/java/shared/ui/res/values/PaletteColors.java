package shared.ui.res.values;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class PaletteColors {
    public static final int android_tv_event_status_indicator_inactive_background = R.color.android_tv_event_status_indicator_inactive_background;
    public static final int app_primary_color = R.color.app_primary_color;

    private PaletteColors() {
    }
}
