package com.welredor.android.store.cache

import java.util.concurrent.TimeUnit

/**
 * An expiring cache as a [Holder] of some value. The [getCurrentTimeMillis] time is checked before
 * returning a value. Once [duration] in [unit] has passed since it was set, the value will not be returned.
 */
class ExpiringCache<T : Any>(
    private val duration: Long,
    private val unit: TimeUnit,
    private val getCurrentTimeMillis: () -> Long
) : Holder<T> {

    /**
     * Replaced on each [set]. When [get] is called, it is evaluated to see
     * if it is stale or not
     */
    private var valueAndTimestamp: Pair<T?, Long> = null to 0L

    override fun get(): T? = valueIfFresh(valueAndTimestamp)

    override fun set(value: T) {
        valueAndTimestamp = value to getCurrentTimeMillis()
    }

    private fun valueIfFresh(valueAndTimestamp: Pair<T?, Long>): T? =
        valueAndTimestamp.let { (value, onSetTimestamp) ->
            if (getCurrentTimeMillis() - onSetTimestamp >= unit.toMillis(duration)) {
                null
            } else {
                value
            }
        }
}
