/*
 * Wraps a name-to-QueryState map behind a sealed type; of and fromJson both build a
 * QueryStateMapImpl, and toJson encodes the same map shape that fromJson decodes.
 */
package app.query.model

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

sealed class QueryStateMap {
    abstract fun getQueries(): Map<String, QueryState>

    companion object {
        fun of(
            queries: Map<String, QueryState>
        ): QueryStateMap = QueryStateMapImpl(
            queries
        )

        // Malformed JSON or missing QueryState fields make decodeFromString throw, with no
        // fallback here.
        fun fromJson(data: String): QueryStateMap {
            val queries = Json.decodeFromString<Map<String, QueryState>>(
                data
            )
            return QueryStateMapImpl(
                queries
            )
        }
    }

    abstract fun toJson(): String
}
