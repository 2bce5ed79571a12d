package app.ui.res.tvguide;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int tvguide_block = R.drawable.tvguide_block;
    public static final int tvguide_block_blocked = R.drawable.tvguide_block_blocked;

    private AppDrawables() {
    }
}
