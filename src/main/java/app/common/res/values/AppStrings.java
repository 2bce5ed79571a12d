/*
 * Gathers the download and licence string ids from the app's R into one holder, so module code
 * reads them from here. Each field holds the value of the R.string entry of the same name.
 */
package app.common.res.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int acquiring_licence = R.string.acquiring_licence;
    public static final int available_until = R.string.available_until;
    /**
     * The failure-reason ids spell their prefix two ways, download_fail_reason_ and
     * download_failreason_. Each field matches its R name exactly, so renaming one side means
     * renaming the other.
     */
    public static final int download_fail_reason_insufficient_space = R.string.download_fail_reason_insufficient_space;
    public static final int download_fail_reason_licence_error_user_intervention = R.string.download_fail_reason_licence_error_user_intervention;
    public static final int download_failreason_download_limit = R.string.download_failreason_download_limit;
    public static final int download_failreason_file_not_found = R.string.download_failreason_file_not_found;
    public static final int download_failreason_network = R.string.download_failreason_network;
    public static final int download_failreason_server = R.string.download_failreason_server;
    public static final int download_failreason_unknown = R.string.download_failreason_unknown;
    public static final int download_paused_with_progress = R.string.download_paused_with_progress;
    public static final int download_queued = R.string.download_queued;
    public static final int suspended_download = R.string.suspended_download;

    /**
     * Private, because the class only holds ids and is never built.
     */
    private AppStrings() {
    }
}
