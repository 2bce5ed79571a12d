/*
 * Gives twenty-one R.string ids names of their own. They span the downloads notification channel,
 * download progress, completion and error strings, login needs, and licence errors. Several of
 * these R fields are also held by other holder classes, so their ids agree everywhere.
 */
package app.resources.values.ids;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class Strings {
    /**
     * channel_downloads_id and channel_downloads_name are string ids like the rest. The int here
     * is the resource id, and the text behind it has to be fetched through Android's Resources.
     */
    public static final int channel_downloads_id = R.string.channel_downloads_id;
    public static final int channel_downloads_name = R.string.channel_downloads_name;
    /**
     * device_access_registered_to_another_user, device_deregistration_limit_reached, geo_blocked
     * and must_be_subscriber read the same R fields as the AppStrings holders in other packages.
     * Each such pair of constants is therefore equal.
     */
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_deregistration_limit_reached = R.string.device_deregistration_limit_reached;
    public static final int download_completed_message = R.string.download_completed_message;
    public static final int download_completed_title = R.string.download_completed_title;
    public static final int download_error_login = R.string.download_error_login;
    public static final int download_notification_error_title = R.string.download_notification_error_title;
    public static final int download_notification_license_error_info = R.string.download_notification_license_error_info;
    public static final int download_notification_license_error_title = R.string.download_notification_license_error_title;
    public static final int download_notification_service_active = R.string.download_notification_service_active;
    public static final int download_ongoing = R.string.download_ongoing;
    public static final int download_service_on3g = R.string.download_service_on3g;
    public static final int download_service_on3g_title = R.string.download_service_on3g_title;
    public static final int downloads_need_to_login = R.string.downloads_need_to_login;
    /**
     * Fields are in alphabetical order. Keeping that order makes a missing or extra entry easy to
     * spot against R.
     */
    public static final int exo_error_licence_blocked_region = R.string.exo_error_licence_blocked_region;
    public static final int exo_error_licence_device_limit_reached = R.string.exo_error_licence_device_limit_reached;
    public static final int exo_error_licence_user_not_entitled = R.string.exo_error_licence_user_not_entitled;
    public static final int geo_blocked = R.string.geo_blocked;
    public static final int licence_acquisition_failed_ac_exception = R.string.licence_acquisition_failed_ac_exception;
    public static final int must_be_subscriber = R.string.must_be_subscriber;

    /**
     * The private constructor stops instances being created outside the class.
     */
    private Strings() {
    }
}
