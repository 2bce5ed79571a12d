package com.welredor.android.rx

import com.welredor.android.logging.Logger
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Logs errors of the stream (at debug, with the throwable); the error still goes downstream.
 */
internal fun <T> Flowable<T>.logError(logger: Logger, actionAndResource: String): Flowable<T> =
    doOnError { logger.logDebug(it) { "Error $actionAndResource" } }

/**
 * Logs the message at info for each item.
 */
internal fun <T> Flowable<T>.logInfo(logger: Logger, message: String): Flowable<T> =
    doOnNext { logger.logInfo { message } }

internal fun <T> Single<T>.logSuccess(logger: Logger, message: (T) -> String): Single<T> =
    doOnSuccess { logger.logInfo { message(it) } }
