/*
 * One type bundling state-sync sink, events, sync-state and segment streams, scheduler and
 * Closeable.
 */
package com.welredor.android.engine;

import java.io.Closeable;

public interface SyncEngineHandle extends
        StateSyncSink,
        EventSink,
        SyncStateSource,
        SegmentSource,
        SchedulerProvider,
        Closeable {
}
