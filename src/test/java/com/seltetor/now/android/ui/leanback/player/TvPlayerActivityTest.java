/*
 * Robolectric tests of TvPlayerActivity, started the way the app starts it. playSport2 signs a
 * user in, fetches flags and the SPORT2 channel item, asks the app's preferences helper to play it
 * from a plain screen, and builds the player from the recorded intent. Each test then polls the
 * main looper, up to 50 rounds of 100 ms each, for the state it checks: stream ready, player
 * finishing, tray filled or controls glue set. The local backend records every request, so tests
 * can check both what was asked for and in what order.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.network.di.NetworkModule;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;
import com.seltetor.now.android.player.controls.PlayerControlsViewModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.PlaybackControlsGlue;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import io.reactivex.observers.TestObserver;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** A channel played from the app opens the TV player, which authorises and plays its DASH stream or shows why not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvPlayerActivityTest {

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
    public void aLiveChannelPlaysItsStandInManifest() throws Exception {
        TvPlayerActivity player = playSport2("viewer@example.com", "secret-1");
        VideoPlaybackPresenter presenter = ReflectionHelpers.getField(player, "presenter");
        // Each round idles the main looper so posted work runs, until ExoPlayer exists and reports
        // STATE_READY. After 50 rounds (about 5 s of sleep) the loop gives up and the assertions
        // below report the state.
        for (int i = 0; i < 50 && (presenter.getPlayer().getPlayer() == null
                || presenter.getPlayer().getPlayer().getPlaybackState() != Player.STATE_READY); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ExoPlayer exo = presenter.getPlayer().getPlayer();

        // Authorised first, then the DASH source reads the stand-in's manifest and gets ready.
        assertEquals(server.baseUrl() + "/media/SPORT2/manifest.mpd?contentId=SPORT2-live", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        List<String> requests = server.requests();
        // indexOf returns -1 when a request is absent. session >= 0 requires the session POST, and
        // session less than the manifest's index requires it to come first. A missing manifest GET
        // gives -1 and also fails.
        int session = requests.indexOf("POST /api/vod-auth/entitlement/session");
        assertTrue(session >= 0 && session < requests.indexOf("GET /media/SPORT2/manifest.mpd"));
    }

    /**
     * An account at its device limit is refused the stream; with player events reported (the
     * flags' default), the player posts the device-limit error and closes.
     */
    @Test
    public void aFullAccountIsRefusedWithTheDeviceLimitError() throws Exception {
        // Subscribed before playback, so the error event is captured; values().get(0) throws if
        // nothing was posted.
        TestObserver<PlayerErrorEvent> errors = EventBus.getInstance().ofType(PlayerErrorEvent.class).test();
        TvPlayerActivity player = playSport2("full@example.com", "secret-3");
        // Polling stops as soon as the player starts finishing.
        for (int i = 0; i < 50 && !player.isFinishing(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertTrue(player.isFinishing());
        assertEquals(PlayerErrorType.DEVICE_LIMIT_REACHED_ERROR, errors.values().get(0).getErrorType());
    }

    /** Showing the controls over a live channel brings up the channel tray, filled from the stand-in's EPG. */
    @Test
    public void theControlsBringUpTheChannelTray() throws Exception {
        TvPlayerActivity player = playSport2("viewer@example.com", "secret-1");
        // The controls' shown state lives in PlayerControlsViewModel, scoped to the player
        // activity, so setting it through a provider on the same activity shows the controls
        // without a key event.
        new ViewModelProvider(player).get(PlayerControlsViewModel.class).onControlsShownChanged(true);
        RecyclerView channels = player.findViewById(com.note.stopwatch.R.id.channels_events_current);
        // The tray's adapter fills only after the sections request returns, so the loop waits for
        // a non-zero count.
        for (int i = 0; i < 50 && channels.getAdapter().getItemCount() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // The tray opens on the first genre (news), which holds one channel.
        assertTrue(server.requests().contains("GET /api/cs-mobile/v7/epg-service/sections/news/channels"));
        // News holds one channel, the same first section the Live TV page shows.
        assertEquals(1, channels.getAdapter().getItemCount());
    }

    /** The settings action of the player's controls opens the playback settings (quality first) over the video. */
    @Test
    public void theSettingsActionOpensPlaybackSettings() throws Exception {
        TvPlayerActivity player = playSport2("viewer@example.com", "secret-1");
        // The glue can be set after setup, so the field is read again each round until it is
        // non-null.
        PlaybackControlsGlue<?> controls = ReflectionHelpers.getField(player, "videoPlayer");
        for (int i = 0; i < 50 && controls == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            controls = ReflectionHelpers.getField(player, "videoPlayer");
        }

        // The settings action comes from the glue by reflection, and the looper is idled
        // afterwards so the fragment transaction it causes can run.
        controls.onActionClicked(ReflectionHelpers.getField(controls, "settingsAction"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The settings fragment is looked up by its container id, playback_settings.
        Fragment settings = player.getSupportFragmentManager().findFragmentById(com.note.stopwatch.R.id.playback_settings);
        assertTrue(settings instanceof PlaybackSettingsFragment);
        // The controls view model must also move to the playback-settings state.
        assertEquals(PlayerControlsViewModel.STATE_PLAYBACK_SETTINGS,
                new ViewModelProvider(player).get(PlayerControlsViewModel.class).getState().getValue());
        // Its list starts with the streaming quality.
        PlaybackSettingsPreferenceFragment list = (PlaybackSettingsPreferenceFragment) settings.getChildFragmentManager().getFragments().get(0);
        // The first preference of the child list fragment must be the streaming quality.
        assertTrue(list.getPreferenceScreen().getPreference(0) instanceof StreamingQualityPreference);
    }

    /** Signs {@code user} in and plays the channel SPORT2 from a screen as the app does. */
    private TvPlayerActivity playSport2(String user, String password) throws Exception {
        SignedIn.viewer(user, password);
        // Flags are fetched and awaited before playing, so they are loaded before the player
        // starts.
        NetworkModule.INSTANCE.provideFlagrRepository().fetchFlag("", false).blockingAwait();
        // getChannelItem emits states, and the filter skips those with neither data nor an
        // exception. toBlocking().first() then waits for the first settled state.
        ChannelItem channel = AppComponents.getInstance().getEpgRepository().getChannelItem("SPORT2")
                .filter(s -> s.getData() != null || s.getException() != null).toBlocking().first().getData();

        AnalyticsListener.RequestParamsBuilder from = new AnalyticsListener.RequestParamsBuilder();
        from.setName("Live TV");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The null ad request plays the channel without ads.
        AppComponents.getAppManager().createPreferences(screen).playChannel(channel, from, null);
        // Under Robolectric the started activity is only recorded. The intent is checked to target
        // TvPlayerActivity, then the player is built from it and taken through setup.
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
    }
}
