package core.ui.common.res;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class AppStyles {
    public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;

    private AppStyles() {
    }
}
