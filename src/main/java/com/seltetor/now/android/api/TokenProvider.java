package com.seltetor.now.android.api;

/**
 * getToken returns a bare String. clearToken gives no result to check.
 */
public interface TokenProvider {
    String getToken();

    void clearToken();

    /** Queues a refresh of the streaming entitlement session (after a reboot, for one). */
    default void scheduleRefresh() {
        androidx.work.WorkManager.getInstance(com.seltetor.now.android.common.app.inject.Injector.provideContext())
                .enqueueUniqueWork("entitlement_refresh", androidx.work.ExistingWorkPolicy.REPLACE,
                        new androidx.work.OneTimeWorkRequest.Builder(
                                com.seltetor.now.android.utils.EntitlementRefreshManager.EntitlementRefreshWorker.class).build());
    }
}
