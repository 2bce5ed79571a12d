package app.ui.theme.res;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class PaletteColors {
    public static final int bottom_navigation_badge_color = R.color.bottom_navigation_badge_color;
    public static final int white = R.color.white;

    private PaletteColors() {
    }
}
