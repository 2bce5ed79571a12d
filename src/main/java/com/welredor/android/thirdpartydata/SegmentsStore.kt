package com.welredor.android.thirdpartydata

/**
 * Keeps fetched third-party segments (provider → segments).
 */
internal interface SegmentsStore {
    fun storeSegments(thirdPartyData: Map<String, List<String>>)
}
