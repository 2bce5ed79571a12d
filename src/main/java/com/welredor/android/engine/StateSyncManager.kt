/*
 * Creates a script engine, loads the current user's stored query states, events and auxiliary data
 * into it, and then keeps it updated while its query states are persisted and published. `run`
 * waits one second and merges alias publishing, engine creation and third-party data processing.
 * It passes the created engine through `syncEngine`, then starts one merged `Completable` of
 * observers that all act on that same engine. Stored values live in three preferences, each
 * holding a pair whose first item is a user id; a stored value is used only when that id matches
 * the current user. Calls that touch the engine are moved onto the engine's scheduler, and other
 * work is observed on the IO scheduler.
 */
package com.welredor.android.engine

import arrow.core.Either
import arrow.core.Tuple10
import arrow.core.Tuple4
import arrow.core.Tuple5
import arrow.core.Tuple6
import arrow.core.getOrElse
import arrow.core.identity
import arrow.core.toOption
import com.welredor.android.config.ConfigSource
import com.welredor.android.database.EventProcessor
import com.welredor.android.database.QueryStateStore
import com.welredor.android.database.SessionIdProvider
import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.database.event.model.toEvent
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.engine.model.toMigrationState
import com.welredor.android.identity.AliasPublisher
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkConnectivityProvider.Status.NOT_CONNECTED
import com.welredor.android.platform.Platform
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.rhinoengine.LookalikeEngine
import com.welredor.android.rhinoengine.RhinoEngineWrapper
import com.welredor.android.state.StateStore
import com.welredor.android.state.StateStoreFactory
import com.welredor.android.storage.CompletableMerger
import com.welredor.android.storage.Preference
import com.welredor.android.storage.logOnError
import com.welredor.android.storage.logOnSuccess
import com.welredor.android.storage.pairwise
import com.welredor.android.thirdpartydata.SegmentsProvider
import com.welredor.android.thirdpartydata.UsageSyncer
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Receives every collaborator through its constructor and keeps no mutable fields of its own; all
 * shared state lives in the injected preferences, processors and `queryStatesSubject`.
 */
@Suppress("LongParameterList")
internal class StateSyncManager(
    private val moshi: Moshi,
    private val queryStatesSubject: BehaviorSubject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: UserIdSource,
    private val configProvider: ConfigSource,
    private val stateSynchroniser: StateStoreFactory,
    private val legacyStateSynchroniser: StateStore,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: QueryStateStore,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: SegmentsProvider,
    private val thirdPartyDataEventProcessor: UsageSyncer,
    private val eventDao: EventStore,
    private val aliasPublisher: AliasPublisher,
    private val queryStateRepository: Preference<Pair<String, Map<String, StateSyncQueryState>>>,
    private val legacyQueryStateRepository: Preference<Pair<String, Map<String, EventSyncQueryState>>>,
    private val externalStateRepository: Preference<Pair<String, String>>,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineFactory: EngineFactory,
    private val optimizationLevel: Int,
    private val useAlternateEngine: Boolean
) : SyncRunner {

    /**
     * Calling `hide()` gives callers a plain `Observable`, so they cannot cast it back to the
     * subject and push values into it.
     */
    private val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> =
        queryStatesSubject
            .hide()

    /**
     * Forwards the query states of the engine to [queryStatesSubject]
     */
    private fun SyncStateSource.publishQueryStates(): Completable =
        getQueryStates()
            .observeOn(Schedulers.io())
            .doOnNext {
                // Because the target is a `BehaviorSubject`, a late subscriber of
                // `observeQueryStates` still receives the latest published pair.
                queryStatesSubject.onNext(it)
            }
            .ignoreElements()

    /**
     * Observes the script updated events and updates the engine as appropriate
     */
    private fun observeScript(engine: EngineOperations, engineScheduler: EngineScheduler): Completable =
        scriptProvider.getUserId()
            .skip(1)
            .switchMapSingle { script ->
                Singles.zip(
                    sessionIdProvider.observe().firstOrError()
                        .flatMap { userIdAndSessionId ->
                            eventDao.getEventsForUser(userIdAndSessionId.userId).map { it.map { it.toEvent() } }.map { events ->
                                userIdAndSessionId to events
                            }
                        },
                    thirdPartyDataProcessor.observe().firstOrError(),
                    lookalikeProvider.observeLookalikeData().firstOrError(),
                    networkConnectivityProvider
                        .observe()
                        .map { it != NOT_CONNECTED }
                        .firstOrError()
                ) { (userIdAndSessionId, events), thirdPartyData, lookalikeData, isOnline ->
                    Tuple6(
                        script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline
                    )
                }
            }
            .observeOn(engineScheduler.scheduler)
            .doOnNext { (script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline) ->
                metricTracker.trackTime(
                    {
                        // The script is replaced first so that replayed events and restored states
                        // are interpreted by the new script, and the events are replayed before
                        // the saved states are applied.
                        engine.updateScript(script)
                        engine.processEvents(events)

                        // A stored pair belonging to a different user id, or no stored pair at
                        // all, yields an empty map, so the engine never receives another user's
                        // states.
                        engine.applyStateSync(
                            queryStateRepository.get().toOption()
                                .filter { userIdAndSessionId.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptyMap() }
                        )

                        // The stored external state is used only if its user id matches the
                        // current user; otherwise the literal "{}" is used, as resolved by
                        // `getStoredValue`.
                        engine.setExternalState(
                            getStoredValue(userIdAndSessionId.userId),
                            false
                        )

                        // Waits for the first segment pair from the segment processor; if it
                        // belongs to another user, an empty set is passed instead of that user's
                        // segments.
                        engine.updateEventState(
                            userIdAndSessionId.userId,
                            userIdAndSessionId.sessionId,
                            thirdPartyData,
                            segmentEventProcessor.segments().blockingFirst().toOption()
                                .filter { userIdAndSessionId.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalikeData
                        )
                    },
                    { Metric.engineUpdateTime(it) }
                )
                // `trackTime` has already recorded the duration of the whole update block above as
                // an engine update time; the online status is then recorded and the tracker
                // flushed.
                metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                metricTracker.flush()
            }
            .ignoreElements()

    /**
     * Loads events, query states and the other data for the current user and updates the engine accordingly
     */
    private fun syncEngine() = ObservableTransformer<EngineSyncHandle, Tuple4<EngineSyncHandle, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> { upstream ->
        upstream.flatMapSingle { engine ->
            sessionIdProvider.observe().firstOrError()
                .flatMap { userIdAndSessionId ->
                    Singles.zip(
                        scriptProvider.getUserId().firstOrError()
                            .logOnError(logger, "fetching script")
                            .logOnSuccess(logger) { "Fetched segment information" },
                        loadEventsAndStates(userIdAndSessionId.userId)
                            .doOnSuccess {
                                // Both sides of the `Either` are maps of `QueryState` subtypes, so
                                // folding with `identity` on each side hands over whichever map is
                                // present, whether legacy or state sync.
                                segmentEventProcessor.setQueryStates(
                                    userIdAndSessionId.userId,
                                    it.first.fold<Map<String, QueryState>>(::identity, ::identity)
                                )
                                // In the legacy case these are only the client events kept by
                                // `loadEventsAndStates`; otherwise they are all stored events for
                                // the user.
                                segmentEventProcessor.processEvents(userIdAndSessionId.userId, it.second.asSequence())
                            }
                            .flatMap { (queryStates, userEvents, idsToDelete) ->
                                segmentEventProcessor.segments().firstOrError()
                                    .map { Tuple4(queryStates, userEvents, idsToDelete, it) }
                            },
                        thirdPartyDataProcessor.observe().firstOrError(),
                        lookalikeProvider.observeLookalikeData().firstOrError(),
                        networkConnectivityProvider.observe().firstOrError().map { it != NOT_CONNECTED },
                        configProvider.configuration().firstOrError().map { it.eventsCacheSizeLimit }
                    ) { script, (queryStates, userEvents, idsToDelete, segments), tpd, lookalikes, isOnline, eventsCacheSizeLimit ->
                        Tuple10(
                            script,
                            userIdAndSessionId,
                            queryStates,
                            userEvents,
                            idsToDelete,
                            tpd,
                            lookalikes,
                            segments,
                            isOnline,
                            eventsCacheSizeLimit
                        )
                    }
                        .observeOn(engine.scheduler)
                        .doOnSuccess { (script, userIdAndSessionId, queryStates, userEvents, idsToDelete, tpd, lookalikes, segments, isOnline, eventsCacheSizeLimit) ->
                            metricTracker.trackTime(
                                {
                                    // Runs on the engine scheduler. The script must be loaded
                                    // before events and states, because every later call depends
                                    // on it.
                                    engine.updateScript(script)
                                    // Converts the stored entities to engine events; in the
                                    // migration case the non-client events are excluded here and
                                    // deleted further down.
                                    engine.processEvents(userEvents.map { it.toEvent() })

                                    // A left value means legacy event-sync states exist for this
                                    // user and must be migrated. A right value holds the user's
                                    // state-sync states, or an empty map when none are stored.
                                    queryStates.fold(
                                        { legacyQueryStates ->
                                            // Migrate the legacy event sync query states into state sync ones
                                            metricTracker.trackTime(
                                                {
                                                    // The first migration step converts each legacy
                                                    // state with `toMigrationState` and hands them to
                                                    // the engine keyed by query id; its duration is
                                                    // tracked separately.
                                                    engine.migrateDirect(
                                                        legacyQueryStates.mapValues { it.value.toMigrationState() }
                                                    )
                                                },
                                                Metric.Companion::migrationDirectTime
                                            )
                                            metricTracker.trackTime(
                                                {
                                                    // The second migration step rebuilds state from the
                                                    // engine's cached events together with the user,
                                                    // session, third-party data, segment set and
                                                    // lookalike data.
                                                    engine.migrateViaCache(
                                                        userIdAndSessionId.userId,
                                                        userIdAndSessionId.sessionId,
                                                        tpd,
                                                        segments.second,
                                                        lookalikes
                                                    )
                                                },
                                                Metric.Companion::migrationViaCacheTime
                                            )
                                            // Combines the results of both migration steps into
                                            // the final query states plus an external state
                                            // string; these two values are what gets persisted and
                                            // applied below.
                                            val (mergedQueryStates, externalState) = metricTracker.trackTime(
                                                { engine.mergeMigratedStates() },
                                                Metric.Companion::mergeStatesMigrationTime
                                            )
                                            // The external state is handed to the legacy
                                            // synchroniser before the new repositories are
                                            // written.
                                            legacyStateSynchroniser.migrateExternalState(userIdAndSessionId.userId, externalState)
                                            // Storing the user id with each value lets later reads
                                            // through `getStoredValue` and `loadEventsAndStates`
                                            // reject data left from another user.
                                            externalStateRepository.set(Pair(userIdAndSessionId.userId, externalState))
                                            queryStateRepository.set(Pair(userIdAndSessionId.userId, mergedQueryStates))
                                            // Removes only the non-client event ids collected by
                                            // `loadEventsAndStates`; the client events stay
                                            // stored.
                                            eventDao.deleteEvents(idsToDelete)
                                            // Clearing the legacy preference makes the next
                                            // `loadEventsAndStates` return a right value, so the
                                            // migration runs only while legacy states are still
                                            // stored.
                                            legacyQueryStateRepository.set(null)

                                            // The merged states and external state are applied
                                            // only after persisting, and then the event state is
                                            // set exactly as in the non-migration branch.
                                            engine.applyStateSync(mergedQueryStates)
                                            engine.setExternalState(externalState, false)
                                            engine.updateEventState(
                                                userIdAndSessionId.userId,
                                                userIdAndSessionId.sessionId,
                                                tpd,
                                                segments.second,
                                                lookalikes
                                            )
                                        },
                                        { stateSyncQueryStates ->
                                            engine.applyStateSync(stateSyncQueryStates)
                                            // Reads the external state saved for this user, or the
                                            // literal "{}" when the stored pair is missing or
                                            // belongs to someone else.
                                            engine.setExternalState(getStoredValue(userIdAndSessionId.userId), false)
                                            engine.updateEventState(
                                                userIdAndSessionId.userId,
                                                userIdAndSessionId.sessionId,
                                                tpd,
                                                segments.second,
                                                lookalikes
                                            )
                                        }
                                    )
                                },
                                { Metric.engineUpdateTime(it) }
                            )
                            // Once the engine update finishes, the tracker is flushed, the online
                            // status recorded, and the persisted state size measured.
                            metricTracker.flush()
                            metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                            // Measures state as written by the migration branch, or as already
                            // stored.
                            trackStateSize()
                        }
                }
                .observeOn(Schedulers.io())
                .map { (_, _, _, _, _, tpd, lookalikes, segments, _, _) ->
                    Tuple4(engine, tpd, lookalikes, segments)
                }
        }
    }

    /**
     * True only when the event's "client" property is a map whose "type" value equals the label of
     * some `Platform` value; a missing property, a non-map value or an unknown type gives false.
     */
    private fun isClientEvent(event: EventEntity): Boolean =
        event.properties["client"].let { client ->
            Platform.values().map { it.label }.contains((client as? Map<String, Any>)?.get("type"))
        }

    /**
     * `fromCallable` delays building the engine until subscription, which in `run` happens after a
     * one-second timer.
     */
    private fun createEngineSingle(): Single<EngineSyncHandle> =
        Single.fromCallable<EngineSyncHandle>(
            {
                // The constructor flag chooses `LookalikeEngine`, which receives the factory's
                // tracker, or `RhinoEngineWrapper`, which receives the optimization level.
                if (useAlternateEngine) LookalikeEngine(
                    moshi,
                    engineFactory,
                    errorReporter,
                    logger,
                    engineFactory.getTracker()
                ) else RhinoEngineWrapper(
                    moshi,
                    engineFactory,
                    errorReporter,
                    logger,
                    optimizationLevel
                )
            }
        )

    /**
     * Produces the user's query states as an `Either`, the events to replay, and the event ids to
     * delete.
     */
    private fun loadEventsAndStates(
        currentUserId: String
    ): Single<Triple<Either<Map<String, EventSyncQueryState>, Map<String, StateSyncQueryState>>, List<EventEntity>, List<Long>>> =
        Single.fromCallable {
            // Legacy states stored for this user become `Some`, and any other stored user id gives
            // `None`. `toEither` then yields right(legacy) or left(state-sync map, or empty), and
            // `swap` turns that into left(legacy) or right(state sync). For example, a legacy pair
            // for "u1" while the current user is "u2" leads to the state-sync branch.
            legacyQueryStateRepository.get().toOption()
                .mapNotNull { if (currentUserId == it.first) it.second else null }
                .toEither {
                    // This fallback is evaluated only when no legacy states exist for the current
                    // user.
                    queryStateRepository.get().toOption()
                        .mapNotNull { if (currentUserId == it.first) it.second else null }
                        .getOrElse { emptyMap() }
                }
                .swap()
        }
            .flatMap { eventOrStateQueries ->
                eventOrStateQueries.fold(
                    {
                        // Client events are kept, the ids of all other events are collected for deletion
                        eventDao.getEventsForUser(currentUserId)
                            .map { events ->
                                events.fold(Pair(ArrayList<EventEntity>(), ArrayList<Long>())) { acc, event ->
                                    if (isClientEvent(event)) {
                                        // Both lists are mutable and created once, so each step
                                        // adds to the same two lists and returns them in a new
                                        // `Pair`.
                                        acc.first.add(event)
                                        Pair(acc.first, acc.second)
                                    } else {
                                        // Every event that `isClientEvent` rejects is not
                                        // replayed, and its id is queued for deletion after
                                        // migration.
                                        acc.second.add(event.id)
                                        Pair(acc.first, acc.second)
                                    }
                                }
                            }
                            .map { (events, idsToDelete) ->
                                Triple(eventOrStateQueries, events, idsToDelete)
                            }
                    },
                    {
                        // Without legacy states all stored events are replayed and nothing is
                        // marked for deletion.
                        eventDao.getEventsForUser(currentUserId)
                            .map { Triple(eventOrStateQueries, it, emptyList<Long>()) }
                    }
                )
            }

    /**
     * Returns the external state stored for the user id `s`, or "{}" when there is no stored pair
     * or it belongs to another user.
     */
    private fun getStoredValue(s: String) =
        externalStateRepository.get()
            .toOption()
            .filter {
                it.first == s
            }
            .map { it.second }
            .getOrElse { "{}" }

    /**
     * The `startWith` baseline is the tuple that `syncEngine` already gave the engine.
     * `distinctUntilChanged` drops combined values equal to it, and `skip(1)` drops the baseline
     * itself, so `updateData` runs only on real changes. `combineLatest` emits only after all
     * three sources have emitted at least once.
     */
    private fun observeEngineData(
        engine: EngineOperations,
        engineScheduler: EngineScheduler,
        tpd: Map<String, List<String>>,
        lookalikes: LookalikeData,
        segments: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.observe(),
            lookalikeProvider.observeLookalikeData(),
            segmentEventProcessor.segments()
        )
            .startWith(Triple(tpd, lookalikes, segments))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(engineScheduler.scheduler)
            .doOnNext { (thirdPartyData, lookalikeData, currentSegments) ->
                engine.updateData(currentSegments.first, thirdPartyData, lookalikeData, currentSegments.second)
            }
            .ignoreElements()

    /**
     * Writes every query-state pair the engine emits into the state-sync preference, keyed by its
     * user id, then records the new stored size.
     */
    private fun SyncStateSource.persistQueryStates(): Completable =
        getQueryStates()
            .observeOn(Schedulers.io())
            .doOnNext {
                queryStateRepository.set(it)
                trackStateSize()
            }
            .ignoreElements()

    private fun trackStateSize() {
        // Reports the length of the preference's raw stored string, or 0 when nothing is stored.
        metricTracker.trackMetric(Metric.stateSize(queryStateRepository.rawValue()?.length ?: 0))
    }

    /**
     * Exposes the pairs that `publishQueryStates` pushes; nothing is emitted until `run` has
     * created an engine.
     */
    override fun observeQueryStates() = queryStatesObservable

    /**
     * Everything is subscribed on the IO scheduler, and the first one-second timer delays all
     * engine work after subscription.
     */
    override fun run(): Completable =
        Observable.timer(1, TimeUnit.SECONDS)
            .flatMapCompletable {
                // The three sources start concurrently after their own one-second timers. The
                // engine from `createEngineSingle` is what goes into `syncEngine`, while alias
                // publishing and third-party data processing run in the same merge.
                Observable.merge<EngineSyncHandle>(
                    aliasPublisher.publishPendingAliases().toObservable(),
                    Single
                        .timer(1, TimeUnit.SECONDS)
                        .flatMap { createEngineSingle() }
                        .toObservable(),
                    Single
                        .timer(1, TimeUnit.SECONDS)
                        .flatMapCompletable { thirdPartyDataProcessor.process() }
                        .toObservable()
                )
                    .doOnNext { logger.info { "Created engine..." } }
                    .compose(
                        syncEngine()
                    )
                    .doOnNext {
                        logger.info { "Initialized engine..." }
                    }
                    .flatMapCompletable { (engine, tpd, lookalikes, segments) ->
                        Completable
                            .defer {
                                // `defer` builds the merged observers afresh for each
                                // subscription. The single engine instance fills every role they
                                // need: operations, scheduler and state source.
                                CompletableMerger.merge(
                                    engine.publishQueryStates(),
                                    observeScript(engine, engine),
                                    observeSessionChanges(engine, engine),
                                    engine.persistQueryStates(),
                                    stateSynchroniser.synchronise(engine, engine, engine),
                                    legacyStateSynchroniser.synchronise(),
                                    eventProcessor.process(engine, engine, engine),
                                    segmentEventProcessor.process(object : QueryStateProvider {
                                        // Adapts the engine's query-state stream to the
                                        // `QueryStateProvider` interface expected by the segment
                                        // processor.
                                        override fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>> =
                                            engine.getQueryStates()
                                                .map {
                                                    // Rebuilds each emitted pair so that it matches the
                                                    // declared `Pair<String, Map<String, QueryState>>`
                                                    // type.
                                                    Pair(it.first, it.second)
                                                }
                                    }),
                                    thirdPartyDataEventProcessor.process(
                                        queryStateRepository.get().toOption()
                                            .map { (userId, queryStates) -> Pair(userId, queryStates.segments()) }
                                            .getOrElse { Pair("", emptyList()) },
                                        engine
                                    ),
                                    observeEngineData(engine, engine, tpd, lookalikes, segments)
                                )
                            }
                            .doFinally {
                                // Runs when the merged work completes, fails or is disposed,
                                // closing the engine and shutting down its scheduler;
                                // `unsubscribeOn` below makes disposal happen on the engine
                                // scheduler.
                                engine.close()
                                engineFactory.engineScheduler().shutdown()
                            }
                            .unsubscribeOn(engineFactory.engineScheduler())
                    }
            }
            .subscribeOn(Schedulers.io())

    /**
     * Turns consecutive session values into (current, userChanged) pairs by comparing user ids.
     * `switchMap` abandons an unfinished data gather when a newer session arrives.
     */
    private fun observeSessionChanges(
        engine: EngineOperations,
        engineScheduler: EngineScheduler
    ): Completable =
        sessionIdProvider.observe()
            .pairwise()
            .map { (previous, current) ->
                Pair(
                    current,
                    current.userId != previous.userId
                )
            }
            .switchMap { (userIdAndSessionId, userHasChanged) ->
                Singles
                    .zip(
                        thirdPartyDataProcessor.observe().firstOrError(),
                        lookalikeProvider.observeLookalikeData().firstOrError(),
                        networkConnectivityProvider.observe().firstOrError().map { it != NOT_CONNECTED }
                    ) { thirdPartyData, lookalikeData, isOnline ->
                        Tuple5(userIdAndSessionId, userHasChanged, thirdPartyData, lookalikeData, isOnline)
                    }
                    .toObservable()
                    .distinctUntilChanged()
                    .observeOn(engineScheduler.scheduler)
                    .doOnNext { (currentIds, userChanged, tpd, lookalikes, isOnline) ->
                        if (userChanged) {
                            // User-change branch, run on the engine scheduler.
                            logger.debug { "StateSyncManager - update user" }
                            // Resets the segment processor for the new user with no events before
                            // the engine is switched over.
                            segmentEventProcessor.processEvents(currentIds.userId, emptySequence())
                            metricTracker.trackTime(
                                {
                                    // Switches the engine to the new user with an external state
                                    // of "{}" and an empty segment set, so nothing saved for the
                                    // previous user is carried over.
                                    engine.updateUser(
                                        currentIds.userId,
                                        currentIds.sessionId,
                                        "{}",
                                        tpd,
                                        emptySet(),
                                        lookalikes
                                    )
                                },
                                { Metric.engineUpdateTime(it) }
                            )
                            // As in the other update paths, the timed engine update is followed by
                            // a flush and an online-status metric.
                            metricTracker.flush()
                            metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                        } else {
                            // Same user with a new session id: no data is reloaded.
                            logger.debug { "StateSyncManager - update session" }
                            // Only `removeQuery` is called, with the current user and session ids.
                            engine.removeQuery(currentIds.userId, currentIds.sessionId)
                        }
                    }
            }
            .ignoreElements()
}
