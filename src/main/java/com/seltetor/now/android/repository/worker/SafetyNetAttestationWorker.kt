/*
 * Runs the settings store's attestation once per run and blocks until it answers. The answer is
 * discarded, and only an exception makes the run fail.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import rx.schedulers.Schedulers

class SafetyNetAttestationWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        timber.log.Timber.i("SafetyNetAttestationWorker running")

        try {
            // value() blocks on the io-scheduled Single and rethrows its error into the catch
            // below.
            AppComponents.getAppManager()
                    .settingsStore
                    .performAttestation()
                    .subscribeOn(Schedulers.io())
                    .toBlocking()
                    .value()

        } catch (e: Exception) {
            timber.log.Timber.e(e, "SafetyNetAttestationWorker error")
            return androidx.work.ListenableWorker.Result.failure()
        }

        return androidx.work.ListenableWorker.Result.success()
    }
}
