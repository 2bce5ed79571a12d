package com.seltetor.now.android.datasource

import com.seltetor.now.android.AppComponents
import kotlinx.coroutines.runBlocking
import com.note.stopwatch.SignedIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** The app's catalogue repository reads the home page, and the lists and channels it links to, from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PageBuilderTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty("app.server", server.baseUrl())
    }

    @After
    fun tearDown() {
        System.clearProperty("app.server")
        server.close()
    }

    /** Signs the stand-in's viewer in and keeps the token in the app's user session, as the login screens do. */
    private fun logIn() {
        SignedIn.viewer("viewer@example.com", "secret-1")
    }

    @Test
    fun homePageAndItsLinksComeFromTheStandIn() = runBlocking {
        val pages = AppComponents.appManager.pageApi
        assertNull(pages.getPageBuilder())
        logIn()

        val home = pages.getPageBuilder()!!
        assertEquals(listOf("Live Now", "Popular Movies", "For the Kids", "Channel Groups"), home.lists.map { it.title })
        // The app turns a link's virtual://<prod>_production/... into api/<prod>/... on its server.
        val listLink = home.lists[1].links.first { it.rel.contains("list") }.href!!.replace(Regex("^virtual://([^/]+)_production"), "api/$1")
        assertEquals(listOf("The Long Road", "Harbour Lights", "Cold Front"), pages.getCardList(listLink)!!.items.map { it.title })
        val channel = pages.getChannelInfo(listLink.substringBefore("/lists/") + "/channels/" + home.lists[0].items[1].id)!!
        assertEquals("Sport Two", channel.name)
        assertEquals(server.baseUrl() + "/media/SPORT2/manifest.mpd", channel.streams[0].playerUrl[0].href)
        // The player reads the stream's manifest: one period of a video and an audio set.
        val manifest = com.seltetor.now.android.presentation.video.exo.PlayerHelper.loadDashManifest(
            AppComponents.getInstance(), channel.streams[0].playerUrl[0].href)
        assertEquals(listOf(2, 1), manifest.getPeriod(0).adaptationSets.map { it.type })
    }

    /** The same repository lists the viewer's decoders and sets a recording on an online one only. */
    @Test
    fun linkedDecodersAndRemoteRecording() {
        logIn()
        val catalogue = AppComponents.appManager.pageApi

        val cards = catalogue.getLinkedSmartcards().toBlocking().value()
        assertEquals(listOf("4012345678" to true, "4087654321" to false), cards.map { it.smartCardNumber to it.decoderOnline })
        assertEquals("Recording of NEWS1-1800 set on Living room decoder",
            catalogue.getRemoteRecord("4012345678", "NEWS1-1800").toBlocking().value().message)
        val offline = runCatching { catalogue.getRemoteRecord("4087654321", "NEWS1-1800").toBlocking().value() }
        assertEquals(409, (offline.exceptionOrNull()?.cause as? retrofit2.HttpException)?.code()
            ?: (offline.exceptionOrNull() as? retrofit2.HttpException)?.code())
    }

    /** A live card's ad request (CardListViewModel.getAdRequest) comes from the channel's current event and points the ad SDK at the stand-in. */
    @Test
    fun liveCardAdRequestComesFromTheCurrentEvent() {
        logIn()

        val event = AppComponents.getInstance().getEpgRepository().getChannelEpg("SPORT2")
            .filter { it.data != null || it.exception != null }.toBlocking().first()
        val adRequest = event.data!!.items[0].adRequest

        assertEquals(server.baseUrl(), adRequest.pulseHost)
        assertEquals(listOf("sport"), adRequest.tags)
        assertEquals(listOf("p", "m", "po"), adRequest.ticketType)
    }
}
