/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.velraro.android.connectlitecontrols.exceptions;

public class CredentialsInvalidException extends RuntimeException {
  public CredentialsInvalidException(final String message) {
    super(message);
  }
}
