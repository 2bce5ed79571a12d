package modules.widgets.resources;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class LoginColors {
    public static final int white = R.color.white;

    private LoginColors() {
    }
}
