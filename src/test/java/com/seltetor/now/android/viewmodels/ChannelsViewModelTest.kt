/*
 * Builds ChannelsViewModel through ViewModelFactory and waits for the channel groups. It then
 * selects the kids group and fetches one page of its grid from the group's first link. The server
 * runs per test, with its base URL in app.server and a signed-in viewer.
 */
package com.seltetor.now.android.viewmodels

import android.os.Looper
import com.seltetor.now.android.TestLogin
import com.seltetor.now.android.ui.mobile.loadstate.ViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import stubs.backend.BackendServer

/** The channel groups of the viewer's package and a group's grid, from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelsViewModelTest {

    private lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer.start()
        System.setProperty("app.server", server.baseUrl())
        TestLogin.logIn(server)
    }

    @After
    fun stopBackend() {
        System.clearProperty("app.server")
        server.close()
    }

    @Test
    fun groupsOfThePackageThenTheGridOfTheSelectedGroup() {
        val model = ViewModelFactory(RuntimeEnvironment.getApplication()).create(ChannelsViewModel::class.java)
        var wait = 0
        // Polls up to 50 rounds of 100 ms, about five seconds, idling the main looper each round
        // so values posted to it get set.
        while (wait++ < 50 && model.channelsLiveData.value == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertEquals(listOf("News", "Sport", "Kids"), model.channelsLiveData.value!!.map { it.title })

        model.selectChannel("kids")
        // Matrix parameters ask for page 1 with two items per page, where only v-toons-3 is
        // expected.
        val url = model.selectedChannelLiveData.value!!.links[0].href + ";page=1;pageSize=2"
        val page = runBlocking(Dispatchers.IO) { model.getChannelItems(url, 1, 2) }
        assertEquals(listOf("v-toons-3"), page!!.map { it.id })
    }
}
