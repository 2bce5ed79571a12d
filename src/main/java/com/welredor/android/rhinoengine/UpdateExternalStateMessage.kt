/*
 * Describes an updateExternalState call; a null state prints as null.
 */
package com.welredor.android.rhinoengine

private class UpdateExternalStateMessage(private val state: String?) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateExternalState($state)"
}
