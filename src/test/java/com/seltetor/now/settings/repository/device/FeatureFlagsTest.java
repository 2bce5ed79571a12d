/*
 * Fetches feature flags from the flag service on a backend server and checks that the stored
 * values replace the defaults the flag getters return. setUp starts the server, sets app.server
 * and gives AppSingletons the Robolectric application as context before the repository is used.
 */
package com.seltetor.now.settings.repository.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.network.di.NetworkModule;

import com.seltetor.now.android.common.app.AppSingletons;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.settings.repository.FlagSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The feature flags fetched from the flag service are stored where the app's getters read them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class FeatureFlagsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        AppSingletons.setAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void fetchedFlagsAreStoredAndRead() {
        FlagSettings flags = NetworkModule.INSTANCE.provideFlagrRepository();
        // Before any fetch, picture-in-picture reads as enabled; the fetched flag later turns it
        // off.
        assertTrue(flags.isPictureInPictureEnabled());

        // blockingAwait waits until the fetch and its storing complete, so the reads below see the
        // stored values.
        flags.fetchFlag("", false).blockingAwait();

        // The fetch must appear in the request log exactly as a POST to the remote config path.
        assertTrue(server.requests().contains("POST /api/v1/remote_configs"));
        // A second repository instance is read for the FAQ URL below, so the value comes from
        // storage and not from one object's state.
        assertFalse(flags.isPictureInPictureEnabled());
        // The "faqs_url" flag is kept under the key that getFaqUrl reads.
        assertEquals("/help/faqs", NetworkModule.INSTANCE.provideFlagrRepository().getFaqUrl());
    }
}
