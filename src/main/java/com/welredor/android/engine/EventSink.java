/*
 * Accepts a batch of Event objects as one List per call.
 */
package com.welredor.android.engine;

import com.welredor.android.engine.model.Event;

import java.util.List;

public interface EventSink {
    void addEvents(List<Event> events);
}
