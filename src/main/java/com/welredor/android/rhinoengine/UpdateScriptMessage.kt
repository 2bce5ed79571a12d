/*
 * Describes an updateScript call by user and session id, each printed as null when absent.
 */
package com.welredor.android.rhinoengine

private class UpdateScriptMessage(
    private val userId: String?,
    private val sessionId: String?
) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)"
}
