package shared.ui.res.values;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_event_placeholder = R.drawable.ic_event_placeholder;

    private AppDrawables() {
    }
}
