/*
 * Turns app events into WorkManager requests. Each schedule function builds a request for one
 * worker class, usually requiring a connected network and using exponential backoff, and then
 * enqueues it. Most use a unique name with REPLACE, so scheduling again cancels the pending or
 * running request and starts it over. Callers reach these either through the singleton instance,
 * whose methods only forward to the companion functions, or through the companion directly. Input
 * values travel to the workers as Data entries under fixed string keys.
 */
package com.seltetor.now.android.repository.worker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.seltetor.now.android.common.app.inject.Injector

import java.io.File
import java.util.concurrent.TimeUnit

import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime

class WorkScheduler {

    // The names other callers schedule by, as WorkScheduler.instance.x().

    fun scheduleMenuRefresh() = scheduleMenuSync()

    /**
     * Forwards both values unchanged; delayTimeParam is taken as milliseconds there.
     */
    fun scheduleDeviceRemoval(deviceId: String, delayTimeParam: Int) = scheduleDeviceDeregister(deviceId, delayTimeParam)

    fun scheduleBookmarkSyncWork(videoId: String, genRef: String, timeInSeconds: Long) =
        scheduleBookmarkSync(videoId, genRef, timeInSeconds)

    /**
     * Deletes nothing itself; it enqueues a removal request that runs once a network connection is
     * available.
     */
    fun deleteFolder(downloadFile: File) = scheduleFileRemoval(downloadFile)

    fun scheduleExpiryAlarm(endDate: ZonedDateTime?, contentId: String?) = scheduleExpiredContentRemoval(endDate, contentId)

    /** After a reboot: the reminder alarms, which the system dropped. */
    fun scheduleWork() = scheduleReminderAlarms()

    /** After a reboot: the periodic TV recommendations. */
    fun schedulePeriodicWork() = scheduleTvRecommendations()

    companion object {

        // @JvmField exposes instance as a static field, so Java callers can read
        // WorkScheduler.instance without a getter.
        @JvmField
        val instance = WorkScheduler()

        // Same as scheduleBookmarkSync, offered under a second name on the companion.
        fun enqueueBookmarkSync(videoId: String, genRef: String, timeInSeconds: Long) =
            scheduleBookmarkSync(videoId, genRef, timeInSeconds)

        // Resolves WorkManager from the injected application context on every call;
        // WorkManager.getInstance returns the same process-wide instance each time.
        fun getWorkManager(): WorkManager {
            return WorkManager.getInstance(Injector.provideContext())
        }

        // Does nothing on non-TV devices or when the user has disabled recommendations, and in
        // that case it leaves any already enqueued periodic request in place.
        fun scheduleTvRecommendations() {
            // Editorial work manager
            if (app.network.di.NetworkModule.provideDeviceInfoService().isAndroidTv() &&
                !app.network.di.NetworkModule.provideSettingsRepository().isTvRecommendationsDisabled()
            ) {

                // uses the higher of the server interval and 15 minutes
                val recommendationTime = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS.coerceAtLeast(
                    app.network.di.NetworkModule.provideSettingsRepository().getTvRecommendationInterval().toMillis()
                )
                // A server interval of 1 h gives 1 h. An interval of 5 min is raised to 15 min,
                // the WorkManager minimum.
                val tvRecommendationRequest =
                    PeriodicWorkRequest.Builder(
                        TvRecommendationsWorker::class.java, recommendationTime,
                        TimeUnit.MILLISECONDS
                    )
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        )
                        .build()

                // This is the unique name TvRecommendationsWorker cancels on a 401. REPLACE drops
                // any existing periodic request, so a changed server interval takes effect, but
                // the period also restarts on every call.
                getWorkManager().enqueueUniquePeriodicWork(
                    "tv_recommendation_work", ExistingPeriodicWorkPolicy.REPLACE,
                    tvRecommendationRequest
                )
            }
        }

        // A run that returns retry is tried again after 10 s, then about 20 s, 40 s and so on
        // under the exponential policy, up to WorkManager's maximum backoff.
        fun scheduleAdditionalUserInfo() {
            val uniqueWorkName = "additional_user_info_work"

            val requestAdditionalUserInfo = OneTimeWorkRequest.Builder(
                AdditionalUserInfoWorker::class.java
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                .build()

            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                requestAdditionalUserInfo
            )
        }

        fun scheduleDeviceDeregister(deviceId: String, delayTimeParam: Int) {
            // The single unique name means a second call replaces a pending deregistration, even
            // one for a different device id.
            val uniqueWorkName = "deregister_old_device_id"
            val data: Data = Data.Builder()
                .putString("device_id", deviceId)
                .putInt("delay_time_param", delayTimeParam)
                .build()
            // delayTimeParam is both the initial delay in milliseconds and an input value; for
            // example, 5000 holds the request for at least five seconds before it can run.
            val deregisterOldDeviceId =
                OneTimeWorkRequest.Builder(DeviceDeregisterWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setInputData(data)
                    .setInitialDelay(delayTimeParam.toLong(), TimeUnit.MILLISECONDS)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .build()
            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                deregisterOldDeviceId
            )
        }

        fun scheduleBookmarkSync(videoId: String, genRef: String, timeInSeconds: Long) {
            val data: Data = Data.Builder()
                .putString("video_id", videoId)
                .putString("genref", genRef)
                .putLong("position_in_seconds", timeInSeconds)
                .build()
            // Each video gets its own unique name, "bookmark_sync" plus the id. A new position for
            // the same video replaces the pending one, so only the latest position is sent, while
            // different videos sync independently; an empty id falls back to the bare name.
            var uniqueWorkName = "bookmark_sync"
            if (videoId.length > 0) {
                uniqueWorkName += videoId
            }
            // The "bookmark_sync" tag is shared by every video's request, so all pending bookmark
            // syncs can be observed or cancelled together by tag.
            val continuationBookmarkSync = OneTimeWorkRequest.Builder(
                BookmarkSyncWorker::class.java
            )
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                .addTag("bookmark_sync")
                .build()
            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                continuationBookmarkSync
            )
        }

        // Uses plain enqueue rather than unique work, so each call adds another request, even for
        // the same path; the file travels as its path string.
        fun scheduleFileRemoval(downloadFile: File) {
            val data: Data = Data.Builder()
                .putString("download_file_path", downloadFile.toString())
                .build()
            val removeDownloadedFile =
                OneTimeWorkRequest.Builder(DownloadFileRemovalWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .addTag("download_file_removal")
                    .build()
            getWorkManager().enqueue(removeDownloadedFile)
        }

        // Reminder alarms, the menu sync and additional user info each have one fixed unique name,
        // so repeated calls collapse into a single pending request.
        fun scheduleReminderAlarms() {
            val uniqueWorkName = "set_alarms_work"
            val requestReminderAlarms =
                OneTimeWorkRequest.Builder(SetAlarmsForRemindersWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .build()
            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                requestReminderAlarms
            )
        }

        // The delay is the time from now until endDate: an end two hours away gives 7,200,000 ms,
        // and a null endDate gives 10 s. The name is unique per content id, with a null or empty
        // id falling back to the bare name. Unlike the other requests, this one has no network
        // constraint and no backoff.
        fun scheduleExpiredContentRemoval(endDate: ZonedDateTime?, contentId: String?) {
            var uniqueWorkName = "expired_content_removal"
            if (!contentId.isNullOrEmpty()) {
                uniqueWorkName += contentId
            }
            val continuationExpContentRemoval = OneTimeWorkRequest.Builder(
                ExpiredContentRemovalWorker::class.java
            )
                .setInitialDelay(
                    if (endDate == null) 10000L else Duration.between(ZonedDateTime.now(), endDate).toMillis(),
                    TimeUnit.MILLISECONDS
                )
                .build()
            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                continuationExpContentRemoval
            )
        }

        // Reached through scheduleMenuRefresh on the instance; a call while a sync is pending or
        // running replaces it, so the sync starts over from the beginning.
        fun scheduleMenuSync() {
            val uniqueWorkName = "menu_refresh_work"
            val requestMenuSync =
                OneTimeWorkRequest.Builder(MenuSyncWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .build()
            getWorkManager().enqueueUniqueWork(
                uniqueWorkName, ExistingWorkPolicy.REPLACE,
                requestMenuSync
            )
        }
    }
}
