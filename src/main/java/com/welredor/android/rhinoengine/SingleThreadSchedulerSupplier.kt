/*
 * Creates, on each call, an RxJava scheduler over a new single-thread executor, so scheduled tasks
 * run one at a time on a thread named Engine.
 */
package com.welredor.android.rhinoengine

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

internal object SingleThreadSchedulerSupplier : () -> Scheduler {
    override fun invoke(): Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { createEngineThread(it) })

    private fun createEngineThread(runnable: Runnable): Thread {
        // Create engine thread with 64kb stack
        return Thread(null, runnable, "Engine", 64 * 1024L)
    }
}
