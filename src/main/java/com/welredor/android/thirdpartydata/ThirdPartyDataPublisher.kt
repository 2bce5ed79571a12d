/*
 * Uploads stored third-party data usages while the device is online and deletes each one once the
 * upload succeeds or the server rejects it. Each change in the connected flag starts a sync or
 * cancels it. Going offline switches to a never-ending placeholder, which disposes any upload
 * still running. Each list of usages is split into one upload per usage, and each upload ends its
 * own errors so that one failure does not stop the others.
 */
package com.welredor.android.thirdpartydata

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.HttpErrorLogger
import com.welredor.android.storage.logErrors
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import com.welredor.android.usage.tpd.TpdUsageDao
import com.welredor.android.thirdpartydata.db.model.PendingUsage
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException

internal class ThirdPartyDataPublisher(
    private val api: ThirdPartyDataApi,
    private val dao: TpdUsageDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    fun publishWhenOnline(): Completable {
        // Every status except NOT_CONNECTED maps to true, so distinctUntilChanged keeps a switch
        // between two connected kinds from restarting a running sync.
        return networkConnectivityProvider
            .observeNetworkConnectivity()
            .map(::isConnected)
            .distinctUntilChanged()
            .switchMapCompletable(::onConnectionChanged)
    }

    private fun isConnected(status: NetworkConnectivityProvider.ConnectivityStatus) =
        status != NetworkConnectivityProvider.ConnectivityStatus.NOT_CONNECTED

    private fun onConnectionChanged(connected: Boolean): Completable = when {
        connected -> syncUsages()
        else -> Completable.never()
    }

    /**
     * Only non-empty lists are published, and each list that is read starts a new round of
     * uploads.
     */
    private fun syncUsages() = dao
        .getUsages()
        .doOnError(::onUsagesError)
        .onErrorResumeNext(::mapUsageError)
        .filter(::hasUsages)
        .logErrors(logger, "Attempting to publish usages")
        .flatMapCompletable(::publishUsages)

    // Stored usages too large to be read are cleared
    private fun onUsagesError(e: Throwable) {
        if (e is SQLiteBlobTooBigException) dao.clear()
    }

    /**
     * After the table is cleared, resuming with an empty stream completes this sync, so nothing
     * more is published until the flag next turns true. Other errors pass downstream.
     */
    private fun mapUsageError(e: Throwable) =
        if (e is SQLiteBlobTooBigException) Flowable.empty<List<PendingUsage>>() else Flowable.error(e)

    private fun hasUsages(usages: List<PendingUsage>) = usages.isNotEmpty()

    /**
     * flatMapCompletable runs the uploads of one list at the same time, and the list completes
     * once every upload has ended.
     */
    private fun publishUsages(usages: List<PendingUsage>) = Observable
        .fromIterable(usages)
        .flatMapCompletable(::publishUsage)

    private fun publishUsage(usage: PendingUsage) = sendUsage(usage)

    /**
     * toSingleDefault makes the upload a Single so that retryPolicy() can be composed onto it. The
     * row is deleted only after that step, either on success or on a client-error rejection.
     * onErrorComplete ends any failure that remains, so sibling uploads carry on.
     */
    private fun sendUsage(usage: PendingUsage) =
        Single
            .fromCallable { toUsageBody(usage) }
            .flatMapCompletable(::sendUsageBody)
            .toSingleDefault(true)
            .compose(networkErrorHandler.retryPolicy())
            .ignoreElement()
            .doOnError { deleteIfRejected(usage, it) }
            .doOnComplete { removeUsage(usage) }
            .compose(networkErrorHandler.retryOnFailure { "Error publishing tpd usage: $usage" })
            .onErrorComplete()

    private fun toUsageBody(usage: PendingUsage) =
        UsageBodyMapper.map(usage)

    private fun sendUsageBody(body: ThirdPartyDataUsageBody) =
        api.reportUsage(body)

    private fun removeUsage(usage: PendingUsage) {
        dao.delete(usage)
    }

    private fun deleteIfRejected(usage: PendingUsage, e: Throwable) {
        // Rejected usages are dropped so that they are not sent again. Other failures, such as
        // network errors, leave the row for a later sync.
        if (e is HttpException && HttpErrorLogger.isClientError(e.code())) {
            dao.delete(usage)
        }
    }

    private object UsageBodyMapper {

        fun map(usage: PendingUsage) = usage.buildBody()

        private fun PendingUsage.buildBody() = ThirdPartyDataUsageBody(
            userId = userId,
            timestamp = time,
            queryUsage = queryUsages
        )
    }
}
