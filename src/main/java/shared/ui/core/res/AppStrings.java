package shared.ui.core.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int choose_a_decoder = R.string.choose_a_decoder;
    public static final int reminder_set = R.string.reminder_set;
    public static final int reminder_when_would_you_like_to_be_reminded = R.string.reminder_when_would_you_like_to_be_reminded;

    private AppStrings() {
    }
}
