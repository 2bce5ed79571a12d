package com.datadog.android.rum;

/** Stand-in for the Datadog SDK's RUM monitor (see com.datadog.android.Datadog). */
public class RumMonitor {

    public static class Builder {

        public RumMonitor build() {
            return new RumMonitor();
        }
    }
}
