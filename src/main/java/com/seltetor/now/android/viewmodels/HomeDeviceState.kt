/*
 * Outcome that carries a home device. Its field starts as an empty HomeDevice, so getHomeDevice
 * never returns null, even on a state built by fromError.
 */
package com.seltetor.now.android.viewmodels

import com.seltetor.now.android.pojos.HomeDevice
import com.seltetor.now.android.result.Outcome

class HomeDeviceState : Outcome() {

    private var homeDevice: HomeDevice = HomeDevice()

    fun getHomeDevice(): HomeDevice {
        return homeDevice
    }

    fun setHomeDevice(homeDevice: HomeDevice) {
        this.homeDevice = homeDevice
    }

    companion object {
        fun fromError(e: Throwable): HomeDeviceState {
            val state = HomeDeviceState()
            state.error = e
            return state
        }
    }
}
