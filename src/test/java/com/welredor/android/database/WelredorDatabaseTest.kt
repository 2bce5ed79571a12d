/*
 * Exercises three DAOs of the Room WelredorDatabase on a Robolectric application, each test on its
 * own instance that is closed afterwards. The event test checks the row cap and the round trip of
 * the list and map columns. The alias test checks ordering and expiry. The metric test checks that
 * records share one context row and are cleaned up with it.
 */
package com.welredor.android.database

import androidx.room.Room
import com.welredor.android.alias.AliasEntity
import com.welredor.android.database.event.model.EventEntity
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The event store, the alias rows and the metrics store on the SDK's Room database. */
@RunWith(RobolectricTestRunner::class)
class WelredorDatabaseTest {
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), WelredorDatabase::class.java, "welredor-test")
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * userId defaults to u1 so every row lands in one user's list. The segments and properties let
     * the test check their stored form.
     */
    private fun event(name: String, time: Long, userId: String? = "u1") =
        EventEntity(0, userId, name, Date(time), "s1", null, listOf(1, 2), mapOf("k" to "v"), "UNPUBLISHED")

    @Test
    fun insertAtTheCapDeletesTheOldest() {
        val dao = db.eventDao()
        dao.insertWithLimit(3, event("a", 1), event("b", 2), event("c", 3))
        // A fourth insert with a cap of 3 pushes out a, the row with the oldest time.
        dao.insertWithLimit(3, event("d", 4))
        val events = dao.getEventsForUser("u1").blockingGet()
        assertEquals(listOf("b", "c", "d"), events.map { it.name })
        assertEquals(listOf(1, 2), events[0].segments)
        assertEquals(mapOf("k" to "v"), events[0].properties)

        // An INVALID event is no longer returned for the user.
        dao.updateEventTime(events[0].id, Date(9), "INVALID")
        assertEquals(listOf("c", "d"), dao.getEventsForUser("u1").blockingGet().map { it.name })
        // Deleting the two listed rows returns 2. The INVALID row b is still stored, so the count
        // is 1.
        assertEquals(2, dao.deleteEventEntities(dao.getEventsForUser("u1").blockingGet()))
        assertEquals(1, dao.getEventCount())
    }

    @Test
    fun aliasesAreOrderedByExpiryAndExpire() {
        val dao = db.aliasDao()
        dao.insertAliases(AliasEntity("never", "n", null, null), AliasEntity("soon", "s", 1, Date(100)))
        // The alias with an expiry comes before the one without.
        assertEquals(listOf("soon", "never"), dao.aliases().blockingFirst().map { it.tag })
        // An expiry equal to the given time counts as expired. The alias without an expiry stays.
        assertEquals(listOf("soon"), dao.removeExpiredAliases(100))
        assertEquals(listOf("never"), dao.aliases().blockingFirst().map { it.tag })
    }

    @Test
    fun metricsShareTheirContext() {
        val dao = db.metricDao()
        dao.recordMetric(5, 2, null, "engine_time", 1.5, mapOf("a" to "b"), Date(1))
        dao.recordMetric(5, 2, null, "events_sent", 3.0, emptyMap(), Date(2))
        val contexts = dao.observeContexts().blockingFirst()
        // Both records were made with the same first three arguments and end up under a single
        // context.
        assertEquals(1, contexts.size)
        val metrics = dao.observeMetrics(contexts[0].id).blockingFirst()
        assertEquals(listOf("engine_time", "events_sent"), metrics.map { it.name })
        assertEquals(mapOf("a" to "b"), metrics[0].dimensions)
        // deleteAndClean reports the two metrics and also leaves no context behind.
        assertEquals(2, dao.deleteAndClean())
        assertEquals(0, dao.observeContexts().blockingFirst().size)
    }
}
