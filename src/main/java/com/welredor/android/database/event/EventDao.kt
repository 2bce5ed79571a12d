package com.welredor.android.database.event

/**
 * The event DAO under the name its callers use: the Room-backed [EventStore].
 */
typealias EventDao = EventStore
