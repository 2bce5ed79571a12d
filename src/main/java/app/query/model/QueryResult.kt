package app.query.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A query's result values by name.
 */
@Serializable
data class QueryResult(val values: Map<String, JsonElement> = emptyMap())
