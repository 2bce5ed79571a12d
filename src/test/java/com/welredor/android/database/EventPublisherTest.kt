/*
 * Tests EventPublisher and SegmentEventProcessor on a real Room WelredorDatabase, built on a
 * Robolectric application with main-thread queries allowed. The batch test loads 120 events and
 * publishes them to a TestServer that answers each event in a batch with its own code and state.
 * It then waits until no events are left to send. The segment test saves a baseline of query
 * states, feeds a changed set through a QueryStateSource, and reads the pending entry and exit
 * events the processor writes.
 */
package com.welredor.android.database

import androidx.room.Room
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.welredor.android.TestConfig
import com.welredor.android.TestServer
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.api.registerEventApiAdapters
import com.welredor.android.logging.TestLogger
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.platform.ClientInfoProvider
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Publishing in batches (with per-event state) and segment entry/exit events. */
@RunWith(RobolectricTestRunner::class)
class EventPublisherTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own database, closed in close().
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), com.welredor.android.database.WelredorDatabase::class.java, "welredor-events")
        .allowMainThreadQueries().build()
    private val dao = db.eventDao()

    @After
    fun close() = db.close()

    /**
     * Event i gets name e<i>, time 1000+i ms, user u1 and session s1, and starts UNPUBLISHED.
     */
    private fun event(i: Int) = EventEntity(0, "u1", "e$i", Date(1000L + i), "s1", null, emptyList(), mapOf("i" to i), "UNPUBLISHED")

    @Test
    fun eventsAreSentInBatchesAndGetTheServerState() {
        val batches = mutableListOf<Int>()
        TestServer { _, _, body ->
            val events = JsonParser.parseString(body).asJsonArray
            synchronized(batches) { batches += events.size() }
            // Event "e7" is refused by the server, the others are stored.
            200 to events.joinToString(",", "[", "]") {
                val name = it.asJsonObject.get("name").asString
                if (name == "e7") """{"code":400,"body":{"code":1,"message":"bad"}}"""
                else """{"code":200,"body":{"time":"2024-01-01T00:00:00.000Z","state":"STORED"}}"""
            }
        }.use { server ->
            val api = Retrofit.Builder().baseUrl(server.url)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerEventApiAdapters().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(EventApi::class.java)
            // The cap of 1000 is above 120, so all 120 events are kept.
            dao.insertWithLimit(1000, *(1..120).map(::event).toTypedArray())
            val publisher = EventPublisher(api, dao, NetworkErrorHandler(null, TestLogger(), 0),
                MetricTracker(db.metricDao(), System::currentTimeMillis), TestLogger(),
                TestConfig(SdkConfiguration(eventsBatchSizeLimit = 50, eventDebounceInSeconds = 0)))
            val publishing = publisher.publishEvents().subscribe()
            // Checks every 50 ms until getEventsToSend is empty, and gives up with a timeout error
            // after 20 seconds.
            Observable.interval(50, TimeUnit.MILLISECONDS).filter { dao.getEventsToSend().blockingGet().isEmpty() }
                .timeout(20, TimeUnit.SECONDS).blockingFirst()
            publishing.dispose()
            assertEquals(listOf(20, 50, 50), batches.sorted())
            val states = dao.getEventsForUser("u1").blockingGet().map { it.welredorId }.toSet()
            // Every event still listed for u1 carries the STORED state from its reply.
            assertEquals(setOf("STORED"), states)
            // 119 of 120 remain, because the refused e7 is no longer returned for the user.
            assertEquals(119, dao.getEventsForUser("u1").blockingGet().size)
        }
    }

    @Test
    fun segmentChangesBecomeEntryAndExitEvents() {
        val client = object : ClientInfoProvider {
            override fun getSessionId() = "view1"
            override fun getClientId(): String? = null
            override fun getClientInfo() = ClientInfo(null, null, null, null, "android", "agent")
        }
        val sessions = Observable.just(UserIdAndSessionId("u1", "s1"))
        // The state source emits one fixed pair of user u1 and session s1.
        val processor = SegmentEventProcessor(dao, object : StateSource {
            override fun observeStates() = sessions
        }, client, TestConfig(), TestLogger())
        fun state(active: Boolean) = QueryState.StateSyncQueryState("c", null, mapOf("active" to active))
        // The baseline has segments 1 and 2 active for u1.
        processor.saveQueryStates("u1", mapOf("1" to state(true), "2" to state(true)))
        val updates = io.reactivex.subjects.BehaviorSubject.create<Pair<String, Map<String, QueryState>>>()
        val running = processor.updateQueryState(object : QueryStateSource {
            override fun getQueryStates() = updates
        }).subscribe({}, { it.printStackTrace() })
        // In this update segment 1 turns inactive, 2 stays active and 3 is new and active. That
        // should give one exit for 1 and one entry for 3, and nothing for 2.
        updates.onNext("u1" to mapOf("1" to state(false), "2" to state(true), "3" to state(true)))
        // Checks every 20 ms until exactly two pending events exist, for up to 30 seconds.
        val events = Observable.interval(20, TimeUnit.MILLISECONDS).map { dao.getPendingEvents().blockingGet() }
            .filter { it.size == 2 }.timeout(30, TimeUnit.SECONDS).blockingFirst()
        running.dispose()
        assertEquals(listOf("SegmentExit" to 1, "SegmentEntry" to 3), events.map { it.name to (it.properties["segment_number"] as Number).toInt() })
        // The visit id comes from the client provider's session id, not from the state source's
        // s1.
        assertEquals("view1", events[0].visitId)
        // After the update, the observed query ids are the ones active in it.
        assertEquals(setOf("2", "3"), processor.observeQueryIds().blockingFirst().second)
    }
}
