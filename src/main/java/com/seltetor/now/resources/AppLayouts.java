package com.seltetor.now.resources;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int list_item_user_device = R.layout.list_item_user_device;

    private AppLayouts() {
    }
}
