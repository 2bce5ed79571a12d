package com.seltetor.now.android.ui.leanback.player;

import android.content.Context;

import com.google.android.exoplayer2.s2;
import com.google.android.exoplayer2.y2;

public class PlayerProgressController extends com.google.android.exoplayer2.d4.a.a {

    private final s2 player;
    /**
     * While true, a(), c() and d() all return 0, so k clamps every seek to 0.
     */
    private boolean live;

    public PlayerProgressController(Context context,
                                    s2 player,
                                    y2 controlDispatcher,
                                    boolean live) {

        super(context, player, controlDispatcher, 16);
        this.player = player;
        this.live = live;
    }

    @Override
    public long a() {
        if (live) {
            return 0;
        }
        // When player.Y() is true each getter returns 1 instead of the player's own value.
        return player.Y() ? 1 : player.N();
    }

    @Override
    public long c() {
        if (live) {
            return 0;
        }
        return player.Y() ? 1 : player.o0();
    }

    @Override
    public long d() {
        if (live) {
            return 0;
        }
        return player.Y() ? 1 : player.g();
    }

    @Override
    public void k(long position) {
        // Clamped to d(): a request for 90000 with d() at 60000 seeks to 60000; smaller values
        // pass through unchanged.
        player.seekTo(Math.min(position, d()));
    }
}
