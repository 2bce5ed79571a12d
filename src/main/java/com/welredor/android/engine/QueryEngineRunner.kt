/*
 * Drives a query engine through its lifetime: after a one-second delay it publishes aliases,
 * creates a script-backed engine and processes third-party data side by side. The created engine
 * is then loaded with the script, user events, cached query states, segments, third-party data and
 * lookalike data in one update. After that, a set of long-lived streams runs together. These
 * streams forward engine query states to subscribers and to a stored preference, rebuild state
 * when the script changes, push changed segment and lookalike inputs, and hand the engine to event
 * fetching and processing. When those streams end, the engine and its factory's scheduler are
 * released.
 */
package com.welredor.android.engine

import arrow.core.Option
import arrow.core.Tuple4
import arrow.core.Tuple7
import arrow.core.Tuple9
import arrow.core.getOrElse
import com.welredor.android.config.ConfigSource
import com.welredor.android.database.DateStore
import com.welredor.android.database.EventFetcher
import com.welredor.android.database.EventProcessor
import com.welredor.android.database.QueryStateStore
import com.welredor.android.database.SessionIdProvider
import com.welredor.android.database.UserIdAndSessionId
import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.toEvent
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.toSegments
import com.welredor.android.identity.AliasPublisher
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.rhinoengine.RhinoEventSyncEngine
import com.welredor.android.storage.Preference
import com.welredor.android.storage.logOnError
import com.welredor.android.storage.logOnSuccess
import com.welredor.android.thirdpartydata.SegmentsProvider
import com.welredor.android.thirdpartydata.UsageSyncer
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

/**
 * The `repository` preference holds the last query states as a (userId, states) pair. The update
 * stream writes it, the initial load reads it, and script reloads read it too. Any entry stored
 * for a different user is treated as absent.
 */
internal class QueryEngineRunner(
    private val moshi: Moshi,
    private val queryStatesSubject: Subject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: ScriptSource,
    private val configProvider: ConfigSource,
    private val eventFetcher: EventFetcher,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: QueryStateStore,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: SegmentsProvider,
    private val thirdPartyDataEventProcessor: UsageSyncer,
    private val eventDao: EventStore,
    private val aliasPublisher: AliasPublisher,
    private val repository: Preference<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val latestFetchedEventTimeRepository: DateStore,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineFactory: EngineFactory
) : QueryRunner {

    /**
     * `hide()` keeps callers from casting back to the subject and pushing values. Only
     * `observeStateUpdates` feeds it.
     */
    override val queryStates: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    /**
     * Work is subscribed on the io scheduler. The returned Completable ends only when the whole
     * sync pipeline ends, and it fails if any part of it fails.
     */
    override fun run(): Completable {
        return Observable.timer(1, TimeUnit.SECONDS)
            .flatMapCompletable { runSyncPipeline() }
            .subscribeOn(Schedulers.io())
    }

    private fun runSyncPipeline(): CompletableSource {
        // Of the three merged sources, only `createEngine` emits an item. The alias and
        // third-party branches are Completables turned into Observables, so they only complete or
        // fail. Each created engine is then loaded and run, and the merged result completes once
        // every branch and every `runEngine` stream has completed.
        return Observable.merge(
            aliasPublisher.publishAliases().toObservable<EventSyncEngine>(),
            Single.timer(1, TimeUnit.SECONDS).flatMap { createEngine() }.toObservable(),
            Single.timer(1, TimeUnit.SECONDS)
                .flatMapCompletable { thirdPartyDataProcessor.process() }
                .toObservable<EventSyncEngine>()
        )
            .doOnNext { logger.debug { "Created engine..." } }
            .flatMapSingle { loadEngineData(it) }
            .doOnNext { logger.debug { "Initialized engine..." } }
            .flatMapCompletable { runEngine(it) }
    }

    /**
     * The engine is created on subscription and is closed by runEngine when its streams end.
     */
    private fun createEngine(): Single<EventSyncEngine> = Single.fromCallable<EventSyncEngine> {
        RhinoEventSyncEngine(
            moshi = moshi,
            engineFactory = engineFactory,
            errorReporter = errorReporter,
            logger = logger
        )
    }

    /**
     * If the stored pair belongs to `currentUserId`, its states are reused and only new events are
     * fetched. Otherwise states start empty and all events are fetched. For example, with ("u1",
     * states) stored and "u2" current, the filter yields none and the first branch runs.
     */
    private fun getEventsAndQueryStatesForUser(
        currentUserId: String
    ): Single<Pair<Map<String, QueryState.EventSyncQueryState>, EventFetcher.UserEvents>> =
        Option.fromNullable(repository.get())
            .filter { it.first == currentUserId }
            .fold(
                {
                    // This runs when the method is called, not on subscription, because `fold`
                    // evaluates eagerly. The stored states are therefore reset to an empty map for
                    // the new user before any events arrive.
                    repository.setValue(currentUserId to mapOf())
                    eventFetcher.fetchAllEvents(currentUserId, false).map { mapOf<String, QueryState.EventSyncQueryState>() to it }
                },
                { (_, cachedQueryState) ->
                    eventFetcher.fetchNewEvents(currentUserId, false).map { cachedQueryState to it }
                }
            )

    private fun loadEngineData(
        engine: EventSyncEngine
    ): SingleSource<Tuple4<EventSyncEngine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {
        // Only the first session value is used. Of the nine loaded inputs, only third-party data,
        // lookalike data and segments are passed on with the engine. The rest are consumed inside
        // `loadEngineInputs`, and results are then moved back to the io scheduler.
        return sessionIdProvider.sessionIdObservable()
            .firstOrError()
            .flatMap { loadEngineInputs(engine, it) }
            .observeOn(Schedulers.io())
            .map { (_, _, _, _, thirdPartyData, lookalikeData, segments, _, _) ->
                Tuple4(engine, thirdPartyData, lookalikeData, segments)
            }
    }

    private fun loadEngineInputs(
        engine: EventSyncEngine,
        userIdAndSessionId: UserIdAndSessionId
    ): Single<Tuple9<String, UserIdAndSessionId, Map<String, QueryState.EventSyncQueryState>, EventFetcher.UserEvents, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>> {
        // All six sources must emit once before the engine is updated; one failure fails the whole
        // load. The first update and event persistence then run on the engine's own scheduler.
        return Singles.zip(
            scriptProvider.script.firstOrError()
                .logOnError(logger, "fetching script")
                .logOnSuccess(logger) { "Fetched segment information" },
            getEventsAndQueryStatesForUser(userIdAndSessionId.userId)
                .doOnSuccess {
                    // Seeding happens in `doOnSuccess`, before the `flatMap` below reads
                    // `segmentsObservable()`. So the segments taken there come after these states
                    // and events have been handed over.
                    segmentEventProcessor.initializeQueryStates(userIdAndSessionId.userId, it.first)
                    // Cached and unprocessed events are concatenated, and `distinct()` drops
                    // repeats by equality. An event present in both lists is therefore passed only
                    // once.
                    segmentEventProcessor.processEvents(
                        userIdAndSessionId.userId,
                        it.second.cachedEvents.toMutableList()
                            .apply { addAll(it.second.unprocessedEvents) }
                            .distinct()
                    )
                }
                .flatMap { (queryStates, userEvents) ->
                    segmentEventProcessor.segmentsObservable()
                        .firstOrError()
                        .map { Triple(queryStates, userEvents, it) }
                },
            thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
            lookalikeProvider.lookalikeData().firstOrError(),
            networkConnectivityProvider.networkStatus()
                .firstOrError()
                .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED },
            configProvider.configuration.firstOrError().map { it.eventsCacheSizeLimit }
        ) { script, (queryStates, userEvents, segments), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
            Tuple9(script, userIdAndSessionId, queryStates, userEvents, thirdPartyData, lookalikeData, segments, isOnline, maxCachedEvents)
        }
            .observeOn(engine.getScheduler())
            .doOnSuccess { (script, userAndSessionId, queryStates, userEvents, thirdPartyData, lookalikeData, segments, isOnline, maxCachedEvents) ->
                metricTracker.trackTime({
                    // The elapsed time of this update is reported as `Metric.engineUpdateTime`.
                    // The engine receives cached and unprocessed events as separate lists,
                    // converted from stored records.
                    engine.updateQueryState(
                        userAndSessionId.userId,
                        userAndSessionId.sessionId,
                        script,
                        queryStates,
                        userEvents.cachedEvents.map { it.toEvent() },
                        userEvents.unprocessedEvents.map { it.toEvent() },
                        thirdPartyData,
                        segments.second,
                        lookalikeData,
                        maxCachedEvents
                    )
                }) { Metric.engineUpdateTime(it) }
                // Metrics are recorded only after the initial update has finished.
                metricTracker.collectMetrics()
                metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                trackStateSize()
                // Cached events are written back only when the fetcher flags it. Unprocessed
                // events are always inserted, and both calls pass the configured cache size limit.
                if (userEvents.shouldPersistCachedEvents) {
                    eventDao.insertEvents(maxCachedEvents, *userEvents.cachedEvents.toTypedArray())
                }
                eventDao.insertEvents(maxCachedEvents, *userEvents.unprocessedEvents.toTypedArray())
                // The latest fetch time is stored per user after the events are inserted.
                latestFetchedEventTimeRepository.update(userAndSessionId.userId, userEvents.latestFetchedEventTime)
            }
    }

    private fun trackStateSize() {
        // Size is the length of the stored raw string, or 0 when nothing is stored.
        metricTracker.trackMetric(Metric.stateSize(repository.rawValue()?.length ?: 0))
    }

    /**
     * `combineLatest` emits only after all three sources have emitted. `startWith` puts the
     * load-time triple first, `distinctUntilChanged` drops any following triple equal to it, and
     * `skip(1)` drops the load-time triple itself. For example, with start (A, L, S), if sources
     * emit (A, L, S) then (B, L, S), only (B, L, S) reaches `updateLookalikes`.
     */
    private fun buildUpdateStream(
        engine: QueryEngine,
        schedulerProvider: SchedulerProvider,
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Pair<String, Set<String>>
    ): Completable {
        return Observables.combineLatest(
            // Pushes changes of third party data, lookalikes and segments into the engine; the values it started with are skipped
            thirdPartyDataProcessor.thirdPartyDataObservable(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.segmentsObservable()
        )
            .startWith(Triple((thirdPartyData), lookalikeData, segments))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(schedulerProvider.getScheduler())
            .doOnNext { (updatedThirdPartyData, updatedLookalikeData, updatedSegments) ->
                engine.updateLookalikes(updatedSegments.first, updatedThirdPartyData, updatedLookalikeData, updatedSegments.second)
            }
            .ignoreElements()
    }

    /**
     * Rebuilds engine state after a script change. Query states come from the preference only when
     * stored for the same user, and segments come only when they match that user; otherwise empty
     * collections are used. No events are passed as unprocessed. Segments are read synchronously
     * with `blockingFirst()` on the calling thread.
     */
    private fun onEngineSnapshot(
        engine: QueryEngine,
        stateChange: Tuple7<String, UserIdAndSessionId, List<Event>, Map<String, List<String>>, LookalikeData, Boolean, Int>
    ) {
        val (script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents) = stateChange
        metricTracker.trackTime({
            engine.updateQueryState(
                userIdAndSessionId.userId,
                userIdAndSessionId.sessionId,
                script,
                Option.fromNullable(repository.get())
                    .filter { it.first == userIdAndSessionId.userId }
                    .map { it.second }
                    .getOrElse { emptyMap() },
                events,
                emptyList(),
                thirdPartyData,
                Option.fromNullable(segmentEventProcessor.segmentsObservable().blockingFirst())
                    .filter { it.first == userIdAndSessionId.userId }
                    .map { it.second }
                    .getOrElse { emptySet() },
                lookalikeData,
                maxCachedEvents
            )
        }) { Metric.engineUpdateTime(it) }
        // Online status comes from the network check made during this reload.
        metricTracker.trackMetric(Metric.onlineStatus(isOnline))
        metricTracker.collectMetrics()
    }

    /**
     * Every (userId, states) pair the engine emits overwrites the stored preference on the io
     * scheduler. The next `getEventsAndQueryStatesForUser` reads this value.
     */
    private fun updateEvents(
        engine: EventStateSource
    ): Completable {
        return engine.queryStatesObservable()
            .observeOn(Schedulers.io())
            .doOnNext {
                repository.setValue(it)
                trackStateSize()
            }
            .ignoreElements()
    }

    private fun observeStateUpdates(
        queryStateProvider: EventStateSource
    ): Completable {
        return queryStateProvider.queryStatesObservable()
            .observeOn(Schedulers.io())
            .doOnNext {
                // Subscribers of `queryStates` see each pair exactly as the engine emitted it.
                queryStatesSubject.onNext(it)
            }
            .ignoreElements()
    }

    private fun observeScriptChanges(
        engine: QueryEngine,
        schedulerProvider: SchedulerProvider
    ): Completable {
        // `switchMapSingle` drops an unfinished reload when a newer script arrives. Only the
        // latest script's inputs reach `onEngineSnapshot`, which runs on the engine scheduler.
        return scriptProvider.script
            .skip(1) // skip the script the engine was started with
            .switchMapSingle { reloadEngine(it) }
            .observeOn(schedulerProvider.getScheduler())
            .doOnNext { onEngineSnapshot(engine, it) }
            .ignoreElements()
    }

    private fun reloadEngine(
        script: String
    ): Single<Tuple7<String, UserIdAndSessionId, List<Event>, Map<String, List<String>>, LookalikeData, Boolean, Int>> {
        // Unlike the initial load, this reads every stored event for the user from the event
        // store, not only new ones. Each other input is its current first value.
        return Singles.zip(
            sessionIdProvider.sessionIdObservable()
                .firstOrError()
                .flatMap { userIdAndSessionId ->
                    eventDao.eventsForUser(userIdAndSessionId.userId)
                        .map { events -> events.map { it.toEvent() } }
                        .map { userIdAndSessionId to it }
                },
            thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
            lookalikeProvider.lookalikeData().firstOrError(),
            networkConnectivityProvider.networkStatus()
                .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                .firstOrError(),
            configProvider.configuration.map { it.eventsCacheSizeLimit }.firstOrError()
        ) { (userIdAndSessionId, events), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
            Tuple7(script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents)
        }
    }

    /**
     * `defer` builds the streams only on subscription. `doFinally` runs on completion, error or
     * disposal. `unsubscribeOn` makes disposal run on the factory scheduler, which `doFinally`
     * then shuts down.
     */
    private fun runEngine(
        engineData: Tuple4<EventSyncEngine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>
    ): CompletableSource {
        val (engine, thirdPartyData, lookalikeData, segments) = engineData
        return Completable
            .defer {
                buildEngineStreams(
                    engine,
                    thirdPartyData,
                    lookalikeData,
                    segments
                )
            }
            .doFinally {
                // release the engine together with its scheduler
                engine.close()
                engineFactory.getScheduler().shutdown()
            }
            .unsubscribeOn(engineFactory.getScheduler())
    }

    private fun buildEngineStreams(
        engine: EventSyncEngine,
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Pair<String, Set<String>>
    ): CompletableSource {
        // The same engine object is passed in several roles: query-state source, scheduler
        // provider, and event sink for fetching and processing. `mergeArray` completes only when
        // all eight streams complete. On the first error it fails and disposes the others, which
        // triggers the release in `runEngine`.
        return Completable.mergeArray(
            observeStateUpdates(queryStateProvider = engine),
            observeScriptChanges(engine = engine, schedulerProvider = engine),
            updateEvents(engine = engine),
            eventFetcher.monitorNewEvents(engine, engine),
            eventProcessor.process(engine, engine, engine),
            segmentEventProcessor.processQueryStates(object : QueryStateSourceAdapter() {
                // This wrapper re-exposes the engine's query states with the broader `QueryState`
                // value type the segment processor expects.
                override fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>> {
                    return engine.queryStatesObservable().map { it.first to it.second }
                }
            }),
            thirdPartyDataEventProcessor.process(
                Option.fromNullable(repository.get())
                    .map { (userId, queryStates) -> userId to queryStates.toSegments() }
                    .getOrElse { "" to emptyList() },
                engine
            ),
            buildUpdateStream(
                engine = engine,
                schedulerProvider = engine,
                thirdPartyData,
                lookalikeData,
                segments
            )
        )
    }

}
