package com.iab.omid.library.adsession.media;

/**
 * Stand-in for the IAB Open Measurement SDK's video media events of an ad session: the called
 * members only; no measurement service here, so the events go nowhere.
 */
public class MediaEvents {

    public void start(float duration, float volume) {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skipped() {
    }

    public void adUserInteraction(InteractionType interactionType) {
    }
}
