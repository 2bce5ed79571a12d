package logging.api;

import timber.log.Timber;

/**
 * The app's logging front: formats the message with its arguments and hands it to Timber's
 * planted trees.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
