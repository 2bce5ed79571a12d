/*
 * Fetches third-party segments for an alias map from the API and keeps the last successful
 * alias/segments pair in a preference. That cache is the fallback on errors. fetchSegments emits
 * once at subscription, then, after a 100 ms timer, re-fetches for each later session state. A
 * newer state switches away from a request still in flight. Each result is labelled API or CACHE.
 */
package com.welredor.android.thirdpartydata

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.database.StateSource
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.Preference
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ThirdPartyDataRepository(
    private val api: ThirdPartyDataApi,
    private val sessionIdProvider: StateSource,
    private val repository: Preference<Pair<Map<String, String>, ThirdPartyData>>,
    private val networkErrorHandler: NetworkErrorHandler
) : SegmentsFetcher {

    override fun fetchSegments(
        aliases: Map<String, String>
    ): Observable<Pair<Map<String, List<String>>, SegmentsFetcher.Source>> {
        // Deferred so the first request starts only when the returned stream is subscribed.
        val first = Single.defer { getDataWithCacheFallback(aliases) }

        val other = Single.timer(100, TimeUnit.MILLISECONDS).flatMapObservable {
            sessionIdProvider.observeStates()
                .skip(1) // the current session is already served by the first request
                .switchMapSingle { getDataWithFallbackOnError(aliases) }
        }

        // concatWith starts the session-driven refreshes only after the first result has been
        // emitted.
        return first.toObservable()
            .concatWith(other)
            .subscribeOn(Schedulers.io())
    }

    private fun getDataWithCacheFallback(
        aliases: Map<String, String>
    ): Single<Pair<Map<String, List<String>>, SegmentsFetcher.Source>> {
        val sourceOfData = getDataAndPersist(aliases)

        // Any failure of the first request falls back to the cache, without going through the
        // network error transformer.
        return sourceOfData.onErrorResumeNext { getFromCache(aliases) }
    }

    private fun getDataWithFallbackOnError(
        aliases: Map<String, String>
    ): Single<Pair<Map<String, List<String>>, SegmentsFetcher.Source>> {
        val sourceOfData = getDataAndPersist(aliases)

        return sourceOfData
            .compose(networkErrorHandler.errorHandlingTransformer())
            .onErrorResumeNext { getFromCache(aliases) }
    }

    private fun getDataAndPersist(
        aliases: Map<String, String>
    ): Single<Pair<Map<String, List<String>>, SegmentsFetcher.Source>> {
        return if (aliases.isEmpty()) {
            // With no aliases the network is skipped, and the CACHE label keeps the provider from
            // storing the empty map.
            Single.just(emptyMap<String, List<String>>() to SegmentsFetcher.Source.CACHE)
        } else {
            Single.defer { getDataFromApi(aliases) }
                .doOnSuccess { persistInCache(aliases, it) }
                .map { it to SegmentsFetcher.Source.API }
        }
    }

    private fun getDataFromApi(aliases: Map<String, String>): SingleSource<Map<String, List<String>>> = api.getData(ThirdPartyDataBody(aliases))

    private fun persistInCache(aliases: Map<String, String>, thirdPartyData: Map<String, List<String>>) {
        repository.setValue(aliases to thirdPartyData)
    }

    private fun getFromCache(
        aliases: Map<String, String>
    ): Single<Pair<Map<String, List<String>>, SegmentsFetcher.Source>> {
        return Single.fromCallable {
            // A cached entry is used only when its aliases equal the requested ones. If {"a":"x"}
            // is cached and {"a":"y"} is requested, the result is an empty map, as it is when
            // nothing is stored.
            repository.get()
                .toOption()
                .filter { (cachedAliases, _) -> cachedAliases == aliases }
                .map { (_, thirdPartyData) -> thirdPartyData }
                .getOrElse { emptyMap() }
        }
            .map { it to SegmentsFetcher.Source.CACHE }
    }
}
