/*
 * Tests that QueryState survives a JSON round trip through QueryStateMap. It also checks how
 * UserState moves each query's activations into and out of its tpdActivations map, keyed by query
 * id.
 */
package app.query.model

import app.query.state.ExternalState
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/** The query-state model: JSON round trip and third-party activations in the state map. */
class QueryStateModelTest {
    /**
     * One query state, with a checksum, a JSON state, a result map and the activation set s1 under
     * key tp, is shared by both tests.
     */
    private val state = QueryState(
        checksum = "c1",
        state = ExternalState(JsonPrimitive(3)),
        result = QueryResult(mapOf("active" to JsonPrimitive(true))),
        activations = mapOf("tp" to setOf("s1"))
    )

    @Test
    fun stateMapRoundTripsThroughJson() {
        val map = QueryStateMap.of(mapOf("1" to state))
        // Equal maps after toJson and fromJson show that no field is lost on the way.
        assertEquals(mapOf("1" to state), QueryStateMap.fromJson(map.toJson()).getQueries())
    }

    @Test
    fun userStateCarriesActivationsIntoTheStateMap() {
        // create lifts each query's activations into tpdActivations under that query's key, here
        // 1.
        val userState = UserState.create(QueryStateMap.of(mapOf("1" to state)), emptyMap(), Effects.create { 0L })
        assertEquals(mapOf("1" to mapOf("tp" to setOf("s1"))), userState.tpdActivations)
        val changed = userState.copy(tpdActivations = mapOf("1" to mapOf("tp" to setOf("s2"))))
        // After tpdActivations is changed, toStateMap writes the new set s2 back into the query's
        // activations.
        assertEquals(setOf("s2"), changed.toStateMap().getQueries()["1"]!!.activations["tp"])
        // An empty tpdActivations map gives the query an empty activation map, not its old one.
        assertEquals(emptyMap<String, Set<String>>(), userState.copy(tpdActivations = emptyMap()).toStateMap().getQueries()["1"]!!.activations)
    }
}
