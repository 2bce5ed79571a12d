package com.welredor.android.usage.tpd

import com.welredor.android.thirdpartydata.db.model.PendingUsage
import io.reactivex.Flowable

/**
 * The stored third-party data usages (table `tpd_usages`).
 */
interface TpdUsageDao {
    /**
     * Every stored usage, oldest first; emits again on each change.
     */
    fun getUsages(): Flowable<List<PendingUsage>>

    /**
     * Inserts [usage], then deletes the oldest rows beyond [limit]; returns the new row's id.
     */
    fun insertUsage(limit: Int, usage: PendingUsage): List<Long>

    fun delete(usage: PendingUsage)

    fun clear()
}
