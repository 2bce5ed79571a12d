package app.connect.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class LoginIdResources {
    public static final int lccLoginFrame = R.id.lccLoginFrame;
    public static final int lccwebView = R.id.lccwebView;
    public static final int login_retry_screen = R.id.login_retry_screen;
    public static final int webViewLoadingBar = R.id.webViewLoadingBar;

    private LoginIdResources() {
    }
}
