/*
 * Uploads unpublished events to the event API in chunks and writes each event's resulting time and
 * state back through the DAO. publishEvents watches the event count together with the
 * configuration and waits out a debounce unless the batch limit is reached. It then loads
 * unpublished events, drops those already in flight, splits the rest into chunks of
 * eventsBatchSizeLimit and posts each chunk. A set of sending ids, local to each publishEvents
 * call and locked on itself, is filled by filterAndMarkSending and emptied per chunk in doFinally.
 * Per-event responses go to updateEventStatus, and request-level failures are sorted by error
 * type.
 */
package com.welredor.android.database

import arrow.core.Either
import com.welredor.android.common.model.RequestError
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.database.event.EventDao
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import com.welredor.android.event.api.model.TrackEventResponse
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.isClientError
import com.welredor.android.storage.isSuccess
import com.welredor.android.storage.logFlowableErrors
import com.welredor.android.storage.logSingleErrors
import com.welredor.android.storage.logSingleSuccess
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.combineLatest
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

internal class EventPublisher(
    private val eventApi: EventApi,
    private val eventDao: EventDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricTracker,
    private val logger: Logger,
    private val configProvider: ConfigSource
) {

    /**
     * Each subscription to the returned Completable gets its own set, so separate subscriptions
     * never see each other's in-flight ids.
     */
    fun publishEvents(): Completable {
        // Ids of events whose publishing is in progress
        val sendingEventIds = LinkedHashSet<Long>()

        // distinctUntilChanged skips repeated count and configuration pairs, and the filter below
        // drops a count of zero. flatMapCompletable merges, so each surviving emission adds
        // another subscription to observeUnpublishedEvents while earlier ones stay active.
        return eventDao.observeEventCount()
            .combineLatest(configProvider.observeConfiguration().toFlowable(BackpressureStrategy.LATEST))
            .distinctUntilChanged()
            .debounce { (eventCount, configClientEvents) ->
                Flowable.timer(
                    if (eventCount >= configClientEvents.eventsBatchSizeLimit) {
                        // Example: with a limit of 50 and a debounce of 10, a count of 60 emits at
                        // once. A count of 5 waits 10 seconds and is discarded if another pair
                        // arrives first.
                        0
                    } else {
                        configClientEvents.eventDebounceInSeconds
                    },
                    TimeUnit.SECONDS
                )
            }
            .filter { it.first > 0 }
            .flatMapCompletable { (_, configClientEvents) ->
                eventDao.observeUnpublishedEvents()
                    .map { all -> filterAndMarkSending(sendingEventIds, all) }
                    .map { pairWithConfig(configClientEvents, it) }
                    .flatMapCompletable { pair ->
                        publishBatches(pair, sendingEventIds)
                    }
            }
    }

    /**
     * The check and the add run under one lock, so two emissions cannot claim the same event.
     * Example: with sending {1} and events [1, 2], the result is [2] and sending becomes {1, 2}.
     */
    private fun filterAndMarkSending(
        sendingEventIds: MutableSet<Long>,
        allEvents: List<EventEntity>
    ): List<EventEntity> {
        synchronized(sendingEventIds) {
            val unsentEvents = allEvents.filterNot { sendingEventIds.contains(it.id) }
            sendingEventIds.addAll(allEvents.map { it.id })
            return unsentEvents
        }
    }

    private fun pairWithConfig(
        configClientEvents: SdkConfiguration,
        events: List<EventEntity>
    ): Pair<List<EventEntity>, SdkConfiguration> =
        events to configClientEvents

    private fun publishBatches(
        eventsAndConfig: Pair<List<EventEntity>, SdkConfiguration>,
        sendingEventIds: MutableSet<Long>
    ): Completable {
        val (unsentEvents, configClientEvents) = eventsAndConfig

        // Example: 120 events with a limit of 50 give chunks of 50, 50 and 20, posted concurrently
        // by flatMap. chunked throws IllegalArgumentException if the limit is not positive.
        return Flowable.fromIterable(unsentEvents.chunked(configClientEvents.eventsBatchSizeLimit))
            .filter { it.isNotEmpty() }
            .logFlowableErrors(logger, "Attempting to publish events")
            .flatMap { events ->
                eventApi.trackEvents(false, events.toTrackEventBodies())
                    .doOnEvent { _, _ ->
                        metricTracker.record(Metric.eventsBatchSent(events.size))
                    }
                    .compose(networkErrorHandler.handleError { "Error tracking events" })
                    .logSingleErrors(logger, "publishing events")
                    .logSingleSuccess(logger) {
                        "Published events with names (${events.map { it.name }.distinct().joinToString(
                            ", "
                        )}) (Accepted: ${it.count { response ->
                            response.code == 200
                        }} / ${it.size})"
                    }
                    .doOnError { e ->
                        when {
                            // A client-error HTTP status marks every event in the chunk INVALID,
                            // keeps its original time and records no failure metric.
                            e is HttpException && isClientError(e.code()) -> {
                                events.forEach { event ->
                                    eventDao.updateEventTime(event.id, event.time, "INVALID")
                                }
                            }
                            // Other HTTP errors and IO errors leave the stored events untouched
                            // and only count a failed batch.
                            e is IOException || e is HttpException -> {
                                metricTracker.record(Metric.eventsBatchFailed(events.size))
                            }
                            else -> {
                                // Any other error both marks the chunk INVALID and counts a failed
                                // batch. onErrorResumeNext below then turns every error into an
                                // empty result, so one failed chunk does not end publishing.
                                events.forEach { event ->
                                    eventDao.updateEventTime(event.id, event.time, "INVALID")
                                }
                                metricTracker.record(Metric.eventsBatchFailed(events.size))
                            }
                        }
                    }
                    .toMaybe()
                    .onErrorResumeNext { _: Throwable -> Maybe.empty() }
                    .flatMapObservable {
                        // zip pairs the i-th event with the i-th response and stops at the shorter
                        // list, so events without a matching response keep their stored state.
                        Observables.zip(Observable.fromIterable(events), Observable.fromIterable(it))
                            .doOnNext { (entity, response) ->
                                updateEventStatus(entity, response)
                            }
                    }
                    .doFinally {
                        // This lock is the same one taken in filterAndMarkSending, so the add and
                        // the removal cannot interleave.
                        synchronized(sendingEventIds) {
                            // Runs on success and on error, after the status updates, so failed
                            // events can be picked up again on a later emission.
                            sendingEventIds.removeAll(events.map { it.id })
                        }
                    }
                    .toFlowable(BackpressureStrategy.ERROR)
            }
            .ignoreElements()
    }

    /**
     * On a Right body the server's time is stored. The state is the server's on a success code,
     * INVALID on a client error and UNPUBLISHED otherwise. On a Left body the error is logged and
     * the event becomes INVALID with its own time.
     */
    private fun updateEventStatus(
        entity: EventEntity,
        response: TrackBatchEventResponse
    ) {
        when (val result = response.body) {
            is Either.Right -> {
                val trackEventResponse: TrackEventResponse = result.b

                eventDao.updateEventTime(
                    entity.id,
                    trackEventResponse.time,
                    when {
                        isSuccess(response.code) -> trackEventResponse.state
                        isClientError(response.code) -> "INVALID"
                        else -> "UNPUBLISHED"
                    }
                )
            }
            is Either.Left -> {
                val error: RequestError = result.a
                logger.logError { "Error publishing event with name \"${entity.name}\":\n${error.message}" }

                eventDao.updateEventTime(entity.id, entity.time, "INVALID")
            }
        }
    }

    /**
     * A null userId or sessionId throws while the request is being built inside flatMap. The
     * per-chunk doOnError and onErrorResumeNext never see that exception, and the whole
     * publishBatches Completable fails.
     */
    private fun List<EventEntity>.toTrackEventBodies() =
        map {
            TrackEventBody(
                it.userId ?: throw IllegalStateException("userId is null"),
                it.name,
                it.time,
                it.sessionId ?: throw IllegalStateException("sessionId is null"),
                it.visitId,
                it.segments,
                it.properties
            )
        }
}
