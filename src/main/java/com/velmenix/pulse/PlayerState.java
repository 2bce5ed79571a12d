package com.velmenix.pulse;

/**
 * An interface for getting information about the player.
 */
public interface PlayerState {
    /**
     * Get the player's state.
     */
    AdRequestSettings.AdBreakType getState();

    /**
     * Get the player's current position in milliseconds.
     * @return An integer representing the player's current position in milliseconds.
     */
    int getPosition();

    /**
     * Get the total playback duration of the player in milliseconds.
     * @return An integer representing the player's total duration in milliseconds.
     */
    int getDuration();

    void release();
}
