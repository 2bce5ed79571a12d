package com.seltetor.now.android.presentation.video.exo;

import com.google.android.exoplayer2.c3;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.y;
import com.google.android.exoplayer2.drm.z;

/**
 * Hands out the same DRM session manager for every item, preparing it for that item first.
 */
public final class DrmSessionManagerProvider implements z {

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
  public y a(c3 item) {
    DefaultDrmSessionManager wrappedInstance = drmSessionManager;
    ExoPlayerController.initializeIrdetoDrmSessionManager(wrappedInstance, item);
    return wrappedInstance;
  }

}
