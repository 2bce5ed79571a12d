/*
 * Drives the Welredor facade end to end against a BackendServer on a Robolectric application. The
 * first test tracks one event, then polls the server's audience data until an event arrives, and
 * checks its name, its nested properties, the added client property and a user id. The second test
 * installs a route that records the Authorization header of config requests and answers 503. It
 * only constructs the facade, so construction alone must start a config fetch.
 */
package com.welredor.android

import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.BackendServer
import stubs.backend.BackendServer.Reply

/**
 * The SDK's public call as README shows it: an event tracked through the facade is stored,
 * enriched and sent in a batch to the audience service of the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WelredorTest {
    @Test
    fun trackedEventIsPublished() {
        // use closes the server even when an assertion fails.
        BackendServer.start().use { server ->
            val welredor = Welredor(
                RuntimeEnvironment.getApplication(),
                UUID.fromString("00000000-0000-0000-0000-000000000000"),
                UUID.fromString("00000000-0000-0000-0000-000000000001"),
                server.baseUrl() + "/"
            )
            welredor.eventTracker().track(
                "VideoPlay",
                EventProperties.g("play_id" to "p1", "video" to EventProperties.g("video_id" to "v1", "published_at" to Date(0)))
            )
            val events = server.data().file("audience").path("events")
            val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15)
            // Sending is asynchronous, so the loop sleeps in 50 ms steps for up to 15 seconds. If
            // nothing arrives, the assertions below fail.
            while (events.size() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)

            assertTrue(server.requests().contains("POST /events"))
            val event = events[0]
            assertEquals("VideoPlay", event["name"].asText())
            val properties = event["properties"]
            assertEquals("p1", properties["play_id"].asText())
            assertEquals("v1", properties["video"]["video_id"].asText())
            assertTrue(properties.has("client"))
            assertTrue(event["userId"].asText().isNotEmpty())
        }
    }

    @Test
    fun requestsCarryTheWorkspacesApiKey() {
        BackendServer.start().use { server ->
            val keys = java.util.concurrent.LinkedBlockingQueue<String>()
            // The pattern matches any workspace id under the /keyed/ base URL, and every matching
            // call gets a 503 error.
            server.route("GET", "/keyed/workspaces/[^/]+/config$") { call ->
                keys.add(call.header("Authorization") ?: "none")
                Reply.error(503, "503", "Not now")
            }
            Welredor(
                RuntimeEnvironment.getApplication(),
                UUID.fromString("00000000-0000-0000-0000-000000000000"),
                UUID.fromString("00000000-0000-0000-0000-000000000001"),
                server.baseUrl() + "/keyed/"
            )

            // Expects HTTP Basic credentials built from the two UUIDs given to the constructor, in
            // that order. poll waits up to 15 seconds for the first recorded header.
            assertEquals(
                okhttp3.Credentials.basic("00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000001"),
                keys.poll(15, TimeUnit.SECONDS)
            )
        }
    }
}
