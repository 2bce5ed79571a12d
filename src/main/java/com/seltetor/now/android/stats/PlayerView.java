package com.seltetor.now.android.stats;

import android.support.v4.media.session.MediaSessionCompat;

import com.seltetor.now.android.presentation.base.MvpView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;

import org.threeten.bp.Duration;

public interface PlayerView extends MvpView {
    void onPlayerCreated(ExoPlayer state);

    void showAudioFormat(Format tracks);

    void showVideoFormat(Format format);

    void setResizeModeFill();

    /**
     * Uses the same Duration type as the playback positions elsewhere in this package.
     */
    void showPlaybackStarted(Duration liveTimeDifference);

    void showError(Throwable throwable);

    void showAuthError(Throwable playbackError);

    void setupAds();

    void showPlaybackError(Throwable throwable);

    void showLoadError(Throwable throwable);

    void setLoading(boolean playing);

    void setAspectRatio(float aspectRatio);

    void showLoading();

    void hideLoading();

    void showInactivityWarning();

    void showPlaybackPaused();

    /**
     * A boxed Long, matching the up-next countdown LiveData. That LiveData's observer already
     * allows for null.
     */
    void showAutoPlayCountdown(Long bitrate);

    void showPlaybackEnded();

    void setResizeModeFit();

    void setMediaSession(MediaSessionCompat.Token mediaSession);

    /** Playback was stopped on a metered network; the view asks whether to go on. */
    void showMeteredNetworkWarning();
}
