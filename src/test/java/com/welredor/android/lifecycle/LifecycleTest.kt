/*
 * Drives TrimmableResourceManager through the application's onTrimMemory callbacks, delivered via
 * MemoryPressureMonitor. The test counts how often the resource factory opens a Closeable and how
 * often that Closeable is closed. It also checks that WelredorLogger splits one long message into
 * several log lines.
 */
package com.welredor.android.lifecycle

import android.content.ComponentCallbacks2
import android.util.Log
import com.welredor.android.config.ConfigurationProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.WelredorLogger
import io.reactivex.Observable
import java.io.Closeable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The engine is closed on configured trim levels and reopened on release; long logs are split. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun trimLevelClosesAndReleaseReopens() {
        // Only TRIM_MEMORY_COMPLETE is configured, so the later TRIM_MEMORY_UI_HIDDEN callback
        // must leave the resource open.
        val config = object : ConfigurationProvider {
            override fun observeConfiguration(): Observable<SdkConfiguration> =
                Observable.just(SdkConfiguration(trimMemoryLevels = listOf(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)))
        }
        var opened = 0
        var closed = 0
        // The factory counts each open and returns a Closeable that counts each close.
        val manager = TrimmableResourceManager(config) { opened++; Closeable { closed++ } }
        val app = RuntimeEnvironment.getApplication()
        val monitor = MemoryPressureMonitor(app, manager).observeMemoryPressure().subscribe()
        // start opens the resource straight away, so opened is already 1 before any trim level
        // arrives.
        val running = manager.start().subscribe()
        assertEquals(1, opened)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(0, closed)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        assertEquals(1, closed)
        manager.release()
        assertEquals(2, opened)
        // Disposing the running subscription closes the resource reopened by release, which brings
        // closed to 2.
        running.dispose()
        monitor.dispose()
        assertEquals(2, closed)
    }

    @Test
    fun longMessagesAreLoggedInChunks() {
        ShadowLog.clear()
        WelredorLogger.setMinLevel(Log.VERBOSE)
        WelredorLogger.logError(null) { "x".repeat(9000) }
        val lines = ShadowLog.getLogsForTag("Welredor").map { it.msg.length }
        assertEquals(listOf(4000, 4000, 1000), lines)
        // WelredorLogger's minimum level is shared state, so it is put back to ERROR and VERBOSE
        // does not carry over into other tests.
        WelredorLogger.setMinLevel(Log.ERROR)
    }
}
