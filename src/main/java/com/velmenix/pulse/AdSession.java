/*
 * Wraps one ad as a displayable handle. The constructor keeps the ad's first creative as a
 * non-linear creative and builds trackers from the ad's insertion points. The current state
 * decides the wording of errors passed to the listener. getMediaElement reads the first resource
 * of the current creative.
 */
package com.velmenix.pulse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adsdk.internal.core.AdCreative;
import pulse.sdk.core.AdTracker;
import adsdk.internal.core.ElapsedTimer;
import adsdk.internal.core.EventTracker;
import adsdk.internal.core.NonLinearCreative;

public class AdSession implements AdHandle {

  public AdSessionListener listener;
  public Pulse pulse;
  public AdState state;
  public Ad ad;
  public NonLinearCreative firstAd;
  public EventTracker context;
  public List<Object> trackers;
  public ElapsedTimer stats;

  public AdSession(
          Pulse pulse,
          AdSessionHandler handler, Ad ad) {
    this.pulse = pulse;
    context = pulse.getContext();
    this.ad = ad;
    // The ad must have at least one creative, and the first must be a NonLinearCreative or the
    // cast throws; it is kept as the fallback for getCurrentAd.
    this.firstAd = (NonLinearCreative) ad.getCreatives().get(0);
    this.stats = new ElapsedTimer();
    this.state = AdState.AdStateBeforeDisplay;
    this.trackers = new ArrayList<>();
    // A null insertion list leaves trackers empty, and only trackers whose target is non-null are
    // kept.
    if (ad.insertionPoints != null) {
      for (AdCreative adCreative : ad.insertionPoints) {
        AdTracker tracker = new AdTracker(this.pulse, this.ad, adCreative);
        if (tracker.getTarget() != null) {
          this.trackers.add(tracker);
        }
      }
    }

  }

  public enum AdState {
    AdStateBeforeDisplay,
    AdStateDuringDisplay,
    AdStateDone,
  }

  public interface AdSessionListener {
    void onError(AdError error);
    void onAdReady(AdHandle handle);
    void onAdDone();
  }

  public final void reportError(String message) {
    // The suffix is appended straight onto the caller's text, so "Load failed " before display
    // becomes "Load failed while waiting for ad to display.".
    switch (this.state) {
      case AdStateBeforeDisplay:
        message += "while waiting for ad to display.";
        break;

      case AdStateDuringDisplay:
        message += "while ad is being displayed.";
        break;

      case AdStateDone:
        message += "after the ad was closed.";
        break;
    }
    AdError error = new AdError(message);
    // With no listener set, the error is built and then dropped.
    if (this.listener != null) {
      this.listener.onError(error);
    }
  }

  public NonLinearCreative getCurrentAd() {
    NonLinearCreative creative = (NonLinearCreative) ad.getCreatives().get(0);
    // The creative list is read again on every call, so firstAd is returned only when the list's
    // first entry is now null.
    if (creative != null) {
      return (NonLinearCreative) ad.getCreatives().get(0);
    }
    return this.firstAd;
  }

  public MediaResource getMediaElement() {
    List<AdResource> resources = this.getCurrentAd().resources;
    // Only the first resource is considered, and a null or empty list yields null.
    AdResource resource = (resources != null && !resources.isEmpty()) ? Collections.unmodifiableList(resources).get(0) : null;
    if (resource instanceof MediaResource) {
      return (MediaResource) resource;
    }
    return null;
  }
}
