/*
 * Stores an error entity after pruning old rows by the SDK configuration's retention age and count
 * limit. The outcome is reported as an Either instead of being thrown.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import arrow.core.flatMap
import com.welredor.android.config.ConfigSource
import com.welredor.android.internal.errorreporting.ErrorRecorder.ErrorRecordResult
import com.welredor.android.internal.errorreport.dao.ErrorReportDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import kotlinx.coroutines.rx2.awaitFirstOrElse
import java.util.Date
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

internal class ErrorRecorderImpl(
    private val errorDao: ErrorReportDao,
    private val configProvider: ConfigSource,
    private val currentTimeFunc: () -> Long
) : ErrorRecorder {

    override suspend fun recordError(error: ErrorEntity): Either<ErrorRecordResult, Unit> {
        val result = Either.catch {

            // Only the first emitted configuration is used. An empty source throws here, and
            // Either.catch turns that into ErrorRecordResult.Other.
            val config =
                configProvider.observeConfiguration().awaitFirstOrElse {
                    throw NoSuchElementException("Missing SDK configuration")
                }

            // The cutoff is now minus the retention in milliseconds. With errorRetentionSeconds
            // 3600 and a current time of 10,000,000 ms, before is Date(6,400,000).
            errorDao.pruneAndInsert(
                errorEntity = error,
                before = Date(currentTimeFunc() - TimeUnit.MILLISECONDS.convert(config.errorRetentionSeconds, TimeUnit.SECONDS)),
                maxItems = config.errorCountLimit
            )
        }

        // Thrown failures become Other, and a call that returned normally can still end as
        // ErrorRecordSkipped.
        return result
            .mapLeft(ErrorRecordResult::Other)
            .flatMap {
                // A null id means the error was not stored
                when {
                    it == null -> Either.left(ErrorRecordResult.ErrorRecordSkipped)
                    else -> Either.right(Unit)
                }
            }
    }
}
