package com.datadog.android.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Datadog SDK's logger (see com.datadog.android.Datadog): it keeps the attributes
 * it is given and sends nothing to Datadog; with logcat logs enabled, each attribute is written to
 * logcat (tag "Datadog") instead.
 */
public class Logger {

    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final boolean logcat;

    private Logger(boolean logcat) {
        this.logcat = logcat;
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
        if (logcat) {
            android.util.Log.i("Datadog", key + "=" + value);
        }
    }

    public void i(String message) {
        if (logcat) {
            android.util.Log.i("Datadog", message);
        }
    }

    public static class Builder {

        private boolean logcat;

        public Builder setLogcatLogsEnabled(boolean enabled) {
            logcat = enabled;
            return this;
        }

        public Logger build() {
            return new Logger(logcat);
        }
    }
}
