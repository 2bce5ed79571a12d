/*
 * Runs small JavaScript query scripts in RhinoEngine and OptimisedRhinoEngineImplementation and
 * checks what they return. Each script reports its state map through on_update_deltas. RhinoEngine
 * turns the active queries into segment ids and emits them on getSegments, paired with the user
 * id. Messages sent to the ErrorReporter are collected so a test can assert that none were
 * reported.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.Lookalike
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.logging.TestLogger
import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/** The query script runs in Rhino; its state deltas become query states and segments. */
class RhinoEngineTest {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Holds the details of each error the engine reports. The first test requires this list to
     * stay empty.
     */
    private val errors = mutableListOf<String>()
    private val reporter = object : ErrorReporter {
        override fun report(additionalDetails: String, throwable: Throwable?) { errors += additionalDetails }
    }

    // Query "1" turns active once a VideoPlay event arrives; query "2" follows the 1p segment "s".
    private val script = """
        var env = {}; var states = {};
        function query_ids() { return ["1", "2"]; }
        function emit() { on_update_deltas(JSON.stringify(states)); }
        function init(qs, e, events) { states = qs; env = e; process_events(events); }
        function process_events(events) {
            for (var i = 0; i < events.length; i++) if (events[i].name == "VideoPlay")
                states["1"] = {code: "c1", result: {active: true}};
            emit();
        }
        function update_environment(e) {
            env = e;
            var on = !!(e.third_party_js && e.third_party_js["1p"] && e.third_party_js["1p"]["s"]);
            states["2"] = {code: "c2", result: {active: on}};
            emit();
        }
    """

    @Test
    fun eventSyncEngineTurnsEventsIntoSegments() {
        val engine = RhinoEngine(moshi, RhinoEngineFactory(moshi), reporter, TestLogger())
        val segments = engine.getSegments().test()
        // No events are passed here, so query 1 stays inactive. Only query 2 turns on, because the
        // script reads third_party_js 1p s and the set containing "s" is expected to produce it.
        // The first emission is therefore u1 with [2].
        engine.updateQueryState("u1", "s1", script, emptyMap(), emptyList(), emptyList(),
            emptyMap(), setOf("s"), LookalikeData(listOf(Lookalike("9", mapOf("m" to 0.5)))), 100)
        assertEquals("u1" to listOf(2), segments.values().last())
        // The VideoPlay event makes the script mark query 1 active as well, so the latest emission
        // lists both 1 and 2.
        engine.addEvents(listOf(Event("VideoPlay", mapOf("play_id" to "p"), "2024-01-01T00:00:00.000Z", "s1", null)))
        assertEquals(listOf(1, 2), segments.values().last().second.sorted())
        assertEquals(emptyList<String>(), errors)
    }

    @Test
    fun optimisedEngineReceivesNativeObjects() {
        // This engine is driven directly. The script passes an object, not a string, to
        // on_update_deltas, and the delta callback (the first argument of setCallbacks) receives
        // it as compact JSON text.
        val engine = OptimisedRhinoEngineImplementation(null)
        var delta = ""
        engine.setCallbacks({ delta = it }, { })
        engine.setScript("function process_events(e) { on_update_deltas({n: e.length, name: e[0].name}); }")
        engine.processEvents(listOf(Event("A", emptyMap(), "t", null, null)))
        assertEquals("{\"n\":1,\"name\":\"A\"}", delta)
    }
}
