/*
 * Enumerates kinds of player errors and warnings that code elsewhere can tell apart.
 */
package com.seltetor.now.android.common.events;

public enum PlayerErrorType {
    PLAYER_ERROR,
    TIMED_OUT_ERROR,
    NETWORK_ERROR,
    DEVICE_LIMIT_REACHED_ERROR,
    PROXIMITY_ERROR,
    METERED_NETWORK_WARNING,
    CONCURRENCY_ERROR,
    WIDEVINE_LICENCE_ERROR
}
