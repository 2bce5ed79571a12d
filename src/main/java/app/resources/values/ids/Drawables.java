package app.resources.values.ids;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class Drawables {
    public static final int ic_action_download = R.drawable.ic_action_download;
    public static final int ic_action_error = R.drawable.ic_action_error;
    public static final int ic_action_pause = R.drawable.ic_action_pause;
    public static final int ic_notification = R.drawable.ic_notification;

    private Drawables() {
    }
}
