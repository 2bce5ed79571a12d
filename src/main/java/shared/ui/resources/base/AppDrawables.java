package shared.ui.resources.base;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int nav_more = R.drawable.nav_more;

    private AppDrawables() {
    }
}
