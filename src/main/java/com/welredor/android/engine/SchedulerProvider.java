package com.welredor.android.engine;

import io.reactivex.Scheduler;

/**
 * Exposes the y scheduler that callers hand their work to.
 */
public interface SchedulerProvider {
    Scheduler getScheduler();
}
