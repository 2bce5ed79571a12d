/*
 * Drives the app's download store and download repository against the backend, with MediaDrm
 * shadowed by WidevineDevice. The download helper builds a minimal video and creates its download
 * on the server. The tests then check the download service start, the other-device list, the
 * complete and played calls, and a statement handed to the system DownloadManager. Each test signs
 * in a viewer itself, and the returned token is reused where a test checks or sends it directly.
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoAssetitem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.threeten.bp.ZonedDateTime;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * A new download is created on the server (after the download DRM session) and handed to the
 * download service; the server hears when a download completes and is played, and moves its
 * expiry; the downloads list of the account's other devices leaves this device's out; an
 * account statement goes to the system download manager under its file name, with the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DownloadRepositoryTest {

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

    /**
     * Builds the smallest video the store is given here: an id, a gen- prefixed reference, a
     * title, and one asset named man- plus the id with an empty time-code list. It then blocks
     * until createDownload returns the server's response.
     */
    private static CreateDownloadResponseDto download(DownloadStore downloads, String videoId) {
        VideoItem video = new VideoItem();
        video.setId(videoId);
        video.setGenRefId("gen-" + videoId);
        video.setTitle("Episode " + videoId);
        VideoAssetitem asset = new VideoAssetitem("man-" + videoId);
        asset.setTimeCodes(new ArrayList<>());
        video.setVideoAssets(Collections.singletonList(asset));
        return SignedIn.await(downloads.createDownload(video, new ProgramItem(), new DownloadBitrateSelection()));
    }

    @Test
    public void aCreatedDownloadGoesToTheDownloadService() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        CreateDownloadResponseDto created = download(AppComponents.getAppManager().createDownloadStore(), "v1");
        // The download URL ends in the video's manifest path. The request log holding the
        // entitlement session POST shows that a DRM session was made on the way to creating the
        // download.
        assertTrue(created.getDownloadURL().endsWith("/media/v1/manifest.mpd"));
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
        // getNextStartedService takes the first service intent the app started. It must name
        // DashDownloadService and carry ARG_ACTION 1; the 0 default would show the extra was
        // missing.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DashDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("ARG_ACTION", 0));
    }

    @Test
    public void otherDevicesDownloadsLeaveThisDevicesOut() throws Exception {
        // The returned token authorises a plain JDK HTTP POST, made outside the app, that creates
        // a download of v2 for another device id on the same account.
        String token = SignedIn.viewer("viewer@example.com", "secret-1");
        DownloadStore downloads = AppComponents.getAppManager().createDownloadStore();
        download(downloads, "v1");
        // The living-room TV of the same account downloads another title.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/download-manager/v2/download"))
                .header("Authorization", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"videoId\":\"v2\",\"deviceId\":\"tv-livingroom\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Both downloads exist on the server, yet the list has one entry, from tv-livingroom. The
        // v1 download this device made is left out.
        List<UserDownload> others = SignedIn.await(downloads.getUserDownloads());
        assertEquals(1, others.size());
        assertEquals("tv-livingroom", others.get(0).getDeviceId());
    }

    @Test
    public void theServerHearsWhenADownloadCompletesAndIsPlayed() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        DownloadStore downloads = AppComponents.getAppManager().createDownloadStore();
        CreateDownloadResponseDto created = download(downloads, "v1");
        // Completing the download returns state 5 and an ultimate expiry earlier than the one
        // given at creation. Playing it then returns state 7.
        DownloadCompleteResponseDto completed = SignedIn.await(downloads.getDownloadComplete(created.getDownloadId()));
        assertEquals(5, completed.getDownloadState());
        assertTrue(completed.getUltimateExpiryDate().isBefore(created.getUltimateExpiryDate()));
        DownloadPlayedResponseDto played = SignedIn.await(downloads.getDownloadPlayed(created.getDownloadId(), ZonedDateTime.now()));
        assertEquals(7, played.getDownloadState());
    }

    @Test
    public void aStatementGoesToTheSystemDownloadManager() throws Exception {
        String token = SignedIn.viewer("viewer@example.com", "secret-1");
        // The statement URL, MIME type, content disposition and a last string go to
        // getStoredProgress, which returns the system DownloadManager's id for the request.
        long id = SignedIn.await(AppComponents.getAppManager().createDownloadRepository(RuntimeEnvironment.getApplication())
                .getStoredProgress(server.baseUrl() + "/statements/1.pdf", "application/pdf", "attachment; filename=x/a.pdf", "d"));
        // Robolectric's shadow DownloadManager keeps each enqueued Request by id, so the request
        // can be read back and inspected.
        DownloadManager.Request request = Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The content disposition names x/a.pdf, but the title must be a.pdf, so only the part
        // after the last slash is kept.
        assertEquals("a.pdf", Shadows.shadowOf(request).getTitle().toString());
        // The session token travels as an X-Access-Token header on the download request.
        assertTrue(Shadows.shadowOf(request).getRequestHeaders().contains(new android.util.Pair<>("X-Access-Token", token)));
    }
}
