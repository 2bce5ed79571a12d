package com.velmenix.pulse;

public class PulseManager {

  public static PulseManager instance;
  public d.i.a.a.a.b.b_2 session;
  public d.i.a.a.a.b.a adSession;
  public d.i.a.a.a.b.e.c_2 tracker;
  public d.i.a.a.a.b.e.b_2 pendingTracker;

  /**
   * Lazily created and not synchronized, so call it from one thread.
   */
  public static PulseManager getInstance() {
    if (instance == null) {
      instance = new PulseManager();
    }
    return instance;
  }

  /**
   * Acts only when pendingTracker is set. IllegalArgumentException from removal is ignored.
   */
  public void removeTracker() {
    if(pendingTracker != null) {
      try {
        tracker.d(pendingTracker);
      } catch (IllegalArgumentException e) {
        e.getMessage();
      }
    }
  }

  public d.i.a.a.a.b.a getAdSession() {
    return adSession;
  }

  public d.i.a.a.a.b.e.c_2 getTracker() {
    return tracker;
  }

  /**
   * The singleton is cleared only when a session exists. The next getInstance then creates a fresh
   * manager.
   */
  public void reset() {
    if (session != null) {
      session.c();
      session.b();
      session = null;
      instance = null;
    }
  }

  public void reportError(AdErrorReason errorType) {
    if (session != null) {
      // REQUEST_FAILED maps to GENERIC and every other reason to VIDEO. The reason name is sent as
      // the message.
      session.a(
              errorType == AdErrorReason.REQUEST_FAILED ? d.i.a.a.a.b.c_2.GENERIC : d.i.a.a.a.b.c_2.VIDEO,
              errorType.toString());
    }
  }

}
