package com.seltetor.now.android.stats;

import android.support.v4.media.session.MediaSessionCompat;

import com.seltetor.now.android.presentation.base.MvpView;
import com.google.android.exoplayer2.s2;
import com.google.android.exoplayer2.w2;

import org.threeten.bp.c_2;

public interface PlayerView extends MvpView {
    void showPlayerState(s2 state);

    void showTracks(w2 tracks);

    void showFormat(w2 format);

    void showAudioTrack();

    /**
     * Uses the same c_2 type as the playback positions elsewhere in this package.
     */
    void showLiveTime(c_2 liveTimeDifference);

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
}
