package app.resources.shared.values;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class PaletteColors {
    public static final int white = R.color.white;

    private PaletteColors() {
    }
}
