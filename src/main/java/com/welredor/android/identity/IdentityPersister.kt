/*
 * Saves or removes a tag's alias in the DAO on the RxJava io scheduler. A None identity deletes
 * the tag's row. Otherwise the priority is checked and the values go to persistIdentity, which
 * inserts a row if the expiry is absent or still ahead, and deletes the tag if it has passed. Each
 * path is a fire-and-forget subscription whose Disposable is not kept. Failures go to the error
 * reporter and outcomes to verbose logging.
 */
package com.welredor.android.identity

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.alias.AliasEntity
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.ErrorReporter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Date

internal class IdentityPersister(
    private val dao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) : AliasStorage {

    /**
     * Outcome of persistIdentity's Single, used only to pick the log message on success.
     */
    enum class PersistResult {
        Success,
        Expired
    }

    override fun storeAlias(identity: Option<String>, tag: String, priority: Int?, expiry: Date?) {
        when (identity) {
            is None -> deleteIdentity(tag)
            is Some -> {
                // A null priority counts as 0, so only an explicit negative value is rejected; the
                // exception is thrown on the calling thread before any Rx work starts.
                if ((priority ?: 0) < 0) {
                    throw IllegalArgumentException("Priority must be greater than or equal to zero")
                }
                // Identity and tag are truncated to at most 2048 characters before storing
                persistIdentity(identity.t.take(2048), tag.take(2048), priority, expiry)
            }
        }
    }

    private fun deleteIdentity(tag: String): Disposable {
        return deleteAlias(tag)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { errorReporter.report("Unable to delete identity for $tag", it) },
                onComplete = { logger.verbose { "Deleted identity for $tag" } }
            )
    }

    /**
     * Wraps the DAO delete in a Completable so it can be subscribed alone by deleteIdentity or
     * turned into persistIdentity's Single.
     */
    private fun deleteAlias(tag: String) =
        Completable
            .fromCallable { deleteFromDao(tag) }
            .subscribeOn(Schedulers.io())

    private fun deleteFromDao(tag: String) {
        dao.deleteAlias(tag)
    }

    private fun persistIdentity(identity: String, tag: String, priority: Int?, expiry: Date?): Disposable {

        // An identity whose expiry has already passed is deleted instead of stored
        return if (expiry == null || expiry.after(Date(currentTimeFunc()))) {
            insertEntry(identity, tag, priority, expiry)
                .map { it.toSuccessResult() }
        } else {
            deleteAlias(tag).toSingle { expiredResult() }
        }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    errorReporter.report(
                        "Unable to persist identity for $tag: $identity - " +
                            "priority ${priority ?: "Lowest"}; expires ${expiry ?: "Never"}", it
                    )
                },
                onSuccess = {
                    if (it == PersistResult.Expired) {
                        logger.verbose { "Unable to persist identity due to being past expiry for " +
                            "$tag: $identity - priority ${priority ?: "Lowest"}; expires ${expiry ?: "Never"}" }
                    } else {
                        logger.verbose { "Persisted identity for $tag: $identity - priority ${priority ?: "Lowest"}; expires ${expiry ?: "Never"}" }
                    }
                }
            )
    }

    /**
     * The inserted row ids returned by the DAO are dropped; any insert that does not error maps to
     * Success.
     */
    private fun List<Long>.toSuccessResult() = PersistResult.Success

    private fun expiredResult() = PersistResult.Expired

    private fun insertEntry(identity: String, tag: String, priority: Int?, expiry: Date?) =
        Single.fromCallable { insertIdentity(tag, identity, priority, expiry) }

    private fun insertIdentity(tag: String, identity: String, priority: Int?, expiry: Date?) =
        dao.insertAliases(AliasEntity(tag = tag, name = identity, priority = priority, expiry = expiry))
}
