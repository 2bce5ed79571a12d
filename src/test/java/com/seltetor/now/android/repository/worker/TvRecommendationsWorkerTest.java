/*
 * Runs the recommendations worker once, on the test thread, against the in-memory TV provider
 * registered under the android.media.tv authority, after two titles get positions for the profile.
 * It then checks the provider's tables: exactly one channel, that channel's id as the only
 * browsable request, and one preview program per title.
 */
package com.seltetor.now.android.repository.worker;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubs.backend.BackendServer;

/** The shows the viewer is watching become preview programs in the app's home-screen channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvProviderOnDevice.InputFramework.class)
public class TvRecommendationsWorkerTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
        TestLogin.selectProfile(0);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void watchedShowsAreRecommended() {
        // The recorded ids are static and outlive a test, so they are cleared before the worker
        // can add any.
        TvProviderOnDevice.InputFramework.browsable.clear();
        TvProviderOnDevice provider = Robolectric.setupContentProvider(TvProviderOnDevice.class, "android.media.tv");
        // Each call is blocked on, so both finish before the worker runs.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-toons-2", "g-toons-2", 120).blockingGet();
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-news-1", "g-news-1", 600).blockingGet();

        ListenableWorker.Result result = new TvRecommendationsWorker(AppComponents.getInstance(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(1, provider.channels.size());
        assertEquals(List.copyOf(provider.channels.keySet()), TvProviderOnDevice.InputFramework.browsable);
        // Programs are read in insertion order, so the expected list also fixes the order the
        // worker inserts them: the toons title before the news one, each written as
        // content_id/title.
        List<String> programs = new ArrayList<>();
        for (ContentValues program : provider.programs.values()) {
            programs.add(program.getAsString("content_id") + "/" + program.getAsString("title"));
        }
        assertEquals(List.of("Toon Time/toon-time", "Evening News/evening-news"), programs);
    }
}
