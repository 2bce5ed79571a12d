/*
 * Runs the bookmark sync worker directly, outside WorkManager, against a local backend with a
 * signed-in profile, then reads positions back through the bookmark repository. Setup starts the
 * server and puts its address in the app.server property before logging in. Teardown clears the
 * property before closing the server, so no later test reaches a closed address.
 */
package com.seltetor.now.android.repository.worker;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.repository.realm.data.BookMark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import stubs.backend.BackendServer;

/**
 * The bookmark sync work, with the input the player's scheduling gives it, saves the position;
 * reading it back gives it, or 0 where none is kept. A position of 0 sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncWorkerTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
        TestLogin.selectProfile(1);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    /**
     * Builds the worker's input under the keys video_id, genref and position_in_seconds. The zero
     * run attempt count, Runnable::run as background executor and null remaining collaborators let
     * doWork run synchronously on the test thread.
     */
    private static ListenableWorker.Result sync(String videoId, String genref, long position) {
        Data input = new Data.Builder().putString("video_id", videoId).putString("genref", genref)
                .putLong("position_in_seconds", position).build();
        return new BookmarkSyncWorker(AppComponents.getInstance(), new WorkerParameters(UUID.randomUUID(), input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    @Test
    public void syncedPositionIsReadBack() {
        // The request count is taken first, so the position-0 sync can be shown to send nothing:
        // it still returns success, but the count stays equal.
        int requests = server.requests().size();
        assertEquals(ListenableWorker.Result.success(), sync("v-toons-2", "g-toons-2", 0));
        assertEquals(requests, server.requests().size());

        assertEquals(ListenableWorker.Result.success(), sync("v-toons-2", "g-toons-2", 42));
        BookMark saved = AppComponents.getInstance().getBookMarkRepository().fetchMetadata("v-toons-2", "g-toons-2").blockingFirst();
        assertEquals(42, saved.getTimeInSeconds());
        assertEquals("v-toons-2", saved.getVideoId());
        // A pair never synced, v-toons-3, is asked for only after the 42 s sync, so the 0 it gives
        // is not a leftover of that sync.
        assertEquals(0, AppComponents.getInstance().getBookMarkRepository().fetchMetadata("v-toons-3", "g-toons-3").blockingFirst().getTimeInSeconds());
    }
}
