package com.welredor.android.storage.cache.single

import com.welredor.android.store.cache.Holder
import com.welredor.android.store.cache.single.cachedSingle
import io.reactivex.Single

/**
 * The held value while it is fresh, else the produced one, which is then held.
 */
internal fun <T : Any> Holder<T>.fetchOrCache(singleProducer: () -> Single<T>): Single<T> =
    cachedSingle(this, singleProducer)
