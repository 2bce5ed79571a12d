package com.urbanairship.push;

/**
 * Stand-in for the Urban Airship SDK's push manager (com.urbanairship.android:urbanairship-core,
 * not had here): it keeps whether the user allows push notifications; nothing is ever pushed.
 */
public class PushManager {

    private volatile boolean userNotificationsEnabled;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}
