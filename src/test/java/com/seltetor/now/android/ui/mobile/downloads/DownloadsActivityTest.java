/*
 * Drives the downloads screen under Robolectric against a per-test local backend, whose base URL
 * reaches the app through the app.server system property. This device's downloads are seeded
 * straight into DownloadDao before the screen opens. Other devices' downloads are created by
 * posting to the backend's download-manager endpoint. open() then builds the activity and gives
 * its lists time to load. Assertions read the visible texts of the whole view tree through find(),
 * reach a row's data binding through its title, and check the activity or service intents that
 * clicks start.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import com.note.stopwatch.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import app.downloads.binding.UserDownloadItemBinding;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The downloads screen lists this device's downloads (DownloadListPresenterImpl,
 * rows bound by UserDownloadItemBinding, each tab's count from DownloadsPresenter's quota events) and
 * the account's other devices' downloads (UserDownloadsPresenterImpl, DownloadDeviceBinding), plays a
 * licensed download, pauses a running one and, confirmed, deletes one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DownloadsActivityTest {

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
    public void theHomesDownloadsTabOpensThem() throws Exception {
        PhoneScreens.signIn();

        Activity home = PhoneScreens.home();
        // more() picks the entry by its label text, so the label is read from the same string
        // resource the app shows.
        Activity downloads = PhoneScreens.more(home, home.getString(R.string.nav_downloads));

        assertEquals(DownloadsActivity.class, downloads.getClass());
    }

    @Test
    public void thisDevicesDownloadsAreListedAndCounted() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        storeLicensedDownload();

        List<String> texts = texts(open());

        assertTrue(texts.toString(), texts.contains("Episode 1"));
        assertTrue(texts.toString(), texts.contains("This device (1)"));
    }

    @Test
    public void otherDevicesDownloadsAreListed() throws Exception {
        // The returned token is sent as the Authorization header below, so the backend files the
        // other device's download under the account the app is signed into.
        String token = SignedIn.viewer("viewer@example.com", "secret-1");
        // The living-room TV of the same account downloads a title.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/download-manager/v2/download"))
                .header("Authorization", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"videoId\":\"v2\",\"deviceId\":\"tv-livingroom\",\"deviceModel\":\"Living room TV\"}")).build(),
                HttpResponse.BodyHandlers.ofString());

        List<String> texts = texts(open());

        assertTrue(texts.toString(), texts.contains("Other devices (1)"));
        assertTrue(texts.toString(), texts.contains("Living room TV"));
    }

    @Test
    public void aLicensedDownloadPlays() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        storeLicensedDownload();
        Activity activity = open();

        row(activity).actionContainer.performClick();

        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not return it again.
        Intent player = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoMetadata video = player.getParcelableExtra("arg_video");
        assertTrue(video.isDownloaded());
        assertTrue(video.getTrailerUrl(), video.getTrailerUrl().endsWith("/viewer@example.com/d1"));
    }

    @Test
    public void aConfirmedDeleteCancelsTheDownloadInTheService() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        storeLicensedDownload();
        Activity activity = open();

        row(activity).actionIcon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the dialog's click posted to the main looper, so that work has
        // run before the started service is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent cancel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DashDownloadService.class.getName(), cancel.getComponent().getClassName());
        // The action code and download id are the extras the service receives; 4 here and 2 in the
        // pause test are the values the two clicks are expected to send.
        assertEquals(4, cancel.getIntExtra("ARG_ACTION", 0));
        assertEquals("d1", cancel.getStringExtra("ARG_DOWNLOAD_ID"));
    }

    @Test
    public void theStatusButtonPausesARunningDownloadInTheService() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // Seeds the row with state 1, rather than the 5 that storeLicensedDownload uses, for the
        // running download the test name describes.
        storeDownload(1);
        Activity activity = open();

        row(activity).pauseIcon.performClick();

        Intent pause = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, pause.getIntExtra("ARG_ACTION", 0));
        assertEquals("d1", pause.getStringExtra("ARG_DOWNLOAD_ID"));
    }

    /** The binding of the first row of this device's list. */
    private static UserDownloadItemBinding row(Activity activity) {
        View title = find(activity.getWindow().getDecorView(), "Episode 1");
        // findBinding returns the binding of the view or of the nearest ancestor that holds one,
        // which here is the row's item binding reached through its visible title.
        return DataBindingUtil.findBinding(title);
    }

    private static void storeLicensedDownload() {
        storeDownload(5);
    }

    private static void storeDownload(int state) {
        Download download = new Download();
        download.setDownloadServerId("d1");
        download.setDownloadState(state);
        download.setLicenseState(2);
        // The user id is taken from the current session's access token, so SignedIn must run
        // before any download is stored.
        download.setUserId(AppComponents.getAppManager().getSessionManager().getAccessToken());
        download.setUsername("viewer@example.com");
        download.setLicenseData(new byte[] {7});
        download.setVideoMetadata(new VideoMetadata.VideoMetadataBuilder().withManItemId("v1").withTitle("Episode 1").build());
        new DownloadDao().insertDownload(download);
    }

    /** The downloads screen as NavigationRouter.openDownloads starts it, once its lists have loaded. */
    private static Activity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // loop then gives the main looper 4 s of idle time over 40 rounds, with 50 ms real sleeps
        // so that background threads can deliver their results.
        Activity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return activity;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        find(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first in one of two modes, chosen by the type of texts. A String
     * makes it return the first visible TextView whose text equals it. A List makes it append
     * every visible TextView's text and return null. A view that is not VISIBLE is skipped
     * together with all its children, so hidden rows never match and are never listed. For
     * example, texts = "Episode 1" stops at the row's title, while an empty list ends up holding
     * every on-screen label in tree order.
     */
    private static TextView find(View view, Object texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // A List never equals a String, so in collecting mode this check is always false and
            // the text is added instead.
            if (texts.equals(text)) {
                return (TextView) view;
            } else if (texts instanceof List) {
                ((List<String>) texts).add(text);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
