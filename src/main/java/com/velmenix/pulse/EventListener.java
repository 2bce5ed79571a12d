package com.velmenix.pulse;

/**
 * The interface through which to subscribe to Pulse events.
 * Upon any events from Pulse, the method <code>onEvent</code> will be called.
 */
public interface EventListener {
    /**
     * Callback for Pulse events.
     * @param event The Pulse event that has occurred.
     */
    void onEvent(PulseEvent event);
}
