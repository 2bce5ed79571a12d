/*
 * One recorded metric value, with its time, dimensions and owning context's id.
 */
package com.welredor.android.metrics.model

import java.util.Date

internal data class MetricEntity(
    val id: Long = 0,
    val name: String,
    val value: Double,
    val time: Date,
    val contextId: Long,
    val dimensions: Map<String, Any>
)
