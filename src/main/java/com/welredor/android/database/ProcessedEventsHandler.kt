/*
 * Listens to batches of processed events, deletes them from the event store except those marked
 * edge-only, and logs each batch's names; stream errors are only logged.
 */
package com.welredor.android.database

import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.logging.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ProcessedEventsHandler(
    private val logger: Logger
) {
    /**
     * The returned Disposable is owned by the caller; after an error the subscription ends, so
     * later batches are not handled.
     */
    fun subscribeToProcessedEvents(processedEventSource: Observable<List<EventEntity>>, eventDao: EventStore): Disposable =
        processedEventSource.subscribe(
                { onProcessedEvents(eventDao, it) },
                ::onProcessingError
            )

    private fun onProcessedEvents(
        eventDao: EventStore,
        processedEvents: List<EventEntity>
    ) {
        // Events whose welredorId is "EDGE_ONLY" stay in the store; all others are deleted.
        eventDao.deleteEventEntities(processedEvents.filter { it.welredorId != "EDGE_ONLY" }) // we don't want to delete these events
        // Names of all events in the batch, including the kept ones, are logged.
        logger.d(message = { "Processed events - ${processedEvents.joinToString { it.name }}" })
    }

    private fun onProcessingError(e: Throwable) {
        logger.d(e, message = { "Exception while processing events" })
    }
}
