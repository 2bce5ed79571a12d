/*
 * Serializable per-query snapshot: checksum, external state, result, and activations mapping
 * strings to string sets.
 */
package app.query.model

import app.query.state.ExternalState
import kotlinx.serialization.Serializable

@Serializable
data class QueryState(
    val checksum: String,
    val state: ExternalState,
    val result: QueryResult,
    val activations: Map<String, Set<String>>
)
