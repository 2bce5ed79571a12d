/*
 * Clears old reminders and then reschedules the reminder alarms, reporting failure if either step
 * throws.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.utils.ReminderManager

class SetAlarmsForRemindersWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            // Deletion runs first, so if it throws, rescheduleAllOnBoot is never reached and the
            // run fails.
            ReminderManager.deleteOldReminders(applicationContext)
            ReminderManager.rescheduleAllOnBoot(applicationContext)
            return androidx.work.ListenableWorker.Result.success()
        } catch (e: Exception) {
            timber.log.Timber
                    .e(e, "SetAlarmsForRemindersWorker error")
            return androidx.work.ListenableWorker.Result.failure()
        }
    }
}
