/*
 * Describes an updateUser call; the mutable segment set is read only at invocation, so later
 * changes to it show.
 */
package com.welredor.android.rhinoengine

private class UpdateUserMessage(
    private val userId: String?,
    private val sessionId: String?,
    private val segments: MutableSet<String>
) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)"
}
