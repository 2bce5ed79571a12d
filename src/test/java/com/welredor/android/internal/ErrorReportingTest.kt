/*
 * Checks the error-reporting path against a Room database stored in a file. ErrorReporterImpl
 * writes each report as an ErrorEntity row through the DAO, and ErrorPublisher reads those rows
 * and posts them through ErrorsApi. Identity, platform and host-app values are fixed, so each
 * stored field can be compared exactly. The tests wait on the DAO's flow until it reaches an
 * expected row count. The one exception is the quota check, where a fixed sleep is needed to show
 * that a row never appears. The publisher runs in a coroutine that each test cancels once the rows
 * have settled.
 */
package com.welredor.android.internal

import androidx.room.Room
import com.welredor.android.TestConfig
import com.welredor.android.TestServer
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.database.WelredorDatabase
import com.welredor.android.engine.UserIdSource
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.internal.errorreporting.ErrorPublisher
import com.welredor.android.internal.errorreporting.ErrorRecorder
import com.welredor.android.internal.errorreporting.ErrorReporterImpl
import com.welredor.android.internal.errorreporting.api.ErrorsApi
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.logging.TestLogger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.platform.Platform
import com.welredor.android.platform.PlatformProvider
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendServer

/** SDK errors are recorded in `errors` within the quota, then sent (to the backend stand-in); sent or rejected rows go. */
@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {
    /**
     * A named database stored in a file rather than in memory. Main-thread queries are allowed
     * because the test thread also reads rows and runs assertions through the same DAO.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), WelredorDatabase::class.java, "welredor-errors")
        .allowMainThreadQueries().build()
    private val dao = db.errorReportDao()

    /**
     * Releases the Room connection after every test, so the next test's builder opens the file
     * again.
     */
    @After
    fun close() = db.close()

    /**
     * Builds a reporter whose recorder has a quota of limit errors and keeps them for 3600
     * seconds, with both clocks read from System.currentTimeMillis. User u1, platform ANDROID_TV
     * and host app "app" 3.0.0 are fixed so the stored row can be checked field by field.
     */
    private fun reporter(limit: Int) = ErrorReporterImpl(
        ErrorRecorder.create(dao, TestConfig(SdkConfiguration(errorCountLimit = limit, errorRetentionSeconds = 3600))) { System.currentTimeMillis() },
        object : IdentityProvider {
            override fun userId() = "u1"
            override fun observeUserId(): Observable<String> = Observable.just("u1")
        },
        object : UserIdSource {
            // The reporter reads a script from this source. The test expects the ql-2.1 marker in
            // the script's leading comment to become the row's welredorJavascriptVersion.
            override fun getUserId(): Observable<String> = Observable.just("/*! ql-2.1 */ function init() {}")
        },
        object : PlatformProvider {
            override fun getPlatform() = Platform.ANDROID_TV
        },
        "app", "3.0.0", "Maker", "12", TestLogger(), CoroutineScope(Dispatchers.IO), Dispatchers.IO
    ) { System.currentTimeMillis() }

    /**
     * Waits up to five seconds for the DAO's flow to emit a list of exactly count rows, then
     * returns that list. A timeout throws and fails the test, so each call also asserts the row
     * count.
     */
    private fun rows(count: Int): List<ErrorEntity> = runBlocking {
        withTimeout(5000) { dao.observeAll().first { it.size == count } }
    }

    @Test
    fun errorsAreRecordedWithinTheQuota() {
        val reporter = reporter(1)
        // report writes on the reporter's IO scope, so the row must be awaited rather than read
        // back at once.
        reporter.report("first", IllegalStateException("boom"))
        val row = rows(1).single()
        assertEquals("first", row.errorMessage)
        assertEquals(Platform.ANDROID_TV, row.platform)
        assertEquals("ql-2.1", row.welredorJavascriptVersion)
        assertEquals("app", row.hostApp.appName)
        assertTrue(row.stackTrace!!.contains("boom"))
        // With a quota of 1 this second report must be dropped. rows(1) would return as soon as
        // the first row is present, so the sleep gives a wrongly accepted insert time to land
        // before the check.
        reporter.report("second", null)
        Thread.sleep(500)
        assertEquals(listOf("first"), rows(1).map { it.errorMessage })
    }

    @Test
    fun sentErrorsAreKeptByTheServiceAndDeletedHere() {
        // Records one row before any publisher exists, so publish has exactly one error to send.
        reporter(10).report("to send", IllegalStateException("boom"))
        rows(1)
        BackendServer.start().use { server ->
            val api = Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create())
                .build().create(ErrorsApi::class.java)
            // publish runs in its own job on the IO dispatcher. The test waits for rows(0) to see
            // the table empty and then cancels the job itself.
            val job = CoroutineScope(Dispatchers.IO).launch {
                ErrorPublisher(dao, api, NetworkErrorHandler(null, TestLogger(), 0), TestLogger()).publish()
            }
            rows(0)
            job.cancel()
            // BackendServer keeps the posted batches under audience/errors. The first entry of the
            // first batch must carry the reported message and the user id u1 taken from the
            // IdentityProvider.
            val sent = server.data().file("audience").path("errors").path(0).path("body").path(0)
            assertEquals("to send", sent.path("errorMessage").asText())
            assertEquals("u1", sent.path("userId").asText())
        }
    }

    @Test
    fun publishedAndRejectedErrorsAreDeleted() {
        reporter(10).report("to send", null)
        rows(1)
        // The same stored row goes first to a server answering 500 and then to one answering 400.
        // The 400 round therefore only has a row to delete if the 500 round left it in place.
        for (status in listOf(500, 400)) {
            TestServer { _, _, _ -> status to "" }.use { server ->
                val api = Retrofit.Builder().baseUrl(server.url).addConverterFactory(GsonConverterFactory.create())
                    .build().create(ErrorsApi::class.java)
                val publisher = ErrorPublisher(dao, api, NetworkErrorHandler(null, TestLogger(), 0), TestLogger())
                val job = CoroutineScope(Dispatchers.IO).launch { publisher.publish() }
                // Polls every 20 ms until the server has seen a request, then allows 300 ms for
                // the publisher to act on the response before the job is cancelled. The whole wait
                // is capped at five seconds.
                runBlocking {
                    withTimeout(5000) {
                        while (server.requests.isEmpty()) delay(20)
                        delay(300)
                    }
                }
                job.cancel()
                assertTrue(server.requests[0].third.contains("to send"))
                // A 5xx keeps the error for a later try; a 4xx drops it.
                assertEquals(if (status == 500) 1 else 0, rows(if (status == 500) 1 else 0).size)
            }
        }
    }
}
