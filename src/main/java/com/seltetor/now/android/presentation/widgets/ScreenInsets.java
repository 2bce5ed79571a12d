package com.seltetor.now.android.presentation.widgets;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Heights of the system bars, from the platform's own dimensions (0 where the platform has none).
 */
public final class ScreenInsets {

    private ScreenInsets() {
    }

    public static int statusBarHeight(Activity activity) {
        return systemDimension(activity.getResources(), "status_bar_height");
    }

    public static int navigationBarHeight(Activity activity) {
        return systemDimension(activity.getResources(), "navigation_bar_height");
    }

    private static int systemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
