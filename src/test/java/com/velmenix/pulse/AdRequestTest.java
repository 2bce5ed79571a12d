/*
 * Runs the ad SDK's request loader three times and logs each callback as a string. A 200 from the
 * backend gives "body" plus the body, a 404 gives the error's component and code, and a socket
 * that accepts but never answers gives a timeout. The callback and the assertions share the
 * results list, so the order of loads and waits fixes the order of entries.
 */
package com.velmenix.pulse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import adsdk.internal.core.EventDispatcher;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The SDK's HTTP GET hands over the body of a 200, the status of anything else, or a timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestTest {

    /**
     * Filled by the callbacks in delivery order.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The 0.5f load below is followed by a 600 ms looper idle, so the timeout is in seconds.
     */
    private void load(URL url, float timeout) {
        new AdRequest(new EventDispatcher(), PulseEvent.EventSource.AD).load(url, timeout, new RequestLauncher.RequestCallback() {
            @Override
            public void onSuccess(String body) {
                results.add("body " + body);
            }

            @Override
            public void onError(AdError error) {
                results.add(error.getComponent() + " " + error.getCode());
            }
        });
    }

    private void awaitResults(int count) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, until
        // count results have arrived.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getAnswersBodyStatusOrTimeout() throws Exception {
        try (BackendServer server = BackendServer.start();
             ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            load(new URL(server.baseUrl() + "/proxy/pixels"), 2f);
            awaitResults(1);
            load(new URL(server.baseUrl() + "/proxy/nothing-here"), 2f);
            // Each load is awaited before the next starts, so the three results land in a known
            // order.
            awaitResults(2);
            load(new URL("http", silent.getInetAddress().getHostAddress(), silent.getLocalPort(), "/"), 0.5f);
            // Advances the main looper's clock 600 ms, past the 0.5 s timeout, so a timeout posted
            // there fires without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        // The pixels endpoint answers [] here, since nothing has been tracked yet.
        assertEquals("body []", results.get(0));
        assertEquals("Request 404", results.get(1));
        assertEquals("Request " + AdError.GeneralErrorCodes.TIMEOUT_ERROR, results.get(2));
        // Exactly three entries, so no load reported twice.
        assertEquals(3, results.size());
    }
}
