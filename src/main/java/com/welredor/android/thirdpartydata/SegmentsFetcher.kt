package com.welredor.android.thirdpartydata

import io.reactivex.Observable

/**
 * Third-party segments (provider → segments) for a map of alias tag → alias name, each result
 * labelled with where it came from.
 */
internal interface SegmentsFetcher {
    fun fetchSegments(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>, Source>>

    enum class Source { API, CACHE }
}
