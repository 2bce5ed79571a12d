/*
 * Holds an event's name, properties, time and optional session and view ids; in JSON the ids use
 * the keys session_id and view_id.
 */
package com.welredor.android.engine.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NativeEvent(
    val name: String,
    val properties: Map<String, Any>,
    val time: Long,
    @Json(name = "session_id") val sessionId: String?,
    @Json(name = "view_id") val viewId: String?
)
