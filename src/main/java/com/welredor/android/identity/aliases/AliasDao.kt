package com.welredor.android.identity.aliases

import com.welredor.android.alias.AliasEntity
import io.reactivex.Flowable

/**
 * The stored aliases (tag → name, priority, expiry).
 */
interface AliasDao {
    /**
     * Every stored alias, earliest expiry first (aliases that never expire last); emits again on
     * each change.
     */
    fun aliases(): Flowable<List<AliasEntity>>

    /**
     * Inserts or replaces the aliases of these tags; returns their row ids.
     */
    fun insertAliases(vararg aliases: AliasEntity): List<Long>

    fun deleteAlias(tag: String)

    /**
     * Deletes the aliases expiring at or before [time] (ms); returns their tags.
     */
    fun removeExpiredAliases(time: Long): List<String>
}
