/*
 * Holds the string resource ids used by this package's screens, each copied by name from the app's
 * generated R class so callers can reach them through one holder. Every value is an int taken from
 * R, so renaming a string resource means changing the matching line here.
 */
package shared.ui.app.common;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * Entries are kept in alphabetical order of resource name, and each must name a string that
     * exists in R or the class will not compile.
     */
    public static final int catch_up_no_items_in_category = R.string.catch_up_no_items_in_category;
    public static final int dialog_reset = R.string.dialog_reset;
    public static final int kids_downloads_empty = R.string.kids_downloads_empty;
    public static final int kids_enter_pin = R.string.kids_enter_pin;
    public static final int settings_kids = R.string.settings_kids;
    public static final int settings_kids_create_pin_set_submit = R.string.settings_kids_create_pin_set_submit;
    public static final int settings_kids_field_remaining = R.string.settings_kids_field_remaining;
    public static final int settings_kids_field_required = R.string.settings_kids_field_required;
    public static final int settings_kids_pin_required = R.string.settings_kids_pin_required;
    public static final int settings_kids_verify_pin_entry = R.string.settings_kids_verify_pin_entry;
    public static final int settings_kids_verify_pin_error = R.string.settings_kids_verify_pin_error;

    /**
     * The private constructor stops the holder from being created, since it holds only static ids.
     */
    private AppStrings() {
    }
}
