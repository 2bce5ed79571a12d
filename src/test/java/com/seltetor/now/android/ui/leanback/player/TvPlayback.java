package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.network.di.NetworkModule;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Plays a channel on the TV player as the app does from a screen (as TvPlayerActivityTest does). */
public final class TvPlayback {

    private TvPlayback() {
    }

    /** Signs the viewer in and plays {@code channelId}; returns the player once its stream is ready. */
    public static TvPlayerActivity playChannel(String channelId) throws Exception {
        return playChannel(channelId, false);
    }

    /** As above; with {@code withAds}, the channel's current event's ad request goes along (as the channel lists pass it). */
    public static TvPlayerActivity playChannel(String channelId, boolean withAds) throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        NetworkModule.INSTANCE.provideFlagrRepository().fetchFlag("", false).blockingAwait();
        ChannelItem channel = AppComponents.getInstance().getEpgRepository().getChannelItem(channelId)
                .filter(s -> s.getData() != null || s.getException() != null).toBlocking().first().getData();
        AnalyticsListener.RequestParamsBuilder from = new AnalyticsListener.RequestParamsBuilder();
        from.setName("Live TV");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdRequestModel ads = withAds ? AppComponents.getAppManager().getEpgRepository().getChannelEpg(channelId)
                .filter(s -> s.getData() != null || s.getException() != null).toBlocking().first()
                .getData().getItems().get(0).getAdRequest() : null;
        AppComponents.getAppManager().createPreferences(screen).playChannel(channel, from, ads);
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), intent.getComponent().getClassName());
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && !ready(player); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return player;
    }

    /** The player's stream is ready and its controls are set up. */
    public static boolean ready(TvPlayerActivity player) {
        ExoPlayer exo = presenter(player).getPlayer().getPlayer();
        return exo != null && exo.getPlaybackState() == Player.STATE_READY && ReflectionHelpers.getField(player, "videoPlayer") != null;
    }

    public static VideoPlaybackPresenter presenter(TvPlayerActivity player) {
        return ReflectionHelpers.getField(player, "presenter");
    }
}
