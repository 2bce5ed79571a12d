/*
 * Exposes the colour resource ids this package uses, each one copied by name from the app's
 * generated R class so callers can read them from one holder. A new entry must name a colour that
 * exists in R or the class will not compile.
 */
package shared.design.palette.res;

import com.note.stopwatch.R;

/**
 * Colour resource ids of this module, as the app's R holds them.
 */
public final class PaletteColors {
    public static final int android_tv_text_color = R.color.android_tv_text_color;
    public static final int dstv_palette_grey_button = R.color.dstv_palette_grey_button;
    public static final int dstv_palette_transparent_black = R.color.dstv_palette_transparent_black;
    public static final int transparent_black_50 = R.color.transparent_black_50;
    public static final int tv_live_tv_item_focused_background = R.color.tv_live_tv_item_focused_background;
    public static final int tv_live_tv_item_unfocused_background = R.color.tv_live_tv_item_unfocused_background;
    public static final int tv_secondary_text_colour = R.color.tv_secondary_text_colour;

    /**
     * The private constructor stops the holder from being created, since it holds only static ids.
     */
    private PaletteColors() {
    }
}
