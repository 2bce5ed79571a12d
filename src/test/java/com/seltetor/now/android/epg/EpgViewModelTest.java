/*
 * Checks EpgViewModel against a local BackendServer with RxJava's computation scheduler replaced
 * by a TestScheduler, so the model's polling delay moves only when the test advances the clock.
 * Once both LiveData are observed and channels have arrived, the sections come ordered News, All
 * channels, Kids, and the first section's channels are listed. One poll of the news-channels
 * endpoint is followed by a second only after 300 seconds of test time.
 */
package com.seltetor.now.android.epg;

import static org.junit.Assert.assertEquals;

import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EpgSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubs.backend.BackendServer;

/** Live-TV sections sorted by rank, the first one's channels, re-polled when the server says. */
@RunWith(RobolectricTestRunner.class)
public class EpgViewModelTest {

    private BackendServer server;
    /**
     * One TestScheduler per test, handed to RxJava by the hook in setUp.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
        // The hook is installed before the test builds the model, so the computation timers the
        // model starts run on this clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    }

    @After
    public void stopBackend() {
        // Resetting the hooks gives later tests the real schedulers back.
        RxJavaHooks.reset();
        System.clearProperty("app.server");
        server.close();
    }

    private int polls() {
        // Counts only exact matches of this method and path in the request log.
        return Collections.frequency(server.requests(), "GET /api/cs-mobile/v7/epg-service/sections/news/channels");
    }

    @Test
    public void firstSectionByRankIsShownAndRefreshedAfterTheServersInterval() throws Exception {
        EpgViewModel model = new EpgViewModel();
        // The empty observers keep both LiveData active; the test reads their values through
        // getValue.
        model.getChannelsLiveData().observeForever(state -> { });
        model.getSections().observeForever(state -> { });
        Waits.until(() -> model.getChannelsLiveData().getValue() != null && model.getChannelsLiveData().getValue().getChannels() != null);

        List<String> names = new ArrayList<>();
        for (EpgSection section : model.getSections().getValue().getSections().first) {
            names.add(section.getName());
        }
        assertEquals(List.of("News", "All channels", "Kids"), names);
        List<String> channels = new ArrayList<>();
        for (ChannelItem channel : model.getChannelsLiveData().getValue().getChannels()) {
            channels.add(channel.getName());
        }
        assertEquals(List.of("News One"), channels);

        // The first sleep gives the background work time to schedule its delay on the test clock.
        // At 299 seconds no second poll may happen, and the next sleep leaves room for an early
        // poll to show up before counting.
        Thread.sleep(200);
        clock.advanceTimeBy(299, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(1, polls());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // The extra second reaches 300 seconds, and the wait covers the network call that follows.
        Waits.until(() -> polls() == 2);
        assertEquals(2, polls());
    }
}
