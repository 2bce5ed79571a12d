/*
 * Drives one ad through its playback lifecycle behind the ContentPlayer calls. Each call first
 * checks the current AdState. In the wrong state it sends an AdError to the break's session
 * listener and returns; otherwise it tracks events through the EventTracker and, when available,
 * PulseManager's media events. The state moves from before playback to playing, then between
 * playing and paused, and ends at done on stop, skip, some failures or release. Finishing calls
 * finish on the parent AdBreak and clears ad, after which getCurrentAd returns the creative saved
 * at construction. The quartile counter makes each quartile event fire once, and stop sends any
 * quartile that seek didn't reach.
 */
package adsdk.internal.core;

import com.velmenix.pulse.ContentPlayer;
import com.velmenix.pulse.AdRequester;
import com.velmenix.pulse.AdErrorType;
import com.velmenix.pulse.AdError;
import com.velmenix.pulse.MediaConfig;
import com.velmenix.pulse.MediaFile2;
import com.velmenix.pulse.PulseManager;
import com.velmenix.pulse.Pulse;
import com.velmenix.pulse.AdErrorReason;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ManagedAd implements ContentPlayer {

  public enum AdState {
    ManagedAdStateBeforePlayback,
    ManagedAdStateDuringPlayback,
    ManagedAdStateDuringPlaybackPaused,
    ManagedAdStateDone
  }

  /**
   * Declared as SessionConfig but cast to AdBreak everywhere it is used, so whatever is assigned
   * here must be an AdBreak. While it is null, no break is finished or notified.
   */
  public SessionConfig parentAd;
  public AdState state;
  public com.velmenix.pulse.Ad ad;
  /**
   * The highest quartile already tracked, from 0 to 3. play resets it to 0.
   */
  public int quartile;
  public Pulse session;
  /**
   * Holds one ManagedCreative for each insertion point whose state is non-null. stop clears it.
   */
  public List<Object> childAds;
  public MediaConfig fallbackAd;
  /**
   * Set by seek once it begins waiting for a third-party ad, so later seeks near the end don't
   * start another wait. Nothing in this class sets it back to false.
   */
  public Boolean thirdPartyWaiting = false;
  public EventTracker eventTracker;
  /**
   * Accumulates the time played across pauses and resumes. pause updates its fields directly
   * instead of calling a method.
   */
  public ElapsedTimer playbackTimer;

  public ManagedAd(Pulse session, com.velmenix.pulse.Ad ad) {
    this.session = session;
    this.eventTracker = session.getContext();
    this.ad = ad;
    // Requires ad.getCreatives() to hold at least one element. It is kept so that getCurrentAd still has
    // something to return after ad is set to null.
    this.fallbackAd = (MediaConfig) ad.getCreatives().get(0);
    this.playbackTimer = new ElapsedTimer();
    state = AdState.ManagedAdStateBeforePlayback;
    childAds = new ArrayList<Object>();
    // When insertionPoints is null, childAds stays empty.
    List<AdCreative> mediaFileCollection = ad.insertionPoints;
    if (mediaFileCollection != null) {
      for (AdCreative adCreative : mediaFileCollection) {
        ManagedCreative creative = new ManagedCreative(this.session, this.ad, adCreative);
        if (creative.getState() != null) {
          childAds.add(creative);
        }
      }
    }
  }

  @Override
  public List<MediaFile2> getCreatives() {
    // Returns a read-only view of the current creative's media files, so mediaFiles must not be
    // null.
    return Collections.unmodifiableList(getCurrentAd().mediaFiles);
  }

  @Override
  public void pause() {
    if (state != AdState.ManagedAdStateDuringPlayback) {
      reportError("Did not expect user ad pause ");
      return;
    }

    UrlUtils.log("Ad is paused.");
    // Add the time played since the last start to the total and stop the timer.
    ElapsedTimer timer = playbackTimer;
    if (timer.running) {
      long delta = Calendar.getInstance().getTimeInMillis() - timer.startTimeMillis;
      timer.accumulatedMillis += delta;
      timer.running = false;
    }
    // Quartile and skip tracking in seek run only while playing, so they stop until the ad is
    // resumed.
    state = AdState.ManagedAdStateDuringPlaybackPaused;

    if (isPulseReady()) {
      PulseManager.getInstance().getMediaEvents().pause();
    }

    eventTracker.trackEvent(TrackingEvent.creativePause, getCurrentAd());
  }

  @Override
  public void skip() {
    if (state != AdState.ManagedAdStateDuringPlayback &&
      state != AdState.ManagedAdStateDuringPlaybackPaused) {
      reportError("Did not expect ad playback to skip ");
      return;
    }

    UrlUtils.log("User skipped ad.");

    getCurrentAd();

    eventTracker.trackEvent(TrackingEvent.creativeClose, getCurrentAd());
    eventTracker.trackEvent(TrackingEvent.creativeSkip, getCurrentAd());

    if (isPulseReady()) {
      PulseManager.getInstance().getMediaEvents().skipped();
      PulseManager.getInstance().reset();
    }

    session.updateTimestamp(Calendar.getInstance());
    // Reports the played time in seconds: 12500 ms gives 12.5.
    eventTracker
      .trackTimeOffset(playbackTimer.getElapsedMillis() / 1000.0f, getCurrentAd());
    state = AdState.ManagedAdStateDone;
    if (parentAd != null) {
      ((AdBreak) parentAd).finish();
    }
    ad = null;
  }

  @Override
  public void mute() {
    if (state != AdState.ManagedAdStateDuringPlayback &&
      state != AdState.ManagedAdStateDuringPlaybackPaused) {
      reportError("Did not expect user click through ");
      return;
    }

    UrlUtils.log("User triggered ad clickthrough.");

    if (isPulseReady()) {
      PulseManager.getInstance().getMediaEvents().adUserInteraction(com.iab.omid.library.adsession.media.InteractionType.CLICK);
    }

    eventTracker.trackEvent(TrackingEvent.creativeClickThrough, getCurrentAd());
  }

  @Override
  public void seek(float adPosition) {
    if (state != AdState.ManagedAdStateDuringPlayback) {
      reportError("Did not expect ad to progress ");
      return;
    }

    MediaConfig config = getCurrentAd();

    eventTracker.trackProgress(adPosition, config);

    // This read happens before the duration check, so ad.state.adBreak.pod must be reachable even
    // for a zero-length creative.
    float minSkipOffset = ad.state.adBreak.pod.skipOffset;
    float adLength = config.duration;

    // For a zero or negative duration only progress is tracked; no quartile or third-party wait
    // follows.
    if (adLength <= 0.0) {
      return;
    }
    if (adPosition >= adLength * 0.25 && quartile < 1) {
      if (isPulseReady()) {
        PulseManager.getInstance().getMediaEvents().firstQuartile();
      }
      eventTracker.trackEvent(TrackingEvent.creativeFirstQuartile, config);
      quartile = 1;
    }
    if (adPosition >= adLength * 0.5 && quartile < 2) {
      if (isPulseReady()) {
        PulseManager.getInstance().getMediaEvents().midpoint();
      }
      eventTracker.trackEvent(TrackingEvent.creativeMidPoint, config);
      quartile = 2;
    }
    if (adPosition >= adLength * 0.75 && quartile < 3) {
      if (isPulseReady()) {
        PulseManager.getInstance().getMediaEvents().thirdQuartile();
      }
      eventTracker.trackEvent(TrackingEvent.creativeThirdQuartile, config);
      quartile = 3;
    }

    // Starts once the position is within the skip offset of the end: with a duration of 30 and an
    // offset of 5, that is from 25 on. The flag is set before the list is checked, so an empty
    // list also blocks any later attempt. A null first entry makes the session proceed instead of
    // waiting.
    if (minSkipOffset > 0 &&
      adPosition >= (adLength - minSkipOffset) && !thirdPartyWaiting) {

      if (parentAd != null) {
        thirdPartyWaiting = true;
        AdBreak adBreak = (AdBreak) parentAd;
        if (adBreak.thirdPartyAds.size() > 0) {
          ThirdPartyAdLoader thirdPartyAd = adBreak.thirdPartyAds.get(0);
          if (thirdPartyAd != null) {
            UrlUtils.log("Waiting for third party ad to be loaded.");
            thirdPartyAd.whenReady(new ThirdPartyLoadCallback(adBreak));
          } else {
            AdBreak.Listener listener = adBreak.listener;
            if (listener != null) {
              ((ContentAdSession) listener).proceed();
            }
          }
        }
      }
    }
  }

  @Override
  public void play() {
    if (state != AdState.ManagedAdStateBeforePlayback) {
      reportError("Did not expect ad to start playing ");
      return;
    }

    state = AdState.ManagedAdStateDuringPlayback;

    UrlUtils.log("Ad started playing.");

    MediaConfig config = getCurrentAd();

    eventTracker.trackEvent(TrackingEvent.adImpression, ad);

    // Guarded separately from isPulseReady because it needs getAdEvents(), not getMediaEvents().
    if (PulseManager.getInstance() != null && PulseManager.getInstance().getAdEvents() != null) {
      PulseManager.getInstance().removeFriendlyObstruction();
      PulseManager.getInstance().getAdEvents().impressionOccurred();
    }

    eventTracker.trackEvent(TrackingEvent.creativeView, getCurrentAd());
    eventTracker.trackEvent(TrackingEvent.creativeStart, getCurrentAd());

    // The start event always reports a volume of 1.
    if (isPulseReady()) {
      float volume = 1;
      UrlUtils.log("Volume is set to " + volume);
      PulseManager.getInstance().getMediaEvents().start(config.duration, volume);
    }

    // Resets the quartile counter so that seek and stop count from zero for this playback.
    quartile = 0;
    playbackTimer.start();
  }

  @Override
  public void stop() {
    if (state != AdState.ManagedAdStateDuringPlayback) {
      reportError("Did not expect ad to finish playing ");
      return;
    }

    UrlUtils.log("Ad finished playing.");

    MediaConfig config = getCurrentAd();


    if (config.duration > 0.0) {
      config = getCurrentAd();
      if (quartile == 0) {
        if (isPulseReady()) {
          PulseManager.getInstance().getMediaEvents().firstQuartile();
          PulseManager.getInstance().getMediaEvents().midpoint();
          PulseManager.getInstance().getMediaEvents().thirdQuartile();
        }
        eventTracker.trackEvent(TrackingEvent.creativeFirstQuartile, config);
        eventTracker.trackEvent(TrackingEvent.creativeMidPoint, config);
        eventTracker.trackEvent(TrackingEvent.creativeThirdQuartile, config);
        quartile = 3;
      } else if (quartile == 1) { // 25%
        if (isPulseReady()) {
          PulseManager.getInstance().getMediaEvents().midpoint();
          PulseManager.getInstance().getMediaEvents().thirdQuartile();
        }
        eventTracker.trackEvent(TrackingEvent.creativeMidPoint, config);
        eventTracker.trackEvent(TrackingEvent.creativeThirdQuartile, config);
        quartile = 3;
      } else if (quartile == 2) { // 50%
        if (isPulseReady()) {
          PulseManager.getInstance().getMediaEvents().thirdQuartile();
        }
        eventTracker.trackEvent(TrackingEvent.creativeThirdQuartile, config);
        quartile = 3;
      }
    }

    if (isPulseReady()) {
      PulseManager.getInstance().getMediaEvents().complete();
      PulseManager.getInstance().reset();
    }

    eventTracker.trackEvent(TrackingEvent.creativeComplete, getCurrentAd());
    session.updateTimestamp(Calendar.getInstance());

    eventTracker.trackTimeOffset(playbackTimer.getElapsedMillis() / 1000.0f, getCurrentAd());
    state = AdState.ManagedAdStateDone;
    if (parentAd != null) {
      ((AdBreak) parentAd).finish();
    }
    ad = null;
    // Unlike skip, stop also clears the child creatives.
    childAds.clear();
  }

  @Override
  public void resume() {
    if (state != AdState.ManagedAdStateDuringPlaybackPaused) {
      reportError("Did not expect user ad resume ");
      return;
    }

    UrlUtils.log("Ad is resumed.");

    playbackTimer.start();
    state = AdState.ManagedAdStateDuringPlayback;

    if (isPulseReady()) {
      PulseManager.getInstance().getMediaEvents().resume();
    }

    eventTracker.trackEvent(TrackingEvent.creativeResume, getCurrentAd());
  }

  @Override
  public float getDuration() {
    MediaConfig config = getCurrentAd();
    // When config.skipOffsetIsPercent is true, skipOffset is a percentage of duration: duration 30
    // and skipOffset 20 give 6. Otherwise skipOffset is used as is.
    return config.skipOffsetIsPercent ? config.duration *
      (config.skipOffset / 100f) : config.skipOffset;
  }

  @Override
  public void addListener(AdErrorReason reason) {
    if (state != AdState.ManagedAdStateBeforePlayback &&
      state != AdState.ManagedAdStateDuringPlayback) {
      reportError("Did not expect ad to fail ");
      return;
    }

    UrlUtils.log("Ad failed with error: " + reason);

    if (PulseManager.getInstance() != null) {
      PulseManager.getInstance().reportError(reason);
      PulseManager.getInstance().reset();
    }

    AdErrorType.InternalErrorCode internalCode;

    // The mapping follows the declaration order of AdErrorReason's constants, so reordering them
    // changes the codes.
    switch (reason.ordinal()) {
      case 0:
        internalCode = AdErrorType.InternalErrorCode.LINEAR_MEDIA_FILE_NOT_FOUND_ERROR;
        break;
      case 1:
        internalCode = AdErrorType.InternalErrorCode.START_AD_TIMEOUT_ERROR;
        break;
      case 2:
        internalCode = AdErrorType.InternalErrorCode.NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR;
        break;
      case 3:
        internalCode = AdErrorType.InternalErrorCode.MEDIA_FILE_DISPLAY_ERROR;
        break;
      default:
        internalCode = AdErrorType.InternalErrorCode.UNDEFINED_ERROR;
    }
    // ad must be non-null here. The state check above rejects calls made after stop or skip, which
    // are the paths that clear ad.
    eventTracker.trackError(internalCode, ad, ad.loadCount);

    // When ad.hasSubAds() is false, nothing further is requested; the error is reported and the break
    // finishes.
    if (!ad.hasSubAds()) {
      eventTracker.trackReportedError(UrlUtils.toErrorCode(reason), getCurrentAd());
      state = AdState.ManagedAdStateDone;
      if (parentAd != null) {
        ((AdBreak) parentAd).finish();
      }
      ad = null;
      return;
    }

    Trackable passbackTarget = null;
    AdErrorType errorType = UrlUtils.toErrorCode(reason);

    if (errorType != null) {
      // Ordinals 3 to 6 target the first element of ad.getCreatives(); all others target the ad
      // itself. passbackTarget stays null only when errorType is null.
      switch (errorType.ordinal()) {
        case 3:
        case 4:
        case 5:
        case 6:
          passbackTarget = this.ad.getCreatives().get(0);
          break;
        case 0:
        case 1:
        case 2:
        default:
          passbackTarget = this.ad;
          break;
      }
    }

    // onSuccess gets the passback ad as a parameter that shadows the field. startAdPlayback,
    // however, reads the field ad.
    AdRequester.AdRequestCallback callback = new AdRequester.AdRequestCallback() {
      @Override
      public void onSuccess(com.velmenix.pulse.Ad ad) {
        if (ad.type.equals(com.velmenix.pulse.Ad.AdType.STANDARD_SPOT)) {
          startAdPlayback();
        } else if (ad.type.equals(com.velmenix.pulse.Ad.AdType.INVENTORY)) {
          UrlUtils.log("Inventory ad found.");
          eventTracker.trackReportedError(AdErrorType.AD_NO_AD, ad);

          eventTracker.trackError(AdErrorType.InternalErrorCode.NO_VAST_RESPONSE_ERROR, ad, ad.loadCount);

          if (parentAd != null) {
            ((AdBreak) parentAd).finish();
          }
        } else {
          UrlUtils.log("Unsupported ad type found.");
          eventTracker.trackReportedError(AdErrorType.AD_TYPE_NOT_SUPPORTED, ad);

          eventTracker.trackError(AdErrorType.InternalErrorCode.AD_TYPE_NOT_SUPPORTED_ERROR, ad, ad.loadCount);

          if (parentAd != null) {
            ((AdBreak) parentAd).finish();
          }
        }
      }

      @Override
      public void onError(AdError error) {
        // Only a request timeout ends this ad; any other error leaves the state and the break
        // unchanged.
        if (error.getComponent() == AdError.ErrorComponent.REQUEST_COMPONENT
          && error.getCode() == AdError.GeneralErrorCodes.TIMEOUT_ERROR) {
          state = AdState.ManagedAdStateDone;
          if (parentAd != null) {
            ((AdBreak) parentAd).finish();
          }
          ad = null;
        }
      }
    };

    // Both requests pass the original ad or its first creative; passbackTarget only decides which
    // request is made.
    if (passbackTarget != null) {
      if (passbackTarget instanceof com.velmenix.pulse.Ad) {
        session.getRequest().requestPassback(ad, ad, UrlUtils.toErrorCode(reason), callback);
      } else if (passbackTarget instanceof MediaConfig) {
        session.getRequest().requestCreativePassback((MediaConfig) ad.getCreatives().get(0), UrlUtils.toErrorCode(reason), callback);
      }
    } else {
      // Reached when UrlUtils maps the reason to no error type. The break is then finished without
      // a passback.
      eventTracker.trackReportedError(UrlUtils.toErrorCode(reason), getCurrentAd());
      if (parentAd != null) {
        ((AdBreak) parentAd).finish();
      }
      ad = null;
    }
  }

  @Override
  public URL getUrl() {
    return getCurrentAd().clickThroughUrl;
  }

  @Override
  public boolean isPlaying() {
    if (getCurrentAd() == null) {
      return false;
    }
    switch (getCurrentAd().replayPolicy.ordinal()) {
      case 0:
        break;
      case 1:
        return true;
      case 2:
        float startOfPlayback = System.currentTimeMillis() / 1000;
        MediaConfig config = getCurrentAd();
        long clockNow = config.ad.state.adBreak.getPod().timestamp;
        long timestamp = config.lastCompletion;
        long end = (timestamp != 0L ? timestamp - clockNow : 0L) / 1000;
        return startOfPlayback - end < getCurrentAd().skipReset;
      default:
        break;
    }
    return false;
  }

  /**
   * Most creative-level events read their target through this method, so after ad is cleared they
   * are tracked against fallbackAd.
   */
  public MediaConfig getCurrentAd() {
    com.velmenix.pulse.Ad currentAd = ad;
    // Throws if ad.getCreatives() is empty; a null first element falls back to fallbackAd.
    if (currentAd != null && currentAd.getCreatives().get(0) != null) {
      return (MediaConfig) currentAd.getCreatives().get(0);
    } else {
      return fallbackAd;
    }
  }

  /**
   * Adds a phrase for the current state, chosen by ordinal: 1 is playing, 2 is paused, 3 is done,
   * and anything else is waiting. The result goes as an AdError to the break's listener, which
   * must be a ContentAdSession; without a parentAd the message is dropped. A pause after
   * completion gives "Did not expect user ad pause after ad completed."
   */
  public final void reportError(String errorMessage) {
    int errorCode = state.ordinal();
    String stateString;
    switch (errorCode) {
      case 1: {
        stateString = "while ad is playing.";
        break;
      }
      case 2: {
        stateString = "while ad is paused.";
        break;
      }
      case 3: {
        stateString = "after ad completed.";
        break;
      }
      default: {
        stateString = "while waiting for ad to start.";
      }
    }
    errorMessage += stateString;
    AdError e = new AdError(errorMessage);
    if (parentAd != null) {
      ((ContentAdSession) ((AdBreak) parentAd).listener).onError(e);
    }
  }

  /**
   * Both levels are checked because PulseManager.getInstance() may return null. Every
   * getMediaEvents() call in this class goes through this check.
   */
  public final boolean isPulseReady() {
    return PulseManager.getInstance() != null && PulseManager.getInstance().getMediaEvents() != null;
  }

  /**
   * Gives this object and the ad's timeout to the session listener's onProgress. It does nothing
   * unless parentAd, the break's listener and that listener's own listener are all set.
   */
  public void startAdPlayback() {
    if (parentAd != null) {
      // Reads ad.timeout, so ad must not be null here.
      float adStartTimeout = ad.timeout;
      if (((AdBreak) parentAd).listener != null
        && ((ContentAdSession) ((AdBreak) parentAd).listener).listener != null) {
        UrlUtils.log("Pulse session signaled start ad playback.");
        ((ContentAdSession) ((AdBreak) parentAd).listener).listener.onProgress(this, adStartTimeout);
      }
    }
  }

  /**
   * Detaches from the break first, so later calls don't finish it or report to it unless parentAd
   * is set again. An ad that is still playing or paused gets a close event. Unlike stop, release
   * leaves ad in place, and when ad is already null the state stays as it is.
   */
  public void release() {
    parentAd = null;
    if (ad != null) {
      if (state == AdState.ManagedAdStateDuringPlayback ||
        state == AdState.ManagedAdStateDuringPlaybackPaused) {
        eventTracker.trackEvent(TrackingEvent.creativeClose, getCurrentAd());
      }
      state = AdState.ManagedAdStateDone;
    }
  }
}
