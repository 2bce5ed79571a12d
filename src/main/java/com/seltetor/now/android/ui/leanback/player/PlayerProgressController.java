package com.seltetor.now.android.ui.leanback.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;

public class PlayerProgressController extends com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter {

    private final ExoPlayer player;
    /**
     * While true, getBufferedPosition(), getCurrentPosition() and getDuration() all return 0, so seekTo clamps every seek to 0.
     */
    private boolean live;

    public PlayerProgressController(Context context,
                                    ExoPlayer player,
                                    ForwardingPlayer controlDispatcher,
                                    boolean live) {

        super(context, player, controlDispatcher, 16);
        this.player = player;
        this.live = live;
    }

    @Override
    public long getBufferedPosition() {
        if (live) {
            return 0;
        }
        // When player.isPlayingAd() is true each getter returns 1 instead of the player's own value.
        return player.isPlayingAd() ? 1 : player.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        if (live) {
            return 0;
        }
        return player.isPlayingAd() ? 1 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (live) {
            return 0;
        }
        return player.isPlayingAd() ? 1 : player.getDuration();
    }

    @Override
    public void seekTo(long position) {
        // Clamped to getDuration(): a request for 90000 with getDuration() at 60000 seeks to 60000; smaller values
        // pass through unchanged.
        player.seekTo(Math.min(position, getDuration()));
    }
}
