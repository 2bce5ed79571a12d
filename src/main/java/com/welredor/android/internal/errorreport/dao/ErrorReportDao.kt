/*
 * Stores error reports under a cap: pruneAndInsert deletes entries before a cutoff, then inserts
 * only while the count before that cutoff is below maxItems; observeAll streams the rows.
 */
package com.welredor.android.internal.errorreport.dao

import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import java.util.Date
import kotlinx.coroutines.flow.Flow

internal abstract class ErrorReportDao {
    open suspend fun pruneAndInsert(errorEntity: ErrorEntity, before: Date, maxItems: Int): Long? {
        deleteBefore(before)

        // A null result, instead of a row id, tells the caller the entity was not inserted.
        return if (countBefore(before) < maxItems) {
            insert(errorEntity)
        } else {
            null
        }
    }

    abstract fun observeAll(): Flow<List<ErrorEntity>>

    protected abstract suspend fun countBefore(before: Date): Int

    protected abstract suspend fun deleteBefore(before: Date)

    protected abstract suspend fun insert(errorReportEntity: ErrorEntity): Long

    abstract suspend fun deleteByIds(vararg ids: Long)
}
