package core.ui.res.strings;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int reminder_about = R.string.reminder_about;
    public static final int reminder_removed = R.string.reminder_removed;
    public static final int settings_kids_reset_pin_error = R.string.settings_kids_reset_pin_error;

    private AppStrings() {
    }
}
