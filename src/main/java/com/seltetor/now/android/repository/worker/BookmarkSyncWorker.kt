/*
 * Saves one bookmark taken from the work input through the save-bookmark repository, blocking
 * until the save completes, then logs the saved values.
 */
package com.seltetor.now.android.repository.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.seltetor.now.android.AppComponents
import io.reactivex.schedulers.Schedulers

class BookmarkSyncWorker(context: Context, workerParams: WorkerParameters) :
        androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {
        timber.log.Timber.i("BookmarkSyncWork running")

        val videoId = inputData.getString("video_id")
        val genref = inputData.getString("genref")
        val position = inputData.getLong("position_in_seconds", 0L)
        // A missing position_in_seconds reads as 0 and is skipped, as is a real position of 0.
        // There is no catch here, so an error from blockingGet propagates out of doWork and the
        // debug log is not written.
        if (position != 0L) {
            // Blocks until the bookmark has been saved
            val repo = AppComponents.getAppManager().createSaveBookmarkRepository()
            repo.getBookmark(videoId, genref, position).subscribeOn(Schedulers.io())
                    .blockingGet()
            timber.log.Timber
                    .d("BOOKMARK [video: %s, genRef: %s, pos: %s]", videoId, genref, position)
        }

        return androidx.work.ListenableWorker.Result.success()
    }
}
