package com.datadog.android.rum;

/** Stand-in for the Datadog SDK's global RUM registry (see com.datadog.android.Datadog). */
public final class GlobalRum {

    private static RumMonitor monitor;

    private GlobalRum() {
    }

    /** Registers the monitor unless one is registered; true when this one was registered. */
    public static synchronized boolean registerIfAbsent(RumMonitor rumMonitor) {
        if (monitor != null) {
            return false;
        }
        monitor = rumMonitor;
        return true;
    }
}
