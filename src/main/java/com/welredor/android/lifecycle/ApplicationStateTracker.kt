package com.welredor.android.lifecycle

import java.io.Closeable

/**
 * Told the memory-trim level the system reports; closing it frees what it holds.
 */
internal interface ApplicationStateTracker : Closeable {
    fun setPriority(level: Int)
}
