/*
 * Logs each list the flow emits at debug level, as a header line and then one line per item, and
 * passes the list on unchanged.
 */
package com.welredor.android.storage

import com.welredor.android.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal fun <T> Flow<List<T>>.logFlow(logger: Logger, header: String): Flow<List<T>> =
    onEach {
        logger.logDebug { "$header:" }
        it.forEach { item ->
            logger.logDebug { "$item" }
        }
    }
