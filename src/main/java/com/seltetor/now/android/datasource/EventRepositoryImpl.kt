/*
 * Loads one event's details through the catalogue REST service, using the signed-in user id as the
 * session id. The user id is fetched on the io scheduler and then passed to the event request,
 * along with the API version and device id read from the settings repository. The whole chain is
 * deferred and wrapped in UnauthorizedRetryFunc, so every retry rebuilds it from a fresh user id.
 */
package com.seltetor.now.android.datasource

import app.network.di.NetworkModule
import com.seltetor.now.android.pojos.rest.epg.EventDto
import com.seltetor.now.android.api.EventDetailsApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc
import com.seltetor.now.android.repository.remote.CatalogueRestService
import io.reactivex.schedulers.Schedulers
import rx.Single

class EventRepositoryImpl(
    private val catalogueRestService: CatalogueRestService,
    private val loginRepository: SessionManager
) : EventDetailsApi {

    override fun getEventDetails(eventId: String): Single<EventDto> {
       
        // defer makes each subscription, and therefore each retry, read the user id and settings
        // again rather than reusing the first request.
        return Single.defer {
            fetchEventWithSession(
                eventId
            )
        }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }

    private fun fetchEventWithSession(eventId: String): Single<EventDto> {
        val userId = loginRepository.getUserIdObservable()
        // The user id source uses RxJava 2, so it is converted to an RxJava 1 Single before it is
        // chained with flatMap.
        return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(userId.subscribeOn(Schedulers.io()))
            .flatMap { sessionId ->
                fetchEventDetails(
                    eventId,
                    sessionId
                )
            }
    }

    private fun fetchEventDetails(
        eventId: String,
        sessionId: String
    ): Single<EventDto> {

        // The API version is read on each request, so a changed setting applies to the next call.
        val apiVersion =
            NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().apiVersion;

        return catalogueRestService.getEventById(
            sessionId,
            apiVersion,
            eventId,
            getDeviceId()
        ).flatMap { event -> wrapEvent(event) }
    }

    private fun wrapEvent(event: EventDto): Single<EventDto> {
        return Single.just(event);
    }

    private fun getDeviceId(): String? {
        return NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().deviceId;
    }
}
