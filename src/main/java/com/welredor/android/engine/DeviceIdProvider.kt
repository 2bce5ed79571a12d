/*
 * Declares the one property through which callers obtain a DeviceId.
 */
package com.welredor.android.engine

internal interface DeviceIdProvider {
    val deviceId: DeviceId
}
