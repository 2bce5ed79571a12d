/*
 * Holds the inputs for one ad request: content metadata, request settings, an extension kind and a
 * completion listener. It offers two ways to fold one configuration into another. mergeFrom
 * overwrites this object's values with the other's. It copies lists and maps into new containers
 * and sets a section to null when the other side lacks it. combine works the other way round: it
 * fills the unset fields of the argument's sections from this object's values, changing the
 * argument's section objects in place, and returns a new AdConfig that holds those same objects.
 */
package adsdk.internal.core;

import com.velmenix.pulse.CompletionListener;
import com.velmenix.pulse.AdRequestSettings;
import com.velmenix.pulse.ContentMetadata;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AdConfig {
  public static enum ExtensionType {
    PAUSE_AD_EXTENSION,
    EXTENSION_REQUESTED
  }

  /**
   * Any of these fields may be null. mergeFrom checks every section before using it, but combine
   * reads the argument's sections without checking.
   */
  public ContentMetadata requestConfig;
  public AdRequestSettings adSettings;
  /**
   * mergeFrom keeps the current value when the incoming one is null, unlike the two data sections,
   * which it sets to null.
   */
  public ExtensionType extension;
  public CompletionListener pulseConfig;

  /**
   * Creates empty metadata and settings and leaves extension and pulseConfig null. combine builds
   * its result with this constructor and then replaces both sections.
   */
  public AdConfig() {
    requestConfig = new ContentMetadata();
    adSettings = new AdRequestSettings();
  }

  /**
   * Stores the given references as they are, without copying them, so a change made through either
   * holder is seen by both.
   */
  public AdConfig(ContentMetadata requestConfig,
                  AdRequestSettings adSettings, ExtensionType extension, CompletionListener pulseConfig) {
    this.requestConfig = requestConfig;
    this.adSettings = adSettings;
    this.extension = extension;
    this.pulseConfig = pulseConfig;
  }

  /**
   * Overwrites this object with the values of adConfig, and a null argument changes nothing. Plain
   * fields are copied even when the source holds zero or null, so a merge can clear a value that
   * was set earlier.
   */
  public void mergeFrom(AdConfig adConfig) {
    if (adConfig != null) {
      if (adConfig.adSettings != null) {
        // An earlier merge of null settings left none here; the values go into new settings.
        if (this.adSettings == null) {
          this.adSettings = new AdRequestSettings();
        }
        // These fields are copied without any check: a source width of 0 replaces a current width
        // of 640.
        this.adSettings.setHeight(adConfig.adSettings.getHeight());
        this.adSettings.setWidth(adConfig.adSettings.getWidth());
        this.adSettings.setBitrate(adConfig.adSettings.getBitrate());
        this.adSettings.setAdvertiser(adConfig.adSettings.getAdvertiser());
        this.adSettings.setAdTitle(adConfig.adSettings.getAdTitle());
        this.adSettings.setCreativeId(adConfig.adSettings.getCreativeId());
        this.adSettings.setAdSystem(adConfig.adSettings.getAdSystem());
        this.adSettings.setDescription(adConfig.adSettings.getDescription());
        this.adSettings.setDealId(adConfig.adSettings.getDealId());
        // Flag-backed fields are copied only when the source has them explicitly set, as reported
        // by isSettingDefined(name).
        if (adConfig.adSettings.isSettingDefined("gdprPersonaDataIncluded")) {
          this.adSettings.setGdprPersonaDataIncluded(adConfig.adSettings.getGdprPersonaDataIncluded());
        }
        if (adConfig.adSettings.isSettingDefined("enableGdpr")) {
          this.adSettings.setGdprEnabled(adConfig.adSettings.isGdprEnabled());
        }
        this.adSettings.setStartAdTimeout(adConfig.adSettings.getStartAdTimeout());
        this.adSettings.setThirdPartyTimeout(adConfig.adSettings.getThirdPartyTimeout());
        this.adSettings.setTotalPassbackTimeout(adConfig.adSettings.getTotalPassbackTimeout());
        this.adSettings.setBreakNumber(adConfig.adSettings.getBreakNumber());
        this.adSettings.setMidrollBreakNumber(adConfig.adSettings.getMidrollBreakNumber());
        this.adSettings.setAdServer(adConfig.adSettings.getAdServer());
        // Each list is copied into a new ArrayList, so later changes to the source list don't
        // reach this object. A null source list becomes an empty list, not null.
        this.adSettings.setLinearPositions(new ArrayList<>(adConfig.adSettings.getLinearPositions() != null ? adConfig.adSettings.getLinearPositions() : Collections.emptyList()));
        this.adSettings.setNonLinearPositions(new ArrayList<>(adConfig.adSettings.getNonLinearPositions() != null ? adConfig.adSettings.getNonLinearPositions() : Collections.emptyList()));
        this.adSettings.setPlaybackTriggers(new ArrayList<>(adConfig.adSettings.getPlaybackTriggers() != null ? adConfig.adSettings.getPlaybackTriggers() : Collections.emptyList()));
        this.adSettings.setRequestUrl(adConfig.adSettings.getRequestUrl());
        this.adSettings.setMaxLinearBreakDuration(adConfig.adSettings.getMaxLinearBreakDuration());
        this.adSettings.setTrackingFlags(adConfig.adSettings.getTrackingFlags());
        if (adConfig.adSettings.isSettingDefined("assetFilteringDisabled")) {
          this.adSettings.setAssetFiltering(adConfig.adSettings.isAssetFilteringEnabled());
        }
        if (adConfig.adSettings.isSettingDefined("cacheBustingEnforced")) {
          this.adSettings.setCacheBusting(adConfig.adSettings.isCacheBustingEnabled());
        }
      } else {
        // A source without settings drops this object's settings entirely instead of keeping them.
        this.adSettings = null;
      }

      if (adConfig.requestConfig != null) {
        // As with adSettings, a section set to null by an earlier merge is recreated before its
        // fields are copied.
        if (this.requestConfig == null) {
          this.requestConfig = new ContentMetadata();
        }
        this.requestConfig.setTitle(adConfig.requestConfig.getTitle());
        this.requestConfig.setDurationType(adConfig.requestConfig.getDurationType());
        this.requestConfig.setContentId(adConfig.requestConfig.getContentId());
        this.requestConfig.setDescription(adConfig.requestConfig.getDescription());
        this.requestConfig.setDuration(adConfig.requestConfig.getDuration());
        this.requestConfig.setCategories(new ArrayList<>(adConfig.requestConfig.getCategories() != null ? adConfig.requestConfig.getCategories() : Collections.emptyList()));
        this.requestConfig.setKeywords(new ArrayList<>(adConfig.requestConfig.getKeywords() != null ? adConfig.requestConfig.getKeywords() : Collections.emptyList()));
        this.requestConfig.setMediaFile(adConfig.requestConfig.getMediaFile());
        // Custom data is copied into a new HashMap, and a null source map becomes an empty map.
        this.requestConfig.setCustomData(new HashMap<>(adConfig.requestConfig.getCustomData() != null ? adConfig.requestConfig.getCustomData() : Collections.emptyMap()));
      } else {
        this.requestConfig = null;
      }
      if (adConfig.extension != null) {
        this.extension = adConfig.extension;
      }
      if (adConfig.pulseConfig != null) {
        this.pulseConfig = adConfig.pulseConfig;
      }
    }
  }

  /**
   * Fills the unset fields of the argument's sections from this object and returns a new AdConfig
   * that shares the argument's section objects, so the argument itself is changed. extension and
   * pulseConfig come from the argument alone, even when they are null. adConfig must not be null.
   * When this object has a section, the argument must have the matching one.
   */
  public AdConfig combine(AdConfig adConfig) {
    // The empty sections made by this constructor are replaced below, so only the wrapper object
    // is new.
    AdConfig returnConfig = new AdConfig();

    returnConfig.pulseConfig = adConfig.pulseConfig;
    returnConfig.extension = adConfig.extension;

    if (this.adSettings != null) {
      AdRequestSettings src = this.adSettings;
      AdRequestSettings dest = adConfig.adSettings;
      // The argument's value wins whenever it is set, and a number counts as unset when it is 0, a
      // reference when it is null. With this height at 480, an argument height of 0 becomes 480,
      // while an argument height of 720 stays 720. An explicit 0 in the argument can't survive,
      // because 0 means unset.
      if (src.getHeight() != 0 && dest.getHeight() == 0) {
        dest.setHeight(src.getHeight());
      }
      if (src.getWidth() != 0 && dest.getWidth() == 0) {
        dest.setWidth(src.getWidth());
      }
      if (src.getBitrate() != 0 && dest.getBitrate() == 0) {
        dest.setBitrate(src.getBitrate());
      }
      if (src.getAdvertiser() != null && dest.getAdvertiser() == null) {
        dest.setAdvertiser(src.getAdvertiser());
      }
      if (src.getCreativeId() != null && dest.getCreativeId() == null) {
        dest.setCreativeId(src.getCreativeId());
      }
      if (src.getAdTitle() != null && dest.getAdTitle() == null) {
        dest.setAdTitle(src.getAdTitle());
      }
      if (src.getAdSystem() != null && dest.getAdSystem() == null) {
        dest.setAdSystem(src.getAdSystem());
      }
      if (src.getDescription() != null && dest.getDescription() == null) {
        dest.setDescription(src.getDescription());
      }
      if (src.getDealId() != null && dest.getDealId() == null) {
        dest.setDealId(src.getDealId());
      }
      // Flags are tested with isSettingDefined instead of a zero check, so a flag the argument set
      // explicitly, even to false, is kept.
      if (src.isSettingDefined("enableGdpr") && !dest.isSettingDefined("enableGdpr")) {
        dest.setGdprEnabled(src.isGdprEnabled());
      }
      if (src.isSettingDefined("gdprPersonaDataIncluded") && !dest.isSettingDefined("gdprPersonaDataIncluded")) {
        dest.setGdprPersonaDataIncluded(src.getGdprPersonaDataIncluded());
      }
      if (src.getStartAdTimeout() != 0 && dest.getStartAdTimeout() == 0) {
        dest.setStartAdTimeout(src.getStartAdTimeout());
      }
      if (src.getThirdPartyTimeout() != 0 && dest.getThirdPartyTimeout() == 0) {
        dest.setThirdPartyTimeout(src.getThirdPartyTimeout());
      }
      if (src.getTotalPassbackTimeout() != 0 && dest.getTotalPassbackTimeout() == 0) {
        dest.setTotalPassbackTimeout(src.getTotalPassbackTimeout());
      }
      if (src.getBreakNumber() != 0 && dest.getBreakNumber() == 0) {
        dest.setBreakNumber(src.getBreakNumber());
      }
      if (src.getMidrollBreakNumber() != 0 && dest.getMidrollBreakNumber() == 0) {
        dest.setMidrollBreakNumber(src.getMidrollBreakNumber());
      }
      if (src.getAdServer() != null && dest.getAdServer() == null) {
        dest.setAdServer(src.getAdServer());
      }
      // Lists are handed over by reference, not copied, so the result and this object then share
      // the same list object.
      if (src.getLinearPositions() != null && dest.getLinearPositions() == null) {
        dest.setLinearPositions(src.getLinearPositions());
      }
      if (src.getNonLinearPositions() != null && dest.getNonLinearPositions() == null) {
        dest.setNonLinearPositions(src.getNonLinearPositions());
      }
      if (src.getPlaybackTriggers() != null && dest.getPlaybackTriggers() == null) {
        dest.setPlaybackTriggers(src.getPlaybackTriggers());
      }
      if (src.getRequestUrl() != null && dest.getRequestUrl() == null) {
        dest.setRequestUrl(src.getRequestUrl());
      }
      if (src.getMaxLinearBreakDuration() != 0 && dest.getMaxLinearBreakDuration() == 0) {
        dest.setMaxLinearBreakDuration(src.getMaxLinearBreakDuration());
      }
      if (src.isSettingDefined("assetFilteringDisabled") && !dest.isSettingDefined("assetFilteringDisabled")) {
        dest.setAssetFiltering(src.isAssetFilteringEnabled());
      }
      if (src.isSettingDefined("cacheBustingEnforced") && !dest.isSettingDefined("cacheBustingEnforced")) {
        dest.setCacheBusting(src.isCacheBustingEnabled());
      }
    }
    // This assignment runs even when this.adSettings is null, in which case the argument's
    // settings pass through unchanged.
    returnConfig.adSettings = adConfig.adSettings;

    // Content metadata follows the same gap-filling rule, and a duration of 0 counts as unset.
    if (this.requestConfig != null) {
      ContentMetadata src = this.requestConfig;
      ContentMetadata dest = adConfig.requestConfig;
      if (src.getTitle() != null && dest.getTitle() == null) {
        dest.setTitle(src.getTitle());
      }
      if (src.getDurationType() != null && dest.getDurationType() == null) {
        dest.setDurationType(src.getDurationType());
      }
      if (src.getContentId() != null && dest.getContentId() == null) {
        dest.setContentId(src.getContentId());
      }
      if (src.getDescription() != null && dest.getDescription() == null) {
        dest.setDescription(src.getDescription());
      }
      if (src.getDuration() != 0 && dest.getDuration() == 0) {
        dest.setDuration(src.getDuration());
      }
      // Categories, keywords and custom data are shared by reference here, whereas mergeFrom
      // copies them.
      if (src.getCategories() != null && dest.getCategories() == null) {
        dest.setCategories(src.getCategories());
      }
      if (src.getMediaFile() != null && dest.getMediaFile() == null) {
        dest.setMediaFile(src.getMediaFile());
      }
      if (src.getKeywords() != null && dest.getKeywords() == null) {
        dest.setKeywords(src.getKeywords());
      }
      if (src.getCustomData() != null && dest.getCustomData() == null) {
        dest.setCustomData(src.getCustomData());
      }
    }
    // As with adSettings, the argument's own metadata object is returned, which is null if the
    // argument had none and this object had none either.
    returnConfig.requestConfig = adConfig.requestConfig;

    return returnConfig;
  }
}
