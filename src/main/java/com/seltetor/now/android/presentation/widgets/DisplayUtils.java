/*
 * Two static lookups read widthPixels or heightPixels from the display metrics in the given
 * activity's resources. A null activity returns 0 instead of throwing.
 */
package com.seltetor.now.android.presentation.widgets;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels from the activity's display metrics (0 without an activity).
 */
public final class DisplayUtils {

    /**
     * A private constructor, because the class holds only static methods.
     */
    private DisplayUtils() {
    }

    public static int getScreenWidth(Activity activity) {
        return activity != null ? metrics(activity).widthPixels : 0;
    }

    public static int getScreenHeight(Activity activity) {
        return activity != null ? metrics(activity).heightPixels : 0;
    }

    private static DisplayMetrics metrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
