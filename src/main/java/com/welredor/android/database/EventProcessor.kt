/*
 * Turns batches of stored event entities into engine events, then re-emits them with user, session
 * and segment data. start subscribes to eventSource and runs each non-empty batch through
 * segmentsOf: unseen events are kept, paired with the latest user and session, matched to that
 * user's segments, sent to the engine on its scheduler, then copied with the new fields on the io
 * scheduler. Results reach callers only through events. seenEventIds is shared across threads and
 * guarded by synchronizing on itself; filterUnseen adds ids and withSessionAndSegments removes
 * them.
 */
package com.welredor.android.database

import arrow.core.Tuple4
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.engine.EventSink
import com.welredor.android.engine.SchedulerProvider
import com.welredor.android.engine.SegmentSource
import com.welredor.android.engine.model.Event
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.storage.logObservableErrors
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.LinkedHashSet

internal class EventProcessor(
    private val sessionIdProvider: StateSource,
    private val metricTracker: MetricTracker,
    private val eventSource: Observable<List<EventEntity>>,
    private val logger: Logger
) {

    // Ids of events that are currently being processed
    private val seenEventIds = LinkedHashSet<Long>()

    /**
     * A PublishSubject replays nothing, so subscribers to events only see batches finished after
     * they subscribe.
     */
    private val eventsSubject: PublishSubject<List<EventEntity>> = PublishSubject.create()
    val events: Observable<List<EventEntity>> = eventsSubject

    private fun segmentTransformer(
        engineEventTracker: EventSink,
        engineScheduler: SchedulerProvider,
        querySegmentsProvider: SegmentSource
    ) = ObservableTransformer<List<EventEntity>, List<EventEntity>> { upstream ->
        upstream.segmentsOf(engineEventTracker, engineScheduler, querySegmentsProvider)
    }

    fun start(
        engineEventTracker: EventSink,
        engineScheduler: SchedulerProvider,
        querySegmentsProvider: SegmentSource
    ): Completable {
        // ignoreElements means the Completable carries no batches; it only reports completion or
        // error, and nothing flows into events until it is subscribed.
        return eventSource
            .compose(segmentTransformer(engineEventTracker, engineScheduler, querySegmentsProvider))
            .doOnNext(eventsSubject::onNext)
            .ignoreElements()
    }

    fun Observable<List<EventEntity>>.segmentsOf(
        engineEventTracker: EventSink,
        engineScheduler: SchedulerProvider,
        querySegmentsProvider: SegmentSource
    ): Observable<List<EventEntity>> {
        // withLatestFrom drops batches that arrive before observeUserIdAndSession has emitted and
        // does not wait for a fresh value. flatMapSingle lets segment lookups for several batches
        // overlap, so output order can differ from input order.
        return this
            .filter(Collection<EventEntity>::isNotEmpty)
            .logObservableErrors(logger, "Attempting to process events")
            .withLatestFrom(sessionIdProvider.observeUserIdAndSession())
            .flatMapSingle { (events, userIdAndSession) ->
                segmentEventsIfSuccess(querySegmentsProvider, filterUnseen(events), userIdAndSession)
            }
            .observeOn(engineScheduler.getScheduler())
            .doOnNext { (events, _, sessionId, _) -> sendEvents(engineEventTracker, events, sessionId) }
            .observeOn(Schedulers.io())
            .map(::withSessionAndSegments)
    }

    /**
     * The session id comes from the batch's pairing, not from the entity, and the time is
     * formatted by DateAdapter.toDateString.
     */
    private fun toEvent(entity: EventEntity, sessionId: String): Event {
        return Event(entity.name, entity.properties, DateAdapter.toDateString(entity.time), sessionId, entity.visitId)
    }

    /**
     * Associate the events with the current user, session and segments and release their ids
     */
    private fun withSessionAndSegments(
        processed: Tuple4<List<EventEntity>, String, String, List<Int>>
    ): List<EventEntity> {
        // Tuple order is events, userId, sessionId, segments, as built in segmentEventsIfSuccess.
        val (events, userId, sessionId, segments) = processed
        // Ids are released only after sendEvents has run, so a re-emitted copy of an in-flight
        // event is filtered out instead of reaching the engine twice.
        synchronized(seenEventIds) {
            seenEventIds.removeAll(events.map { it.id })
        }
        return events.map {
            it.copy(
                userId = userId,
                sessionId = sessionId,
                segments = segments
            )
        }
    }

    /**
     * Example: with seen {1, 2} and incoming ids [2, 3], the result is [3] and seen becomes {1, 2,
     * 3}. Because the check runs before addAll, a batch [4, 4] keeps both copies.
     */
    private fun filterUnseen(incomingEvents: List<EventEntity>): List<EventEntity> {
        val accepted = mutableListOf<EventEntity>()

        synchronized(seenEventIds) {
            incomingEvents
                .filterNot { seenEventIds.contains(it.id) }
                .forEach(accepted::add)

            seenEventIds.addAll(incomingEvents.map { it.id })
        }

        return accepted
    }

    private fun segmentEventsIfSuccess(
        querySegmentsProvider: SegmentSource,
        events: List<EventEntity>,
        userIdAndSession: UserIdAndSessionId
    ): Single<Tuple4<List<EventEntity>, String, String, List<Int>>> {
        // Segment emissions for other users are skipped and the first match is used; if
        // getSegments completes with no match, firstOrError fails and the error ends the stream
        // returned by start.
        return querySegmentsProvider.getSegments()
            .filter { (userId, _) -> userId == userIdAndSession.userId }
            .firstOrError()
            .map { (_, segments) ->
                Tuple4(
                    events,
                    userIdAndSession.userId,
                    userIdAndSession.sessionId,
                    segments
                )
            }
    }

    /**
     * trackTiming wraps the engine call, and what it measures is turned into an
     * eventProcessingTime metric; flush then runs once per batch.
     */
    private fun sendEvents(engineEventTracker: EventSink, events: List<EventEntity>, sessionId: String) {
        metricTracker.trackTiming(
            {
                engineEventTracker.addEvents(events.map { e ->
                    toEvent(e, sessionId)
                })
            },
            { Metric.eventProcessingTime(it) }
        )
        metricTracker.flush()
    }
}
