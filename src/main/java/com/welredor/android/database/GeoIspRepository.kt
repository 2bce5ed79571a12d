package com.welredor.android.database

import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.store.cache.ExpiringCache
import com.welredor.android.storage.cache.single.fetchOrCache
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Provides an in memory cache for geo information. Any subscribers while a request is in flight will be joined onto the network request.
 */
internal class GeoIspRepository(private val eventApi: EventApi, getCurrentTimeMillis: () -> Long) : GeoIspSource {

    companion object {
        private val cacheTimeUnit = TimeUnit.MINUTES
    }

    /**
     * Geo information is kept for 30 minutes before another request is made.
     */
    private val cache = ExpiringCache<GeoIspInformation>(
        duration = 30,
        unit = cacheTimeUnit,
        getCurrentTimeMillis = getCurrentTimeMillis
    )

    private var inFlightRequest: Single<GeoIspInformation>? = null

    override fun observeGeoIspInformation(): Single<GeoIspInformation> = cache.fetchOrCache {
        createRequest()
    }

    @Synchronized
    private fun createRequest(): Single<GeoIspInformation> {
        // Returns the unfinished request so concurrent callers share one network call; doOnTerminate is given
        // the clear step for the stored request.
        return inFlightRequest ?: startRequest().doOnTerminate(::clearInFlightRequest).cache()
            .also { inFlightRequest = it }
    }

    private fun startRequest(): Single<GeoIspInformation> {
        // Stored by createRequest so later callers join this call rather than calling the API
        // again.
        return eventApi.getGeoInformation()
    }

    @Synchronized
    private fun clearInFlightRequest() {
        inFlightRequest = null
    }
}
