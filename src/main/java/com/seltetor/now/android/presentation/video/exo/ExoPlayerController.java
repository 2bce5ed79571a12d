package com.seltetor.now.android.presentation.video.exo;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;

/**
 * Prepares the shared DRM session manager for the item about to play.
 */
public final class ExoPlayerController {

    private ExoPlayerController() {
    }

    /**
     * An item that carries an offline key set (a download) plays from those keys; streamed items
     * leave the manager as it is.
     */
    public static void initializeIrdetoDrmSessionManager(DefaultDrmSessionManager drmSessionManager, MediaItem item) {
        if (item == null || item.localConfiguration == null || item.localConfiguration.drmConfiguration == null) {
            return;
        }
        byte[] keySetId = item.localConfiguration.drmConfiguration.getKeySetId();
        if (keySetId != null) {
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetId);
        }
    }
}
