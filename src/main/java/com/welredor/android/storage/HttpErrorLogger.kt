/*
 * Adds logging to Rx Single and Maybe chains and sorts HTTP status codes into success,
 * client-error and server-error ranges. doOnError and doOnSuccess only observe values, so errors
 * still propagate and values pass through unchanged. Every error logged on either kind of stream
 * goes through logHttpError, which picks a message by the exception type and status range.
 */
package com.welredor.android.storage

import com.welredor.android.logging.Logger
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.IOException
import retrofit2.HttpException

/**
 * The ranges are inclusive, so 400 and 499 both count as client errors, while 399 and 500 do not.
 */
fun Int.isClientError(): Boolean = this in 400..499
fun Int.isSuccess(): Boolean = this in 200..299
fun Int.isServerError(): Boolean = this in 500..599
/**
 * Without JvmName, these would compile to the same static JVM signature as the Int extension
 * functions above and the declarations would clash.
 */
@JvmName("isClientErrorCode") fun isClientError(code: Int): Boolean = code.isClientError()
@JvmName("isSuccessCode") fun isSuccess(code: Int): Boolean = code.isSuccess()

/**
 * The error is only logged here, and the chain still ends with the same error.
 */
fun <T> Maybe<T>.logMaybeErrors(logger: Logger, actionAndResource: String) =
    doOnError { logMaybeError(logger, actionAndResource, it) }

fun <T> Single<T>.logSingleErrors(logger: Logger, actionAndResource: String) =
    doOnError { logSingleError(logger, actionAndResource, it) }

private fun logSingleError(
    logger: Logger,
    actionAndResource: String,
    error: Throwable
) {
    logHttpError(error, logger, actionAndResource)
}

private fun logMaybeError(
    logger: Logger,
    actionAndResource: String,
    error: Throwable
) {
    logHttpError(error, logger, actionAndResource)
}

/**
 * func turns the emitted value into the text of the info log line.
 */
fun <T> Single<T>.logSingleSuccess(logger: Logger, func: (T) -> String) =
    doOnSuccess { logSuccessValue(logger, func, it) }

private fun <T> logSuccessValue(
    logger: Logger,
    func: (T) -> String,
    value: T
) {
    logger.logInfo { func(value) }
}

/**
 * An HttpException is logged at info level with its status code, so 404 gives the workspace/API
 * key message and 503 gives the server message. An IOException or any other error is logged at
 * verbose level together with the throwable.
 */
private fun logHttpError(error: Throwable, logger: Logger, actionAndResource: String) {
    when (error) {
        is HttpException -> {
            // apply makes the status code the receiver, so the range checks and $this in the
            // messages all refer to the code.
            error.code().apply {
                when {
                    isClientError() -> logger.logInfo { "Error $actionAndResource - please check that your workspace id & API key is correct, or contact customer support (Http error: $this)" }
                    isServerError() -> logger.logInfo { "Error $actionAndResource - server error (Http error: $this)" }
                    else -> logger.logInfo { "Error $actionAndResource - unknown server error (Http error: $this)" }
                }
            }
        }
        is IOException -> logger.logVerbose(error) { "Error $actionAndResource - unable to reach servers" }
        else -> logger.logVerbose(error) { "Error $actionAndResource - unknown" }
    }
}
