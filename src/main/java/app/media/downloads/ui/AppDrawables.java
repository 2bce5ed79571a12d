package app.media.downloads.ui;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_action_cancel = R.drawable.ic_action_cancel;
    public static final int ic_action_delete = R.drawable.ic_action_delete;
    public static final int ic_action_menu_refresh_dark = R.drawable.ic_action_menu_refresh_dark;
    public static final int ic_action_pause = R.drawable.ic_action_pause;
    public static final int ic_resume_button = R.drawable.ic_resume_button;

    private AppDrawables() {
    }
}
