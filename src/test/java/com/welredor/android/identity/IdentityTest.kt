/*
 * Tests UserIdStore, AliasStorage, AliasExpiryManager and AliasPublisher on MemoryAliasDao. Its
 * BehaviorProcessor holds the alias list and lets a test wait for a given row count. Alias writes
 * are checked through awaitRows rather than read at once. The publishing test seeds a second
 * identity into the BackendServer's audience data and inserts two aliases. It then waits for the
 * user id stream to switch to the identity the server resolves.
 */
package com.welredor.android.identity

import arrow.core.None
import com.fasterxml.jackson.databind.node.ObjectNode
import arrow.core.Some
import com.welredor.android.TestPreference
import com.welredor.android.alias.AliasEntity
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identity.aliases.AliasDao
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.reporting.ErrorReporter
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.BackendServer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** User id, aliases with priority and expiry, identify against the server. */
class IdentityTest {
    /** Aliases in memory, earliest expiry first. */
    private class MemoryAliasDao : AliasDao {
        /**
         * Holds the whole alias list. Each change pushes a new sorted list instead of changing the
         * old one.
         */
        val rows = BehaviorProcessor.createDefault(emptyList<AliasEntity>())
        override fun aliases(): Flowable<List<AliasEntity>> = rows
        override fun insertAliases(vararg aliases: AliasEntity): List<Long> {
            val tags = aliases.map { it.tag }.toSet()
            // Drops existing rows with the same tags, adds the new ones, and sorts by expiry, with
            // rows lacking an expiry last via Long.MAX_VALUE.
            rows.onNext((rows.value!!.filter { it.tag !in tags } + aliases).sortedBy { it.expiry?.time ?: Long.MAX_VALUE })
            // The returned ids are just positions in the argument list.
            return aliases.indices.map { it.toLong() }
        }
        override fun deleteAlias(tag: String) = rows.onNext(rows.value!!.filter { it.tag != tag })
        override fun removeExpiredAliases(time: Long): List<String> {
            // An alias whose expiry equals the given time counts as expired.
            val (expired, kept) = rows.value!!.partition { (it.expiry?.time ?: Long.MAX_VALUE) <= time }
            rows.onNext(kept)
            return expired.map { it.tag }
        }
    }

    private val reporter = object : ErrorReporter {
        override fun report(additionalDetails: String, throwable: Throwable?) {}
    }
    /**
     * A fixed clock for the storage, and the reference point for expiry dates.
     */
    private val now = 1_000_000L

    /**
     * Waits up to 30 seconds for a list with exactly count rows and returns it.
     */
    private fun awaitRows(dao: MemoryAliasDao, count: Int) =
        dao.rows.filter { it.size == count }.timeout(30, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun userIdIsGeneratedOnceThenKept() {
        val pref = TestPreference<String?>()
        val store = UserIdStore(pref, TestLogger()) { "generated" }
        assertEquals("generated", store.userId())
        assertEquals("generated", pref.stored)
        // A second store on the same preference returns the stored id, not its generator's value.
        assertEquals("generated", UserIdStore(pref, TestLogger()) { "other" }.userId())
    }

    @Test
    fun aliasesAreStoredCappedAndExpired() {
        val dao = MemoryAliasDao()
        val storage = AliasStorage.create(dao, reporter, TestLogger()) { now }
        storage.storeAlias(Some("x".repeat(3000)), "email", 2, null)
        // A 3000-character name is stored cut down to 2048 characters.
        assertEquals(2048, awaitRows(dao, 1)[0].name.length)
        // crm has already expired and tv expires 1000 ms after now, so only tv joins email.
        storage.storeAlias(Some("id"), "crm", null, Date(now - 1))
        storage.storeAlias(Some("id"), "tv", null, Date(now + 1000))
        assertEquals(setOf("email", "tv"), awaitRows(dao, 2).map { it.tag }.toSet())
        // Storing None for a tag deletes that tag's alias.
        storage.storeAlias(None, "email", null, null)
        assertEquals(listOf("tv"), awaitRows(dao, 1).map { it.tag })
        // runCatching captures the throw for priority -1 at the call itself.
        val failed = runCatching { storage.storeAlias(Some("id"), "neg", -1, null) }
        assertTrue(failed.exceptionOrNull() is IllegalArgumentException)

        // The expiry manager removes "tv" once its expiry time has passed.
        val expiry = AliasExpiryManager(dao, TestLogger()) { now + 990 }.expireAliases().subscribe()
        awaitRows(dao, 0)
        expiry.dispose()
    }

    @Test
    fun publishedAliasesReplaceTheUserId() {
        BackendServer.start().use { server ->
            // The stand-in knows viewer-1 by the e-mail alias and viewer-2 by the crm alias.
            (server.data().file("audience") as ObjectNode).withArray("identities").addObject().put("userId", "viewer-2").putObject("aliases").put("crm", "42")
            val api = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(IdentifyApi::class.java)
            val dao = MemoryAliasDao()
            // The preference already holds local-user, so the generator is not used.
            val userIds = UserIdStore(TestPreference<String?>("local-user"), TestLogger()) { "unused" }
            val publishing = AliasPublisher(api, dao, userIds, NetworkErrorHandler(null, TestLogger(), 0), TestLogger())
                .publishAliases().subscribe()
            dao.insertAliases(AliasEntity("email", "viewer@example.com", 1, null), AliasEntity("crm", "42", null, null))
            // Aliases without a priority rank first (0), then by priority: the crm alias decides.
            userIds.observeUserId().filter { it == "viewer-2" }.timeout(30, TimeUnit.SECONDS).blockingFirst()
            publishing.dispose()
            // One identify call covers both aliases, and no other request is made.
            assertEquals(listOf("POST /identify"), server.requests())
        }
    }
}
