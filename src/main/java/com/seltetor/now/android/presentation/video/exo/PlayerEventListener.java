package com.seltetor.now.android.presentation.video.exo;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.s2;
import com.google.android.exoplayer2.w2;
import com.google.android.exoplayer2.y3;

/**
 * Player events forwarded to the presentation layer. The audio and video format callbacks arrive
 * through AnalyticsFormatListener.
 */
public interface PlayerEventListener {
    void onTracksChanged(y3 trackGroups);

    void onPlayerStateChanged(s2 state);

    void onRepeatModeChanged(int shuffleModeEnabled);

    void onAudioFormatChanged(w2 format);

    void onVideoFormatChanged(w2 format);

    void onPlaybackException(ExoPlaybackException error);

    void onRenderedFirstFrame();

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onSessionToken(MediaSessionCompat.Token sessionToken);
}
