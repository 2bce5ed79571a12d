/*
 * Loads the home device details into HomeDeviceDetailsLiveData and checks that the proximity
 * status is true with the text At home. The BackendServer is started per test, with a signed-in
 * viewer and its base URL in app.server.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The home-decoder check: whether this device is on the account's home network. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceDetailsLiveDataTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void homeDeviceDetails() throws Exception {
        HomeDeviceDetailsLiveData details = new HomeDeviceDetailsLiveData();
        details.loadHomeDeviceDetails();
        // The details are published only after the response is handled, so the value is null until
        // then.
        Waits.until(() -> details.getValue() != null);
        assertTrue(details.getValue().getHomeDevice().getProximityStatus());
        assertEquals("At home", details.getValue().getHomeDevice().getProximityStatusText());
    }
}
