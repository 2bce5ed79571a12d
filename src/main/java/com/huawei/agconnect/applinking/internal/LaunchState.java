package com.huawei.agconnect.applinking.internal;

/**
 * Whether this process has not yet asked for its app link: only the first call counts as the
 * first launch.
 */
public class LaunchState {
    private static final LaunchState INSTANCE = new LaunchState();

    private boolean firstLaunch = true;

    public static LaunchState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isFirstLaunch() {
        return firstLaunch;
    }

    public synchronized void markLaunched() {
        firstLaunch = false;
    }
}
