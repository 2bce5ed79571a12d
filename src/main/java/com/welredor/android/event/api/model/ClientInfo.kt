package com.welredor.android.event.api.model

/**
 * Where an event comes from: the page (deep link) and referrer (universal link), the title, the
 * platform label and the user agent.
 */
data class ClientInfo(
    val url: String?,
    val domain: String?,
    val referrer: String?,
    val title: String?,
    val platform: String,
    val userAgent: String
)
