/*
 * Declares the StateSync engine handle as a Closeable interface. It exposes two streams, segments
 * as string-keyed lists of ints and synced query states as string-keyed maps, plus the Scheduler
 * those streams are tied to. The remaining calls set or replace the script, feed it events, update
 * user, session and profile data, and read, diff, apply and save StateSyncQueryState maps. Nothing
 * here fixes an order of calls; that is left to implementations.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.io.Closeable

/**
 * The StateSync engine as its runner drives it: one script, the current user's query states and
 * segments, and the calls that feed it events, environment and synced state.
 */
internal interface EngineSyncHandle : Closeable {
    val segments: Observable<Pair<String, List<Int>>>

    val syncStates: Observable<Pair<String, Map<String, StateSyncQueryState>>>

    val scheduler: Scheduler

    fun setScript(script: String)

    fun processEvents(cachedEvents: List<Event>)

    fun addEvents(events: List<Event>)

    fun updateScript(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )

    fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )

    fun updateSession(userId: String, sessionId: String)

    /**
     * Unlike the other update calls, this one takes lookalike before segments, so positional
     * arguments must follow this order.
     */
    fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    )

    fun removeUserProfileData(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )

    /**
     * reset defaults to true. Kotlin overrides cannot redeclare a default, so every implementation
     * receives true when a caller omits it.
     */
    fun setExternalState(externalState: String, reset: Boolean = true): String

    fun getStateSyncs(): Pair<Map<String, StateSyncQueryState>, String>

    fun applyStateSync(internal: Map<String, StateSyncQueryState>)

    fun diffState(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String

    fun saveState(legacyState: Map<String, StateSyncQueryState>)
}
