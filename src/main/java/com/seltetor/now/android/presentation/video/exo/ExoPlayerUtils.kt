package com.seltetor.now.android.presentation.video.exo

/**
 * Player housekeeping the Show Page runs before it opens the player screen. Every player in this
 * app belongs to its screen and is released with it, so no player is left over to release here.
 */
object ExoPlayerUtils {

    @JvmStatic
    fun releasePlayer() {
    }
}
