package com.velmenix.pulse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An object representing an event of the Ad Manager.
 */
public class PulseEvent {

  /**
   * The source of the event.
   */
  public enum EventSource {
    /**
     * Ad object involved in the event.
     */
    AD,
    /**
     * Session object involved in the event.
     */
    SESSION,
    /**
     * Tracker involved in the event.
     */
    TRACKER,
    OMID
  }

  /**
   * The type of the event.
   */
  public enum EventType {
    /**
     * A request made for ad did not return valid ads.
     */
    NO_AD_RESPONSE,
    /**
     * Developer input invalid.
     */
    INVALID_ARGUMENT,
    /**
     * The response was not valid.
     */
    INVALID_RESPONSE,
    /**
     * Internal SDK error.
     */
    GENERAL_ERROR,
    /**
     * Request failed due to network errors.
     */
    REQUEST_FAILED,
    /**
     * Request timed out while waiting for response.
     */
    REQUEST_TIMEOUT,
    /**
     * Request was canceled.
     */
    REQUEST_CANCELED,
    /**
     * Non-fatal warning.
     */
    WARNING,
    /**
     * Attempted operation is not allowed in current state.
     */
    ILLEGAL_OPERATION,
  }

  public final EventSource source;
  public final EventType type;
  public final AdError error;
  /**
   * Stays an empty list when the three-argument constructor is used.
   */
  public List<URL> urls = new ArrayList<URL>();

  public PulseEvent(EventSource source, EventType type, AdError error) {
    this.source = source;
    this.type = type;
    this.error = error;
  }

  public PulseEvent(EventSource source, EventType type, AdError error, List<URL> urls) {
    this.source = source;
    this.type = type;
    this.error = error;
    // Takes a copy so later changes to the caller's list don't affect the event. A null argument
    // stays null, and toString allows for that.
    this.urls = urls != null ? new ArrayList<URL>(urls) : urls;
  }

  /**
   * @return The AdError object associated with the event.
   */
  public AdError getError() {
    return error;
  }

  /**
   * error is dereferenced here, so it must be non-null. URLs are appended only when the list is
   * non-empty.
   */
  public String toString() {
    String format;
    if (this.urls != null && this.urls.size() > 0) {
      format = "[%s/%s] %s %s";
      return String.format(format, this.source.name(), this.type.name(), this.error.toString(), this.urls.toString());
    }

    format = "[%s/%s] %s";
    return String.format(format, this.source.name(), this.type.name(), this.error.toString());
  }
}
