/*
 * Copies the app R's string ids this module uses into static int constants, so its code names them
 * through its own class instead of through R.
 */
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
    /**
     * core.ui.res.strings.AppStrings declares the same constant from the same R field, so the two
     * hold one id.
     */
    public static final int settings_kids_reset_pin_error = R.string.settings_kids_reset_pin_error;
    public static final int settings_kids_reset_pin_network_failure = R.string.settings_kids_reset_pin_network_failure;
    /**
     * settings_kids_verify_pin_entry and the verify-error constant below it are also declared in
     * modules.common.ui.resources.AppStrings, from the same R fields.
     */
    public static final int settings_kids_verify_pin_entry = R.string.settings_kids_verify_pin_entry;
    public static final int settings_kids_verify_pin_error = R.string.settings_kids_verify_pin_error;

    /**
     * The private constructor stops instances from being made; only the static constants are used.
     */
    private AppStrings() {
    }
    /**
     * These constants come after the constructor but are initialised like the ones above. Static
     * fields run in textual order, but none depends on another, since each reads R alone.
     */
    public static final int copy_to_clipboard_snackbar_msg = R.string.copy_to_clipboard_snackbar_msg;
    /**
     * This constant and device_deregistration_limit_reached are also in
     * modules.common.ui.res.AppStrings, read from the same R fields.
     */
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_deregistration_limit_reached = R.string.device_deregistration_limit_reached;
    public static final int device_no_lean_back_error_message = R.string.device_no_lean_back_error_message;
    public static final int device_no_lean_back_error_title = R.string.device_no_lean_back_error_title;
    public static final int device_proximity_already_in_use_error_title = R.string.device_proximity_already_in_use_error_title;
    public static final int download_failreason_server = R.string.download_failreason_server;
    public static final int downloads_need_to_login = R.string.downloads_need_to_login;
    public static final int error_code_str = R.string.error_code_str;
    public static final int error_login_required = R.string.error_login_required;
    /**
     * geo_blocked, and must_be_subscriber below it, repeat constants of
     * modules.common.ui.res.AppStrings with the same ids.
     */
    public static final int geo_blocked = R.string.geo_blocked;
    public static final int login_error_connecting_to_server = R.string.login_error_connecting_to_server;
    public static final int login_server_error = R.string.login_server_error;
    public static final int must_be_subscriber = R.string.must_be_subscriber;
    /**
     * Like every constant here, network_error holds the R.string id itself, not the text; a
     * Context or Resources is needed to get the string.
     */
    public static final int network_error = R.string.network_error;
    public static final int playback_error_code = R.string.playback_error_code;
    public static final int verification_error_message = R.string.verification_error_message;
    public static final int verification_error_title = R.string.verification_error_title;
    public static final int video_authorisation_http_error = R.string.video_authorisation_http_error;
    public static final int video_concurrency_error_message = R.string.video_concurrency_error_message;
    public static final int video_concurrency_error_title = R.string.video_concurrency_error_title;
    public static final int video_concurrency_generic_error_message = R.string.video_concurrency_generic_error_message;
    public static final int video_concurrency_generic_error_title = R.string.video_concurrency_generic_error_title;
    public static final int video_concurrency_token_error_message = R.string.video_concurrency_token_error_message;
    public static final int video_concurrency_token_error_title = R.string.video_concurrency_token_error_title;
    public static final int video_playback_error_drm = R.string.video_playback_error_drm;
    public static final int watermark_cdn_error_message = R.string.watermark_cdn_error_message;
}
