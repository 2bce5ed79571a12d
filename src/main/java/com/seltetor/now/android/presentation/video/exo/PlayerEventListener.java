/*
 * Callbacks through which the player reports to its host: timeline and track changes, player
 * state, repeat mode, audio and video format changes, playback errors, the first rendered frame,
 * video size and the media session token. AnalyticsFormatListener drives the two format callbacks.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

public interface PlayerEventListener {
    void onTracksChanged(Timeline trackGroups);

    void onPlayerStateChanged(ExoPlayer state);

    void onRepeatModeChanged(int shuffleModeEnabled);

    void onAudioFormatChanged(Format format);

    void onVideoFormatChanged(Format format);

    void onPlaybackException(ExoPlaybackException error);

    void onRenderedFirstFrame();

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onSessionToken(MediaSessionCompat.Token sessionToken);
}
