package com.welredor.android.engine.model

import com.squareup.moshi.Json

/**
 * A query's state as the JS query script reports it. Both generations carry a checksum of the
 * query, the script's own state, the query's result and its activations; a query counts as active
 * when its result says `"active": true`, and is left out only when it says `"included": false`.
 */
sealed class QueryState {
    abstract fun isIncluded(): Boolean

    abstract fun isActive(): Boolean

    /**
     * The EventSync engine's state: the script's JSON keys `code`, `state`, `result` and `data`.
     */
    data class EventSyncQueryState(
        @Json(name = "code") val checksum: String,
        val state: Any? = null,
        val result: Map<String, Any?> = emptyMap(),
        val data: Map<String, Any?> = emptyMap()
    ) : QueryState() {
        fun code(): String = checksum

        fun state(): Any? = state

        fun result(): Map<String, Any?> = result

        fun data(): Map<String, Any?> = data

        override fun isIncluded(): Boolean = result["included"] != false

        override fun isActive(): Boolean = result["active"] == true
    }

    /**
     * The StateSync engine's state, as synced with the server.
     */
    data class StateSyncQueryState(
        val checksum: String,
        val state: Any? = null,
        val result: Map<String, Any?> = emptyMap(),
        val activations: Map<String, Any?> = emptyMap()
    ) : QueryState() {
        override fun isIncluded(): Boolean = result["included"] != false

        override fun isActive(): Boolean = result["active"] == true
    }
}

internal typealias StateSyncQueryStates = Map<String, QueryState.StateSyncQueryState>

/**
 * The segment numbers of the included, active queries.
 */
internal fun Map<String, QueryState.StateSyncQueryState>.segments(): List<Int> = parseKeys()

internal fun Map<String, QueryState>.toSegments(): List<Int> = parseKeys()

/**
 * Callers that name the mapper: the same key parsing as [parseKeys].
 */
internal object QueryStateMapper {
    fun parseKeys(queryStates: Map<String, QueryState>): List<Int> = queryStates.parseKeys()
}
