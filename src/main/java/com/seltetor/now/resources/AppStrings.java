package com.seltetor.now.resources;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int app_name = R.string.app_name;
    public static final int channel_default_id = R.string.channel_default_id;
    public static final int current_device = R.string.current_device;
    public static final int register_device = R.string.register_device;
    public static final int remove_device = R.string.remove_device;

    private AppStrings() {
    }
}
