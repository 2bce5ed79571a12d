/*
 * Covers two download paths using a local backend and Robolectric's main looper. Quality options
 * are built from a DASH manifest in two ways: through the catch-up page view model, which fetches
 * the manifest from the backend, and by passing DownloadBitrateSelection.fromManifest a manifest
 * parsed inside the test. The last test writes a download row through DownloadDao and attaches a
 * recording view to the refresh presenter. It then changes the row's state and checks that the
 * view receives the new state. Tests that go through the backend poll the looper until their
 * result appears.
 */
package com.seltetor.now.android.presentation.downloads;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The download quality choice that a show page builds from the title's DASH manifest, and the
 * live refresh of one download (DownloadRefreshPresenterImpl, which no screen builds) on the
 * in-memory Realm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DownloadPresentersTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // Points the app at this test's backend; cleared in stopBackend.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theQualityChoiceComesFromTheTitlesManifest() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        CatchupPagesViewModel page = new CatchupPagesViewModel(RuntimeEnvironment.getApplication());
        VideoItem video = new VideoItem();
        video.setStreamingURL(server.baseUrl() + "/media/movie-1/manifest.mpd");

        // The page posts its result to a LiveData. The loop below idles the main looper and sleeps
        // until a value appears, for up to 100 rounds of 50 ms.
        page.requestDownloadBitrate(video, true);
        for (int wait = 0; wait < 100 && page.getBitrateSelectionLive().getValue() == null; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // getValue() is non-null only if the loop ended before its limit; otherwise this line
        // throws NullPointerException. take() unwraps the posted value, and the selection is the
        // first element of what it returns.
        DownloadBitrateSelection selection = page.getBitrateSelectionLive().getValue().take().getFirst();
        DownloadBitrateSelection.PeriodOptions period = selection.getPeriods().get(0);
        assertEquals(1, selection.getPeriods().size());
        // The stand-in's 30-minute title has one video stream, of 1.5 Mbit/s, and one audio stream, of 128 kbit/s.
        assertEquals(1, period.getVideoOptions().size());
        assertEquals(1_500_000L, period.getVideoOptions().get(0).getBandwidth());
        assertEquals(128_000L, period.getAudioOptions().get(0).getBandwidth());
        // The expected size is bandwidth in bit/s times the 1800-second duration: 128,000 × 1,800
        // = 230,400,000.
        assertEquals(128_000L * 1800, period.getAudioOptions().get(0).getSize());
    }

    @Test
    public void eachAudioLanguageKeepsItsOption() throws Exception {
        // Every representation uses this template: 2000 ticks at timescale 1000 gives 2-second
        // segments, so 900 segments over 1800 seconds.
        String segments = "<SegmentTemplate timescale=\"1000\" duration=\"2000\" startNumber=\"1\" media=\"$Number$.m4s\"/>";
        // Two audio adaptation sets in one period that differ only in lang and bandwidth. The test
        // expects one option per set, in document order.
        String mpd = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT1800S\">"
                + "<Period id=\"0\" start=\"PT0S\">"
                + "<AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\">"
                + "<Representation id=\"en\" codecs=\"mp4a.40.2\" bandwidth=\"128000\">" + segments + "</Representation></AdaptationSet>"
                + "<AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"de\">"
                + "<Representation id=\"de\" codecs=\"mp4a.40.2\" bandwidth=\"96000\">" + segments + "</Representation></AdaptationSet>"
                + "</Period></MPD>";
        // The URI serves only as the base for resolving segment URLs; parsing reads the given
        // stream and makes no request.
        DashManifest manifest = new DashManifestParser().parse(Uri.parse("http://example.test/manifest.mpd"),
                new ByteArrayInputStream(mpd.getBytes(StandardCharsets.UTF_8)));

        List<DownloadBitrateSelection.BitrateOption> audio = DownloadBitrateSelection.fromManifest(manifest).getPeriods().get(0).getAudioOptions();
        // one option from the English set, one from the German
        assertEquals(2, audio.size());
        assertEquals(128_000L, audio.get(0).getBandwidth());
        assertEquals(96_000L, audio.get(1).getBandwidth());
    }

    @Test
    public void aDownloadsChangesReachTheView() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        Download download = new Download();
        download.setDownloadServerId("d1");
        // State 1 is the starting value; the test later sets 2 and expects the view to show 2.
        download.setDownloadState(1);
        // The row's user id is the signed-in session's access token, so the row belongs to the
        // current viewer.
        download.setUserId(AppComponents.getAppManager().getSessionManager().getAccessToken());
        download.setVideoMetadata(new VideoMetadata.VideoMetadataBuilder().withMediaId("v1").withTitle("Episode 1").build());
        DownloadDao dao = new DownloadDao();
        dao.insertDownload(download);
        // A thread-safe list, because the presenter's pushes are not guaranteed to arrive on the
        // test thread.
        List<DownloadView> shown = new CopyOnWriteArrayList<>();
        DownloadRefreshPresenterImpl presenter = new DownloadRefreshPresenterImpl(
                AppComponents.getAppManager().createDownloadStore(), AppComponents.getAppManager().getSessionManager());
        // The view is a method reference that records every DownloadView pushed to it.
        presenter.attachView(shown::add);

        presenter.startRefresh("v1");
        dao.setDownloadState("d1", 2);
        // One idle delivers the change and the push it causes; unlike the network tests, no sleep
        // loop is needed here.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Pushed at the start and again on the change, the download as it now stands.
        assertEquals(2, shown.size());
        assertEquals(2, shown.get(1).getDownloadPOJO().getDownloadState());
    }
}
