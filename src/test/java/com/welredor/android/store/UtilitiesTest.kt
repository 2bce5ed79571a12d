/*
 * Unit checks for IntListCodec and JsonMapCodec, and for ExpiringCache driven by a clock lambda
 * the test moves by hand. They also check CompletableMerger's rule that only the last source's
 * outcome decides the merged result.
 */
package com.welredor.android.store

import com.welredor.android.common.room.converter.IntListCodec
import com.welredor.android.common.room.converter.JsonMapCodec
import com.welredor.android.store.cache.ExpiringCache
import com.welredor.android.storage.CompletableMerger
import io.reactivex.Completable
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Codecs, the expiring cache and the completable merger. */
class UtilitiesTest {
    @Test
    fun codecs() {
        assertEquals(listOf(1, 2), IntListCodec.parse("1,2"))
        assertEquals("1,2", IntListCodec.join(listOf(1, 2)))
        // An empty string parses to an empty list rather than failing on a missing number.
        assertEquals(emptyList<Int>(), IntListCodec.parse(""))
        assertEquals(mapOf("a" to "b"), JsonMapCodec.unflatten(JsonMapCodec.flatten(mapOf("a" to "b"))))
    }

    @Test
    fun cacheEntryExpiresAfterItsDuration() {
        var now = 0L
        // The clock lambda reads now, so the test moves time forward by assigning to it.
        val cache = ExpiringCache<String>(30, TimeUnit.MINUTES) { now }
        cache.set("v")
        // At 30 minutes minus 1 ms the value is still served. At exactly 30 minutes, 1800000 ms,
        // it is gone, so an entry lives for strictly less than its duration.
        now = TimeUnit.MINUTES.toMillis(30) - 1
        assertEquals("v", cache.get())
        now += 1
        assertNull(cache.get())
    }

    @Test
    fun mergerFailsOnlyIfTheLastSourceFails() {
        // An error in an earlier source is ignored when the last one completes, and an error in
        // the last source is passed on.
        CompletableMerger.mergeSources(Completable.error(IllegalStateException()), Completable.complete()).test().assertComplete()
        CompletableMerger.mergeSources(Completable.complete(), Completable.error(IllegalStateException())).test()
            .assertError(IllegalStateException::class.java)
        CompletableMerger.mergeSources().test().assertComplete()
    }
}
