package com.welredor.android.thirdpartydata.db.model

import java.util.Date

/**
 * A third-party data usage waiting to be reported: per query, the segments used by provider.
 */
data class PendingUsage(
    val id: Long = 0,
    val time: Date,
    val userId: String,
    val queryUsages: Map<String, Map<String, List<String>>>
)
