package com.welredor.android.thirdpartydata

import com.welredor.android.engine.model.QueryState

/**
 * The third-party segments (provider → segments) that a query's result used, as the query script
 * reports them in the result's `thirdPartyUsage`; empty when it reports none.
 */
internal fun QueryState.thirdPartyUsage(): Map<String, List<String>> {
    val result = when (this) {
        is QueryState.EventSyncQueryState -> result
        is QueryState.StateSyncQueryState -> result
    }
    val usage = result["thirdPartyUsage"] as? Map<*, *> ?: return emptyMap()
    return usage.entries
        .filter { it.key is String && it.value is List<*> }
        .associate { (provider, segments) -> provider as String to (segments as List<*>).map { it.toString() } }
}
