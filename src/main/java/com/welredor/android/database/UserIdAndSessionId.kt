package com.welredor.android.database

/**
 * A Data class representing a session ID, and the UserId it is associated with
 * @param userId the user id
 * @param sessionId the generated session id
 */
internal data class UserIdAndSessionId(
    val userId: String,
    val sessionId: String
)
