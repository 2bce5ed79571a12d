package dstv.shared.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int settings_kids_change_pin_new = R.string.settings_kids_change_pin_new;
    public static final int settings_kids_create_pin_confirm_hint = R.string.settings_kids_create_pin_confirm_hint;
    public static final int settings_kids_create_pin_set_submit = R.string.settings_kids_create_pin_set_submit;
    public static final int settings_kids_field_remaining = R.string.settings_kids_field_remaining;
    public static final int settings_kids_field_required = R.string.settings_kids_field_required;
    public static final int settings_kids_reset_pin = R.string.settings_kids_reset_pin;
    public static final int settings_kids_reset_pin_empty_password = R.string.settings_kids_reset_pin_empty_password;
    public static final int settings_kids_reset_pin_error = R.string.settings_kids_reset_pin_error;
    public static final int settings_kids_reset_pin_network_failure = R.string.settings_kids_reset_pin_network_failure;
    public static final int settings_kids_verify_pin_entry = R.string.settings_kids_verify_pin_entry;
    public static final int settings_kids_verify_pin_error = R.string.settings_kids_verify_pin_error;

    private AppStrings() {
    }
}
