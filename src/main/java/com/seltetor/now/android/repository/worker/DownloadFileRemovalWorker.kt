/*
 * Deletes a download folder named in the work input and logs whether deletion happened. Only an
 * exception marks the run as failed.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.utils.FileUtils
import java.io.File

class DownloadFileRemovalWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {
    override fun doWork(): Result {
        timber.log.Timber.i("DownloadFileRemovalWork")
        return try {
            // When download_file_path is missing, the elvis returns success from doWork directly
            // and nothing is deleted.
            val downloadFolderPath = inputData.getString("download_file_path")
                    ?: return androidx.work.ListenableWorker.Result.success()
            // A false result is only logged, and the run still reports success.
            val deleted = FileUtils.deleteRecursively(File(downloadFolderPath))
            timber.log.Timber
                    .i("Download folder removal result: %s", deleted)
            androidx.work.ListenableWorker.Result.success()
        } catch (ex: Exception) {
            timber.log.Timber.e(ex, "Download folder removal failed")
            androidx.work.ListenableWorker.Result.failure()
        }
    }

}
