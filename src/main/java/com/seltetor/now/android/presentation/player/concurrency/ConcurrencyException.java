/*
 * An unchecked wrapper that keeps the failure it was given as its cause.
 */
package com.seltetor.now.android.presentation.player.concurrency;

public class ConcurrencyException extends RuntimeException {
  public ConcurrencyException(final Throwable cause) {
    super(cause);
  }
}
