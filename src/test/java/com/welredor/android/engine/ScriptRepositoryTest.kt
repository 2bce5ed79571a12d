/*
 * Tests ScriptRepository with an OkHttp-based endpoint function that fetches
 * workspaces/<id>/script and throws IOException on any non-success status. The first test fetches
 * from BackendServer and expects the script both emitted and written to the preference. The second
 * test serves only 500s and expects the preference's cached script to be emitted instead.
 */
package com.welredor.android.engine

import com.welredor.android.TestConfig
import com.welredor.android.TestPreference
import com.welredor.android.TestServer
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.backend.BackendServer

/** The query script is fetched, trimmed and cached; a failed fetch falls back to the cache. */
class ScriptRepositoryTest {
    private companion object {
        const val WORKSPACE = "00000000-0000-0000-0000-000000000000"
    }
    private val client = OkHttpClient()

    /**
     * fromCallable defers the HTTP call until the Single is subscribed, so each subscription makes
     * a new request.
     */
    private fun endpoint(url: String): (String) -> Single<String> = { ws ->
        Single.fromCallable {
            client.newCall(Request.Builder().url(url + "workspaces/$ws/script").build()).execute().use {
                if (!it.isSuccessful) throw java.io.IOException("HTTP ${it.code}")
                it.body!!.string()
            }
        }
    }

    @Test
    fun fetchedScriptIsTrimmedEmittedAndCached() {
        BackendServer.start().use { server ->
            val pref = TestPreference<String>()
            val repo = ScriptRepository(WORKSPACE, pref, TestConfig(),
                NetworkErrorHandler(null, TestLogger(), 0), endpoint(server.baseUrl() + "/"))
            val scripts = repo.getUserId().test()
            // The test observer is attached before subscribeToScripts starts fetching.
            val sub = repo.subscribeToScripts().subscribe()
            scripts.awaitCount(1)
            sub.dispose()
            assertEquals("function query_ids() { return []; }", scripts.values()[0])
            assertEquals("function query_ids() { return []; }", pref.stored)
            // Requests are recorded as method plus path, with the workspace id in the path.
            assertEquals("GET /workspaces/$WORKSPACE/script", server.requests()[0])
        }
    }

    @Test
    fun failedFetchFallsBackToCachedScript() {
        TestServer { _, _, _ -> 500 to "" }.use { server ->
            val pref = TestPreference("cached()")
            val repo = ScriptRepository("ws1", pref, TestConfig(),
                NetworkErrorHandler(null, TestLogger(), 0), endpoint(server.url))
            val scripts = repo.getUserId().test()
            val sub = repo.subscribeToScripts().subscribe()
            // Waits up to 5 seconds, checking every 10 ms, because the fallback only follows the
            // failed call.
            scripts.awaitCount(1, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000)
            sub.dispose()
            // Only the cached script is emitted.
            assertEquals(listOf("cached()"), scripts.values())
        }
    }
}
