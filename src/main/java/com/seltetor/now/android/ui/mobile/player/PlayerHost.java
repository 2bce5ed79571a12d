package com.seltetor.now.android.ui.mobile.player;

/**
 * Implemented by the activity that hosts {@link PlayerFragment}.
 */
public interface PlayerHost {

    /**
     * Called from the fragment's onStop, before its own stop handling.
     *
     * @param returningFromExternal true when the stop comes from an external activity (an ad
     *                              click-through) that playback returns from
     */
    void onPlayerStopped(boolean returningFromExternal);
}
