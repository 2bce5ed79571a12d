package com.pusher.client.channel;

/** Stand-in for a subscribed Pusher channel (see {@link com.pusher.client.Pusher}). */
public interface Channel {

    String getName();

    void bind(String eventName, SubscriptionEventListener listener);
}
