/*
 * Collects thirty R.string ids under matching names. They cover device access, download, login,
 * navigation, network, verification, playback, concurrency and watermark messages. The constants
 * only alias R, so they take whatever values R is built with and carry no text of their own.
 */
package app.ui.android.common;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * These two ids, together with geo_blocked and must_be_subscriber, share their R fields with
     * holders in other packages. Editing one of these resources changes the text all of those
     * holders lead to.
     */
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_deregistration_limit_reached = R.string.device_deregistration_limit_reached;
    public static final int download_failreason_server = R.string.download_failreason_server;
    /**
     * error_code_str is held only as an id. Whether its text takes format arguments is set in the
     * resource, not here.
     */
    public static final int error_code_str = R.string.error_code_str;
    public static final int error_login_required = R.string.error_login_required;
    public static final int geo_blocked = R.string.geo_blocked;
    /**
     * login_error is also held by the base AppStrings holder, and both read the same R field.
     */
    public static final int login_error = R.string.login_error;
    public static final int login_error_connecting_to_server = R.string.login_error_connecting_to_server;
    public static final int login_server_error = R.string.login_server_error;
    public static final int must_be_subscriber = R.string.must_be_subscriber;
    /**
     * The four nav_* ids sit together only through alphabetical order. This class holds no link
     * between them.
     */
    public static final int nav_catchup = R.string.nav_catchup;
    public static final int nav_livetv = R.string.nav_livetv;
    public static final int nav_my_list = R.string.nav_my_list;
    public static final int nav_settings = R.string.nav_settings;
    public static final int network_error = R.string.network_error;
    public static final int verification_error_message = R.string.verification_error_message;
    public static final int verification_error_title = R.string.verification_error_title;
    public static final int video_activity_error_url = R.string.video_activity_error_url;
    public static final int video_authorisation_error = R.string.video_authorisation_error;
    public static final int video_authorisation_http_error = R.string.video_authorisation_http_error;
    /**
     * The video_concurrency_* ids pair up by name as _title and _message for the plain, generic
     * and token cases. Adding a case means adding both R entries and both lines.
     */
    public static final int video_concurrency_error_message = R.string.video_concurrency_error_message;
    public static final int video_concurrency_error_title = R.string.video_concurrency_error_title;
    public static final int video_concurrency_generic_error_message = R.string.video_concurrency_generic_error_message;
    public static final int video_concurrency_generic_error_title = R.string.video_concurrency_generic_error_title;
    public static final int video_concurrency_token_error_message = R.string.video_concurrency_token_error_message;
    public static final int video_concurrency_token_error_title = R.string.video_concurrency_token_error_title;
    public static final int video_playback_error = R.string.video_playback_error;
    public static final int video_playback_error_drm = R.string.video_playback_error_drm;
    /**
     * watermark_cdn_error_message and its _without_code variant are separate resources, so the
     * choice between them is made outside this class.
     */
    public static final int watermark_cdn_error_message = R.string.watermark_cdn_error_message;
    public static final int watermark_cdn_error_message_without_code = R.string.watermark_cdn_error_message_without_code;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private AppStrings() {
    }
}
