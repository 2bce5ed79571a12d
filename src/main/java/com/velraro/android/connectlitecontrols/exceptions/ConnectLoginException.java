/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.velraro.android.connectlitecontrols.exceptions;

public class ConnectLoginException extends RuntimeException {
  public ConnectLoginException(final String message) {
    super(message);
  }
}
