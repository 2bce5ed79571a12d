/*
 * Follows a channel chosen in ChannelsViewModel's grid through the app's tracking into Segment. It
 * then checks the backend's recorded Segment events for a Content Card Clicked event whose
 * asset_title is the item's catalogue name. The backend starts once for the whole class, and its
 * address is set before any test's app starts. settle idles the main looper between checks,
 * because the view model and Segment both work off the test thread.
 */
package com.seltetor.now.android.analytics.tracking

import android.os.Looper
import com.segment.analytics.Analytics
import com.seltetor.now.android.TestLogin
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.ui.mobile.loadstate.ViewModelFactory
import com.seltetor.now.android.viewmodels.ChannelsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import stubs.backend.BackendServer

/**
 * The app starts its tracking fan-out; a channel chosen in the channel grid reaches Segment,
 * which sends it to the analytics service (the backend stand-in, set before the app starts).
 */
@RunWith(RobolectricTestRunner::class)
class TrackingDispatcherTest {

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendServer.start()
            System.setProperty("app.server", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            System.clearProperty("app.server")
            server.close()
        }
    }

    /**
     * Makes at most 100 rounds, each idling the main looper and then sleeping 100 ms, so it gives
     * up after about ten seconds. It returns quietly on timeout, leaving the following assertion
     * to fail.
     */
    private fun settle(done: () -> Boolean) {
        var wait = 0
        while (wait++ < 100 && !done()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    @Test
    fun aChannelChosenInTheGridReachesSegment() {
        TestLogin.logIn(server)
        val app = RuntimeEnvironment.getApplication()
        val model = ViewModelFactory(app).create(ChannelsViewModel::class.java)
        settle { model.channelsLiveData.value != null }
        model.selectChannel("kids")
        // The item URL is the selected channel's first link with the matrix parameters page=1 and
        // pageSize=2 appended. The 1 and 2 passed to getChannelItems below repeat those values.
        val url = model.selectedChannelLiveData.value!!.links[0].href + ";page=1;pageSize=2"
        // getChannelItems is a suspending call that reaches the network, so it runs blocking on
        // the IO dispatcher. The first returned item is the one tracked.
        val item = runBlocking(Dispatchers.IO) { model.getChannelItems(url, 1, 2) }!![0]

        model.trackChannelGridSelection(item, AnalyticsListener.RequestParamsBuilder())
        // Segment queues events before upload; flush asks it to send the queue now rather than at
        // its next batch.
        Analytics.with(app).flush()

        val events = server.data().file("segment").path("events")
        // The upload happens on Segment's own thread, so the test waits until the click event
        // appears before picking it out.
        settle { events.any { it.path("event").asText() == "Content Card Clicked" } }
        val clicked = events.first { it.path("event").asText() == "Content Card Clicked" }
        assertEquals(item.catalogueName, clicked.path("properties").path("asset_title").asText())
    }
}
