package com.welredor.android.thirdpartydata

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The current third-party segments (provider → segments) and the work that keeps them fresh.
 */
internal interface SegmentsProvider {
    fun observeSegments(): Observable<Map<String, List<String>>>

    fun refreshSegments(): Completable
}
