package com.welredor.android.logging

/**
 * The SDK's logger. Messages are lambdas so filtered calls never build their text; the short forms
 * (d, e, w, i, verbose, debug, info) are the same levels under the names the callers use.
 */
interface Logger {
    fun logError(e: Throwable? = null, message: () -> String)

    fun logWarning(e: Throwable? = null, message: () -> String)

    fun logInfo(e: Throwable? = null, message: () -> String)

    fun logDebug(e: Throwable? = null, message: () -> String)

    fun logVerbose(e: Throwable? = null, message: () -> String)

    fun e(e: Throwable? = null, message: () -> String) = logError(e, message)

    fun w(e: Throwable? = null, message: () -> String) = logWarning(e, message)

    fun i(e: Throwable? = null, message: () -> String) = logInfo(e, message)

    fun d(e: Throwable? = null, message: () -> String) = logDebug(e, message)

    fun info(e: Throwable? = null, message: () -> String) = logInfo(e, message)

    fun debug(e: Throwable? = null, message: () -> String) = logDebug(e, message)

    fun verbose(e: Throwable? = null, message: () -> String) = logVerbose(e, message)
}
