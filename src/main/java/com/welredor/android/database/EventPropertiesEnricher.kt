/*
 * Builds the property map sent with an event, replacing placeholder values with geo/ISP and Watson
 * data. buildEventProperties creates one cached Maybe per source and passes both to
 * enrichProperties, which walks the properties recursively, through nested EventProperties and
 * lists, and swaps each placeholder for what its extractor pulls from the fetched data.
 * enrichFromSource reads each source's timeout from configuration and turns errors into empty
 * results, so a failing source only removes the keys it would fill. The client info is added last.
 */
package com.welredor.android.database

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.EventProperties
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.api.model.WatsonInformation
import com.welredor.android.event.api.model.WatsonLC
import com.welredor.android.event.api.model.WatsonTR
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class EventPropertiesEnricher(
    private val geoInformationProvider: GeoIspSource,
    private val watsonInformationProvider: WatsonInformationSource,
    private val configProvider: ConfigSource,
    private val networkErrorHandler: NetworkErrorHandler,
    logger: Logger
) : EventPropertiesSource {

    /**
     * With null properties the result holds only the client entry; subscribeOn moves the
     * enrichment work onto the io scheduler.
     */
    override fun buildEventProperties(properties: EventProperties?, context: ClientInfo): Single<Map<String, Any?>> =
        (properties?.run {
            // Each source Maybe is cached, so one call serves every placeholder that needs it, and
            // a source no placeholder subscribes to is never called.
            val geoIspInformation =
                enrichFromSource("GeoIsp", { geoInformationProvider.observeGeoIspInformation() }, GeoIspTimeoutSelector)
            // Without a url, Watson placeholders complete empty and their keys are left out.
            val watsonInformation = if (context.url == null)
                Maybe.empty()
            else
                enrichFromSource("Watson", { watsonInformationProvider.observeWatsonInformation(context.url) }, WatsonTimeoutSelector)

            enrichProperties(this, geoIspInformation, watsonInformation)
        } ?: Single.just(mutableMapOf()))
            .subscribeOn(Schedulers.io())
            .map {
                // Added after enrichment, so a property already named client is overwritten by the
                // ClientInfo.
                it["client"] = context
                it
            }

    // Placeholder values are replaced by the matching enrichment data; nested properties and lists are enriched recursively
    private fun enrichProperties(
        properties: EventProperties,
        geoIspInformation: Maybe<GeoIspInformation>,
        watsonInformation: Maybe<WatsonInformation>
    ): Single<MutableMap<String, Any?>> =
        Observable.fromIterable(properties.toMutableMap().entries)
            .flatMapMaybe { (key, value) ->
                when (value) {
                    // A placeholder key is dropped when its source completes empty or the
                    // extractor yields null; e.g. GEO_INFO with geo == null leaves that key out of
                    // the map.
                    EventProperties.GEO_INFO -> mapEnrichmentValue(key, geoIspInformation, GeoExtractor)
                    EventProperties.ISP_INFO -> mapEnrichmentValue(key, geoIspInformation, IspExtractor)
                    EventProperties.IP_ADDRESS_HASH -> mapEnrichmentValue(key, geoIspInformation, IpAddressHashExtractor)
                    EventProperties.WATSON_CONCEPTS -> mapEnrichmentValue(key, watsonInformation, WatsonConceptsExtractor)
                    EventProperties.WATSON_KEYWORDS -> mapEnrichmentValue(key, watsonInformation, WatsonKeywordsExtractor)
                    EventProperties.WATSON_ENTITIES -> mapEnrichmentValue(key, watsonInformation, WatsonEntitiesExtractor)
                    EventProperties.WATSON_TAXONOMY -> mapEnrichmentValue(key, watsonInformation, WatsonTaxonomyExtractor)
                    EventProperties.WATSON_EMOTION -> mapEnrichmentValue(key, watsonInformation, WatsonEmotionExtractor)
                    EventProperties.WATSON_SENTIMENT -> mapEnrichmentValue(key, watsonInformation, WatsonSentimentExtractor)
                    EventProperties.WATSON_TAXONOMY_LABELS -> mapEnrichmentValue(key, watsonInformation, WatsonLcExtractor)
                    EventProperties.WATSON_KEYWORD_TEXTS -> mapEnrichmentValue(key, watsonInformation, WatsonTrExtractor)
                    is EventProperties -> enrichProperties(value, geoIspInformation, watsonInformation)
                        .map { key to it }
                        .toMaybe()
                    is List<*> -> Observable.fromIterable(value)
                        .concatMapSingle {
                            // concatMapSingle keeps list order, so [p1, "x", p2] becomes [enriched
                            // p1, "x", enriched p2].
                            when (it) {
                                is EventProperties -> enrichProperties(it, geoIspInformation, watsonInformation)
                                else -> Single.just(it)
                            }
                        }
                        .toList()
                        .map { key to it }
                        .toMaybe()
                    else -> Maybe.just(key to value)
                }
            }
            .collectInto(mutableMapOf()) { hashMap, result -> hashMap[result.first] = result.second }

    /**
     * toOption turns a null extractor result into None, so it completes empty instead of adding a
     * null entry.
     */
    private fun <T> mapEnrichmentValue(
        key: String,
        source: Maybe<T>,
        mapper: (T) -> Any?
    ): Maybe<Pair<String, Any?>> =
        source
            .flatMap { info ->
                when (val value = mapper(info).toOption()) {
                    is None -> Maybe.empty()
                    is Some -> Maybe.just(key to value.t)
                }
            }

    // A negative timeout in the configuration disables the source; failures complete empty
    private fun <T> enrichFromSource(
        name: String,
        source: () -> Single<T>,
        timeout: (SdkConfiguration) -> Int
    ): Maybe<T> =
        Maybe.defer {
            // Only the first configuration emitted is read. With geoIspTimeoutInSeconds 3, a
            // source silent for 3 seconds fails with a timeout and the Maybe completes empty.
            configProvider.observeConfiguration()
                .firstOrError()
                .map(timeout)
                .flatMapMaybe { timeout ->
                    if (timeout < 0) Maybe.empty() else
                        Single.defer { source.invoke() }
                            .compose(networkErrorHandler.toFlowable { "Unable to enrich from source $name" })
                            .timeout(timeout.toLong(), TimeUnit.SECONDS)
                            .toMaybe()
                }
        }
            .onErrorComplete()
            .cache()

    /**
     * Extractors return one field of the fetched data, possibly null.
     */
    private object IspExtractor : (GeoIspInformation) -> Any? by { t -> t.isp }

    private object IpAddressHashExtractor : (GeoIspInformation) -> Any? by { t -> t.ipAddressHash }

    private object GeoExtractor : (GeoIspInformation) -> Any? by { t -> t.geo }

    private object GeoIspTimeoutSelector : (SdkConfiguration) -> Int by { c -> c.geoIspTimeoutInSeconds }

    private object WatsonConceptsExtractor : (WatsonInformation) -> Any? by { t -> t.concepts }

    private object WatsonKeywordsExtractor : (WatsonInformation) -> Any? by { t -> t.keywords }

    private object WatsonEntitiesExtractor : (WatsonInformation) -> Any? by { t -> t.entities }

    private object WatsonTaxonomyExtractor : (WatsonInformation) -> Any? by { t -> t.taxonomy }

    private object WatsonTimeoutSelector : (SdkConfiguration) -> Int by { c -> c.watsonTimeoutInSeconds }

    /**
     * The ?. chain yields null when emotion or document is missing, so the key is omitted.
     */
    private object WatsonEmotionExtractor : (WatsonInformation) -> Any? by { t -> t.emotion?.document?.emotion }

    private object WatsonSentimentExtractor : (WatsonInformation) -> Any? by { t -> t.sentiment?.document }

    /**
     * Keeps only non-null labels: three entries, one without a label, give a two-item list; a null
     * taxonomy yields null, an empty one an empty list that stays.
     */
    private object WatsonLcExtractor : (WatsonInformation) -> Any? by { t -> t.taxonomy?.mapNotNull(WatsonLC::label) }

    /**
     * Same reduction over keywords, keeping their non-null text values.
     */
    private object WatsonTrExtractor : (WatsonInformation) -> Any? by { t -> t.keywords?.mapNotNull(WatsonTR::text) }
}
