/*
 * Turns each pairing of a user's query states with the current SDK configuration into a stored
 * third-party usage record. The latest values of both streams are reduced to the user id, a map
 * from query key to non-empty usage, and the config, and repeats in a row are dropped. Each result
 * is size-checked and written on the io scheduler. Failures are reported and then swallowed, so
 * observation keeps running.
 */
package com.welredor.android.thirdpartydata

import arrow.core.Tuple3
import com.welredor.android.common.room.converter.JsonMapCodec
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.usage.tpd.TpdUsageDao
import com.welredor.android.thirdpartydata.db.model.PendingUsage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.util.Date

private typealias TpdUsage = Map<String, Map<String, List<String>>>

internal class TpdUsageProcessor(
    private val queryStates: Observable<Pair<String, Map<String, QueryState>>>,
    private val configProvider: ConfigSource,
    private val errorReporter: ErrorReporter,
    private val dao: TpdUsageDao,
    private val logger: Logger,
    private val currentTime: () -> Date
) {

    // combineLatest waits until both sources have emitted. Because persistUsage never signals an
    // error, this Completable only ends when a source ends or fails.
    fun observeUsages(): Completable =
        Observables.combineLatest(queryStates, configProvider.observeConfiguration())
            .map(::toTpdUsageTuple)
            .distinctUntilChanged()
            .flatMapCompletable(::persistUsage)

    private fun toTpdUsageTuple(
        statesAndConfig: Pair<Pair<String, Map<String, QueryState>>, SdkConfiguration>
    ): Tuple3<String, TpdUsage, SdkConfiguration> {
        val (userIdAndQueryStates, config) = statesAndConfig
        val (userId, queryMap) = userIdAndQueryStates
        return Tuple3(userId, queryMap.toQueryUsageMap(), config)
    }

    private fun persistUsage(usage: Tuple3<String, TpdUsage, SdkConfiguration>): Completable {
        val (userId, tpdUsage, config) = usage

        val size = tpdUsage.estimatePayloadSize()

        // The size is the length of the flattened text. A size of 51,200 (50 × 1024) is saved,
        // while 51,201 fails with UsageTooLargeException and is only reported.
        return when {
            size <= UsageLimit -> Single.fromCallable { saveUsage(config, userId, tpdUsage) }
            else -> Single.error(UsageTooLargeException(size, UsageLimit))
        }
            .subscribeOn(Schedulers.io())
            .doOnError { e -> logPersistError(tpdUsage, e) }
            .doOnSuccess { persisted -> logPersisted(tpdUsage, persisted) }
            .ignoreElement()
            .onErrorResumeNext { Completable.complete() }
    }

    // The timestamp comes from currentTime when the callable runs on the io thread, not from when
    // the states changed. config.tpdUsageLimit goes to the DAO along with the record.
    private fun saveUsage(config: SdkConfiguration, userId: String, tpdUsage: TpdUsage) =
        dao.insertUsage(config.tpdUsageLimit, PendingUsage(time = currentTime(), userId = userId, queryUsages = tpdUsage))

    private fun logPersistError(tpdUsage: TpdUsage, e: Throwable) =
        errorReporter.report("Cannot persist tpd usage: $tpdUsage", e)

    private fun logPersisted(tpdUsage: TpdUsage, persisted: List<*>) {
        logger.d { "Persisted tpd usage - $tpdUsage ($persisted)" }
    }

    private companion object TpdUsageMapper {

        // Maximum serialized size of a usage that is persisted
        const val UsageLimit = 50 * 1024

        fun Map<String, QueryState>.toQueryUsageMap(): TpdUsage = nonEmptyQueryUsages()

        fun TpdUsage.estimatePayloadSize(): Int =
            JsonMapCodec.flatten(this).length

        /**
         * For example, {a → usage {x: [y]}, b → empty usage} becomes {a → {x: [y]}}. A map left
         * with no entries is still passed on and persisted.
         */
        private fun Map<String, QueryState>.nonEmptyQueryUsages(): TpdUsage =
            asSequence()
                .filter(NonEmptyQueryFilter)
                .associate { it.key to it.value.thirdPartyUsage() }

        private object NonEmptyQueryFilter : (Map.Entry<String, QueryState>) -> Boolean {
            override fun invoke(entry: Map.Entry<String, QueryState>) =
                entry.value.thirdPartyUsage().isNotEmpty()
        }
    }
}
