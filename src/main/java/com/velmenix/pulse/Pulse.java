package com.velmenix.pulse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import adsdk.internal.core.AdScheduler;
import adsdk.internal.core.ContentAdSession;
import adsdk.internal.core.EventTracker;
import adsdk.internal.core.Marker;
import adsdk.internal.core.UrlUtils;

/**
 * Singleton entry point of the ad library. It creates ad sessions and passes
 * {@link PulseEvent}s from the underlying SDK to the application via the
 * interface {@link EventListener}.
 */
public class Pulse {
  /**
   * Scheduler of the most recently created session.
   */
  public static Marker currentSession;

  /**
   * Current AdRequester for this Pulse.
   */
  public AdRequester request;

  /**
   * User's callback.
   */
  public EventListener listener;

  /**
   * Event tracker of this Pulse.
   */
  public EventTracker context;

  public long lastCallbackTime;


  public Pulse(ErrorForwarder forwarder) {
    this.context = new EventTracker();
    // Sends tracker reports to this instance's application listener.
    this.context.reporter.addListener(new ErrorForwarder(this));

    Calendar calendar = Calendar.getInstance();
    // Starts 100 days in the past so the first updateTimestamp always advances it, and the last
    // callback looks long ago until then.
    calendar.add(Calendar.DATE, -100);
    this.lastCallbackTime = calendar.getTimeInMillis();
  }

  /**
   * Holds the singleton Pulse instance.
   */
  public static class SingletonHolder {
    /**
     * Created on first access. JVM class initialization makes this thread-safe without locking.
     */
    public static final Pulse instance = new Pulse(null);
  }

  public static boolean debugEnabled = false;

  /**
   * Returns the debug state object (on/off) for the SDK.
   *
   * @return true for on, false for off
   */
  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * Set debug logging state for SDK
   *
   * @param debugEnabled Pass-in true to turn logging on and false to turn it
   *                     off
   */
  public static void setDebugEnabled(boolean debugEnabled) {
    Pulse.debugEnabled = debugEnabled;
  }

  /**
   * Must set the {@link EventListener} object to get errors from the SDK or
   * else they will be swallowed.
   *
   * @param listener The {@link EventListener} object to set.
   */
  public static void setListener(EventListener listener) {
    // Stored on the singleton and read at event time, so it can be set before or after initialize.
    SingletonHolder.instance.listener = listener;
  }

  /**
   * Initializer that takes in a host, network ID, and site ID to configure
   * the ad requests.
   *
   * @param host      The host of the ad calls as a string.
   * @param networkId The network ID as a string.
   * @param siteId    The site ID as a string.
   */
  public static void initialize(String host, String networkId, String siteId) {
    SingletonHolder.instance.createRequester(host, networkId, siteId);
  }

  /**
   * Creates the ad requester for the given host and forwards its events to
   * the listener.
   *
   * @param host      string for ad server host
   * @param networkId network ID string
   * @param siteId    site ID string
   */
  public void createRequester(String host, String networkId, String siteId) {
    try {
      // A malformed host is only logged and request keeps its previous value. If it stays null,
      // createSession throws.
      this.request = new AdRequester(new URL(host), networkId, siteId);
      EventListener sink = new EventListener() {
        public void onEvent(PulseEvent e) {
          if (Pulse.this.listener != null) {
            Pulse.this.listener.onEvent(e);
          }
        }
      };
      // The sink looks up the listener at dispatch time rather than capturing it.
      this.request.eventDispatcher.addListener(sink);
    } catch (MalformedURLException e) {
      UrlUtils.log("Can't create URL from host string");
      e.printStackTrace();
    }
  }

  /**
   * Creates a new ad session for the given content.
   *
   * @return new {@link AdPlayer}.
   */
  public static AdPlayer createSession(ContentMetadata contentMetadata, AdRequestSettings settings) {
    Pulse pulse = SingletonHolder.instance;

    // initialize must be called with a valid host first.
    if (pulse.request == null) {
      throw new RuntimeException("Need to set Pulse host before creating a session.");
    }
    if (settings == null) {
      settings = new AdRequestSettings();
    }

    // A null settings argument gets defaults before being marked as requested.
    settings.setRequested();
    AdScheduler scheduler = new AdScheduler(pulse);
    // Replaced on every call, so only the newest scheduler is kept.
    currentSession = scheduler;
    scheduler.playPolicy = settings.getPlayPolicy();

    return new ContentAdSession(pulse, contentMetadata, settings, currentSession);
  }

  public AdRequester getRequest() {
    return request;
  }

  public void updateTimestamp(Calendar now) {
    // Moves only forward. Earlier times are ignored, so the value never decreases.
    if (lastCallbackTime < now.getTimeInMillis()) {
      lastCallbackTime = now.getTimeInMillis();
    }
  }

  public long getLastCallbackTime() {
    return lastCallbackTime;
  }

  public EventTracker getContext() {
    return context;
  }
}
