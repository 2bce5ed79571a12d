package com.welredor.android.event.api.model

/**
 * The caller's location, network provider and hashed IP address, as the geo endpoint sees them.
 */
data class GeoIspInformation(
    val geo: Map<String, Any?>? = null,
    val isp: Map<String, Any?>? = null,
    val ipAddressHash: String? = null
)
