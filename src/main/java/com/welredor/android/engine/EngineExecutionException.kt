/*
 * Wraps an engine failure, adding the context string to its localized message.
 */
package com.welredor.android.engine

internal class EngineExecutionException(private val context: String, cause: Throwable) : Throwable(cause) {
    override fun getLocalizedMessage(): String = "Engine Execution error - context: $context"
}
