/*
 * Copies the app R's string ids this module uses into static int constants, so its code names them
 * through its own class.
 */
package modules.common.ui.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int add_smart_card = R.string.add_smart_card;
    public static final int app_name = R.string.app_name;
    public static final int cancel = R.string.cancel;
    public static final int cast_unavailable_message = R.string.cast_unavailable_message;
    public static final int cast_unavailable_title = R.string.cast_unavailable_title;
    /**
     * This constant, device_deregistration_limit_reached, geo_blocked and must_be_subscriber also
     * appear in dstv.shared.ui.res.AppStrings, read from the same R fields.
     */
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_deregistration_limit_reached = R.string.device_deregistration_limit_reached;
    public static final int device_not_registered = R.string.device_not_registered;
    public static final int generic_error = R.string.generic_error;
    public static final int geo_blocked = R.string.geo_blocked;
    public static final int must_be_subscriber = R.string.must_be_subscriber;
    /**
     * ok is also declared in common.ui.resources.values.AppStrings and
     * core.ui.common.res.AppStrings; all three give the same id.
     */
    public static final int ok = R.string.ok;
    public static final int registration_error = R.string.registration_error;
    public static final int settings_devices = R.string.settings_devices;
    public static final int video_playback_error = R.string.video_playback_error;

    /**
     * Instances can't be made; the class only holds ids.
     */
    private AppStrings() {
    }
}
