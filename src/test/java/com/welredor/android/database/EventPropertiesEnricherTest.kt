/*
 * Runs EventPropertiesEnricher with a real GeoIspRepository and a real Watson source, both built
 * on Retrofit clients for the BackendServer, and five-second timeouts from a TestConfig. One
 * property map mixes placeholder constants at top level and inside a nested map with a plain
 * number. buildEventProperties is expected to swap each placeholder for server data and drop any
 * placeholder with no data. It should also leave other values untouched and add a client entry.
 */
package com.welredor.android.database

import com.welredor.android.EventProperties
import com.welredor.android.TestConfig
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.backend.BackendServer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Placeholders are replaced by geo/ISP and Watson data from the backend stand-in; what is unavailable is dropped. */
class EventPropertiesEnricherTest {
    /**
     * Passed to the enricher and expected back unchanged under the client key.
     */
    private val client = ClientInfo("https://page.example/a", "page.example", null, "Title", "android", "agent")

    private fun retrofit(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Test
    fun placeholdersAreReplacedOrDropped() {
        BackendServer.start().use { server ->
            val retrofit = retrofit(server.baseUrl() + "/")
            val enricher = EventPropertiesEnricher(
                GeoIspRepository(retrofit.create(EventApi::class.java)) { System.currentTimeMillis() },
                ApiWatsonInformationSource(retrofit.create(WatsonApi::class.java)),
                TestConfig(SdkConfiguration(geoIspTimeoutInSeconds = 5, watsonTimeoutInSeconds = 5)),
                NetworkErrorHandler(null, TestLogger(), 0),
                TestLogger()
            )
            val properties = EventProperties.g(
                "country" to EventProperties.GEO_INFO,
                "hash" to EventProperties.IP_ADDRESS_HASH,
                "keywords" to EventProperties.WATSON_KEYWORD_TEXTS,
                "emotion" to EventProperties.WATSON_EMOTION,
                "nested" to EventProperties.g("isp" to EventProperties.ISP_INFO),
                "plain" to 3
            )
            val result = enricher.buildEventProperties(properties, client).blockingGet()
            // The geo placeholder becomes a map of country and city rather than a single value.
            assertEquals(mapOf("country" to "ZA", "city" to "Cape Town"), result["country"])
            assertEquals("3f2a", result["hash"])
            assertEquals(listOf("football", "final"), result["keywords"])
            // The page's analysis has no emotion.
            assertFalse(result.containsKey("emotion"))
            // The ISP placeholder is replaced inside its own nested map, so replacement reaches
            // below the top level while the map shape is kept.
            assertEquals(mapOf("isp" to mapOf("name" to "Example Fibre")), result["nested"])
            // Non-placeholder values pass through unchanged.
            assertEquals(3, result["plain"])
            assertEquals(client, result["client"])
            // One geo request serves every placeholder of the event.
            assertEquals(1, server.requests().count { it == "GET /geo" })
        }
    }
}
