package com.urbanairship;

import com.urbanairship.channel.AirshipChannel;

/**
 * Stand-in for the Urban Airship SDK's entry point (com.urbanairship.android:urbanairship-core, a
 * hosted push service not had here): the device never registers a push channel.
 */
public class UAirship {

    private static final UAirship INSTANCE = new UAirship();

    private final AirshipChannel channel = new AirshipChannel();

    private final com.urbanairship.push.PushManager pushManager = new com.urbanairship.push.PushManager();

    public static UAirship shared() {
        return INSTANCE;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public com.urbanairship.push.PushManager getPushManager() {
        return pushManager;
    }
}
