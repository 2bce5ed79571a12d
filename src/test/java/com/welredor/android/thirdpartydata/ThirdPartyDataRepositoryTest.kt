/*
 * Tests ThirdPartyDataRepository, which fetches segments for a map of aliases through
 * ThirdPartyDataApi. It caches the aliases together with the result in a preference. Each value
 * from fetchSegments pairs the segments with a Source saying whether they came from the API or the
 * cache. A server answering 503 forces the cache path. There, cached segments are returned only
 * when the requested aliases equal the ones they were stored with.
 */
package com.welredor.android.thirdpartydata

import com.welredor.android.TestPreference
import com.welredor.android.TestServer
import com.welredor.android.database.StateSource
import com.welredor.android.database.UserIdAndSessionId
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.BackendServer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Third-party data: segments fetched from the backend stand-in for the user's aliases and cached with them; a failed fetch serves the cache only for the same aliases. */
class ThirdPartyDataRepositoryTest {
    /**
     * Supplies a fixed user u1 and session s1, which the BehaviorSubject replays to every
     * subscriber.
     */
    private val sessions = object : StateSource {
        override fun observeStates() = BehaviorSubject.createDefault(UserIdAndSessionId("u1", "s1"))
    }

    private fun api(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(ThirdPartyDataApi::class.java)

    @Test
    fun fetchedSegmentsComeFromTheApiAndAreCached() {
        BackendServer.start().use { server ->
            val pref = TestPreference<Pair<Map<String, String>, ThirdPartyData>>()
            val repo = ThirdPartyDataRepository(api(server.baseUrl() + "/"), sessions, pref, NetworkErrorHandler(null, TestLogger(), 0))
            // Two aliases are sent. The cache must record this exact map alongside the segments
            // BackendServer returns for it.
            val aliases = mapOf("email" to "viewer@example.com", "crm" to "41")
            val first = repo.fetchSegments(aliases).blockingFirst()
            val segments = mapOf("Example Data" to listOf("sports-fans", "night-owls"))
            assertEquals(segments to SegmentsFetcher.Source.API, first)
            assertEquals(aliases to segments, pref.stored)
        }
    }

    @Test
    fun failedFetchServesTheCacheOfTheSameAliasesOnly() {
        TestServer { _, _, _ -> 503 to "" }.use { server ->
            val cached = mapOf("prov" to listOf("old"))
            // The cache starts with segments that were stored for the single alias email h1.
            val pref = TestPreference<Pair<Map<String, String>, ThirdPartyData>>(mapOf("email" to "h1") to cached)
            val repo = ThirdPartyDataRepository(api(server.url), sessions, pref, NetworkErrorHandler(null, TestLogger(), 0))
            assertEquals(cached to SegmentsFetcher.Source.CACHE, repo.fetchSegments(mapOf("email" to "h1")).blockingFirst())
            // The aliases email h2 do not match the cached ones, so the segments come back empty.
            // The result is still labelled as coming from the cache.
            val other = repo.fetchSegments(mapOf("email" to "h2")).blockingFirst()
            assertTrue(other.first.isEmpty())
            assertEquals(SegmentsFetcher.Source.CACHE, other.second)
        }
    }
}
