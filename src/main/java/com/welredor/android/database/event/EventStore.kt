/*
 * Abstract event store whose subclasses supply the queries, while the base class builds limits on
 * top of them: chunked deletion by id, capping the count on insert, trimming to a size and a
 * boolean view of unprocessed events. Insert and trim both read the current count first and then
 * call deleteOldest for the surplus, so counting and deleting are separate calls.
 */
package com.welredor.android.database.event

import com.welredor.android.database.event.model.EventEntity
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

abstract class EventStore {
    abstract fun deleteUserEvents(userId: String)
    abstract fun observeEventCount(): Flowable<Int>
    abstract fun getEventCount(): Int
    abstract fun observeEventCountChanges(): Flowable<Int>

    /**
     * Splits ids into chunks of DELETE_BY_ID_CHUNK_SIZE and sums the deleteBatch counts; 1200 ids
     * give batches of 500, 500 and 200.
     */
    open fun deleteByIds(ids: List<Long>): Int =
        ids.chunked(DELETE_BY_ID_CHUNK_SIZE).fold(0) { acc, chunkIds -> acc + deleteBatch(chunkIds) }

    protected abstract fun deleteOldest(count: Int): Int
    protected abstract fun deleteBatch(ids: List<Long>): Int

    fun hasUnprocessedEvents(): Flowable<Boolean> =
        hasUnprocessedEventsAsInt().map { it > 0 }

    protected abstract fun hasUnprocessedEventsAsInt(): Flowable<Int>

    open fun insertWithLimit(limit: Int, vararg event: EventEntity): List<Long> {
        // With limit 100, 98 stored and 5 new, 3 are removed before inserting; a zero or negative
        // surplus deletes nothing.
        val numToRemove = event.size + getEventCount() - limit
        if (numToRemove > 0) {
            deleteOldest(numToRemove)
        }

        return insertEvents(*event)
    }

    /**
     * If [size] is less than the current event count delete events until [size] is reached
     */
    open fun trimToSize(size: Int) {
        getEventCount().let {
            if (it > size) {
                deleteOldest(it - size)
            }
        }
    }

    abstract fun getEventsForUser(userId: String): Single<List<EventEntity>>

    abstract fun updateEventTime(id: Long, time: Date, welredorId: String)

    protected abstract fun insertEvents(vararg events: EventEntity): List<Long>

    abstract fun getPendingEvents(): Single<List<EventEntity>>

    abstract fun getEventsToSend(): Single<List<EventEntity>>

    /**
     * The events still to be published: those with a user and no server state yet.
     */
    fun observeUnpublishedEvents(): Single<List<EventEntity>> = getEventsToSend()

    abstract fun deleteEventEntities(events: List<EventEntity>): Int

    abstract fun updateEvents(events: List<EventEntity>): Int

    companion object {
        const val DELETE_BY_ID_CHUNK_SIZE = 500
    }
}
