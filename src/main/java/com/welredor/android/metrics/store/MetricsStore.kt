/*
 * Abstract metrics store whose subclass supplies the queries. recordMetric links each metric to a
 * context keyed by segment count, event count and referrer. storeMetrics inserts a batch and may
 * update its context, and the remaining members observe, count and delete rows.
 */
package com.welredor.android.metrics.store

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.metrics.model.MetricContextEntity
import com.welredor.android.metrics.model.MetricEntity
import io.reactivex.Flowable
import java.util.Date

internal abstract class MetricsStore {
    // Reuses a matching context if one exists, otherwise inserts a new one
    open fun recordMetric(
        eventCount: Int,
        segmentCount: Int,
        referrer: String?,
        name: String,
        value: Double,
        dimensions: Map<String, Any>,
        time: Date
    ) {
        // A null referrer is stored and matched as an empty string, so null and "" share one
        // context, and only the first matching row's id is used.
        val contextId = queryContexts(segmentCount, eventCount, referrer ?: "")
            .firstOrNull()
            .toOption()
            .map { it.id }
            .getOrElse {
                // The Long returned by insertContext becomes the new context's id.
                insertContext(
                    MetricContextEntity(
                        eventCount = eventCount,
                        segmentCount = segmentCount,
                        referrer = referrer ?: ""
                    )
                )
            }
        insertMetric(
            MetricEntity(
                name = name,
                value = value,
                time = time,
                contextId = contextId,
                dimensions = dimensions
            )
        )
    }

    abstract fun observeContexts(): Flowable<List<MetricContextEntity>>
    abstract fun observeMetrics(contextId: Long): Flowable<List<MetricEntity>>

    open fun storeMetrics(context: MetricContextEntity, metrics: List<MetricEntity>) {
        insertMetrics(*metrics.toTypedArray())
        // The count is read after the batch insert, so the context is updated only when
        // countMetrics still reports zero rows for context.id.
        if (countMetrics(context.id) == 0) {
            updateContext(context)
        }
    }

    protected abstract fun insertContext(metricContext: MetricContextEntity): Long

    protected abstract fun insertMetric(metric: MetricEntity): Long

    protected abstract fun insertMetrics(vararg events: MetricEntity): Int

    protected abstract fun updateContext(metricContext: MetricContextEntity): Int

    protected abstract fun queryContexts(segmentCount: Int, eventCount: Int, referrer: String): List<MetricContextEntity>

    protected abstract fun countMetrics(contextId: Long): Int

    abstract fun deleteAndClean(): Int

    abstract fun getMetricCount(): Int
}
