/*
 * Opens the phone player the way the app does. A bare FragmentActivity asks the app manager's
 * preferences object to start playback; open then takes the Intent that screen started and builds
 * the player activity from it. open returns only once the ExoPlayer inside the player fragment
 * reports STATE_READY. The fragment is found by its tag and the presenter through a private field,
 * so renaming either breaks every caller. episode derives its ids and manifest URL from one
 * pattern that tests compare against.
 */
package com.seltetor.now.android.ui.mobile.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.network.di.NetworkModule;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the phone player as the app's router does on a phone (no Play services): a channel through
 * playChannel (LiveTvPlayerActivity), a video through openPlayer (PlayerActivity).
 */
final class MobilePlayback {

    private MobilePlayback() {
    }

    /** An episode of the stand-in's catalogue, streamed from its DASH manifest. */
    static VideoMetadata episode(String server, String show, String title, int number) {
        // For show toons and number 1 this gives media id v-toons-1 and the URL
        // <server>/media/v-toons-1/manifest.mpd, which tests assert as the current media item.
        return new VideoMetadata.VideoMetadataBuilder().withMediaId("v-" + show + "-" + number).withGenRefId("g-" + show + "-" + number)
                .withTitle(title).withSeriesId(show).withShareUrl("Kids").withSeasonNumber(2).withEpisodeNumber(number).withLive(false)
                .withTimestamp(org.threeten.bp.Duration.ofSeconds(1320))
                .withVideoUrl(server + "/media/v-" + show + "-" + number + "/manifest.mpd").build();
    }

    static PlayerActivity playVideo(VideoMetadata video, List<VideoMetadata> playlist) throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // openPlayer is expected to start an activity from screen; open reads that Intent and
        // checks that it targets PlayerActivity.
        AppComponents.getAppManager().createPreferences(screen).openPlayer(video, new AnalyticsListener.RequestParamsBuilder(), null, playlist);
        return open(screen, PlayerActivity.class);
    }

    static LiveTvPlayerActivity playChannel(String channelId) throws Exception {
        return playChannel(channelId, false);
    }

    /** With {@code withAds}, the channel's current event's ad request goes along (as the channel lists pass it). */
    static LiveTvPlayerActivity playChannel(String channelId, boolean withAds) throws Exception {
        // Blocks until the flag fetch completes, so the channel is played with flags already
        // fetched.
        NetworkModule.INSTANCE.provideFlagrRepository().fetchFlag("", false).blockingAwait();
        // toBlocking().first() holds the test thread until a state carries data or an exception,
        // skipping states that carry neither.
        ChannelItem channel = AppComponents.getInstance().getEpgRepository().getChannelItem(channelId)
                .filter(s -> s.getData() != null || s.getException() != null).toBlocking().first().getData();
        AnalyticsListener.RequestParamsBuilder from = new AnalyticsListener.RequestParamsBuilder();
        from.setName("Live TV");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only the first EPG item's ad request is used; without withAds, null is passed.
        AdRequestModel ads = withAds ? AppComponents.getAppManager().getEpgRepository().getChannelEpg(channelId)
                .filter(s -> s.getData() != null || s.getException() != null).toBlocking().first()
                .getData().getItems().get(0).getAdRequest() : null;
        AppComponents.getAppManager().createPreferences(screen).playChannel(channel, from, ads);
        return open(screen, LiveTvPlayerActivity.class);
    }

    /**
     * Generic, so playChannel gets a LiveTvPlayerActivity back; the bound lets ready be called on
     * the result.
     */
    private static <T extends PlayerActivity> T open(FragmentActivity screen, Class<T> type) throws Exception {
        // The assertion fails the test if the router started some other activity.
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from that Intent carries the router's extras into the player.
        T player = Robolectric.buildActivity(type, intent).setup().get();
        // Waiting here lets callers read the current media item at once.
        Waits.until(() -> ready(player));
        return player;
    }

    static boolean ready(PlayerActivity player) {
        ExoPlayer exo = presenter(player).getPlayer().getPlayer();
        // A player that is not yet created counts as not ready, rather than throwing.
        return exo != null && exo.getPlaybackState() == Player.STATE_READY;
    }

    static PlayerFragment fragment(PlayerActivity player) {
        // Null if no fragment with tag player_fragment has been added.
        return (PlayerFragment) player.getSupportFragmentManager().findFragmentByTag("player_fragment");
    }

    static VideoPlaybackPresenter presenter(PlayerActivity player) {
        // playerPresenter is private, so it is read by reflection; the read fails at run time if
        // the field is renamed.
        return ReflectionHelpers.getField(fragment(player), "playerPresenter");
    }
}
