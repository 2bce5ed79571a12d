/*
 * Filters log calls by priority and then hands them to LogUtil. The message lambda is evaluated
 * only after the filter passes, and a throwable's stack trace is appended on a new line. Error,
 * warning and debug use the public tag, which may also pass through Android's isLoggable. Info and
 * verbose use the internal tag, which is gated by minLevel alone.
 */
package com.welredor.android.logging

import android.util.Log
import arrow.core.getOrElse
import arrow.core.toOption

object WelredorLogger : Logger {

    private const val TAG = "Welredor"
    private const val TAG_INTERNAL = "Welredor-Internal"

    /**
     * Threshold shared by both tags; it starts at ERROR and can be changed through setMinLevel.
     */
    private var minLevel: Int = Log.ERROR

    private fun logMessage(tag: String, priority: Int, message: () -> String, throwable: Throwable?) {
        when (tag) {
            TAG -> {
                // Public-tag messages below the threshold are still written if isLoggable enables
                // that tag at this priority.
                if (priority < minLevel && !Log.isLoggable(tag, priority)) return
            }
            TAG_INTERNAL -> {
                if (priority < minLevel) return
            }
        }

        // Append the stack trace when a throwable is given
        val messageWithStackTrace = throwable.toOption().map { "${message()}\n${LogUtil.stackTraceOf(it)}" }.getOrElse { message() }

        LogUtil.log(tag, priority, messageWithStackTrace)
    }

    override fun logError(e: Throwable?, message: () -> String) {
        logMessage(TAG, Log.ERROR, message, e)
    }

    override fun logWarning(e: Throwable?, message: () -> String) {
        logMessage(TAG, Log.WARN, message, e)
    }

    override fun logInfo(e: Throwable?, message: () -> String) {
        // Info is written at DEBUG priority under the internal tag, so it appears only once
        // minLevel is DEBUG or lower.
        logMessage(TAG_INTERNAL, Log.DEBUG, message, e)
    }

    override fun logDebug(e: Throwable?, message: () -> String) {
        logMessage(TAG, Log.DEBUG, message, e)
    }

    override fun logVerbose(e: Throwable?, message: () -> String) {
        logMessage(TAG_INTERNAL, Log.VERBOSE, message, e)
    }

    fun setMinLevel(level: Int) {
        minLevel = level
    }
}
