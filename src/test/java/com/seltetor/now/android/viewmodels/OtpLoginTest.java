/*
 * Observes OtpLoginViewModel's state to get a five-character code and verifies that code from a
 * separately signed-in session. The third state must then report login state 2, with a token that
 * is also saved as the access token and differs from the signing session's token. The second test
 * removes and re-adds its observer and expects a fifth state holding another five-character code.
 * waitFor idles the main looper until enough states have arrived.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.OtpLoginItem;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The TV's one-time-code login, verified from a signed-in phone, pushed back to the TV. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class OtpLoginTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theVerifiedCodeSignsTheTvIn() throws Exception {
        List<DataState<OtpLoginItem>> states = new CopyOnWriteArrayList<>();
        new OtpLoginViewModel().getState().observeForever(states::add);
        waitFor(states, 2);
        // The second state is the first to carry data, and its code is what the other session
        // verifies.
        String code = states.get(1).getData().getOtpCode();
        assertEquals(5, code.length());

        String phoneToken = SignedIn.viewer("viewer@example.com", "secret-1");
        // getOtpDevice with the code is the verifying call, and SignedIn.await waits on it.
        SignedIn.await(AppComponents.getAppManager().getSessionManager().getOtpDevice(code));
        waitFor(states, 3);

        assertEquals(2, states.get(2).getData().getLoginState());
        String tvToken = new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).getAccessToken();
        // The token published in the state is the one stored as the session's access token.
        assertEquals(states.get(2).getData().getAuthToken(), tvToken);
        assertNotEquals(phoneToken, tvToken);
    }

    /** A screen that goes away and comes back asks for a new code, and it comes. */
    @Test
    public void aNewCodeComesWhenTheScreenReturns() throws Exception {
        List<DataState<OtpLoginItem>> states = new CopyOnWriteArrayList<>();
        LiveData<DataState<OtpLoginItem>> state = new OtpLoginViewModel().getState();
        Observer<DataState<OtpLoginItem>> observer = states::add;
        state.observeForever(observer);
        waitFor(states, 2);
        state.removeObserver(observer);
        state.observeForever(observer);
        // Re-adding the observer delivers the current state again before later states arrive.
        waitFor(states, 5);
        assertEquals(5, states.get(4).getData().getOtpCode().length());
        state.removeObserver(observer);
    }

    private static void waitFor(List<?> states, int count) throws InterruptedException {
        // Polls at most 100 rounds of 50 ms; the assertion below fails, showing the count reached,
        // if the states never come.
        for (int i = 0; i < 100 && states.size() < count; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("states: " + states.size(), states.size() >= count);
    }
}
