/*
 * Formats, when invoked, an error text from a tag and message.
 */
package com.welredor.android.rhinoengine

private class ErrorMessage(private val tag: String, private val message: String) : () -> String {
    override fun invoke() = "Got error ($tag): $message"
}
