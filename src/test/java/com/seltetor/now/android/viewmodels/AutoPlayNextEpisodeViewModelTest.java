/*
 * Loads the next episode after an id through AutoPlayNextEpisodeViewModel and checks its id and
 * title. It also checks that the value becomes null after v-toons-3 and that the Try This row for
 * another video has one item. The second test builds AutoPlayNextEpisodeRepositoryImpl around a
 * lambda in place of the service call, to capture which profile id the request carries. Each test
 * starts a BackendServer, publishes its base URL in app.server and signs in before running.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;
import com.seltetor.now.android.repositories.autoplay.nextepisode.AutoPlayNextEpisodeRepositoryImpl;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

import stubs.backend.BackendServer;

/** The next episode to auto-play (none after the last) and the "Try This" row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class AutoPlayNextEpisodeViewModelTest {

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
    public void nextEpisodeNoneAfterTheLastAndTryThis() throws Exception {
        AutoPlayNextEpisodeViewModel model = new AutoPlayNextEpisodeViewModel(RuntimeEnvironment.getApplication());
        model.loadNextEpisode("v-toons-1");
        Waits.until(() -> model.getNextEpisodeLiveData().getValue() != null);
        assertEquals("v-toons-2", model.getNextEpisodeLiveData().getValue().getId());
        assertEquals("Toon Time: The Boat", model.getNextEpisodeLiveData().getValue().getEpisodeTitle());

        model.loadNextEpisode("v-toons-3");
        // Waiting for null works only because the previous value was a non-null episode.
        Waits.until(() -> model.getNextEpisodeLiveData().getValue() == null);
        assertNull(model.getNextEpisodeLiveData().getValue());

        model.loadTryThis("v-news-1");
        Waits.until(() -> !model.getTryThisLiveData().getValue().getSecond().isEmpty());
        List<String> ids = new ArrayList<>();
        // The Try This value is a pair whose second part holds the items, and the list collects
        // their titles.
        for (EditorialItem item : model.getTryThisLiveData().getValue().getSecond()) {
            ids.add(item.getTitle());
        }
        assertEquals(List.of("v-world-1"), ids);
    }

    @Test
    public void nextEpisodeIsAskedForTheSelectedProfile() {
        // Selecting profile 0 makes p-main the profile the repository reads from the login
        // repository.
        TestLogin.selectProfile(0);
        // A one-element array lets the lambda record the profile id, since a local captured by a
        // lambda must be effectively final.
        String[] sent = new String[1];
        new AutoPlayNextEpisodeRepositoryImpl(AppComponents.getInstance().getLoginRepository(), (bearer, profileId, id) -> {
            sent[0] = profileId;
            return Single.just(new AutoPlayNextEpisodeModel());
        }).getNextAutoPlayInfo("v-toons-1").blockingGet();
        assertEquals("p-main", sent[0]);
    }
}
