package com.seltetor.now.android.presentation.video.exo;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.c4.o1;
import com.google.android.exoplayer2.decoder.g_2;
import com.google.android.exoplayer2.w2;

/**
 * Forwards only input format changes; eventTime and decoderReuseEvaluation are dropped. The
 * listener is called without a null check, so it must be non-null.
 */
public class AnalyticsFormatListener implements o1 {

    private final PlayerEventListener listener;

    public AnalyticsFormatListener(PlayerEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    public void onAudioInputFormatChanged(o1.a eventTime, w2 format,
            @Nullable g_2 decoderReuseEvaluation) {
        listener.onAudioFormatChanged(format);
    }

    @Override
    public void onVideoInputFormatChanged(o1.a eventTime, w2 format,
            @Nullable g_2 decoderReuseEvaluation) {
        listener.onVideoFormatChanged(format);
    }

}
