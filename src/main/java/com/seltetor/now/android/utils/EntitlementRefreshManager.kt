/*
 * Background worker that refreshes the streaming DRM session through the entitlement repository
 * and waits for the refresh to finish before reporting success.
 */
package com.seltetor.now.android.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import rx.android.schedulers.AndroidSchedulers

class EntitlementRefreshManager {

    class EntitlementRefreshWorker(context: Context, workerParams: WorkerParameters) :
            Worker(context, workerParams) {

        @SuppressLint("CheckResult")
        override fun doWork(): Result {

            timber.log.Timber.d("Session Refresh called before expiry from worker")
            // toBlocking waits on the worker thread for a value delivered on the main thread, so
            // this must never run on the main thread. An error from the refresh is thrown out of
            // doWork and is not turned into a Result.
            AppComponents.appManager.entitlementRepository().refreshDrmSession("streaming", true)
                .observeOn(AndroidSchedulers.mainThread()).toBlocking().value();

            return Result.success()
        }
    }
}
