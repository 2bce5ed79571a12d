/*
 * Logs in to a local backend, selects the first profile, then reads one title's continue-watching
 * state before and after a bookmark call. The bookmark goes through the app manager's
 * save-bookmark repository. The second fetch is expected to reflect it.
 */
package com.seltetor.now.android.repositories.updatewatchbuttoninfo;

import static org.junit.Assert.assertEquals;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.repositories.RepositoryHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** A title's continue-watching state, which turns to resume once it has a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWatchButtonRepositoryImplTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // Login and then profile 0, in that order, before any repository is created by a test.
        TestLogin.logIn(server);
        TestLogin.selectProfile(0);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void watchThenResumeOnceBookmarked() {
        UpdateWatchButtonInfoRepository repository = RepositoryHolder.getInstance().createUpdateWatchButtonRepository();
        assertEquals("watch", repository.fetchContinueWatchingInfo("videos", "g-toons-1").blockingGet().getResumeState());

        // Called with 300 for video v-toons-1 under g-toons-1; blockingGet makes the next fetch
        // run only after it completes.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-toons-1", "g-toons-1", 300).blockingGet();
        UpdateWatchButtonModel state = repository.fetchContinueWatchingInfo("videos", "g-toons-1").blockingGet();
        assertEquals("resume", state.getResumeState());
        // The resume id is expected to be the show id g-toons-1, not the video id v-toons-1.
        assertEquals("g-toons-1", state.getResumeVideoId());
    }
}
