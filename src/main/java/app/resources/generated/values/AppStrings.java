/*
 * Holds fourteen R.string ids under names identical to their resource names. They cover device
 * access and deregistration, geo blocking, subscription, share, live-TV and device-list messages.
 * The class carries no text, only the int ids.
 */
package app.resources.generated.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * The device_access_* and device_deregistration_* ids read the same R fields as other holder
     * classes in the app, so they hold the same int values. A change to one of these resources
     * reaches every holder.
     */
    public static final int device_access_already_registered_to_current_user = R.string.device_access_already_registered_to_current_user;
    public static final int device_access_limit_reached = R.string.device_access_limit_reached;
    public static final int device_access_registered_to_another_user = R.string.device_access_registered_to_another_user;
    public static final int device_deregistration_limit_reached = R.string.device_deregistration_limit_reached;
    public static final int generic_error = R.string.generic_error;
    public static final int geo_blocked = R.string.geo_blocked;
    public static final int livetv_event_zero_value = R.string.livetv_event_zero_value;
    public static final int must_be_subscriber = R.string.must_be_subscriber;
    /**
     * share, share_subject_title and share_title_string_builder are three separate string
     * resources. Only their ids are kept here.
     */
    public static final int share = R.string.share;
    public static final int share_subject_title = R.string.share_subject_title;
    public static final int share_title_string_builder = R.string.share_title_string_builder;
    public static final int sorry_cant_remove_device = R.string.sorry_cant_remove_device;
    public static final int we_could_not_register_your_device = R.string.we_could_not_register_your_device;
    public static final int we_could_not_retrieve_your_device_list = R.string.we_could_not_retrieve_your_device_list;

    /**
     * The private constructor means the class is never instantiated from outside and serves only
     * as a namespace.
     */
    private AppStrings() {
    }
}
