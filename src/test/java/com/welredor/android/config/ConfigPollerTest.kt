/*
 * Tests ConfigPoller, CachingConfigApi, isConfigApplicable and RetryPolicy, using TestServer and a
 * real Retrofit ConfigApi. The api helper adds Gson and RxJava2 adapters so the interface returns
 * Rx types over the loopback URL. Polling is checked by attaching an observer to
 * observeConfiguration, starting pollConfiguration and waiting for the first emission. The caching
 * test shares one in-memory TypedStore across two servers to show which HTTP failures fall back to
 * the stored value.
 */
package com.welredor.android.config

import com.welredor.android.TestServer
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.TypedStore
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The configuration is polled from the server, cached, and gated by OS/SDK/app version. */
class ConfigPollerTest {
    private fun api(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(ConfigApi::class.java)

    /**
     * Sets only the disabled OS map and leaves every other field at its default, so two config()
     * calls compare equal.
     */
    private fun config(disabledOs: Map<String, List<String>> = emptyMap()) = SdkConfiguration(disabledOsVersions = disabledOs)

    @Test
    fun pollsConfigurationFromServer() {
        TestServer { _, path, _ ->
            if (path == "/workspaces/ws1/config") 200 to """{"isEnabled":true,"refreshIntervalSeconds":600,"eventsBatchSizeLimit":7}"""
            else 404 to ""
        }.use { server ->
            val poller = ConfigPoller("ws1", api(server.url), TestLogger(), NetworkErrorHandler(null, TestLogger(), 0))
            val configs = poller.observeConfiguration().test()
            val polling = poller.pollConfiguration().subscribe()
            configs.awaitCount(1)
            // Disposing stops further polls. The checked values 7 and 600 come straight from the
            // JSON fields of the one response.
            polling.dispose()
            assertEquals(7, configs.values()[0].eventsBatchSizeLimit)
            assertEquals(600L, configs.values()[0].refreshIntervalSeconds)
        }
    }

    @Test
    fun cachingApiFallsBackToStoredConfigOnlyForRetryableErrors() {
        val store = object : TypedStore<SdkConfiguration> {
            val map = HashMap<String, SdkConfiguration>()
            override fun putValue(key: String, value: SdkConfiguration?) { map[key] = value!! }
            override fun getValue(key: String) = map[key]
            override fun getAlias(key: String) = key
        }
        TestServer { _, _, _ -> 503 to "" }.use { server ->
            store.putValue("ws1", config())
            // A 503 counts as retryable, so the config stored under ws1 is returned instead of the
            // error.
            val cached = CachingConfigApi(api(server.url), store).getConfiguration("ws1").blockingGet()
            assertEquals(config(), cached)
        }
        // The store still holds the ws1 entry here, but 401 is not retryable, so the HTTP error
        // reaches the subscriber.
        TestServer { _, _, _ -> 401 to "" }.use { server ->
            val observer = CachingConfigApi(api(server.url), store).getConfiguration("ws1").test()
            observer.awaitTerminalEvent(5, TimeUnit.SECONDS)
            observer.assertError(HttpException::class.java)
        }
    }

    @Test
    fun versionRules() {
        // Amazon 4.5.1 is blocked by default; other Amazon versions are not.
        assertFalse(isConfigApplicable("Amazon", "4.5.1", "app", "1.0", "1.6.0", config()))
        assertTrue(isConfigApplicable("Amazon", "5.0", "app", "1.0", "1.6.0", config()))
        // Android default blocks 4.*; a configured list replaces the default.
        assertFalse(isConfigApplicable("Google", "4.4", "app", "1.0", "1.6.0", config()))
        // With the configured android list of "1?", version 4.4 no longer matches and is allowed.
        // Version 12 matches the one-character wildcard and is blocked.
        assertTrue(isConfigApplicable("Google", "4.4", "app", "1.0", "1.6.0", config(mapOf("android" to listOf("1?")))))
        assertFalse(isConfigApplicable("Google", "12", "app", "1.0", "1.6.0", config(mapOf("android" to listOf("1?")))))
        // SDK and app version wildcards.
        assertFalse(isConfigApplicable("Google", "12", "app", "1.0", "1.6.0", SdkConfiguration(disabledSdkVersions = listOf("1.6.*"))))
        // "?" matches exactly one character. 2.3 matches "2.?" and is blocked, while 2.30 has one
        // character too many and is allowed. The app id matches "com.*" in both cases.
        assertFalse(isConfigApplicable("Google", "12", "com.app", "2.3", "1.6.0", SdkConfiguration(disabledAppVersions = mapOf("com.*" to listOf("2.?")))))
        assertTrue(isConfigApplicable("Google", "12", "com.app", "2.30", "1.6.0", SdkConfiguration(disabledAppVersions = mapOf("com.*" to listOf("2.?")))))
    }

    @Test
    fun retryPolicy() {
        // IO failures and 5xx responses count as retryable. A 404 and other exception types do
        // not.
        assertTrue(RetryPolicy.isRetryable(IOException()))
        assertTrue(RetryPolicy.isRetryable(HttpException(Response.error<Any>(500, okhttp3.ResponseBody.create(null, "")))))
        assertFalse(RetryPolicy.isRetryable(HttpException(Response.error<Any>(404, okhttp3.ResponseBody.create(null, "")))))
        assertFalse(RetryPolicy.isRetryable(IllegalStateException()))
    }
}
