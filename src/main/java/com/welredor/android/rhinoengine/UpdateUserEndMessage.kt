/*
 * Builds, when invoked, the text ending an updateUser call for one user id.
 */
package com.welredor.android.rhinoengine

private class UpdateUserEndMessage(private val userId: String?) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateUser($userId) end"
}
