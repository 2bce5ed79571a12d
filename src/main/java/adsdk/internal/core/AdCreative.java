package adsdk.internal.core;

import com.velmenix.pulse.g0;
import java.util.List;

/**
 * Media configuration plus the ad system, title, description and trackers.
 */
public class AdCreative extends MediaConfig {
  public String adSystemName;
  public String adTitleText;
  public String adDescription;
  public List<g0> trackers;
}
