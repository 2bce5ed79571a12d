/*
 * Builds the named measurements the SDK records about itself. Each factory turns a count, a
 * duration in milliseconds or a boolean state into a Metric with a fixed name and no dimensions,
 * so callers never spell metric names by hand.
 */
package com.welredor.android.metrics

/**
 * One measurement of the SDK's own behaviour: a name, a value (a count, a size, a duration in
 * milliseconds or 0/1 for a state) and its dimensions.
 */
data class Metric(
    val name: String,
    val value: Double,
    val dimensions: Map<String, Any> = emptyMap()
) {
    /**
     * Counts and millisecond durations are widened to Double unchanged, e.g. engineUpdateTime(250)
     * gives value 250.0.
     */
    companion object {
        fun eventsBatchSent(count: Int) = Metric("events_batch_sent", count.toDouble())
        fun eventsBatchFailed(count: Int) = Metric("events_batch_failed", count.toDouble())
        fun engineUpdateTime(millis: Long) = Metric("engine_update_time", millis.toDouble())
        fun eventProcessingTime(millis: Long) = Metric("event_processing_time", millis.toDouble())
        fun nativePerfTrackUpdateUser(millis: Long) = Metric("native_perf_track_update_user", millis.toDouble())
        fun updateExternal(millis: Long) = Metric("update_external_time", millis.toDouble())
        fun calculateDelta(millis: Long) = Metric("calculate_delta_time", millis.toDouble())
        fun migrationDirectTime(millis: Long) = Metric("migration_direct_time", millis.toDouble())
        fun migrationViaCacheTime(millis: Long) = Metric("migration_via_cache_time", millis.toDouble())
        fun mergeStatesMigrationTime(millis: Long) = Metric("merge_states_migration_time", millis.toDouble())
        /**
         * A boolean state becomes 1.0 when online and 0.0 when offline, so it can be summed or
         * averaged like any other value.
         */
        fun onlineStatus(isOnline: Boolean) = Metric("online_status", if (isOnline) 1.0 else 0.0)
        fun nativeOnlineState(isOnline: Boolean) = Metric("native_online_state", if (isOnline) 1.0 else 0.0)
        /**
         * The length is carried over as given, e.g. 2048 becomes 2048.0.
         */
        fun stateSize(length: Int) = Metric("state_size", length.toDouble())
    }
}
