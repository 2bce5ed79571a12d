/*
 * Copies the app R's string ids this module uses into static int constants, so its code names them
 * through its own class.
 */
package core.player.android.resources;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * Each constant has the same name as its R.string field; renaming a resource means renaming
     * the constant as well.
     */
    public static final int error_drm_unknown = R.string.error_drm_unknown;
    public static final int error_drm_unsupported_scheme = R.string.error_drm_unsupported_scheme;
    public static final int error_instantiating_decoder = R.string.error_instantiating_decoder;
    public static final int error_no_decoder = R.string.error_no_decoder;
    public static final int error_no_secure_decoder = R.string.error_no_secure_decoder;
    public static final int error_querying_decoders = R.string.error_querying_decoders;
    public static final int error_unsupported_audio = R.string.error_unsupported_audio;
    public static final int error_unsupported_video = R.string.error_unsupported_video;
    public static final int exo_error_licence = R.string.exo_error_licence;
    public static final int exo_error_licence_blocked_region = R.string.exo_error_licence_blocked_region;
    public static final int exo_error_licence_device_limit_reached = R.string.exo_error_licence_device_limit_reached;
    public static final int exo_error_licence_invalid_response = R.string.exo_error_licence_invalid_response;
    public static final int exo_error_licence_user_not_entitled = R.string.exo_error_licence_user_not_entitled;
    public static final int unexpected_intent_action = R.string.unexpected_intent_action;

    /**
     * Instances can't be made; the class only holds ids.
     */
    private AppStrings() {
    }
}
