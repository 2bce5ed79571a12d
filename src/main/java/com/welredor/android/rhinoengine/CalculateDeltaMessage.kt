/*
 * Builds, only when invoked, a text naming calculateDelta with both state maps rendered through
 * their toString.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.QueryState

private class CalculateDeltaMessage(
    private val previous: Map<String, QueryState.StateSyncQueryState>,
    private val current: Map<String, QueryState.StateSyncQueryState>
) : () -> String {
    override fun invoke() = "JAVASCRIPT: calculateDelta($previous, $current)"
}
