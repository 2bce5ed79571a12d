package com.welredor.android.state.api.model

/**
 * A state sync request: the delta (JSON) of the user's query states since [timestamp].
 */
data class StateBody(
    val user_id: String,
    val device_id: String,
    val state: String,
    val timestamp: Long
)
