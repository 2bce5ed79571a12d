/*
 * One metric context, matched by event count, segment count and referrer.
 */
package com.welredor.android.metrics.model

internal data class MetricContextEntity(
    val id: Long = 0,
    val eventCount: Int,
    val segmentCount: Int,
    val referrer: String
)
