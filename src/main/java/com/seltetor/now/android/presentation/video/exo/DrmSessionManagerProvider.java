package com.seltetor.now.android.presentation.video.exo;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;

/**
 * Hands out the same DRM session manager for every item, preparing it for that item first.
 */
public final class DrmSessionManagerProvider implements com.google.android.exoplayer2.drm.DrmSessionManagerProvider {

  public final DefaultDrmSessionManager drmSessionManager;

  /**
   * The constructor.
   *
   * @param drmSessionManager the wrapped instance.
   */
  public DrmSessionManagerProvider(DefaultDrmSessionManager drmSessionManager) {
    this.drmSessionManager = drmSessionManager;
  }

  /**
   * Every item gets this same instance after it has been passed, with that item, to
   * ExoPlayerController.initializeIrdetoDrmSessionManager.
   */
  @Override
  public DrmSessionManager get(MediaItem item) {
    DefaultDrmSessionManager wrappedInstance = drmSessionManager;
    ExoPlayerController.initializeIrdetoDrmSessionManager(wrappedInstance, item);
    return wrappedInstance;
  }

}
