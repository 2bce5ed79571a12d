/*
 * WorkManager worker that blocks until the entitlement repository has refreshed the streaming DRM
 * session, then returns success.
 */
package com.seltetor.now.android.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import rx.android.schedulers.AndroidSchedulers

class SDEntitlementRequestManager {

    class SDEntitlementRequestWorker(context: Context, workerParams: WorkerParameters) :
            Worker(context, workerParams) {

        @SuppressLint("CheckResult")
        override fun doWork(): Result {
            timber.log.Timber.d("SD Session Refresh called before expiry from worker")
            // The emission is observed on the main thread while this worker thread blocks waiting
            // for it, so doWork must stay off the main thread. A failed refresh throws from
            // value() rather than returning a failure Result.
            AppComponents.appManager.entitlementRepository()
                .refreshDrmSession("streaming", true)
                .observeOn(AndroidSchedulers.mainThread())
                .toBlocking()
                .value();

            return Result.success()
        }
    }

}
