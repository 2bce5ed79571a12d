/*
 * Wraps an OutOfMemoryError as the cause of a plain Throwable.
 */
package com.welredor.android.engine

internal class EngineOutOfMemoryException(oom: OutOfMemoryError) : Throwable(oom)
