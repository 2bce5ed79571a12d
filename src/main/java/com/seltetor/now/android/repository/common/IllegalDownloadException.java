/*
 * An unchecked exception with neither message nor cause; handlers match it by type alone.
 */
package com.seltetor.now.android.repository.common;

public class IllegalDownloadException extends RuntimeException {
}
