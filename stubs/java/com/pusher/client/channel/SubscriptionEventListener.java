package com.pusher.client.channel;

/** Stand-in for the Pusher client's event listener (see {@link com.pusher.client.Pusher}). */
public interface SubscriptionEventListener {
    void onEvent(PusherEvent event);
}
