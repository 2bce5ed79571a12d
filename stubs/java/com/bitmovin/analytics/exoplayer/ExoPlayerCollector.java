// Stand-in for Bitmovin's ExoPlayer analytics collector (com.bitmovin.analytics:collector-exoplayer,
// an analytics SDK that is not served here). It listens to the attached player and writes the
// playback state changes and errors it would report to the log; nothing is sent anywhere.
package com.bitmovin.analytics.exoplayer;

import android.content.Context;

import com.bitmovin.analytics.BitmovinAnalyticsConfig;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import timber.log.Timber;

public class ExoPlayerCollector {

    private final BitmovinAnalyticsConfig config;
    private final Context context;
    private ExoPlayer player;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Timber.d("analytics [%s] state %d at %d ms", config.getVideoId(), playbackState,
                    player == null ? 0 : player.getCurrentPosition());
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Timber.d("analytics [%s] error %s", config.getVideoId(), error.getErrorCodeName());
        }
    };

    public ExoPlayerCollector(BitmovinAnalyticsConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    public void attachPlayer(ExoPlayer player) {
        detachPlayer();
        this.player = player;
        player.addListener(listener);
        Timber.d("analytics attached: video %s, title %s, live %s", config.getVideoId(), config.getTitle(), config.isLive());
    }

    public void detachPlayer() {
        if (player != null) {
            player.removeListener(listener);
            player = null;
        }
    }
}
