package com.seltetor.now.android.stats;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.player.AudioLanguage;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

import org.threeten.bp.Duration;

/**
 * Presenter for video player
 */
public interface PlayerPresenter extends MvpPresenter<PlayerView>, MediaSessionConnector.PlaybackPreparer {

    /**
     * seekPosition uses the same Duration type as VideoView.playVideo, so a position can be passed
     * straight through.
     */
    void startPlayback(VideoMetadata stream, AnalyticsListener.RequestParamsBuilder adRequestModel, Duration seekPosition, List<StreamKey> offlineKey);

    void onLifecycleResume();

    void onLifecycleStart();

    /**
     * Sets the player's maximum video bitrate and stores it in settings.
     */
    void setMaxVideoBitrate(long bitrate);

    void setAudioLanguage(AudioLanguage language);

    void restartPlayback(boolean overrideMobileData);

    void setAutoPlayEnabled(boolean enabled);

    void onLifecycleStop();

    void initiatePlayback(VideoMetadata videoMetadata);

    void onLifecyclePause();

    void onEnded();
}
