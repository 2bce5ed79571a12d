/*
 * A WidevineLicenceException subtype carrying only the cause, so handlers can tell it apart.
 */
package com.seltetor.now.android.repository.common;

public class WidevineLicenceUserNotEntitledException extends WidevineLicenceException {
  public WidevineLicenceUserNotEntitledException(final Throwable cause) {
    super(cause);
  }
}
