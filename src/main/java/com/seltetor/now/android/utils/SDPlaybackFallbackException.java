/*
 * Unchecked exception with neither message nor cause, so only its type carries meaning.
 */
package com.seltetor.now.android.utils;

public class SDPlaybackFallbackException extends RuntimeException {
}
