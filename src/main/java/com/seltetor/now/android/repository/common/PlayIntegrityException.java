/*
 * An unchecked exception with no message or cause; its type is the only signal.
 */
package com.seltetor.now.android.repository.common;

public class PlayIntegrityException extends RuntimeException {
}
