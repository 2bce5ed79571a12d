package app.ui.mobile.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int receiver_app_id = R.string.receiver_app_id;
    public static final int receiver_app_id_beta = R.string.receiver_app_id_beta;

    private AppStrings() {
    }
}
