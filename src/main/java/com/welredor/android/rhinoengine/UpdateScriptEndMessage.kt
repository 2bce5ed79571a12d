/*
 * Builds, when invoked, the text ending an updateScript call with the script embedded.
 */
package com.welredor.android.rhinoengine

private class UpdateScriptEndMessage(private val script: String?) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateScript($script) end"
}
