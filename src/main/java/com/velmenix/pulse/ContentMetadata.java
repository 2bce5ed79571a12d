/*
 * Describes the content that ads are requested for: identifiers, title, description, duration and
 * its type, categories, keywords, the custom data and metadata maps, and the media file. The media
 * file is its own MediaFile object, built from another MediaFile or from a URL and type.
 * getMediaType and getMediaUrl read it and return null when it is absent. validate rejects only a
 * negative duration.
 */
package com.velmenix.pulse;

import adsdk.internal.core.SessionException;
import com.velmenix.pulse.MediaFile;

import java.util.List;
import java.util.Map;

public class ContentMetadata {
  public static enum DurationType {
    UNKNOWN, LONG, SHORT
  }

  public String contentId;

  public MediaFile mediaFile;
  public DurationType durationType = DurationType.UNKNOWN;
  public String title;
  public String description;
  public float duration;
  public List<String> categories;
  public List<String> keywords;
  public Map<String, String> customData;
  public Map<String, String> metadata;



  public Map<String, String> getMetadata() { return metadata; }

  public String getContentId() {
    return contentId;
  }

  public DurationType getDurationType() {
    return durationType;
  }

  public String getMediaType() { return mediaFile != null ? mediaFile.type : null; }

  public String getDescription() {
    return description;
  }

  public MediaFile getMediaFile() {
    return mediaFile;
  }

  public Map<String, String> getCustomData() { return customData; }

  public float getDuration() {
    return duration;
  }

  public List<String> getCategories() {
    return categories;
  }

  public String getTitle() { return title; }

  /**
   * Null when there is no media file or it has no URL; otherwise the URL's toString form.
   */
  public String getMediaUrl() { return mediaFile != null && mediaFile.url != null ? mediaFile.url.toString() : null; }

  public List<String> getKeywords() { return keywords; }

  public void setMetadata(Map<String, String> metadata) { this.metadata = metadata; }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setDurationType(DurationType durationType) {
    this.durationType = durationType;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Stores a new MediaFile built from the argument, not the argument itself; null clears the media
   * file.
   */
  public void setMediaFile(MediaFile mediaFile) {
    if (mediaFile != null) {
      this.mediaFile = new MediaFile(mediaFile);
    } else {
      this.mediaFile = null;
    }
  }

  /**
   * Replaces any existing media file with one built from the given URL string and type.
   */
  public void setMediaFileDetails(String mediaUrl, String mediaType) {
    this.mediaFile = new MediaFile(mediaUrl, mediaType);
  }

  /**
   * Replaces the map reference, so later addCustomData calls write into the caller's map.
   */
  public void setCustomData(Map<String, String> customData) { this.customData  = customData; }

  /**
   * Puts one custom content parameter (sent as cp.<key>), creating the map on first use.
   */
  public void addCustomData(String key, String value) {
    if (customData == null) {
      customData = new java.util.HashMap<>();
    }
    // A repeated key overwrites the earlier value.
    customData.put(key, value);
  }

  public void setDuration(float duration) {
    this.duration = duration;
  }

  public void setCategories(List<String> categories) {
    this.categories = categories;
  }

  public void setTitle(String title) { this.title = title; }

  public void setKeywords(List<String> keywords) { this.keywords = keywords; }

  /**
   * Zero passes; only a negative duration throws, with the same component and code as
   * AdRequestSettings.validate.
   */
  public void validate() throws SessionException {
    if (getDuration() < 0) {
      throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "ContentMetadata duration must be a positive value.");
    }
  }
}
