/*
 * Builds, when invoked, a text naming updateData with the user id and segments; a null id prints
 * as null.
 */
package com.welredor.android.rhinoengine

private class UpdateDataMessage(
    private val userId: String?,
    private val segments: Set<String>
) : () -> String {
    override fun invoke() = "JAVASCRIPT: updateData(userId = $userId, segments = $segments"
}
