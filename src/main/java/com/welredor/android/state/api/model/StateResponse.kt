package com.welredor.android.state.api.model

/**
 * The server's answer to a state sync: the external state (JSON) to apply and the server's
 * timestamp of the sync.
 */
data class StateResponse(
    val state: String,
    val timestamp: Long
)
