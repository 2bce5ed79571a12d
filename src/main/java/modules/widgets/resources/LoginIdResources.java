/*
 * Copies the app R's view ids this module uses into static int constants, so its code names them
 * through its own class.
 */
package modules.widgets.resources;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class LoginIdResources {
    /**
     * These are R.id values; a view is found with them only in a layout that declares the same id.
     */
    public static final int copy_to_clipboard_text = R.id.copy_to_clipboard_text;
    public static final int goto_download_button = R.id.goto_download_button;
    public static final int ic_alert_icon = R.id.ic_alert_icon;
    public static final int network_settings_button = R.id.network_settings_button;
    public static final int offline_message = R.id.offline_message;
    public static final int retry_button = R.id.retry_button;
    public static final int retry_message = R.id.retry_message;
    public static final int retry_progress = R.id.retry_progress;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private LoginIdResources() {
    }
}
