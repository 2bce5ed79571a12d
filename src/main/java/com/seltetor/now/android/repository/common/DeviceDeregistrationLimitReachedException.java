/*
 * Unchecked exception exposing a message for a reached deregistration limit; the message stays
 * null when built without arguments.
 */
package com.seltetor.now.android.repository.common;

public class DeviceDeregistrationLimitReachedException extends RuntimeException {
  private String limitMessage;

  public DeviceDeregistrationLimitReachedException() {
  }

  public DeviceDeregistrationLimitReachedException(final String limitMessage, final String limitDetail) {
    this.limitMessage = limitMessage;
  }

  public String getLimitMessage() {
    return limitMessage;
  }
}
