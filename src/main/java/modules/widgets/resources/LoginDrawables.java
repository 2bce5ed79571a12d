package modules.widgets.resources;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class LoginDrawables {
    public static final int button_secondary_action = R.drawable.button_secondary_action;

    private LoginDrawables() {
    }
}
