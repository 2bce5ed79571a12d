/*
 * View contract for the video screen: it plays prepared stream metadata and refreshes its menu.
 */
package com.seltetor.now.android.stats;

import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.feedback.SettingsView;

import org.threeten.bp.Duration;

/**
 * Video playback settings view
 */
public interface VideoView extends SettingsView {

    /**
     * A null ad request is passed for downloads.
     */
    void playVideo(VideoMetadata stream, AdRequestModel adRequestModel, Duration seekPosition);

    void refreshMenu();
}
