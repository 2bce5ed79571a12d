/*
 * Exercises the TV-guide presenter through a view that records, in call order, each events list,
 * each genre id and each bouquet id. JUnit creates a new instance per test, so these lists start
 * empty in each test. The tests read the backend's request log to see which channel and date each
 * fetch asked for. loadEvents's first argument acts as the day offset: 0 gives today's date and 1
 * tomorrow's.
 */
package com.seltetor.now.android.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * A channel's events for today in the TV guide, asked once a day and then served from the
 * cache; the genres, with the synthetic "all" first, and the bouquets.
 */
@RunWith(RobolectricTestRunner.class)
public class TvGuidePresenterImplTest {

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

    private final List<List<EventDto>> shown = new ArrayList<>();
    private final List<String> genres = new ArrayList<>();
    private final List<String> bouquets = new ArrayList<>();

    /**
     * The presenter comes from createPlaybackRepository; only the recording callbacks matter to
     * the assertions, and the rest are empty.
     */
    private TvGuidePresenter presenter() {
        TvGuidePresenter presenter = AppComponents.getAppManager().createPlaybackRepository();
        presenter.attachView(new TvGuideView() {
            public void showProgress(boolean show) { }
            public void showBouquets(List<BouquetItem> list) { list.forEach(bouquet -> bouquets.add(bouquet.getId())); }
            public void showGenres(List<ChannelGenreItem> list) { list.forEach(genre -> genres.add(genre.getId())); }
            public void setEventsLoading(boolean loading) { }
            public void showChannels(List<ChannelItem> channels) { }
            public void showEvents(List<EventDto> events) { shown.add(events); }
            public void showEventsError(Throwable exception) { }
            public void showError(Throwable exception) { }
        });
        return presenter;
    }

    @Test
    public void todaysEventsOfAChannelAreFetchedOnceAndThenCached() throws Exception {
        TvGuidePresenter presenter = presenter();
        presenter.loadEvents(0, List.of("NEWS1"), false);
        // The wait needs the latest list to be non-empty, so a call with no events does not end
        // it.
        Waits.until(() -> !shown.isEmpty() && !shown.get(shown.size() - 1).isEmpty());
        List<String> titles = new ArrayList<>();
        for (EventDto event : shown.get(shown.size() - 1)) {
            titles.add(event.getTitle());
        }
        assertEquals(List.of("Overnight News", "Morning Briefing", "News Today", "Evening News", "World Report"), titles);
        String request = server.requests().get(server.requests().size() - 1);
        // The last request must be the by-date EPG query for NEWS1 with today's date, which ties
        // the events shown to today's fetch.
        assertTrue(request, request.startsWith("GET /api/cs-mobile/v7/epg-service/channels/epgEvents/byDate;channelTag=NEWS1;date="
                + org.threeten.bp.LocalDate.now()));

        int requests = server.requests().size();
        presenter.loadEvents(0, List.of("NEWS1"), false);
        // Checked straight after the call, with no wait: the second load must show all five events
        // before loadEvents returns and without a new request, that is, from the cache.
        assertEquals(5, shown.get(shown.size() - 1).size());
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void aCachedChannelIsNotFetchedAgainWithAnUncachedOne() throws Exception {
        TvGuidePresenter presenter = presenter();
        presenter.loadEvents(0, List.of("NEWS1"), false);
        Waits.until(() -> !shown.isEmpty() && shown.get(shown.size() - 1).size() == 5);
        presenter.loadEvents(0, List.of("NEWS1", "KIDS3"), false);
        // NEWS1's five events from the cache and KIDS3's two, each once
        Waits.until(() -> shown.get(shown.size() - 1).size() >= 7);
        assertEquals(7, shown.get(shown.size() - 1).size());
        // The trailing semicolon matches the NEWS1 tag exactly; a count of 1 means the mixed load
        // fetched only KIDS3.
        assertEquals(1, server.requests().stream().filter(request -> request.contains("channelTag=NEWS1;")).count());
    }

    @Test
    public void aDaySwitchDropsEveryRequestOfTheDayBefore() throws Exception {
        TvGuidePresenter presenter = presenter();
        presenter.loadEvents(0, List.of("NEWS1", "KIDS3"), false);
        // both of today's requests are out, their replies not yet handed to the guide, when the day changes
        for (int wait = 0; wait < 100 && server.requests().stream().filter(request -> request.contains("epgEvents/byDate")).count() < 2; wait++) {
            Thread.sleep(50);
        }
        presenter.loadEvents(1, List.of("NEWS1", "KIDS3"), false);
        Waits.until(() -> shown.get(shown.size() - 1).size() >= 7);
        String tomorrow = org.threeten.bp.LocalDate.now().plusDays(1).toString();
        // Each event id must contain tomorrow's ISO date, so any day-0 reply that reaches the
        // guide after the switch fails here.
        for (EventDto event : shown.get(shown.size() - 1)) {
            assertTrue(event.getId(), event.getId().contains(tomorrow));
        }
    }

    @Test
    public void genresStartWithAllAndComeWithTheBouquets() throws Exception {
        presenter().loadGenresAndBouquets();
        // The wait is on bouquets; by then the genre list must already be complete, with all_genre
        // first.
        Waits.until(() -> !bouquets.isEmpty());
        assertEquals(List.of("all_genre", "news", "sport", "kids"), genres);
        assertEquals(List.of("PREMIUM", "COMPACT"), bouquets);
    }
}
