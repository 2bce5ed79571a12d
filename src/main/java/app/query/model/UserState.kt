/*
 * Bundles stored query states, external states, effects and per-query activations. create splits a
 * QueryStateMap into its query states and a separate activations map, and toStateMap merges those
 * activations back into a copy of each QueryState.
 */
package app.query.model

import app.query.state.ExternalState

data class UserState(
    val internalQueryStates: Map<String, QueryState>,
    val externalStateMap: Map<String, ExternalState>,
    val effects: Effects,
    val tpdActivations: Map<String, Map<String, Set<String>>>
) {
    /**
     * A query name with no entry in tpdActivations gets an empty activations map, so whatever
     * activations its stored QueryState held are replaced rather than kept.
     */
    fun toStateMap() = QueryStateMap.of(
        internalQueryStates.mapValues { (name, queryState) ->
            queryState.copy(
                activations = tpdActivations[name]?.mapValues {
                    entry -> entry.value
                } ?: mapOf()
            )
        }
    )

    companion object {
        fun create(internalStateMap: QueryStateMap,
                   externalStateMap: Map<String, ExternalState>,
                   effects: Effects
        ): UserState {
            val queries = internalStateMap.getQueries()
            // Keyed by query name, then activation key: a query "q" whose activations are {"a":
            // {"x"}} gives tpdActivations["q"]["a"] = {"x"}.
            val tpdActivations = internalStateMap.getQueries().mapValues { (_, queryState) ->
                queryState.activations.mapValues { (_, set) ->
                    set.toSet()
                }.toMap()
            }.toMap()
            return UserState(
                queries,
                externalStateMap,
                effects,
                tpdActivations
            )
        }
    }
}
