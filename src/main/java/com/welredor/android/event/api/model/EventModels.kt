package com.welredor.android.event.api.model

import arrow.core.Either
import com.welredor.android.common.model.RequestError
import java.util.Date

data class TrackEventBody(
    val userId: String,
    val name: String,
    val time: Date,
    val sessionId: String,
    val visitId: String?,
    val segments: List<Int>,
    val properties: Map<String, Any?>
)

/**
 * The server's time and state for a stored event.
 */
data class TrackEventResponse(val time: Date, val state: String)

/**
 * One event's result in a batch: its status code, and either the error or the stored event.
 */
data class TrackBatchEventResponse(val code: Int, val body: Either<RequestError, TrackEventResponse>)

data class GetEventResponse(
    val id: String,
    val userId: String,
    val name: String,
    val time: Date,
    val sessionId: String?,
    val viewId: String?,
    val segments: List<Int>,
    val properties: Map<String, Any?>
)
