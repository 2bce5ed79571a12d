/*
 * Uploads stored error rows to the reporting API while the device is online. Connectivity updates
 * become a connected flag, and each switch to connected starts reading unpublished rows from the
 * DAO and sending one request per row through report. A row is marked published after a successful
 * upload or a client-error response, other failures are swallowed so it stays unpublished, and
 * going offline disposes the running upload.
 */
package com.welredor.android.reporting

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.reporting.storage.ErrorDao
import com.welredor.android.error.ErrorEntity
import com.welredor.android.storage.HttpErrorLogger
import com.welredor.android.storage.log
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.HttpException

internal class ErrorPublisher(
    private val api: ErrorApi,
    private val dao: ErrorDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * distinctUntilChanged keeps repeated connected statuses from restarting the upload, and
     * switchMapCompletable disposes a running upload once the flag turns false.
     */
    fun start(): Completable =
        networkConnectivityProvider.observeNetworkConnectivity()
            .map { it != NetworkConnectivityProvider.ConnectivityStatus.NOT_CONNECTED }
            .distinctUntilChanged()
            .switchMapCompletable { connected ->
                if (connected) {
                    publishErrors()
                } else {
                    Completable.complete()
                }
            }

    private fun publishErrors(): Completable {
        val errors = dao.unpublishedErrors
            .onErrorResumeNext { t: Throwable ->
                // Account for DB too long issues
                if (t is SQLiteBlobTooBigException) {
                    // A row too large to read breaks the query, so the whole table is cleared and
                    // the stream ends instead of failing start.
                    dao.deleteAll()
                    Flowable.empty<List<ErrorEntity>>()
                } else {
                    Flowable.error<List<ErrorEntity>>(t)
                }
            }
            .onBackpressureLatest()
            .filter { it.isNotEmpty() }
            .log(logger, "Attempting to publish errors")

        // Lists are handled one at a time (max concurrency 1), and onBackpressureLatest keeps only
        // the newest list waiting while a batch runs; rows inside one list are reported
        // concurrently.
        return errors
            .flatMapCompletable({ unpublishedErrors ->
                Observable.fromIterable(unpublishedErrors)
                    .flatMapCompletable { report(it) }
            }, false, 1)
    }

    private fun report(error: ErrorEntity): Completable =
        api.reportError(error.toReportErrorBody())
            .toSingleDefault(true)
            .compose(networkErrorHandler.handleNetworkError())
            .ignoreElement()
            .onErrorResumeNext { t: Throwable ->
                if (t is HttpException && HttpErrorLogger.isClientError(t.code())) {
                    // A 4xx response is treated as final, so the row is marked published and not
                    // sent again; the error still passes on and is swallowed below.
                    dao.markPublished(error.id)
                }
                Completable.error(t)
            }
            .doOnComplete {
                dao.markPublished(error.id)
            }
            .onErrorComplete()

    private fun ErrorEntity.toReportErrorBody(): ReportErrorBody =
        ReportErrorBody(
            version,
            errorMessage,
            userAgent,
            url,
            domain,
            stackTrace,
            title,
            userId
        )
}
