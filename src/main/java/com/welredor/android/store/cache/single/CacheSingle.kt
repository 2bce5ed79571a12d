/*
 * Serves the Holder's value when it has one. Otherwise it subscribes to a newly produced Single
 * and stores its success value. Defer repeats this check on every subscription, not once at
 * assembly.
 */
package com.welredor.android.store.cache.single

import com.welredor.android.store.cache.Holder
import io.reactivex.Single

fun <T : Any> cachedSingle(
    cache: Holder<T>,
    singleProducer: () -> Single<T>
): Single<T> =
    Single.defer {
        fetchOrCache(
            cache,
            singleProducer
        )
    }

private fun <T : Any> fetchOrCache(
    cache: Holder<T>,
    singleProducer: () -> Single<T>
): Single<T> = cache.get()?.let { Single.just(it) } ?: singleProducer().doOnSuccess { storeValue(cache, it) }

private fun <T : Any> storeValue(cache: Holder<T>, value: T) {
    cache.set(value)
}
