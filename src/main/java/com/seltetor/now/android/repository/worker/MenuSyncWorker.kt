/*
 * Refreshes genre status through the menu repository on each run, blocking the worker thread until
 * the RxJava 1 stream finishes.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import rx.schedulers.Schedulers

class MenuSyncWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        timber.log.Timber.i("MenuSyncWorker running")

        try {
            // toBlocking().subscribe() ignores the emitted values, waits for the terminal event
            // and rethrows an error, which the catch turns into failure().
            AppComponents.getAppManager()
                    .createMenuRepository()
                    .getGenreStatus()
                    .subscribeOn(Schedulers.io())
                    .toBlocking()
                    .subscribe()

        } catch (e: Exception) {
            timber.log.Timber.e(e, "MenuSyncWorker error")
            return androidx.work.ListenableWorker.Result.failure()
        }

        return androidx.work.ListenableWorker.Result.success()
    }
}
