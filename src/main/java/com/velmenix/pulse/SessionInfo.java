package com.velmenix.pulse;

public class SessionInfo {
  public String sessionId;
  /**
   * "unknown" until setPlatform is called; sessionId stays null until set.
   */
  public String platform = "unknown";

  public String getSessionId() {
    return sessionId;
  }

  public String getPlatform() {
    return platform;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }
}
