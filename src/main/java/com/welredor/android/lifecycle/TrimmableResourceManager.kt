/*
 * Opens a Closeable through startFunction and closes it under memory pressure. start merges two
 * streams. One opens the resource if the first configuration is enabled, and again on each release
 * signal. The other closes it whenever a reported level is in trimMemoryLevels, and completing or
 * disposing start closes it too.
 */
package com.welredor.android.lifecycle

import com.welredor.android.config.ConfigurationProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.io.Closeable

internal class TrimmableResourceManager(
    private val configProvider: ConfigurationProvider,
    private val startFunction: () -> Closeable
) : ApplicationStateTracker, Releasable {

    private val memoryLevelSubject = PublishSubject.create<Int>()
    private val resumeSubject = PublishSubject.create<Any>()
    private var resource: Closeable? = null

    override fun release() {
        // PublishSubject drops this signal unless start is subscribed and the first configuration
        // has been taken, because concat subscribes to resumeSubject only after that.
        resumeSubject.onNext(true)
    }

    override fun close() {
        pause()
    }

    override fun setPriority(level: Int) {
        memoryLevelSubject.onNext(level)
    }

    fun start(): Completable = Completable.mergeArray(
        createResourceCompletable(),
        createMemoryLevelCompletable()
    )
        .doOnComplete { onResumeSignal() }
        .doOnDispose { onDispose() }

    private fun createResourceCompletable(): Completable =
        Observable.concat(
            configProvider.configuration.map { it.isEnabled }.take(1).filter { it },
            resumeSubject
        )
            .doOnNext { onConfigEmitted(it) }
            .ignoreElements()

    private fun createMemoryLevelCompletable(): Completable {
        val trimLevels = configProvider
            .configuration
            .map { it.trimMemoryLevels }

        // Emits only after both a level and a configuration have arrived; for example, level 15
        // with trimMemoryLevels [10, 15] passes the filter and closes the resource.
        return Observables.combineLatest(memoryLevelSubject, trimLevels)
            .filter { it.isMemoryLevelTrimmed() }
            .doOnNext { onTrimLevelsChanged(it) }
            .ignoreElements()
    }

    private fun Pair<Int, List<Int>>.isMemoryLevelTrimmed() = second.contains(first)

    private fun onConfigEmitted(signal: Any) =
        acquireResource()

    private fun onTrimLevelsChanged(levelAndTrimLevels: Pair<Int, List<Int>>) =
        pause()

    private fun onResumeSignal() =
        pause()

    private fun onDispose() =
        pause()

    private fun pause() {
        synchronized(this) {
            resource?.close()
            resource = null
        }
    }

    private fun acquireResource() {
        synchronized(this) {
            // The null check makes repeated signals reuse the open resource instead of starting
            // another one.
            if (resource == null) {
                resource = startFunction()
            }
        }
    }
}
