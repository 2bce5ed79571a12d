package com.pusher.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Pusher client (Pusher is a hosted push service that can't be had here). Instead
 * of a websocket to Pusher, a connected client asks the backend stand-in for each subscribed
 * channel's new events ({@code GET <server>/pusher/<channel>/events?since=<n>}, the server named by
 * the app's "app.server" setting) and hands them to the listeners bound to their names.
 */
public class Pusher {

    private static final long POLL_MILLIS = 100;

    private final Map<String, ChannelImpl> channels = new ConcurrentHashMap<>();
    private volatile Thread poller;

    public Pusher(String apiKey, PusherOptions options) {
    }

    public Channel subscribe(String channelName) {
        return channels.computeIfAbsent(channelName, ChannelImpl::new);
    }

    public void unsubscribe(String channelName) {
        channels.remove(channelName);
    }

    public synchronized void connect() {
        if (poller == null) {
            poller = new Thread(this::poll, "pusher-stand-in");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void disconnect() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private void poll() {
        String server = System.getProperty("app.server");
        ObjectMapper json = new ObjectMapper();
        while (!Thread.currentThread().isInterrupted() && server != null) {
            for (ChannelImpl channel : channels.values()) {
                try {
                    URL url = new URL(server + "/pusher/" + URLEncoder.encode(channel.name, StandardCharsets.UTF_8.name())
                            + "/events?since=" + channel.seen);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        for (JsonNode event : json.readTree(in)) {
                            channel.seen++;
                            channel.dispatch(new PusherEvent(channel.name, event.path("event").asText(), event.path("data").asText()));
                        }
                    }
                } catch (java.io.IOException e) {
                    // The server is not there (yet): the next round asks again.
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final class ChannelImpl implements Channel {
        final String name;
        final Map<String, List<SubscriptionEventListener>> listeners = new ConcurrentHashMap<>();
        int seen;

        ChannelImpl(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void bind(String eventName, SubscriptionEventListener listener) {
            listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
        }

        void dispatch(PusherEvent event) {
            for (SubscriptionEventListener listener : listeners.getOrDefault(event.getEventName(), List.of())) {
                listener.onEvent(event);
            }
        }
    }
}
