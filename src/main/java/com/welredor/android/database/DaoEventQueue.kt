/*
 * Merges two sources of event lists into one stream: pending events reloaded from the DAO when it
 * signals unprocessed events, and single events pushed through addEvent.
 */
package com.welredor.android.database

import com.welredor.android.database.event.EventDao
import com.welredor.android.database.event.model.EventEntity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class DaoEventQueue(private val eventDao: EventDao) : EventCollector {

    private val eventSubject = PublishSubject.create<List<EventEntity>>()
    /**
     * Only a signal followed by 500 ms of quiet passes the debounce, and only true triggers a
     * reload; switchMapSingle drops an unfinished query when a newer signal arrives.
     */
    private val events: Observable<List<EventEntity>> = eventDao.hasUnprocessedEvents()
        .throttleWithTimeout(500, TimeUnit.MILLISECONDS, Schedulers.computation())
        .filter { it }
        .switchMapSingle { eventDao.getPendingEvents() }
        .toObservable()
        .mergeWith(eventSubject)

    /**
     * A PublishSubject does not replay, so events added while nothing subscribes to events are
     * lost.
     */
    override fun addEvent(eventEntity: EventEntity) {
        eventSubject.onNext(listOf(eventEntity))
    }

    override fun observeEvents(): Observable<List<EventEntity>> = events
}
