package app.connect.res;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class LayoutResources {
    public static final int connect_lite_activity_main = R.layout.connect_lite_activity_main;
    public static final int fragment_lcc_login = R.layout.fragment_lcc_login;

    private LayoutResources() {
    }
}
