/*
 * Checks that the IP repository returns the address the local backend sees the call come from, the
 * loopback address for a local connection, and that it asked for the server's root path.
 */
package com.seltetor.now.android.repositories.fetchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.repositories.RepositoryHolder;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The public IP for error reports is the address the public-IP service sees the app come from. */
@RunWith(RobolectricTestRunner.class)
public class PublicIpRepositoryTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void thePublicIpIsTheAddressTheServiceSees() {
        // blockingGet waits for the Single on the test thread, so no looper pumping is needed.
        PublicIp ip = RepositoryHolder.getInstance().createIpRepository().getPublicIp().blockingGet();

        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), ip.getIp());
        assertTrue(server.requests().contains("GET /"));
    }
}
