/*
 * Runs the startup LiveData's profile step twice in a row against a logged-in session. It checks
 * that the state reports profile-check progress right after both calls and then settles on a
 * profile selection request.
 */
package com.seltetor.now.android.viewmodels.splash;

import static org.junit.Assert.assertEquals;

import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The start's profile step, run again while its earlier profile request is still pending. */
@RunWith(RobolectricTestRunner.class)
public class StartupLiveDataTest {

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
    public void aRepeatedProfileCheckWaitsForItsOwnRequest() throws Exception {
        StartupLiveData startup = new StartupLiveData();
        startup.onMenuRefreshDone();
        // The second call comes while the profile request started by the first is still
        // outstanding.
        startup.onMenuRefreshDone();
        assertEquals(SplashViewModelState.SplashState.PROFILE_CHECK_PROGRESS, startup.getValue().getState());

        // Any state other than progress ends the wait, and that state must be a profile selection
        // request.
        Waits.until(() -> startup.getValue().getState() != SplashViewModelState.SplashState.PROFILE_CHECK_PROGRESS);
        assertEquals(SplashViewModelState.SplashState.PROFILE_SELECTION_REQUEST, startup.getValue().getState());
    }
}
