package shared.ui.app.common;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int kids_pin = R.id.kids_pin;

    private AppIds() {
    }
}
