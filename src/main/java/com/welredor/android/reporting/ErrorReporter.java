package com.welredor.android.reporting;

public interface ErrorReporter {
    void report(String additionalDetails, Throwable throwable);

    default void report(String additionalDetails) {
        report(additionalDetails, null);
    }

    // Default-argument bridge for report: bit 1 of the mask means the throwable was omitted and defaults to null
    final class ErrorReporterDefaults {
        /**
         * A non-null handler always throws. With mask 2 any passed throwable is discarded and null
         * is reported.
         */
        public static void report$default(ErrorReporter errorReporter, String additionalDetails, Throwable throwable, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: report");
            }
            if ((mask & 2) != 0) {
                throwable = null;
            }
            errorReporter.report(additionalDetails, throwable);
        }
    }
}
