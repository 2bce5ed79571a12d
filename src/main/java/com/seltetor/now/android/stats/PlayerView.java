package com.seltetor.now.android.stats;

import android.support.v4.media.session.MediaSessionCompat;

import com.seltetor.now.android.presentation.base.MvpView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;

import org.threeten.bp.Duration;

public interface PlayerView extends MvpView {
    void showPlayerState(ExoPlayer state);

    void showTracks(Format tracks);

    void showFormat(Format format);

    void showAudioTrack();

    /**
     * Uses the same Duration type as the playback positions elsewhere in this package.
     */
    void showLiveTime(Duration liveTimeDifference);

    void showError(Throwable throwable);

    void showAuthError(Throwable playbackError);

    void onPlaybackEnded();

    void showPlaybackError(Throwable throwable);

    void showLoadError(Throwable throwable);

    void setPlaying(boolean playing);

    void setVolume(float volume);

    void showLoading();

    void hideLoading();

    void showControls();

    void hideControls();

    /**
     * A boxed Long, matching the bitrate LiveData. That LiveData's observer already allows for
     * null.
     */
    void showBitrate(Long bitrate);

    void showBuffering();

    void hideBuffering();

    void setMediaSession(MediaSessionCompat.Token mediaSession);

    /** Playback was stopped on a metered network; the view asks whether to go on. */
    void onQualityChanged();
}
