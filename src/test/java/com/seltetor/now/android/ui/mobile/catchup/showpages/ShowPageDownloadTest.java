package com.seltetor.now.android.ui.mobile.catchup.showpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.ui.mobile.catchup.BitrateDialogFragment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
 * An episode downloads from its Show Page at the quality the viewer picks, and the page says when
 * it is complete; past the account's download limit the page says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class ShowPageDownloadTest {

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
    public void anEpisodeDownloadsAtThePickedQuality() throws Exception {
        // The system's download provider, as a device has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        SignedIn.viewer("viewer@example.com", "secret-1");
        ShowPagesActivity page = downloadFirstEpisode();
        settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DashDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("ARG_ACTION", 0));
        // On the phone's cellular connection (downloads on Wi-Fi only) the service keeps the download queued.
        Robolectric.buildService(DashDownloadService.class, start).create().startCommand(0, 1);
        settle(() -> queued() != null);
        // The page's poll sees the queued download, and a later poll sees it complete.
        settle(() -> false, 80);
        new DownloadDao().setDownloadState(queued().getDownloadServerId(), 5);
        // The page names the finished episode by its programme, season and number.
        String complete = page.getString(R.string.show_pages_download_complete_message,
                page.getString(R.string.show_pages_tv_show_share_button_text, "Evening News", 1, "Ep1"));
        settle(() -> find(page.getWindow().getDecorView(), complete) != null, 300);
        assertNotNull(find(page.getWindow().getDecorView(), complete));
    }

    @Test
    public void aDownloadPastTheAccountsLimitIsRefused() throws Exception {
        // The account may keep one download, which its living-room TV already has.
        String token = SignedIn.viewer("family@example.com", "secret-2");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/download-manager/v2/download"))
                .header("Authorization", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"videoId\":\"v2\",\"deviceId\":\"tv-livingroom\"}")).build(),
                HttpResponse.BodyHandlers.ofString());

        ShowPagesActivity page = downloadFirstEpisode();
        String limit = page.getString(R.string.label_download_limit);
        settle(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), limit) != null, 100);

        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), limit));
    }

    /** Opens the first title's Show Page and downloads its first episode at the first quality offered. */
    private ShowPagesActivity downloadFirstEpisode() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowPagesActivity.class).putExtra("video_id", "v-news-1");
        ShowPagesActivity page = Robolectric.buildActivity(ShowPagesActivity.class, open).setup().get();
        settle(() -> false);
        View episodes = page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EpisodesFragment).findFirst().get().getView();
        RecyclerView list = (RecyclerView) find(episodes, RecyclerView.class);
        ((ShowPagesEpisodeAdapter.ShowPagesEpisodeViewHolder) list.findViewHolderForAdapterPosition(0)).getBinding().downloadButton.performClick();
        settle(() -> dialog(page) != null);
        find(dialog(page).getDialog().getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        settle(() -> server.requests().contains("POST /api/download-manager/v2/download"));
        return page;
    }

    /** The episode's download on this device, as the download service stored it. */
    private static Download queued() {
        return new DownloadDao().findByUser(AppComponents.getAppManager().getSessionManager().getAccessToken(), false).stream()
                .filter(d -> "v-news-1".equals(d.getVideoMetadata().realmGet$id())).findFirst().orElse(null);
    }

    private static DialogFragment dialog(ShowPagesActivity page) {
        return (DialogFragment) page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BitrateDialogFragment).findFirst().orElse(null);
    }

    private static void settle(BooleanSupplier done) throws Exception {
        settle(done, 50);
    }

    private static void settle(BooleanSupplier done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The first view group of {@code type}, or the parent of the TextView showing {@code type} when it is a String. */
    private static ViewGroup find(View view, Object type) {
        if (type instanceof Class ? ((Class<?>) type).isInstance(view) : view instanceof TextView && type.equals(((TextView) view).getText().toString())) {
            return view instanceof ViewGroup ? (ViewGroup) view : view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
