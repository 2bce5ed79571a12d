/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.seltetor.now.android.utils;

public class CatchupVideoNotFoundException extends RuntimeException {
  public CatchupVideoNotFoundException(final String message) {
    super(message);
  }
}
