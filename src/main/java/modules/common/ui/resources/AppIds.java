package modules.common.ui.resources;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int dialog_1 = R.id.dialog_1;
    public static final int dialog_2 = R.id.dialog_2;
    public static final int dialog_3 = R.id.dialog_3;
    public static final int dialog_content = R.id.dialog_content;
    public static final int dialog_title = R.id.dialog_title;

    private AppIds() {
    }
}
