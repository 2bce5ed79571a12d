package com.seltetor.now.android.presentation.video.exo;

/**
 * Driven by PlaybackControlsGlue, which clamps seek targets to between 0 and the duration before
 * calling.
 */
public interface PlaybackControls {
    /**
     * Invoked when the Rewind button is clicked.
     *
     * @param maxSeekBackPosition position to seek to
     */
    void seekBackward(long maxSeekBackPosition);

    void openSettings();

    void openCaptions();

    /**
     * Invoked when the Fast Forward button is clicked.
     *
     * @param maxSeekForwardPosition position to seek to
     */
    void seekForward(long maxSeekForwardPosition);
}
