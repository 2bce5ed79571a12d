/*
 * Fetches the home device from the provider in the app's service locator and publishes it as a
 * HomeDeviceState holding either the device or the error. The request runs on the io scheduler and
 * delivers on the main thread, so value is set on the main thread. Each request is added to a
 * shared CompositeSubscription, which onInactive clears when the last observer goes inactive.
 */
package com.seltetor.now.android.viewmodels

import androidx.lifecycle.MutableLiveData
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.ServiceModule
import com.seltetor.now.android.api.HomeDeviceApi
import com.seltetor.now.android.pojos.HomeDevice
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class HomeDeviceDetailsLiveData : MutableLiveData<HomeDeviceState>() {

    private val serviceLocator: ServiceModule = AppComponents.getAppManager()
    private val deviceRepository: HomeDeviceApi
    private var subscriptions = CompositeSubscription()

    init {
        deviceRepository = serviceLocator.homeDevicesProvider
    }

    override fun onInactive() {
        // clear() keeps the composite usable, so a later loadHomeDeviceDetails call is still
        // tracked.
        subscriptions.clear()
        super.onInactive()
    }

    fun loadHomeDeviceDetails() {

        // The call takes no argument, because the provider is asked for its one home device.
        // Overlapping calls each keep their own subscription, and the last result to arrive wins.
        val subscription =
            deviceRepository.homeDevice.observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()
            ).subscribe(
                object : SingleSubscriber<HomeDevice>() {
                    override fun onSuccess(homeDevice: HomeDevice) {
                        val state = HomeDeviceState()
                        state.setHomeDevice(homeDevice)
                        this@HomeDeviceDetailsLiveData.value = state
                    }

                    override fun onError(error: Throwable) {
                        Timber.d("Error occurred getting home device details %s", error.message)
                        // The error state replaces any device shown before.
                        value = HomeDeviceState.fromError(error)
                    }
                }
            )

        subscriptions.add(subscription)
    }
}
