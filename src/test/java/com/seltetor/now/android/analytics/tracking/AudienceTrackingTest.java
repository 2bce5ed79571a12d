package com.seltetor.now.android.analytics.tracking;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.fasterxml.jackson.databind.JsonNode;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.threeten.bp.Duration;

import stubs.backend.BackendServer;

/**
 * The audience SDK as the app joins it: once the app's tracking dispatcher has started its trackers (the audience
 * tracker among them in a debug build), a loaded video reaches the audience service as a
 * VideoPlay event with its play id and video id.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceTrackingTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aLoadedVideoReachesTheAudienceServiceAsVideoPlay() throws Exception {
        // Granted at install on a device.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LegacyAnalyticsListener analytics = AppComponents.getAppManager().getAnalytics();
        analytics.onStarted();
        VideoMetadata video = new VideoMetadata.VideoMetadataBuilder().withMediaId("v1").withTitle("Episode 1")
                .withShareUrl("News").withSubtitleUrl("Bulletins").build();
        analytics.onMetadataLoaded(video, Duration.ZERO, "play-1", false, new AnalyticsListener.RequestParamsBuilder());
        JsonNode events = server.data().file("audience").path("events");
        for (int wait = 0; wait < 150 && events.size() == 0; wait++) {
            Thread.sleep(100);
        }
        assertEquals("VideoPlay", events.path(0).path("name").asText());
        assertEquals("play-1", events.path(0).path("properties").path("play_id").asText());
        assertEquals("v1", events.path(0).path("properties").path("video").path("video_id").asText());
        // the genre names are in the share URL field, the subtitle field is the category
        assertEquals("News", events.path(0).path("properties").path("enriched_data").path("genre").asText());
    }
}
