/*
 * A lazily created shared holder for an OMID ad session, its ad and media event objects, and a
 * friendly-obstruction view. reset finishes the session and clears the shared instance, so the
 * next getInstance call builds a new one. reportError maps ad error reasons onto OMID error types.
 */
package com.velmenix.pulse;

public class PulseManager {

  public static PulseManager instance;
  public com.iab.omid.library.adsession.AdSession session;
  public com.iab.omid.library.adsession.AdEvents adSession;
  public com.iab.omid.library.adsession.AdSession tracker;
  public android.view.View friendlyObstruction;

  public static PulseManager getInstance() {
    if (instance == null) {
      instance = new PulseManager();
    }
    return instance;
  }

  /**
   * Acts only when friendlyObstruction is set. IllegalArgumentException from removal is ignored.
   */
  public void removeFriendlyObstruction() {
    if(friendlyObstruction != null) {
      try {
        // Removal goes through tracker rather than session, so tracker has to be non-null whenever
        // friendlyObstruction is set.
        tracker.removeFriendlyObstruction(friendlyObstruction);
      } catch (IllegalArgumentException e) {
        e.getMessage();
      }
    }
  }

  public com.iab.omid.library.adsession.AdEvents getAdEvents() {
    return adSession;
  }

  public com.iab.omid.library.adsession.AdSession getTracker() {
    return tracker;
  }

  /**
   * The OMID video media events of the session (quartiles, pause/resume, skip, click).
   */
  public com.iab.omid.library.adsession.media.MediaEvents mediaEvents;

  public com.iab.omid.library.adsession.media.MediaEvents getMediaEvents() {
    return mediaEvents;
  }

  public void reset() {
    if (session != null) {
      session.removeAllFriendlyObstructions();
      session.finish();
      session = null;
      // The shared instance is cleared only when a session existed; with no session, reset does
      // nothing.
      instance = null;
    }
  }

  public void reportError(AdErrorReason errorType) {
    if (session != null) {
      // Only REQUEST_FAILED maps to GENERIC. The other three reasons, such as REQUEST_TIMED_OUT,
      // are reported as VIDEO, with the enum name as the message.
      session.error(
              errorType == AdErrorReason.REQUEST_FAILED ? com.iab.omid.library.adsession.ErrorType.GENERIC : com.iab.omid.library.adsession.ErrorType.VIDEO,
              errorType.toString());
    }
  }

}
