/*
 * Declares how an error entity is recorded: success is Right(Unit) and anything else is a Left
 * result. The companion's create builds the ErrorRecorderImpl that does the work.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.config.ConfigSource
import com.welredor.android.internal.errorreport.dao.ErrorReportDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

internal interface ErrorRecorder {

    suspend fun recordError(error: ErrorEntity): Either<ErrorRecordResult, Unit>

    /**
     * ErrorRecordSkipped means the store declined the error without throwing, while Other wraps
     * whatever was thrown.
     */
    sealed class ErrorRecordResult {
        object ErrorRecordSkipped : ErrorRecordResult()
        data class Other(val e: Throwable) : ErrorRecordResult()
    }

    companion object {
        fun create(
            errorDao: ErrorReportDao,
            configProvider: ConfigSource,
            currentTimeFunc: () -> Long
        ): ErrorRecorder = ErrorRecorderImpl(errorDao, configProvider, currentTimeFunc)
    }
}
