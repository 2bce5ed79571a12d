package com.welredor.android.database.event.model

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event

/**
 * Drops id, userId, segments and welredorId, and turns time into a string through DateAdapter.
 */
internal fun EventEntity.toEvent(): Event =
    Event(
        name,
        properties,
        DateAdapter.toDateString(time),
        sessionId,
        visitId
    )
