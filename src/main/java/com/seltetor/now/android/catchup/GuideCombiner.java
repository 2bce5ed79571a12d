package com.seltetor.now.android.catchup;

import rx.functions.Func3;

/**
 * Combine function for loadChannels that keeps only the third source's value.
 */
public final class GuideCombiner implements Func3 {

    public static final GuideCombiner INSTANCE = new GuideCombiner();

    private GuideCombiner() {
    }

    // Emits the channel state once genres and bouquets have loaded as well.
    @Override
    public final Object call(Object genresState, Object bouquetsState, Object channelsState) {
        return channelsState;
    }
}
