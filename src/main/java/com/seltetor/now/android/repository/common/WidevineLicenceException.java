package com.seltetor.now.android.repository.common;

/**
 * Licence server refusal. The two-argument form keeps the server's error code as the message.
 */
public class WidevineLicenceException extends RuntimeException {
  public WidevineLicenceException(final Throwable cause) {
    super(cause);
  }

  public WidevineLicenceException(final String code, final Throwable cause) {
    super(code, cause);
  }
}
