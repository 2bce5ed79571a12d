/*
 * Keeps an event engine in step with the current user and session by reacting to each emitted user
 * and session state. Each state is paired with the one before it. A change of user loads every
 * event from the API. Otherwise the events already stored for the user are read and only new API
 * events are added. The result is zipped with the first values of segments, lookalike data,
 * connectivity and the configured cache limit. It is then applied to the engine on the engine
 * scheduler, written to the event store, and the latest event time is saved. API fetches are
 * throttled per user through the last fetch time preference and the configured wait, and any fetch
 * error becomes an empty list.
 */
package com.welredor.android.database

import arrow.core.Tuple7
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.ConfigSource
import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.database.event.model.toEvent
import com.welredor.android.engine.EventStateSink
import com.welredor.android.engine.SchedulerProvider
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.storage.Preference
import com.welredor.android.storage.logSingleErrors
import com.welredor.android.storage.logSingleSuccess
import com.welredor.android.storage.pairWithPrevious
import com.welredor.android.thirdpartydata.SegmentsProvider
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * timeFunc gives the current time in milliseconds and is read both when checking whether a fetch
 * is due and when recording the last fetch time.
 */
internal class EventFetcher(
    private val sessionIdProvider: StateSource,
    private val eventDao: EventStore,
    private val eventApi: EventApi,
    private val lastFetchedTimeRepository: Preference<Pair<String, Long>>,
    private val latestFetchedEventTimeRepository: DateStore,
    private val configProvider: ConfigSource,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: SegmentsProvider,
    private val segmentEventProcessor: QueryStateStore,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val timeFunc: () -> Long
) {

    /**
     * switchMap drops the sync still running for an older state when a new state arrives, so the
     * engine only gets events for the newest state; the Completable carries no values and ends
     * only when the state stream ends or fails.
     */
    fun runSessionSync(engine: EventStateSink, engineScheduler: SchedulerProvider): Completable {
        return sessionIdProvider.observeStates()
            .pairWithPrevious()
            // Track if user changed or not
            .map { it.withChangeFlag() }
            // Load events (if needed) and set up engine
            .switchMap { createEngineSync(engineScheduler, engine, it) }
            .ignoreElements()
    }

    /**
     * On the first state, previous is null, so the flag is true unless current.userId is itself
     * null; later states are flagged only when the user id differs, not the session id.
     */
    private fun Pair<UserIdAndSessionId?, UserIdAndSessionId>.withChangeFlag(): Pair<UserIdAndSessionId, Boolean> {
        val (previous, current) = this
        return current to (previous?.userId != current.userId)
    }

    private fun createEngineSync(
        engineScheduler: SchedulerProvider,
        engine: EventStateSink,
        state: Pair<UserIdAndSessionId, Boolean>
    ) = run {
        val (userIdAndSessionId, userChanged) = state

        // A changed user gets a full API list that replaces the engine's events, while the same
        // user gets the stored events plus the API events not yet stored.
        val fetchApi = if (userChanged) {
            fetchUserEvents(userIdAndSessionId.userId, fetchInBackground = true)
        } else {
            loadCachedUserEvents(userIdAndSessionId.userId, fetchInBackground = true)
        }
        // The zip waits for all five Singles, and each one takes only the first value of its
        // stream; if any of them fails, the whole Single fails and the engine is not updated for
        // this state.
        Singles
            .zip(
                fetchApi,
                thirdPartyDataProcessor.observeSegments().firstOrError(),
                lookalikeProvider.lookalikeData.firstOrError(),
                networkConnectivityProvider
                    .observeNetworkConnectivity()
                    .firstOrError()
                    .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED },
                configProvider.observeConfiguration().firstOrError().map { it.eventsCacheSizeLimit }
            ) { events,
                segments,
                lookalikes,
                isOnline,
                maxEventCount ->
                Tuple7(
                    userIdAndSessionId,
                    userChanged,
                    events,
                    segments,
                    lookalikes,
                    isOnline,
                    maxEventCount
                )
            }
            .toObservable()
            .distinctUntilChanged()
            .observeOn(engineScheduler.getScheduler())
            .doOnNext { (state, userChanged, events, segments, lookalikes, isOnline, maxEventCount) ->
                val newCachedEvents = events.cached
                val unprocessedEvents = events.unprocessed
                if (userChanged) {
                    // The engine receives query ids read with blockingFirst, which blocks the
                    // engine scheduler thread until the store emits; they are used only when the
                    // stored pair belongs to this user, otherwise an empty set is passed.
                    segmentEventProcessor.saveQueryResults(state.userId, newCachedEvents.asSequence())
                    val engineEvents = newCachedEvents.asSequence().map { it.toEvent() }.toList()
                    logger.debug { "EventFetcher - update user (total cached events - ${engineEvents.size})" }
                    // The duration of updateEvents is recorded as a performance metric; the
                    // tracker is flushed and the online state reported only after the update
                    // returns.
                    metricTracker.measure(
                        { engine.updateEvents(
                            state.userId,
                            state.sessionId,
                            engineEvents,
                            segments,
                            segmentEventProcessor.observeQueryIds()
                                .blockingFirst()
                                .toOption()
                                .filter { state.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalikes,
                            maxEventCount) },
                        { duration -> Metric.nativePerfTrackUpdateUser(duration) })

                    metricTracker.flush()

                    metricTracker.report(Metric.nativeOnlineState(isOnline))

                    // Insert the fetched events when the fetch flags them, limited by maxEventCount
                    if (events.persistCachedEvents) {
                        // persistCachedEvents is true only for results from fetchUserEvents, so
                        // events that were read from the store are not written back.
                        eventDao.insertWithLimit(maxEventCount, *newCachedEvents.toTypedArray())
                    }
                    // Insert unprocessed events, limited by maxEventCount
                    eventDao.insertWithLimit(
                        maxEventCount,
                        *unprocessedEvents.toTypedArray()
                    )
                    // The saved time may be null when there were no events and no date was stored,
                    // because it is the seed of maxDate.
                    latestFetchedEventTimeRepository.putDate(state.userId, events.latestFetchedEventTime)
                } else {
                    // For the same user, only events not already stored reach the engine through
                    // storeEvents, and the cached events are not sent again.
                    logger.debug { "EventFetcher - update session" }
                    segmentEventProcessor.saveQueryResults(state.userId, unprocessedEvents.asSequence())
                    val engineEvents = unprocessedEvents.map { it.toEvent() }
                    engine.storeEvents(state.userId, state.sessionId, engineEvents)
                    // Insert unprocessed events, limited by maxEventCount
                    eventDao.insertWithLimit(maxEventCount, *unprocessedEvents.toTypedArray())
                    latestFetchedEventTimeRepository.putDate(state.userId, events.latestFetchedEventTime)
                }
            }
    }

    /**
     * viewId becomes visitId and the API id becomes welredorId, which filterNewEvents later
     * compares against; null segments or properties become empty collections.
     */
    private fun GetEventResponse.toEventEntity() = EventEntity(
        userId = userId,
        name = name,
        time = time,
        sessionId = sessionId,
        visitId = viewId,
        segments = segments ?: emptyList(),
        properties = properties ?: emptyMap(),
        welredorId = id
    )

    // Latest of the stored fetch time for the user and the selected dates
    private fun <T> List<T>.maxDate(userId: String, selector: (T) -> Date): Date? = asSequence().map(selector).fold(latestFetchedEventTimeRepository.getDate(userId)) { acc, date ->
        if (acc == null || acc < date)
            date
        else
            acc
    }

    /**
     * A fetch is due when nothing is stored or the stored pair belongs to another user; otherwise
     * it is due only once now is strictly later than the stored time plus the wait. Example:
     * stored 1,000,000 and wait 60,000 makes it due after 1,060,000, not at exactly 1,060,000.
     */
    private fun isFetchDue(userId: String, syncEventsWaitInMills: Long) =
        lastFetchedTimeRepository.get()
            .toOption()
            .filter { it.first == userId }
            .map { it.second + syncEventsWaitInMills < timeFunc() }
            .getOrElse { true }

    private fun saveLastFetchTime(userId: String) {
        try {
            // A failure to persist is reported rather than thrown, so a successful fetch still
            // emits its events.
            lastFetchedTimeRepository.setValue(userId to timeFunc())
        } catch (e: Exception) {
            errorReporter.report("Unable to persist last event fetch time", e)
        }
    }

    /**
     * The wait is converted to milliseconds; for example, 30 seconds becomes 30,000.
     */
    private fun fetchEvents(userId: String, retry: Boolean): Single<List<GetEventResponse>> = configProvider
        .observeConfiguration()
        .firstOrError()
        .map { it.syncEventsWaitInSeconds }
        .subscribeOn(Schedulers.io())
        .flatMap { syncEventsWaitInSeconds ->
            if (isFetchDue(userId, syncEventsWaitInSeconds * 1000L)) {
                val latest = latestFetchedEventTimeRepository.getDate(userId)
                // The stored latest time, formatted by DateAdapter, is sent with the request, or
                // null when none is stored.
                eventApi.getEvents(userId, latest?.let { DateAdapter.toDateString(it) })
                    .compose(networkErrorHandler.handleErrors { "Error retrieving events for user $userId" })
                    .logSingleErrors(logger, "fetching events")
                    .logSingleSuccess(logger) { "Fetched events" }
                    .doOnSuccess { saveLastFetchTime(userId) }
                    .let {
                        if (retry) {
                            // With retry set, the call is composed with retryWhenConnected from
                            // the network error handler.
                            it.compose(networkErrorHandler.retryWhenConnected())
                        } else {
                            it
                        }
                    }
            } else {
                // When the fetch is not due, no request is made and the last fetch time is not
                // updated.
                Single.just(emptyList())
            }
        }.onErrorReturn {
            // Any error, from the configuration or the API, yields an empty list, so callers never
            // see fetch failures and the latest time falls back to the stored date.
            emptyList()
        }

    /**
     * The stored events are read before the API call, so API events whose id matches a stored
     * welredorId are dropped as duplicates. The latest time is still taken from every API event.
     */
    fun loadCachedUserEvents(userId: String, fetchInBackground: Boolean): Single<UserEvents> = eventDao.getEventsForUser(userId)
        .flatMap {
            // The stored events are captured first and paired with the network result, so the
            // duplicate check compares against this snapshot.
            val daoEvents = it
            fetchEvents(userId, fetchInBackground)
                .map { networkEvents ->
                    Pair(networkEvents, daoEvents)
                }
        }
        .subscribeOn(Schedulers.io())
        .flatMap { pair ->
            Single.just(pair)
                .compose(filterNewEvents())
                .map { filteredEvents ->
                    UserEvents(
                        persistCachedEvents = false,
                        cached = pair.second,
                        unprocessed = filteredEvents.toList(),
                        latestFetchedEventTime = pair.first.maxDate(userId) { it.time }
                    )
                }
        }

    // Filter out API events that are already stored
    private fun filterNewEvents(): SingleTransformer<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> =
        SingleTransformer { upstream ->
            upstream.map { (apiEvents, databaseEvents) ->
                apiEvents.asSequence()
                    .filter { event -> databaseEvents.none { it.welredorId == event.id } }
                    .map { it.toEventEntity() }
            }
        }

    /**
     * All fetched events become cached and none unprocessed; defer builds the fetch chain again
     * for each subscription.
     */
    fun fetchUserEvents(userId: String, fetchInBackground: Boolean): Single<UserEvents> = Single.defer { fetchEvents(userId, fetchInBackground).map { events -> events.map { it.toEventEntity() } } }
        .map { events ->
            UserEvents(
                persistCachedEvents = true,
                cached = events,
                unprocessed = emptyList(),
                latestFetchedEventTime = events.maxDate(userId) { it.time }
            )
        }
        .subscribeOn(Schedulers.io())

    /**
     * Because this is a data class, equality compares all four fields, including the lists of
     * entities.
     */
    data class UserEvents(
        val persistCachedEvents: Boolean,
        val cached: List<EventEntity>,
        val unprocessed: List<EventEntity>,
        val latestFetchedEventTime: Date?
    )
}
