package com.welredor.android.thirdpartydata

import com.welredor.android.engine.SegmentSource
import io.reactivex.Completable

/**
 * Follows the query segments of the current user (user id → segments).
 */
internal interface UsageSyncer {
    fun syncUsage(initialQuerySegments: Pair<String, List<Int>>, querySegmentsProvider: SegmentSource): Completable
}
