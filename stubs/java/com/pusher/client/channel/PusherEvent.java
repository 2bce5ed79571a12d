package com.pusher.client.channel;

/** Stand-in for an event as the Pusher client hands it on (see {@link com.pusher.client.Pusher}). */
public class PusherEvent {

    private final String channelName;
    private final String eventName;
    private final String data;

    public PusherEvent(String channelName, String eventName, String data) {
        this.channelName = channelName;
        this.eventName = eventName;
        this.data = data;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getData() {
        return data;
    }
}
