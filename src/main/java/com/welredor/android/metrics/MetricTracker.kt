package com.welredor.android.metrics

import com.welredor.android.metrics.store.MetricsStore
import java.util.Date

/**
 * Collects the SDK's metrics and writes them to the [MetricsStore] on [flush], each under the
 * context [contextProvider] gives at that moment (event count, segment count, referrer). The
 * several names for recording and timing are the ones the SDK's callers use.
 */
internal class MetricTracker(
    private val store: MetricsStore,
    private val currentTimeFunc: () -> Long,
    private val contextProvider: () -> Triple<Int, Int, String?> = { Triple(0, 0, null) }
) {
    private val pending = mutableListOf<Pair<Metric, Long>>()

    @Synchronized
    fun record(metric: Metric) {
        pending += metric to currentTimeFunc()
    }

    fun trackMetric(metric: Metric) = record(metric)

    fun report(metric: Metric) = record(metric)

    /**
     * Runs [block], records its duration in milliseconds through [metric], and returns its result.
     */
    fun <T> trackTime(block: () -> T, metric: (Long) -> Metric): T {
        val start = currentTimeFunc()
        val result = block()
        record(metric(currentTimeFunc() - start))
        return result
    }

    fun <T> trackTiming(block: () -> T, metric: (Long) -> Metric): T = trackTime(block, metric)

    fun <T> measure(block: () -> T, metric: (Long) -> Metric): T = trackTime(block, metric)

    fun <T> track(block: () -> T, metric: (Long) -> Metric): T = trackTime(block, metric)

    /**
     * Writes the pending metrics to the store.
     */
    fun flush() {
        val metrics = synchronized(this) { pending.toList().also { pending.clear() } }
        if (metrics.isEmpty()) return
        val (eventCount, segmentCount, referrer) = contextProvider()
        metrics.forEach { (metric, time) ->
            store.recordMetric(eventCount, segmentCount, referrer, metric.name, metric.value, metric.dimensions, Date(time))
        }
    }

    fun collectMetrics() = flush()
}
