package dstv.shared.ui.res;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int kids_reset_pin = R.layout.kids_reset_pin;

    private AppLayouts() {
    }
}
