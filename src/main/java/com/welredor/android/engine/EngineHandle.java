/*
 * One type bundling event and state sinks, event-state and segment streams, scheduler access and
 * Closeable.
 */
package com.welredor.android.engine;

import java.io.Closeable;

public interface EngineHandle extends
        EventStateSink,
        EventSink,
        EventStateSource,
        SegmentSource,
        SchedulerProvider,
        Closeable {
}
