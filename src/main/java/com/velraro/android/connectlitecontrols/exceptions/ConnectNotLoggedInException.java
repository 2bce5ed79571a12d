/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.velraro.android.connectlitecontrols.exceptions;

public class ConnectNotLoggedInException extends RuntimeException {
  public ConnectNotLoggedInException(final String message) {
    super(message);
  }
}
