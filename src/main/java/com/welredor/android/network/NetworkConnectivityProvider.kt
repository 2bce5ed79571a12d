/*
 * Reports whether the device has a network as a stream. On subscribe it reads the status once from
 * the active network, then follows changes from a default-network callback, and drops repeated
 * values. Each subscription registers its own callback and unregisters it when disposed.
 */
package com.welredor.android.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable

/**
 * Whether the device has a network: the current status on subscription, then every change.
 */
internal class NetworkConnectivityProvider(context: Context) {

    enum class ConnectivityStatus {
        CONNECTED,
        NOT_CONNECTED
    }

    /**
     * The older name of the status constants.
     */
    object Status {
        val CONNECTED = ConnectivityStatus.CONNECTED
        val NOT_CONNECTED = ConnectivityStatus.NOT_CONNECTED
    }

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * activeNetworkInfo is deprecated on newer Android versions; a null value, meaning no active
     * network, counts as NOT_CONNECTED.
     */
    @Suppress("DEPRECATION")
    private fun currentStatus(): ConnectivityStatus =
        if (connectivityManager.activeNetworkInfo?.isConnected == true) {
            ConnectivityStatus.CONNECTED
        } else {
            ConnectivityStatus.NOT_CONNECTED
        }

    fun observeNetworkConnectivity(): Observable<ConnectivityStatus> =
        Observable.create<ConnectivityStatus> { emitter ->
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    emitter.onNext(ConnectivityStatus.CONNECTED)
                }

                override fun onLost(network: Network) {
                    emitter.onNext(ConnectivityStatus.NOT_CONNECTED)
                }
            }
            // The current status goes out before the callback is registered, so a subscriber gets
            // a value even if no callback ever fires; if the callback then reports the same
            // status, distinctUntilChanged drops it.
            emitter.onNext(currentStatus())
            connectivityManager.registerDefaultNetworkCallback(callback)
            // Disposing the subscription unregisters its callback, so each callback lives only as
            // long as its subscriber.
            emitter.setCancellable { connectivityManager.unregisterNetworkCallback(callback) }
        }.distinctUntilChanged()
}
