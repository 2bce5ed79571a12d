/*
 * Tests LookalikeSyncer, which is built from a workspace id, a Retrofit LookalikeDataApi, a
 * session source, a preference and a network error handler. In each test, observeLookalikeData is
 * subscribed before sync starts, and the test waits for the first value. Against BackendServer,
 * the fetched data must be both emitted and written to the preference. Against a server answering
 * 503, the value already in the preference must be emitted instead.
 */
package com.welredor.android.lookalike

import com.welredor.android.TestPreference
import com.welredor.android.TestServer
import com.welredor.android.database.StateSource
import com.welredor.android.database.UserIdAndSessionId
import com.welredor.android.engine.model.Lookalike
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.logging.TestLogger
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.backend.BackendServer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Lookalikes: fetched per workspace from the backend stand-in and stored; a failed fetch serves the stored data. */
class LookalikeSyncerTest {
    /**
     * In the first test, the expected lookalikes are the ones BackendServer returns for this
     * workspace id.
     */
    private val workspace = "00000000-0000-0000-0000-000000000000"

    /**
     * Supplies a single fixed user u1 and session s1. BehaviorSubject replays this value to each
     * subscriber as soon as it subscribes.
     */
    private val sessions = object : StateSource {
        override fun observeStates() = BehaviorSubject.createDefault(UserIdAndSessionId("u1", "s1"))
    }

    /**
     * Builds the API with Gson and the RxJava2 call adapter. Retrofit requires a base URL ending
     * in a slash, which is why callers append one to BackendServer's URL.
     */
    private fun api(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(LookalikeDataApi::class.java)

    @Test
    fun fetchedLookalikesAreEmittedAndStored() {
        BackendServer.start().use { server ->
            val pref = TestPreference<LookalikeData>()
            val syncer = LookalikeSyncer(workspace, api(server.baseUrl() + "/"), sessions, pref, NetworkErrorHandler(null, TestLogger(), 0))
            // The data stream is observed before sync is subscribed, and awaitCount blocks until
            // the first value arrives.
            val data = syncer.observeLookalikeData().test()
            val sync = syncer.sync().subscribe()
            data.awaitCount(1)
            sync.dispose()
            val expected = LookalikeData(listOf(Lookalike("7", mapOf("1p" to 0.25)), Lookalike("9", mapOf("1p" to 0.8))))
            assertEquals(expected, data.values()[0])
            assertEquals(expected, pref.stored)
        }
    }

    @Test
    fun failedFetchServesStoredData() {
        // Every request gets a 503, so the only value the syncer can emit is the one the
        // preference was seeded with.
        TestServer { _, _, _ -> 503 to "" }.use { server ->
            val stored = LookalikeData(listOf(Lookalike("1", mapOf("m" to 1.0))))
            val syncer = LookalikeSyncer("ws1", api(server.url), sessions, TestPreference(stored), NetworkErrorHandler(null, TestLogger(), 0))
            val data = syncer.observeLookalikeData().test()
            val sync = syncer.sync().subscribe()
            data.awaitCount(1)
            sync.dispose()
            assertEquals(stored, data.values()[0])
        }
    }
}
