package shared.ui.common.res;

import com.note.stopwatch.R;

/**
 * Integer resource ids of this module, as the app's R holds them.
 */
public final class AppIntegers {
    public static final int poster_count = R.integer.poster_count;

    private AppIntegers() {
    }
}
