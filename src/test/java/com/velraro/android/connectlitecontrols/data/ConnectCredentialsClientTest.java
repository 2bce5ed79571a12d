/*
 * Runs ConnectCredentialsClient against a BackendServer on a Robolectric application. setUp starts
 * the server, puts its base URL in the app.server system property and gives AppSingletons the
 * application context. Each test then builds a client from the store's config and confirms one set
 * of credentials. The recorded POST shows that requests from that config reach this server.
 */
package com.velraro.android.connectlitecontrols.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltetor.now.android.common.app.AppSingletons;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** The credential check posts to the config's web URL; a refusal becomes an IOException. */
@RunWith(RobolectricTestRunner.class)
public class ConnectCredentialsClientTest {

    /**
     * A new server is started in setUp and closed in tearDown for every test, so recorded requests
     * never carry over between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        AppSingletons.setAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later test classes from inheritting this server's port.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void knownAccountGetsItsIdsAndASession() throws IOException {
        ConnectCredentialsClient client = new ConnectCredentialsClient(AppSingletons.getStore().getConfig());

        ConfirmCredentialsResponse response = client.confirmCredentials("viewer@example.com", "secret-1");

        // Entries in requests() are compared as "METHOD path" strings, so this checks both the
        // verb and the exact path.
        assertTrue(server.requests().contains("POST /connect/connect-credentials/v1/confirm"));
        assertEquals("vw01", response.getBase36Id());
        assertEquals("c0ffee01", response.getConnectId());
        // The session id has no fixed expected value, so only its presence is checked.
        assertFalse(response.getSessionId().isEmpty());
    }

    @Test
    public void wrongPasswordIsAnIOException() {
        ConnectCredentialsClient client = new ConnectCredentialsClient(AppSingletons.getStore().getConfig());
        try {
            client.confirmCredentials("viewer@example.com", "wrong");
            // This runs only if confirmCredentials returned normally for the wrong password, and
            // it fails the test.
            fail();
        } catch (IOException expected) {
            // refused by the server
        }
    }
}
