package com.welredor.android.state

import com.welredor.android.engine.model.QueryState.StateSyncQueryState

/**
 * The query states last sent to the server for a user, with the server's timestamp of that sync:
 * the baseline the next delta is computed against.
 */
data class PersistedState(
    val userId: String,
    val timestamp: Long,
    val queryStates: Map<String, StateSyncQueryState>
)
