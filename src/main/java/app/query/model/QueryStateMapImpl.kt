/*
 * Holds the query map as passed in; toJson encodes it with the default Json instance, keyed by
 * query name.
 */
package app.query.model

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class QueryStateMapImpl(
    private val queries: Map<String, QueryState>
): QueryStateMap() {
    override fun toJson(): String {
        return Json.encodeToString(
                getQueries()
        )
    }

    override fun getQueries() = queries
}
