/*
 * Marks a Widevine licence failure as its own subtype, keeping the underlying cause.
 */
package com.seltetor.now.android.repository.common;

public class WidevineLicenceRegionBlockedException extends WidevineLicenceException {
  public WidevineLicenceRegionBlockedException(final Throwable cause) {
    super(cause);
  }
}
