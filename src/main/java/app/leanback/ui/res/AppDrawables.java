package app.leanback.ui.res;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int dstv_channel_placeholder = R.drawable.dstv_channel_placeholder;
    public static final int ic_event_placeholder = R.drawable.ic_event_placeholder;
    public static final int icon_focused = R.drawable.icon_focused;

    private AppDrawables() {
    }
}
