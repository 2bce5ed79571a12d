package com.datadog.android.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Datadog SDK's logger (see com.datadog.android.Datadog): it keeps the attributes
 * it is given and sends nothing.
 */
public class Logger {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public static class Builder {

        public Builder setLogcatLogsEnabled(boolean enabled) {
            return this;
        }

        public Logger build() {
            return new Logger();
        }
    }
}
