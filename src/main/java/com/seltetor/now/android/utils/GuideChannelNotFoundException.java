/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.seltetor.now.android.utils;

public class GuideChannelNotFoundException extends RuntimeException {
  public GuideChannelNotFoundException(final String message) {
    super(message);
  }
}
