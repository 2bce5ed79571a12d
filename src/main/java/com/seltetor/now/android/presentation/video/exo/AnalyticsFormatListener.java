/*
 * Bridges ExoPlayer analytics to the app's PlayerEventListener. Audio and video input format
 * changes are passed on with only the new Format, dropping the event time and decoder reuse
 * evaluation. No other analytics callback is overridden.
 */
package com.seltetor.now.android.presentation.video.exo;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.Format;

public class AnalyticsFormatListener implements AnalyticsListener {

    /**
     * Receives every forwarded format change and is set once in the constructor.
     */
    private final PlayerEventListener listener;

    public AnalyticsFormatListener(PlayerEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
            @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        listener.onAudioFormatChanged(format);
    }

    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
            @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        listener.onVideoFormatChanged(format);
    }

}
