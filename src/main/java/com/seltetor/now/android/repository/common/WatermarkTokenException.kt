/*
 * Internal runtime exception built from either a message or a cause, which may be null.
 */
package com.seltetor.now.android.repository.common

internal class WatermarkTokenException : RuntimeException {
    constructor(message: String) : super(message) {}
    constructor(cause: Throwable?) : super(cause) {}
}
