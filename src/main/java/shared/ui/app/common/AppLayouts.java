package shared.ui.app.common;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int kids_list_item_video_poster = R.layout.kids_list_item_video_poster;
    public static final int kids_pin = R.layout.kids_pin;

    private AppLayouts() {
    }
}
