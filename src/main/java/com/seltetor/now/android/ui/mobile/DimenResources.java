package com.seltetor.now.android.ui.mobile;

import com.note.stopwatch.R;

/**
 * Dimension resource ids of this module, as the app's R holds them.
 */
public final class DimenResources {
    public static final int button_icon_size = R.dimen.button_icon_size;
    public static final int livetv_media_controller_bottom_padding = R.dimen.livetv_media_controller_bottom_padding;
    public static final int profile_selection_profile_item_width = R.dimen.profile_selection_profile_item_width;

    private DimenResources() {
    }
}
