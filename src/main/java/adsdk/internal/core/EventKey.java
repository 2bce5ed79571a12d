package adsdk.internal.core;

/**
 * Key of a tracking registry entry: the tracking event it fires for. Keys are equal when their
 * events are the same instance.
 */
public class EventKey {
    public final TrackingEvent event;

    public EventKey(TrackingEvent event) {
        this.event = event;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || EventKey.class != obj.getClass()) {
            return false;
        }
        return event == ((EventKey) obj).event;
    }

    @Override
    public int hashCode() {
        return event == null ? 0 : event.name.hashCode();
    }
}
