package com.welredor.android

import com.google.gson.JsonParser
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** S1: an event tracked through the facade is stored and sent in a batch to the events endpoint. */
@RunWith(RobolectricTestRunner::class)
class WelredorTest {
    @Test
    fun trackedEventIsPublished() {
        TestServer { method, path, body ->
            when {
                path.startsWith("/workspaces/") -> 200 to """{"eventDebounceInSeconds":0}"""
                method == "POST" && path.startsWith("/events") ->
                    200 to JsonParser.parseString(body).asJsonArray.joinToString(",", "[", "]") {
                        """{"code":200,"body":{"time":"2024-01-01T00:00:00.000Z","state":"STORED"}}"""
                    }
                else -> 404 to ""
            }
        }.use { server ->
            val welredor = Welredor(
                RuntimeEnvironment.getApplication(),
                UUID.fromString("00000000-0000-0000-0000-000000000000"),
                UUID.fromString("00000000-0000-0000-0000-000000000001"),
                server.url
            )
            welredor.eventTracker().track(
                "VideoPlay",
                EventProperties.g("play_id" to "p1", "video" to EventProperties.g("video_id" to "v1", "published_at" to Date(0)))
            )
            val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15)
            while (server.requests.none { it.first == "POST" } && System.currentTimeMillis() < deadline) Thread.sleep(50)

            val post = server.requests.first { it.first == "POST" }
            assertEquals("/events?edge=false", post.second)
            val event = JsonParser.parseString(post.third).asJsonArray[0].asJsonObject
            assertEquals("VideoPlay", event["name"].asString)
            val properties = event["properties"].asJsonObject
            assertEquals("p1", properties["play_id"].asString)
            assertEquals("v1", properties["video"].asJsonObject["video_id"].asString)
            assertTrue(properties.has("client"))
            assertTrue(event["userId"].asString.isNotEmpty())
        }
    }
}
