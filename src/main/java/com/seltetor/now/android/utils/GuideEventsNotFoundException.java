/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.seltetor.now.android.utils;

public class GuideEventsNotFoundException extends RuntimeException {
  public GuideEventsNotFoundException(final String message) {
    super(message);
  }
}
