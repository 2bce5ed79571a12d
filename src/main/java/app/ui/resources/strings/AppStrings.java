package app.ui.resources.strings;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int app_name = R.string.app_name;
    public static final int pulse_advertisement_no = R.string.pulse_advertisement_no;
    public static final int skip_ad = R.string.skip_ad;

    private AppStrings() {
    }
}
