/*
 * Asks the guide presenter from the app manager for the other airings of the programme
 * evening-news. It checks that every airing returned has the synopsis Evening News and an event id
 * on channel NEWS1 ending -1800. Only showOtherAirings records anything; the error and not-found
 * callbacks are empty. So a failing load leaves shown empty, Waits.until gives up after about five
 * seconds, and the isEmpty assertion fails.
 */
package com.seltetor.now.android.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The other airings of an event's programme over the coming week. */
@RunWith(RobolectricTestRunner.class)
public class GuidePresenterTest {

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
    public void otherAiringsOfTheProgramme() throws Exception {
        List<List<EpgEvent>> shown = new ArrayList<>();
        GuideContract presenter = AppComponents.getAppManager().createEventTracker();
        presenter.attachView(new GuideView() {
            public void showProgress(boolean show) { }
            public void showChannels(List<Channel> channel) { }
            public void showEventNotFound() { }
            public void showEventDetails(GuideDetails details) { }
            public void showEvent(EpgEvent event) { }
            public void showOtherAirings(List<EpgEvent> airings) { shown.add(airings); }
            public void showError(Throwable error) { }
            public void showOtherAiringsError() { }
        });
        presenter.loadOtherAirings("evening-news", new EpgEvent(), null);
        Waits.until(() -> !shown.isEmpty());
        // Emptiness is checked first because the loop below would pass over an empty list without
        // asserting anything.
        assertFalse(shown.get(0).isEmpty());
        for (EpgEvent airing : shown.get(0)) {
            assertEquals("Evening News", airing.getSynopsis());
            // Passing the event id as the assertion message makes a failure name the airing whose
            // id did not match.
            assertTrue(airing.getEventId(), airing.getEventId().startsWith("NEWS1-") && airing.getEventId().endsWith("-1800"));
        }
    }
}
