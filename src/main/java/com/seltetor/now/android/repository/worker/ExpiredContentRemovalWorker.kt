/*
 * Walks the downloads the store marks for sync and handles each one by its DownloadUtils status.
 * Statuses 2 and 3 remove the download from the store and end its tracking, while any other status
 * schedules an alarm for it. The two removal branches differ in the event tracked, EXPIRED or
 * DELETEWITHOUTWATCHING, and in whether that event is sent before or after stopTracking. The run
 * reports success once the whole list has been handled.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.analytics.tracking.DownloadEvent
import com.seltetor.now.android.utils.DownloadUtils

class ExpiredContentRemovalWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {
    override fun doWork(): Result {
        timber.log.Timber.i("ExpiredContentRemovalWork running")

        val appManager = AppComponents.getAppManager()

        val downloadStore = appManager.createDownloadStore()
        val downloads = downloadStore.downloadsToSync

        // Null and empty lists both end the run early as success.
        if (downloads == null || downloads.size == 0) {
            timber.log.Timber.d("Download cursor is null, nothing to do.")
            return androidx.work.ListenableWorker.Result.success()
        }

        // Despite its name, this object comes from createDownloadUtils and is used only to
        // schedule alarms in the last branch.
        val secureStore = appManager.createDownloadUtils()
        for (download in downloads) {
            val downloadStatus = DownloadUtils.getDownloadStatus(download)
            when (downloadStatus) {

                // Here the download event is tracked before stopTracking, the reverse of the order
                // in the branch for status 3.
                2 -> {
                    timber.log.Timber
                            .d(
                                    "Item either expired or watched, and 48 hours have gone by. Adding item to be deleted: %s",
                                    download
                            )

                    downloadStore.removeDownload(download)
                    AppComponents.getAppManager()
                            .requireTrackingManager()
                            .trackDownloadEvent(DownloadEvent.EXPIRED, download, "")
                    AppComponents.getAppManager()
                            .requireTrackingManager()
                            .stopTracking(download.videoMetadata.mediaId)
                }

                3 -> {
                    timber.log.Timber
                            .d("Adding item to be deleted: %s", download)

                    downloadStore.removeDownload(download)
                    AppComponents.getAppManager()
                            .requireTrackingManager()
                            .stopTracking(download.videoMetadata.mediaId)
                    AppComponents.getAppManager()
                            .requireTrackingManager()
                            .trackDownloadEvent(DownloadEvent.DELETEWITHOUTWATCHING, download, "")
                }

                else -> {
                    // Every status other than 2 and 3 lands here, so the download stays in the
                    // store and only gets an alarm.
                    timber.log.Timber
                            .d(
                                    "Setting Alarm for item that is not expired yet: %s",
                                    download
                            )
                    secureStore.scheduleAlarm(download)
                }
            }
        }
        return androidx.work.ListenableWorker.Result.success()
    }
}
