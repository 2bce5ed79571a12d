/*
 * Runs a script-based query engine and turns its state-change callbacks into a per-user stream of
 * query states. updateQueryState builds a new engine from a script, loads it through initEngine,
 * and installs it only after loading succeeds. The other update methods send events and
 * environment data into the installed engine as script calls such as process_events and
 * update_environment. onStateChange merges deltas from the engine into queryStateSubject, and
 * userIdSubject decides which user those states are emitted for. Every public mutating method is
 * synchronized on the instance, and most of them throw IllegalStateException when no engine is
 * installed.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.EngineExecutionException
import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EngineHandle
import com.welredor.android.engine.EngineOutOfMemoryException
import com.welredor.android.engine.QueryEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.QueryStateMapper
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.max

@Suppress("TooManyFunctions", "LongParameterList")
internal class RhinoEngine(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : EngineHandle {

    /**
     * The installed engine; null before the first successful updateQueryState and after close.
     */
    private var jsEngine: QueryEngine? = null

    /**
     * Last first-party segments sent to the engine, with query ids removed.
     */
    private var segments: Set<String>? = null

    /**
     * Together with segments and lookalikeData, caches the last environment inputs so
     * updateLookalikes calls update_environment only when one of them differs.
     */
    private var thirdPartyData: Map<String, List<String>>? = null

    private var lookalikeData: LookalikeData? = null

    /**
     * May be null; every trackEvent call uses a safe call, so tracking is then skipped.
     */
    private val eventTracker = engineFactory.eventTracker

    private val environmentAdapter = moshi.adapter(Environment::class.java)
    private val eventListAdapter =
        moshi.adapter<List<Event>>(Types.newParameterizedType(List::class.java, Event::class.java))
    private val queryStateAdapter = moshi.adapter<Map<String, QueryState.EventSyncQueryState>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            QueryState.EventSyncQueryState::class.java
        )
    )

    /**
     * Holds the active user id; it is None while initEngine runs, so queryStatesObservable emits
     * nothing during that window.
     */
    private val userIdSubject = BehaviorSubject.createDefault(Option.empty<String>())
    /**
     * Query states keyed by query id; initEngine replaces the whole map and onStateChange merges
     * deltas into it.
     */
    private val queryStateSubject = BehaviorSubject.createDefault(emptyMap<String, QueryState.EventSyncQueryState>())

    /**
     * switchMap drops the previous user's inner stream whenever a new id arrives, so states are
     * never paired with an older id.
     */
    private val queryStatesObservable =
        userIdSubject.switchMap { it.queryStatesFor(this) }

    override fun getEventStates(): Observable<QueryStatesPair> = queryStatesObservable

    /**
     * Built on getEventStates, so it follows the same user gating.
     */
    override fun getSegments(): Observable<Pair<String, List<Int>>> = getEventStates().map { (userId, queryStates) ->
        userId to QueryStateMapper.parseKeys(queryStates)
    }

    override fun getScheduler(): Scheduler = engineFactory.getScheduler()

    @Synchronized
    override fun updateQueryState(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, QueryState.EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxEvents: Int
    ) {
        logger.e {
            "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId, cachedEvents = ${cachedEvents.size}, unprocessedEvents = ${unprocessedEvents.size}, maxCachedEvents = $maxEvents)"
        }

        // Callbacks are set before the script is evaluated, so state changes raised while loading
        // already reach onStateChange.
        val engine = engineFactory.createEngine(0).apply {
            setCallbacks(
                ::onStateChange,
                ::onErrors
            )
        }

        // Any failure while loading, with OutOfMemoryError wrapped as EngineOutOfMemoryException,
        // closes the new engine and rethrows. The previous jsEngine stays installed, but
        // userIdSubject may remain None if initEngine had already started.
        try {
            try {
                engine.evaluate(script)
            } catch (e: OutOfMemoryError) {
                throw EngineOutOfMemoryException(e)
            }

            eventTracker?.trackEvent("script", mapOf("js" to script))
            initEngine(
                engine,
                userId,
                sessionId,
                queryState,
                cachedEvents,
                unprocessedEvents,
                thirdParty,
                segments,
                lookalike,
                maxEvents
            )
        } catch (e: Throwable) {
            engine.close()
            throw e
        }

        // The old engine is closed only after the new one has fully loaded.
        jsEngine?.close()
        jsEngine = engine

        logger.e { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun updateEvents(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxEvents: Int
    ) {
        logger.e { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)" }

        // Reloads the installed engine with cached events only and an empty query state, so
        // queryStateSubject restarts from an empty map.
        val engine = checkNotNull(jsEngine) { "Engine not initialized" }
        initEngine(
            engine,
            userId,
            sessionId,
            emptyMap(),
            cachedEvents,
            emptyList(),
            thirdParty,
            segments,
            lookalike,
            maxEvents
        )

        logger.e { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    @Synchronized
    override fun updateLookalikes(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Ignores calls for any user other than the active one, including while userIdSubject
        // holds None.
        if (!userId.isCurrentUser()) return
        // Drops segment ids that match query ids, or keeps them all when no engine exists.
        // Example: segments {a, q1} with query ids {q1, q2} gives {a}.
        val validSegments = jsEngine?.let { segments.minus(queryIds(it)) } ?: segments
        if (thirdParty != thirdPartyData || lookalike != lookalikeData || validSegments != this.segments) {
            thirdPartyData = thirdParty
            lookalikeData = lookalike
            this.segments = validSegments

            logger.e { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }

            val engine = checkNotNull(jsEngine) { "Engine not initialized" }

            val environment = buildEnvironment(thirdParty, lookalike, validSegments)
            engine.updateEnvironment(environment)
        }
    }

    @Synchronized
    override fun addEvents(events: List<Event>) {
        logger.e { "JAVASCRIPT: processEvents(${events.size})" }

        val engine = checkNotNull(jsEngine) { "Engine not initialized" }

        engine.processEvents(events)
    }

    @Synchronized
    override fun storeEvents(
        userId: String,
        sessionId: String,
        events: List<Event>
    ) {
        if (!userId.isCurrentUser()) return
        logger.e { "JAVASCRIPT: updateSession" }

        val engine = checkNotNull(jsEngine) { "Engine not initialized" }

        engine.processEvents(events)
        // After the events are processed, an Environment carrying only the session id is sent.
        engine.updateEnvironment(Environment(session = sessionId))
    }

    @Synchronized
    override fun close() {
        jsEngine?.close()
        jsEngine = null
    }

    private fun onStateChange(delta: String) {
        eventTracker?.trackEvent("state_change", mapOf("delta" to delta))
        // A JSON null parses to an empty delta, which leaves the state unchanged but still emits
        // it again.
        val stateDeltas = queryStateAdapter.fromJson(delta).orEmpty()
        // BehaviorSubject always holds a value here, so this returns the current map at once.
        // Delta keys overwrite old entries and the other entries are kept. Example: old {a: S1, b:
        // S2} with delta {b: S3} gives {a: S1, b: S3}.
        val oldState = queryStateSubject.first(emptyMap()).blockingGet().toMutableMap()
        oldState.putAll(stateDeltas)
        queryStateSubject.onNext(oldState)
    }

    private fun onErrors(description: String) {
        errorReporter.report(description)
    }

    private fun queryIds(engine: QueryEngine): Set<String> {
        try {
            // query_ids() must return a list made only of strings. Any other result, null
            // included, throws IllegalArgumentException.
            val value = evaluate(engine, "query_ids()")
            return (value as? List<*>).toOption()
                .flatMap {
                    if (it.all { item -> item is String }) {
                        @Suppress("UNCHECKED_CAST")
                        Some(it as List<String>)
                    } else {
                        None
                    }
                }
                .map { it.toSet() }
                .getOrElse { throw IllegalArgumentException("queryIds is returning an incorrect type: $value") }
        } catch (e: OutOfMemoryError) {
            throw EngineOutOfMemoryException(e)
        }
    }

    private fun initEngine(
        engine: QueryEngine,
        userId: String,
        sessionId: String,
        queryState: Map<String, QueryState.EventSyncQueryState>,
        bufferedEvents: List<Event>,
        events: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxEvents: Int
    ) {

        // By pushing a None, subscribers won't try to create new state if this executes concurrently
        userIdSubject.onNext(Option.empty())

        // Query ids are read from the freshly loaded script so that stale query states and
        // colliding segment ids can be dropped.
        val keys = queryIds(engine)
        val validQueryState = queryState.filterKeys(keys::contains)
        val validSegments = segments.minus(keys)

        // The state is reset while the user id is still None, so subscribers never see it paired
        // with the previous user.
        queryStateSubject.onNext(validQueryState)
        // Keeps buffered events from the start of the list so that, together with the new events,
        // there are at most maxEvents + 1000. Example: maxEvents 500 with 200 new events keeps the
        // first 1300 buffered events. The third-party and lookalike data start empty and are sent
        // afterwards by update_environment.
        engine.initEngineWithQueryStateAndEventHistory(
            validQueryState,
            Environment(session = sessionId, third_party_js = emptyMap(), lookalikes = emptyMap()),
            bufferedEvents.take(
                max(maxEvents + 1000 - events.size, 0)
            )
        )
        if (events.isNotEmpty()) {
            engine.processEvents(events)
        }
        // The caches are set to exactly what is sent next, so updateLookalikes compares against
        // the engine's actual inputs.
        thirdPartyData = thirdParty
        lookalikeData = lookalike
        this.segments = validSegments
        engine.updateEnvironment(buildEnvironment(thirdParty, lookalike, validSegments))

        // Then, allow creation of query states for this userId
        userIdSubject.onNext(Option.just(userId))
    }

    /**
     * The events are serialized to JSON and inlined into the script text as the argument of
     * process_events.
     */
    private fun QueryEngine.processEvents(events: List<Event>) {
        try {
            val eventsJSON = eventListAdapter.toJson(events)
            val sendEventsToStateMachine = "process_events($eventsJSON)"

            eventTracker?.trackEvent("process_events", mapOf("events" to eventsJSON))
            evaluate(this, sendEventsToStateMachine)
        } catch (e: OutOfMemoryError) {
            throw EngineOutOfMemoryException(e)
        }
    }

    private fun QueryEngine.updateEnvironment(environment: Environment) {
        try {
            val environmentJSON = environmentAdapter.toJson(environment)
            val updateEnvironment = "update_environment($environmentJSON)"

            eventTracker?.trackEvent("update_environment", mapOf("environment" to environmentJSON))
            evaluate(this, updateEnvironment)
        } catch (e: OutOfMemoryError) {
            throw EngineOutOfMemoryException(e)
        }
    }

    private fun buildEnvironment(
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ): Environment {
        // Each third-party list becomes a map from segment to true. The first-party segments go
        // under "1p" and replace any third-party entry with that key. Example: thirdParty {x:
        // [s1]} with segments {a} gives {x: {s1: true}, 1p: {a: true}}.
        val thirdPartyJs: Map<String, Map<String, Boolean>> = thirdParty.mapValues { map ->
            map.value.map { segment -> segment to true }.toMap()
        }
        val partyJs = thirdPartyJs.toMutableMap().apply {
            this["1p"] = segments.map { segment -> segment to true }.toMap()
        }
        // Each lookalike maps its segmentId to {"1p": score}; with duplicate segmentIds, toMap
        // keeps the last one.
        val lookalikeJs = lookalike.lookalikes.map {
            it.segmentId to mapOf("1p" to it.score)
        }.toMap()

        return Environment(
            third_party_js = partyJs,
            lookalikes = lookalikeJs
        )
    }

    /**
     * Every failure thrown by the engine, whatever its type, is rethrown as
     * EngineExecutionException carrying the script text.
     */
    private fun evaluate(engine: QueryEngine, script: String): Any? {
        logger.e { "JAVASCRIPT: $script" }
        return try {
            engine.evaluate(script)
        } catch (exception: Throwable) {
            throw EngineExecutionException(script, exception)
        }
    }

    private fun QueryEngine.initEngineWithQueryStateAndEventHistory(
        queryStates: Map<String, QueryState.EventSyncQueryState>,
        environment: Environment,
        events: List<Event>
    ) {
        try {
            val queryStateJson = queryStateAdapter.toJson(queryStates)
            val environmentJson = environmentAdapter.toJson(environment)
            val eventListJson = eventListAdapter.toJson(events)
            val callInit = "init($queryStateJson,$environmentJson,$eventListJson)"

            eventTracker?.trackEvent(
                "init",
                mapOf(
                    "query_states" to queryStateJson,
                    "environment" to environmentJson,
                    "event_history" to eventListJson
                )
            )
            evaluate(this, callInit)
        } catch (e: OutOfMemoryError) {
            throw EngineOutOfMemoryException(e)
        }
    }

    /**
     * Compares with the current user id; None never matches any string.
     */
    private fun String.isCurrentUser(): Boolean = userIdSubject.value?.orNull() == this

    companion object {
        // Emits nothing while no user id is set
        private fun Option<String>.queryStatesFor(rhinoEngine: RhinoEngine): Observable<QueryStatesPair> =
            when (this) {
                is None -> Observable.empty()
                is Some -> {
                    val userId = t
                    // distinctUntilChanged suppresses repeats, such as those from an empty delta
                    // in onStateChange.
                    rhinoEngine.queryStateSubject.map { queryStateMap -> userId to queryStateMap }
                        .distinctUntilChanged()
                }
            }
    }
}

/**
 * A user id paired with that user's query states keyed by query id.
 */
internal typealias QueryStatesPair = Pair<String, Map<String, QueryState.EventSyncQueryState>>
