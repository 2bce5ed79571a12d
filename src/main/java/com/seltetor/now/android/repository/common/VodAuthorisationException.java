/*
 * An unchecked exception with no message or cause; only its type distinguishes it.
 */
package com.seltetor.now.android.repository.common;

public class VodAuthorisationException extends RuntimeException {
}
