package app.ui.resources.values;

import com.note.stopwatch.R;

/**
 * Dimension resource ids of this module, as the app's R holds them.
 */
public final class AppDimens {
    public static final int app_shortcut_icon_padding = R.dimen.app_shortcut_icon_padding;

    private AppDimens() {
    }
}
