/*
 * Turns third-party segment maps into events and inserts them into the event store. Each event is
 * tagged with the latest query segments recorded for the current user. syncUsage seeds that record
 * and keeps it updated from a SegmentSource. storeSegments reads the record asynchronously on the
 * io scheduler and waits until an entry for the current user id is present.
 */
package com.welredor.android.thirdpartydata

import android.annotation.SuppressLint
import com.welredor.android.config.ConfigSource
import com.welredor.android.database.StateSource
import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.engine.SegmentSource
import com.welredor.android.platform.ClientInfoProvider
import com.welredor.android.reporting.ErrorReporter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date

internal class ThirdPartyDataPersister(
    private val eventDao: EventStore,
    private val sessionIdProvider: StateSource,
    private val clientContextProvider: ClientInfoProvider,
    private val configProvider: ConfigSource,
    private val errorReporter: ErrorReporter
) : UsageSyncer, SegmentsStore {

    private val thirdPartyDataRelay = PublishSubject.create<Map<String, List<String>>>()
    private val querySegmentsRelay = BehaviorSubject.create<Pair<String, List<Int>>>()

    /**
     * Builds one event per data provider key, carrying the provider name, its segment list and
     * client info as properties, with the user and session fields left null.
     */
    private fun buildThirdPartyEvents(thirdPartyData: Map<String, List<String>>, querySegments: List<Int>): List<EventEntity> = thirdPartyData.map { (key, list) ->
        val now = Date(System.currentTimeMillis())
        val attributesMap = mapOf("data_provider" to key, "segments" to list, "client" to clientContextProvider.clientInfo)

        EventEntity(
            userId = null,
            name = "ThirdPartySegments",
            time = now,
            sessionId = null,
            visitId = null,
            segments = querySegments,
            properties = attributesMap,
            welredorId = "UNPUBLISHED"
        )
    }

    private fun pushQuerySegments(querySegments: Pair<String, List<Int>>) {
        querySegmentsRelay.onNext(querySegments)
    }

    @SuppressLint("CheckResult")
    override fun storeSegments(thirdPartyData: Map<String, List<String>>) {
        // zip pairs the first session state with the first cache size limit, and firstOrError
        // keeps only that pair. It errors if either stream completes without emitting.
        Observables.zip(
            sessionIdProvider.observeStates(),
            configProvider.observeConfiguration().map { it.eventsCacheSizeLimit }
        )
            .firstOrError()
            .flatMap {
                val (ids, limit) = it

                // If the relay holds ("u1", [3, 7]) and the state's userId is "u1", the events get
                // [3, 7]. If the relay holds another user, the chain waits for a later "u1" entry.
                querySegmentsRelay.filter { it.first == ids.userId }
                    .map { it.second }
                    .first(emptyList())
                    .map { segments ->
                        buildThirdPartyEvents(thirdPartyData, segments)
                    }
                    .flatMap {
                        Single.fromCallable {
                            // The configured cache size limit is passed with the whole batch in a
                            // single insert.
                            eventDao.insertWithLimit(limit, *it.toTypedArray())
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    errorReporter.report("Cannot persist third party data event", it)
                },
                onSuccess = {}
            )

        thirdPartyDataRelay.onNext(thirdPartyData)
    }

    override fun syncUsage(initialQuerySegments: Pair<String, List<Int>>, querySegmentsProvider: SegmentSource): Completable {
        // Seeding the relay before subscribing to the source lets storeSegments find this user's
        // segments straight away.
        querySegmentsRelay.onNext(initialQuerySegments)

        return querySegmentsProvider.getSegments()
            .doOnNext(::pushQuerySegments)
            .ignoreElements()
    }
}
