/*
 * Unchecked exception for a reached device registration limit. It carries a message and a detail
 * set by the two-argument constructor, and both stay null with the no-argument constructor.
 */
package com.seltetor.now.android.repository.common;

public class DeviceRegistrationLimitReachedException extends RuntimeException {
  private String limitMessage;
  private String limitDetail;

  public DeviceRegistrationLimitReachedException() {
  }

  public DeviceRegistrationLimitReachedException(final String limitMessage, final String limitDetail) {
    this.limitMessage = limitMessage;
    this.limitDetail = limitDetail;
  }

  public String getLimitMessage() {
    return limitMessage;
  }

  public String getLimitDetail() {
    return limitDetail;
  }
}
