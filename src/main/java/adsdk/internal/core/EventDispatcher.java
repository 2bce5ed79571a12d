/*
 * Delivers each event synchronously, on the calling thread, to every listener in registration
 * order; null listeners are ignored, and a listener added twice receives each event twice.
 */
package adsdk.internal.core;

import java.util.LinkedList;
import java.util.List;

/**
 * Dispatches events to the registered listeners.
 */
public class EventDispatcher {
    public final List<com.velmenix.pulse.EventListener> listeners = new LinkedList<com.velmenix.pulse.EventListener>();

    public void dispatch(com.velmenix.pulse.PulseEvent event) {
        for (com.velmenix.pulse.EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public void addListener(com.velmenix.pulse.EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
