/*
 * Wraps one QueryEngine behind a handle whose public methods are all @Synchronized, so they never
 * overlap and never see the engine swapped mid-call. setScript builds and scripts a fresh engine
 * from the factory and closes the old one, and most other calls need that engine to be present.
 * User switches go through applyEngineUpdate: it withdraws the published user id, clears query
 * state, loads an empty session environment, pushes the segment and lookalike environment, and
 * then republishes the user id. The engine reports state as JSON through onStateChange, which
 * feeds queryStatesSubject; syncStates pairs that state with the current user id, and segments
 * reduces it to int lists. OutOfMemoryError thrown by engine calls is rethrown as
 * EngineOutOfMemoryException.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EngineOutOfMemoryException
import com.welredor.android.engine.QueryEngine
import com.welredor.android.engine.EngineSyncHandle
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.android.engine.model.StateSyncQueryStates
import com.welredor.android.engine.model.segments
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException

/**
 * optimisedEnginePercent is passed unchanged to engineFactory.createEngine on every setScript
 * call; here it only decides which log line is written.
 */
internal class RhinoEngineWrapper(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val optimisedEnginePercent: Int
) : EngineSyncHandle {
    // FIELDS ----------------------------------------------------------------------------------------------------------

    private var engine: QueryEngine? = null
    /**
     * Parses a JSON object of string keys to StateSyncQueryState values; both onStateChange and
     * getStateSyncs use it.
     */
    private val stateAdapter = moshi.adapter<Map<String, StateSyncQueryState>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            StateSyncQueryState::class.java
        )
    )
    /**
     * None means no user is published, so syncStates emits nothing until applyEngineUpdate pushes
     * Some(userId).
     */
    private val userIdSubject = BehaviorSubject.createDefault(Option.empty<String>())

    /**
     * These hold the last environment inputs, and updateData compares against them to skip
     * repeated pushes. Since the incoming arguments are non-null, comparing them with these nulls
     * is false, so updateData never skips on its first call.
     */
    private var thirdPartyData: Map<String, List<String>>? = null
    private var lookalikeData: LookalikeData? = null
    private var firstPartySegments: Set<String>? = null

    /**
     * Holds the latest parsed state. It is reset to an empty map on every user switch, so a new
     * user never inherits the previous user's states.
     */
    private val queryStatesSubject = BehaviorSubject.createDefault<Map<String, StateSyncQueryState>>(emptyMap())
    /**
     * switchMap drops the old inner stream whenever the user id changes. Because both subjects are
     * BehaviorSubjects, a new Some(userId) at once replays the current state map paired with that
     * id.
     */
    private val queryStatesObservable: Observable<Pair<String, Map<String, StateSyncQueryState>>> =
        userIdSubject.switchMap { queryStatesFor(it) }

    // PUBLIC METHODS (ENGINE HANDLE) ----------------------------------------------------------------------------------

    override val segments: Observable<Pair<String, List<Int>>>
        get() = syncStates.map(::toQueryStateEntry)

    /**
     * segments is derived from this same stream through toQueryStateEntry, so both follow the same
     * user switches.
     */
    override val syncStates: Observable<Pair<String, Map<String, StateSyncQueryState>>>
        get() = queryStatesObservable

    override val scheduler: Scheduler
        get() = engineFactory.scheduler

    @Synchronized
    override fun processEvents(cachedEvents: List<Event>) {
        // Inside run the engine is the innermost receiver, so this calls QueryEngine.processEvents
        // rather than recursing into the wrapper's method.
        requireEngine().run {
            try {
                processEvents(cachedEvents)
            } catch (t: OutOfMemoryError) {
                throw EngineOutOfMemoryException(t)
            }
        }
    }

    @Synchronized
    override fun updateScript(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)" }
        // Unlike updateUser, this goes straight to applyEngineUpdate without first flushing events
        // or clearing synced state.
        requireEngine().let { engineScript ->
            applyEngineUpdate(engineScript, userId, sessionId, thirdParty, segments, lookalike)
        }

        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun addEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        try {
            requireEngine().addEvents(events)
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }
    }

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)" }
        // @Synchronized locks are reentrant, so calling setExternalState from here does not
        // deadlock. The string it returns is discarded; only the engine-side effect of
        // getQueryResult is kept.
        requireEngine().let { engineScript ->
            engineScript.processEvents(emptyList())
            engineScript.onStateSynced(emptyMap())
            setExternalState(externalQueryState, false)
            applyEngineUpdate(engineScript, userId, sessionId, thirdParty, segments, lookalike)
        }

        logger.d { "JAVASCRIPT: updateUser(${sessionId}) end" }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        // Calls for any user other than the published one are ignored, and so are all calls while
        // the user id is None.
        if (!isCurrentUser(userId)) return

        logger.d { "JAVASCRIPT: updateSession" }
        try {
            requireEngine().onEnvironmentUpdated(
                Environment(
                    sessionId = sessionId
                )
            )
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        if (!isCurrentUser(userId)) return
        // Example: if updateData is called twice with equal maps, sets and lookalike data, the
        // second call returns here and the engine sees no new environment.
        if (thirdParty == thirdPartyData && lookalike == lookalikeData && segments == firstPartySegments) return

        thirdPartyData = thirdParty
        lookalikeData = lookalike
        firstPartySegments = segments

        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }
        try {
            requireEngine().let { engineScript ->
                engineScript.onEnvironmentUpdated(
                    createEnvironment(thirdParty, lookalike, segments union engineScript.allQueryIds)
                )
            }
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }
    }

    @Synchronized
    override fun removeUserProfileData(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // This neither checks the current user nor adds the query ids: the removal environment is
        // built only from the arguments.
        val engineScript = engine ?: throw IllegalStateException("Engine not initialised.")
        val lookalikeMap = buildLookalikeMap(lookalike)
        val segmentsMap = buildSegmentMap(thirdParty, segments)
        val environment = Environment(sessionId, segments = segmentsMap, lookalikes = lookalikeMap)
        try {
            engineScript.onEnvironmentRemoved(environment)
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }
    }

    @Synchronized
    override fun setExternalState(externalState: String, reset: Boolean): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }
        var result: String? = null
        // If engine is null, result stays null and the method throws below instead of returning.
        engine?.let { engineScript ->
            try {
                result = engineScript.getQueryResult(externalState)
            } catch (t: OutOfMemoryError) {
                throw EngineOutOfMemoryException(t)
            }

            // With reset set, a default Environment is pushed after the query result has been
            // read, so the result reflects the state before the reset.
            if (reset) {
                try {
                    engineScript.onEnvironmentUpdated(Environment())
                } catch (t: OutOfMemoryError) {
                    throw EngineOutOfMemoryException(t)
                }
            }
        }

        return result ?: throw IllegalStateException("Engine not initialised.")
    }

    @Synchronized
    override fun getStateSyncs(): Pair<Map<String, StateSyncQueryState>, String> {
        var result: Pair<Map<String, StateSyncQueryState>, String>? = null
        try {
            // syncKeys is destructured into the stored state JSON and an events string; the parsed
            // map is cast to StateSyncQueryStates and paired with the events.
            result = engine?.syncKeys?.let { (storedState, events) ->
                (stateAdapter.fromJson(storedState) as StateSyncQueryStates) to events
            }
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }

        return result ?: throw IllegalStateException("Engine not initialised.")
    }

    @Synchronized
    override fun applyStateSync(internal: Map<String, StateSyncQueryState>) {
        requireEngine().let { engineScript ->
            try {
                val queryIds = engineScript.allQueryIds
                // Only states for queries the current script knows are applied. Example: internal
                // has keys a and b, allQueryIds is {a}, and only a is synced.
                val finalMap = internal.filterKeys { it in queryIds }

                engineScript.onStateSynced(finalMap)
            } catch (t: OutOfMemoryError) {
                throw EngineOutOfMemoryException(t)
            }
        }
    }

    @Synchronized
    override fun diffState(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String {
        logger.d { "JAVASCRIPT: calculateDelta($queryState, $lastSentState)" }

        var diff: String? = null
        engine?.let { engineScript ->
            try {
                diff = engineScript.diffState(queryState, lastSentState)
            } catch (t: OutOfMemoryError) {
                throw EngineOutOfMemoryException(t)
            }
        }

        return diff ?: throw IllegalStateException("Engine not initialised.")
    }

    @Synchronized
    override fun saveState(legacyState: Map<String, StateSyncQueryState>) {
        (engine ?: throw IllegalStateException("Engine not initialised.")).let { engineScript ->
            try {
                engineScript.storeState(legacyState)
            } catch (t: OutOfMemoryError) {
                throw EngineOutOfMemoryException(t)
            }
        }
    }

    @Synchronized
    override fun setScript(script: String) {
        // The old engine is released first. If creating or scripting the new one fails, engine
        // stays null and later calls throw IllegalStateException until setScript succeeds.
        engine?.close()
        engine = null
        engineFactory.createEngine(optimisedEnginePercent).let { newEngine ->
            newEngine.setCallbacks(this::onStateChange, this::onErrors)

            try {
                newEngine.setScript(script)
            } catch (t: OutOfMemoryError) {
                newEngine.close()
                throw EngineOutOfMemoryException(t)
            } catch (t: Throwable) {
                newEngine.close()
                throw t
            }
            if (newEngine is OptimisedRhinoEngineImplementation) {
                logger.d { "Using optimised engine" }
            } else {
                logger.d { "Using non-optimised engine" }
            }
            // The engine is published only after its script has loaded without throwing; on
            // failure the half-built engine has already been closed above.
            engine = newEngine
        }
    }

    // ENGINE CALLBACKS ------------------------------------------------------------------------------------------------

    private fun onStateChange(state: String) {
        // A JSON null yields null from the adapter, which is mapped to an empty state map.
        val map = stateAdapter.fromJson(state) ?: emptyMap()
        queryStatesSubject.onNext(map)
    }

    private fun onErrors(msgs: String) {
        errorReporter.report(msgs)
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        engine?.close()
        engine = null
    }

    // PRIVATE METHODS -------------------------------------------------------------------------------------------------

    private fun requireEngine(): QueryEngine = engine ?: throw IllegalStateException("Engine not initialized")

    private fun createEnvironment(thirdPartySegments: Map<String, List<String>>, lookalikeSegments: LookalikeData, firstPartySegments: Set<String>) = Environment(
        segments = buildSegmentMap(thirdPartySegments, firstPartySegments),
        lookalikes = buildLookalikeMap(lookalikeSegments)
    )

    private fun applyEngineUpdate(
        engine: QueryEngine,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // Withdrawing the user id first ends the old user's syncStates stream, and clearing the
        // map keeps stale states from being paired with the new id.
        userIdSubject.onNext(Option.empty())
        queryStatesSubject.onNext(emptyMap())
        // First-party segments are combined with the engine's query ids
        val queries = segments union engine.allQueryIds

        try {
            // The session is loaded with empty segments and lookalikes before the full environment
            // is pushed as an update below.
            engine.loadEnvironment(Environment(sessionId, segments = emptyMap(), lookalikes = emptyMap()))
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }

        // Caching the inputs lets a later updateData with identical data for this user be skipped.
        thirdPartyData = thirdParty
        lookalikeData = lookalike
        firstPartySegments = segments

        try {
            engine.onEnvironmentUpdated(createEnvironment(thirdParty, lookalike, queries))
        } catch (t: OutOfMemoryError) {
            throw EngineOutOfMemoryException(t)
        }

        // Publishing the user id last means subscribers see the new user only after the
        // environment has been applied, and updateSession and updateData start accepting this id
        // only from here.
        userIdSubject.onNext(Option.just(userId))
    }

    /**
     * None maps to null, which never equals a non-null userId, so no user counts as current until
     * one is published.
     */
    private fun isCurrentUser(userId: String): Boolean = userIdSubject.value?.orNull() == userId

    private fun buildLookalikeMap(
        lookalikes: LookalikeData
    ): Map<String, Map<String, Map<String, Double>>> = lookalikes.lookalikes.map { (k, v) -> k to mapOf("1p" to v) }.toMap()

    /**
     * Example: third party {"v": ["a", "b"]} and first party {"c"} give {"v": {"a": true, "b":
     * true}, "1p": {"c": true}}. A third-party key named "1p" would be replaced by the first-party
     * entry.
     */
    private fun buildSegmentMap(
        thirdParty: Map<String, List<String>>,
        firstParty: Set<String>
    ): Map<String, Map<String, Boolean>> = thirdParty
        .mapValues { (_, v) ->
            v.map { it to true }.toMap()
        }
        .toMutableMap().apply {
            put("1p", firstParty.map { it to true }.toMap())
        }

    /**
     * distinctUntilChanged drops an emission equal to the previous pair, such as the same map
     * being pushed again for the same user.
     */
    private fun queryStatesFor(maybeUserId: Option<String>): Observable<Pair<String, Map<String, StateSyncQueryState>>> {
        return when (maybeUserId) {
            is None -> Observable.empty()
            is Some -> queryStatesSubject
                .map { Pair(maybeUserId.t, it) }
                .distinctUntilChanged()
        }
    }
}

/**
 * Keeps the user id and reduces the state map through the segments() extension.
 */
private fun toQueryStateEntry(pair: Pair<String, Map<String, StateSyncQueryState>>): Pair<String, List<Int>> {
    return Pair(pair.first, pair.second.segments())
}
