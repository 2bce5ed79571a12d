/*
 * Merges several Completables into one that lets every source run to its end, because each failure
 * is turned into a value rather than an error. The merged result then follows the outcome of
 * whichever source finishes last.
 */
package com.welredor.android.storage

import arrow.core.Option
import arrow.core.getOrElse
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicInteger

internal object CompletableMerger {

    private fun Throwable.toOption(): Option<Throwable> = Option.just(this)

    // Only the result of the last source to finish is let through, and only if it failed
    private fun AtomicInteger.isLastFailure(maybeThrowable: Option<Throwable>): Boolean =
        decrementAndGet() == 0 && maybeThrowable.isDefined()

    /**
     * An empty Option becomes Completable.complete(), and a present Throwable becomes
     * Completable.error with that Throwable.
     */
    private fun Option<Throwable>.toCompletable(): Completable =
        map(Completable::error).getOrElse(Completable::complete)

    fun mergeSources(vararg sources: Completable): Completable {
        // defer builds a fresh counter on each subscription, so subscribing again counts down from
        // sources.size once more.
        return Completable.defer {
            // Counts the sources that have not finished yet. For example, with 3 sources the third
            // emission brings it to 0.
            val activeSources = AtomicInteger(sources.size)

            // Each source becomes a Single that never errors: it emits an empty Option on success
            // or the Throwable on failure, so merge does not stop early. With no sources, nothing
            // is emitted and the result completes.
            Single.merge(
                sources.map { completable ->
                    completable.toSingleDefault(Option.empty<Throwable>()).onErrorReturn { it.toOption() }
                }
            )
                .filter { activeSources.isLastFailure(it) }
                .flatMapCompletable { it.toCompletable() }
        }
    }
}
