package com.welredor.android.engine;

import io.reactivex.Scheduler;

/**
 * createEngine takes maxCores as an int; the tracker and scheduler come from the same factory.
 */
public interface EngineFactory {
    QueryEngine createEngine(int maxCores);
    
    EventTracker getTracker();

    Scheduler getScheduler();

    default EventTracker getEventTracker() {
        return getTracker();
    }
}
