/*
 * Seeds the welredor-org1 preferences file directly, then opens SharedPreferencesRepository for
 * org1 on that file. The stored version decides what survives. A version 27 store is migrated, an
 * unversioned store is cleared except for userId, and both end stamped at version 38.
 * RepositoryAccessor and StorageKey are then checked to write and read typed values through the
 * same file, with Moshi converting pairs and dates.
 */
package com.welredor.android.storage

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.moshi.PairAdapterFactory
import com.welredor.android.reporting.ErrorReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's preferences file, its version migration and typed keys. */
@RunWith(RobolectricTestRunner::class)
class SharedPreferencesRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * PairAdapterFactory and DateAdapter let keys that hold a Pair or a Date round-trip through
     * JSON, as the last test checks.
     */
    private val moshi = Moshi.Builder().add(PairAdapterFactory).add(DateAdapter).add(KotlinJsonAdapterFactory()).build()
    private val reporter = object : ErrorReporter {
        override fun report(additionalDetails: String, throwable: Throwable?) {}
    }

    /**
     * This is the file the repository for org1 reads. Tests use it to seed raw values before the
     * repository opens and to read raw values back afterwards.
     */
    private fun prefs() = context.getSharedPreferences("welredor-org1", Context.MODE_PRIVATE)

    @Test
    fun version27IsMigratedAndStamped() {
        // sessionId is seeded as a JSON string in quotes and must read back as s1.
        // userIdToMetricChance holds a JSON pair whose first value must appear as userId after the
        // migration.
        prefs().edit().putInt("version", 27).putString("sessionId", "\"s1\"").putString("script", "old")
            .putString("userIdToMetricChance", """{"first":"u9","second":3}""").commit()
        val repo = SharedPreferencesRepository("org1", context, moshi)
        assertEquals(38, repo.getVersion())
        assertEquals("s1", repo.getString("sessionId"))
        assertNull(repo.getString("script"))
        assertEquals("u9", repo.getString("userId"))
    }

    @Test
    fun unversionedStoreKeepsOnlyTheUserId() {
        // Neither value carries a version. sessionId must be dropped while userId is kept.
        prefs().edit().putString("userId", "u1").putString("sessionId", "s1").commit()
        val repo = SharedPreferencesRepository("org1", context, moshi)
        assertEquals("u1", repo.getString("userId"))
        assertNull(repo.getString("sessionId"))
        assertEquals(38, repo.getVersion())
    }

    @Test
    fun typedKeysRoundTrip() {
        val accessor = RepositoryAccessor(SharedPreferencesRepository("org1", context, moshi), moshi, reporter)
        val segments = StorageKey.CachedSegmentsKey.provide(accessor)
        segments.setValue(listOf(1, 2))
        assertEquals(listOf(1, 2), StorageKey.CachedSegmentsKey.provide(accessor).get())
        StorageKey.UserIdKey.provide(accessor).setValue("u5")
        assertEquals("u5", prefs().getString("userId", null))
        // A pair of user id and Date is written through Moshi, and a freshly provided key must
        // read it back equal.
        val fetched = StorageKey.UserIdToLatestFetchedEventTimeKey.provide(accessor)
        fetched.setValue("u5" to java.util.Date(5000))
        assertEquals("u5" to java.util.Date(5000), StorageKey.UserIdToLatestFetchedEventTimeKey.provide(accessor).get())
    }
}
