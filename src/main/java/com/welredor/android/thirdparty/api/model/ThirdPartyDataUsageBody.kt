package com.welredor.android.thirdparty.api.model

import java.util.Date

/**
 * A usage report: per query, the third-party segments used by provider.
 */
data class ThirdPartyDataUsageBody(
    val userId: String,
    val timestamp: Date,
    val queryUsage: Map<String, Map<String, List<String>>>
)
