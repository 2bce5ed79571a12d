/*
 * Collects Widevine device info in a one-time background job and stores a readable version of it
 * as the error report details.
 */
package com.seltetor.now.android.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import deviceinfo.repo.DeviceInfoRepository
import com.seltetor.now.android.common.ErrorReport

object WidevineInfoManager {

    class WidevineInfoWorkerClass(context: Context, workerParams: WorkerParameters) :
            Worker(context, workerParams) {


        @SuppressLint("CheckResult")
        override fun doWork(): Result {

            try {
                val items = DeviceInfoRepository.getInstance(applicationContext).collectWidevineInfo()

                // Only the first item is used. A null or empty result leaves the details
                // untouched, and the job still succeeds.
                if (items != null && items.isNotEmpty()) {
                    var detailToSend: String

                    if (items[0].toString().contains("widevine_properties:")) {
                        // Relabels the prefix and removes the space before every " vendor", e.g.
                        // "widevine_properties: vendor=X" becomes "Widevine
                        // properties:\nvendor=X".
                        detailToSend = items[0].toString().replace("widevine_properties:", "Widevine properties:\n")
                        if (detailToSend.contains(" vendor"))
                            detailToSend = detailToSend.replace(" vendor", "vendor")
                    } else {
                        detailToSend = items[0].toString()
                    }

                    ErrorReport.getInstance().setDetails(detailToSend)
                }
            } catch (e: Exception) {
                // Any exception while collecting or formatting ends the job as failed, with no
                // retry requested.
                return Result.failure()
            }

            return Result.success()
        }
    }

    @JvmStatic
    fun scheduleWidevineInfo(context: Context) {
        try {
            // Each call enqueues a new, non-unique request, so repeated calls queue repeated
            // collections. Errors while building or enqueueing are logged, not thrown.
            val widevineInfoWorker = OneTimeWorkRequest.Builder(WidevineInfoWorkerClass::class.java).build()
            WorkManager.getInstance(context).enqueue(widevineInfoWorker)
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }
}
