package adsdk.internal.core;

import com.velmenix.pulse.MediaConfig;
import pulse.sdk.core.AdTracker;
import java.util.List;

/**
 * Media configuration plus the ad system, title, description and trackers.
 */
public class AdCreative extends MediaConfig {
  public String adSystemName;
  public String adTitleText;
  public String adDescription;
  public List<AdTracker> trackers;
  /**
   * A companion creative: its id, its resources, and the ad server's custom ad id and zone.
   */
  public String companionId;
  public List<com.velmenix.pulse.AdResource> resources;
  public String customAid;
  public String zone;
}
