/*
 * Watches the stored aliases and, each time the list changes, waits until the first alias's expiry
 * and then asks the DAO to remove aliases expired by that time. switchMap drops any pending wait
 * when a new list arrives, so only the latest list's timer can fire.
 */
package com.welredor.android.identity

import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.alias.AliasEntity
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class AliasExpiryManager(
    private val dao: AliasDao,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) {

    /**
     * Runs on the io scheduler and emits no items; an error is logged and still ends the
     * Completable.
     */
    fun expireAliases(): Completable =
        dao.aliases()
            .distinctUntilChanged()
            .switchMap { findEarliestExpiry(it) }
            .doOnNext { expiry -> deleteExpiredAliases(expiry) }
            .doOnError { e -> logExpiryError(e) }
            .subscribeOn(Schedulers.io())
            .ignoreElements()

    // Emits the first alias's expiry time once that time is reached; emits nothing if it has none
    private fun findEarliestExpiry(aliases: List<AliasEntity>): Flowable<Long> {
        val nextExpiry = aliases.asSequence().map { it.expiry?.time }.firstOrNull()
            ?: return Flowable.empty()

        val timeToExpiry = nextExpiry - currentTimeFunc()

        // An expiry already in the past gives a delay at or below zero, which fires at once.
        return Flowable.timer(timeToExpiry, TimeUnit.MILLISECONDS)
            .map { nextExpiry }
    }

    private fun deleteExpiredAliases(earliestExpiry: Long) {
        val deletedAliases = dao.removeExpiredAliases(earliestExpiry)
        logger.i { "Aliases deleted due to expiry: ${deletedAliases.joinToString { it }}" }
    }

    private fun logExpiryError(e: Throwable) = logger.d(e) { "Error while handling alias expiry" }
}
