package app.connect.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class LoginStringResources {
    public static final int login_error_info = R.string.login_error_info;
    public static final int login_heading = R.string.login_heading;
    public static final int quit = R.string.quit;
    public static final int quit_registration = R.string.quit_registration;
    public static final int quit_registration_are_you_sure = R.string.quit_registration_are_you_sure;

    private LoginStringResources() {
    }
}
