/*
 * Returns the longer of two Durations; on a tie, it returns left.
 */
package com.seltetor.now.android.common;

public class TimeUtils {

    public static org.threeten.bp.Duration max(org.threeten.bp.Duration left, org.threeten.bp.Duration right) {
        if (left.compareTo(right) < 0) {
            return right;
        } else {
            return left;
        }
    }

}
