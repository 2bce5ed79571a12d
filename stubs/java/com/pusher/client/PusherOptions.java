package com.pusher.client;

/** Stand-in for the Pusher client's options (see {@link Pusher}): only the cluster is kept. */
public class PusherOptions {

    private String cluster;

    public PusherOptions setCluster(String cluster) {
        this.cluster = cluster;
        return this;
    }

    public String getCluster() {
        return cluster;
    }
}
