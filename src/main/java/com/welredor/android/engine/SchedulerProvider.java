package com.welredor.android.engine;

import g.b.y;

/**
 * Exposes the y scheduler that callers hand their work to.
 */
public interface SchedulerProvider {
    y getScheduler();
}
