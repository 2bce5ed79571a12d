package app.resources.generated.values;

import com.note.stopwatch.R;

/**
 * Plurals resource ids of this module, as the app's R holds them.
 */
public final class PluralsRes {
    public static final int livetv_event_hours = R.plurals.livetv_event_hours;
    public static final int livetv_event_mins = R.plurals.livetv_event_mins;

    private PluralsRes() {
    }
}
