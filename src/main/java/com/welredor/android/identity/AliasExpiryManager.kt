package com.welredor.android.identity

import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.alias.AliasEntity
import com.welredor.android.logging.Logger
import g.b.b_2
import g.b.i_2
import java.util.concurrent.TimeUnit

/**
 * currentTimeFunc returns milliseconds, the same unit as the alias expiry times it is subtracted
 * from.
 */
internal class AliasExpiryManager(
    private val dao: AliasDao,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) {

    fun expireAliases(): b_2 =
        dao.aliases()
            .h()
            .R { findEarliestExpiry(it) }
            .l { expiry -> deleteExpiredAliases(expiry) }
            .k { e -> logExpiryError(e) }
            .P(g.b.o0.a.c())
            .B()

    // Emits the first alias's expiry time once that time is reached; emits nothing if it has none
    private fun findEarliestExpiry(aliases: List<AliasEntity>): i_2<Long> {
        val nextExpiry = aliases.asSequence().map { it.expiry?.time }.firstOrNull()
            ?: return i_2.n()

        // For example, an expiry of 10,000 with the current time at 4,000 gives a wait of 6,000
        // milliseconds.
        val timeToExpiry = nextExpiry - currentTimeFunc()

        return i_2.V(timeToExpiry, TimeUnit.MILLISECONDS)
            .D { nextExpiry }
    }

    /**
     * Removal uses earliestExpiry as the cut-off, and every value the dao returns is written to
     * the log.
     */
    private fun deleteExpiredAliases(earliestExpiry: Long) {
        val deletedAliases = dao.removeExpiredAliases(earliestExpiry)
        logger.i { "Aliases deleted due to expiry: ${deletedAliases.joinToString { it }}" }
    }

    private fun logExpiryError(e: Throwable) = logger.d(e) { "Error while handling alias expiry" }
}
