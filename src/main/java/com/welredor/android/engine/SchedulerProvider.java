package com.welredor.android.engine;

import io.reactivex.Scheduler;

/**
 * Exposes the Scheduler that callers hand their work to.
 */
public interface SchedulerProvider {
    Scheduler getScheduler();
}
