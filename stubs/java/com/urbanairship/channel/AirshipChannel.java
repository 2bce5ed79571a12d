package com.urbanairship.channel;

/**
 * Stand-in for the Urban Airship SDK's push channel (see UAirship): no channel is registered, so
 * it has no id.
 */
public class AirshipChannel {

    /** The channel id, or null while no channel is registered. */
    public String getId() {
        return null;
    }
}
