/*
 * Aliases seven R.string ids under their resource names: login errors, an ok label, kids PIN
 * settings and a tooltip-reset toast.
 */
package app.ui.res.base;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int login_error = R.string.login_error;
    /**
     * login_error_with_error_code is its own resource beside login_error. Which of the two is
     * shown is left to callers.
     */
    public static final int login_error_with_error_code = R.string.login_error_with_error_code;
    public static final int ok = R.string.ok;
    public static final int settings_kids_change_pin = R.string.settings_kids_change_pin;
    public static final int settings_kids_enable_pin = R.string.settings_kids_enable_pin;
    public static final int settings_kids_reset_pin = R.string.settings_kids_reset_pin;
    public static final int toast_reset_tooltips = R.string.toast_reset_tooltips;

    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private AppStrings() {
    }
}
