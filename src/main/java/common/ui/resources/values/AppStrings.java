package common.ui.resources.values;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int ok = R.string.ok;
    public static final int rationale_self_service_storage_permission = R.string.rationale_self_service_storage_permission;
    public static final int required_runtime_permissions = R.string.required_runtime_permissions;

    private AppStrings() {
    }
}
