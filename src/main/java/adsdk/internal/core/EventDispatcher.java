package adsdk.internal.core;

import java.util.LinkedList;
import java.util.List;

/**
 * Dispatches events to the registered listeners.
 */
public class EventDispatcher {
    /**
     * Duplicates are allowed, so a listener added twice gets each event twice.
     */
    public final List<com.velmenix.pulse.p> listeners = new LinkedList<com.velmenix.pulse.p>();

    /**
     * Listeners run in registration order on the calling thread. Adding a listener during dispatch
     * throws ConcurrentModificationException.
     */
    public void dispatch(com.velmenix.pulse.o event) {
        for (com.velmenix.pulse.p listener : listeners) {
            listener.a(event);
        }
    }

    /**
     * A null listener is ignored.
     */
    public void addListener(com.velmenix.pulse.p listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
