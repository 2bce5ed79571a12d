/*
 * Sends a call for an old device id without waiting for the answer. doWork subscribes with
 * UnregisterDeviceSubscriber, parks the subscription on the app manager and reports success
 * straight away. The subscriber clears that subscription on either outcome. On error it schedules
 * another run through WorkScheduler with a larger delay, so repeats come from rescheduling rather
 * than from the worker's own result.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.model.UserDevice
import okhttp3.ResponseBody
import retrofit2.Response
import rx.SingleSubscriber

class DeviceDeregisterWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        val delayTimeParam = inputData.getInt("delay_time_param", 0)
        val deviceId = inputData.getString("device_id")
        // A null or empty device_id ends the run as success with no call made.
        return if (deviceId != null && deviceId.isNotEmpty()) {
            val userDeviceApi = AppComponents.getAppManager().userDeviceApi
            timber.log.Timber.d(
                    "doWork - de-registering old device id: %s",
                    deviceId
            )
            // The call goes through registerDevice with a UserDevice wrapping the id. doWork does
            // not wait for it, so the success it returns says nothing about the outcome.
            val subscription = userDeviceApi.registerDevice(UserDevice(deviceId))
                    .subscribe(UnregisterDeviceSubscriber(deviceId, delayTimeParam))
            AppComponents.getAppManager().setSubscription(subscription)
            androidx.work.ListenableWorker.Result.success()
        } else {
            timber.log.Timber.d("doWork - not de-registering empty old device id")
            androidx.work.ListenableWorker.Result.success()
        }
    }

    private class UnregisterDeviceSubscriber constructor(
        private val deviceId: String,
        private val delayTime: Int
    ) : SingleSubscriber<Response<ResponseBody>>() {
        override fun onError(error: Throwable) {
            timber.log.Timber
                    .e(error, "Failed to unregister device. Rescheduling...")
            // The next delay is (delayTime + 3000) squared, so from 0 it is 9,000,000. If that
            // value comes back as delayTime, (9,003,000)² exceeds Int range and Double.toInt()
            // saturates at 2,147,483,647.
            WorkScheduler.scheduleDeviceDeregister(
                    deviceId,
                    Math.pow((delayTime + 3000).toDouble(), 2.0).toInt()
            )
            // Cleared on both paths so the app manager no longer holds a finished subscription.
            AppComponents.getAppManager().setSubscription(null)
        }

        override fun onSuccess(response: Response<ResponseBody>?) {
            timber.log.Timber.d("onSuccess unregistering device. Not rescheduling")
            AppComponents.getAppManager().setSubscription(null)

        }
    }
}
