package com.welredor.android.engine;

import io.reactivex.Scheduler;

/**
 * createEngine takes the optimised-engine percent as an int; the tracker and scheduler come from the same factory.
 */
public interface EngineFactory {
    QueryEngine createEngine(int percent);
    
    EventTracker getTracker();

    Scheduler getScheduler();

    default EventTracker getEventTracker() {
        return getTracker();
    }
}
