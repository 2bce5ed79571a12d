/*
 * Builds, when invoked, a text naming processEvents with only the event count.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.Event

private class ProcessEventsMessage(private val events: List<Event>) : () -> String {
    override fun invoke() = "JAVASCRIPT: processEvents(${events.size})"
}
