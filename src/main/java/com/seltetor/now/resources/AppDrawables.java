package com.seltetor.now.resources;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int android_phone = R.drawable.android_phone;
    public static final int ic_action_live_tv = R.drawable.ic_action_live_tv;
    public static final int iphone = R.drawable.iphone;

    private AppDrawables() {
    }
}
