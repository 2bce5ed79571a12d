package com.velmenix.pulse;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import adsdk.internal.core.TrackingTarget;

/**
 * A MediaConfig is a data holder for video ad configurations.
 */
public class MediaConfig extends adsdk.internal.core.TrackableCreative {
  public float priority;
  public List<MediaFile2> mediaFiles;
  public URL mediaUrl;
  public ReplayPolicy replayPolicy;
  public float startVolume;
  public float endVolume;
  public String label;
  public long durationMillis;
  public boolean skipOffsetIsPercent;

  /**
   * Get an unmodifiable list of MediaFiles.
   */
  public List<MediaFile2> getMediaFiles() {
    // mediaFiles must be set first, because wrapping null throws NullPointerException. The view is
    // live, so later changes to mediaFiles show through it.
    return Collections.unmodifiableList(mediaFiles);
  }

  /**
   * Copies only playback settings. priority, mediaFiles, mediaUrl and label keep their current
   * values.
   */
  public void copyFrom(MediaConfig mediaConfig) {
    this.replayPolicy = mediaConfig.replayPolicy;
    this.durationMillis = mediaConfig.durationMillis;
    this.endVolume = mediaConfig.endVolume;
    this.startVolume = mediaConfig.startVolume;
    this.skipOffsetIsPercent = mediaConfig.skipOffsetIsPercent;
  }

  /**
   * Determines the policy for replaying ads.
   */
  public enum ReplayPolicy {
    /**
     * Never replay the ad.
     */
    NEVER,
    /**
     * Always replay the ad whenever possible.
     */
    ALWAYS,
    /**
     * Replay the ad only after its first completion.
     */
    AFTER_FIRST_COMPLETION
  }

  /**
   * The creative's tracking registry under the name the parser uses.
   */
  public final adsdk.internal.core.AdTrackingRegistry trackingState = state;
  public URL clickThroughUrl;
  public float duration;
  public SessionInfo universalAdId;
  public String creativeExtension;
  /**
   * Skip rules from the ad server: the skip offset (seconds, or percent as written), the time of
   * the last completion or impression, and the time after which the skip state resets.
   */
  public float skipOffset;
  public long lastCompletion;
  public float skipReset;
}
