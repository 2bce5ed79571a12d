/*
 * Runs the whole persisted-state sync against BackendServer. RhinoEngineWrapper executes a script
 * whose calculate_delta decides what is sent and whose query_result turns the server's answer into
 * external state. PersistedStateSynchronizer receives the engine's sync states and scheduler,
 * posts the delta through QueryStateApi, and stores what it sent and what came back in two test
 * preferences. The script and user context are set before sync starts, and the VideoPlay event is
 * processed afterwards. The test then polls until the sent state names query 1.
 */
package com.welredor.android.state

import androidx.room.Room
import com.fasterxml.jackson.databind.node.ObjectNode
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.TestConfig
import com.welredor.android.TestPreference
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.database.WelredorDatabase
import com.welredor.android.engine.DeviceId
import com.welredor.android.engine.DeviceIdProvider
import com.welredor.android.engine.SchedulerProvider
import com.welredor.android.engine.SyncStateSource
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.logging.TestLogger
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.rhinoengine.RhinoEngineFactory
import com.welredor.android.rhinoengine.RhinoEngineWrapper
import com.welredor.android.state.api.QueryStateApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendServer

/** The engine's query states are sent to the backend stand-in as a delta and the server's external state is applied. */
@RunWith(RobolectricTestRunner::class)
class PersistedStateSynchronizerTest {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    // Query "1" turns active on a VideoPlay event; the delta names the queries not sent before.
    private val script = """
        var states = {};
        function query_ids() { return ["1"]; }
        function load_environment(e) {}
        function update_environment(e) {}
        function state_synced(s) {}
        function process_events(events) {
            for (var i = 0; i < events.length; i++) if (events[i].name == "VideoPlay")
                states["1"] = {checksum: "c1", result: {active: true}};
            on_update_deltas(JSON.stringify(states));
        }
        function calculate_delta(current, sent) {
            var d = {};
            for (var k in current) if (!(k in sent)) d[k] = true;
            return d;
        }
        function query_result(external) { return {applied: Object.keys(JSON.parse(external).queries)}; }
    """

    @Test
    fun deltaIsSentAndExternalStateApplied() {
        BackendServer.start().use { server ->
            // What the user's other device synced before.
            (server.data().file("audience") as ObjectNode).with("states").with("u1").putObject("d0").put("2", true)
            val api = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(QueryStateApi::class.java)
            // An in-memory database used only for the MetricTracker's DAO; it is closed at the end
            // of the test.
            val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WelredorDatabase::class.java).build()
            val engine = RhinoEngineWrapper(moshi, RhinoEngineFactory(moshi), object : ErrorReporter {
                override fun report(additionalDetails: String, throwable: Throwable?) {}
            }, TestLogger(), 0)
            engine.setScript(script)
            // Binds the engine to user u1 and session s1. The server files the delta under this
            // user id, and the external state is paired with it.
            engine.updateScript("u1", "s1", emptyMap(), emptySet(), LookalikeData(emptyList()))

            // lastSent receives the PersistedState the synchronizer sent, with its query states
            // and timestamp. external receives the user id paired with the result of query_result.
            val lastSent = TestPreference<PersistedState?>()
            val external = TestPreference<Pair<String?, String?>?>()
            // Runs as device d1 with a debounce of zero seconds, so a change in the engine's state
            // is sent without waiting.
            val synchronizer = PersistedStateSynchronizer(lastSent, external, object : DeviceIdProvider {
                override val deviceId = DeviceId("d1")
            }, TestConfig(SdkConfiguration(debounceSeconds = 0)), api, NetworkErrorHandler(null, TestLogger(), 0),
                MetricTracker(db.metricDao(), System::currentTimeMillis), System::currentTimeMillis)
            val sync = synchronizer.startSync(engine, SyncStateSource { engine.syncStates }, SchedulerProvider { engine.scheduler })
                .subscribe()

            engine.processEvents(listOf(Event("VideoPlay", emptyMap(), "2024-01-01T00:00:00.000Z", "s1", null)))
            // Polls every 50 ms, for at most ten seconds, until the sent state contains query 1.
            // If the deadline passes, the assertions below fail instead of the loop hanging.
            val deadline = System.currentTimeMillis() + 10_000
            while (lastSent.stored?.queryStates?.containsKey("1") != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
            sync.dispose()

            // The server keeps the delta as this device's state and answers the other device's states.
            assertEquals("""{"1":true}""", server.data().file("audience").path("states").path("u1").path("d1").toString())
            // query_result lists the query keys in the server's answer. That answer held only d0's
            // query 2, so the result is applied ["2"], paired with u1.
            assertEquals("u1" to """{"applied":["2"]}""", external.stored)
            assertTrue(lastSent.stored!!.timestamp > 0)
            db.close()
        }
    }
}
