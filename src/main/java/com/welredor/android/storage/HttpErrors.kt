package com.welredor.android.storage

/**
 * The status-code classes (see isClientError/isServerError) for callers that name the logger.
 */
object HttpErrorLogger {
    @JvmStatic
    fun isClientError(code: Int): Boolean = code.isClientError()

    @JvmStatic
    fun isServerError(code: Int): Boolean = code.isServerError()
}
