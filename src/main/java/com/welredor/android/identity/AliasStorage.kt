/*
 * Contract for saving an alias identity, present or absent, under a tag with optional priority and
 * expiry; create returns an IdentityPersister built from the DAO, error reporter, logger and time
 * function.
 */
package com.welredor.android.identity

import arrow.core.Option
import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.ErrorReporter
import java.util.Date

internal interface AliasStorage {
    fun storeAlias(identity: Option<String>, tag: String, priority: Int?, expiry: Date?)

    companion object {
        fun create(
            dao: AliasDao,
            errorReporter: ErrorReporter,
            logger: Logger,
            currentTimeFunc: () -> Long
        ): AliasStorage = IdentityPersister(dao, errorReporter, logger, currentTimeFunc)
    }
}
