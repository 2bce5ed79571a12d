package app.resources.shared.values;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int dstv_catch_up_16by9 = R.drawable.dstv_catch_up_16by9;
    public static final int dstv_catch_up_poster_placeholder = R.drawable.dstv_catch_up_poster_placeholder;
    public static final int ic_event_placeholder = R.drawable.ic_event_placeholder;
    public static final int poster_loading = R.drawable.poster_loading;

    private AppDrawables() {
    }
}
