package com.welredor.android.storage

import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Each item with the one before it, from the second item on.
 */
internal fun <T> Observable<T>.pairwise(): Observable<Pair<T, T>> =
    buffer(2, 1).filter { it.size == 2 }.map { it[0] to it[1] }

/**
 * Each item with the one before it (null for the first).
 */
internal fun <T : Any> Observable<T>.pairWithPrevious(): Observable<Pair<T?, T>> =
    scan(Pair<T?, T?>(null, null)) { (_, previous), current -> previous to current }
        .skip(1)
        .map { (previous, current) -> previous to current!! }

/**
 * Runs [action] with each item and its index (0 for the first); the items pass unchanged.
 */
internal fun <T> Observable<T>.indexed(action: (T, Long) -> Unit): Observable<T> =
    Observable.defer {
        var index = 0L
        doOnNext { action(it, index++) }
    }

internal fun <T> Flowable<T>.logFlowableErrors(logger: Logger, actionAndResource: String): Flowable<T> =
    doOnError { logger.logDebug(it) { "Error $actionAndResource" } }

internal fun <T> Observable<T>.logObservableErrors(logger: Logger, actionAndResource: String): Observable<T> =
    doOnError { logger.logDebug(it) { "Error $actionAndResource" } }

internal fun <T> Flowable<T>.logErrors(logger: Logger, actionAndResource: String): Flowable<T> =
    logFlowableErrors(logger, actionAndResource)

/**
 * Logs the message at info for each item.
 */
internal fun <T> Flowable<T>.log(logger: Logger, message: String): Flowable<T> =
    doOnNext { logger.logInfo { message } }

internal fun <T> Single<T>.logOnError(logger: Logger, actionAndResource: String): Single<T> =
    logSingleErrors(logger, actionAndResource)

internal fun <T> Single<T>.logOnSuccess(logger: Logger, message: (T) -> String): Single<T> =
    logSingleSuccess(logger, message)

internal fun Completable.logCompletableErrors(logger: Logger, actionAndResource: String): Completable =
    doOnError { logger.logDebug(it) { "Error $actionAndResource" } }
