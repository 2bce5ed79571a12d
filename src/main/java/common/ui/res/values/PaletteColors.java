package common.ui.res.values;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class PaletteColors {
    public static final int tv_guide_not_available_text_color = R.color.tv_guide_not_available_text_color;
    public static final int white = R.color.white;

    private PaletteColors() {
    }
}
