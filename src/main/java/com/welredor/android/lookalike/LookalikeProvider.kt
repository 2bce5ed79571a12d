package com.welredor.android.lookalike

import com.welredor.android.engine.model.LookalikeData
import io.reactivex.Observable

/**
 * The workspace's lookalike data: the stored value, then every fetched update.
 */
internal interface LookalikeProvider {
    fun observeLookalikeData(): Observable<LookalikeData>

    val lookalikeData: Observable<LookalikeData>
        get() = observeLookalikeData()
}
