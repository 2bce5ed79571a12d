/*
 * Signs in against a local BackendServer before each test, loads channel NEWS1 from the EPG
 * repository, and converts it into the player's VideoMetadata with the state holder's
 * toChannelMetadata. The assertions fix the content id "NEWS1-live", the live flag, a title that
 * joins channel number and name, and a video URL pointing at the channel's DASH manifest on the
 * server with the content id as a query parameter.
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** A live channel from the EPG becomes the player's metadata: its content id, live, number and name. */
@RunWith(RobolectricTestRunner.class)
public class VideoMetadataFactoryTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // The login comes after the property is set, so its requests go to this test's server.
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void liveChannelMetadata() {
        // toBlocking().first() takes only the first emitted state; the test relies on that state
        // already carrying the channel in getData().
        ChannelItem channel = AppComponents.getAppManager().getEpgRepository().getChannelItem("NEWS1").toBlocking().first().getData();
        VideoMetadata metadata = AppComponents.getAppManager().getStateHolder().toChannelMetadata(channel);
        assertEquals("NEWS1-live", metadata.getExtendedManItemId());
        assertTrue(metadata.isLive());
        assertEquals("101 News One", metadata.getTitle());
        assertEquals(server.baseUrl() + "/media/NEWS1/manifest.mpd?contentId=NEWS1-live", metadata.getVideoUrl());
    }
}
