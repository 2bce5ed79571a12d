/*
 * A Logger that records each message as a line prefixed by its level letter (E, W, I, D or V), so
 * tests can inspect what was logged.
 */
package com.welredor.android.logging

/**
 * Collects log lines for assertions.
 */
class TestLogger : Logger {
    /**
     * Throwables are ignored. Only the result of the message lambda is kept, and the lambda is
     * evaluated on every call whatever the level.
     */
    val lines = mutableListOf<String>()
    override fun logError(e: Throwable?, message: () -> String) { lines += "E " + message() }
    override fun logWarning(e: Throwable?, message: () -> String) { lines += "W " + message() }
    override fun logInfo(e: Throwable?, message: () -> String) { lines += "I " + message() }
    override fun logDebug(e: Throwable?, message: () -> String) { lines += "D " + message() }
    override fun logVerbose(e: Throwable?, message: () -> String) { lines += "V " + message() }
}
