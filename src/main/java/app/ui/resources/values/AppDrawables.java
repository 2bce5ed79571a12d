package app.ui.resources.values;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_play = R.drawable.ic_play;
    public static final int rectangular_blue_small_corner_radius = R.drawable.rectangular_blue_small_corner_radius;

    private AppDrawables() {
    }
}
