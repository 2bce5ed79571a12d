package com.welredor.android.state

import androidx.room.Room
import com.google.gson.JsonParser
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.TestConfig
import com.welredor.android.TestPreference
import com.welredor.android.TestServer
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** S11: the engine's query states are sent as a delta and the server's external state is applied. */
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
        function query_result(external) { return {applied: JSON.parse(external).segments}; }
    """

    @Test
    fun deltaIsSentAndExternalStateApplied() {
        TestServer { _, path, _ ->
            if (path.startsWith("/state")) 200 to """{"state":"{\"segments\":[7]}","timestamp":42}""" else 404 to ""
        }.use { server ->
            val api = Retrofit.Builder().baseUrl(server.url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(QueryStateApi::class.java)
            val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WelredorDatabase::class.java).build()
            val engine = RhinoEngineWrapper(moshi, RhinoEngineFactory(moshi), object : ErrorReporter {
                override fun report(additionalDetails: String, throwable: Throwable?) {}
            }, TestLogger(), 0)
            engine.setScript(script)
            engine.updateScript("u1", "s1", emptyMap(), emptySet(), LookalikeData(emptyList()))

            val lastSent = TestPreference<PersistedState?>()
            val external = TestPreference<Pair<String?, String?>?>()
            val synchronizer = PersistedStateSynchronizer(lastSent, external, object : DeviceIdProvider {
                override val deviceId = DeviceId("d1")
            }, TestConfig(SdkConfiguration(debounceSeconds = 0)), api, NetworkErrorHandler(null, TestLogger(), 0),
                MetricTracker(db.metricDao(), System::currentTimeMillis), System::currentTimeMillis)
            val sync = synchronizer.startSync(engine, SyncStateSource { engine.syncStates }, SchedulerProvider { engine.scheduler })
                .subscribe()

            engine.processEvents(listOf(Event("VideoPlay", emptyMap(), "2024-01-01T00:00:00.000Z", "s1", null)))
            val deadline = System.currentTimeMillis() + 10_000
            while (lastSent.stored?.queryStates?.containsKey("1") != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
            sync.dispose()

            assertEquals(42L, lastSent.stored!!.timestamp)
            assertEquals("u1" to """{"applied":[7]}""", external.stored)
            val body = server.requests.map { JsonParser.parseString(it.third).asJsonObject }
                .first { it["state"].asString != "{}" }
            assertEquals("d1", body["device_id"].asString)
            assertEquals("u1", body["user_id"].asString)
            assertEquals("""{"1":true}""", body["state"].asString)
            db.close()
        }
    }
}
