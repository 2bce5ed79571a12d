/*
 * Unchecked exception that the authorizer passes to its callback, either wrapping a failed session
 * request or carrying a message.
 */
package com.seltetor.now.android.presentation.player.authorization;

public class VideoAuthorizationException extends RuntimeException {

  public VideoAuthorizationException(String message) {
    super(message);
  }

  public VideoAuthorizationException(Throwable throwable) {
    super(throwable);
  }
}
