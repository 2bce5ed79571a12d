/*
 * Uploads stored error reports and removes them locally once the server has handled them. publish
 * collects the DAO's observed lists of error entities through ErrorsFlow, which drops empty lists.
 * ErrorSender then passes each remaining list to sendBatch as one request. A batch's rows are
 * deleted after a successful response or a client-error HTTP response, and any other failure keeps
 * them stored.
 */
package com.welredor.android.internal.errorreporting

import com.welredor.android.internal.errorreporting.api.ErrorsApi
import com.welredor.android.internal.errorreport.dao.ErrorReportDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.HttpErrorLogger
import com.welredor.android.storage.logFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.HttpException
import java.util.concurrent.CancellationException

internal class ErrorPublisher(
    private val dao: ErrorReportDao,
    private val api: ErrorsApi,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * Runs until the observed flow completes or fails. Failures other than cancellation are only
     * logged, so callers never see them.
     */
    suspend fun publish() {
        try {
            dao.observeAll()
                .let { ErrorsFlow(it) }
                .logFlow(logger, "Attempting to publish errors")
                .collect(ErrorSender())
        } catch (e: Exception) {
            if (e !is CancellationException) logger.d(e, ErrorPublishMessage)
        }
    }

    /**
     * Every exception is caught here, so one failed batch never ends the collection in publish.
     */
    private suspend fun ErrorPublisher.sendBatch(errors: List<ErrorEntity>) {
        try {
            val response = networkErrorHandler.retrying {
                api.reportError(errors.map(ErrorEntity::toErrorReportBody))
            }
            if (response.isSuccessful) {
                dao.deleteByIds(*errors.map(ErrorEntity::id).toLongArray())
            } else {
                throw HttpException(response)
            }
        } catch (e: Throwable) {
            // A client-error response also deletes the rows, so a batch the server refuses is
            // dropped rather than resent. Other failures leave the rows for a later attempt.
            if (e is HttpException && HttpErrorLogger.isClientError(e.code())) {
                dao.deleteByIds(*errors.map(ErrorEntity::id).toLongArray())
            }
        }
    }

    /**
     * This is an inner class so that emit can reach the enclosing publisher's sendBatch, DAO and
     * API.
     */
    private inner class ErrorSender : FlowCollector<List<ErrorEntity>> {
        override suspend fun emit(value: List<ErrorEntity>) {
            sendBatch(value)
        }

    }

    private class ErrorsFlow(private val flow: Flow<List<ErrorEntity>>) : Flow<List<ErrorEntity>> {
        override suspend fun collect(collector: FlowCollector<List<ErrorEntity>>) {
            flow.collect(ErrorsFlowCollector(collector))
        }

        private class ErrorsFlowCollector(
            private val collector: FlowCollector<List<ErrorEntity>>
        ) : FlowCollector<List<ErrorEntity>> {
            override suspend fun emit(value: List<ErrorEntity>) {
                // Empty lists are skipped so no request is made when there is nothing to send.
                if (value.isNotEmpty()) collector.emit(value)
            }
        }

    }

    private object ErrorPublishMessage : () -> String {
        override fun invoke(): String = "Error publishing errors"
    }
}
