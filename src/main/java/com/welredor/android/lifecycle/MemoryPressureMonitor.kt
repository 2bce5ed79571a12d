/*
 * Turns trim-memory callbacks into a Completable. Subscribing registers one shared
 * ComponentCallbacks2 with the Application, and each onTrimMemory level is passed to the
 * ApplicationStateTracker. Disposing unregisters it, and the Completable never completes on its
 * own.
 */
package com.welredor.android.lifecycle

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

internal class MemoryPressureMonitor(
    private val application: Application,
    private val applicationStateTracker: ApplicationStateTracker
) {
    private val callbacks = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) = Unit

        override fun onLowMemory() = Unit

        override fun onTrimMemory(level: Int) {
            applicationStateTracker.setPriority(level)
        }
    }

    fun observeMemoryPressure(): Completable =
        Completable.create { emitter ->
            registerCallbacks(emitter)
        }

    private fun registerCallbacks(emitter: CompletableEmitter) {
        application.registerComponentCallbacks(callbacks)

        // Tying unregistration to disposal stops the Application from calling this monitor after
        // the subscriber is gone.
        emitter.setCancellable {
            application.unregisterComponentCallbacks(callbacks)
        }
    }
}
