package core.logging.android.crash.report;

/**
 * Builds a crash-report logger: an enabled report logs each exception under its tag through
 * Timber, whose planted trees (CrashlyticsTree) send it to crash reporting; a disabled one drops it.
 */
public class ErrorReportBuilder {

    private String tag;
    private boolean enabled;

    public ErrorReportBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorReportBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ErrorReport build() {
        return new ErrorReport(tag, enabled);
    }

    public static class ErrorReport {
        private final String tag;
        private final boolean enabled;

        ErrorReport(String tag, boolean enabled) {
            this.tag = tag;
            this.enabled = enabled;
        }

        /** Logs the exception as an error, with its name as the message. */
        public void logException(String name, Throwable throwable) {
            if (!enabled) {
                return;
            }
            if (tag != null) {
                timber.log.Timber.tag(tag);
            }
            timber.log.Timber.e(throwable, name);
        }
    }
}
