/*
 * Joins the stored aliases with the configuration and keeps only those whose tag the configuration
 * lists as third-party. These become a tag-to-name map that is passed to the segments fetcher.
 * Every fetched result is pushed to observeSegments subscribers, and only API results also go to
 * the segments store. Nothing flows until refreshSegments is subscribed.
 */
package com.welredor.android.thirdpartydata

import com.welredor.android.config.ConfigSource
import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

internal class ThirdPartyAliasesProvider(
    private val configProvider: ConfigSource,
    private val provider: SegmentsFetcher,
    private val thirdPartyDataTracker: SegmentsStore,
    private val dao: AliasDao,
    logger: Logger
) : SegmentsProvider {

    /**
     * Replays the latest segments map to late subscribers and holds nothing before the first
     * fetch.
     */
    private val thirdPartyDataRelay = BehaviorSubject.create<Map<String, List<String>>>()

    override fun observeSegments(): Observable<Map<String, List<String>>> = thirdPartyDataRelay.hide()

    // Runs every time the config changes or the aliases change; the fetcher also refreshes on every new session
    override fun refreshSegments(): Completable {
        return Observables.combineLatest(
            dao.aliases().toObservable(),
            configProvider.observeConfiguration()
        )
            .map { (aliases, configuration) -> aliases.filter { it.tag in configuration.thirdPartyAliasTags } }
            .distinctUntilChanged()
            .map { value -> value.map { it.tag to it.name }.toMap() }
            .switchMap { aliases -> provider.fetchSegments(aliases) }
            .doOnNext { storeAndPersistData(it) }
            .ignoreElements()
    }

    private fun storeAndPersistData(
        segmentsAndSource: Pair<Map<String, List<String>>, SegmentsFetcher.Source>
    ) {
        val (segments, source) = segmentsAndSource
        thirdPartyDataRelay.onNext(segments)
        if (source == SegmentsFetcher.Source.API) {
            thirdPartyDataTracker.storeSegments(segments)
        }
    }
}
