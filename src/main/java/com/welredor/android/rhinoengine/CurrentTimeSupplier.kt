/*
 * Returns the current wall-clock time in epoch milliseconds on every call.
 */
package com.welredor.android.rhinoengine

private object CurrentTimeSupplier : () -> Long {
    override fun invoke() = System.currentTimeMillis()
}
