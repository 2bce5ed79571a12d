package core.ui.common.res;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int ok = R.string.ok;
    public static final int remote_recording = R.string.remote_recording;
    public static final int remote_recording_channel_in_bouquet = R.string.remote_recording_channel_in_bouquet;
    public static final int remote_recording_connected_explora = R.string.remote_recording_connected_explora;
    public static final int remote_recording_valid_account_status = R.string.remote_recording_valid_account_status;

    private AppStrings() {
    }
}
