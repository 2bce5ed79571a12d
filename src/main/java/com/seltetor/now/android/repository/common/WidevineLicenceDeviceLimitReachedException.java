/*
 * A subclass of WidevineLicenceException, so any handler for that type also catches it; it keeps
 * the cause.
 */
package com.seltetor.now.android.repository.common;

public class WidevineLicenceDeviceLimitReachedException extends WidevineLicenceException {
  public WidevineLicenceDeviceLimitReachedException(final Throwable cause) {
    super(cause);
  }
}
