package com.velmenix.pulse;

/**
 * An interface for listening for life cycle events of an ad.
 */
public interface AdEventListener {

    void onAdFinished();

    void onAdSkipped();

    void onAdLoaded(PlayerState state);

    void onAdEvent(AdHandle ad);
    /**
     * The only method with a default body, so implementers may leave it out; all others must be
     * written.
     */
    default void onPlaybackStarted(ContentPlayer src){}

    void onProgress(ContentPlayer src,float play_head);

    void onError(AdError error);
}
