/*
 * Runs the menu repository against a local BackendServer, once signed in and once without a
 * session. getGenreStatus is turned into a Single and awaited, so each assertion sees the finished
 * result. Signed in, eight items arrive and the NavMenuCache from NetworkModule holds a watchlist
 * URL built on the server's base URL. Without a session, the items carry the same ids, in the same
 * order, as the cache's default items, and no menu response is stored.
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;

import app.analytics.NavMenuCache;
import app.network.di.NetworkModule;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.datastate.DataState;
import app.channel.model.ChannelMetadata;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The navigation menu is fetched and cached with its endpoint URLs; refused, the built-in menu stands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class MenuRepositoryTest {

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
    public void theFetchedMenuIsCachedWithItsEndpointUrls() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");

        DataState<List<ChannelMetadata>> menu =
                SignedIn.await(AppComponents.getAppManager().createMenuRepository().getGenreStatus().toSingle());

        // Eight is the number of menu items the server returns for this viewer.
        assertEquals(8, menu.getData().size());
        NavMenuCache cache = NetworkModule.INSTANCE.provideLocalDatabase();
        // The whole URL is compared, from the configured base URL through the semicolon-separated
        // parameters. A URL built on another host or with other paging values fails the test.
        assertEquals(server.baseUrl() + "/api/cs-mobile/v7/watchlist;productId=mobile;platformId=android;page=0;pageSize=30",
                cache.getMylistUrl());
    }

    @Test
    public void withoutASessionTheBuiltInMenuStands() {
        DataState<List<ChannelMetadata>> menu =
                SignedIn.await(AppComponents.getAppManager().createMenuRepository().getGenreStatus().toSingle());

        // Items are compared only by their ids, in order, through ids(), so other fields of
        // ChannelMetadata play no part in the check.
        assertEquals(ids(NetworkModule.INSTANCE.provideLocalDatabase().getDefaultMenuItems()), ids(menu.getData()));
        // An empty stored response shows that the refused fetch left nothing in the cache.
        assertEquals("", NetworkModule.INSTANCE.provideLocalDatabase().getMenuResponse());
    }

    /**
     * Maps each item to its id and keeps the list order, which the comparison relies on.
     */
    private static List<String> ids(List<ChannelMetadata> items) {
        return items.stream().map(ChannelMetadata::getId).collect(Collectors.toList());
    }
}
