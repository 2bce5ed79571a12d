/*
 * Fetches additional user info for a logged-in user, blocking the worker thread on an RxJava 1
 * Single until it answers. The returned value is discarded, and any exception turns into a failed
 * result.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import rx.schedulers.Schedulers

class AdditionalUserInfoWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        timber.log.Timber.i("AdditionalUserInfoWorker running")

        val appManager = AppComponents.getAppManager()
        if (!appManager.sessionManager.isLoggedIn) {
            timber.log.Timber
                    .i("Not logged in, cancelling this worker run")
            // A logged-out user is reported as success, not failure, so the skipped run counts as
            // finished.
            return androidx.work.ListenableWorker.Result.success()
        }

        try {
            val sessionManager = appManager.userDeviceApi
            // value() blocks until the Single emits and rethrows its error, which the catch below
            // turns into failure().
            sessionManager
                    .getAdditionalUserInfo()
                    .subscribeOn(Schedulers.io())
                    .toBlocking()
                    .value()

        } catch (e: Exception) {
            timber.log.Timber.e(e, "AdditionalUserInfoWorker error")
            return androidx.work.ListenableWorker.Result.failure()
        }

        return androidx.work.ListenableWorker.Result.success()
    }
}
