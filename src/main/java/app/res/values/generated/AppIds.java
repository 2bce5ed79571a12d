package app.res.values.generated;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int download_service_foreground_id = R.id.download_service_foreground_id;

    private AppIds() {
    }
}
