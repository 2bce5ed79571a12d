/*
 * Sends stored aliases to the identify API whenever the non-empty alias list changes, then saves
 * the user id the server returns. Each list is ranked by priority into AliasIdentity values,
 * posted together with the current user id, and the response is paired with the list it answered.
 * Failures are logged and swallowed per request, so the outer stream keeps listening for later
 * lists.
 */
package com.welredor.android.identity

import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.AliasIdentity
import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.alias.AliasEntity
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.rx.logError
import com.welredor.android.rx.logInfo
import com.welredor.android.rx.logSuccess
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

internal class AliasPublisher(
    private val api: IdentifyApi,
    private val dao: AliasDao,
    private val userIdStorage: IdentityStore,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    fun publishAliases(): Completable {
        // Empty lists are filtered out, so clearing all aliases sends no request.
        val pendingAliases = dao.aliases().distinctUntilChanged().filter { it.isNotEmpty() }
        return pendingAliases
            .logError(logger, "retrieving identities")
            .logInfo(logger, "Attempting to publish aliases")
            .map { buildAliasIdentities(it) }
            .flatMapCompletable { identifyAliases(it) }
    }

    /**
     * Groups aliases by priority and sorts the groups with null first, then ascending; each
     * group's position becomes its rank, so priorities null, 5, 1, 5 give ranks 0, 2, 1, 2.
     */
    private fun buildAliasIdentities(aliases: List<AliasEntity>): List<AliasIdentity> =
        aliases
            .groupBy { it.priority }
            .toList()
            .sortedWith(compareBy(nullsFirst()) { it.first })
            .flatMapIndexed { index, pair -> pair.second.map { AliasIdentity(it.name, it.tag, index) } }

    /**
     * onErrorComplete turns a failed call into completion, so one error does not end
     * publishAliases.
     */
    private fun identifyAliases(aliases: List<AliasIdentity>): CompletableSource =
        Singles.zip(
            api
                .identify(IdentifyBody(userIdStorage.userId(), aliases))
                .compose(networkErrorHandler.errorHandlingTransformer())
                .compose(networkErrorHandler.errorLoggingTransformer { "Cannot identify aliases (userId: ${userIdStorage.userId()}, aliases: $aliases" }),
            Single.just(aliases)
        )
            .doOnSuccess { onAliasesIdentified(it) }
            .logSuccess(logger) { (_, aliases) ->
                "Identified user with aliases: ${aliases.joinToString(", ") { it.tag }}"
            }
            .doOnError { e -> onIdentifyError(e) }
            .ignoreElement()
            .onErrorComplete()

    /**
     * The userId in the response replaces the stored one.
     */
    private fun onAliasesIdentified(responseAndAliases: Pair<IdentifyResponse, List<AliasIdentity>>) {
        val identifyResponse = responseAndAliases.first
        logger.e { "Identified alias: ${identifyResponse.userId}" }
        userIdStorage.setUserId(identifyResponse.userId)
    }

    private fun onIdentifyError(e: Throwable) {
        logger.w(e) { "Error publishing alias" }
    }
}
