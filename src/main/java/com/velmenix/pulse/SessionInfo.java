package com.velmenix.pulse;

public class SessionInfo {
  public String idValue;
  /**
   * "unknown" until setIdRegistry is called; idValue stays null until set.
   */
  public String idRegistry = "unknown";

  public String getIdValue() {
    return idValue;
  }

  public String getIdRegistry() {
    return idRegistry;
  }

  public void setIdValue(String idValue) {
    this.idValue = idValue;
  }

  public void setIdRegistry(String idRegistry) {
    this.idRegistry = idRegistry;
  }
}
