package app.mobile.ui.res;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_record = R.drawable.ic_record;
    public static final int ic_share = R.drawable.ic_share;

    private AppDrawables() {
    }
}
