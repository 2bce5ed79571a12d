package com.seltetor.now.resources;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int button_device_action = R.id.button_device_action;
    public static final int device_name = R.id.device_name;
    public static final int device_type = R.id.device_type;
    public static final int progress_bar = R.id.progress_bar;
    public static final int user_device_image_view = R.id.user_device_image_view;

    private AppIds() {
    }
}
