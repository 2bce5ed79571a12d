package modules.common.ui.resources;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int material_dialog = R.layout.material_dialog;

    private AppLayouts() {
    }
}
