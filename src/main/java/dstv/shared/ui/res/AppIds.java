package dstv.shared.ui.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int kids_pin1 = R.id.kids_pin1;
    public static final int kids_pin2 = R.id.kids_pin2;
    public static final int kids_reset_connect_id = R.id.kids_reset_connect_id;
    public static final int kids_reset_connect_password = R.id.kids_reset_connect_password;

    private AppIds() {
    }
}
