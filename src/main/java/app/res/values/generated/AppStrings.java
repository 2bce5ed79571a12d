/*
 * Maps five download-related string resource names to their ids in the app's R.string, one static
 * int per resource, named exactly as in R. The class holds these constants and nothing else.
 */
package app.res.values.generated;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    /**
     * Each value comes from the R field of the same name. If a string resource is renamed or
     * deleted, this line no longer compiles until it is changed here too.
     */
    public static final int download_error_diskspace = R.string.download_error_diskspace;
    public static final int download_error_file_not_found = R.string.download_error_file_not_found;
    public static final int download_error_generic = R.string.download_error_generic;
    public static final int download_error_network = R.string.download_error_network;
    public static final int label_download_notification_limit = R.string.label_download_notification_limit;

    /**
     * The private constructor keeps other classes from creating instances, so only the static
     * fields are used.
     */
    private AppStrings() {
    }
}
