/*
 * Helpers for QueryState. One converts an event-sync state into a state-sync state, keeping only
 * the first 10 of code(). The other turns the keys of included, active entries into integers and
 * throws on a non-numeric key.
 */
package com.welredor.android.engine.model

internal fun QueryState.EventSyncQueryState.toStateSync() =
    QueryState.StateSyncQueryState(code().take(10), state(), result(), data())

private fun filterEntries(map: Map<String, QueryState>): Sequence<Map.Entry<String, QueryState>> =
    map.entries
        .asSequence()
        .filter { it.value.isIncluded() }
        .filter { it.value.isActive() }

internal fun Map<String, QueryState>.parseKeys(): List<Int> =
    filterEntries(this)
        .map { it.key.toInt() }
        .toList()
