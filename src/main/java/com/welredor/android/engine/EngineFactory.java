package com.welredor.android.engine;

import g.b.y;

/**
 * createEngine takes maxCores as an int; the tracker and scheduler come from the same factory.
 */
public interface EngineFactory {
    QueryEngine createEngine(int maxCores);
    
    EventTracker getTracker();

    y getScheduler();
}
