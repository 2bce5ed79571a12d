package com.welredor.android.state;

import com.welredor.android.engine.SchedulerProvider;
import com.welredor.android.engine.EngineSyncHandle;
import com.welredor.android.engine.SyncStateSource;

import io.reactivex.Completable;

/**
 * Starts sync between a sink and a source on the scheduler provider, returning a Completable.
 */
public interface StateStoreFactory {
    Completable startSync(EngineSyncHandle stateProcessor, SyncStateSource stateProvider, SchedulerProvider schedulerProvider);
}
