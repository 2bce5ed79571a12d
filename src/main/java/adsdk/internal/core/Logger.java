package adsdk.internal.core;

import android.util.Log;

/**
 * The SDK's debug log: messages go to logcat only while Pulse debug logging is on.
 */
public final class Logger {

    private static final String TAG = "Pulse";

    private Logger() {
    }

    public static void log(String message) {
        if (com.velmenix.pulse.Pulse.isDebugEnabled() && message != null) {
            Log.d(TAG, message);
        }
    }
}
