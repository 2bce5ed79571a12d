package com.welredor.android.engine.model

import com.squareup.moshi.Json

/**
 * An event as the query script sees it; time is an ISO-8601 string (DateAdapter).
 */
data class Event(
    val name: String,
    val properties: Map<String, Any?>,
    val time: String,
    @Json(name = "session_id") val sessionId: String?,
    @Json(name = "view_id") val viewId: String?
)
