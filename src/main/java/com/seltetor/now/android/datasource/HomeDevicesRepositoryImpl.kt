/*
 * Fetches the home device details for the signed-in user. The user id is fetched on the io
 * scheduler, converted to an RxJava 1 Single and passed as the session id to the REST call. The
 * chain is deferred inside UnauthorizedRetryFunc, so a retry builds it again and fetches the id
 * anew.
 */
package com.seltetor.now.android.datasource

import com.seltetor.now.android.pojos.HomeDevice
import com.seltetor.now.android.api.HomeDeviceApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc
import com.seltetor.now.android.repository.remote.HomeDevicesRestService
import io.reactivex.schedulers.Schedulers
import rx.Single

class HomeDevicesRepositoryImpl(
    private val homeDevicesRestService: HomeDevicesRestService,
    private val loginRepository: SessionManager
) : HomeDeviceApi {


    override fun getHomeDevice(): Single<HomeDevice> {
        // Without defer, retries would resubscribe to a chain built once; deferring rebuilds it on
        // every subscription.
        return Single.defer { fetchDevicesForSession() }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }


    private fun fetchDevicesForSession(): Single<HomeDevice> {
        val userId = loginRepository.getUserIdObservable()
        return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(userId.subscribeOn(Schedulers.io()))
            .flatMap { sessionId ->
                fetchDeviceDetails(sessionId)
            }
    }

    /**
     * Get the device details from api using the session id
     */
    private fun fetchDeviceDetails(sessionId: String): Single<HomeDevice> {
        // The result passes through unchanged, because wrapDevice only re-emits the device with
        // Single.just.
        return homeDevicesRestService.getHomeDeviceDetails(sessionId)
            .flatMap { homeDevice -> wrapDevice(homeDevice) }
    }

    /**
     * Wrap up the HomeDevice
     */
    private fun wrapDevice(homeDevice: HomeDevice): Single<HomeDevice> {
        return Single.just(homeDevice)
    }


}
