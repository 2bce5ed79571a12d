package com.velmenix.pulse;

/**
 * Reasons for reported ad problems.
 */
public enum AdErrorReason {

    /**
     * HTTP request failure.
     */
    REQUEST_FAILED,

    /**
     * Request timed out.
     */
    REQUEST_TIMED_OUT,

    /**
     * There is no media file that the player or ad SDK supports.
     */
    NO_SUPPORTED_MEDIA_FILE,

    /**
     * The ad could not be played.
     */
    COULD_NOT_PLAY;

}
