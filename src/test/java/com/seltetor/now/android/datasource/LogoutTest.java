/*
 * Checks sign-out against a local BackendServer that each test starts and whose base URL reaches
 * the app through the "app.server" system property. One test signs a viewer in, puts a menu
 * response in the cache store, logs out through the SessionManager, and expects the session to be
 * gone and the cached menu read back as an empty string. The other test calls logout with nobody
 * signed in and expects the first error to read "Not logged in".
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SessionManager;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** Logging out wipes the session and the local stores; logged out, logout is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class LogoutTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The manifest's FirebaseInitProvider does this on a device; Robolectric starts no providers.
        FirebaseApp.clearInstancesForTest();
        // Robolectric's application gets a default FirebaseApp before any app code asks for one.
        // The instances are cleared first because initializing a second default app in the same
        // process throws.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // The property is cleared before the server closes, so a later test never picks up the
        // address of a stopped server.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void logoutWipesTheSession() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        SessionManager session = AppComponents.getAppManager().getSessionManager();
        assertTrue(session.isLoggedIn());
        AppComponents.getAppManager().getCacheStore().saveMenuResponse("[]");

        // SignedIn.await blocks until logout delivers its value, and the test needs that value to
        // be true.
        assertTrue(SignedIn.await(session.logout()));

        assertFalse(session.isLoggedIn());
        assertEquals("", AppComponents.getAppManager().getCacheStore().getMenuResponse());
    }

    @Test
    public void loggedOutTheLogoutIsRefused() {
        // test() collects the stream's events without blocking. If logout completed without an
        // error, errors() would be empty and get(0) would throw, so the test fails in that case
        // too.
        Throwable error = AppComponents.getAppManager().getSessionManager().logout().test().errors().get(0);

        assertEquals("Not logged in", error.getMessage());
    }
}
