package com.velmenix.pulse;

/**
 * An interface for classes that play or render ads.
 */
public interface AdPlayer {

    /**
     * Loads an ad for playback.
     *
     * @param metadata Metadata about the content.
     * @param requestParameters Request settings for the ad.
     * @param completionListener Listener to notify when loading has completed.
     */
    void load(ContentMetadata metadata, AdRequestSettings requestParameters, CompletionListener completionListener);

    /**
     * Sets the player's volume.
     */
    void setVolume(float volume);
    /**
     * Playback controls. Implementations report lifecycle changes through the listener given to
     * setEventListener.
     */
    void play();
    void pause();
    void resume();

    void stop();

    /**
     * Set the listener which will be notified of lifecycle events from
     * the player.
     */
    void setEventListener(AdEventListener listener);

}
