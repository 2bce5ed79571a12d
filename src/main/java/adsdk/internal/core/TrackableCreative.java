package adsdk.internal.core;

/**
 * A creative of an ad that tracks its own events: the creative id and sequence number it was
 * given in the session response, on top of the target's ad and tracking registry.
 */
public class TrackableCreative extends TrackingTarget {
    public String creativeId;
    public int sequence;
}
