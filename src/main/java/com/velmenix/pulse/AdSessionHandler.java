package com.velmenix.pulse;

import adsdk.internal.core.AdBreak2;
import adsdk.internal.core.EventTracker;

public class AdSessionHandler implements AdSession.AdSessionListener {

  public boolean ready = false;
  public AdSession session;
  public Ad ad;
  public EventTracker context;
  public Pulse pulse;
  public HandlerCallback listener;

  public AdSessionHandler(Pulse pulse, AdBreak2 adBreak) {
    this.pulse = pulse;
    this.context = pulse.getContext();
    // Expects the break's first entry to be a SessionState whose first action is an Ad. Anything
    // else throws at construction.
    this.ad = adBreak.getAds().get(0).getActions().get(0);
    this.ready = false;
  }

  public interface HandlerCallback {
    /**
     * Callback for any session errors.
     *
     * @param error The AdError object representing the error.
     */
    void onError(AdError error);

    /**
     * Broadcast when the {@code AdHandle} is ready to display.
     *
     * @param ad The {@code AdHandle} of the ad.
     */
    void onAdReady(AdHandle ad);

    /**
     * Broadcast when the ad session finishes.
     */
    void onAdClosed();
  }

  @Override
  public void onError(AdError error) {
    // listener must be set before an error can arrive.
    this.listener.onError(error);
  }

  @Override
  public void onAdReady(AdHandle handle) {
    if (this.listener != null) {
      this.listener.onAdReady(handle);
    }
  }

  @Override
  public void onAdDone() {
    // Session and ad are cleared before notifying, so the listener sees the handler already
    // finished.
    this.session = null;
    this.ad = null;
    if (this.listener != null) {
      this.listener.onAdClosed();
    }
  }
}
