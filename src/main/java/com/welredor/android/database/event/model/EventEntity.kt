/*
 * Stored event row; id defaults to 0 and user, session and visit ids may be null.
 */
package com.welredor.android.database.event.model

import java.util.Date

data class EventEntity(
    val id: Long = 0,
    val userId: String?,
    val name: String,
    val time: Date,
    val sessionId: String?,
    val visitId: String?,
    val segments: List<Int>,
    val properties: Map<String, Any?>,
    val welredorId: String
)
